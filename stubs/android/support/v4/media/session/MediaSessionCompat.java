// Stand-in for the compat media session: wraps the framework's MediaSession a, whose callback
// passes play, pause, stop, play-from-search and commands on to the app's callback b.
package android.support.v4.media.session;

import android.app.PendingIntent;
import android.content.Context;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.MediaMetadataCompat;

public class MediaSessionCompat {
    public abstract static class b {
        public void i() {}

        public void h() {}

        public void C() {}

        public void k(String query, Bundle extras) {}

        public void d(String command, Bundle extras, ResultReceiver cb) {}
    }

    public final MediaSession a;

    public MediaSessionCompat(Context context, String tag) {
        a = new MediaSession(context, tag);
    }

    public void e(b callback) {
        a.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                callback.i();
            }

            @Override
            public void onPause() {
                callback.h();
            }

            @Override
            public void onStop() {
                callback.C();
            }

            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                callback.k(query, extras);
            }

            @Override
            public void onCommand(String command, Bundle extras, ResultReceiver cb) {
                callback.d(command, extras, cb);
            }
        });
    }

    public void i(PendingIntent sessionActivity) {
        a.setSessionActivity(sessionActivity);
    }

    public MediaSession.Token b() {
        return a.getSessionToken();
    }

    public void h(PlaybackStateCompat state) {
        a.setPlaybackState(state.a);
    }

    public void g(MediaMetadataCompat metadata) {
        a.setMetadata(metadata == null ? null : metadata.a);
    }

    public void d() {
        a.release();
    }
}
