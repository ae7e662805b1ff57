package com.valnonor.sdk.domain;

/**
 * Parsed user info fetched by token. No screen reads it, so it has no fields.
 */
public class TokenGetUserInfoResult {
}
