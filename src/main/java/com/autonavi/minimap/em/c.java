package com.autonavi.minimap.em;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Point;

/**
 * One tile of a split picture.
 */
public class c {
	/**
	 * The tile's outline at its place in the picture.
	 */
	public Path a = new Path();
	/**
	 * Whether the tile is placed.
	 */
	public boolean c = false;

	private Bitmap bitmap;
	private Point position;

	public c(Bitmap bitmap, Point position) {
		this.bitmap = bitmap;
		this.position = position;
		a.addRect(position.x, position.y, position.x + bitmap.getWidth(),
				position.y + bitmap.getHeight(), Path.Direction.CW);
	}

	public Bitmap g() {
		return bitmap;
	}

	/**
	 * The tile's top-left in the picture.
	 */
	public Point h() {
		return position;
	}

	/**
	 * The tile's side, the width of its box.
	 */
	public int i() {
		return bitmap.getWidth();
	}
}
