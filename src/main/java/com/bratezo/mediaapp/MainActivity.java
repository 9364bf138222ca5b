/*
 * Connects the Flutter side to native playback through two channels built when the engine is
 * handed to z. The screen channel sets the static pipEnabled flag, which onUserLeaveHint reads to
 * enter picture-in-picture. The audio channel turns "play" and "stop" into start intents for
 * MediaService, and answers "get-info" with the service's static mediaData. Because the channels
 * are static, MediaService can also call back through audioChannel while this activity exists.
 */
package com.bratezo.mediaapp;

import android.app.PictureInPictureParams;
import android.content.Intent;
import android.os.Build;
import android.util.Rational;

import i.a.c.a.e_2;
import i.a.c.b.b;
import i.a.d.a.j_2;

import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;

public final class MainActivity extends e_2 {
    public static j_2 screenChannel;
    public static j_2 audioChannel;
    /**
     * Changed only by a "should-pip" call, so picture-in-picture stays off until Flutter turns it
     * on.
     */
    public static boolean pipEnabled = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MediaService checks audioChannel for null before its "stopped" call, so clearing it here
        // stops those calls once the activity is gone.
        audioChannel = null;
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        if(pipEnabled) {
            // PictureInPictureParams needs API 26, so on older devices leaving the app does
            // nothing extra and no "pipping" call is sent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                enterPictureInPictureMode(
                        new PictureInPictureParams.Builder()
                                .setAspectRatio(Rational.parseRational("16:9"))
                                .build()
                );
                screenChannel.c("pipping", null);
            }
        }
    }

    @Override
    public void z(b flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        screenChannel = new j_2(flutterEngine.i().k(),"com.bratezo.mediaplayer/screen");
        screenChannel.e((methodCall, result) -> {
            if("should-pip".equals(methodCall.a)) {
                pipEnabled = (boolean) methodCall.b();
            }
            // Every call on this channel gets a null reply, including method names other than
            // "should-pip".
            result.b(null);
        });
        audioChannel = new j_2(flutterEngine.i().k(),"com.bratezo.mediaplayer/audio");
        audioChannel.e((methodCall, result) -> {
            if (methodCall.a != null) {
                switch (methodCall.a) {
                    case "play":
                        Intent intent = new Intent(MainActivity.this, MediaService.class);
                        // The fields go into a HashMap, which is Serializable, so MediaService can
                        // read it back with getSerializableExtra as its mediaData.
                        HashMap<String, String> data = new HashMap<>();
                        data.put("name", methodCall.a("name"));
                        data.put("url", methodCall.a("url"));
                        data.put("color", methodCall.a("color"));
                        intent.putExtra("data", data);
                        intent.putExtra("ACTION", "PLAY");
                        startService(intent);
                        break;
                    case "stop":
                        intent = new Intent(MainActivity.this, MediaService.class);
                        intent.putExtra("ACTION", "STOP");
                        startService(intent);
                        break;
                    case "get-info":
                        // The early return keeps the shared null reply below from being sent a
                        // second time.
                        result.b(MediaService.player != null ? MediaService.mediaData : null);
                        return;
                }
            }
            result.b(null);
        });
    }
}
