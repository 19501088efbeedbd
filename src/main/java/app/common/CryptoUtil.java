package app.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC with PKCS5 padding over a key string: the key's UTF-8 bytes, zero-padded or cut to
 * 32 bytes, with its first 16 bytes as the IV. The output is Base64 with line breaks.
 */
public class CryptoUtil {

	public static String encrypt(String plain, String key) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		// A 5-byte key becomes those 5 bytes plus 27 zero bytes; a 40-byte key loses its last 8.
		byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 32);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV is derived from the key, so the same text and key always produce the same output.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
		// Base64.DEFAULT inserts line breaks, which callers see in the returned string.
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.DEFAULT);
	}
}
