/* Stand-in for Tapjoy's purchase/reward action request (not available here). */
package com.tapjoy;

public interface TJActionRequest {
}
