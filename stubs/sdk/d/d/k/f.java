/* Stand-in for Fyber's request error (not available here). */
package d.d.k;

public class f {
    private final String description;

    f(String description) { this.description = description; }

    public String getDescription() { return description; }
}
