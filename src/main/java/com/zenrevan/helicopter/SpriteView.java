/*
 * Custom View that paints a shared Vector of sprite objects and hit-tests them. onDraw paints the
 * bitmap g() of each sprite whose flag c is set, then strokes path a of each sprite whose flag is
 * clear, then adds black edge lines. hitTest sets a sprite's flag on a hit and clearSelection
 * clears all flags, so together they choose how each sprite is painted.
 */
package com.zenrevan.helicopter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.View;

import java.util.Vector;

public class SpriteView extends View{

	//定义的画笔
	Paint paint = new Paint();
	// 当前View里的精灵对象
	Vector sprites;
	int cellSize;
	int offsetX,offsetY;
	public int width,height;
	
	public SpriteView(Context context,Vector sprites,int cellSize) {
		super(context);
		// Keeps the caller's Vector itself, so changes made through that reference show on the
		// next onDraw.
		this.sprites = sprites;
		
		paint.setColor(Color.BLACK);
		paint.setTextSize(2.0f);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setStyle(Style.STROKE);
		this.cellSize = cellSize;
	}

	//重写OnDaw方法
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for(int i=0;i<sprites.size();i++){
			com.autonavi.minimap.em.c sr = (com.autonavi.minimap.em.c)sprites.get(i);
			if(sr.c){
				Bitmap bmp = sr.g();
				float x = this.offsetX + sr.h().x;
				float y = this.offsetY + sr.h().y;
				canvas.drawBitmap(bmp, x, y, paint);
			}
		}
		// A second pass, so every outline lands on top of all bitmaps from the first.
		for(int i=0;i<sprites.size();i++){
			com.autonavi.minimap.em.c sr = (com.autonavi.minimap.em.c)sprites.get(i);
			if(!sr.c){
				canvas.drawPath(sr.a, paint);				
			}
		}
		// black bars along the top and bottom edges
		Paint pp = new Paint();
		pp.setColor(Color.BLACK);
		for(int i=0;i<4;i++){
			canvas.drawLine(0, i, this.width, i, pp);
		}
		// Four lines at the top, rows 0 to 3, and three at the bottom: with height 600 that is
		// rows 597 to 599.
		for(int i=height-3;i<height;i++){
			canvas.drawLine(0, i, this.width, i, pp);
		}
		
	}

	public Bitmap getSpriteBitmap(int si){
		// A null list, an empty list or an out-of-range index all give null; getSprite below
		// checks the same way.
		if(this.sprites != null && this.sprites.size() > 0 && si >=0 && si < this.sprites.size()){
			return ((com.autonavi.minimap.em.c)sprites.get(si)).g();
		}else{
			return null;
		}
	}
	
	public com.autonavi.minimap.em.c getSprite(int si){
		if(this.sprites != null && this.sprites.size() > 0 && si >=0 && si < this.sprites.size()){
			return (com.autonavi.minimap.em.c)sprites.get(si);
		}else{
			return null;
		}
	}
	
	public boolean hitTest(float xx,float yy,int si){
		boolean hit = false;
		if(this.sprites != null && this.sprites.size() > 0 && si >=0 && si < this.sprites.size()){
			com.autonavi.minimap.em.c sprite = (com.autonavi.minimap.em.c)sprites.get(si);
			// The box is a square of side i() from h(), edges included: at (100, 50) with side 80
			// it accepts x 100 to 180 and y 50 to 130.
			int maxX = sprite.h().x + sprite.i();
			int maxY = sprite.h().y + sprite.i();
			if(xx >= sprite.h().x && xx <= maxX &&
					yy >= sprite.h().y && yy <= maxY){
				// A hit marks the sprite and nothing here unmarks it; clearSelection does that for
				// all sprites.
				sprite.c = true;
				hit = true;
			}
		}else{
			hit = false;
		}
		return hit;
	}
	
	public void clearSelection(){
		for(int i=0;i<this.sprites.size();i++){
			((com.autonavi.minimap.em.c)sprites.get(i)).c = false;
		}
	}
	
	
}
