// Stand-in for the compat media metadata: the framework's MediaMetadata a, its keys and the
// builder b.
package android.support.v4.media;

import android.media.MediaMetadata;

public class MediaMetadataCompat {
    public static final String METADATA_KEY_ARTIST = MediaMetadata.METADATA_KEY_ARTIST;
    public static final String METADATA_KEY_ALBUM_ART_URI = MediaMetadata.METADATA_KEY_ALBUM_ART_URI;
    public static final String METADATA_KEY_TITLE = MediaMetadata.METADATA_KEY_TITLE;

    public final MediaMetadata a;

    private MediaMetadataCompat(MediaMetadata metadata) {
        a = metadata;
    }

    public static class b {
        private final MediaMetadata.Builder builder = new MediaMetadata.Builder();

        public b c(String key, String value) {
            builder.putString(key, value);
            return this;
        }

        public MediaMetadataCompat a() {
            return new MediaMetadataCompat(builder.build());
        }
    }
}
