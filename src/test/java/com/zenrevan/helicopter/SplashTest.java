/*
 * Launches the splash activity and waits for its arrow to appear. It then checks how the two
 * draggable pieces and the arrow are laid out and plays the puzzle by dragging. Both pieces come
 * from the splitter's 25 tiles, shown at 0.6 of tile size. Dropping piece 1 on piece 22's slot
 * changes nothing. Dropping piece 22 there swaps in the scaled background, locks touches and
 * starts MainActivity.
 */
package com.zenrevan.helicopter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash puzzle, started from the manifest's launcher. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void placingPiece22OpensTheMenu() {
		StartActivity splash = (StartActivity) Play.launch();
		Play.until(() -> splash.arrowImage.getVisibility() == View.VISIBLE);

		assertEquals(25, splash.splitter.c.size());
		com.autonavi.minimap.em.c piece22 = (com.autonavi.minimap.em.c) splash.splitter.c.get(22);
		com.autonavi.minimap.em.c piece1 = (com.autonavi.minimap.em.c) splash.splitter.c.get(1);
		assertEquals(Math.round(piece22.g().getWidth() * 0.6f), Play.shown(splash.userImage1).getWidth());
		assertEquals(Math.round(piece1.g().getHeight() * 0.6f), Play.shown(splash.userImage2).getHeight());
		assertSame(splash.backBitmap, Play.shown((ImageView) splash.findViewById(R.id.back_image)));
		int[] first = new int[2];
		splash.userImage1.getLocationOnScreen(first);
		AbsoluteLayout.LayoutParams arrow = (AbsoluteLayout.LayoutParams) splash.arrowImage.getLayoutParams();
		assertEquals(first[0], arrow.x);
		assertEquals(first[1] - splash.arrowImage.getHeight(), arrow.y);

		// The drop point the splash tests: the dragged copy's top-left, against piece 22's slot.
		Point slot = piece22.h();
		int w = piece22.g().getWidth(), h = piece22.g().getHeight();
		// The drop point is the slot's centre moved down by half a width plus one and a half
		// heights, using integer halves. For a 64 x 59 tile, the Y offset is 29 + 32 + 59 + 29 =
		// 149.
		float dropX = slot.x + w / 2, dropY = slot.y + h / 2 + w / 2 + h + h / 2;

		// Piece 1 dropped on the slot only hides the dragged copy.
		int[] second = new int[2];
		splash.userImage2.getLocationOnScreen(second);
		// Subtracting the piece's screen position turns the shared drop point into this piece's
		// drag distance, so both drags end at the same place.
		Play.drag(splash, splash.userImage2, dropX - second[0] - 1, dropY - second[1] - 1);
		assertEquals(View.GONE, splash.userImage.getVisibility());
		assertFalse(splash.touchLocked);
		// No activity was started, so the wrong piece leaves the puzzle unsolved.
		assertNull(shadowOf(splash).peekNextStartedActivity());

		Play.drag(splash, splash.userImage1, dropX - first[0] - 1, dropY - first[1] - 1);
		assertSame(splash.scaledBackground, Play.shown((ImageView) splash.findViewById(R.id.back_image)));
		assertEquals(View.GONE, splash.userImage.getVisibility());
		assertTrue(splash.touchLocked);
		// Touches after the right drop are ignored.
		Play.touch(splash, MotionEvent.ACTION_DOWN, first[0] + 1, first[1] + 1);
		assertEquals(View.GONE, splash.userImage.getVisibility());

		assertTrue(Play.next(splash) instanceof MainActivity);
	}
}
