/*
 * Sends JSON POSTs and cookie GETs through one shared OkHttpClient, either blocking or, for POST,
 * on a new thread with listener callbacks. Every URL first goes through serverUrl, which swaps in
 * another scheme, host and port when the yxyfk.server system property is set. A network error
 * yields null, and the receiver must close any returned Response.
 */
package com.tencent.tmgp.yxyfk.utils;

import android.util.Log;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LibHttpUtils {
    /** 设置后（如 http://127.0.0.1:8080）每个请求的协议和主机都换成它 */
    public static final String SERVER_PROPERTY = "yxyfk.server";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    public interface OnRequestListener {
        void beforeRequest(Object params);

        void doRequest();

        void afterRequestSuccess(Response response);

        void afterRequestFailed(Response response);
    }

    private static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        // With the property unset or empty, the URL is used unchanged.
        if (LibSysUtils.isEmpty(server)) {
            return url;
        }
        HttpUrl base = HttpUrl.get(server);
        // Path and query are kept; a malformed property or URL makes HttpUrl.get throw.
        return HttpUrl.get(url).newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }

    private static Response execute(Request.Builder builder, String url) {
        try {
            return client.newCall(builder.url(serverUrl(url)).build()).execute();
        } catch (IOException e) {
            Log.i("LibHttpUtils", "request failed: " + url + " " + e.getMessage());
            // Only I/O failures give null; error status codes still return a Response.
            return null;
        }
    }

    public static Response httpPostResponse(String url, String json) {
        return execute(new Request.Builder().post(RequestBody.create(JSON, json)), url);
    }

    public static void httpPostResponse(final String url, final String json, final OnRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // All listener callbacks run on this new worker thread, not the main thread.
                listener.beforeRequest(json);
                listener.doRequest();
                Response response = httpPostResponse(url, json);
                if (response != null) {
                    listener.afterRequestSuccess(response);
                } else {
                    listener.afterRequestFailed(null);
                }
            }
        }).start();
    }

    public static Response httpGetResponse(String url, String cookie) {
        return execute(new Request.Builder().get().header("Cookie", cookie), url);
    }
}
