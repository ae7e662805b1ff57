package com.valnonor.sdk.domain;

/**
 * Parsed notice list. No screen reads it, so it has no fields.
 */
public class MessageListResult {
}
