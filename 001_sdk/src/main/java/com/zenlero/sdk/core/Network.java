/*
 * Sends one HTTP request for each MQRequest subclass. Params added with addParam are form-encoded
 * by bindNetworkRequestParams into the query string for GET or the body for POST. request opens
 * the connection with the SDK timeouts and reads the whole response into an MQResult, and the
 * subclass's parseNetworkResponse turns that into its result type. execute runs bind, request and
 * parse on a new thread and gives the result to a Handler; after any exception the result is null.
 * Subclasses change the verb and the content type by overriding getMethod and getContentType.
 */
package com.zenlero.sdk.core;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

class Network {

    enum HttpMethod {
        GET,
        POST
    }

    /**
     * Holds the status code and the whole response body decoded as UTF-8; for a status of 400 or
     * above the body comes from the error stream.
     */
    static class MQResult {
        final int statusCode;
        final String body;

        MQResult(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }
    }

    /**
     * One HTTP request. Params are form-encoded into the query (GET) or the body (POST); the
     * response is parsed by the subclass.
     */
    abstract static class MQRequest<T> {
        private String mUrl;
        private byte[] mBody;
        /**
         * LinkedHashMap keeps params in the order they were added, and adding a key again replaces
         * its value in the same place.
         */
        private final Map<String, String> mParams = new LinkedHashMap<String, String>();

        /**
         * The context is not stored; only the URL is kept.
         */
        MQRequest(Context context, String url) {
            mUrl = url;
        }

        void addParam(String key, String value) {
            mParams.put(key, value);
        }

        HttpMethod getMethod() {
            return HttpMethod.GET;
        }

        String getContentType() {
            return null;
        }

        protected void bindNetworkRequestParams() {
            StringBuilder sb = new StringBuilder();
            try {
                for (Map.Entry<String, String> param : mParams.entrySet()) {
                    if (sb.length() > 0)
                        sb.append('&');
                    sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            } catch (Exception e) {
                VLog.e("zenlero", "[Network] " + e);
            }

            // Each call appends the params to mUrl again, so one request object is meant to be
            // executed once.
            if (getMethod() == HttpMethod.POST)
                mBody = sb.toString().getBytes();
            else if (sb.length() > 0)
                mUrl += (mUrl.contains("?") ? "&" : "?") + sb;
        }

        protected abstract T parseNetworkResponse(MQResult response);

        /**
         * Runs the request off the main thread; the parsed result goes to the handler, if any, as
         * the message's obj.
         */
        void execute(final Handler handler) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // result stays null when binding, the request or parsing throws, so the
                    // handler then gets a message with what 0 and a null obj.
                    T result = null;
                    try {
                        bindNetworkRequestParams();
                        result = parseNetworkResponse(request());
                    } catch (Exception e) {
                        VLog.e("zenlero", "[Network] " + mUrl + " " + e);
                    }
                    // Without a handler the parsed result is dropped; with one, sendToTarget
                    // delivers it on that handler's looper thread.
                    if (handler != null)
                        handler.obtainMessage(0, result).sendToTarget();
                }
            }).start();
        }

        private MQResult request() throws Exception {
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            try {
                conn.setConnectTimeout(zenlero_constant.NETWORK_CONNECTION_TIMEOUT);
                conn.setReadTimeout(zenlero_constant.NETWORK_READ_TIMEOUT);
                conn.setUseCaches(false);
                conn.setRequestMethod(getMethod().name());
                if (getContentType() != null)
                    conn.setRequestProperty("Content-Type", getContentType());
                // A GET never sets mBody, so no output stream is opened and no body is sent.
                if (mBody != null) {
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(mBody);
                    out.close();
                }

                int statusCode = conn.getResponseCode();
                // getErrorStream can return null, and the null check below then gives an empty
                // body instead of an exception.
                InputStream in = statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buffer = new byte[8192];
                    int c;
                    while ((c = in.read(buffer)) != -1)
                        body.write(buffer, 0, c);
                    in.close();
                }
                return new MQResult(statusCode, body.toString("UTF-8"));
            } finally {
                conn.disconnect();
            }
        }
    }
}
