// Stand-in for the player interface: only its listener, whose C gets each playback error.
package f.c.a.b;

public interface y1 {
    interface e_2 {
        void C(v1 error);
    }
}
