/*
 * Token refresh body: the inherited client credentials, grant type refresh_token, and the refresh
 * token.
 */
package vn.belvelin.android.viecnha.fptid;

public class FPTRefreshTokenBody extends FPTClientBody {
	String refresh_token;

	public FPTRefreshTokenBody(String refreshToken) {
		grant_type = "refresh_token";
		this.refresh_token = refreshToken;
	}
}
