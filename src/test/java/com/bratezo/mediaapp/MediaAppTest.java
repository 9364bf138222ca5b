/*
 * Checks the app's audio and screen channels, notification, media session, audio focus and error
 * handling under Robolectric, with DartSide as host and Dart side. Each test starts from
 * DartSide.launch. Most tests work through audio-channel calls and notification taps. Tests that
 * check the framework media session first call service(), which builds MediaService before any
 * play and swaps its session binder for a proxy that records into session. Player states are read
 * from Robolectric's ShadowMediaPlayer over l2's MediaPlayer a.
 */
package com.bratezo.mediaapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager.RemoteUserInfo;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import f.c.a.b.l2;
import f.c.a.b.z2.n0;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MediaAppTest {
    /**
     * Nothing is fetched; the info provider set in launch accepts any url, and the .m3u8 suffix is
     * what selects the HLS source.
     */
    static final String HLS = "https://127.0.0.1/live/index.m3u8";
    static final String MP3 = "https://127.0.0.1/song.mp3";
    /** The last value the service's framework session was sent, by the binder method's name. */
    final Map<String, Object> session = new HashMap<>();

    @Before
    public void launch() {
        DartSide.launch();
    }

    /**
     * A plain map, so the get-info reply can be compared with assertEquals; the color is always
     * "#ff0000".
     */
    static Map<String, Object> item(String name, String url) {
        Map<String, Object> item = new HashMap<>();
        item.put("name", name);
        item.put("url", url);
        item.put("color", "#ff0000");
        return item;
    }

    static Object audio(String method, Object arguments) {
        return DartSide.call("audio", method, arguments);
    }

    static ShadowMediaPlayer.State state() {
        // Precondition: a player exists, since MediaService.player is null after a stop.
        return shadowOf(MediaService.player.a).getState();
    }

    static String shown() {
        return DartSide.describe(DartSide.notification());
    }

    /** Starts the service first; its framework session's binder, a null proxy here, records. */
    MediaService service() {
        // Created without an intent, so no onStartCommand runs here; the later deliver finds
        // service non-null and reuses this instance.
        DartSide.service = Robolectric.buildService(MediaService.class).create();
        // Every binder call of the session that getMediaSession() returns goes to the proxy, which
        // stores the first argument under the method name, keeping only the latest one.
        ReflectionHelpers.setField(DartSide.service.get().mediaSession.getMediaSession(), "mBinder",
            Proxy.newProxyInstance(ISession.class.getClassLoader(), new Class<?>[] {ISession.class},
                (proxy, method, args) -> session.put(method.getName(), args == null ? null : args[0])));
        return DartSide.service.get();
    }

    int sessionState() {
        // Precondition: the service has set a playback state since service() was called.
        return ((PlaybackState) session.get("setPlaybackState")).getState();
    }

    /** A control from another app, with the media-button intent that carries it, if any. */
    void dispatch(String control, Intent... mediaButton) {
        // Caller info for package "am750.app" with pid 1 and uid 1.
        ClassParameter<RemoteUserInfo> user =
            ClassParameter.from(RemoteUserInfo.class, new RemoteUserInfo("am750.app", 1, 1));
        // The dispatch methods are invoked by name via reflection, with the caller info and, for a
        // media button, its intent.
        ReflectionHelpers.callInstanceMethod(DartSide.service.get().mediaSession.getMediaSession(), control,
            mediaButton.length == 0 ? new ClassParameter<?>[] {user}
                : new ClassParameter<?>[] {user, ClassParameter.from(Intent.class, mediaButton[0])});
        // The session's callbacks are posted to the main looper, so idling runs them before the
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void playStartsTheItemWithNotificationAndSession() {
        // Called before play so that the proxy sees the first setPlaybackState and setMetadata.
        service();
        audio("play", item("Radio", HLS));
        assertEquals(STARTED, state());
        assertEquals(Uri.parse(HLS), shadowOf(MediaService.player.a).getSourceUri());
        assertTrue(MediaService.player.b instanceof HlsMediaSource);
        // The HTTP factory's User-Agent, which the player sends as a header.
        assertEquals("Examplesoft", MediaService.player.b.b.a);
        assertEquals("notification: Reproduciendo / Radio [Detener, Pausar]", shown());
        // "android.mediaSession" is the extra that ties the notification to the session token.
        assertTrue(DartSide.notification().extras.containsKey("android.mediaSession"));
        assertEquals(PlaybackState.STATE_PLAYING, sessionState());
        assertEquals("Radio", ((MediaMetadata) session.get("setMetadata"))
            .getString(MediaMetadata.METADATA_KEY_TITLE));

        // A second play replaces the item; the .mp3 url gets the progressive source n0.
        audio("play", item("Song", MP3));
        assertEquals(STARTED, state());
        assertTrue(MediaService.player.b instanceof n0);
        assertEquals("notification: Reproduciendo / Song [Detener, Pausar]", shown());
    }

    @Test
    public void stopReleasesTellsDartAndClearsEverything() {
        service();
        audio("play", item("Radio", HLS));
        // Kept because stop nulls MediaService.player; END is the shadow's state after release.
        l2 player = MediaService.player;
        audio("stop", null);
        assertNull(MediaService.player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.a).getState());
        // Exactly one call, "stopped", reached the Dart side.
        assertEquals(List.of("stopped"), DartSide.toDart);
        assertNull(DartSide.notification());
        assertEquals(PlaybackState.STATE_STOPPED, sessionState());
    }

    @Test
    public void getInfoRepliesTheItemOnlyWhilePlaying() {
        audio("play", item("Radio", HLS));
        assertEquals(item("Radio", HLS), audio("get-info", null));
        // A method the app does not answer gives null here.
        assertNull(audio("rewind", null));
        audio("stop", null);
        assertNull(audio("get-info", null));
    }

    @Test
    public void leavingEntersPictureInPictureOnlyWhenDartAsked() {
        // With should-pip false, leaving changes nothing; only the second leave enters
        // picture-in-picture and sends "pipping".
        DartSide.call("screen", "should-pip", false);
        DartSide.activity.userLeaving();
        assertFalse(DartSide.activity.get().isInPictureInPictureMode());
        DartSide.call("screen", "should-pip", true);
        DartSide.activity.userLeaving();
        assertTrue(DartSide.activity.get().isInPictureInPictureMode());
        assertEquals(List.of("pipping"), DartSide.toDart);
    }

    @Test
    public void stopAfterTheActivityIsGoneTellsDartNothing() throws Exception {
        audio("play", item("Radio", HLS));
        // With the activity destroyed, stopping from the notification still releases the player
        // but sends Dart nothing.
        DartSide.activity.destroy();
        DartSide.tap("Detener");
        assertNull(MediaService.player);
        assertTrue(DartSide.toDart.isEmpty());
    }

    @Test
    public void notificationActionsPauseResumeAndStop() throws Exception {
        audio("play", item("Radio", HLS));
        DartSide.tap("Pausar");
        assertEquals(PAUSED, state());
        // The middle action toggles between Pausar and Reproducir, while Detener stays first.
        assertEquals("notification: Reproduciendo / Radio [Detener, Reproducir]", shown());
        DartSide.tap("Reproducir");
        assertEquals(STARTED, state());
        assertEquals("notification: Reproduciendo / Radio [Detener, Pausar]", shown());
        DartSide.tap("Detener");
        assertNull(MediaService.player);
        assertNull(DartSide.notification());
    }

    @Test
    public void sessionControlsPlayPauseAndStop() {
        service();
        audio("play", item("Radio", HLS));
        // A pause key inside a media-button intent pauses both the player and the session state.
        dispatch("dispatchMediaButton", new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
            Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        assertEquals(PAUSED, state());
        assertEquals(PlaybackState.STATE_PAUSED, sessionState());
        dispatch("dispatchPlay");
        assertEquals(STARTED, state());
        dispatch("dispatchStop");
        assertNull(MediaService.player);
        // After a stop the service still holds the item, so a session play restarts the same HLS
        // url.
        dispatch("dispatchPlay");
        assertEquals(STARTED, state());
        assertEquals(Uri.parse(HLS), shadowOf(MediaService.player.a).getSourceUri());
    }

    @Test
    public void audioFocusChangesVolumeResumesAndStops() throws Exception {
        audio("play", item("Radio", HLS));
        AudioManager audioManager = DartSide.service.get().audioManager;
        AudioManager.OnAudioFocusChangeListener first =
            shadowOf(audioManager).getLastAudioFocusRequest().listener;
        // A transient loss sets volume 0, and ducking sets 0.1; T0 sets both channels alike, so
        // checking one side is enough.
        first.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(0f, shadowOf(MediaService.player.a).getLeftVolume(), 0);
        first.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(.1f, shadowOf(MediaService.player.a).getRightVolume(), 0);
        DartSide.tap("Pausar");
        // Regaining focus restores volume 1 and resumes even after the Pausar tap.
        first.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(MediaService.player.a).getLeftVolume(), 0);
        assertEquals(STARTED, state());
        first.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNull(MediaService.player);

        audio("play", item("Radio", HLS));
        // Each play requests focus with a new listener, so a loss sent to the first one is
        // ignored.
        assertNotSame(first, shadowOf(audioManager).getLastAudioFocusRequest().listener);
        first.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(STARTED, state());

        audio("stop", null);
        // API 25, below 26, makes the app use the listener-based focus calls, and abandoning must
        // pass back the same listener.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        audio("play", item("Radio", HLS));
        AudioManager.OnAudioFocusChangeListener old =
            shadowOf(audioManager).getLastAudioFocusRequest().listener;
        old.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNull(MediaService.player);
        assertSame(old, shadowOf(audioManager).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void headphonesUnpluggedPausesAndKeepsTheItem() {
        audio("play", item("Radio", HLS));
        // The broadcast is delivered when the looper idles; the player pauses but get-info still
        // returns the item.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(getMainLooper()).idle();
        assertEquals(PAUSED, state());
        assertEquals(item("Radio", HLS), audio("get-info", null));
    }

    @Test
    public void playbackErrorStopsAndTellsDart() {
        audio("play", item("Radio", HLS));
        // Error what 1, extra 0 goes through l2's error listener to the app, which stops and tells
        // Dart.
        shadowOf(MediaService.player.a).invokeErrorListener(1, 0);
        shadowOf(getMainLooper()).idle();
        assertNull(MediaService.player);
        assertEquals(List.of("stopped"), DartSide.toDart);
        assertNull(DartSide.notification());
    }

    @Test
    public void unknownActionRestartsOnlyWithNewDataAndAPlayer() throws Exception {
        audio("play", item("Radio", HLS));
        Context app = RuntimeEnvironment.getApplication();
        DartSide.tap("Pausar");
        // An unknown ACTION without data leaves the paused player as it is.
        app.startService(new Intent(app, MediaService.class).putExtra("ACTION", "SKIP"));
        DartSide.deliver();
        assertEquals(PAUSED, state());
        // Copied into a HashMap because putExtra takes a Serializable, not a Map.
        app.startService(new Intent(app, MediaService.class).putExtra("ACTION", "SKIP")
            .putExtra("data", new HashMap<>(item("Song", MP3))));
        DartSide.deliver();
        assertEquals(STARTED, state());
        assertEquals(Uri.parse(MP3), shadowOf(MediaService.player.a).getSourceUri());
    }

    @Test
    public void destroyingTheServiceReleasesThePlayer() {
        audio("play", item("Radio", HLS));
        // Destroying the service alone releases the player and removes the notification.
        DartSide.service.destroy();
        assertNull(MediaService.player);
        assertNull(DartSide.notification());
    }
}
