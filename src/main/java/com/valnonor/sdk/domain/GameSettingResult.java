package com.valnonor.sdk.domain;

/**
 * Parsed SDK settings of the game. No screen reads it, so it has no fields.
 */
public class GameSettingResult {
}
