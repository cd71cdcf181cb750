/*
 * Checks that each mode keeps its own level and star list in storage and gets them back on the
 * next main-menu start. One test saves them by winning a level, and the other writes raw stored
 * strings to test parsing and a wrong-length list.
 */
package com.zenrevan.helicopter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Progress is saved per mode and read again when the game starts anew. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

	@Test
	public void wonLevelIsReadBackOnTheNextStart() {
		GameActivity game = Play.game(R.id.beginner_but_5, R.id.maste_but_7, R.id.ico0_9);
		Play.begin(game);
		Play.win(game);
		GameApplication app = GameApplication.instance;
		// Clearing the in-memory values means the asserts below can only pass if the restart reads
		// them back.
		app.setCurrentLevel(0);
		app.getStars().set(0, 0);

		Play.mainMenu(); // the next start reads the saved progress
		assertEquals(2, app.mode);
		assertEquals(1, app.getCurrentLevel());
		assertEquals(3, (int) app.getStars().get(0));
		app.mode = 0;
		assertEquals(0, app.getCurrentLevel());
		assertEquals(Collections.nCopies(70, 0), app.getStars());
	}

	@Test
	public void storedListsAreParsedAndAWrongLengthStartsTheModeOver() {
		// The x reads as 0 and the trailing comma adds no entry, giving [3, 0, 2].
		AppHelper.saveString("iNormalStar", "3,x,2,");
		AppHelper.saveInt("mNormalCurrentLevel", 2);
		AppHelper.saveString("iLimitedTimeStar", "1," + "0,".repeat(69));
		AppHelper.saveInt("mLimitedTimeCurrentLevel", 1);
		GameApplication app = GameApplication.instance;
		assertEquals(Arrays.asList(3, 0, 2), app.readStars("iNormalStar"));
		assertTrue(app.readStars("iInterferenceStar").isEmpty());

		Play.mainMenu(); // the next start reads the saved progress
		// Three entries is not the expected 70, so mode 0 starts over despite the saved level 2.
		assertEquals(0, app.getCurrentLevel());
		assertEquals(Collections.nCopies(70, 0), app.getStars());
		app.mode = 1;
		assertEquals(1, app.getCurrentLevel());
		assertEquals(1, (int) app.getStars().get(0));
		assertEquals(70, app.getStars().size());
	}
}
