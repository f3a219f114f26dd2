/* Stand-in for Fyber's ad format info (not available here), given with a no-ad answer. */
package d.d.d;

public class b_2 {
}
