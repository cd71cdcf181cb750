/*
 * Checks the level-select screen against saved progress: icons that show a picture or a question
 * mark, star rows, totals, paging, closing, and locked icons that start nothing. It also checks
 * that coming back from a won level shows the new stars and locks.
 */
package com.zenrevan.helicopter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The level select, and coming back to it after a win. */
@RunWith(RobolectricTestRunner.class)
public class LevelSelectTest {

	@Test
	public void pagesShowOpenAndLockedLevels() {
		// Frontier 1, with 3 and 2 stars saved for levels 0 and 1.
		AppHelper.saveInt("mNormalCurrentLevel", 1);
		AppHelper.saveString("iNormalStar", "3,2," + "0,".repeat(68));
		SelectImageActivity select = Play.levels(R.id.beginner_but_5, R.id.beginner_but_5);
		GameApplication app = GameApplication.instance;

		assertSame(app.bitmaps.get(1), Play.shown(select.icon1));
		// Level 2 lies past the frontier, so it shows the question-mark bitmap.
		assertSame(select.questionBitmap, Play.shown(select.icon2));
		assertEquals(3, select.starRow0.getChildCount());
		assertEquals(2, select.starRow1.getChildCount());
		// The row of a locked level with no stars still holds one child.
		assertEquals(1, select.starRow2.getChildCount());
		// 3 + 2 stars earned out of 70 levels times 3.
		assertEquals("5/210", select.maxText.getText().toString());
		// Levels 0 and 1 are open out of 70.
		assertEquals("2/70", select.lockText.getText().toString());
		// The page number is padded with a leading space.
		assertEquals(" 1/8", select.pageText.getText().toString());

		Play.click(select, R.id.ico2_9);
		// Clicking a locked icon starts no activity.
		assertNull(shadowOf(select).peekNextStartedActivity());
		Play.click(select, R.id.ico1_9);
		GameActivity game = (GameActivity) Play.next(select);
		assertEquals(5, game.gridSize);
		assertEquals(1, game.levelIndex);

		// Eight clicks from page 1 would pass the last page, yet the screen stops at 8.
		for (int i = 0; i < 8; i++) {
			Play.click(select, R.id.next_but);
		}
		assertEquals(" 8/8", select.pageText.getText().toString());
		assertSame(select.questionBitmap, Play.shown(select.icon6));
		// Level 70 does not exist, so the eighth icon on the last page is hidden and its star row
		// is empty.
		assertEquals(View.INVISIBLE, select.icon7.getVisibility());
		assertEquals(0, select.starRow7.getChildCount());
		Play.click(select, R.id.up_but);
		assertEquals(" 7/8", select.pageText.getText().toString());

		Play.click(select, R.id.menu_button);
		assertTrue(select.isFinishing());
		SelectImageActivity again = (SelectImageActivity) Play.start(select.getIntent());
		Play.click(again, R.id.close_bug);
		assertTrue(again.isFinishing());
	}

	@Test
	public void menuButtonReturnsToTheNewStarsAndLocks() {
		SelectImageActivity select = Play.levels(R.id.beginner_but_5, R.id.beginner_but_5);
		// Fresh progress, so level 0 has no stars yet.
		assertEquals(0, select.starRow0.getChildCount());
		GameActivity game = (GameActivity) Play.pick(select, R.id.ico0_9);
		Play.begin(game);
		Play.win(game);

		Play.click(game, R.id.menu_button);
		assertTrue(game.isFinishing());
		// Resumes the covered select screen, which must redraw from the new progress.
		Play.back(select);
		assertEquals(3, select.starRow0.getChildCount());
		assertSame(GameApplication.instance.bitmaps.get(1), Play.shown(select.icon1));
		assertEquals(0, select.starRow1.getChildCount());
		assertEquals(1, select.starRow2.getChildCount());
		// The win earned all 3 stars, and levels 0 and 1 are now open.
		assertEquals("3/210", select.maxText.getText().toString());
		assertEquals("2/70", select.lockText.getText().toString());
	}
}
