/*
 * Full-screen level picker that shows the GameApplication's images nine to a page, each with a row
 * of stars or a lock, and opens GameActivity for an unlocked one. onCreate binds the views, reads
 * the grid size from the intent and builds the placeholder for locked slots; onStart then calls
 * refreshPage once the application is ready. refreshPage and every click work from the shared
 * pageOffset together with app.bitmaps, app.getStars() and app.getCurrentLevel(). An index counts
 * as unlocked when it is at most the current level.
 */
package com.zenrevan.helicopter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class SelectImageActivity extends Activity implements
		View.OnClickListener {
	
	/**
	 * Placeholder shown in every locked slot, built once in onCreate at a size derived from the
	 * screen width.
	 */
	Bitmap questionBitmap;
	GameApplication app = null;
	ImageView icon0,icon1,icon2,icon3,icon4,icon5,icon6,icon7,icon8;
	ImageButton closeButton;
	ImageButton menuButton;
	CheckBox soundCheck;
	LinearLayout starRow0,starRow1,starRow2,starRow3,starRow4,starRow5,starRow6,starRow7,starRow8;
	ImageView upButton,nextButton;
	TextView pageText,maxText,lockText;
	/**
	 * Index of the first image on the shown page; it starts at 0 and only moves by nine, so it
	 * stays a multiple of nine.
	 */
	int pageOffset = 0;
	/**
	 * Grid size passed on to GameActivity; onCreate keeps only 5, 6 or 7 and falls back to 5.
	 */
	int gridSize=5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title request must come before setContentView, as the platform requires for
		// requestWindowFeature.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//不显示程序的标题栏 
		
		setContentView(R.layout.select_image_activity);
		
		// The nine slots and the buttons all report to onClick, which tells them apart by
		// identity.
		icon0 = (ImageView)this.findViewById(R.id.ico0_9);
		icon0.setOnClickListener(this);
		icon1 = (ImageView)this.findViewById(R.id.ico1_9);
		icon1.setOnClickListener(this);
		icon2 = (ImageView)this.findViewById(R.id.ico2_9);
		icon2.setOnClickListener(this);
		icon3 = (ImageView)this.findViewById(R.id.ico3_9);
		icon3.setOnClickListener(this);
		icon4 = (ImageView)this.findViewById(R.id.ico4_9);
		icon4.setOnClickListener(this);
		icon5 = (ImageView)this.findViewById(R.id.ico5_9);
		icon5.setOnClickListener(this);
		icon6 = (ImageView)this.findViewById(R.id.ico6_9);
		icon6.setOnClickListener(this);
		icon7 = (ImageView)this.findViewById(R.id.ico7_9);
		icon7.setOnClickListener(this);
		icon8 = (ImageView)this.findViewById(R.id.ico8_9);
		icon8.setOnClickListener(this);
		
		closeButton = (ImageButton)this.findViewById(R.id.close_bug);
		closeButton.setOnClickListener(this);
		menuButton = (ImageButton)this.findViewById(R.id.menu_button);
		menuButton.setOnClickListener(this);
		soundCheck = (CheckBox)this.findViewById(R.id.close_sound);
		soundCheck.setOnClickListener(this);


		
		starRow0 = (LinearLayout)this.findViewById(R.id.xing_0_layout);
		starRow1 = (LinearLayout)this.findViewById(R.id.xing_1_layout);
		starRow2 = (LinearLayout)this.findViewById(R.id.xing_2_layout);
		starRow3 = (LinearLayout)this.findViewById(R.id.xing_3_layout);
		starRow4 = (LinearLayout)this.findViewById(R.id.xing_4_layout);
		starRow5 = (LinearLayout)this.findViewById(R.id.xing_5_layout);
		starRow6 = (LinearLayout)this.findViewById(R.id.xing_6_layout);
		starRow7 = (LinearLayout)this.findViewById(R.id.xing_7_layout);
		starRow8 = (LinearLayout)this.findViewById(R.id.xing_8_layout);
		
		upButton = (ImageView)this.findViewById(R.id.up_but);
		upButton.setOnClickListener(this);
		nextButton = (ImageView)this.findViewById(R.id.next_but);
		nextButton.setOnClickListener(this);
		pageText = (TextView)this.findViewById(R.id.page_txt);
		maxText = (TextView)this.findViewById(R.id.xing_max);
		lockText = (TextView)this.findViewById(R.id.suo_tou);
		
		app = (GameApplication)this.getApplication();
		Bundle bundle = this.getIntent().getExtras();  //得到传过来的bundle
		try{
			// A missing bundle throws and is caught, giving 5; a missing key makes getInt return
			// 0, which the range check below also turns into 5.
			gridSize =  bundle.getInt("XxX");
		}catch(Exception e){
			gridSize = 5;
		}
		if(gridSize != 5 && gridSize != 6 && gridSize != 7){
			gridSize = 5;
		}
		
		adView = new AdView(this, AdSize.b,  "ca-app-pub-0000000000000000/0000000000");
		LinearLayout adContainer = (LinearLayout)findViewById(R.id.guang_gao);
		adContainer.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.a(adRequest);
		
		Drawable hdr = getResources().getDrawable(R.drawable.wen_hao);
		// The cast expects wen_hao to be a plain bitmap resource; any other drawable type throws
		// ClassCastException here.
		BitmapDrawable bd = (BitmapDrawable) hdr;
		Bitmap bit = bd.getBitmap();
		BitmapTransformer bt = new BitmapTransformer(bit);
		
		// Placeholder side is a third of the width after 30 px of gaps, less 30: a 480 px wide
		// screen gives (480 - 30) / 3 - 30 = 120, so questionBitmap is 120x120.
		int w = this.getWindowManager().getDefaultDisplay().getWidth();
		int t = (w - 10 * 3) / 3;
		t = t - 30;
		
		questionBitmap = bt.scaleTo(t, t);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// refreshPage reads the application's image and star lists, so it runs only once app.ready
		// is set; the sound box is synced from AppHelper's "Sound" value either way.
		if(app != null && app.ready){
			this.refreshPage();
		}
		boolean on = AppHelper.getBoolean("Sound");
		soundCheck.setChecked(on);
		
	}
	
	/**
	 * Redraws the page for the current pageOffset: the nine icons, the page counter, the star or
	 * lock rows, the star total and the unlocked count.
	 */
	private void refreshPage(){
		this.updateIcon(0);
		this.updateIcon(1);
		this.updateIcon(2);
		this.updateIcon(3);
		this.updateIcon(4);
		this.updateIcon(5);
		this.updateIcon(6);
		this.updateIcon(7);
		this.updateIcon(8);
		this.updatePageText();
		
		// Rows are emptied first because fillStarRow only adds views; without this each refresh
		// would stack new stars and locks on the old ones.
		for(int i=0;i<9;i++){
			clearStarRow(i);
		}
		for(int i=0;i<9;i++){
			fillStarRow(i);
		}
		
		// The total allows three stars per level: with stars [3, 2, 0] the text reads 5/9.
		int maxSt = app.getStars().size() * 3;
		int ctStar = 0;
		for(int i=0;i<app.getStars().size();i++){
			ctStar += app.getStars().get(i);
		}
		maxText.setText(ctStar+"/"+maxSt);
		
		// The open count is one more than the current level: level 2 with 10 entries shows 3/10.
		lockText.setText((app.getCurrentLevel()+1)+"/"+app.getStars().size());
		
		boolean on = AppHelper.getBoolean("Sound");
		soundCheck.setChecked(on);

	}
	
	/**
	 * Maps slot 0 to 8 to its icon view; any other number yields null.
	 */
	private ImageView getImageView(int ii){
		ImageView rt = null;
		switch(ii){
		case 0:
			rt = icon0;
			break;
		case 1:
			rt = icon1;
			break;
		case 2:
			rt = icon2;
			break;
		case 3:
			rt = icon3;
			break;
		case 4:
			rt = icon4;
			break;
		case 5:
			rt = icon5;
			break;
		case 6:
			rt = icon6;
			break;
		case 7:
			rt = icon7;
			break;
		case 8:
			rt = icon8;
			break;
		}
		return rt;
	}
	
	private void updateIcon(int ii){
		ImageView iv = this.getImageView(ii);
		// Slots past the end of the image list are hidden: with 20 images at offset 18, slots 0
		// and 1 show and slots 2 to 8 are invisible.
		if(pageOffset + ii >= app.bitmaps.size()){
			iv.setVisibility(View.INVISIBLE);
		}else{
			// An index above the current level shows the placeholder: with current level 3,
			// indexes 0 to 3 show their image and 4 onward the placeholder.
			if( app.getCurrentLevel() + 1 <= pageOffset + ii){
				iv.setImageBitmap(questionBitmap);
			}else{
				iv.setImageBitmap(app.bitmaps.get(pageOffset + ii));				
			}
			iv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Empties the row for slot ii; a number outside 0 to 8 matches no row and is ignored.
	 */
	public void clearStarRow(int ii){
		LinearLayout lr = null;
		switch(ii){
		case 0:
			lr = starRow0;
			break;
		case 1:
			lr = starRow1;
			break;
		case 2:
			lr = starRow2;
			break;
		case 3:
			lr = starRow3;
			break;
		case 4:
			lr = starRow4;
			break;
		case 5:
			lr = starRow5;
			break;
		case 6:
			lr = starRow6;
			break;
		case 7:
			lr = starRow7;
			break;
		case 8:
			lr = starRow8;
			break;
		}
		if(lr != null)
			lr.removeAllViews();
	}
	/*
	 * 填充一行的星星，或者锁头
	 */
	public void fillStarRow(int ii){
		// Same slot-to-row mapping as clearStarRow.
		LinearLayout lr = null;
		switch(ii){
		case 0:
			lr = starRow0;
			break;
		case 1:
			lr = starRow1;
			break;
		case 2:
			lr = starRow2;
			break;
		case 3:
			lr = starRow3;
			break;
		case 4:
			lr = starRow4;
			break;
		case 5:
			lr = starRow5;
			break;
		case 6:
			lr = starRow6;
			break;
		case 7:
			lr = starRow7;
			break;
		case 8:
			lr = starRow8;
			break;
		}
		// Uses the same lock rule as updateIcon but ends the levels at the stars list, not the
		// image list, so the two lists' sizes decide separately whether an icon and its row
		// appear.
		if( app.getCurrentLevel() < pageOffset + ii){
			//是锁头场景，填充锁头
			if(pageOffset + ii < app.getStars().size())	{
				ImageView suo = new ImageView(this);
				Drawable hdr = getResources().getDrawable(R.drawable.suotou);
				BitmapDrawable bd = (BitmapDrawable) hdr;
				Bitmap bit = bd.getBitmap();
				suo.setImageBitmap(bit);
				lr.addView(suo);
				
			}else{
				lr.removeAllViews();							
			}
		}else{
			if(pageOffset + ii >= app.getStars().size()){
				lr.removeAllViews();
			}else{
				// An unlocked level gets one small star view per star earned; a count of 0 leaves
				// the row empty.
				int starCount = app.getStars().get(pageOffset + ii);
				for(int kk=0;kk<starCount;kk++){
					ImageView iv = new ImageView(this);
					Drawable hdr = getResources().getDrawable(R.drawable.xing_sm);
					BitmapDrawable bd = (BitmapDrawable) hdr;
					Bitmap bit = bd.getBitmap();
					iv.setImageBitmap(bit);
					lr.addView(iv);
				}
				
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The click sound plays first, for every listened view including the sound box itself,
		// whenever the box is checked.
		if(soundCheck.isChecked())
			AppHelper.playSound(0);
		if(v == upButton){
			if(pageOffset > 0){
				pageOffset -= 9;
				this.refreshPage();
			}
		}else if(v == nextButton){
			// Paging forward stops when no image lies beyond this page: with 20 images the offsets
			// are 0, 9 and 18, and from 18 the test 27 < 20 fails.
			if(pageOffset + 9 < app.bitmaps.size()){
				pageOffset += 9;
				this.refreshPage();
			}
		}else if(v == icon0){
			// Slots pass the absolute image index; startGame ignores the click when that index is
			// locked.
			this.startGame(gridSize, pageOffset + 0);
		}else if(v == icon1){
			this.startGame(gridSize, pageOffset + 1);
		}else if(v == icon2){
			this.startGame(gridSize, pageOffset + 2);
		}else if(v == icon3){
			this.startGame(gridSize, pageOffset + 3);
		}else if(v == icon4){
			this.startGame(gridSize, pageOffset + 4);
		}else if(v == icon5){
			this.startGame(gridSize, pageOffset + 5);
		}else if(v == icon6){
			this.startGame(gridSize, pageOffset + 6);
		}else if(v == icon7){
			this.startGame(gridSize, pageOffset + 7);
		}else if(v == icon8){
			this.startGame(gridSize, pageOffset + 8);
		}else if(v.equals(soundCheck)){
			boolean on = soundCheck.isChecked();
			app.setSoundOn(on);
		}else if(v.equals(closeButton) || v.equals(menuButton)){
			this.finish();
		}
		// Runs after every click, so the counter stays current even when no refresh happened.
		this.updatePageText();
	}

	private void updatePageText() {
		// Page count is the image count over nine, rounded up, and the current page is offset / 9
		// + 1: 20 images at offset 9 show " 2/3".
		int p = app.bitmaps.size() / 9;
		if(app.bitmaps.size() % 9 > 0){
			p++;
		}
		int ci = pageOffset / 9 + 1;
		pageText.setText(" "+ci+"/"+p);
	}

	private void startGame(int gridSize,int imageId){
		// Only indexes up to the current level open a game; the grid size travels under the same
		// "XxX" key onCreate reads, the index under "imageId".
		if(app.getCurrentLevel() >= imageId){
			Bundle bundle = new Bundle();
			bundle.putInt("XxX",gridSize);
			bundle.putInt("imageId",imageId);
			Intent intent = new Intent(this,GameActivity.class);
			intent.putExtras(bundle);
			this.startActivity(intent);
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
