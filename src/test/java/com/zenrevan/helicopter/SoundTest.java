/*
 * Plays sounds through AppHelper and watches the tracks that Robolectric's ShadowAudioTrack
 * reports. It checks that numbers 0 to 5 play in order, that sound 3 is stereo, and that stopSound
 * stops the last track. It also checks that a second sound started at once releases the first
 * track.
 */
package com.zenrevan.helicopter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Each sound number plays its own WAV file, and stopSound stops it. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	@Test
	public void eachNumberPlaysItsSoundAndStopStopsIt() {
		List<Integer> sounds = Play.sounds();
		List<AudioTrack> tracks = new CopyOnWriteArrayList<>();
		List<Integer> lengths = new CopyOnWriteArrayList<>();
		// The audio-data listener records each track that receives data and its byte count, which
		// is how the test sees what was played.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			tracks.add(track);
			lengths.add(data.length);
		});
		for (int i = 0; i < 6; i++) {
			AppHelper.playSound(i);
			// count is an effectively final copy of i + 1 so that the lambda can capture it.
			int count = i + 1;
			Play.until(() -> sounds.size() == count && tracks.size() == count
					&& tracks.get(count - 1).getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
		}
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), sounds);
		// complete_wav is stereo, and its data length (35280) has header bytes of 128 and more.
		assertEquals(35280, (int) lengths.get(3));
		assertEquals(2, tracks.get(3).getChannelCount());

		AppHelper.stopSound();
		// Only the last track, sound 5, is checked for the stopped state.
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(5).getPlayState());
	}

	@Test
	public void aSoundStartedRightAfterAnotherReleasesTheFirstTrack() {
		List<AudioTrack> tracks = new CopyOnWriteArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> tracks.add(track));
		for (int round = 0; round < 10; round++) {
			tracks.clear();
			AppHelper.playSound(0);
			AppHelper.playSound(1);
			Play.until(() -> tracks.size() == 2
					&& tracks.get(1).getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
			assertNotSame(tracks.get(0), tracks.get(1));
			// A released AudioTrack reports STATE_UNINITIALIZED, so this shows the first track was
			// released when the second sound started.
			assertEquals(AudioTrack.STATE_UNINITIALIZED, tracks.get(0).getState());
		}
		AppHelper.stopSound();
	}
}
