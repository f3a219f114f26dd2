/* Stand-in for Facebook's SDK (not available here). */
package com.facebook;

/**
 * Only GET here, unlike the SDK, which also has POST and DELETE.
 */
public enum HttpMethod {
    GET
}
