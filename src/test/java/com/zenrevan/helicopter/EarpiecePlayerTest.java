/*
 * Checks that play in Playmp3Activity writes the button WAV to an AudioTrack on the voice-call
 * stream while the audio mode is in-call, and that stop halts the track and returns the mode to
 * normal. The Robolectric audio listener runs on the player's thread, where it records the track,
 * the data and the mode, then waits on a latch so the test can inspect the playing state.
 */
package com.zenrevan.helicopter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The earpiece player streams the button sound in call mode until stop. */
@RunWith(RobolectricTestRunner.class)
public class EarpiecePlayerTest {

	@Test
	public void playStreamsOnTheVoiceCallStreamAndStopRestoresNormalMode() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		AtomicReference<byte[]> written = new AtomicReference<>();
		AtomicReference<AudioTrack> track = new AtomicReference<>();
		// A one-element array lets the lambda store the mode; -1 stays there if no write happens.
		int[] modeWhileWriting = {-1};
		CountDownLatch stopped = new CountDownLatch(1);
		// The player's thread is held inside its write until stop has been pressed.
		ShadowAudioTrack.addAudioDataListener((t, data, format) -> {
			// Read inside the write, so it is the mode in force while the sound streams.
			modeWhileWriting[0] = audio.getMode();
			track.set(t);
			written.set(data);
			try {
				stopped.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		Playmp3Activity player = (Playmp3Activity) Play.start(new Intent(app, Playmp3Activity.class));

		// Stop with no track made yet must pass without error.
		Play.click(player, R.id.stop_but); // before any play
		Play.click(player, R.id.play_but);
		// Each pass runs the main looper, then checks whether the listener has run on the player's
		// thread.
		Play.until(() -> written.get() != null);
		byte[] wav;
		try (InputStream in = app.getResources().openRawResource(R.raw.button_wav)) {
			wav = in.readAllBytes();
		}
		// The whole raw file, header included, is expected in one write.
		assertArrayEquals(wav, written.get());
		assertEquals(AudioManager.STREAM_VOICE_CALL, track.get().getAudioAttributes().getVolumeControlStream());
		assertEquals(AudioManager.MODE_IN_CALL, modeWhileWriting[0]);
		// Checked while the player's thread is still held inside its write.
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.get().getPlayState());

		Play.click(player, R.id.stop_but);
		// The write is released only after stop, so the stopped state and normal mode below come
		// from the stop click.
		stopped.countDown();
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.get().getPlayState());
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		// A third press after the release must also pass.
		Play.click(player, R.id.stop_but); // the track is released already
	}
}
