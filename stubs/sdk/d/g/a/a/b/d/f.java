/* Stand-in for the Open Measurement SDK (not available here): the creative and impression owner types. */
package d.g.a.a.b.d;

public enum f {
    NATIVE, NONE
}
