/* Stand-in for Fyber's interstitial requester (not available here). */
package d.d.k;

public class c_2 {
    public static g a(e callback) { return new g("interstitial", callback); }
}
