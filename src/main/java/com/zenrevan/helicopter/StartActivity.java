/*
 * Opening screen built as a one-piece puzzle: the start image is scaled, handed to splitter, and
 * its entries are drawn as pieces with the slot of entry 22 blanked, and dragging that piece into
 * its slot leads on to MainActivity. onCreate sets up the views, the ad and the sound box, then
 * leaves the drawing to a background thread that posts every view change back through handler.
 * onTouchEvent drives the drag with dragIndex and the floating userImage, and touchLocked stops
 * further touches after a correct drop.
 */
package com.zenrevan.helicopter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class StartActivity extends Activity implements View.OnClickListener{

	/**
	 * Built on the worker thread; its collection c is read by the drawing loop and by each touch
	 * step afterwards.
	 */
	com.autonavi.minimap.em.a splitter;
	/**
	 * Start image stretched to screen width by maxH; shown whole after a correct drop.
	 */
	Bitmap scaledBackground;
	/**
	 * Composite of all entries plus edge lines, drawn off the UI thread and shown in back_image.
	 */
	Bitmap backBitmap;
	int screenWidth,screenHeight;
	ImageView userImage1,userImage2,userImage;
	ImageView arrowImage;
	/**
	 * 1 when the drag began on userImage1 (entry 22), 2 on userImage2 (entry 1), -1 otherwise.
	 */
	int dragIndex;
	CheckBox soundCheck;
	ImageButton closeButton;

	Paint paint = new Paint();
	/**
	 * Created with the activity on the UI thread, so runnables posted from the worker thread run
	 * there, where views may be touched.
	 */
	final Handler	handler	= new Handler();
	boolean touchLocked = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//不显示程序的标题栏 
		
		setContentView(R.layout.splashy_activity);

		userImage1 = (ImageView)this.findViewById(R.id.user_image1);
		userImage2 = (ImageView)this.findViewById(R.id.user_image2);
		userImage = (ImageView)this.findViewById(R.id.user_image);
		
		paint.setColor(Color.WHITE);
		paint.setTextSize(2.0f);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(1f);
		
		arrowImage = (ImageView)this.findViewById(R.id.jt_gif);
		
		adView = new AdView(this, AdSize.b,  "ca-app-pub-0000000000000000/0000000000");
		LinearLayout adContainer = (LinearLayout)findViewById(R.id.guang_gao);
		adContainer.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.a(adRequest);
				
		com.umeng.analytics.a.c(this);//统计

		closeButton = (ImageButton)this.findViewById(R.id.close_bug);
		closeButton.setOnClickListener(this);
		soundCheck = (CheckBox)this.findViewById(R.id.close_sound);
		soundCheck.setOnClickListener(this);
		
		boolean on = AppHelper.getBoolean("Sound");
		soundCheck.setChecked(on);
		
		// onCreate already runs on the UI thread, so runOnUiThread executes this Runnable at once
		// instead of queueing it.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Display dd = getWindowManager().getDefaultDisplay();
				screenWidth = dd.getWidth();
				screenHeight = dd.getHeight();

                Drawable hdr = getResources().getDrawable(R.drawable.start_image);
                BitmapDrawable bd = (BitmapDrawable) hdr;
                scaledBackground = bd.getBitmap();

                int max = 0;
                // Screens up to 800 px tall lose 15 px more; the rest is two thirds of the height:
                // 800 gives 800 - 266 - 15 = 519, 1280 gives 1280 - 426 = 854.
                if(screenHeight <= 800){
                	max = 15;
                }
                int maxH = screenHeight - screenHeight / 3 - max;
                BitmapTransformer bt = new BitmapTransformer(scaledBackground);
                scaledBackground = bt.scaleTo(screenWidth, maxH);

                // Everything below touches only bitmaps off the UI thread; view changes go through
                // handler.
                new Thread() {
                	public void run() {

                		if (splitter == null) {
                			splitter = new com.autonavi.minimap.em.a(
                					StartActivity.this);
                		}

                		try {
                			splitter.a(scaledBackground,5,5);
                		} catch (Exception e) {
                			Log.i("xml", e.toString());
                		}
                		
                		// Recomputed with the same rule as above so backBitmap matches
                		// scaledBackground's size; the two must change together.
                		int max = 0;
                        if(screenHeight <= 800){
                        	max = 15;
                        }
                		
                		int maxH = screenHeight - screenHeight / 3 - max;
                		backBitmap = Bitmap.createBitmap(
                				screenWidth, maxH, Config.ARGB_8888);
                		Canvas c = new Canvas(backBitmap);
                		
                		// Each entry's bitmap is drawn at its h() point when present, then its
                		// path a is stroked with the white paint.
                		for(int i=0;i<splitter.c.size();i++){
                			com.autonavi.minimap.em.c sprite = (com.autonavi.minimap.em.c)splitter.c.get(i);
                			Bitmap bm = sprite.g();
                			if(bm != null){
                				c.drawBitmap(bm, sprite.h().x, sprite.h().y, paint);
                			}
                			c.drawPath(sprite.a, paint);
                			// the slot of piece 22 is filled white
                			if(i==22){
                				Paint pp = new Paint();
                				pp.setColor(Color.WHITE);
                				pp.setStyle(Style.FILL);
                				c.drawPath(sprite.a, pp);
                			}
                		}
                		// Same edge lines as SpriteView: rows 0 to 3 and the last three rows, maxH
                		// - 3 to maxH - 1.
                		Paint pp = new Paint();
                		pp.setColor(Color.BLACK);
                		for(int i=0;i<4;i++){
                			c.drawLine(0, i, screenWidth, i, pp);
                		}
                		for(int i=maxH-3;i<maxH;i++){
                			c.drawLine(0, i, screenWidth, i, pp);
                		}
                		
                         // Back on the UI thread, entries 22 and 1 go into userImage1 and
                         // userImage2 at 0.6 scale, so a 100 px bitmap shows at 60 px.
                         handler.post(new Runnable() {
                                 public void run() {
                                	 Bitmap bm = Bitmap.createBitmap(((com.autonavi.minimap.em.c)splitter.c.get(22)).g());
                   					
                                	BitmapTransformer bt = new BitmapTransformer(bm);
                                	bm = bt.scaleBy(0.6f);
                   				
                                	userImage1.setImageBitmap(bm);
                                	
                                	bm = Bitmap.createBitmap(((com.autonavi.minimap.em.c)splitter.c.get(1)).g());
                 					
                                	bt = new BitmapTransformer(bm);
                                	bm = bt.scaleBy(0.6f);

                               		userImage2.setImageBitmap(bm);
                                	
                                	ImageView imageView = (ImageView)findViewById(R.id.back_image);
                                	imageView.setImageBitmap(backBitmap);
                                	// Posted again so it runs later in the queue, after the images
                                	// above were set; the arrow's bottom meets userImage1's top:
                                	// at (40, 700) with a 60 px arrow it goes to (40, 640).
                                	handler.post(new Runnable(){
                                		public void run(){
                                	  		int[] ii = new int[2];
                                  			userImage1.getLocationOnScreen(ii);
                                  			int xx = ii[0];
                                			int yy = ii[1] - arrowImage.getHeight();

                                  			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                                  					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                                                      xx, yy);
                                  			arrowImage.setLayoutParams(lp);
                                  			arrowImage.setVisibility(View.VISIBLE);      			
                                		}
                                	});
                                 }
                         });
                			
                		
                	}
                }.start();
			}
		});
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(this.touchLocked){
			return false;
		}
		// Raw coordinates are screen coordinates, matching the getLocationOnScreen positions
		// below.
		final float nx = event.getRawX();
		final float ny = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// 按下
			int[] ii = new int[2];
			userImage1.getLocationOnScreen(ii);
			int xx1 = ii[0];
			int yy1 = ii[1];

			ii = new int[2];
			userImage2.getLocationOnScreen(ii);
			int xx2 = ii[0];
			int yy2 = ii[1];

			// userImage1 is tested first, so it wins if both contain the point.
			if (GameActivity.isInside(nx, ny, xx1, yy1, userImage1.getWidth())) {
				dragIndex = 1;
			} else if (GameActivity.isInside(nx, ny, xx2, yy2, userImage2.getWidth())) {
				dragIndex = 2;
			} else {
				dragIndex = -1;
			}

			if (dragIndex == -1) {
				userImage.setVisibility(View.GONE);
			} else {
				if (dragIndex == 1) {
					// The floating image takes the full-size bitmap of the entry, not the 0.6
					// copy.
					Bitmap bm = Bitmap.createBitmap(
							((com.autonavi.minimap.em.c)splitter.c.get(22)).g());
					userImage.setImageBitmap(bm);
				} else if (dragIndex == 2) {
					Bitmap bm = Bitmap.createBitmap(
							((com.autonavi.minimap.em.c)splitter.c.get(1)).g());
					userImage.setImageBitmap(bm);
				}
				userImage.setVisibility(View.VISIBLE);
				// The image is centred on the finger horizontally and half its height above it:
				// finger at (300, 500) with an 80x80 image gives (260, 380), bottom edge at 460.
				int x = (int) (nx - userImage.getWidth() / 2);
				int y = (int) (ny - userImage.getHeight() - userImage.getHeight() / 2);
				AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
				userImage.setLayoutParams(lp);
			}			
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// 移动
			int x = (int) (nx - userImage.getWidth() / 2);
			int y = (int) (ny - userImage.getHeight() - userImage.getHeight() / 2);
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
					AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
			userImage.setLayoutParams(lp);
			break;
		}
		case MotionEvent.ACTION_UP: {
			// up
			if (dragIndex == 1) {
				float fx = nx - userImage.getWidth() / 2;
				float fy = ny - userImage.getHeight() - userImage.getHeight() / 2;
				int di = userImage.getWidth();
				Point pt = ((com.autonavi.minimap.em.c)splitter.c.get(22)).h();
				// The drop target is entry 22's h() point moved left half a width and down half a
				// height: (200, 300) with an 80x80 image gives (160, 340).
				int px = pt.x - di/2;
				int py = pt.y + userImage.getHeight()/2;

				if (GameActivity.isInside(fx, fy, px, py, di)) {
					((ImageView)this.findViewById(R.id.back_image)).setImageBitmap(scaledBackground);
					userImage.setVisibility(View.GONE);
					// Locks touches so nothing moves during the one-second wait before
					// MainActivity opens.
					this.touchLocked = true;
					AppHelper.playSound(1);
					
					new Thread(){
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
							Intent intent = new Intent(StartActivity.this, MainActivity.class);
							StartActivity.this.startActivity(intent);
	                	}
	                }.start();
					return true;
				} else {
					userImage.setVisibility(View.GONE);
				}
				
			} else {
				// Drops that began on userImage2 or on neither source only hide the image; only
				// entry 22 can complete.
				userImage.setVisibility(View.GONE);
			}
			
			break;
		}
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		if(v.equals(soundCheck)){
			boolean on = soundCheck.isChecked();
			((GameApplication)this.getApplication()).setSoundOn(on);
		}else if(v.equals(closeButton)){
			// Close stops the sound and then kills this app's own process outright instead of
			// finishing the activity.
			AppHelper.stopSound();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// for umeng
		com.umeng.analytics.a.b(this);
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// for umeng
		com.umeng.analytics.a.a(this);
	}

	/**
	 * Set in onCreate; onDestroy checks it for null before its call.
	 */
	AdView adView = null;

	@Override
	protected void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.a();
		}
		super.onDestroy();
	}
	
}
