package com.valnonor.sdk.domain;

/**
 * Result of the real-name or phone-bind dialog: cancelled, or done (with the real-name state).
 */
public interface IdentifyCallback {
	void doCancel();
	/**
	 * Called only when binding finished; isRz gives the real-name state at that time. A closed
	 * dialog calls doCancel instead.
	 */
	void onBindSuccess(boolean isRz);
}
