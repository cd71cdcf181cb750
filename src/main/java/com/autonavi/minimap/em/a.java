package com.autonavi.minimap.em;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Vector;

/**
 * Splits a picture into rectangular tiles.
 */
public class a {
	/**
	 * The tiles of the last split, in row-major order: index = row * cols + col.
	 */
	public Vector c = new Vector();

	public a(Context context) {
	}

	/**
	 * Replaces c with rows x cols tiles. Tile (row, col) is the region at (col * w / cols,
	 * row * h / rows) of size w / cols by h / rows; none is placed.
	 */
	public void a(Bitmap bitmap, int rows, int cols) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Vector tiles = new Vector();
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				int x = col * w / cols;
				int y = row * h / rows;
				Bitmap tile = Bitmap.createBitmap(bitmap, x, y, w / cols, h / rows);
				tiles.add(new c(tile, new Point(x, y)));
			}
		}
		this.c = tiles;
	}
}
