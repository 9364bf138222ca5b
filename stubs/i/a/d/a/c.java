// Stand-in for Flutter's binary messenger: keeps each channel's handler by name, delivers a call
// from the Dart side to it and hands back the reply, and carries platform calls to the Dart side.
package i.a.d.a;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class c {
    private final Map<String, j_2.c_2> handlers = new HashMap<>();
    /** The Dart side: gets the channel name and each call that the platform makes. */
    public BiConsumer<String, i> b = (channel, call) -> {};

    public void e(String channel, j_2.c_2 handler) {
        handlers.put(channel, handler);
    }

    /** A call from the Dart side; returns the handler's reply, null when it sent none. */
    public Object a(String channel, String method, Object arguments) {
        // Replies synchronously, unlike Flutter's asynchronous messenger; an unregistered channel
        // gives null.
        Object[] reply = {null};
        j_2.c_2 handler = handlers.get(channel);
        if (handler != null) {
            handler.a(new i(method, arguments), result -> reply[0] = result);
        }
        return reply[0];
    }
}
