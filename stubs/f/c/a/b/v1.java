// Stand-in for the playback error: made from a MediaPlayer error.
package f.c.a.b;

public class v1 extends Exception {
    public v1(int what, int extra) {
        super("MediaPlayer error " + what + ", " + extra);
    }
}
