/* Stand-in for IronSource's banner size (not available here), in dp. */
package d.h.b;

public class s {
    public static final s d = new s(320, 50);
    final int width, height;

    private s(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
