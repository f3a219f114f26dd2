/* Stand-in for the Open Measurement SDK (not available here): an ad session's video events: the last player state
 * and whether the video completed. */
package d.g.a.a.b.d.j;

public class b_2 {
    public final d.g.a.a.b.d.b_2 session;
    public a_2 playerState;
    public boolean completed;

    private b_2(d.g.a.a.b.d.b_2 session) {
        this.session = session;
    }

    /** Creates the video events of a session. */
    public static b_2 a(d.g.a.a.b.d.b_2 session) {
        if (session == null) {
            throw new IllegalArgumentException("Session is required");
        }
        return new b_2(session);
    }

    /** The player's state changed. */
    public void a(a_2 state) {
        if (state == null) {
            throw new IllegalArgumentException("Player state is required");
        }
        playerState = state;
    }

    /** The video completed. */
    public void a() {
        completed = true;
    }
}
