/*
 * Lowercases the device manufacturer and returns true at the first fixed substring it contains.
 * String.valueOf turns a null manufacturer into the text "null", which matches none of them.
 */
package com.tencent.tmgp.yxyfk.utils;

import android.os.Build;

public class RomUtils {
    private static final String[] SPECIAL_ROMS = {"xiaomi", "huawei", "honor", "meizu", "oppo", "vivo", "oneplus", "realme", "360", "qiku"};

    /**
     * 自行管理悬浮窗权限的国产ROM
     */
    public static boolean isDomesticSpecialRom() {
        String manufacturer = String.valueOf(Build.MANUFACTURER).toLowerCase();
        for (String rom : SPECIAL_ROMS) {
            if (manufacturer.contains(rom)) {
                return true;
            }
        }
        return false;
    }
}
