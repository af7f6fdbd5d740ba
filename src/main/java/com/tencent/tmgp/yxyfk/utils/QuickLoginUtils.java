/*
 * Keeps the platform user as Gson JSON under USER_INFO in preferences. It wraps the async JSON
 * POST of LibHttpUtils so the caller's listener runs on the main thread. isLogin reads the stored
 * user back and needs a non-empty api_token.
 */
package com.tencent.tmgp.yxyfk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.tencent.tmgp.yxyfk.bean.UserInfoBean;

import java.io.IOException;

import okhttp3.Response;

/**
 * 平台登录信息工具类
 */
public class QuickLoginUtils {
    private static final String USER_INFO = "USER_INFO";
    private final LibPreferenceUtils preference;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnCompleteRequestListener {
        void onSuccess(String data);

        void onFailed(String msg);
    }

    private QuickLoginUtils(Context context) {
        preference = new LibPreferenceUtils(context);
    }

    public static QuickLoginUtils newInstance(Context context) {
        return new QuickLoginUtils(context);
    }

    public boolean isLogin() {
        UserInfoBean user = getUserInfoFromStorage();
        return user != null && !LibSysUtils.isEmpty(user.getApi_token());
    }

    public UserInfoBean getUserInfoFromStorage() {
        // Returns null when nothing is stored, since Gson gives null for null input.
        return new Gson().fromJson(preference.getInfo(USER_INFO), UserInfoBean.class);
    }

    public void writeStorage(UserInfoBean user) {
        preference.putInfo(USER_INFO, new Gson().toJson(user));
    }

    public void Post(String url, String json, final OnCompleteRequestListener listener) {
        LibHttpUtils.httpPostResponse(url, json, new LibHttpUtils.OnRequestListener() {
            @Override
            public void beforeRequest(Object params) {
            }

            @Override
            public void doRequest() {
            }

            @Override
            public void afterRequestSuccess(Response response) {
                String body = null;
                // The status code is the default error text; a failed read replaces it with the
                // exception message.
                String msg = "code=" + response.code();
                try {
                    // Read on the worker thread; string() also closes the body.
                    body = response.body().string();
                } catch (IOException e) {
                    msg = e.getMessage();
                }
                // Only status 200 counts as success: a 500 reaches onFailed as "code=500", and a
                // 200 whose read failed reaches onFailed with the exception text.
                final String data = response.code() == 200 ? body : null;
                final String error = msg;
                // Handed to the main looper so the listener can touch views.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            listener.onSuccess(data);
                        } else {
                            listener.onFailed(error);
                        }
                    }
                });
            }

            @Override
            public void afterRequestFailed(Response response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Network failures pass a null message, so onFailed must accept null.
                        listener.onFailed(null);
                    }
                });
            }
        });
    }
}
