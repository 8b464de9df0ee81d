/*
 * Tests the AES and RSA helpers in Encryption: round trips, empty input, and wrong or malformed
 * keys. Failures return null (or "" from decryptRSA) and log a "WARN:<method> ex:" line. With
 * CAN_LOG false that line lands in the Android log, where lastLog reads it.
 */
package com.qualerex.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {
    /**
     * 16 ASCII characters give 16 key bytes, a valid AES-128 key length.
     */
    private static final String KEY = "0123456789abcdef";

    @Before
    public void logToAndroid() {
        CRLog.CAN_LOG = false;
    }

    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CRLog");
        return logs.get(logs.size() - 1).msg;
    }

    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    @Test
    public void aesRoundTrip() {
        byte[] cipher = Encryption.encryptAES("meeting 42", KEY);
        assertEquals("meeting 42", new String(Encryption.decryptAES(cipher, KEY)));
    }

    @Test
    public void rsaRoundTripWithGeneratedKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();

        byte[] cipher = Encryption.encryptRSA("token-7", pair.getPublic().getEncoded());
        // decryptRSA takes the Base64 text of the cipher and of the PKCS#8 private key, while
        // encryptRSA takes the raw X.509 public key bytes.
        String text = Encryption.decryptRSA(base64(cipher), base64(pair.getPrivate().getEncoded()));
        assertEquals("token-7", text);
    }

    @Test
    public void emptyInputGivesNullOrEmpty() {
        assertNull(Encryption.encryptAES("", KEY));
        assertNull(Encryption.encryptRSA("", new byte[0]));
        assertNull(Encryption.decryptAES(new byte[0], KEY));
        assertNull(Encryption.decryptAES(null, KEY));
        // decryptRSA returns "" rather than null for empty input.
        assertEquals("", Encryption.decryptRSA("", "key"));
    }

    @Test
    public void wrongKeysGiveNullOrEmptyAndWarn() {
        byte[] cipher = Encryption.encryptAES("meeting 42", KEY);
        assertNull(Encryption.decryptAES(cipher, "fedcba9876543210"));
        assertTrue(lastLog(), lastLog().startsWith("WARN:decryptAES ex:"));

        // "short" is 5 bytes, not a valid AES key length, so encryption fails.
        assertNull(Encryption.encryptAES("meeting 42", "short"));
        assertTrue(lastLog().startsWith("WARN:encryptAES ex:"));

        assertNull(Encryption.encryptRSA("token-7", new byte[]{1, 2, 3}));
        assertTrue(lastLog().startsWith("WARN:encryptRSA ex:"));

        // The AES cipher and a 3-byte private key cannot be decoded as RSA, so decryptRSA returns
        // "".
        assertEquals("", Encryption.decryptRSA(base64(cipher), base64(new byte[]{1, 2, 3})));
        assertTrue(lastLog().startsWith("WARN:decryptRSA ex:"));
    }
}
