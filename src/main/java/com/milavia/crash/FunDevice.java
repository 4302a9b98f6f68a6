package com.milavia.crash;

import android.content.Context;
import android.content.pm.PackageManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device facts for the P2P kernel and the crash log.
 */
public class FunDevice {

	public static class Network {

		/** MAC of the first interface that has one, as "aa:bb:cc:dd:ee:ff", or "" when none does. */
		public static String getMacAddress(Context context) {
			try {
				for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					byte[] mac = ni.getHardwareAddress();
					if (mac == null || mac.length == 0 || ni.isLoopback()) {
						continue;
					}
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xff));
					}
					return sb.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		/** The first non-loopback IPv4 address, or null when there is none. */
		public static String getIPAddress() {
			try {
				for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					for (InetAddress a : Collections.list(ni.getInetAddresses())) {
						if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
							return a.getHostAddress();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public static class Dev {

		/** The app's version name, or "" when the package cannot be read. */
		public static String getBestvVersionName(Context context) {
			try {
				String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				return name == null ? "" : name;
			} catch (PackageManager.NameNotFoundException e) {
				return "";
			}
		}
	}
}
