/*
 * Runs the start screen: it starts picture loading in GameApplication and shows a fixed progress
 * animation of about three seconds. After that, the three difficulty buttons open MainActivityMode
 * with 5, 6 or 7 under the "XxX" extra. The back key and the close button share a two-step exit.
 * The first press calls the exit ad's b() and sets exitAfterAd, and the second press stops the
 * sound and kills the process. exitAdListener's c() also stops the sound and exits once
 * exitAfterAd is set.
 */
package com.zenrevan.helicopter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

public class MainActivity extends Activity implements  View.OnClickListener{
	Button beginnerButton;
	Button amateurButton;
	Button masterButton;
	CheckBox soundCheckBox;
	ImageButton closeButton;//close game
	ProgressBar progressBar;

	InterstitialAd interstitialAd;
	InterstitialAd exitInterstitialAd;
	ImageButton starButton,moreGamesButton;
	//Prepared ok or not
	boolean loaded=false;
	/**
	 * Created along with the activity on the main thread, so runnables posted from the progress
	 * thread and the exit listener run there.
	 */
	final Handler handler=new Handler();
	/**
	 * Counts the presses left before an exit press ends the process; onStart resets it to 1.
	 */
	int backPressCount=1;
	AdView bannerAd=null;
	
	/**
	 * Lets interstitialListener show the first interstitial at most once; it is cleared as soon as
	 * that ad is shown.
	 */
	boolean showAdWhenLoaded=false;
	
	/**
	 * Set by the first exit press; exitAdListener's c() ends the process only when it is true.
	 */
	boolean exitAfterAd=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无title   
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏 
		setContentView(R.layout.activity_main);
		beginnerButton=(Button)this.findViewById(R.id.beginner_but_5);
		amateurButton=(Button)this.findViewById(R.id.amareur_but_6);
		masterButton=(Button)this.findViewById(R.id.maste_but_7);


		starButton=(ImageButton)this.findViewById(R.id.star_but);
		starButton.setOnClickListener(this);

		moreGamesButton=(ImageButton)this.findViewById(R.id.set_game_but);
		moreGamesButton.setOnClickListener(this);

		closeButton=(ImageButton)this.findViewById(R.id.close_bug);
		closeButton.setOnClickListener(this);

		soundCheckBox=(CheckBox)this.findViewById(R.id.close_sound);
		soundCheckBox.setOnClickListener(this);
		beginnerButton.setOnClickListener(this);
		amateurButton.setOnClickListener(this);
		masterButton.setOnClickListener(this);
		progressBar=(ProgressBar)this.findViewById(R.id.rectangleProgressBar);
		//get screen 
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth(), screenHeight = display.getHeight();
	    if(screenWidth < 1 || screenHeight < 1) {
	    	try {
	    		Point point = new Point();               
	            screenWidth = point.x;
	            screenHeight = point.y;
	    	} catch(Exception e) {}           
	    }
	    GameApplication app = (GameApplication) this.getApplication();       
	    // Starts the background load. GameApplication.ready becomes true later, and onClick checks
	    // it before acting.
	    app.initScreen(screenWidth, screenHeight);	
	    //Sound setting
	    boolean isOn=AppHelper.getBoolean("Sound");
		soundCheckBox.setChecked(isOn);
		



		//Operation progress bar
		Thread thread=new Thread(){
			public void run() {

				// Makes 30 steps 100 ms apart, each adding 3, so the bar advances by 90 over about
				// three seconds whatever the real loading progress. The view is touched only
				// inside posted runnables on the main thread.
				for(int i=0;i<30;i++){
					try {Thread.sleep(100);}catch (InterruptedException e) {}
					handler.post(new Runnable(){
						@Override
						public void run() {
							progressBar.incrementProgressBy(3);		
						}						
					});
				}		
				handler.post(new Runnable(){
					@Override
					public void run() {
						progressBar.setVisibility(View.INVISIBLE);	
						// Written here on the main thread, which is also where onClick reads it.
						loaded=true;
					}						
				});				
			}
		};
		thread.start();

		bannerAd = new AdView(this, AdSize.b, "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID");// create
		LinearLayout layout=(LinearLayout)this.findViewById(R.id.guang_gao);// add banner
		layout.addView(bannerAd);
		bannerAd.a(new AdRequest());
		showAdWhenLoaded=true;
		exitAfterAd=false;
		interstitialAd=new InterstitialAd(MainActivity.this, "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID");
		interstitialAd.a(interstitialListener);
		// The same request object is passed to both interstitials.
		AdRequest adRequest=new AdRequest();		
		interstitialAd.a(adRequest);//begin request show full image
		
		
		exitInterstitialAd=new InterstitialAd(MainActivity.this, "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID");
		exitInterstitialAd.a(exitAdListener);
		exitInterstitialAd.a(adRequest);//begin request exit show full image		
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	    boolean isOn=AppHelper.getBoolean("Sound");
		soundCheckBox.setChecked(isOn);			
		backPressCount=1;		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result=false;
		switch (keyCode){
		case KeyEvent.KEYCODE_BACK: 
			if(backPressCount>0){
				backPressCount--;	
				exitInterstitialAd.b();
				exitAfterAd=true;
			}else{
				AppHelper.stopSound();	
			    android.os.Process.killProcess(android.os.Process.myPid());
			}			
			// Returning true consumes the back key; every other key returns false and is passed
			// on.
			result=true;
		    break; 
		}
		return result;
	}
	
	
	@Override
	public void onClick(View v) {
		// Every click, including sound and exit, is ignored until the progress bar has finished
		// and the pictures are loaded; the sound box goes back to the saved setting.
		if(loaded){
			GameApplication app = (GameApplication) this.getApplication();   
			if(!app.ready){
				soundCheckBox.setChecked(AppHelper.getBoolean("Sound"));
				return;
			}
		}else{
			soundCheckBox.setChecked(AppHelper.getBoolean("Sound"));
			return;
		}
		// The check box has already toggled by the time onClick runs, so ticking it plays the
		// sound and unticking it does not.
		if (soundCheckBox.isChecked()) {
			AppHelper.playSound(0);
		}		
		if(v.equals(beginnerButton)){
			Bundle bundle = new Bundle();
			// MainActivityMode accepts only 5, 6 and 7 and turns any other value into 5.
			bundle.putInt("XxX", 5);
			Intent intent = new Intent(this,MainActivityMode.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v.equals(amateurButton)){
			Bundle bundle = new Bundle(); 
			bundle.putInt("XxX", 6); 
			Intent intent = new Intent(this,MainActivityMode.class);
			intent.putExtras(bundle);
			startActivity(intent);	
		}else if(v.equals(masterButton)){
			Bundle bundle = new Bundle(); 
			bundle.putInt("XxX", 7); 
			Intent intent = new Intent(this,MainActivityMode.class);
			intent.putExtras(bundle);
			startActivity(intent);	
		}else if(v.equals(soundCheckBox)){
			GameApplication app = (GameApplication) this.getApplication();       
			app.setSoundOn(soundCheckBox.isChecked());			
		}else if(v.equals(closeButton)){
			if(backPressCount>0){
				backPressCount--;	
				exitInterstitialAd.b();
				exitAfterAd=true;
			}else{	
				AppHelper.stopSound();	
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}else if(starButton==v){			
			AppHelper.openMarketPage(MainActivity.this);			
		}else if(moreGamesButton==v){			
			AppHelper.openWebStore(MainActivity.this);
		}
	}
	
	
	AdListener interstitialListener=new AdListener(){
		@Override
		public void a(Ad ad, AdRequest.ErrorCode errorCode) {
					
		}
		@Override
		public void a(Ad ad) {
			if(ad==interstitialAd){
				
				// Both a() and the flag must be true, and the flag is then cleared, so later
				// callbacks show nothing.
				if(interstitialAd.a()&&showAdWhenLoaded){
					interstitialAd.b();//Show background full screen advertising content
					showAdWhenLoaded=false;
				}			
			}
		}

		@Override
		public void b(Ad ad) {				
		}

		@Override
		public void c(Ad ad) {				
		}

		@Override
		public void d(Ad ad) {				
		}		
	};
	
	
	AdListener exitAdListener=new AdListener(){
		@Override
		public void a(Ad ad, AdRequest.ErrorCode errorCode) {
					
		}
		@Override
		public void a(Ad ad) {				
			
		}

		@Override
		public void b(Ad ad) {				
		}

		@Override
		public void c(Ad ad) {	
			// Without exitAfterAd this callback does nothing, so the exit ad ends the app only
			// after an exit press.
			if(exitAfterAd){
				AppHelper.stopSound();//Stop sound, then exit
				handler.post(new Runnable(){
					@Override
					public void run() {
						// This runs on the main thread through handler, so the 10 ms sleep blocks
						// that thread before System.exit ends the process.
						try{Thread.sleep(10);}catch(InterruptedException e){e.printStackTrace();}
						System.exit(0);	
			    	}					              						
				});
				
			}
			
		}

		@Override
		public void d(Ad ad) {				
		}		
	};
	
	
	@Override
	public void onResume() {
		super.onResume();
		 com.umeng.analytics.a.b(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.a.a(this);		
	}	
	
	@Override
	protected void onDestroy() {
		if(bannerAd!=null){
			bannerAd.a();
		}
		super.onDestroy();
	}	
}
