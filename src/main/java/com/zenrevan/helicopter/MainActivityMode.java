/*
 * Second menu: it receives a grid size under "XxX" and keeps it to 5, 6 or 7. Each of its three
 * buttons sets GameApplication.mode to 0, 1 or 2 through setGameMode, then opens
 * SelectImageActivity with the grid size unchanged. Clicks do nothing until GameApplication.ready
 * is true, and the close button finishes only this activity.
 */
package com.zenrevan.helicopter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MainActivityMode extends Activity implements  View.OnClickListener{
	Button beginnerButton;
	Button amateurButton;
	Button masterButton;
	CheckBox soundCheckBox;
	ImageButton closeButton;
	
	ImageButton starButton,moreGamesButton;
	
	/**
	 * Starts at 5; onCreate overwrites it from the intent and forces it into the range 5 to 7.
	 */
	int gridSize = 5;
	
	AdView bannerAd=null;//create banner 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无title   
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
		setContentView(R.layout.activity_main_mode);
		beginnerButton=(Button)this.findViewById(R.id.beginner_but_5);
		amateurButton=(Button)this.findViewById(R.id.amareur_but_6);
		masterButton=(Button)this.findViewById(R.id.maste_but_7);	
		beginnerButton.setOnClickListener(this);
		amateurButton.setOnClickListener(this);
		masterButton.setOnClickListener(this);	
		starButton=(ImageButton)this.findViewById(R.id.star_but);
		starButton.setOnClickListener(this);
		moreGamesButton=(ImageButton)this.findViewById(R.id.set_game_but);
		moreGamesButton.setOnClickListener(this);
		
		soundCheckBox=(CheckBox)this.findViewById(R.id.close_sound);
		soundCheckBox.setOnClickListener(this);		
		
		closeButton=(ImageButton)this.findViewById(R.id.close_bug);
		closeButton.setOnClickListener(this);
		Bundle bundle = this.getIntent().getExtras();
		// With no extras, bundle is null and getInt throws, which is caught here. A bundle without
		// the key returns 0, which the check below turns into 5. For example, 9 becomes 5 and 6
		// stays 6.
		try{
			gridSize = bundle.getInt("XxX");
		}catch(Exception e){
			gridSize = 5;
		}			
		if(gridSize != 5&&gridSize != 6&&gridSize != 7){
			gridSize = 5;
		}		
	    boolean isOn=AppHelper.getBoolean("Sound");
		soundCheckBox.setChecked(isOn);
		
		bannerAd = new AdView(this, AdSize.b, "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID");// create
		LinearLayout layout=(LinearLayout)this.findViewById(R.id.guang_gao);// add banner
		layout.addView(bannerAd);
		bannerAd.a(new AdRequest());		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	protected void onStart() {
		super.onStart();
		boolean isOn=AppHelper.getBoolean("Sound");
		soundCheckBox.setChecked(isOn);		
	}	
	

	@Override
	public void onClick(View v) {
				 
		GameApplication app = (GameApplication) this.getApplication();   
		// Unlike MainActivity, the check box is not set back here. A click before loading finishes
		// leaves a shown state that is not saved, until onStart reloads the saved setting.
		if(!app.ready){
			return;
		}
		// The check box toggles before onClick runs, so ticking it plays the sound.
		if (soundCheckBox.isChecked()) {
			AppHelper.playSound(0);
		}
		if(v.equals(beginnerButton)){
			// setGameMode changes only application.mode. gridSize still holds the value received
			// in onCreate, and that is what is passed on.
			setGameMode(5);
			Bundle bundle = new Bundle();
			bundle.putInt("XxX", gridSize);
			Intent intent = new Intent(this,SelectImageActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v.equals(amateurButton)){
			setGameMode(6);
			Bundle bundle = new Bundle();
			bundle.putInt("XxX", gridSize);
			Intent intent = new Intent(this, SelectImageActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);				
		}else if(v.equals(masterButton)){
			setGameMode(7);
			Bundle bundle = new Bundle();
			bundle.putInt("XxX", gridSize);
			Intent intent = new Intent(this,SelectImageActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);			
		}else if(v.equals(soundCheckBox)){
			app.setSoundOn(soundCheckBox.isChecked());			
		}else if(v.equals(closeButton)){
			finish();
		}else if(starButton==v){		
			AppHelper.openMarketPage(MainActivityMode.this);
			
		}else if(moreGamesButton==v){			
			AppHelper.openWebStore(MainActivityMode.this);
		}		
	}
	
	/**
	 * Maps 6 to 1 and 7 to 2, and every other value, 5 included, to 0. The resulting mode picks
	 * which level and star set the GameApplication accessors use.
	 */
	public void setGameMode(int mode){
		GameApplication application = (GameApplication) this.getApplication();       
		if(mode == 6){
			application.mode = 1;
		}else if(mode == 7){
			application.mode = 2;
		}else{
			application.mode = 0;
		}		
	}
	

	
	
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
