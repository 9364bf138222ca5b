// Stand-in for the progressive media source and its factory b.
package f.c.a.b.z2;

import f.c.a.b.d3.v;
import f.c.a.b.n1;

public class n0 extends n {
    private n0(n1 item, v.b factory) {
        super(item, factory);
    }

    public static class b {
        private final v.b factory;

        public b(v.b factory) {
            this.factory = factory;
        }

        public n0 a(n1 item) {
            return new n0(item, factory);
        }
    }
}
