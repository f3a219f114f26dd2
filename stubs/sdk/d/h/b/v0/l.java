/* Stand-in for IronSource's placement/reward (not available here). */
package d.h.b.v0;

public class l {
    public final String placement;

    public l(String placement) { this.placement = placement; }

    public String toString() { return placement; }
}
