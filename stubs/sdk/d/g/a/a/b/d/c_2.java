/* Stand-in for the Open Measurement SDK (not available here): an ad session's configuration. */
package d.g.a.a.b.d;

public class c_2 {
    public final f creativeType;
    public final f impressionType;
    public final boolean flag;

    private c_2(f creativeType, f impressionType, boolean flag) {
        this.creativeType = creativeType;
        this.impressionType = impressionType;
        this.flag = flag;
    }

    public static c_2 a(f creativeType, f impressionType, boolean flag) {
        if (creativeType == null || impressionType == null) {
            throw new IllegalArgumentException("Owner types are required");
        }
        return new c_2(creativeType, impressionType, flag);
    }
}
