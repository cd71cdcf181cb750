/*
 * Runs one round of a picture puzzle. It reads the grid size and picture index from the launching
 * intent, scales the level picture to a square about as wide as the screen, and splits it into
 * gridSize by gridSize tiles on a worker thread. Once splitDone is set, startGame builds a
 * SpriteView over the result and starts a GameTimer. tileOrder holds the unplaced tile indices in
 * shuffled order. Its head fills a four-slot tray, and touches drag a slot onto the board: a hit
 * removes the tile and a miss costs stars through onWrongDrop. Emptying tileOrder wins and saves
 * progress through the application, while in mode 1 a countdown reaching zero calls onTimeUp,
 * which forces a rebuild before replay.
 */
package com.zenrevan.helicopter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class GameActivity extends Activity implements View.OnClickListener {
	/**
	 * Shared application object. This code reads the play mode, level pictures, the furthest
	 * unlocked level and the per-level star list from it.
	 */
	GameApplication app = null;
	/**
	 * Created by startGame, so it stays null until the first start after each split.
	 */
	SpriteView board = null;
	/**
	 * onCreate accepts only 5, 6 or 7. The value also picks the tray scale, the star thresholds
	 * and the countdown limit.
	 */
	int gridSize = 5; // 拼图尺寸 比如 5*5 6*6  7*7
	int levelIndex = 0; // 拼图图片索引

	/**
	 * Both handlers are built with the activity on the main thread, so every Runnable posted to
	 * them runs on the UI thread. Worker and timer threads change views only through them.
	 */
	private final Handler timeHandler = new Handler();
	/**
	 * initViews replaces it each round, because a Thread can be started only once.
	 */
	GameTimer timer = null; // 拼图游戏计时
	private final Handler gameHandler = new Handler();

	/**
	 * Created lazily on the splitting thread and kept across later splits. startGame passes its c
	 * field to the SpriteView.
	 */
	com.autonavi.minimap.em.a splitter = null;
	AdView adView = null;

	TextView timeText; // 计时器
	ImageButton timeOutText; // 拼图超时文字
	ImageButton winText; // 拼图成功文字
	LinearLayout gameViewLayout; // 游戏主板容器
	Bitmap puzzleBitmap; // 拼图来源图片
	int screenWidth; // 屏幕宽
	int screenHeight; // 屏幕高
	/**
	 * Written last by the splitting thread. The waiting threads in onClick poll it, and startGame
	 * does nothing while it is false.
	 */
	boolean splitDone = false; // 图片切割是否完成
	Button startButton; // 开始游戏按钮
	Button nextButton; // 下一关按钮

	ImageButton retryButton; // 重试按钮
	ProgressDialog progressDialog; // 图片分割或切割 进度对话框

	ImageView starView1;
	ImageView starView2;
	ImageView starView3;

	ImageButton menuButton;

	/**
	 * Board tile index of the piece being dragged, used in modes other than 2. It is -1 when
	 * nothing is dragged.
	 */
	int selectedIndex = -1; // 待拖拽的图片id
	/**
	 * Tray slot, 0 to 3, under the finger at touch-down, or -1 for none.
	 */
	int dragIndex = -1; // 小预览图的索引
	/**
	 * Mode 2 only: the tray slot holding the unrotated tile, so only a drag from this slot can be
	 * placed.
	 */
	int correctIndex = -1;  //正确的方向索引

	int stars = 3; // 积分
	/**
	 * Counts misses only, meaning releases more than 5 pixels from the touch-down point that fail
	 * the board hit test.
	 */
	int moveCount = 0; // 错误放置次数
	/**
	 * Set by onTimeUp so the start button rebuilds the board instead of resuming.
	 */
	boolean needsRebuild = false; // 是否需要重组

	ImageView pieceView1;
	ImageView pieceView2;
	ImageView pieceView3;
	ImageView pieceView4;

	/**
	 * Mode 2 tray bitmaps in slot order at full tile size. The drag image uses these unscaled
	 * versions.
	 */
	Bitmap pieceBitmap0;
	Bitmap pieceBitmap1;
	Bitmap pieceBitmap2;
	Bitmap pieceBitmap3;
	ImageView dragImage; // 拼图移动时的大图容器

	ImageView mainImage; // 大海报图容器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// getExtras returns null when the intent has no extras, and the resulting
		// NullPointerException is caught so the defaults apply.
		Bundle bundle = getIntent().getExtras();
		try {
			gridSize = bundle.getInt("XxX");
		} catch (Exception e) {
			gridSize = 5;
		}

		// A missing key reads as 0, which fails this check and also ends at 5.
		if (gridSize != 5 && gridSize != 6 && gridSize != 7) {
			gridSize = 5;
		}

		try {
			levelIndex = bundle.getInt("imageId");
		} catch (Exception e) {
			levelIndex = 0;
		}
		// Must be set before initViews, whose Runnable reads the level picture from it.
		this.app = (GameApplication) getApplication();
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.game_activity);

		// initViews also runs for a rebuild after time-out and for the next level. Inflating the
		// layout again replaces every view, so all references and round state are set afresh here.
		stars = 3;
		moveCount = 0;
		timer = new GameTimer();
		needsRebuild = false;
		splitDone = false;

		retryButton = (ImageButton) findViewById(R.id.retry_but);
		retryButton.setOnClickListener(this);
		retryButton.setVisibility(View.GONE);

		winText = (ImageButton) this.findViewById(R.id.game_ok_txt);
		winText.setVisibility(View.GONE);
		timeOutText = (ImageButton) this.findViewById(R.id.time_out_txt);
		timeOutText.setVisibility(View.GONE);

		timeText = (TextView) this.findViewById(R.id.time_str);
		mainImage = (ImageView) this.findViewById(R.id.image_main);

		startButton = (Button) this.findViewById(R.id.image_start_but);
		startButton.setOnClickListener(this);
		nextButton = (Button) this.findViewById(R.id.next_but);
		nextButton.setOnClickListener(this);
		nextButton.setVisibility(View.GONE);

		pieceView1 = (ImageView) this.findViewById(R.id.image1);
		pieceView2 = (ImageView) this.findViewById(R.id.image2);
		pieceView3 = (ImageView) this.findViewById(R.id.image3);
		pieceView4 = (ImageView) this.findViewById(R.id.image4);
		dragImage = (ImageView) this.findViewById(R.id.user_image);

		starView1 = (ImageView) this.findViewById(R.id.xing_1);
		starView2 = (ImageView) this.findViewById(R.id.xing_2);
		starView3 = (ImageView) this.findViewById(R.id.xing_3);

		pieceView1.setVisibility(View.INVISIBLE);
		pieceView2.setVisibility(View.INVISIBLE);
		pieceView3.setVisibility(View.INVISIBLE);
		pieceView4.setVisibility(View.INVISIBLE);
		dragImage.setVisibility(View.INVISIBLE);

		gameViewLayout = (LinearLayout) this.findViewById(R.id.game_view_layout);

		// The order is shuffled before the board exists. The tray fills from it once startGame
		// calls refreshPieces.
		tileOrder = createShuffledOrder(gridSize * gridSize);

		// Every caller of initViews is on the main thread, so runOnUiThread runs this body at once
		// rather than queuing it.
		runOnUiThread(new Runnable() {
			public void run() {
				Display display = getWindowManager().getDefaultDisplay();
				screenWidth = display.getWidth();
				screenHeight = display.getHeight();
				int defResId = app.getPicResource(levelIndex);

				BitmapTransformer imageUtil = new BitmapTransformer(
						app.loadScaledBitmap(defResId));
				// Example: a 480-pixel screen on grid 7 gives cellSize 68, and 7*68+3 = 479 < 480,
				// so csize becomes 69*7 = 483. On grid 5, 96*5 = 480 passes the check and csize
				// stays 480.
				int csize = screenWidth;
				int cellSize = screenWidth / gridSize;
				// 屏幕宽度不能被格数整除时，放大到下一个整格尺寸
				if (gridSize * cellSize + 3 < screenWidth) {
					csize = (cellSize + 1) * gridSize;
				}

				puzzleBitmap = imageUtil.scaleTo(csize, csize);
				mainImage.setImageBitmap(puzzleBitmap);
				// The split runs on its own thread, so this returns before splitDone is set.
				splitBitmap(gridSize);
			}
		});
		updateStars();

		menuButton = (ImageButton) this.findViewById(R.id.menu_button);
		menuButton.setOnClickListener(this);

		if (adView != null) {
			adView.a(); // the banner of the layout that this one replaces
		}
		adView = new AdView(this, AdSize.b, "ca-app-pub-0000000000000000/0000000000");
		LinearLayout layout = (LinearLayout) findViewById(R.id.guang_gao);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}

	/**
	 * In mode 2 the tray shows only the first remaining tile, in four orientations. correctIndex
	 * records the slot holding the unrotated bitmap, and the other slots take 90, 180 and 270
	 * degrees in slot order. With no tile left the tray is hidden. Other modes show the first four
	 * tiles of tileOrder as they are.
	 */
	private void refreshPieces() {
		if (app.mode == 2) {
			// Math.random is below 1, so seed is 0, 1, 2 or 3 with equal chance.
			int seed = (int) (Math.random() * 4);
			correctIndex = seed;
			if (tileOrder.size() > 0) {
				Bitmap origin = board.getSpriteBitmap(tileOrder.get(0));		
				BitmapTransformer imageUtil = new BitmapTransformer(origin);
				if (seed == 0) {					
					pieceBitmap0 = origin;
					pieceBitmap1 = imageUtil.rotateBy(90);
					pieceBitmap2 = imageUtil.rotateBy(180);
					pieceBitmap3 = imageUtil.rotateBy(270);
				} else if (seed == 1) {

					pieceBitmap1 = origin;
					pieceBitmap0 = imageUtil.rotateBy(90);
					pieceBitmap2 = imageUtil.rotateBy(180);
					pieceBitmap3 = imageUtil.rotateBy(270);
				} else if (seed == 2) {

					pieceBitmap2 = origin;
					pieceBitmap0 = imageUtil.rotateBy(90);
					pieceBitmap1 = imageUtil.rotateBy(180);
					pieceBitmap3 = imageUtil.rotateBy(270);
				} else if (seed == 3) {

					pieceBitmap3 = origin;
					pieceBitmap0 = imageUtil.rotateBy(90);
					pieceBitmap1 = imageUtil.rotateBy(180);
					pieceBitmap2 = imageUtil.rotateBy(270);
				}				
				setPieceImage(pieceView1, pieceBitmap0);
				setPieceImage(pieceView2, pieceBitmap1);
				setPieceImage(pieceView3, pieceBitmap2);
				setPieceImage(pieceView4, pieceBitmap3);

			} else {
				pieceView1.setVisibility(View.INVISIBLE);
				pieceView2.setVisibility(View.INVISIBLE);
				pieceView3.setVisibility(View.INVISIBLE);
				pieceView4.setVisibility(View.INVISIBLE);
			}
		} else {
			// Slot k shows tileOrder[k], so after a removal the following tiles shift one slot
			// toward slot 0.
			updatePiece(0);
			updatePiece(1);
			updatePiece(2);
			updatePiece(3);
		}
	}

	/**
	 * Scales a tile for the tray. A 480-pixel screen gives 96-pixel tiles on grid 5 (about 58
	 * after 0.6) and 69-pixel tiles on grid 7 (about 55 after 0.8).
	 */
	private void setPieceImage(ImageView view, Bitmap bmp) {
		BitmapTransformer imageUtil = new BitmapTransformer(bmp);
		Bitmap scaled = gridSize == 7 ? imageUtil.scaleBy(0.8f)
				: imageUtil.scaleBy(0.6f);
		view.setImageBitmap(scaled);
		view.setVisibility(View.VISIBLE);

	}

	/**
	 * Same scaling as setPieceImage, applied to tileOrder[index] in the view of that slot. It
	 * hides the view when the list is shorter than index+1, and an index outside 0 to 3 changes
	 * nothing.
	 */
	private void updatePiece(int index) {
		switch (index) {
		case 0:
			if (index < tileOrder.size()) {
				Bitmap origin = board.getSpriteBitmap(tileOrder.get(index));
				BitmapTransformer imageUtil = new BitmapTransformer(origin);
				Bitmap scaled = gridSize == 7 ? imageUtil.scaleBy(0.8f)
						: imageUtil.scaleBy(0.6f);
				pieceView1.setImageBitmap(scaled);
				pieceView1.setVisibility(View.VISIBLE);
			} else {
				pieceView1.setVisibility(View.INVISIBLE);
			}
			break;
		case 1:
			if (index < tileOrder.size()) {
				Bitmap origin = board.getSpriteBitmap(tileOrder.get(index));
				BitmapTransformer imageUtil = new BitmapTransformer(origin);
				Bitmap scaled = gridSize == 7 ? imageUtil.scaleBy(0.8f)
						: imageUtil.scaleBy(0.6f);
				pieceView2.setImageBitmap(scaled);
				pieceView2.setVisibility(View.VISIBLE);
			} else {
				pieceView2.setVisibility(View.INVISIBLE);
			}
			break;
		case 2:
			if (index < tileOrder.size()) {
				Bitmap origin = board.getSpriteBitmap(tileOrder.get(index));
				BitmapTransformer imageUtil = new BitmapTransformer(origin);
				Bitmap scaled = gridSize == 7 ? imageUtil.scaleBy(0.8f)
						: imageUtil.scaleBy(0.6f);
				pieceView3.setImageBitmap(scaled);
				pieceView3.setVisibility(View.VISIBLE);
			} else {
				pieceView3.setVisibility(View.INVISIBLE);
			}
			break;
		case 3:
			if (index < tileOrder.size()) {
				Bitmap origin = board.getSpriteBitmap(tileOrder.get(index));
				BitmapTransformer imageUtil = new BitmapTransformer(origin);
				Bitmap scaled = gridSize == 7 ? imageUtil.scaleBy(0.8f)
						: imageUtil.scaleBy(0.6f);
				pieceView4.setImageBitmap(scaled);
				pieceView4.setVisibility(View.VISIBLE);
			} else {
				pieceView4.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

	ArrayList<Integer> tileOrder; // 现有积木块的位置索引

	/**
	 * Position of the last ACTION_DOWN, compared on release to tell a tap from a drag.
	 */
	private Point touchDown = new Point(0, 0);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// Returning false here covers the time before a round starts and after a win or time-out.
		if (tileOrder == null || tileOrder.size() <= 0) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown.x = (int) x;
			touchDown.y = (int) y;
			dragIndex = findPieceAt(x, y);
			if (app.mode != 2) {

				if (dragIndex >= 0) {
					// Converts the tray slot into the board tile index that slot shows.
					selectedIndex = tileOrder.get(dragIndex);
				} else
					selectedIndex = -1;
				if (selectedIndex >= 0) {
					Bitmap selected = board.getSpriteBitmap(selectedIndex);
					if (selected != null) {
						dragImage.setImageBitmap(selected);
						// The image sits centred on x with its top 1.5 heights above the finger. A
						// 100-pixel image under a finger at (200, 600) is placed at (150, 450).
						AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
								android.widget.AbsoluteLayout.LayoutParams.WRAP_CONTENT,
								android.widget.AbsoluteLayout.LayoutParams.WRAP_CONTENT,
								(int) (x - dragImage.getWidth() / 2),
								(int) (y - dragImage.getHeight() - dragImage
										.getHeight() / 2)); // 调整dragimage 位置

						dragImage.setLayoutParams(params);
						if (!dragImage.isShown()) {
							dragImage.setVisibility(View.VISIBLE);
						}

					}
				}
			} else {
				// In mode 2 the image shows the orientation in the touched slot. selectedIndex is
				// not used in this mode.
				if (dragIndex >= 0) {
					if (dragIndex == 0)					
						dragImage.setImageBitmap(pieceBitmap0);
					else if(dragIndex==1){
						dragImage.setImageBitmap(pieceBitmap1);
					}else if(dragIndex==2){
						dragImage.setImageBitmap(pieceBitmap2);
					}else if(dragIndex==3){
						dragImage.setImageBitmap(pieceBitmap3);
					}
					AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
							android.widget.AbsoluteLayout.LayoutParams.WRAP_CONTENT,
							android.widget.AbsoluteLayout.LayoutParams.WRAP_CONTENT,
							(int) (x - dragImage.getWidth() / 2),
							(int) (y - dragImage.getHeight() - dragImage
									.getHeight() / 2));
					// 调整dragimage 位置
					dragImage.setLayoutParams(params);
					if (!dragImage.isShown()) {
						dragImage.setVisibility(View.VISIBLE);
					}
				} else {
					selectedIndex = -1;
					dragImage.setVisibility(View.GONE);
				}
			}
			break;
		// Moves only reposition the floating image. Which tile is dragged was fixed at touch-down.
		case MotionEvent.ACTION_MOVE:
			if (app.mode != 2) {
				if (selectedIndex >= 0) {
					AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
							android.widget.AbsoluteLayout.LayoutParams.WRAP_CONTENT,
							android.widget.AbsoluteLayout.LayoutParams.WRAP_CONTENT,
							(int) (x - dragImage.getWidth() / 2),
							(int) (y - dragImage.getHeight() - dragImage
									.getHeight() / 2)); // 调整dragimage 位置
					dragImage.setLayoutParams(params);
					if (!dragImage.isShown()) {
						dragImage.setVisibility(View.VISIBLE);
					}
				}

			} else {
				if (dragIndex != -1) {
					AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
							android.widget.AbsoluteLayout.LayoutParams.WRAP_CONTENT,
							android.widget.AbsoluteLayout.LayoutParams.WRAP_CONTENT,
							(int) (x - dragImage.getWidth() / 2),
							(int) (y - dragImage.getHeight() - dragImage
									.getHeight() / 2)); // 调整dragimage 位置

					dragImage.setLayoutParams(params);
					if (!dragImage.isShown()) {
						dragImage.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (app.mode != 2) {
				if (selectedIndex >= 0) {
					// The y passed subtracts the same 1.5 image heights used for placement, so the
					// test uses the image's top edge, not the finger.
					if (board.hitTest(x, y - dragImage.getHeight()
							- dragImage.getHeight() / 2, selectedIndex)) {
						board.invalidate();
						// Called with an int, remove works by position, dropping the entry shown
						// in the dragged slot.
						tileOrder.remove(dragIndex);
						// Posted, so the tray redraws after this touch event finishes.
						gameHandler.post(new Runnable() {
							public void run() {
								refreshPieces();
							}
						});
						if (tileOrder.size() <= 0) {
							timer.stopped = true;
							retryButton.setVisibility(View.GONE);
							gameViewLayout.setVisibility(View.GONE);
							startButton.setVisibility(View.GONE);
							mainImage.setVisibility(View.VISIBLE);
							winText.setVisibility(View.VISIBLE);
							// On the last picture the next button is hidden, since there is no
							// further level.
							if (levelIndex >= app.bitmaps.size() - 1) {
								nextButton.setVisibility(View.INVISIBLE);
							} else {
								nextButton.setVisibility(View.VISIBLE);
							}

							boolean updated = false;
							int currentLevel = app.getCurrentLevel();
							// Advances the unlocked level only when this level is the furthest
							// reached, so replaying an earlier level unlocks nothing.
							if (levelIndex >= currentLevel) {
								int newLevel = currentLevel + 1;
								app.setCurrentLevel(newLevel);
								updated = true;
							}

							// Saved stars only go up. A worse replay leaves the stored count as it
							// is.
							int oldStars = app.getStars().get(levelIndex);
							if (oldStars < stars) {
								app.getStars().set(levelIndex, stars);
								updated = true;
							}

							// Progress is saved only when the level or the stars changed.
							if (updated)
								app.saveProgress();

							AppHelper.playSound(3);
						} else {
							AppHelper.playSound(1);
						}
					} else {
						// Example: a down at (100,100) and up at (103,104) counts as a tap with no
						// penalty, while an up at (120,100) counts as a wrong drop.
						if (touchDown.x > 0 && touchDown.y > 0) {
							int offx = (int) Math.abs(touchDown.x - x);
							int offy = (int) Math.abs(touchDown.y - y);
							if (offx > 5 || offy > 5) {
								int oldStars = stars;
								onWrongDrop(x, y);
								// Sound 5 plays when the wrong drop cost a star, sound 2
								// otherwise.
								if (oldStars > stars) {
									AppHelper.playSound(5);
								} else {
									AppHelper
											.playSound(2);
								}
							}
						}
					}
				}
			} else {

				// A drag from any other slot falls through with no placement and no penalty.
				if (dragIndex != -1 && dragIndex == correctIndex) {
					// In mode 2 the tray always shows the head tile, so it is the one tested and
					// removed.
					int index = tileOrder.get(0);
					if (board.hitTest(x, y - dragImage.getHeight()
							- dragImage.getHeight() / 2, index)) {
						board.invalidate();
						tileOrder.remove(0);
						gameHandler.post(new Runnable() {
							public void run() {
								refreshPieces();
							}
						});
						if (tileOrder.size() <= 0) {
							timer.stopped = true;
							retryButton.setVisibility(View.GONE);
							gameViewLayout.setVisibility(View.GONE);
							startButton.setVisibility(View.GONE);
							mainImage.setVisibility(View.VISIBLE);
							winText.setVisibility(View.VISIBLE);
							if (levelIndex >= app.bitmaps.size() - 1) {
								nextButton.setVisibility(View.INVISIBLE);
							} else {
								nextButton.setVisibility(View.VISIBLE);
							}

							boolean updated = false;
							int currentLevel = app.getCurrentLevel();
							if (levelIndex >= currentLevel) {
								int newLevel = currentLevel + 1;
								app.setCurrentLevel(newLevel);
								updated = true;
							}

							int oldStars = app.getStars().get(levelIndex);
							if (oldStars < stars) {
								app.getStars().set(levelIndex, stars);
								updated = true;
							}

							if (updated)
								app.saveProgress();

							AppHelper.playSound(3);
						} else {
							AppHelper.playSound(1);
						}
					} else {

						if (touchDown.x > 0 && touchDown.y > 0) {
							int offx = (int) Math.abs(touchDown.x - x);
							int offy = (int) Math.abs(touchDown.y - y);
							if (offx > 5 || offy > 5) {
								int oldStars = stars;
								onWrongDrop(x, y);
								if (oldStars > stars) {
									AppHelper.playSound(5);
								} else {
									AppHelper
											.playSound(2);
								}
							}
						}
					}
				}
			}
			// The drag state resets on every release, whether or not anything was placed.
			dragIndex = -1;
			selectedIndex = -1;
			dragImage.setVisibility(View.GONE);
			break;
		}
		return true;
	}

	/**
	 * Counts one miss and lowers stars by grid. On grid 5, miss 1 keeps 3 stars, misses 2 to 3
	 * give 2 and 4 or more give 1. Grid 6 gives 2 from 3 to 5 misses and 1 from 6; grid 7 gives 2
	 * from 4 to 6 and 1 from 7. Stars never fall below 1 here.
	 */
	private void onWrongDrop(float x, float y) {
		moveCount++;
		if (gridSize == 5) {
			if (moveCount >= 2 && moveCount <= 3) {
				stars = 2;
				updateStars();
			} else if (moveCount >= 4) {
				stars = 1;
				updateStars();
			}
		} else if (gridSize == 6) {
			if (moveCount >= 3 && moveCount <= 5) {
				stars = 2;
				updateStars();
			} else if (moveCount > 5) {
				stars = 1;
				updateStars();
			}
		} else if (gridSize == 7) {
			if (moveCount >= 4 && moveCount <= 6) {
				stars = 2;
				updateStars();
			} else if (moveCount > 6) {
				stars = 1;
				updateStars();
			}
		}
	}

	/**
	 * Checks visible slots in order and returns the first hit, or -1. Each view is treated as a
	 * square of its width from its top-left screen position.
	 */
	private int findPieceAt(float x, float y) {
		int[] both = new int[2];
		if (pieceView1.isShown()) {
			pieceView1.getLocationOnScreen(both);
			if (isInside(x, y, both[0], both[1], pieceView1.getWidth())) {
				return 0;
			}
		}
		if (pieceView2.isShown()) {
			pieceView2.getLocationOnScreen(both);
			if (isInside(x, y, both[0], both[1], pieceView2.getWidth())) {
				return 1;
			}
		}

		if (pieceView3.isShown()) {
			pieceView3.getLocationOnScreen(both);
			if (isInside(x, y, both[0], both[1], pieceView3.getWidth())) {
				return 2;
			}
		}

		if (pieceView4.isShown()) {
			pieceView4.getLocationOnScreen(both);
			if (isInside(x, y, both[0], both[1], pieceView4.getWidth())) {
				return 3;
			}
		}

		return -1;
	}

	public static boolean isInside(float x, float y, float areaX, float areaY,
			int areaSize) {
		// Edges are inclusive. An area at (10,20) of size 50 contains (60,70) but not (61,70).
		return x >= areaX && x <= areaX + areaSize && y >= areaY
				&& y <= areaY + areaSize;
	}

	/**
	 * Starts from 0..n-1 and makes three passes of n-1 random swaps, with i1 anywhere and i2 below
	 * i. Swaps keep every index exactly once; n = 25 gives 72 swaps.
	 */
	private ArrayList<Integer> createShuffledOrder(int n) {
		ArrayList<Integer> state = new ArrayList<Integer>();
		for (int i = 0; i < n; i++)
			state.add(Integer.valueOf(i));

		for (int k = 0; k < 3; k++) {
			for (int i = n - 1; i > 0; i--) {
				int i1 = (int) (Math.random() * n);
				int i2 = (int) (Math.random() * i);
				int tmp = state.get(i1);
				state.set(i1, state.get(i2));
				state.set(i2, tmp);
			}
		}

		return state;
	}

	public void onClick(View v) {
		AppHelper.playSound(0);
		if (v.equals(startButton)) {
			// After a time-out the board must be rebuilt, so the picture is split again before
			// starting.
			if (needsRebuild) {
				initViews();
				progressDialog = ProgressDialog.show(this, "请等待", "正在绘图中......",
						false);
				progressDialog.show();
				// This waiting thread checks splitDone every 100 ms. startGame then posts its view
				// work to gameHandler, since this thread cannot touch views.
				new Thread() {
					public void run() {
						do {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
							}
						} while (!splitDone);
						progressDialog.dismiss();
						startGame();
					}
				}.start();
			} else {
				// On the first round, a press before splitting finishes reaches startGame while
				// splitDone is false, and nothing happens.
				startGame();
			}
		} else if (v == retryButton) {
			// Retry only acts mid-round, when tiles remain and a board exists.
			if (tileOrder != null && tileOrder.size() > 0 && board != null) {
				stars = 3;
				moveCount = 0;
				// resetTime posts the starting time before the "00:00" post, so the label shows
				// 00:00 until the running timer's next tick.
				timer.resetTime();
				timeHandler.post(new Runnable() {
					public void run() {
						timeText.setText("00:00");
					}
				});
				updateStars();
				board.clearSelection();
				// All gridSize*gridSize tiles return to the tray in a new order.
				tileOrder = createShuffledOrder(gridSize * gridSize); // 重新生成积木索引
				board.invalidate();
				dragIndex = -1;
				gameHandler.post(new Runnable() {
					public void run() {
						refreshPieces();
					}
				});

			}
		} else if (v.equals(menuButton)) {
			finish();
		} else {
			if (v == nextButton) {
				// Next does nothing on the last picture.
				if (levelIndex < app.bitmaps.size() - 1) {
					levelIndex += 1;
					initViews();
					progressDialog = ProgressDialog.show(this, "请等待", "正在绘图中......",
							false);
					progressDialog.show();
					new Thread() {
						public void run() {
							do {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
								}
							} while (!splitDone);
							progressDialog.dismiss();
							startGame();
						}
					}.start();
				}
			} 
		}
	}

	private void startGame() {
		if (splitDone) {
			gameHandler.post(new Runnable() {
				public void run() {
					retryButton.setVisibility(View.VISIBLE);
					// Built inside the posted Runnable because it is a view, and sized to the
					// scaled picture.
					board = new SpriteView(GameActivity.this,
							splitter.c, gridSize);
					board.width = puzzleBitmap.getWidth();
					board.height = puzzleBitmap.getHeight();
					gameViewLayout.removeAllViews();
					gameViewLayout.addView(board);
					board.clearSelection();
					refreshPieces();
					startButton.setVisibility(View.GONE);
					mainImage.setVisibility(View.GONE);
				}
			});
			// The timer starts at once, while the board setup waits in the handler queue.
			timer.start();
		}
	}

	/**
	 * Splits off the main thread. splitDone is set only after the split returns, so waiters never
	 * start on a partial split.
	 */
	public void splitBitmap(final int gridSize) {
		new Thread() {
			public void run() {
				if (splitter == null)
					splitter = new com.autonavi.minimap.em.a(GameActivity.this);

				splitter.a(puzzleBitmap, gridSize, gridSize);
				splitDone = true;
			}
		}.start();
	}

	/**
	 * Posted, so worker and timer threads may call it. A value outside 0 to 3 leaves the stars
	 * unchanged.
	 */
	public void updateStars() {
		gameHandler.post(new Runnable() {
			public void run() {
				if (stars == 3) {
					starView1.setVisibility(View.VISIBLE);
					starView2.setVisibility(View.VISIBLE);
					starView3.setVisibility(View.VISIBLE);
				} else if (stars == 2) {
					starView1.setVisibility(View.VISIBLE);
					starView2.setVisibility(View.VISIBLE);
					starView3.setVisibility(View.GONE);
				} else if (stars == 1) {
					starView1.setVisibility(View.VISIBLE);
					starView2.setVisibility(View.GONE);
					starView3.setVisibility(View.GONE);
				} else if (stars == 0) {
					starView1.setVisibility(View.GONE);
					starView2.setVisibility(View.GONE);
					starView3.setVisibility(View.GONE);
				}
			}
		});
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
		super.onDestroy();
		// The timer loop sees this after its current sleep, so it ends within about a second.
		timer.stopped = true;
		if (adView != null) {
			adView.a();
		}

	}

	/**
	 * Runs on the timer thread; tileOrder and the drag state are changed on the main thread, where
	 * touches use them. Emptying tileOrder makes onTouchEvent ignore input and lets refreshPieces
	 * hide the tray. Clearing splitDone and setting needsRebuild make the start button rebuild the
	 * board.
	 */
	private void onTimeUp() {
		// Cleared on the timer thread right away, so a start press waits for a new split.
		splitDone = false;
		gameHandler.post(new Runnable() {
			public void run() {
				// The old list is emptied too, so any other reference to it sees no tiles.
				tileOrder.removeAll(tileOrder);
				tileOrder = new ArrayList<Integer>();
				dragIndex = -1;
				selectedIndex = -1;
				refreshPieces();
				retryButton.setVisibility(View.GONE);
				dragImage.setVisibility(View.GONE);
				gameViewLayout.setVisibility(View.GONE);
				startButton.setVisibility(View.VISIBLE);
				mainImage.setVisibility(View.VISIBLE);
				winText.setVisibility(View.GONE);
				timeOutText.setVisibility(View.VISIBLE);
				timeText.setText("00:00");
				timer.stopped = true;
				needsRebuild = true;
			}
		});
		// Plays on the timer thread, not through a handler.
		AppHelper.playSound(4);
	}

	/**
	 * One thread per round. Mode 1 counts down from a per-grid limit and other modes count up;
	 * both loops poll stopped once a second.
	 */
	class GameTimer extends Thread {
		public boolean stopped = false;

		private int minutes = 0;
		private int seconds = 0;

		public void run() {
			resetTime();

			if (app.mode == 1) {
				countDown();
			} else {
				countUp();
			}
		}

		/**
		 * Puts the start value on the clock and shows it as two-digit mm:ss. Mode 1 gives 01:30
		 * for grid 5, 03:00 for grid 6 and 06:00 for grid 7, and other modes give 00:00.
		 */
		public void resetTime() {
			if (app.mode == 1) {
				if (gridSize == 5) {
					minutes = 1;
					seconds = 30;
				} else if (gridSize == 6) {
					minutes = 3;
					seconds = 00;
				} else if (gridSize == 7) {
					minutes = 6;
					seconds = 00;
				}
			} else {
				seconds = 0;
				minutes = 0;
			}

			String m = minutes > 9 ? minutes + "" : "0" + minutes;
			String s = seconds > 9 ? seconds + "" : "0" + seconds;

			final String text = m + ":" + s;
			timeHandler.post(new Runnable() {
				public void run() {
					// Skipped once stopped, so a late update cannot overwrite the win or time-out
					// screen.
					if (!GameTimer.this.stopped) {
						timeText.setText(text);
					}
				}
			});
		}

		/**
		 * Zero is checked before counting down, so 00:01 shows 00:00 and a second later onTimeUp
		 * runs. A borrow turns 01:00 into 00:59.
		 */
		public void countDown() {
			while (!stopped) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}

				if (stopped)
					break;

				if (seconds == 0 && minutes == 0) {
					onTimeUp();
					break;
				}

				if (seconds > 0) {
					seconds -= 1;
				} else {
					minutes -= 1;
					seconds = 59;
				}

				String m = minutes > 9 ? minutes + "" : "0" + minutes;
				String s = seconds > 9 ? seconds + "" : "0" + seconds;

				final String text = m + ":" + s;
				timeHandler.post(new Runnable() {
					public void run() {
						if (!GameTimer.this.stopped) {
							timeText.setText(text);
						}
					}
				});
			}
		}

		public void countUp() {
			while (!stopped) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}

				// Checked again after the sleep, so a stop during the sleep adds no extra second.
				if (stopped)
					break;

				seconds += 1;
				if (seconds == 60) {
					seconds = 0;
					minutes += 1;
				}

				// Minutes wrap, so 59:59 is followed by 00:00.
				if (minutes == 60)
					minutes = 0;

				String m = minutes > 9 ? minutes + "" : "0" + minutes;
				String s = seconds > 9 ? seconds + "" : "0" + seconds;

				final String text = m + ":" + s;
				timeHandler.post(new Runnable() {
					public void run() {
						if (!GameTimer.this.stopped) {
							timeText.setText(text);
						}
					}
				});
			}
		}
	}

}
