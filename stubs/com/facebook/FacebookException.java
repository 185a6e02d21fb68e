// Stand-in for Facebook Login (com.facebook.FacebookException): the SDK is not served.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
