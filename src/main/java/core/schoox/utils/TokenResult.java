package core.schoox.utils;

/**
 * The access and refresh tokens that the sign-in endpoint returns for a user name and password.
 */
public class TokenResult {
    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
