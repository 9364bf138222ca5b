// Stand-in for Flutter's method call: a is the method, b() the arguments, a(key) one argument
// of a map.
package i.a.d.a;

import java.util.Map;

public class i {
    public final String a;
    private final Object arguments;

    public i(String method, Object arguments) {
        a = method;
        this.arguments = arguments;
    }

    public Object b() {
        return arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T a(String key) {
        return (T) ((Map<String, Object>) arguments).get(key);
    }
}
