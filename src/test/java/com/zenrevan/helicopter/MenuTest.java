/*
 * Checks the screens before a level: the sound checkbox, stored under "Sound" in "Customize" and
 * shown on each screen; the close button and back key ending the process; the main menu loading 70
 * pictures before its grid buttons work; the store buttons; and the mode screen passing the grid
 * size on as the "XxX" extra.
 */
package com.zenrevan.helicopter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

/** Sound switch, quitting, the main menu, store links and the mode menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private static boolean soundBox(Activity screen) {
		return ((CheckBox) screen.findViewById(R.id.close_sound)).isChecked();
	}

	@Test
	public void soundSwitchIsSavedShownOnEveryScreenAndSilences() {
		List<Integer> sounds = Play.sounds();
		Activity splash = Play.launch();
		// A checked box means sound on, and clicking it saves false.
		assertTrue(soundBox(splash));
		Play.click(splash, R.id.close_sound);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("Customize", Context.MODE_PRIVATE)
				.getBoolean("Sound", true));
		// Played while sound is off, so it must never be heard, as checked at the end.
		AppHelper.playSound(1);

		Activity menu = Play.mainMenu();
		// Each new screen shows the saved state, and each click flips it: off, on, off, on.
		assertFalse(soundBox(menu));
		Play.click(menu, R.id.close_sound);
		Activity modes = Play.pick(menu, R.id.beginner_but_5);
		assertTrue(soundBox(modes));
		Play.click(modes, R.id.close_sound);
		Activity levels = Play.pick(modes, R.id.beginner_but_5);
		assertFalse(soundBox(levels));
		Play.click(levels, R.id.close_sound);
		assertTrue(GameApplication.instance.isSoundOn());
		AppHelper.playSound(3);
		Play.until(() -> sounds.contains(3));
		// Only the sound played after sound was turned back on was written.
		assertFalse(sounds.contains(1));
	}

	@Test
	public void closeEndsTheSplashAndTheMenuOnTheSecondPress() {
		int pid = android.os.Process.myPid();
		// On the splash a single press of close ends the process.
		Play.click(Play.launch(), R.id.close_bug);
		assertTrue(ShadowProcess.wasKilled(pid));

		ShadowProcess.clearKilledProcesses();
		MainActivity menu = Play.mainMenu();
		// The first back press is taken and only sets exitAfterAd; the second ends the process.
		assertTrue(menu.onKeyUp(KeyEvent.KEYCODE_BACK, null));
		assertTrue(menu.exitAfterAd);
		assertFalse(ShadowProcess.wasKilled(pid));
		menu.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertTrue(ShadowProcess.wasKilled(pid));

		ShadowProcess.clearKilledProcesses();
		// After the menu returns to the front, close also needs two presses.
		Play.back(menu);
		Play.click(menu, R.id.close_bug);
		assertFalse(ShadowProcess.wasKilled(pid));
		Play.click(menu, R.id.close_bug);
		assertTrue(ShadowProcess.wasKilled(pid));
	}

	@Test
	public void mainMenuLoadsThePicturesThenOpensTheGrids() {
		MainActivity menu = (MainActivity) Play.start(
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		Play.click(menu, R.id.beginner_but_5);
		// Before the pictures are loaded, a grid click starts nothing.
		assertNull(shadowOf(menu).peekNextStartedActivity());
		Play.until(() -> menu.loaded && GameApplication.instance.ready);
		assertEquals(View.INVISIBLE, menu.progressBar.getVisibility());
		// Loading ends with the bar at 90 and hidden.
		assertEquals(90, menu.progressBar.getProgress());
		GameApplication app = GameApplication.instance;
		assertEquals(70, app.bitmaps.size());
		assertEquals(70, app.blurredBitmaps.size());
		// 320 less 30 is 290, a third is 96 in integer division, and less 30 gives 66 pixels.
		assertEquals((320 - 30) / 3 - 30, app.bitmaps.get(69).getWidth());
		assertEquals(70, app.getStars().size());

		int[] buttons = {R.id.beginner_but_5, R.id.amareur_but_6, R.id.maste_but_7};
		for (int i = 0; i < 3; i++) {
			Play.click(menu, buttons[i]);
			Intent intent = shadowOf(menu).getNextStartedActivity();
			assertEquals(MainActivityMode.class.getName(), intent.getComponent().getClassName());
			// The grid buttons pass 5, 6 and 7 in order.
			assertEquals(5 + i, intent.getIntExtra("XxX", 0));
		}
	}

	@Test
	public void storeButtonsOpenTheStorePages() {
		MainActivity menu = Play.mainMenu();
		Activity modes = Play.pick(menu, R.id.beginner_but_5);
		for (Activity screen : new Activity[] {menu, modes}) {
			Play.click(screen, R.id.star_but);
			// Both screens open the app's store page and a store search.
			assertEquals("market://details?id=com.zenrevan.helicopter",
					shadowOf(screen).getNextStartedActivity().getDataString());
			Play.click(screen, R.id.set_game_but);
			Intent web = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertTrue(web.getDataString().startsWith("https://play.google.com/store/search?q="));
		}
	}

	@Test
	public void modeButtonsSetTheModeAndPassTheGrid() {
		MainActivity menu = Play.mainMenu();
		Activity modes = Play.pick(menu, R.id.maste_but_7);
		int[] buttons = {R.id.beginner_but_5, R.id.amareur_but_6, R.id.maste_but_7};
		for (int mode = 0; mode < 3; mode++) {
			Play.click(modes, buttons[mode]);
			// Mode numbers follow the button order: 0, 1, 2.
			assertEquals(mode, GameApplication.instance.mode);
			Intent intent = shadowOf(modes).getNextStartedActivity();
			assertEquals(SelectImageActivity.class.getName(), intent.getComponent().getClassName());
			// The grid chosen in the main menu, 7, passes through unchanged.
			assertEquals(7, intent.getIntExtra("XxX", 0));
		}
		Play.click(modes, R.id.close_bug);
		assertTrue(modes.isFinishing());
	}

	@Test
	public void oddOrMissingGridsBecomeFiveAndClicksWaitForThePictures() {
		Intent odd = new Intent(RuntimeEnvironment.getApplication(), MainActivityMode.class);
		Activity modes = Play.start(odd.putExtra("XxX", 9));
		// The application is not ready yet, so the click starts nothing.
		Play.click(modes, R.id.amareur_but_6);
		assertNull(shadowOf(modes).peekNextStartedActivity());
		// A 320 by 470 screen is given, and after the wait for ready the same click goes on, with
		// grid 9 turned into 5.
		GameApplication.instance.initScreen(320, 470);
		Play.until(() -> GameApplication.instance.ready);
		Play.click(modes, R.id.amareur_but_6);
		assertEquals(5, shadowOf(modes).getNextStartedActivity().getIntExtra("XxX", 0));

		// With no "XxX" extra at all, the mode screen also passes 5.
		Activity bare = Play.start(new Intent(RuntimeEnvironment.getApplication(), MainActivityMode.class));
		Play.click(bare, R.id.amareur_but_6);
		Intent levels = shadowOf(bare).getNextStartedActivity();
		assertEquals(5, levels.getIntExtra("XxX", 0));
		// Level select turns 4 into 5 too.
		SelectImageActivity select = (SelectImageActivity) Play.start(levels.putExtra("XxX", 4));
		assertEquals(5, select.gridSize);
		// A game started with no extras uses grid 5 and level 0.
		GameActivity game = (GameActivity) Play.start(
				new Intent(RuntimeEnvironment.getApplication(), GameActivity.class));
		assertEquals(5, game.gridSize);
		assertEquals(0, game.levelIndex);
	}
}
