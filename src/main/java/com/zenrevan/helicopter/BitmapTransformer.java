/*
 * Holds one Bitmap and returns scaled or rotated versions built by Bitmap.createBitmap with a
 * Matrix and filtering on. scaleBy and rotateBy store their result back into the held bitmap, so
 * chained calls compound (scaleBy(0.5) twice gives a quarter size), while scaleTo returns its
 * result and leaves the held bitmap as it was.
 */
package com.zenrevan.helicopter;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapTransformer extends Application{


	private Bitmap bitmap = null;
	
	public BitmapTransformer(Bitmap bitmap){
		this.bitmap = bitmap;
	}
	
	public Bitmap scaleBy(float scale){
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		int h = this.bitmap.getHeight();
		int w = this.bitmap.getWidth();
		this.bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, w, h, matrix, true);
		return this.bitmap;
	}
	
	public Bitmap scaleTo(int nw,int nh){
		int w = this.bitmap.getWidth();
		int h = this.bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Separate factors stretch to exactly nw by nh: a 200x100 source scaled to 150x150 uses
		// 0.75 and 1.5.
		matrix.postScale(nw/(float)w, nh/(float)h);
		return Bitmap.createBitmap(this.bitmap, 0, 0, w, h, matrix, true);
	}
	
	public Bitmap rotateBy(float degree){
		Matrix matrix = new Matrix();
		matrix.setRotate(degree);
		int h = this.bitmap.getHeight();
		int w = this.bitmap.getWidth();
		this.bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, w, h, matrix, true);
		return this.bitmap;
	}
	
	
}
