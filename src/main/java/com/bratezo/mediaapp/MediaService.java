/*
 * Plays an audio stream in the background as a foreground service with a media session and a
 * notification. Commands arrive as start intents carrying an ACTION extra, sent by MainActivity
 * and by the notification buttons. They reach startPlayback, resumePlayback, pausePlayback and
 * stopPlayback, which the session callback, focus listener and noisy receiver also call through
 * small static forwarders. The player and mediaData are static and shared with MainActivity, and a
 * null player is the test for "nothing is playing". Start and resume request audio focus and
 * refresh the session and notification, while stop releases the player, drops focus and leaves the
 * foreground.
 */
package com.bratezo.mediaapp;

import am750.app.R;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.comscore.Analytics;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import f.c.a.b.d3.v;
import f.c.a.b.l2;
import f.c.a.b.n1;
import f.c.a.b.v1;
import f.c.a.b.y1;
import f.c.a.b.z2.n;
import f.c.a.b.z2.n0;

import java.util.HashMap;
import java.util.Objects;

public class MediaService extends Service {
    /**
     * The binder has no methods, so binding gives a client no way to control the service; control
     * goes through start intents instead.
     */
    public class LocalBinder extends Binder {}

    public AudioFocusRequest audioFocusRequest;
    public AudioManager.OnAudioFocusChangeListener focusListener;
    public AudioManager audioManager;

    /**
     * The same id is used to create the channel in startPlayback and to build the notification, so
     * the two must stay equal.
     */
    public static String channelId = "1";
    public static int contentIntentCode = 1;
    public static String channelName = "Reproductor";
    public static String sessionTag = "MEDIA_TAG";
    public static String userAgent = "Examplesoft";

    public static String stopLabel = "Detener";
    public static String pauseLabel = "Pausar";
    public static String playLabel = "Reproducir";
    /**
     * Holds the last "data" extra. It is kept across commands, so RESUME, PAUSE and the
     * notification keep using the name and url from the last PLAY.
     */
    public static HashMap<String, Object> mediaData;
    public MediaSessionCompat mediaSession;
    /**
     * Created in startPlayback and released and set to null in stopPlayback; the other methods
     * treat null as "stopped" and skip their player calls.
     */
    public static l2 player;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(getApplication(), sessionTag);
        // Transport controls from the session are routed through MSCallback into the same playback
        // methods that the intents use.
        mediaSession.setCallback(new MSCallback());
        mediaSession.setSessionActivity(
            PendingIntent.getActivity(
                this,
                0,
                new Intent(this, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE));
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service.
        registerReceiver(
            noisyReceiver,
            new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        );
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaSession.release();
        unregisterReceiver(noisyReceiver);
        stopPlayback();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getStringExtra("ACTION");
            if (action != null) {
                if(intent.hasExtra("data")) {
                    // The new map replaces mediaData before the action runs, so a PLAY with data
                    // plays its url. The map sent by MainActivity holds only strings.
                    mediaData = (HashMap<String, Object>) intent.getSerializableExtra("data");
                }
                switch (action) {
                    case "PLAY":
                        startPlayback();
                        break;
                    case "RESUME":
                        resumePlayback();
                        break;
                    case "PAUSE":
                        pausePlayback();
                        break;
                    case "STOP":
                        stopPlayback();
                        break;
                    default:
                        // Unknown actions restart playback only when new data arrives for a live player
                        if(!intent.hasExtra("data") || player == null) {
                            updateMediaSession();
                        } else {
                            startPlayback();
                        }
                        break;
                }
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it, so
        // playback does not come back by itself.
        return START_NOT_STICKY;
    }

    /**
     * Rebuilt on each play, pause and resume so the second button toggles: it is the pause action
     * when w0() returns true and the resume action otherwise. Compact view indices 0 and 1 are the
     * stop action and that toggle. Both player and mediaData are dereferenced here.
     */
    public final void showNotification() {
        PendingIntent pendingIntent = PendingIntent.getActivity(
            this,
            contentIntentCode,
            new Intent(this, MainActivity.class),
            PendingIntent.FLAG_IMMUTABLE
        );
        NotificationCompat.Action stopAction = new NotificationCompat.Action.Builder(
            R.mipmap.baseline_stop_white_24dp,
            stopLabel,
            createActionIntent("STOP")
        ).build();
        NotificationCompat.Action playAction = new NotificationCompat.Action.Builder(
            R.mipmap.baseline_play_arrow_white_24dp,
            playLabel,
            createActionIntent("RESUME")
        ).build();
        NotificationCompat.Action pauseAction = new NotificationCompat.Action.Builder(
            R.mipmap.baseline_pause_white_24dp,
            pauseLabel,
            createActionIntent("PAUSE")
        ).build();
        MediaStyle mediaStyle = new MediaStyle();
        mediaStyle.setMediaSession(mediaSession.getSessionToken());
        mediaStyle.setShowActionsInCompactView(0, 1);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, channelId);
        notification.setStyle(mediaStyle);
        notification.addAction(stopAction);
        notification.addAction(player.w0() ? pauseAction : playAction);
        notification.setContentTitle("Reproduciendo");
        notification.setContentText((String) mediaData.get("name"));
        notification.setSmallIcon(player.w0() ? R.mipmap.baseline_play_arrow_white_24dp : R.mipmap.baseline_pause_white_24dp);
        notification.setChannelId(channelId);
        notification.setContentIntent(pendingIntent);
        notification.setSound(null);
        // Posting with the same id 1 each time replaces the existing notification instead of
        // adding another.
        startForeground(1, notification.build());
    }

    /**
     * Each action string gets its own request code from hashCode. PendingIntent matching ignores
     * extras, so with one shared code the three buttons would resolve to a single intent with the
     * first ACTION.
     */
    public final PendingIntent createActionIntent(String action) {
        Intent intent = new Intent(this, MediaService.class);
        intent.putExtra("ACTION", action);
        return PendingIntent.getService(
            this,
            action.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE
        );
    }

    public final void startPlayback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT
            );
            // Creating a channel whose id already exists is allowed, so repeating this on every
            // PLAY is harmless. A null sound keeps the channel silent, like setSound(null) on the
            // builder.
            channel.setSound(null,null);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .createNotificationChannel(channel);
        }
        requestAudioFocus();
        updateMediaSession();
        if(player == null) {
            // Built once and reused for later PLAY commands. A playback error stops playback, as
            // preparing the same source again would fail again.
            player = new l2.b(this).z();
            player.m0(new y1.e_2() {
                @Override
                public void C(v1 error) {
                    stopFromCallback(MediaService.this);
                }
            });
            // Paired with notifyUxInactive in stopPlayback. Both run only when a player is created
            // or released, so the calls stay balanced.
            Analytics.notifyUxActive();
        }
        // With no mediaData the player is built, but nothing is loaded or started.
        if(mediaData != null) {
            Uri uri = Uri.parse((String) mediaData.get("url"));
            v.b dataSourceFactory = new v.b();
            dataSourceFactory.e(userAgent);
            String lastPathSegment = uri.getLastPathSegment();
            // A url with no path, such as a bare host, has no last segment and throws a
            // NullPointerException here.
            Objects.requireNonNull(lastPathSegment);
            // HLS playlists need their own source, everything else is played progressively
            n mediaSource = lastPathSegment.matches(".*m3u8$")
                ? new HlsMediaSource.Factory(dataSourceFactory).a(n1.b(uri))
                : new n0.b(dataSourceFactory).a(n1.b(uri));
            player.K0(mediaSource);
            player.E0();
            // Runs after the source is set, so the notification it posts reflects the new
            // mediaData.
            resumePlayback();
        }
    }

    /**
     * The listener and request are built on first use and reused by later calls. stopPlayback
     * clears both, so the next start builds new ones, and the old listener then fails the identity
     * check below.
     */
    public final void requestAudioFocus() {
        if(focusListener == null) {
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    // Ignore callbacks from a listener that is no longer the active one
                    if (this != focusListener) {
                        return;
                    }
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // Restoring volume before resuming undoes a duck or mute left by a
                            // transient loss.
                            restoreFullVolumeFromFocus(MediaService.this);
                            resumeFromCallback(MediaService.this);
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // A permanent loss stops playback completely, releasing the player and
                            // focus, instead of pausing.
                            stopFromCallback(MediaService.this);
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            // Ducking sets volume 0.1 and a transient loss without ducking sets 0.
                            // Either way the player keeps running instead of pausing.
                            setVolumeFromFocus(MediaService.this, false);
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            setVolumeFromFocus(MediaService.this, true);
                            break;
                    }
                }
            };
        }
        // AudioFocusRequest needs API 26. Older devices use the stream-based call with the same
        // listener, and audioFocusRequest stays null there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(audioFocusRequest == null) {
                audioFocusRequest = new AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(focusListener)
                    .build();
            }
            audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            audioManager.requestAudioFocus(
                focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            );
        }
    }

    /**
     * Does nothing without a player, so a RESUME after STOP has no effect until the next PLAY.
     */
    public final void resumePlayback() {
        if(player != null) {
            player.L0(true);
            requestAudioFocus();
            updateMediaSession();
            showNotification();
        }
    }

    /**
     * Position is always reported as 0 at speed 1, and pause, stop and play are always advertised.
     * Metadata becomes null when there is no mediaData. The album art comes from a "banner" key,
     * which stays null when the data lacks it.
     */
    public final void updateMediaSession() {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setActions(PlaybackStateCompat.ACTION_PAUSE |
                PlaybackStateCompat.ACTION_STOP |
                PlaybackStateCompat.ACTION_PLAY);
        int state;
        if (player == null) {
            state = PlaybackStateCompat.STATE_STOPPED;
        } else {
            state = player.w0()
                    ? PlaybackStateCompat.STATE_PLAYING
                    : PlaybackStateCompat.STATE_PAUSED;
        }
        stateBuilder.setState(state, 0, 1);
        mediaSession.setPlaybackState(stateBuilder.build());
        MediaMetadataCompat metadata;
        if (mediaData == null) {
            metadata = null;
        } else {
            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Reproduciendo");
            metadataBuilder.putString(
                MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                (String) mediaData.get("banner")
            );
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, (String) mediaData.get("name"));
            metadata = metadataBuilder.build();
        }
        mediaSession.setMetadata(metadata);
    }

    public final void restoreFullVolume() {
        if (player != null) {
            player.T0(1.0f);
        }
    }

    /**
     * Each step checks its own state, so calling this with nothing playing still sends "stopped"
     * to Flutter, refreshes the session to STOPPED and leaves the foreground.
     */
    public final void stopPlayback() {
        if(MainActivity.audioChannel != null) {
            MainActivity.audioChannel.c("stopped", null);
        }

        if (player != null) {
            player.D();
            player.n();
            player.F0();
            player = null;
            Analytics.notifyUxInactive();
        }
        updateMediaSession();

        // On API 26+ focus was taken through audioFocusRequest. On older devices that field stays
        // null, so the listener branch abandons focus instead.
        if (audioFocusRequest != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            }
            audioFocusRequest = null;
        } else if (focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
        // With the field cleared, any late callback from the old listener fails the identity check
        // and is ignored.
        focusListener = null;
        // Passing true also removes the notification.
        stopForeground(true);
    }

    private class MSCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            super.onPlay();
            // With no player, for example after a stop, play starts again from the saved mediaData
            // instead of resuming.
            if(player == null) {
                playFromCallback(MediaService.this);
            } else {
                resumeFromCallback(MediaService.this);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            pauseFromCallback(MediaService.this);
        }

        @Override
        public void onStop() {
            super.onStop();
            stopFromCallback(MediaService.this);
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);
            // Search and custom commands are only logged and change nothing.
            Log.d("examplesoft", "onPlayFromSearch");
        }

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            super.onCommand(command, extras, cb);
            Log.d("examplesoft", "onCommand");
        }
    }

    /**
     * These static forwarders let inner classes and listeners reach the service's methods through
     * an explicit instance.
     */
    public static void resumeFromCallback(MediaService service) {
        service.resumePlayback();
    }

    public static void playFromCallback(MediaService service) {
        service.startPlayback();
    }

    public static void stopFromCallback(MediaService service) {
        service.stopPlayback();
    }

    public static void setVolumeFromFocus(MediaService service, boolean mute) {
        service.setPlayerVolume(mute);
    }

    public final void setPlayerVolume(boolean mute) {
        if(player != null) {
            // 0.1 is the ducked level and 0 is mute. Full volume 1.0 comes back only through
            // restoreFullVolume.
            player.T0(mute ? 0 : .1f);
        }
    }

    public static void restoreFullVolumeFromFocus(MediaService service) {
        service.restoreFullVolume();
    }

    public static void pauseFromCallback(MediaService service) {
        service.pausePlayback();
    }

    public final void pausePlayback() {
        if(player != null) {
            player.L0(false);
            updateMediaSession();
            showNotification();
        }
    }

    public static AudioManager.OnAudioFocusChangeListener getFocusListener(MediaService service) {
        return service.focusListener;
    }

    /**
     * The system sends this broadcast when audio is about to move to the speaker, as when
     * headphones are unplugged. Pausing instead of stopping keeps the player, so play or resume
     * can continue it.
     */
    public final BroadcastReceiver noisyReceiver =
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (
                    AudioManager.ACTION_AUDIO_BECOMING_NOISY
                                .equals(intent.getAction())
                ) {
                    pauseFromCallback(MediaService.this);
                }
            }
        };
}
