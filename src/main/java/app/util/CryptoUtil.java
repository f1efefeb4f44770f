package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the values the server sends encrypted (the Google keys, the PMS address).
 * Scheme: Base64 of (16-byte IV followed by AES-128/CBC/PKCS5 cipher text); the key is the first
 * 16 bytes of SHA-256 of the UTF-8 text "com.app.mobichikitsa".
 */
public class CryptoUtil {

    private static final String KEY_SEED = "com.app.mobichikitsa";

    public static String decrypt(String encrypted) throws Exception {
        byte[] data = Base64.getMimeDecoder().decode(encrypted.trim());
        if (data.length <= 16) {
            throw new IllegalArgumentException("cipher text too short");
        }
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest(KEY_SEED.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(Arrays.copyOf(data, 16)));
        byte[] plain = cipher.doFinal(data, 16, data.length - 16);
        return new String(plain, StandardCharsets.UTF_8);
    }
}
