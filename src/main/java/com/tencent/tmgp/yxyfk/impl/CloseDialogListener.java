/*
 * Callback run when a dialog closes; JsInteration uses it to open login.
 */
package com.tencent.tmgp.yxyfk.impl;

public interface CloseDialogListener {
    public void onClose();
}
