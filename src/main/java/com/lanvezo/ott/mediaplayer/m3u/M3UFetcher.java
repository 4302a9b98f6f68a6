package com.lanvezo.ott.mediaplayer.m3u;

import com.lanvezo.ott.mediaplayer.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads and parses an M3U play list of advertisement and content items:
 *
 * <pre>
 * #EXTM3U
 * #EXTINF:15 type="0" code="101" seekable="0" relation_url="http://...",title
 * http://host/ad.mp4
 * #EXTINF:600 type="1" code="200" seekable="1",title
 * http://host/item.m3u8
 * </pre>
 *
 * The duration is in seconds; missing attributes leave the M3UElement defaults. A relative item
 * URL is resolved against the list's URL. An HLS playlist (#EXT-X- tags) is not a play list.
 * The download runs on its own thread, so the caller may be the UI thread.
 */
public class M3UFetcher {
	private static final String TAG = "M3UFetcher";
	private static final int TIMEOUT_MS = 10000;
	private static final Pattern ATTR = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

	private String mUrl;
	private volatile String mText = null;
	private boolean mFetched = false;

	public M3UFetcher(String url) {
		mUrl = url;
	}

	public boolean isM3UList() {
		fetch();
		return mText != null && mText.trim().startsWith("#EXTM3U") && mText.indexOf("#EXT-X-") == -1
				&& !fetchlist().isEmpty();
	}

	public ArrayList<M3UElement> fetchlist() {
		fetch();
		ArrayList<M3UElement> list = new ArrayList<M3UElement>();
		if (mText == null) {
			return list;
		}
		M3UElement e = null;
		for (String line : mText.split("\r?\n")) {
			line = line.trim();
			if (line.startsWith("#EXTINF:")) {
				e = parseInfo(line.substring(8));
			} else if (line.length() > 0 && !line.startsWith("#")) {
				if (e == null) {
					e = new M3UElement();
				}
				try {
					e.url = new URL(new URL(mUrl), line).toString();
				} catch (Exception ex) {
					e.url = line;
				}
				list.add(e);
				e = null;
			}
		}
		utils.LOGD(TAG, "fetchlist: " + list.size() + " items from " + mUrl);
		return list;
	}

	public void release() {
		mText = null;
	}

	private M3UElement parseInfo(String info) {
		M3UElement e = new M3UElement();
		// The title follows the first comma outside quotes.
		boolean quoted = false;
		int end = info.length();
		for (int i = 0; i < info.length(); i++) {
			char c = info.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (c == ',' && !quoted) {
				end = i;
				break;
			}
		}
		String head = info.substring(0, end).trim();
		int sp = head.indexOf(' ');
		try {
			e.duration = (int) (Float.parseFloat(sp < 0 ? head : head.substring(0, sp)) * 1000);
		} catch (NumberFormatException ex) {
			e.duration = 0;
		}
		Matcher m = ATTR.matcher(head);
		while (m.find()) {
			String k = m.group(1);
			String v = m.group(2);
			try {
				if (k.equals("type")) {
					e.type = Integer.parseInt(v);
				} else if (k.equals("code")) {
					e.code = Integer.parseInt(v);
				} else if (k.equals("seekable")) {
					e.seekable = Integer.parseInt(v);
				} else if (k.equals("relation_url")) {
					e.relation_url = v;
				}
			} catch (NumberFormatException ex) {
				utils.LOGD(TAG, "bad attribute " + k + "=" + v);
			}
		}
		return e;
	}

	private synchronized void fetch() {
		if (mFetched) {
			return;
		}
		mFetched = true;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(mUrl).openConnection();
					c.setConnectTimeout(TIMEOUT_MS);
					c.setReadTimeout(TIMEOUT_MS);
					if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = c.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
						in.close();
						mText = out.toString("UTF-8");
					} else {
						utils.LOGD(TAG, "fetch " + mUrl + ": HTTP " + c.getResponseCode());
					}
					c.disconnect();
				} catch (Exception e) {
					utils.LOGD(TAG, "fetch " + mUrl + " failed: " + e);
				}
			}
		}, TAG);
		t.start();
		try {
			t.join(2 * TIMEOUT_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
