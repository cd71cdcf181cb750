/*
 * Stores string, int and boolean settings in one private preference file, and plays short bundled
 * WAV clips through a single static AudioTrack. Every preference method and playSound does nothing
 * useful unless GameApplication.instance is set. playSound decodes the WAV header on a background
 * thread and replaces any track still playing. stopSound releases that same track under the same
 * lock. The two store methods hand a view intent to the given activity.
 */
package com.zenrevan.helicopter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

public class AppHelper {

	public static void saveString(String key, String value)
	{
		if(GameApplication.instance != null) {
			SharedPreferences sp = GameApplication.instance.getSharedPreferences("Customize", Context.MODE_PRIVATE);
			// commit writes to disk synchronously before returning, and the getters below read the
			// same "Customize" file.
			sp.edit().putString(key, value).commit();
		}
	}
	
	public static void saveInt(String key, int value)
	{
		if(GameApplication.instance != null) {
			SharedPreferences sp = GameApplication.instance.getSharedPreferences("Customize", Context.MODE_PRIVATE);
			sp.edit().putInt(key, value).commit();
		}
	}
	
	public static void saveBoolean(String key, boolean value)
	{
		if(GameApplication.instance != null) {
			SharedPreferences sp = GameApplication.instance.getSharedPreferences("Customize", Context.MODE_PRIVATE);
			sp.edit().putBoolean(key, value).commit();
		}
	}
	
	public static String getString(String key)
	{
		if(GameApplication.instance != null) {
			SharedPreferences sp = GameApplication.instance.getSharedPreferences("Customize", Context.MODE_PRIVATE);
			return sp.getString(key, "");
		}
		// A missing key returns "", but a missing application instance returns null, so callers
		// may see either.
		return null;
	}
	
	public static int getInt(String key)
	{
		if(GameApplication.instance != null) {
			SharedPreferences sp = GameApplication.instance.getSharedPreferences("Customize", Context.MODE_PRIVATE);
			return sp.getInt(key, 0);
		}
		return 0;
	}
	
	public static boolean getBoolean(String key)
	{
		if(GameApplication.instance != null) {
			SharedPreferences sp = GameApplication.instance.getSharedPreferences("Customize", Context.MODE_PRIVATE);
			// A missing key reads as true, while the no-instance fallback below is false.
			return sp.getBoolean(key, true);
		}
		return false;
	}
	
	/**
	 * Shared by every playSound thread and stopSound, and guarded by the AppHelper class lock.
	 */
	private static AudioTrack audioTrack = null;
	public static void playSound(final int soundId)
	{
		if(GameApplication.instance != null && GameApplication.instance.isSoundOn()) {
			// Each call gets its own thread so loading never blocks the caller; the class lock
			// makes each thread stop and release the previous clip before building its own.
			new Thread() {
				@Override
				public void run()
				{
					// One sound thread at a time (and stopSound) works on the shared track.
					synchronized (AppHelper.class) {
						try {
							if(audioTrack != null) {
								try {
									audioTrack.stop();
									audioTrack.release();
									audioTrack = null;
								}catch(Exception e) {
									e.printStackTrace();
								}
							}
							InputStream ins = null;
							// Ids 0 to 5 select a raw clip; any other id leaves ins null, the read
							// throws, the catch below logs it, and nothing plays.
							if(soundId == 0) {
								ins = GameApplication.instance.getResources().openRawResource(R.raw.button_wav);
							}else if(soundId == 1) {
								ins = GameApplication.instance.getResources().openRawResource(R.raw.ok_wav);
							}else if(soundId == 2) {
								ins = GameApplication.instance.getResources().openRawResource(R.raw.err_wav);
							}else if(soundId == 3) {
								ins = GameApplication.instance.getResources().openRawResource(R.raw.complete_wav);
							}else if(soundId == 4) {
								ins = GameApplication.instance.getResources().openRawResource(R.raw.failure_wav);
							}else if(soundId == 5) {
								ins = GameApplication.instance.getResources().openRawResource(R.raw.xing_wav);
							}
						
							// The header and all samples must fit in this 2 MB buffer, since a
							// single read call fills it.
							byte[] b = new byte[1024 * 1024 * 2];
							ins.read(b);
							ins.close();
						
							// read PCM data length, channel count and bit depth from the WAV header
							// Assembles bytes 40-43 little-endian, last byte first; e.g. bytes 00 10
							// 00 00 give pcmlen 0x1000 = 4096 bytes of sample data.
							int pcmlen = 0;
							pcmlen = pcmlen * 256 + (b[43] & 0xff);
							pcmlen = pcmlen * 256 + (b[42] & 0xff);
							pcmlen = pcmlen * 256 + (b[41] & 0xff);
							pcmlen = pcmlen * 256 + (b[40] & 0xff);
						
							int channel = 0;
							// Channel count sits at offsets 22-23, little-endian; for example,
							// bytes 02 00 give 2, which selects stereo output.
							channel = channel * 256 + b[23];
							channel = channel * 256 + b[22];
						
							int bits = 0;
							// Bits per sample sits at offsets 34-35; for example, bytes 10 00 give
							// 16.
							bits = bits * 256 + b[35];
							bits = bits * 256 + b[34];
						
							Log.i("xml", "pcmlen=" + pcmlen + ",channel=" + channel + ",bits=" + bits);
						
							// The sample rate and 16-bit encoding are fixed whatever the header
							// says, and MODE_STATIC sized to pcmlen means the whole clip is
							// written once before play.
							audioTrack = new AudioTrack(
									AudioManager.STREAM_MUSIC, 
									44100, 
									channel == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
									AudioFormat.ENCODING_PCM_16BIT, 
									pcmlen, 
									AudioTrack.MODE_STATIC
								);
							// Samples start right after the 44-byte canonical WAV header.
							audioTrack.write(b, 44, pcmlen);
							audioTrack.play();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		}
	}
	
	/**
	 * Static synchronized takes the same class lock as the sound threads, so it cannot release a
	 * track mid-setup.
	 */
	public static synchronized void stopSound() {
		try {
			if(audioTrack != null) {
				audioTrack.stop();
				audioTrack.release();
			}
			audioTrack = null;
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * startActivity throws ActivityNotFoundException if no installed app handles the market
	 * scheme.
	 */
	public static void openMarketPage(Activity activity) {
		Uri uri = Uri.parse("market://details?id=com.zenrevan.helicopter");
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		activity.startActivity(intent);
	}
	
	/**
	 * Opens a store search page in whatever app handles the https link.
	 */
	public static void openWebStore(Activity activity) {
		// 打开浏览器
    	Uri uri = Uri.parse("https://play.google.com/store/search?q=puzzleworld");
    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	activity.startActivity(intent);
	}
}
