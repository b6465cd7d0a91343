/*
 * Wraps a FileTextStorage so that text is stored encrypted as uppercase hex: write() encrypts the
 * string's bytes and hex-encodes them, and read() hex-decodes the stored content and decrypts it.
 * The key is derived once in the constructor. If derivation throws, both directions pass text
 * through unchanged. Null or empty text is never encrypted, so an empty file reads back as empty.
 */
package app.file;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 1. Text is encrypted / decrypted with AES/ECB/PKCS5Padding.
 * 2. The cipher key is the first 16 bytes of the SHA-1 digest of the provided code.
 *
 */
public class EncryptedTextStorage
{
	private final FileTextStorage storage;
	private final SecretKeySpec key;
	/**
	 * False only when key derivation threw; read() and write() then skip the cipher entirely.
	 */
	private final boolean encrypted;

	public EncryptedTextStorage(String path, String code)
	{
		SecretKeySpec key;
		try
		{
			key = deriveKey(code);
		}
		catch (GeneralSecurityException ignored)
		{
			key = null;
		}
		this.storage = new FileTextStorage(path);
		this.key = key;
		this.encrypted = this.key != null;
	}

	private void appendHexByte(StringBuffer result, byte b)
	{
		// Masking with 0xF undoes sign extension: for b = -1, b >> 4 is still -1 and & 0xF gives
		// 15, so the byte prints as "FF".
		result.append("0123456789ABCDEF".charAt((b >> 4) & 0xF));
		result.append("0123456789ABCDEF".charAt(b & 0xF));
	}

	private byte[] decrypt(byte[] buffer)
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException
	{
		Cipher cipher;
		cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(buffer);
	}

	private byte[] encrypt(byte[] buffer)
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException
	{
		Cipher cipher;
		cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(buffer);
	}

	private byte[] hexToBytes(String hexString)
	{
		// Each byte takes two hex characters and a trailing odd character is dropped, so "0A1"
		// gives one byte; "FF" parses to 255 and byteValue() wraps it to -1.
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
		{
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return result;
	}

	private SecretKeySpec deriveKey(String code) throws NoSuchAlgorithmException
	{
		byte[] codeBytes;
		try
		{
			codeBytes = code.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			codeBytes = code.getBytes();
		}
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		// SHA-1 yields 20 bytes; copyOf keeps the first 16, giving a 128-bit AES key.
		byte[] hash = Arrays.copyOf(sha1.digest(codeBytes), 16);
		return new SecretKeySpec(hash, "AES");
	}

	private String bytesToHex(byte[] bytes)
	{
		if (bytes == null)
		{
			return "";
		}
		StringBuffer result = new StringBuffer(2 * bytes.length);
		for (int i = 0; i < bytes.length; i++)
		{
			appendHexByte(result, bytes[i]);
		}
		return result.toString();
	}

	public String read() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException
	{
		String content = storage.read();
		if (content != null && !content.isEmpty() && encrypted)
		{
			byte[] buffer = decrypt(hexToBytes(content));
			// Both here and in write() the string bytes use the platform default charset, so text
			// round-trips only where both sides share that default.
			content = new String(buffer);
		}
		return content;
	}

	public void write(String content) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException
	{
		String encryptedContent;
		if (content != null && !content.isEmpty() && encrypted)
		{
			encryptedContent = bytesToHex(encrypt(content.getBytes()));
		}
		else
		{
			encryptedContent = content;
		}
		storage.write(encryptedContent);
	}
}
