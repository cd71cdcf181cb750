package com.zenrevan.helicopter;

import static org.junit.Assert.assertEquals;

import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Job 15: each sound number plays its own WAV file, and stopSound stops it. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	@Test
	public void eachNumberPlaysItsSoundAndStopStopsIt() {
		List<Integer> sounds = Play.sounds();
		AtomicReference<AudioTrack> last = new AtomicReference<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> last.set(track));
		for (int i = 0; i < 6; i++) {
			AppHelper.playSound(i);
			int count = i + 1;
			Play.until(() -> sounds.size() == count
					&& last.get().getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
		}
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), sounds);

		AppHelper.stopSound();
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, last.get().getPlayState());
	}
}
