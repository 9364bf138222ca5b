// Stand-in for the media notification style: android.app.Notification.MediaStyle with the
// session token (r) and the actions shown in compact view (s).
package e.m.l;

import android.app.Notification;
import android.media.session.MediaSession;

public class c extends Notification.MediaStyle {
    public c r(MediaSession.Token token) {
        setMediaSession(token);
        return this;
    }

    public c s(int... actions) {
        setShowActionsInCompactView(actions);
        return this;
    }
}
