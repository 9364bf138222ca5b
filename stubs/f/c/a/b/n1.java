// Stand-in for the media item: holds its Uri.
package f.c.a.b;

import android.net.Uri;

public class n1 {
    public final Uri a;

    private n1(Uri uri) {
        a = uri;
    }

    public static n1 b(Uri uri) {
        return new n1(uri);
    }
}
