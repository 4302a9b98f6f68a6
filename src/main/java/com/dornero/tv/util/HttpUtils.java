package com.dornero.tv.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP(S) requests over HttpURLConnection. The caller reads and closes the returned stream.
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";
    private static final int TIMEOUT = 20000;
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    public static class HttpRequestData {
        public String mUrl;
        public Map<String, String> mHeaders;
        /** Form fields sent as the body when mMethod is POST. */
        public Map<String, String> mPostParams;
        /** 0 = GET (default), 1 = POST form. */
        public int mMethod = METHOD_GET;

        public void resetRequestData() {
            mUrl = null;
            mHeaders = null;
            mPostParams = null;
            mMethod = METHOD_GET;
        }
    }

    public static class HttpResponseData {
        /** Body stream, or null when the request failed. */
        public InputStream mInput;
        /** Content-Length, or -1 when the server did not send it. */
        public int mLength = -1;
    }

    /**
     * Sends the request and returns the body stream. A connection error or a status other than
     * 2xx gives a response whose mInput is null.
     */
    public static HttpResponseData getHttpStream(HttpRequestData request) {
        HttpResponseData response = new HttpResponseData();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.mUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (request.mHeaders != null) {
                for (Map.Entry<String, String> header : request.mHeaders.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.mMethod == METHOD_POST) {
                byte[] body = buildForm(request.mPostParams).getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.e(TAG, "getHttpStream " + request.mUrl + " status " + code);
                conn.disconnect();
                return response;
            }
            response.mLength = conn.getContentLength();
            response.mInput = conn.getInputStream();
        } catch (IOException e) {
            Log.e(TAG, "getHttpStream " + request.mUrl + " " + e);
            if (conn != null) {
                conn.disconnect();
            }
            response.mInput = null;
        }
        return response;
    }

    /**
     * POST form that carries the signed-in user's token.
     */
    public static Map<String, String> getLoginPostMap(String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        return params;
    }

    private static String buildForm(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(CommonUtils.safeString(param.getValue()), "UTF-8"));
            }
        }
        return form.toString();
    }
}
