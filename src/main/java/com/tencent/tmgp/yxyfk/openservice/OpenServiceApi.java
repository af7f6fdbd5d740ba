/*
 * Asks a server whether a login type may enter the game yet. Depending on the answer, it either
 * lets the caller in at once or shows a notice dialog with a countdown. checkOpenService signs and
 * posts the request. On errno 1001 it calls the listener directly. On errno 0 it builds the
 * dialog, and the dialog's button or the end of its countdown calls the listener through
 * entryService.
 */
package com.tencent.tmgp.yxyfk.openservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.tencent.tmgp.yxyfk.R;
import com.tencent.tmgp.yxyfk.constants.eLogin;
import com.tencent.tmgp.yxyfk.openservice.cv.CountdownView;
import com.tencent.tmgp.yxyfk.utils.LibHttpUtils;
import com.tencent.tmgp.yxyfk.utils.LibMD5Utils;
import com.tencent.tmgp.yxyfk.utils.LibSysUtils;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenServiceApi {
    /**
     * Set by each checkOpenService call and read later by entryService, so a newer check replaces
     * the listener that an open dialog will notify.
     */
    private static OpenServiceListener openServiceListener;

    public static void checkOpenService(Activity activity, eLogin loginType, OpenServiceListener listener) {
        openServiceListener = listener;

        JSONObject params_obj = new JSONObject();
        try {
            params_obj.put("sdkappid", "YOUR_SDK_APP_ID");
            params_obj.put("type", loginType.ordinal());
            // The sign covers only the fields put before it, so sdkappid and type must be added
            // first; the key is appended after the signing string.
            params_obj.put("sign",LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(params_obj)+"&key=YOUR_APP_KEY"));
        } catch (JSONException e) {
            e.printStackTrace();
            // A null object marks a failed build, so no request is sent.
            params_obj = null;
        }
        if (params_obj != null) {
            LibHttpUtils.httpPostResponse("https://api.sdk.example/api/appsdk/openprep", params_obj.toString(), new LibHttpUtils.OnRequestListener() {
                @Override
                public void beforeRequest(Object o) {

                }

                @Override
                public void doRequest() {

                }

                @Override
                public void afterRequestSuccess(Response response) {
                    // Non-200 responses, and errno values other than 1001 and 0, call no listener
                    // method.
                    if (response != null && response.code() == 200) {
                        String body_str;
                        try {
                            // An OkHttp body can be read only once, so it is kept as a string
                            // before parsing.
                            body_str = response.body().string();
                            final JSONObject body_obj = new JSONObject(body_str);
                            // Entry happens right away on the callback's thread, with no switch to
                            // the UI thread.
                            if (body_obj.optInt("errno") == 1001) {
                                //直接允许登陆
                                listener.entrySuccess(body_obj.optJSONObject("data"));
                            } else if (body_obj.optInt("errno") == 0) {
                                //显示弹窗
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The dialog is built inside runOnUiThread because views
                                        // must be created on the UI thread.
                                        showOpenServiceDialog(activity,body_obj.optJSONObject("data"));
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed read still lets the player in, with null data.
                            listener.entrySuccess(null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.entrySuccess(null);
                        }
                    }
                }

                @Override
                public void afterRequestFailed(Response response) {

                }
            });

        }
    }

    /**
     * 回调进入游戏，再关闭弹窗
     */
    private static void entryService(Dialog openServiceDialog,JSONObject object){
        openServiceListener.entrySuccess(object);
        openServiceDialog.dismiss();
    }

    @SuppressLint("ResourceType")
    private static void showOpenServiceDialog(Activity activity,final JSONObject object){
        final Dialog openServiceDialog = new Dialog(activity, R.style.fg_custom_dialog);
        View dialog_view = activity.getLayoutInflater().inflate(R.layout.fg_open_service_dialog, null);

        dialog_view.findViewById(R.id.entry_service_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entryService(openServiceDialog,object);
            }
        });
        TextView fg_dialog_content = dialog_view.findViewById(R.id.fg_dialog_content_tv);
        fg_dialog_content.setText(LibSysUtils.FormatString(activity.getString(R.string.fg_open_service_notice_content_txt),object.optString("date")));

        // The server gives time in seconds: for example, 90 becomes 90000 ms, and a missing field
        // becomes 0.
        long countdown_time = object.optLong("time")*1000;
        CountdownView countdownView = dialog_view.findViewById(R.id.count_down_cv);
        countdownView.start(countdown_time);
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                //倒计时结束后进入游戏
                entryService(openServiceDialog,object);
            }
        });

        openServiceDialog.setContentView(dialog_view);
        // Outside touches don't close the dialog; the button and the countdown end both dismiss it
        // through entryService.
        openServiceDialog.setCanceledOnTouchOutside(false);
        openServiceDialog.show();
    }
}
