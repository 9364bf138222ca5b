// Stand-in for the compat playback state: the framework's PlaybackState a, its constants and
// the builder d_2.
package android.support.v4.media.session;

import android.media.session.PlaybackState;

public class PlaybackStateCompat {
    public static final long ACTION_STOP = PlaybackState.ACTION_STOP;
    public static final long ACTION_PAUSE = PlaybackState.ACTION_PAUSE;
    public static final long ACTION_PLAY = PlaybackState.ACTION_PLAY;
    public static final int STATE_STOPPED = PlaybackState.STATE_STOPPED;
    public static final int STATE_PAUSED = PlaybackState.STATE_PAUSED;
    public static final int STATE_PLAYING = PlaybackState.STATE_PLAYING;

    final PlaybackState a;

    private PlaybackStateCompat(PlaybackState state) {
        a = state;
    }

    public static class d_2 {
        private final PlaybackState.Builder builder = new PlaybackState.Builder();

        public d_2 b(long actions) {
            builder.setActions(actions);
            return this;
        }

        public d_2 c(int state, long position, float speed) {
            builder.setState(state, position, speed);
            return this;
        }

        public PlaybackStateCompat a() {
            return new PlaybackStateCompat(builder.build());
        }
    }
}
