/* Stand-in for IronSource's error (not available here). */
package d.h.b.u0;

public class b_2 {
}
