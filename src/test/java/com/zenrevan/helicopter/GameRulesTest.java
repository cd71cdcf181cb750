/*
 * Plays levels through the Play helpers to check the game's rules. These are the limited-time
 * clock running out and the level restarting, the interference tray where only one of four copies
 * can be placed, retry resetting the level, and the star count after each number of moves per grid
 * size. The last test checks that a win unlocks a level only from the current frontier, keeps the
 * higher star count and saves the list only when it changes.
 */
package com.zenrevan.helicopter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Limited time, interference and retry, and the star and progress rules a level rests on. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	/** Drops the first tray copy on a cell that is not its own. */
	private static void wrongDrop(GameActivity game) {
		// If the first tile offered is cell 0, cell 1 is used, so the target never equals the
		// copy's own cell.
		Play.dropOn(game, game.pieceView1, game.tileOrder.get(0) == 0 ? 1 : 0);
	}

	/**
	 * A tray copy whose own cell is not under the lifted copy when the finger moves a few pixels
	 * from the copy's corner, so that a short drag from it can only miss.
	 */
	private static View awayFromItsCell(GameActivity game) {
		// Tray copy i shows tile tileOrder.get(i), which pairs each view with its own cell.
		View[] tray = {game.pieceView1, game.pieceView2, game.pieceView3, game.pieceView4};
		for (int i = 0; ; i++) {
			int[] at = new int[2];
			tray[i].getLocationOnScreen(at);
			com.autonavi.minimap.em.c tile = game.board.getSprite(game.tileOrder.get(i));
			// Matches the lift used in Play.dropOn: a tile 64 pixels high is lifted 96 pixels
			// above the finger.
			float lift = tile.g().getHeight() * 1.5f;
			// The lifted corner is tested against the cell widened by 7 pixels on every side, a
			// box side + 14 wide from (x - 7, y - 7); a copy outside it cannot be placed by a drag
			// of 5 or 6 pixels.
			if (!GameActivity.isInside(at[0], at[1] - lift, tile.h().x - 7, tile.h().y - 7, tile.i() + 14)) {
				return tray[i];
			}
		}
	}

	@Test
	public void limitedTimeRunsOutAndStartPlaysAgain() throws InterruptedException {
		List<Integer> sounds = Play.sounds();
		// Mode button at index 1, the limited-time mode, on a 5 grid.
		GameActivity game = Play.game(R.id.beginner_but_5, R.id.amareur_but_6, R.id.ico0_9);
		Play.begin(game);
		// The clock counts down here, so 01:29 shows it has started.
		Play.until(() -> "01:29".equals(game.timeText.getText().toString()));
		// The timer's thread leaves the tray to the main thread, which has not run yet.
		long end = System.currentTimeMillis() + 120000;
		// Polls without running the main looper: sound 4, failure_wav in Play's list, comes from
		// the timer's thread before the main thread clears the tray.
		while (!sounds.contains(4)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
		// The tray is still full because the main looper has not run since the time ran out.
		assertEquals(25, game.tileOrder.size());
		// Running the looper lets the main thread apply the time-out.
		Play.until(() -> game.timeOutText.getVisibility() == View.VISIBLE);
		assertEquals(0, game.tileOrder.size());
		assertFalse(game.pieceView1.isShown());
		assertEquals(View.VISIBLE, game.startButton.getVisibility());
		assertEquals("00:00", game.timeText.getText().toString());

		Play.click(game, R.id.image_start_but);
		// The dialog is up while the level is rebuilt; the wait below ends once the tray is shown
		// and the dialog is gone.
		assertTrue(game.progressDialog.isShowing());
		Play.until(() -> game.pieceView1.isShown() && !game.progressDialog.isShowing());
		assertEquals(25, game.tileOrder.size());
		assertEquals(View.GONE, game.timeOutText.getVisibility());
		Play.until(() -> "01:29".equals(game.timeText.getText().toString()));
		game.timer.stopped = true;
	}

	@Test
	public void interferencePlacesOnlyTheUnturnedCopy() {
		GameActivity game = Play.game(R.id.beginner_but_5, R.id.maste_but_7, R.id.ico0_9);
		Play.begin(game);
		Bitmap[] copies = {game.pieceBitmap0, game.pieceBitmap1, game.pieceBitmap2, game.pieceBitmap3};
		View[] tray = {game.pieceView1, game.pieceView2, game.pieceView3, game.pieceView4};
		int tile = game.tileOrder.get(0);
		for (int i = 0; i < 4; i++) {
			assertEquals(View.VISIBLE, tray[i].getVisibility());
			// Only the copy at correctIndex shares the tile's bitmap instance; the other three are
			// different bitmaps.
			if (i == game.correctIndex) {
				assertSame(game.board.getSpriteBitmap(tile), copies[i]);
			} else {
				assertNotSame(game.board.getSpriteBitmap(tile), copies[i]);
			}
		}
		// The copy after the correct one, wrapping from index 3 to 0, dropped on the right cell,
		// still leaves the tile unplaced.
		Play.dropOn(game, tray[(game.correctIndex + 1) % 4], tile);
		assertEquals(25, game.tileOrder.size());
		assertFalse(game.board.getSprite(tile).c);

		// In mode 2 placeNext drags the copy at correctIndex.
		Play.placeNext(game);
		assertEquals(24, game.tileOrder.size());
		assertTrue(game.board.getSprite(tile).c);
		// After the looper runs, the tray holds copies of the next tile, with correctIndex
		// pointing at the one that matches it.
		Play.idle();
		Bitmap[] next = {game.pieceBitmap0, game.pieceBitmap1, game.pieceBitmap2, game.pieceBitmap3};
		assertSame(game.board.getSpriteBitmap(game.tileOrder.get(0)), next[game.correctIndex]);
		game.timer.stopped = true;
	}

	@Test
	public void retryResetsStarsClockAndTray() {
		GameActivity game = Play.game(R.id.beginner_but_5, R.id.beginner_but_5, R.id.ico0_9);
		Play.begin(game);
		int placed = game.tileOrder.get(0);
		// The placement and the two wrong drops make three moves; on a 5 grid three moves leave 2
		// stars, as the table in the next test gives.
		Play.placeNext(game);
		wrongDrop(game);
		wrongDrop(game);
		// Waits until the clock has moved, so its return to 00:00 after retry shows a real reset.
		Play.until(() -> !"00:00".equals(game.timeText.getText().toString()));
		assertEquals(2, game.stars);

		Play.click(game, R.id.retry_but);
		assertEquals(3, game.stars);
		assertEquals(0, game.moveCount);
		assertEquals(View.VISIBLE, game.starView3.getVisibility());
		assertEquals("00:00", game.timeText.getText().toString());
		assertEquals(25, game.tileOrder.size());
		// The tile placed before the retry counts as unplaced again.
		assertFalse(game.board.getSprite(placed).c);
		assertTrue(game.pieceView4.isShown());
		game.timer.stopped = true;
	}

	@Test
	public void starsFallByTheGridsThresholdsAndOnlyForMovesOverFivePixels() {
		int[] grids = {R.id.beginner_but_5, R.id.amareur_but_6, R.id.maste_but_7};
		// Entry i is the star count after i + 1 moves: the 6-pixel drag is the first move and each
		// wrongDrop adds one. On a 5 grid the 2nd and 4th moves each cost a star, on a 6 grid the
		// 3rd and 6th, on a 7 grid the 4th and 7th.
		int[][] starsAfterEachWrongMove = {{3, 2, 2, 1, 1}, {3, 3, 2, 2, 2, 1, 1}, {3, 3, 3, 2, 2, 2, 1, 1}};
		for (int g = 0; g < 3; g++) {
			GameActivity game = Play.game(grids[g], R.id.beginner_but_5, R.id.ico0_9);
			Play.begin(game);
			// A copy far from its cell, so that the short drags below cannot place it.
			View copy = awayFromItsCell(game);
			// Covers about 7.07 pixels in a straight line and 10 summed, yet is not counted, while
			// 6 pixels along x alone is; a move is counted when one axis changes by more than 5
			// pixels.
			Play.drag(game, copy, 5, 5);
			assertEquals(0, game.moveCount);
			Play.drag(game, copy, 6, 0);
			int[] stars = new int[starsAfterEachWrongMove[g].length];
			stars[0] = game.stars;
			for (int i = 1; i < stars.length; i++) {
				wrongDrop(game);
				stars[i] = game.stars;
			}
			assertEquals(stars.length, game.moveCount);
			assertArrayEquals(starsAfterEachWrongMove[g], stars);
			// Once only one star is left, the second star is hidden.
			assertEquals(View.GONE, game.starView2.getVisibility());
			game.timer.stopped = true;
		}
	}

	@Test
	public void winUnlocksOnlyFromTheFrontierRaisesStarsAndSavesChanges() {
		// Level index 2 is the frontier, with saved stars 3 and 1 for levels 0 and 1 and 0 for the
		// remaining 68, 70 entries in all.
		AppHelper.saveInt("mNormalCurrentLevel", 2);
		AppHelper.saveString("iNormalStar", "3,1," + "0,".repeat(68));
		SelectImageActivity select = Play.levels(R.id.beginner_but_5, R.id.beginner_but_5);
		GameApplication app = GameApplication.instance;
		// The saved list still holds 0 at index 69, so the file shows when the list in memory is
		// written out.
		app.getStars().set(69, 2); // changed in memory only

		GameActivity game = (GameActivity) Play.pick(select, R.id.ico0_9);
		Play.begin(game);
		wrongDrop(game);
		wrongDrop(game);
		Play.win(game);
		// Level 0 lies behind the frontier, so its win unlocks nothing, and its 3 stars stay
		// because the two wrong drops earned only 2.
		assertEquals(2, app.getCurrentLevel());
		assertEquals(3, (int) app.getStars().get(0));
		// Nothing changed, so nothing was saved and the in-memory 2 at index 69 is not yet in the
		// file.
		assertTrue(AppHelper.getString("iNormalStar").endsWith(",0,"));

		game = (GameActivity) Play.pick(select, R.id.ico1_9);
		Play.begin(game);
		Play.win(game);
		assertEquals(2, app.getCurrentLevel());
		// Level 1 rises from 1 to 3 stars, and the save writes the whole list, taking along the 2
		// set in memory at index 69.
		assertTrue(AppHelper.getString("iNormalStar").startsWith("3,3,0,"));
		assertTrue(AppHelper.getString("iNormalStar").endsWith(",2,"));

		game = (GameActivity) Play.pick(select, R.id.ico2_9);
		Play.begin(game);
		Play.win(game);
		// Winning the frontier level 2 opens level 3, both in memory and in the saved value.
		assertEquals(3, app.getCurrentLevel());
		assertEquals(3, AppHelper.getInt("mNormalCurrentLevel"));
	}
}
