// Stand-in for the HTTP data source: only its factory b, which keeps the User-Agent header.
package f.c.a.b.d3;

public class v {
    public static class b {
        public String a;

        public b e(String userAgent) {
            a = userAgent;
            return this;
        }
    }
}
