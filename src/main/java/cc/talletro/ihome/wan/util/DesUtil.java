/*
 * Encrypts and decrypts text with a key that setKey must set first; Encode wraps every failure as
 * IllegalStateException, while Decode passes its exceptions to the caller.
 */
package cc.talletro.ihome.wan.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** DES/ECB/PKCS5Padding with an 8-character key; the cipher text travels as one line of Base64. */
public class DesUtil {
	private SecretKeySpec key;

	public void setKey(String key) {
		// Only the first 8 bytes of the UTF-8 key are used; a shorter key makes SecretKeySpec
		// throw IllegalArgumentException.
		this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), 0, 8, "DES");
	}

	public String Encode(String text) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.getEncoder().encodeToString(
					cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String Decode(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// trim() drops a trailing line break before Base64 decoding, which would otherwise reject
		// the input.
		return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())),
				StandardCharsets.UTF_8);
	}
}
