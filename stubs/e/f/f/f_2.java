// Stand-in for the notification compat classes: the action a with its builder a_2, and the
// notification builder e_2, handing on to android.app.Notification.Builder.
package e.f.f;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class f_2 {
    public static class a extends Notification.Action {
        private a(int icon, CharSequence title, PendingIntent intent) {
            super(icon, title, intent);
        }

        public static class a_2 {
            private final a action;

            public a_2(int icon, CharSequence title, PendingIntent intent) {
                action = new a(icon, title, intent);
            }

            public a a() {
                return action;
            }
        }
    }

    public static class e_2 {
        private final Notification.Builder builder;

        public e_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public e_2 A(Notification.Style style) {
            builder.setStyle(style);
            return this;
        }

        public e_2 b(a action) {
            builder.addAction(action);
            return this;
        }

        public e_2 o(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public e_2 n(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public e_2 y(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public e_2 k(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        public e_2 m(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** The sound; null keeps the notification silent. */
        public e_2 z(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Notification c() {
            return builder.build();
        }
    }
}
