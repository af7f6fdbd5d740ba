/*
 * Callbacks for each stage of an authorization: before, during, success, error and cancel.
 */
package com.tencent.tmgp.yxyfk.impl;

public interface AuthorizationListener {
    void beforeAuthorization(String hintMessage);
    void doAuthorization();
    void afterAuthorizationSuccess(String authInfo);
    void afterAuthorizationError(String code);
    void cancelAuthorization();
}
