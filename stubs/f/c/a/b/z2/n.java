// Stand-in for the media source: holds the item and the HTTP data-source factory.
package f.c.a.b.z2;

import f.c.a.b.d3.v;
import f.c.a.b.n1;

public class n {
    public final n1 a;
    public final v.b b;

    protected n(n1 item, v.b factory) {
        a = item;
        b = factory;
    }
}
