/*
 * Plays tracks through the audio module on Robolectric's shadow media player and checks what the
 * JavaScript sees: callback answers, events, audio-focus requests, and the player's state through
 * prepare, play, pause, seek, errors and release. Tracks are registered with a duration and a
 * preparation delay, so each test moves the main looper forward to let preparation, seeking and
 * completion happen. After preparation the player is switched to fail on any call made in a state
 * that a device would refuse.
 */
package com.seldedex.audio_player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.bridge.ReadableMap;
import com.seldedex.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RNAudioPlayerTest extends AppTestCase {
    /**
     * Plain URLs used only as keys for the shadow player's media info; nothing is fetched from
     * them.
     */
    private static final String TRACK = "http://127.0.0.1/track.mp3";
    private static final String OTHER_TRACK = "http://127.0.0.1/other.mp3";
    private RNAudioPlayer audio;
    private ShadowAudioManager audioManager;

    /**
     * The shadow player finds media info by data source, so the URI and the header map must match
     * what the module gives the player.
     */
    private DataSource source(String url) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Encoding", "identity");
        return DataSource.toDataSource(reactContext(), Uri.parse(url), headers);
    }

    @Before
    public void setUp() {
        launch();
        audio = module(RNAudioPlayer.class);
        audioManager = shadowOf((AudioManager) app().getSystemService(android.content.Context.AUDIO_SERVICE));
        // Media info of 60000 ms length and 100 ms preparation delay for TRACK, and 30000 ms for
        // OTHER_TRACK, so the two report different durations.
        ShadowMediaPlayer.addMediaInfo(source(TRACK), new ShadowMediaPlayer.MediaInfo(60000, 100));
        ShadowMediaPlayer.addMediaInfo(source(OTHER_TRACK), new ShadowMediaPlayer.MediaInfo(30000, 100));
    }

    private MediaPlayer play(String url) {
        // playFromUrl answers at once with "preparing", before the player is ready.
        assertArrayEquals(new Object[]{null, "preparing"}, call(cb -> audio.playFromUrl(url, cb)));
        // While preparation runs, isPlaying answers the same "preparing" string instead of a
        // boolean.
        assertArrayEquals(new Object[]{null, "preparing"}, call(audio::isPlaying));
        // Idling 100 ms covers the preparation delay, so the prepared listener runs and playback
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // a call that a device refuses in the player's state fails the test
        shadowOf(audio.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // The module's current player, which later tests inspect through its shadow.
        return audio.mediaPlayer;
    }

    @Test
    public void playFromUrlPreparesThenPlays() {
        MediaPlayer player = play(TRACK);
        // Starting playback requests audio focus with the module itself as the listener.
        assertEquals(audio, audioManager.getLastAudioFocusRequest().listener);
        assertTrue(player.isPlaying());
        // One trackStart event with the data "start" is sent when playback begins.
        assertEquals(List.of("start"), events("trackStart"));
        // Once prepared, isPlaying answers a boolean true.
        assertArrayEquals(new Object[]{null, true}, call(audio::isPlaying));

        MediaPlayer second = play(OTHER_TRACK);
        // Playing a second URL replaces the track: 30000 ms is answered as 30 seconds.
        assertEquals(30, call(audio::duration)[1]);
        assertTrue(second.isPlaying());
        call(audio::pause);
        // A paused player does not block playing a URL again.
        assertTrue(play(TRACK).isPlaying());
    }

    @Test
    public void urlThatCannotBeOpenedIsReported() {
        // Opening this URL throws, so preparation never begins.
        ShadowMediaPlayer.addException(source("http://127.0.0.1/broken.mp3"), new IOException("Cannot open"));
        Object[] args = call(cb -> audio.playFromUrl("http://127.0.0.1/broken.mp3", cb));
        // The failure reaches the callback's first argument as a map whose "message" is the
        // exception's message.
        assertEquals("Cannot open", ((ReadableMap) args[0]).getString("message"));
    }

    @Test
    public void positionDurationAndRate() {
        play(TRACK);
        // Duration is answered in whole seconds: 60000 ms gives 60.
        assertEquals(60, call(audio::duration)[1]);
        assertArrayEquals(new Object[]{null, true}, call(cb -> audio.seekTo(20, cb)));
        // Seeking completes on the main looper, so it is idled before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, call(audio::currentTime)[1]);
        assertArrayEquals(new Object[]{null, true}, call(cb -> audio.skip(-5, cb)));
        shadowOf(Looper.getMainLooper()).idle();
        // skip moves relative to the current position: 20 - 5 gives 15 seconds.
        assertEquals(15, call(audio::currentTime)[1]);
        // The constants say the rate can be set, yet the shadow player cannot take playback
        // params, so setRate answers an error map.
        assertEquals(true, audio.getConstants().get("canSetRate"));
        // Robolectric's player has no playback params to take the speed: the error is answered
        assertTrue(((ReadableMap) call(cb -> audio.setRate(1.5f, cb))[0]).hasKey("message"));
    }

    @Test
    public void withoutAPlayerNothingMoves() {
        // Before any track is played, the time queries answer 0 and the commands answer false,
        // with no error.
        assertArrayEquals(new Object[]{null, 0}, call(audio::duration));
        assertArrayEquals(new Object[]{null, 0}, call(audio::currentTime));
        assertArrayEquals(new Object[]{null, false}, call(cb -> audio.seekTo(3, cb)));
        assertArrayEquals(new Object[]{null, false}, call(cb -> audio.skip(3, cb)));
        assertArrayEquals(new Object[]{null, false}, call(cb -> audio.setRate(2f, cb)));
    }

    @Test
    public void pauseContinueAndStop() {
        MediaPlayer player = play(TRACK);
        // pause answers false, the new playing state, and stops the player.
        assertArrayEquals(new Object[]{null, false}, call(audio::pause));
        assertTrue(!player.isPlaying());
        // Pausing gives up audio focus with the same listener.
        assertEquals(audio, audioManager.getLastAbandonedAudioFocusListener());
        assertArrayEquals(new Object[]{null, true}, call(audio::continuePlay));
        assertTrue(player.isPlaying());
        // continuePlay sends another trackStart, making two in all.
        assertEquals(2, events("trackStart").size());
        assertArrayEquals(new Object[]{null, true}, call(audio::stop));
        // stop releases the player to its END state and drops the module's reference to it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(audio.mediaPlayer);
    }

    @Test
    public void completionEndsTheTrack() {
        MediaPlayer player = play(TRACK);
        // Idling 61 seconds runs past the 60-second track, so the completion listener fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Completion sends one trackEnd with "stop" and releases the player.
        assertEquals(List.of("stop"), events("trackEnd"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void playerErrorIsReported() {
        MediaPlayer player = play(TRACK);
        // EMULATE lets the error listener be called directly without the ASSERT check failing.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        shadowOf(player).invokeErrorListener(1, -1004);
        Map<String, Object> error = Map.of("error", Map.of("what", 1, "extra", -1004));
        // The error's what and extra codes are passed through unchanged, nested under "error".
        assertEquals(error, ((ReadableMap) events("audioError").get(0)).toHashMap());
        // After an error the module drops its player.
        assertNull(audio.mediaPlayer);
    }

    @Test
    public void audioFocusChangesPauseDuckAndResume() {
        MediaPlayer player = play(TRACK);
        AudioManager.OnAudioFocusChangeListener focus = audioManager.getLastAudioFocusRequest().listener;
        // A duckable loss lowers the volume below 1 while playback continues.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(shadowOf(player).getLeftVolume() < 1f);
        // A transient loss pauses playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(!player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Regaining focus resumes playback at full volume, 1.
        assertTrue(player.isPlaying());
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(!player.isPlaying());
        // Only the permanent loss sends lostFocus, with "pause"; the transient losses before it
        // sent none.
        assertEquals(List.of("pause"), events("lostFocus"));
    }

    @Test
    public void destroyingTheActivityStopsPlayback() {
        MediaPlayer player = play(TRACK);
        // Taking the activity through pause, stop and destroy releases the player to its END
        // state.
        activity.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
