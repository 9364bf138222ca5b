// Stand-in for Flutter's method channel: a named channel on the messenger stand-in, with the
// handler (c_2) and result (d_2) types that the app's lambdas implement.
package i.a.d.a;

public class j_2 {
    public interface c_2 {
        void a(i call, d_2 result);
    }

    /**
     * Flutter's result also has error and not-implemented replies, absent here.
     */
    public interface d_2 {
        void b(Object reply);
    }

    private final c messenger;
    private final String name;

    public j_2(c messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void e(c_2 handler) {
        messenger.e(name, handler);
    }

    /** A call to the Dart side. */
    public void c(String method, Object arguments) {
        messenger.b.accept(name, new i(method, arguments));
    }
}
