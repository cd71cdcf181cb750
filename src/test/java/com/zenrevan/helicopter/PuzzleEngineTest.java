package com.zenrevan.helicopter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.autonavi.minimap.em.a;
import com.autonavi.minimap.em.b;
import com.autonavi.minimap.em.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tiles and the blur that the splash, the board and the level pictures are made of. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleEngineTest {

	@Test
	public void splitGivesRowMajorTilesAndReplacesTheLastSplit() {
		// The size the splash gives its picture on the 320 x 470 screen.
		Bitmap picture = Bitmap.createBitmap(320, 299, Bitmap.Config.ARGB_8888);
		picture.setPixel(130, 60, Color.RED);
		a splitter = new a(RuntimeEnvironment.getApplication());
		splitter.a(picture, 5, 5);
		assertEquals(25, splitter.c.size());
		c tile = (c) splitter.c.get(1 * 5 + 2);
		assertEquals(128, tile.h().x);
		assertEquals(59, tile.h().y);
		assertEquals(64, tile.i());
		assertEquals(59, tile.g().getHeight());
		assertEquals(Color.RED, tile.g().getPixel(2, 1));
		assertFalse(tile.c);
		RectF outline = new RectF();
		tile.a.computeBounds(outline, true);
		assertEquals(new RectF(128, 59, 192, 118), outline);
		c last = (c) splitter.c.get(24);
		assertEquals(256, last.h().x);
		assertEquals(4 * 299 / 5, last.h().y);

		java.util.Vector first = splitter.c;
		splitter.a(picture, 6, 6);
		assertNotSame(first, splitter.c);
		assertEquals(36, splitter.c.size());
		assertEquals(25, first.size());
	}

	@Test
	public void blurAveragesInsideTheRectangleAndKeepsTheSource() {
		Bitmap src = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.BLACK);
		src.setPixel(1, 1, Color.WHITE);
		for (int y = 0; y < 3; y++) {
			src.setPixel(3, y, Color.RED);
		}
		Bitmap out = b.a(src, new Rect(0, 0, 3, 3), 1);

		assertNotSame(src, out);
		assertEquals(Color.WHITE, src.getPixel(1, 1));
		// The row pass gives 255/2 = 127 beside the white pixel and 255/3 = 85 on it; the column
		// pass then averages those with the black rows.
		assertEquals(Color.rgb(85 / 3, 85 / 3, 85 / 3), out.getPixel(1, 1));
		assertEquals(Color.rgb(127 / 2, 127 / 2, 127 / 2), out.getPixel(0, 0));
		assertEquals(Color.rgb(127 / 3, 127 / 3, 127 / 3), out.getPixel(0, 1));
		assertEquals(Color.rgb(85 / 2, 85 / 2, 85 / 2), out.getPixel(1, 2));
		assertEquals(Color.RED, out.getPixel(3, 1));
	}
}
