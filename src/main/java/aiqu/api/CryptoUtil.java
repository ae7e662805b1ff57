/*
 * Encrypts and decrypts protocol text with one fixed AES key, turning UTF-8 text into Base64
 * ciphertext and back. A fresh Cipher is built for each call, so the class keeps no cipher state
 * between calls.
 */
package aiqu.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The platform protocol's body encryption: AES/ECB/PKCS5Padding with the key below, carried as
 * Base64 text. Both directions return null for null input or on failure.
 */
public class CryptoUtil {

    /**
     * AES accepts only 16, 24 or 32 key bytes; a key of any other length makes init throw, and
     * both public methods then return null.
     */
    private static final byte[] KEY = "aiquSdkKey2016ab".getBytes(StandardCharsets.UTF_8);

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher;
    }

    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            // NO_WRAP keeps the Base64 output on one line, so it can go into a request body or
            // header unchanged.
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            // trim removes surrounding whitespace, and the DEFAULT decoder also accepts line
            // breaks, so wrapped or padded server text still decodes.
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted.trim(), Base64.DEFAULT));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
