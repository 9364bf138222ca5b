// Stand-in for the registrant that the Flutter tool writes: the app names no plugin.
package io.flutter.plugins;

import i.a.c.b.b;

public final class GeneratedPluginRegistrant {
    public static void registerWith(b flutterEngine) {}
}
