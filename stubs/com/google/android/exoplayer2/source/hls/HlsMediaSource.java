// Stand-in for the HLS media source and its Factory; MediaPlayer plays HLS urls itself.
package com.google.android.exoplayer2.source.hls;

import f.c.a.b.d3.v;
import f.c.a.b.n1;
import f.c.a.b.z2.n;

public class HlsMediaSource extends n {
    private HlsMediaSource(n1 item, v.b factory) {
        super(item, factory);
    }

    public static class Factory {
        private final v.b factory;

        public Factory(v.b factory) {
            this.factory = factory;
        }

        public HlsMediaSource a(n1 item) {
            return new HlsMediaSource(item, factory);
        }
    }
}
