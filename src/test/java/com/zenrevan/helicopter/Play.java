package com.zenrevan.helicopter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Drives the game as a player would: starts screens from the intents the game sends, waits for
 * the work its threads hand to the main thread, and touches the screen.
 */
class Play {

	/** Starts the launcher activity that the manifest names. */
	static Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zenrevan.helicopter");
		return start(intent);
	}

	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

	static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			CONTROLLERS.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Brings a screen that another one covered back to the front. */
	static void back(Activity to) {
		CONTROLLERS.get(to).pause().stop().restart().resume();
		idle();
	}

	/** Starts the activity that the given one asked for, waiting for a request sent from a thread. */
	static Activity next(Activity from) {
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Runs the main looper until the condition holds, failing after 120 s. */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void touch(Activity activity, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		idle();
	}

	/** Presses down on the view's top-left corner, moves by (dx, dy) and lifts there. */
	static void drag(Activity activity, View from, float dx, float dy) {
		int[] at = new int[2];
		from.getLocationOnScreen(at);
		touch(activity, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1);
		touch(activity, MotionEvent.ACTION_MOVE, at[0] + 1 + dx, at[1] + 1 + dy);
		touch(activity, MotionEvent.ACTION_UP, at[0] + 1 + dx, at[1] + 1 + dy);
	}

	static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Runs what is due on the main thread, letting a frame's time pass so that layout runs. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/**
	 * From the main menu to a level, as a player goes: the grid button, then the mode button,
	 * then the level's icon on the first page.
	 */
	static GameActivity game(int gridButton, int modeButton, int icon) {
		return (GameActivity) pick(levels(gridButton, modeButton), icon);
	}

	static SelectImageActivity levels(int gridButton, int modeButton) {
		return (SelectImageActivity) pick(pick(mainMenu(), gridButton), modeButton);
	}

	/** Starts the main menu, as the splash does, and waits until it takes clicks. */
	static MainActivity mainMenu() {
		MainActivity menu = (MainActivity) start(
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		until(() -> menu.loaded && GameApplication.instance.ready);
		return menu;
	}

	static Activity pick(Activity from, int button) {
		click(from, button);
		return next(from);
	}

	/** Waits for the split and presses start. */
	static void begin(GameActivity game) {
		until(() -> game.splitDone);
		click(game, R.id.image_start_but);
		until(() -> game.board != null && game.pieceView1.isShown());
	}

	/** Drags the tray copy in the given view to the middle of the given tile's cell. */
	static void dropOn(GameActivity game, View trayCopy, int tile) {
		com.autonavi.minimap.em.c target = game.board.getSprite(tile);
		int side = target.i(), height = target.g().getHeight();
		int[] at = new int[2];
		trayCopy.getLocationOnScreen(at);
		// The game lifts the dragged copy one and a half heights above the finger.
		float x = target.h().x + side / 2, y = target.h().y + side / 2 + height + height / 2;
		drag(game, trayCopy, x - at[0] - 1, y - at[1] - 1);
	}

	/** Places the tile that the tray offers first, from the copy the mode lets be placed. */
	static void placeNext(GameActivity game) {
		int tile = game.tileOrder.get(0);
		View[] tray = {game.pieceView1, game.pieceView2, game.pieceView3, game.pieceView4};
		dropOn(game, tray[game.app.mode == 2 ? game.correctIndex : 0], tile);
	}

	static void win(GameActivity game) {
		while (game.tileOrder.size() > 0) {
			placeNext(game);
		}
		idle();
	}

	private static final int[] SOUNDS = {R.raw.button_wav, R.raw.ok_wav, R.raw.err_wav,
			R.raw.complete_wav, R.raw.failure_wav, R.raw.xing_wav};

	/**
	 * Records each sound written to an AudioTrack as its playSound number (0-5), found by
	 * comparing the samples with the WAV files in res/raw; -1 for other data.
	 */
	static List<Integer> sounds() {
		List<Integer> heard = new CopyOnWriteArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.add(soundOf(data)));
		return heard;
	}

	private static int soundOf(byte[] data) {
		for (int i = 0; i < SOUNDS.length; i++) {
			try (InputStream in = RuntimeEnvironment.getApplication().getResources()
					.openRawResource(SOUNDS[i])) {
				byte[] wav = in.readAllBytes();
				if (Arrays.equals(data, Arrays.copyOfRange(wav, 44, 44 + data.length))) {
					return i;
				}
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
		return -1;
	}
}
