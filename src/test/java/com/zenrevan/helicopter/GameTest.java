/*
 * Plays normal-mode levels from the main menu through the Play helpers. The first test plays one
 * level to the win, checking the layout, two wrong drops, the sounds, the tile counts and the
 * saved stars. The others check the rebuild when next is pressed and the last of the 70 levels,
 * which has no next button.
 */
package com.zenrevan.helicopter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A level played in normal mode to the win, then the next level, if any. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Test
	public void normalLevelIsPlayedToTheWin() {
		List<Integer> sounds = Play.sounds();
		GameActivity game = Play.game(R.id.beginner_but_5, R.id.beginner_but_5, R.id.ico0_9);
		// The picture shows at the top-left before start, and the board takes its place once the
		// level begins.
		Play.until(() -> game.splitDone);
		assertShownAtTopLeft(game.mainImage);
		Play.begin(game);
		assertShownAtTopLeft(game.board);
		assertEquals(5, game.gridSize);
		// A 320-pixel picture on a 5 grid gives 25 tiles of 64 pixels each.
		assertEquals(320, game.puzzleBitmap.getWidth());
		assertEquals(25, game.splitter.c.size());
		assertEquals(View.VISIBLE, game.pieceView4.getVisibility());

		// Two wrong drops cost a star.
		int tile = game.tileOrder.get(0);
		Play.dropOn(game, game.pieceView1, tile == 0 ? 1 : 0);
		// Sound 2 is err_wav in Play's list.
		Play.until(() -> sounds.contains(2));
		Play.dropOn(game, game.pieceView1, tile == 0 ? 1 : 0);
		// Sound 5, xing_wav, is awaited after the second wrong drop.
		Play.until(() -> sounds.contains(5));
		assertEquals(2, game.stars);
		assertEquals(View.GONE, game.starView3.getVisibility());

		Play.placeNext(game);
		assertEquals(24, game.tileOrder.size());
		assertTrue(game.board.getSprite(tile).c);
		// Sound 1, ok_wav, follows a correct placement.
		Play.until(() -> sounds.contains(1));
		Play.until(() -> !"00:00".equals(game.timeText.getText().toString()));

		Play.win(game);
		assertEquals(View.VISIBLE, game.winText.getVisibility());
		assertEquals(View.VISIBLE, game.nextButton.getVisibility());
		assertTrue(game.timer.stopped);
		// Winning the frontier level 0 unlocks level 1, and its 2 stars are saved first in the
		// list.
		assertEquals(1, game.app.getCurrentLevel());
		assertEquals(2, (int) game.app.getStars().get(0));
		assertTrue(AppHelper.getString("iNormalStar").startsWith("2,0,"));
		// Sound 3 is complete_wav.
		Play.until(() -> sounds.contains(3));
	}

	/** The picture and the board have room at the window's top-left. */
	private static void assertShownAtTopLeft(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		assertEquals(0, at[0]);
		assertEquals(0, at[1]);
		assertTrue(view.getHeight() > 0);
	}

	@Test
	public void nextLevelRebuildsAndStarts() {
		GameActivity game = Play.game(R.id.beginner_but_5, R.id.beginner_but_5, R.id.ico0_9);
		Play.begin(game);
		Play.win(game);
		// Kept to tell the rebuilt board from the old one.
		com.autonavi.minimap.em.c oldTile = game.board.getSprite(0);

		Play.click(game, R.id.next_but);
		// Next starts the new level at once; the start button stays hidden, as checked below.
		Play.until(() -> game.board.getSprite(0) != oldTile && game.pieceView1.isShown());
		assertEquals(1, game.levelIndex);
		assertFalse(game.progressDialog.isShowing());
		assertEquals(View.GONE, game.winText.getVisibility());
		assertEquals(View.GONE, game.startButton.getVisibility());
		assertEquals(25, game.tileOrder.size());
		assertFalse(game.board.getSprite(0).c);
		assertNotSame(oldTile.g(), game.board.getSprite(0).g());
	}

	@Test
	public void lastLevelHasNoNextButton() {
		// Index 69 is the last of 70 levels.
		AppHelper.saveInt("mNormalCurrentLevel", 69);
		AppHelper.saveString("iNormalStar", "0,".repeat(70));
		SelectImageActivity select = Play.levels(R.id.beginner_but_5, R.id.beginner_but_5);
		// Seven pages forward reach page 8, whose icons show levels 63 to 69, so ico6_9 opens
		// level 69.
		for (int i = 0; i < 7; i++) {
			Play.click(select, R.id.next_but);
		}
		GameActivity game = (GameActivity) Play.pick(select, R.id.ico6_9);
		assertEquals(69, game.levelIndex);
		Play.begin(game);
		Play.win(game);
		assertEquals(View.VISIBLE, game.winText.getVisibility());
		// The button is made invisible but keeps its space.
		assertEquals(View.INVISIBLE, game.nextButton.getVisibility());
	}
}
