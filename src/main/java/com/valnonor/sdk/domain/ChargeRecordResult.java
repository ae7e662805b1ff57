package com.valnonor.sdk.domain;

/**
 * Parsed pay record list. No screen reads it, so it has no fields.
 */
public class ChargeRecordResult {
}
