/*
 * Holds the game state for the whole process: the screen size, the puzzle pictures scaled for the
 * grid with a second processed copy of each, and progress for each mode. Progress for a mode is a
 * current level plus one star count per picture. initScreen loads the pictures on a background
 * thread, restores progress through loadProgress, resets any mode whose star list no longer
 * matches the picture count, and only then sets ready. The mode field picks which of the three
 * level and star sets getCurrentLevel, setCurrentLevel and getStars act on. saveProgress and
 * loadProgress store each set through AppHelper as an int and a comma-terminated string.
 */
package com.zenrevan.helicopter;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;

public class GameApplication extends Application {
	/**
	 * Set in onCreate, which the platform runs before any activity is created, so activities can
	 * read it; it is null before that.
	 */
	public static GameApplication instance = null;
	/**
	 * These stay -1 until initScreen runs. buildCellBitmap and loadScaledBitmap derive their sizes
	 * from screenWidth, so they depend on initScreen having set it.
	 */
	public int screenWidth = -1, screenHeight = -1;
	
	/**
	 * Holds the scaled pictures in load order. initScreen swaps in a new list and fills it from
	 * its own thread, so read it only once ready is true. Its size sets the length of every star
	 * list.
	 */
	public ArrayList <Bitmap> bitmaps = new ArrayList <Bitmap>();
	/**
	 * Each entry is added right after the matching bitmaps entry, from the result of the call in
	 * buildCellBitmap. If that call throws, the scaled picture stays in bitmaps with no partner
	 * here.
	 */
	public ArrayList <Bitmap> blurredBitmaps = new ArrayList<Bitmap>();//low blured image
	/**
	 * Written false at the start of initScreen and true by the loader thread as its last step.
	 * Because it is volatile, a thread that reads true also sees the lists and levels written
	 * before it.
	 */
	public volatile boolean ready;
	/**
	 * Each mode has its own list, with one entry per picture in bitmaps. Callers change the
	 * entries through getStars, and the lists are saved and restored as text.
	 */
	private ArrayList<Integer> normalStars=new ArrayList<Integer>();
	private ArrayList<Integer> limitedTimeStars=new ArrayList<Integer>();
	private ArrayList<Integer> interferenceStars=new ArrayList<Integer>();
	/**
	 * Holds the current level for each mode, reached only through getCurrentLevel and
	 * setCurrentLevel.
	 */
	private int normalLevel=0,limitedTimeLevel=0,interferenceLevel=0;
	/**
	 * The three accessors below send any value other than 0 or 1 to the interference set.
	 */
	public int mode=0;//0: normal, 1: limited time, 2: interference
	private int spare=0;
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
	
	
	public boolean isSoundOn(){
		return AppHelper.getBoolean("Sound");
	}
	
	public void setSoundOn(boolean isOn){
		AppHelper.saveBoolean("Sound", isOn);
		
	}
	

	/**
	 * Returns at once. The pictures, the restored progress and the star resets arrive later on the
	 * new thread, and ready signals when they are done.
	 */
	public void  initScreen(int width,int height){
		this.ready=false;
		this.screenWidth = width;
		this.screenHeight = height;
		// Fresh lists are made instead of clearing the old ones, so a second call does not append
		// to the previous pictures.
		this.blurredBitmaps=new ArrayList<Bitmap>();
		this.bitmaps=new ArrayList <Bitmap>();
		Thread thread=new Thread(){
			@Override
			public void run() {
				// Indexes 0 to 69 map to pictures. For 70 to 74, getPicResource returns -1, the
				// resource lookup throws, and buildCellBitmap catches it and adds nothing, so at
				// most 70 pictures load.
				int count = 75;
				for(int i = 0; i < count; i ++) {
	                int cellImageResId = getPicResource(i);                 
	                buildCellBitmap(cellImageResId);
	            }
				// Runs after all pictures so the size checks below compare against the final
				// count. It replaces all three levels and star lists with the saved ones.
				loadProgress();
				// A saved list of a different length cannot line up with the pictures, so that
				// mode restarts at level 0 with one zero per picture. For example, a saved "3,2,"
				// reads as [3, 2]; with 70 pictures the sizes differ, so it becomes 70 zeros. The
				// two blocks below apply the same rule to the other modes.
				if(normalStars.size()!= bitmaps.size()){
					normalLevel=0;
					normalStars.removeAll(normalStars);
					normalStars=new ArrayList<Integer>();
					for(int i = 0; i < bitmaps.size(); i ++) {
						normalStars.add(0);
					}								
				}
				
				if(limitedTimeStars.size()!= bitmaps.size()){
					limitedTimeLevel=0;
					limitedTimeStars.removeAll(limitedTimeStars);
					limitedTimeStars=new ArrayList<Integer>();
					for(int i = 0; i < bitmaps.size(); i ++) {
						limitedTimeStars.add(0);
					}									
				}	
				
				if(interferenceStars.size()!= bitmaps.size()){
					interferenceLevel=0;
					interferenceStars.removeAll(interferenceStars);
					interferenceStars=new ArrayList<Integer>();
					for(int i = 0; i < bitmaps.size(); i ++) {
						interferenceStars.add(0);
					}									
				}	
				ready=true;		
			}					        
	    };
	    thread.start();
	}
	
	
	/**
	 * Only the level of the current mode is visible, so set mode first to read another set.
	 */
	public int getCurrentLevel() {
		if(this.mode ==0){
			return this.normalLevel; 
		}else if(this.mode ==1){
			return this.limitedTimeLevel; 
		}else{
			return this.interferenceLevel;
		}
				
	}
	
	/**
	 * Changes memory only; saveProgress must be called for the level to be stored.
	 */
	public void setCurrentLevel(int currentLevel) {
		if(this.mode ==0){
			this.normalLevel =currentLevel; 
		}else if(this.mode ==1){
			this.limitedTimeLevel=currentLevel;
		}else{
			this.interferenceLevel=currentLevel;
		}		
	}
	
	/**
	 * Returns the live list, not a copy, so setting an entry changes the stored stars.
	 * loadProgress and initScreen replace these lists, so a list taken before ready turns true may
	 * no longer be the one in use.
	 */
	public ArrayList<Integer> getStars() {
		if(this.mode ==0){
			return this.normalStars; 
		}else if(this.mode ==1){
			return this.limitedTimeStars; 
		}else{
			return this.interferenceStars;
		}		
	}	
	
	/**
	 * Writes all three sets whatever the mode. Each star list is written as its values, each
	 * followed by a comma: [3, 0, 2] becomes "3,0,2,", and an empty list becomes the empty string.
	 */
	public void saveProgress(){
		String tmpStar = "";
		AppHelper.saveInt("mNormalCurrentLevel", normalLevel);
		for(int i=0;i<this.normalStars.size();i++){
			tmpStar+=normalStars.get(i)+",";
		}
		
		AppHelper.saveString("iNormalStar", tmpStar);
		
		 tmpStar = "";
		AppHelper.saveInt("mLimitedTimeCurrentLevel", limitedTimeLevel);
		for(int i=0;i<this.limitedTimeStars.size();i++){
			tmpStar+=limitedTimeStars.get(i)+",";
		}		
		AppHelper.saveString("iLimitedTimeStar", tmpStar);
		
		 tmpStar = "";
		AppHelper.saveInt("mInterferenceCurrentLevel", interferenceLevel);
		for(int i=0;i<this.interferenceStars.size();i++){
			tmpStar+=interferenceStars.get(i)+",";
		}		
		AppHelper.saveString("iInterferenceStar", tmpStar);			
	}
	
	
	/**
	 * Replaces the in-memory levels and lists with the saved ones without checking their length
	 * against the pictures; initScreen does that check afterwards.
	 */
	public void loadProgress(){	
		normalLevel=AppHelper.getInt("mNormalCurrentLevel");		
		normalStars=readStars("iNormalStar");

		
		limitedTimeLevel=AppHelper.getInt("mLimitedTimeCurrentLevel");		
		limitedTimeStars=readStars("iLimitedTimeStar");
		
		interferenceLevel=AppHelper.getInt("mInterferenceCurrentLevel");		
		interferenceStars=readStars("iInterferenceStar");	
	}
	
	/**
	 * Parses text written by saveProgress. split drops the trailing empty piece, empty pieces
	 * elsewhere are skipped, and a piece that is not an integer is kept as 0. For example,
	 * "3,x,,2," gives [3, 0, 2]. An empty stored string gives an empty list.
	 */
	public ArrayList<Integer> readStars(String str){
		ArrayList<Integer> arr=new ArrayList<Integer>();
		String stars=AppHelper.getString(str);
		if(stars.length()>0){
			String[] starsArr= stars.split(",");
			for(int i=0;i<starsArr.length;i++){
				if(starsArr[i].length()>0){
					int val=0;
					try{
						val=Integer.parseInt(starsArr[i]);
					}catch(Exception e){}
					arr.add(val);			
				}
			}						
		}
		return arr;
	}
	
	/**
	 * Adds one scaled picture to bitmaps and its processed copy to blurredBitmaps. Every exception
	 * is swallowed: a failed load adds nothing, and a failure after scaling leaves the scaled
	 * picture without a partner, which shifts the pairing of every later entry.
	 */
	private void buildCellBitmap(int cellImageResourceId) {    
        try {
            Bitmap originalBitmap = ((BitmapDrawable) getResources().getDrawable(cellImageResourceId)).getBitmap();
            BitmapTransformer bitmapTransformer1 = new BitmapTransformer(originalBitmap);
            // Fits three cells across the screen width less 30 pixels, then takes 30 off each
            // cell. For a width of 720 that gives (690 / 3) - 30 = 200 pixels square.
            int operationWidth = (this.screenWidth - 30) / 3 - 30;
            Bitmap scaledBitmap = bitmapTransformer1.scaleTo(operationWidth, operationWidth);            
            bitmaps.add(scaledBitmap);        
            Rect blurRect = new Rect(0, 0, operationWidth, operationWidth);
            Bitmap blurBitmap = com.autonavi.minimap.em.b.a(scaledBitmap, blurRect, 10);            
            blurredBitmaps.add(blurBitmap);
        }catch(Exception e) {}        
	}
	
	/**
	 * Scales one picture to a square of the screen width less 30, for example 690 for a width of
	 * 720. It returns null if loading or scaling throws, and unlike buildCellBitmap it stores
	 * nothing.
	 */
	public Bitmap loadScaledBitmap(int originalBitmapResourceId) {    
		Bitmap bitmap = null;
		try {
        	Bitmap originalBitmap = ((BitmapDrawable) getResources().getDrawable(originalBitmapResourceId)).getBitmap();
        	BitmapTransformer bitmapTransformer = new BitmapTransformer(originalBitmap);
        	int operationWidth = this.screenWidth - 30;            
        	bitmap = bitmapTransformer.scaleTo(operationWidth, operationWidth);   
        } catch(Exception e) {}
        return bitmap;       
	}
	
	/**
	 * Maps a zero-based index to the drawables pic_001 to pic_070, so index 0 gives pic_001 and
	 * index 69 gives pic_070. Any other index, negatives included, returns -1.
	 */
	public int getPicResource(int index) {
        int cellImageResourceId = -1;
        int resourceIndex = index + 1;
        switch(resourceIndex) {
                case 1:
                	cellImageResourceId = R.drawable.pic_001;
                    break;
                case 2:
                	cellImageResourceId = R.drawable.pic_002;
                    break;
                case 3:
                	cellImageResourceId = R.drawable.pic_003;
                    break;
                case 4:
                	cellImageResourceId = R.drawable.pic_004;
                    break;
                case 5:
                	cellImageResourceId = R.drawable.pic_005;
                    break;
                case 6:
                	cellImageResourceId = R.drawable.pic_006;
                    break;
                case 7:
                	cellImageResourceId = R.drawable.pic_007;
                    break;
                case 8:
                	cellImageResourceId = R.drawable.pic_008;
                    break;
                case 9:
                	cellImageResourceId = R.drawable.pic_009;
                    break;
                case 10:
                	cellImageResourceId = R.drawable.pic_010;
                    break;
                case 11:
                	cellImageResourceId = R.drawable.pic_011;
                    break;
                case 12:
                	cellImageResourceId = R.drawable.pic_012;
                    break;
                case 13:
                	cellImageResourceId = R.drawable.pic_013;
                    break;
                case 14:
                	cellImageResourceId = R.drawable.pic_014;
                    break;
                case 15:
                	cellImageResourceId = R.drawable.pic_015;
                    break;
                case 16:
                	cellImageResourceId = R.drawable.pic_016;
                    break;
                case 17:
                	cellImageResourceId = R.drawable.pic_017;
                    break;
                case 18:
                	cellImageResourceId = R.drawable.pic_018;
                    break;
                case 19:
                	cellImageResourceId = R.drawable.pic_019;
                    break;
                case 20:
                	cellImageResourceId = R.drawable.pic_020;
                    break;
                case 21:
                	cellImageResourceId = R.drawable.pic_021;
                    break;
                case 22:
                	cellImageResourceId = R.drawable.pic_022;
                    break;
                case 23:
                	cellImageResourceId = R.drawable.pic_023;
                    break;
                case 24:
                	cellImageResourceId = R.drawable.pic_024;
                    break;
                case 25:
                	cellImageResourceId = R.drawable.pic_025;
                    break;
                case 26:
                	cellImageResourceId = R.drawable.pic_026;
                    break;
                case 27:
                	cellImageResourceId = R.drawable.pic_027;
                    break;
                case 28:
                	cellImageResourceId = R.drawable.pic_028;
                    break;
                case 29:
                	cellImageResourceId = R.drawable.pic_029;
                    break;
                case 30:
                	cellImageResourceId = R.drawable.pic_030;
                    break;
                case 31:
                	cellImageResourceId = R.drawable.pic_031;
                    break;
                case 32:
                	cellImageResourceId = R.drawable.pic_032;
                    break;
                case 33:
                	cellImageResourceId = R.drawable.pic_033;
                    break;
                case 34:
                	cellImageResourceId = R.drawable.pic_034;
                    break;
                case 35:
                	cellImageResourceId = R.drawable.pic_035;
                    break;
                case 36:
                	cellImageResourceId = R.drawable.pic_036;
                    break;
                case 37:
                	cellImageResourceId = R.drawable.pic_037;
                    break;
                case 38:
                	cellImageResourceId = R.drawable.pic_038;
                    break;
                case 39:
                	cellImageResourceId = R.drawable.pic_039;
                    break;
                case 40:
                	cellImageResourceId = R.drawable.pic_040;
                    break;
                case 41:
                	cellImageResourceId = R.drawable.pic_041;
                    break;
                case 42:
                	cellImageResourceId = R.drawable.pic_042;
                    break;
                case 43:
                	cellImageResourceId = R.drawable.pic_043;
                    break;
                case 44:
                	cellImageResourceId = R.drawable.pic_044;
                    break;
                case 45:
                	cellImageResourceId = R.drawable.pic_045;
                    break;
                case 46:
                	cellImageResourceId = R.drawable.pic_046;
                    break;
                case 47:
                	cellImageResourceId = R.drawable.pic_047;
                    break;
                case 48:
                	cellImageResourceId = R.drawable.pic_048;
                    break;
                case 49:
                	cellImageResourceId = R.drawable.pic_049;
                    break;
                case 50:
                	cellImageResourceId = R.drawable.pic_050;
                    break;
                case 51:
                	cellImageResourceId = R.drawable.pic_051;
                    break;
                case 52:
                	cellImageResourceId = R.drawable.pic_052;
                    break;
                case 53:
                	cellImageResourceId = R.drawable.pic_053;
                    break;
                case 54:
                	cellImageResourceId = R.drawable.pic_054;
                    break;
                case 55:
                	cellImageResourceId = R.drawable.pic_055;
                    break;
                case 56:
                	cellImageResourceId = R.drawable.pic_056;
                    break;
                case 57:
                	cellImageResourceId = R.drawable.pic_057;
                    break;
                case 58:
                	cellImageResourceId = R.drawable.pic_058;
                    break;
                case 59:
                	cellImageResourceId = R.drawable.pic_059;
                    break;
                case 60:
                	cellImageResourceId = R.drawable.pic_060;
                    break;
                case 61:
                	cellImageResourceId = R.drawable.pic_061;
                    break;
                case 62:
                	cellImageResourceId = R.drawable.pic_062;
                    break;
                case 63:
                	cellImageResourceId = R.drawable.pic_063;
                    break;
                case 64:
                	cellImageResourceId = R.drawable.pic_064;
                    break;
                case 65:
                	cellImageResourceId = R.drawable.pic_065;
                    break;
                case 66:
                	cellImageResourceId = R.drawable.pic_066;
                    break;
                case 67:
                	cellImageResourceId = R.drawable.pic_067;
                    break;
                case 68:
                	cellImageResourceId = R.drawable.pic_068;
                    break;
                case 69:
                	cellImageResourceId = R.drawable.pic_069;
                    break;
                case 70:
                	cellImageResourceId = R.drawable.pic_070;
                    break;
        }
        
        return cellImageResourceId;
	}
	
}
