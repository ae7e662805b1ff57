/*
 * Callback that receives either the login result or a login error.
 */
package com.valnonor.sdk.domain;

public interface OnYunGameLoginListener {
	void loginSuccess(LogincallBack logincallBack);
	void loginError(LoginErrorMsg msg);
}
