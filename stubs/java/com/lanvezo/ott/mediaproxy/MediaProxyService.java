// Stand-in for the local HLS proxy library (com.lanvezo.ott.mediaproxy), which cannot be had: it
// serves each registered m3u8 stream on a local URL through the P2P kernel stand-in's local HTTP
// server (fsp2p.LocalServer), passing the source's content through.
package com.lanvezo.ott.mediaproxy;

import android.content.Context;

import fsp2p.LocalServer;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaProxyService {
    private static final AtomicInteger CLIENTS = new AtomicInteger();

    public MediaProxyService() {
    }

    /** The new client's id, or null when the URL is not an http m3u8 stream. */
    public String registerClient(String url, HashMap<String, String> headers, Context context) {
        if (url == null || !url.startsWith("http://") || !url.contains(".m3u8")) {
            return null;
        }
        String token = headers == null ? null : headers.get("CDNToken");
        String id = "client" + CLIENTS.incrementAndGet();
        LocalServer.get().add(id, url, token == null ? "" : token);
        return id;
    }

    public String getLocalPlayurl(String clientId) {
        return "http://127.0.0.1:" + LocalServer.get().port() + "/livestream/0.m3u8?hash=" + clientId;
    }

    public void deleteClient(String clientId) {
        LocalServer.get().remove(clientId);
    }

    /** Fetches the client's playlist ahead, in the background. */
    public void cache(final String clientId) {
        final String url = getLocalPlayurl(clientId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    in.readAllBytes();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "mediaproxy-cache").start();
    }
}
