/*
 * Gathers phone number, SIM serial, device id, app label, OS release, screen size, brand and model
 * into a DeviceBean. It turns the bean into JSON with Gson and posts it from a new background
 * thread, and the server reply is discarded.
 */
package com.tencent.tmgp.yxyfk.dev;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.tmgp.yxyfk.dev.bean.DeviceBean;
import com.tencent.tmgp.yxyfk.utils.LibHttpUtils;

import okhttp3.Response;

/**
 * 设备信息采集
 */
public class DeviceManagerUtils {
    private static final String DEVICE_URL = "https://api.game-platform.example/api/appsdk/deviceinfo";
    private final Context context;

    private DeviceManagerUtils(Context context) {
        this.context = context;
    }

    public static DeviceManagerUtils getInstance(Context context) {
        // Each call makes a new instance bound to the application context, so the upload holds no
        // Activity.
        return new DeviceManagerUtils(context.getApplicationContext());
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public void uploadDeviceInfo() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNo = null, simSerial = null, deviceId = null;
        try {
            phoneNo = tm.getLine1Number();
            simSerial = tm.getSimSerialNumber();
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            // Without phone-state permission the three phone values stay null and the upload still
            // goes ahead.
            Log.i("DeviceManagerUtils", "read phone state denied: " + e.getMessage());
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The screen field reads width x height @ dpi, for example 1080x1920@480.
        DeviceBean bean = new DeviceBean(phoneNo, String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())),
                Build.VERSION.RELEASE, simSerial, deviceId, dm.widthPixels + "x" + dm.heightPixels + "@" + dm.densityDpi,
                Build.BRAND, Build.MODEL);
        final String json = new Gson().toJson(bean);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = LibHttpUtils.httpPostResponse(DEVICE_URL, json);
                if (response != null) {
                    // A null response means the request failed; otherwise closing frees the
                    // connection and the body is never read.
                    response.close();
                }
            }
        }).start();
    }
}
