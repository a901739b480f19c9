package vn.belvelin.android.viecnha.fptid;

import vn.belvelin.android.viecnha.api.API;

/**
 * Request bodies to the accounts service carry the app's client id and secret
 * ("clientId|secret" in API.FPT_HMACSHA256_KEY).
 */
public class FPTClientBody {
	/**
	 * API.FPT_HMACSHA256_KEY must contain '|', or building any subclass throws
	 * ArrayIndexOutOfBoundsException.
	 */
	String client_id = API.FPT_HMACSHA256_KEY.split("\\|")[0];
	String client_secret = API.FPT_HMACSHA256_KEY.split("\\|")[1];
	String grant_type;
}
