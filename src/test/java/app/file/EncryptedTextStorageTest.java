/*
 * Checks EncryptedTextStorage against an encryption the test performs on its own, and checks its
 * behaviour with a wrong code and with empty text. Both tests use one file in the app's files
 * folder.
 */
package app.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptedTextStorageTest {
    private final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "secret.txt");

    @Test
    public void storesUpperCaseHexOfTheCipherTextAndReadsItBack() throws Exception {
        new EncryptedTextStorage(file.getPath(), "code").write("Grüße");
        String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Grüße is seven UTF-8 bytes, so padding makes one 16-byte block, stored as 32 upper-case
        // hex digits.
        assertTrue(stored.matches("[0-9A-F]{32}"));

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the first 16 bytes of the 20-byte SHA-1 digest of the code's UTF-8 bytes,
        // which gives an AES-128 key.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest("code".getBytes(StandardCharsets.UTF_8)), 16);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal("Grüße".getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        // Matching this hex shows that the class uses the same cipher mode, padding and key
        // derivation.
        assertEquals(hex.toString(), stored);
        assertEquals("Grüße", new EncryptedTextStorage(file.getPath(), "code").read());
    }

    @Test
    public void aWrongCodeDoesNotDecryptAndEmptyTextIsStoredAsIs() throws Exception {
        new EncryptedTextStorage(file.getPath(), "code").write("text");
        try {
            // Reading with another code is expected to throw a GeneralSecurityException rather
            // than return garbled text.
            new EncryptedTextStorage(file.getPath(), "other").read();
            fail("decrypted with another code");
        } catch (GeneralSecurityException expected) {
        }
        new EncryptedTextStorage(file.getPath(), "code").write("");
        // Empty text is expected to leave the file at zero length and to read back as empty.
        assertEquals(0, file.length());
        assertEquals("", new EncryptedTextStorage(file.getPath(), "code").read());
    }
}
