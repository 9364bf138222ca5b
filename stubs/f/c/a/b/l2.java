// Stand-in for the player and its builder b, handing the playing on to one
// android.media.MediaPlayer. It keeps MediaPlayer's state rules, so that no order of calls
// raises a false error.
package f.c.a.b;

import android.content.Context;
import android.media.MediaPlayer;

import f.c.a.b.z2.n;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class l2 {
    public static class b {
        private final Context context;

        public b(Context context) {
            this.context = context;
        }

        public l2 z() {
            return new l2(context);
        }
    }

    private static final int IDLE = 0, SOURCE_SET = 1, PREPARING = 2, PREPARED = 3, ERROR = 4;

    private final Context context;
    /** The MediaPlayer that plays. */
    public final MediaPlayer a = new MediaPlayer();
    /** The source set by K0, null once cleared. */
    public n b;
    private final List<y1.e_2> listeners = new ArrayList<>();
    private int state = IDLE;
    private boolean playWhenReady;

    private l2(Context context) {
        this.context = context;
        a.setOnPreparedListener(mp -> {
            state = PREPARED;
            if (playWhenReady) {
                a.start();
            }
        });
        a.setOnErrorListener((mp, what, extra) -> {
            state = ERROR;
            for (y1.e_2 listener : listeners) {
                listener.C(new v1(what, extra));
            }
            return true;
        });
    }

    public void m0(y1.e_2 listener) {
        listeners.add(listener);
    }

    /** Sets the source's url as the data source, with the factory's User-Agent header. */
    public void K0(n source) {
        b = source;
        a.reset();
        try {
            a.setDataSource(context, source.a.a,
                Collections.singletonMap("User-Agent", source.b.a));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        state = SOURCE_SET;
    }

    /** Prepares asynchronously; once prepared it plays if play-when-ready is set. */
    public void E0() {
        if (state == SOURCE_SET) {
            a.prepareAsync();
            state = PREPARING;
        }
    }

    public void L0(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (state == PREPARED) {
            if (playWhenReady) {
                a.start();
            } else if (a.isPlaying()) {
                a.pause();
            }
        }
    }

    public boolean w0() {
        return playWhenReady;
    }

    public void T0(float volume) {
        if (state != ERROR) {
            a.setVolume(volume, volume);
        }
    }

    /** Stops; a new E0() prepares the same source again. */
    public void D() {
        if (state == PREPARED) {
            a.stop();
            state = SOURCE_SET;
        } else if (state == PREPARING) {
            K0(b);
        }
    }

    public void n() {
        b = null;
        a.reset();
        state = IDLE;
    }

    public void F0() {
        a.release();
    }
}
