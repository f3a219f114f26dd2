/* Stand-in for Facebook's SDK (not available here): a login's success (the token is then the current one). */
package com.facebook.login;

/**
 * Carries no token, unlike the SDK's, whose getAccessToken gives it.
 */
public class LoginResult {
}
