/* Stand-in for the Open Measurement SDK (not available here): the partner that measures, by name and version. */
package d.g.a.a.b.d;

public class g {
    public final String name;
    public final String version;

    private g(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static g a(String name, String version) {
        if (name == null || name.isEmpty() || version == null || version.isEmpty()) {
            throw new IllegalArgumentException("Partner name and version are required");
        }
        return new g(name, version);
    }
}
