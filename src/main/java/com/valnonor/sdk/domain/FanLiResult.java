package com.valnonor.sdk.domain;

/**
 * Parsed game rebate settings. No screen reads it, so it has no fields.
 */
public class FanLiResult {
}
