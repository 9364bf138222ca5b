/*
 * Runs the app from a line-by-line script: main runs the single JUnit test run under Robolectric,
 * which launches MainActivity, then turns each stdin command into a channel call, a user-leaving
 * event or a notification tap. After each command it prints the reply, the methods sent to Dart,
 * the picture-in-picture state and the notification. The statics activity, service and toDart are
 * shared with MediaAppTest. launch must run before call, tap or notification. deliver must follow
 * anything that may start the service, because Robolectric only records started services until
 * they are delivered.
 */
package com.bratezo.mediaapp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: launches MainActivity under Robolectric and does the host's part, reading the Dart
 * side's calls and the user's acts from standard input (README). The tests use it as the host.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSide {
    static ActivityController<MainActivity> activity;
    /**
     * Null until deliver builds the controller from the first recorded start;
     * MediaAppTest.service() may set it directly instead.
     */
    static ServiceController<MediaService> service;
    /** Each call that the platform made to the Dart side. */
    static final List<String> toDart = new ArrayList<>();

    public static void main(String[] args) {
        // Exit status 0 only when the test passed, so a calling script can check the run.
        System.exit(JUnitCore.runClasses(DartSide.class).wasSuccessful() ? 0 : 1);
    }

    /**
     * Launches the app as a fresh process (the app's statics at their start values), lets the
     * device's player accept any url and listens as the Dart side.
     */
    static void launch() {
        // Statics can outlive one test in the same JVM, so each launch clears them; otherwise a
        // player, item or picture-in-picture flag from an earlier test would still be seen.
        MediaService.player = null;
        MediaService.mediaData = null;
        MainActivity.pipEnabled = false;
        // Every data source reports a duration of 60000 ms and a preparation delay of 0, so
        // prepareAsync completes as soon as the main looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        toDart.clear();
        // Cleared so that the first delivered start builds a new controller rather than reusing an
        // earlier test's one.
        service = null;
        // setup runs the create-start-resume lifecycle, and onCreate builds the engine whose
        // channels the app registers.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Must follow setup, since the engine exists only after onCreate; from here each method
        // name the app sends to Dart lands in toDart.
        activity.get().a.i().k().b = (channel, call) -> toDart.add(call.a);
    }

    /** A call from the Dart side on the screen or audio channel; returns the reply. */
    static Object call(String channel, String method, Object arguments) {
        // Channel names are prefixed, e.g. "audio" becomes "com.bratezo.mediaplayer/audio"; the
        // reply is only what the handler passed to its result during this call, else null.
        Object reply = activity.get().a.i().k().a("com.bratezo.mediaplayer/" + channel, method, arguments);
        // Runs any service start the handler requested before returning, so callers see the
        // service's effects at once.
        deliver();
        return reply;
    }

    /** Delivers each recorded service start to the one MediaService, as Android would. */
    static void deliver() {
        Intent intent;
        // getNextStartedService hands back recorded intents in order and gives null once none are
        // left.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Android keeps one running instance, so later starts reuse the controller with the
            // new intent instead of creating a second service.
            service = service == null
                ? Robolectric.buildService(MediaService.class, intent).create()
                : service.withIntent(intent);
            // Calls onStartCommand with flags 0; the start id is always 1.
            service.startCommand(0, 1);
        }
        // Runs work posted to the main thread, such as the player's prepared callback, after every
        // start has been handled.
        shadowOf(getMainLooper()).idle();
    }

    static Notification notification() {
        // Null before any start; the tests expect null again once the service has stopped.
        return service == null ? null : shadowOf(service.get()).getLastForegroundNotification();
    }

    /** The user taps the notification's action of that title. */
    static void tap(String title) throws Exception {
        // Precondition: a foreground notification exists. A title that matches no action only
        // delivers.
        for (Notification.Action action : notification().actions) {
            if (action.title.equals(title)) {
                // Fires the action's PendingIntent; any service start this records is run by the
                // deliver below.
                action.actionIntent.send();
            }
        }
        deliver();
    }

    static String describe(Notification n) {
        if (n == null) {
            return "no notification";
        }
        List<CharSequence> titles = new ArrayList<>();
        for (Notification.Action action : n.actions) {
            titles.add(action.title);
        }
        // For example "notification: Reproduciendo / Radio [Detener, Pausar]": title, text, then
        // the action titles in order.
        return "notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
            + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " " + titles;
    }

    @Test
    public void run() throws Exception {
        launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // Trimming first keeps leading spaces from making an empty first word; a blank line
            // gives "" and falls to default.
            String[] word = line.trim().split("\\s+");
            Object reply = null;
            switch (word[0]) {
                case "play":
                    // "play Radio <url> #ff0000" needs all three words after the command.
                    Map<String, Object> item = new HashMap<>();
                    item.put("name", word[1]);
                    item.put("url", word[2]);
                    item.put("color", word[3]);
                    reply = call("audio", "play", item);
                    break;
                case "stop":
                case "get-info":
                    // The command word is sent unchanged as the method name.
                    reply = call("audio", word[0], null);
                    break;
                case "should-pip":
                    // Any word other than "true" (in any case) is false.
                    reply = call("screen", "should-pip", Boolean.parseBoolean(word[1]));
                    break;
                case "leave":
                    // Raises onUserLeaveHint, where the app may enter picture-in-picture; reply
                    // stays null, as it does for tap.
                    activity.userLeaving();
                    break;
                case "tap":
                    tap(word[1]);
                    break;
                default:
                    System.out.println("unknown: " + line);
                    // Skips the report, so unknown lines print only the one line.
                    continue;
            }
            System.out.println("reply: " + reply);
            for (String method : toDart) {
                System.out.println("to Dart: " + method);
            }
            // Cleared after printing, so each report shows only the calls caused by this command.
            toDart.clear();
            System.out.println("picture-in-picture: " + activity.get().isInPictureInPictureMode());
            System.out.println(describe(notification()));
        }
    }
}
