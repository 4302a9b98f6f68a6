#!/usr/bin/env bash
# Stand-in part: makes the stub server's self-signed certificate for the shop's https host names
# (a key store that the server serves with and the app's JVM trusts through javax.net.ssl.trustStore),
# and beside it app-signing.jks, the shop's key that signs the APKs it serves and the installed app.
set -e
out=${1:-target/stub-server.jks}
app=$(dirname "$out")/app-signing.jks
mkdir -p "$(dirname "$out")"
[ -f "$app" ] || keytool -genkeypair -keystore "$app" -storepass stubpass -keypass stubpass -alias app \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=TV shop app" >/dev/null 2>&1
# A store made before the host names below were all in it is made again.
keytool -list -v -keystore "$out" -storepass stubpass 2>/dev/null | grep -q ottps.bbtv.cn && exit 0
rm -f "$out"
keytool -genkeypair -keystore "$out" -storepass stubpass -keypass stubpass -alias stub \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub server" \
  -ext "SAN=dns:api.shoptv.example,dns:api.homeshop.example,dns:api.tvshop.example,dns:api.tvmall.example,dns:ottps.bbtv.cn,dns:localhost,ip:127.0.0.1" >/dev/null 2>&1
