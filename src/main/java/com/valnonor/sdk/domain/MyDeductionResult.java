package com.valnonor.sdk.domain;

/**
 * Parsed list of the user's own coupons. No screen reads it, so it has no fields.
 */
public class MyDeductionResult {
}
