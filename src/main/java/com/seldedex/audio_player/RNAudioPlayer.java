/*
 * Exposes one Android MediaPlayer to React Native JavaScript: it plays audio from a URL, reports
 * duration and position in whole seconds, and handles seeking, playback rate, pause, resume and
 * stop. Every exported method answers through an error-first callback. Device events (trackStart,
 * trackEnd, lostFocus, audioError) report changes that happen without a call. The player is
 * created lazily in playFromUrl, reused after reset, and destroyed by stopPlayer, which nulls it
 * so later calls fall back to default answers. isPrepared follows the asynchronous preparation,
 * and audio focus is requested when playback begins and abandoned on pause, stop or permanent
 * loss.
 */
package com.seldedex.audio_player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RNAudioPlayer extends ReactContextBaseJavaModule implements LifecycleEventListener,
        AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /**
     * Null whenever no track is loaded; stopPlayer releases the instance and clears it, and
     * playFromUrl creates a new one.
     */
    MediaPlayer mediaPlayer = null;
    AudioManager mAudioManager = null;
    ReactContext mReactContext = null;
    /**
     * False from playFromUrl until onPrepared fires for the current player; while false, isPlaying
     * reports "preparing" instead of a boolean.
     */
    Boolean isPrepared = false;
    static final String LOG_TAG = "AudioPlayer";
    /**
     * Used only to compute the ducked volume on a transient, duckable focus loss.
     */
    private static final int MAX_VOLUME = 100;
    public static final String EVENT_PROP_ERROR = "error";
    public static final String EVENT_PROP_EXTRA = "extra";
    public static final String EVENT_PROP_WHAT = "what";
    public static final String EVENT_PROP_AUDIO_ERROR = "audioError";
    public static final String EVENT_PROP_TRACK_START = "trackStart";
    public static final String EVENT_PROP_LOST_FOCUS = "lostFocus";
    public static final String EVENT_PROP_TRACK_END = "trackEnd";

    public RNAudioPlayer(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        mReactContext.addLifecycleEventListener(this);
        // The application context's AudioManager handles every focus request and abandon in this
        // module.
        mAudioManager = (AudioManager) mReactContext
                .getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // Matches the API level check in setRate (23 is Android M), so JavaScript can tell ahead
        // of time whether setRate can succeed.
        boolean canSetRate = Build.VERSION.SDK_INT >= 23;
        constants.put("canSetRate", canSetRate);
        return constants;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        String eventDescription = "";
        switch (focusChange) {
            // Regaining focus resumes a paused player, which also emits trackStart, and restores
            // full volume after any earlier ducking.
            case AudioManager.AUDIOFOCUS_GAIN:
                eventDescription = "AUDIOFOCUS_GAIN";
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) {
                        startPlayer();
                    }
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                eventDescription = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
                if (mediaPlayer != null) {
                    // Works out to 1 - ln(50)/ln(100) = 1 - 3.912/4.605, about 0.15, so a playing
                    // track drops to roughly 15% of full volume until focus returns.
                    float volume = (float) (1 - (Math.log(MAX_VOLUME - 50) / Math.log(MAX_VOLUME)));
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.setVolume(volume, volume);
                    }
                }
                break;
            // A transient loss only pauses; no event is emitted and focus is kept, so
            // AUDIOFOCUS_GAIN can resume playback.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                eventDescription = "AUDIOFOCUS_LOSS_TRANSIENT";
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                break;
            // A permanent loss tells JavaScript through lostFocus, pauses, and gives up focus, so
            // playback resumes only through continuePlay.
            case AudioManager.AUDIOFOCUS_LOSS:
                eventDescription = "AUDIOFOCUS_LOSS";
                if (mediaPlayer != null) {
                    getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit(EVENT_PROP_LOST_FOCUS, "pause");
                    mediaPlayer.pause();
                    abandonFocus();
                }
                break;
        }
        Log.d(LOG_TAG, "onAudioFocusChange: " + eventDescription);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The identity check ignores callbacks from any MediaPlayer other than the current one. On
        // a match the player is released before trackEnd is sent, so JavaScript sees no loaded
        // track.
        if (mediaPlayer == this.mediaPlayer) {
            stopPlayer();
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT_PROP_TRACK_END, "stop");
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Sends what and extra nested under "error" in an audioError event, then releases the
        // player. Returning true marks the error as handled, which stops MediaPlayer from also
        // calling onCompletion.
        if (mediaPlayer == this.mediaPlayer) {
            WritableMap errorMap = Arguments.createMap();
            errorMap.putInt(EVENT_PROP_WHAT, what);
            errorMap.putInt(EVENT_PROP_EXTRA, extra);
            WritableMap payloadMap = Arguments.createMap();
            payloadMap.putMap(EVENT_PROP_ERROR, errorMap);
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT_PROP_AUDIO_ERROR, payloadMap);
            stopPlayer();
            return true;
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts as soon as preparation finishes, and trackStart is emitted before the
        // prepared flag is set.
        if (mediaPlayer == this.mediaPlayer) {
            startPlayer();
            isPrepared = true;
        }
    }

    @ReactMethod
    public void playFromUrl(String url, Callback callback) {
        try {
            // initialize the mediaPlayer if not already done
            if (null == mediaPlayer) {
                mediaPlayer = new MediaPlayer();
                this.requestFocus();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                // reset returns the reused player to the idle state, which setDataSource needs.
                mediaPlayer.reset();
            } else {
                mediaPlayer.reset();
            }
            // have to set these in case they changed
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Map<String, String> headers =
                    new HashMap<String, String>();
            // Asks the server for an unencoded body instead of a compressed one.
            headers.put("Accept-Encoding", "identity");
            mediaPlayer.setDataSource(mReactContext,
                    Uri.parse(url), headers);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            // prepareAsync returns at once, so the callback reports "preparing" and the actual
            // start comes later through onPrepared, or onError on failure.
            mediaPlayer.prepareAsync();
            callback.invoke(null, "preparing");
            isPrepared = false;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure reports only the exception message; the player object is kept, not
            // released.
            callback.invoke(makeErrorPayload(e));
            isPrepared = false;
        }
    }

    @ReactMethod
    public void duration(Callback callback) {
        if (null == mediaPlayer) {
            callback.invoke(null, 0);
            return;
        }

        try {
            int duration = mediaPlayer.getDuration();
            // Truncates to whole seconds: 185,900 ms gives 185.
            int durationInSec = (int) TimeUnit.MILLISECONDS.toSeconds(duration);
            callback.invoke(null, durationInSec);
        } catch (Exception e) {
            callback.invoke(makeErrorPayload(e));
        }
    }

    @ReactMethod
    public void currentTime(Callback callback) {
        if (null == mediaPlayer) {
            callback.invoke(null, 0);
            return;
        }

        try {
            int currentTime = mediaPlayer.getCurrentPosition();
            int currentTimeInSec = (int) TimeUnit.MILLISECONDS.toSeconds(currentTime);
            callback.invoke(null, currentTimeInSec);
        } catch (Exception e) {
            callback.invoke(makeErrorPayload(e));
        }
    }

    @ReactMethod
    public void skip(int seconds, Callback callback) {
        if (null == mediaPlayer) {
            callback.invoke(null, false);
            return;
        }
        try {
            // Position is truncated to whole seconds before the offset is added: at 12,700 ms with
            // seconds = 5, the target is 12 + 5 = 17 s, so seekTo(17000).
            int currentTime = mediaPlayer.getCurrentPosition();
            int currentTimeInSec = (int) TimeUnit.MILLISECONDS.toSeconds(currentTime);
            int skippedTime = currentTimeInSec + seconds;
            skippedTime = (int) TimeUnit.SECONDS.toMillis(skippedTime);
            mediaPlayer.seekTo(skippedTime);
            callback.invoke(null, true);
        } catch (Exception e) {
            callback.invoke(makeErrorPayload(e));
        }
    }

    @ReactMethod
    public void seekTo(int position, Callback callback) {
        if (mediaPlayer == null) {
            callback.invoke(null, false);
            return;
        }
        try {
            // Position is taken in seconds: position 30 seeks to 30,000 ms.
            int timeMilliOfSecond = (int) TimeUnit.SECONDS.toMillis(position);
            mediaPlayer.seekTo(timeMilliOfSecond);
            callback.invoke(null, true);
        } catch (Exception e) {
            callback.invoke(makeErrorPayload(e));
        }
    }

    @ReactMethod
    public void setRate(float rate, Callback callback) {
        if (mediaPlayer == null) {
            callback.invoke(null, false);
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Changes only the speed and keeps the other current playback parameters.
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(rate));
                callback.invoke(null, true);
            } else {
                callback.invoke(null, false);
            }
        } catch (Exception e) {
            callback.invoke(makeErrorPayload(e));
        }
    }

    @ReactMethod
    public void stop(Callback callback) {
        try {
            // Releases the player and abandons focus; calling it with no player loaded still
            // succeeds.
            stopPlayer();
            callback.invoke(null, true);
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(makeErrorPayload(e));
        }
    }

    @ReactMethod
    public void pause(Callback callback) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                // Pausing also gives up focus, so focus changes no longer reach this player until
                // continuePlay requests focus again.
                this.abandonFocus();
            }
            callback.invoke(null, false);
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(makeErrorPayload(e));
        }
    }

    @ReactMethod
    public void continuePlay(Callback callback) {
        try {
            if (mediaPlayer != null) {
                // Requests focus before starting; the request's result is not checked, so playback
                // starts even if focus is denied.
                this.requestFocus();
                startPlayer();
            }
            callback.invoke(null, true);
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(makeErrorPayload(e));
        }
    }

    @ReactMethod
    public void isPlaying(Callback callback) {
        String err = null;
        boolean isPlaying = false;
        try {
            if (mediaPlayer != null) {
                // With no player loaded, the answer is false, not "preparing".
                if (!isPrepared) {
                    err = "preparing";
                } else {
                    isPlaying = mediaPlayer.isPlaying();
                }
            }
        } catch (IllegalStateException stateEx) {
            // a player in an invalid state is reported as not playing
        }
        if (err != null) {
            callback.invoke(null, err);
        } else {
            callback.invoke(null, isPlaying);
        }
    }

    /**
     * Only the message is passed to JavaScript; an exception without a message gives a null
     * message.
     */
    private WritableMap makeErrorPayload(Exception ex) {
        WritableMap error = Arguments.createMap();
        error.putString("message", ex.getMessage());
        return error;
    }

    /**
     * Every start, whether from preparation, focus gain or continuePlay, emits trackStart.
     */
    private void startPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            getReactApplicationContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT_PROP_TRACK_START, "start");
        }
    }

    private void stopPlayer() {
        if (mediaPlayer != null) {
            // Focus is abandoned before the teardown, so a focus change cannot reach a
            // half-released player.
            this.abandonFocus();
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException stateEx) {
                // a player that is not prepared or has failed has nothing to stop
            }
            // reset and release run even when stop failed; clearing the field afterwards makes
            // later calls see "no player".
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isPrepared = false;
        }
    }

    private boolean requestFocus() {
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // The result is returned, but no caller in this class uses it.
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result);
    }

    private boolean abandonFocus() {
        int result = mAudioManager.abandonAudioFocus(this);
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result);
    }

    @Override
    public String getName() {
        return "RNAudioPlayer";
    }

    @Override
    public void onHostResume() {
        // Activity `onResume`
    }

    @Override
    public void onHostPause() {
        // Activity `onPause`
    }

    /**
     * Stop playback if instance is destroyed
     */
    @Override
    public void onHostDestroy() {
        // Activity `onDestroy`
        stopPlayer();
    }
}
