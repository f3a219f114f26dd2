/* Stand-in for Tapjoy's request error (not available here). */
package com.tapjoy;

public class TJError {
}
