package aiqu.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The settings store's own storage encoding (SdCardPrefs): URL-safe Base64 of the UTF-8 bytes,
 * without padding or line breaks. Deterministic, and decode(encode(s)) equals s.
 */
public class StringCodec {

    /**
     * URL_SAFE uses - and _ in place of + and /; decode must use the same flags as encode.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    public static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return new String(Base64.decode(encoded, FLAGS), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // Malformed input gives an empty string, not null; null is returned only for null
            // input.
            return "";
        }
    }
}
