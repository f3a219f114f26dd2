/* Stand-in for Fyber's rewarded video requester (not available here). */
package d.d.k;

public class h {
    public static g a(e callback) { return new g("video", callback); }
}
