// Stand-in for the Facebook SDK.
package com.facebook;

public class AccessToken {
    private static AccessToken _current;
    private final String _userId;

    public AccessToken(String userId) { _userId = userId; }
    public static AccessToken getCurrentAccessToken() { return _current; }
    public static void setCurrentAccessToken(AccessToken token) { _current = token; }
    /**
     * Always false in this stub, unlike the Facebook SDK, which checks the expiry time.
     */
    public boolean isExpired() { return false; }
    public String getUserId() { return _userId; }
}
