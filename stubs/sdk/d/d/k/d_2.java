/* Stand-in for Fyber's offerwall requester (not available here). */
package d.d.k;

public class d_2 {
    public static g a(e callback) { return new g("offerwall", callback); }
}
