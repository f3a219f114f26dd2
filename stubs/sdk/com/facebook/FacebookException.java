/* Stand-in for Facebook's SDK (not available here). */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
