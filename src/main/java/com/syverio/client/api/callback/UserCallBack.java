/*
 * Receives the results of init, login and logout, each with a code; a successful login gives auth
 * info instead of a message.
 */
package com.syverio.client.api.callback;

public interface UserCallBack {

    void onInitSuccess(int code, String msg, String customParams);

    void onInitFail(int code, String msg, String customParams);

    void onLoginSuccess(int code, String authInfo);

    void onLoginFail(int code, String msg, String customParams);

    void onLogoutFinish(int code, String msg);
}
