package com.valnonor.sdk.domain;

/**
 * Told when the user logs out.
 */
public interface OnLogoutListener {
}
