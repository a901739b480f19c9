/*
 * Signs a token with HMAC-SHA256 and returns the 32-byte result as 64 lowercase hex characters.
 */
package vn.belvelin.android.viecnha.fptid;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import vn.belvelin.android.viecnha.api.API;

public class HmacSHA256 {

	// hex HMAC-SHA256 of the access token, keyed with the secret part of API.FPT_HMACSHA256_KEY
	public static String getSignature(String accessToken) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(API.FPT_HMACSHA256_KEY.split("\\|")[1].getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder sb = new StringBuilder();
			// String.valueOf turns a null token into the text "null", so a null token still gets a
			// signature instead of throwing.
			for (byte b : mac.doFinal(String.valueOf(accessToken).getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			// Any failure, such as a key without a '|' part, gives an empty string instead of an
			// exception.
			return "";
		}
	}
}
