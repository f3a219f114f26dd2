/* Stand-in for the Open Measurement SDK (not available here): the video player's state. */
package d.g.a.a.b.d.j;

public enum a_2 {
    NORMAL
}
