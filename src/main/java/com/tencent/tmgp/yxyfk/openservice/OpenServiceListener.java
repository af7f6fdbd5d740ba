/*
 * Callback for entering the game with server data, or null.
 */
package com.tencent.tmgp.yxyfk.openservice;

import org.json.JSONObject;

public interface OpenServiceListener {

    // 进入游戏
    void entrySuccess(JSONObject object);

}
