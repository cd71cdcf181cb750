/*
 * Plays the raw resource button_wav through an AudioTrack on the voice-call stream, with the audio
 * mode set to in-call and the speakerphone off. The play button creates the track and starts
 * PlayThread, which streams the resource into the track in chunks of 44100 bytes. The stop button
 * stops and releases the track and sets the audio mode back to normal.
 */
package com.zenrevan.helicopter;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.InputStream;

public class Playmp3Activity extends Activity {
	private AudioManager audioManager;
	private AudioTrack audioTrack;
	private Button playButton;
	private Button stopButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		playButton = (Button) findViewById(R.id.play_but);
		stopButton = (Button) findViewById(R.id.stop_but);
		playButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(false);
				}
				// The hardware volume keys then adjust the voice-call stream, which is the one the
				// track plays on.
				setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

				audioManager.setMode(AudioManager.MODE_IN_CALL);
				System.out.println(audioManager
						.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
				System.out.println("&&&&&&&&&&&&&");
				System.out.println(audioManager
						.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
				int minBufSize = AudioTrack.getMinBufferSize(44100,
						AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				// A track that is playing is left alone; in any other state a new track and thread
				// are made.
				if (audioTrack == null) {
					audioTrack = new AudioTrack(
							AudioManager.STREAM_VOICE_CALL, 44100,
							AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, minBufSize,
							AudioTrack.MODE_STREAM);
					System.out.println("22222");
					new PlayThread().start();
				} else if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					System.out.println("111111111");
				} else {
					System.out.println("33333");
					audioTrack = new AudioTrack(
							AudioManager.STREAM_VOICE_CALL, 44100,
							AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, minBufSize,
							AudioTrack.MODE_STREAM);
					new PlayThread().start();
				}
			}
		});

		stopButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Before any play there is no track, and one that has ended is released already.
				if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
					audioTrack.stop();
					audioTrack.release();
				}
				audioManager.setMode(AudioManager.MODE_NORMAL);// 把声音恢复到扬声器

			}
		});
	}

	class PlayThread extends Thread {

		@Override
		public void run() {
			int i = 0;
			// 44100 bytes of 16-bit mono audio is 22050 samples, which is half a second at 44100
			// Hz.
			byte[] bytes_pkg = new byte[44100 * 1];
			InputStream in = getResources().openRawResource(R.raw.button_wav);
			audioTrack.play();

			try {
				// Writing ends once stop has stopped the track.
				while (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
						&& (i = in.read(bytes_pkg)) != -1) {
					System.out.println(i);
					audioTrack.write(bytes_pkg, 0, i);
				}
				in.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The track is still playing here only if the read loop ended on end of data or an
			// exception rather than on stop. In that case the thread stops and releases the track
			// and restores normal mode itself.
			if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				audioTrack.stop();
				audioTrack.release();
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}

		}

	}

}
