// Stand-in for the Flutter engine (not rebuilt): i() gives its Dart executor, whose k() gives
// the messenger that carries channel calls between the platform and the Dart side.
package i.a.c.b;

import i.a.d.a.c;

public class b {
    public static class a {
        private final c messenger = new c();

        public c k() {
            return messenger;
        }
    }

    private final a executor = new a();

    public a i() {
        return executor;
    }
}
