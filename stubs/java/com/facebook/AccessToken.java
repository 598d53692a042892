// Stand-in for the Facebook SDK, written from this app's calls; it signs in and shares nothing by itself.
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
