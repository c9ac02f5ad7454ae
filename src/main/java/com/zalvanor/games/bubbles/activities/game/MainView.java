/*
 * Runs the game screen: it sizes a 12 by 12 grid from the display metrics, draws the grid lines on
 * a SurfaceView, places bubble views in a RelativeLayout, and shows the level, colour count and
 * elapsed time. The constructor must run before launch, because it sets the static instance,
 * activity, metrics, cell size and margins that every static helper reads. Most state is static
 * and shared with other classes through accessors such as computeXPos, addBubble, getGrid and
 * incAnimations. newGame reads the saved settings and builds a grid. endGrid waits for animations
 * to finish and shows a two second dialog before notifying the listener, and nextGrid advances the
 * settings and starts the next grid.
 */
package com.zalvanor.games.bubbles.activities.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalvanor.games.bubbles.IMainActivityListener;
import com.zalvanor.games.bubbles.MainActivity;
import com.zalvanor.games.bubbles.R;
import com.zalvanor.games.bubbles.activities.configuration.ConfigurationActivity;
import com.zalvanor.games.bubbles.tools.IConfirmationListener;
import com.zalvanor.games.bubbles.tools.Timer;
import com.zalvanor.games.bubbles.tools.Tools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainView {

	/**
	 * Set by the constructor, so it stays null until a MainView is built, and each new MainView
	 * replaces it.
	 */
	private static MainView instance_ = null;
	
	public static MainView instance() {
		return instance_;
	}
	
	private final static Logger logger_ = LoggerFactory.getLogger(MainView.class);

	/**
	 * Nb Cols, rows
	 */
	private final static int nbCols_ = 12;
	private final static int nbRows_ = 12;

	/**
	 * Level min and max
	 */
	private final static int levelMin_ = 1;
	private final static int levelMax_ = 35;

	/**
	 * Colors min and max
	 */
	private final static int colorsMin_ = 2;
	
	/**
	 * Layouts
	 */
	private static Activity activity_ = null;
	private RelativeLayout mainLayout_ = null;

	/**
	 * Bubbles colors
	 */
	private static int[] colors_ = { R.drawable.bubble_light_blue,
			R.drawable.bubble_light_green, R.drawable.bubble_magenta,
			R.drawable.bubble_yellow, R.drawable.bubble_brown,
			R.drawable.bubble_gray, R.drawable.bubble_dark_green,
			R.drawable.bubble_dark_red, R.drawable.bubble_dark_blue,
			R.drawable.bubble_pink, R.drawable.bubble_white,
			R.drawable.bubble_black };
	
	/**
	 * Equals the number of bubble drawables, 12; nextGrid stops adding colours once nbColors_
	 * reaches it.
	 */
	private final static int colorsMax_ = colors_.length;

	/**
	 * newGame caps this at colors_.length, so a saved setting of 15 becomes 12.
	 */
	private static int nbColors_;
	private static int level_;
	
	/**
	 * Current grid
	 */
	private static Grid gridRef_ = null;
	/**
	 * grid_ is the grid being played; restart builds a new Grid from gridRef_ instead of handing
	 * out gridRef_ itself, so gridRef_ can be reused for any number of restarts.
	 */
	private static Grid grid_ = null;

	/**
	 * Game Layout (with background and all bubbles)
	 */
	private static RelativeLayout gridLayout_;
	private static ImageView frameView_;

	/**
	 * Game Layout margins
	 */
	private static int cellSize_;
	/**
	 * Both margins, together with cellSize_, convert between grid cells and pixel positions in
	 * computeXPos, computeYPos, computeGridCol and computeGridRow.
	 */
	private static int leftMargin_; // left margin
	private static int topMargin_; // top margin

	/**
	 * Activity listener
	 */
	private static IMainActivityListener listener_;

	/**
	 * Level and colors count
	 */
	private static TextView levelView_;
	private static TextView colorsView_;
	private AdsBanner adsBanner_;

	/**
	 * Timer management.
	 */
	private Timer timer_ = null;
	private TextView timerView_;

	/**
	 * Static fields are overwritten here, so the last MainView built decides what every static
	 * helper returns.
	 */
	public MainView(Activity activity) {
		instance_ = this;
		activity_ = activity;

		mainLayout_ = (RelativeLayout) activity_.findViewById(R.id.mainLayout);
		mainLayout_.setVisibility(View.INVISIBLE);

		gridLayout_ = (RelativeLayout) activity_.findViewById(R.id.gridLayout);

		levelView_ = (TextView) activity_.findViewById(R.id.level);
		colorsView_ = (TextView) activity_.findViewById(R.id.colors);

		adsBanner_ = new AdsBanner(activity_);

		/**
		 * Calculate margins and cells size
		 */
		metrics_ = activity_.getResources().getDisplayMetrics();
		logger_.debug("metrics={}", metrics_);

		// Cells are square and sized by the tighter dimension; on a 1080 by 1920 screen maxWidth
		// is 1070/12 = 89 and maxHeight is 1910/12 = 159, so cellSize is 89.
		int maxWidth = (metrics_.widthPixels - 10) / nbCols_;
		int maxHeight = (metrics_.heightPixels - 10) / nbRows_;
		cellSize_ = Math.min(maxWidth, maxHeight);

		// Centres the grid horizontally: (1080 - 89*12)/2 = 6 px on the screen above, while the
		// top margin stays fixed at 10 px.
		leftMargin_ = (metrics_.widthPixels - cellSize_ * nbCols_) / 2;
		topMargin_ = 10;

		logger_.debug("cellSize={}, leftMargin={}", cellSize_, leftMargin_);

		/**
		 * Frame view initalization with the main frame corresponding to the
		 * grid area.
		 */
		frameView_ = new ImageView(activity);
		frameView_.setImageResource(R.drawable.frame);

		// Runs after cellSize_ and the margins are set, because the surface callback calls
		// computeXPos and computeYPos.
		initBackground();
		initButtons();
		TextView versionView = (TextView) activity_
				.findViewById(R.id.versionText);
		versionView.setText(MainActivity.instance().getVersion());

		timerView_ = (TextView) activity_.findViewById(R.id.timeText);
		timer_ = new Timer(new Timer.ITimerListener() {

			@Override
			public void valueChanged(final int value) {
				// The listener's TextView update is posted with runOnUiThread, since Android views
				// may only be changed on the UI thread.
				activity_.runOnUiThread(new Runnable() {
					public void run() {
						timerView_.setText(getTimerValue(value));
					}
				});
			}
		});

	}

	/**
	 * Stores the listener before newGame, because the button handlers and endGrid call listener_.
	 */
	public void launch(Activity activity, IMainActivityListener listener) {
		listener_ = listener;

		mainLayout_.setVisibility(View.VISIBLE);

		adsBanner_.adsRequestFreshAd(activity);

		newGame();
		
		timer_.start();
	}

	public void newGame() {
		nbColors_ = Math.min(colors_.length, ConfigurationActivity.getNbColors(activity_));
		colorsView_.setText("" + nbColors_);
		
		level_ = ConfigurationActivity.getLevel(activity_);
		levelView_.setText("" + level_);
		
		// Generate a new grid for the current level.
		grid_ = new Grid(level_, nbCols_, nbRows_);
		
		// Kept so the restart button can rebuild the grid as it was when it was generated.
		gridRef_ = new Grid(grid_);
		
		startGame();
	}
	
	/*
	 * Initilize the color layout with the number of colors
	 */
	public static void initColors(Context context, TableRow tableRow, int nbColors) {
		tableRow.removeAllViews();
		for (int i = 0; i < nbColors; i++) {
			ImageView image = new ImageView(context);

			image.setImageResource(colors_[i]);
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
			
			params.gravity = Gravity.CENTER;
			params.leftMargin = dip2px(2);
			
			image.setMaxHeight(dip2px(8));
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			tableRow.addView(image, params);
		}
	
	}
	
	/*
	 * Start the new game with the current grid
	 */
	public void startGame() {
		// Shared by newGame and the restart confirmation, so both redraw every bubble and set the
		// elapsed time back.
		showGrid(grid_);
		
		timer_.reset();
	}

	/**
	 * Initialize all buttons
	 */
	private void initButtons() {

		// Get buttons from bottom layout
		LinearLayout layout = (LinearLayout) mainLayout_
				.findViewById(R.id.bottomLayout);

		// New Grid button has been clicked
		ImageView button = (ImageView) layout
				.findViewById(R.id.gameNewGrid);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener_.newGame();
			}
		});

		// Restart Grid button has been clicked
		button = (ImageView) layout
				.findViewById(R.id.gameRestartGrid);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String title = String.format(activity_.getString(R.string.restart_grid), 10); 
				Tools.confirmationBox(activity_, title, new IConfirmationListener() {

					@Override
					public void validate() {
						
						// Only runs if the user confirms; cancel leaves the current grid
						// untouched.
						grid_ = new Grid(gridRef_);
						startGame();
					}

					@Override
					public void cancel() {
						
					}});
			}
		});

		// Help button has been clicked
		button = (ImageView) layout.findViewById(R.id.gameHelp);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener_.help();
			}
		});

		// Quit button has been clicked
		button = (ImageView) layout.findViewById(R.id.gameQuit);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener_.quitGame();
			}
		});

	}

	private static DisplayMetrics metrics_;

	/**
	 * Convert DIP value into pixel value
	 * 
	 * @param dip
	 */
	public static int dip2px(final int dip) {
		// Scales by the screen density, so with a density of 2.0, dip2px(8) returns 16 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, metrics_));
	}

	/**
	 * Initialize background grid.
	 */
	private void initBackground() {
		/**
		 * Create surface view and prepare to write on it.
		 */
		SurfaceView surfaceView = (SurfaceView) activity_
				.findViewById(R.id.surfaceView);
		final SurfaceHolder holder_ = surfaceView.getHolder();
		// The surface needs to be created in a callback.
		holder_.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {

				// lockCanvas can return null when the surface is not ready, in which case nothing
				// is drawn.
				Canvas canvas = holder_.lockCanvas();
				if (canvas == null) {
					return;
				}
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeWidth(1);
			
				// Draw the vertical lines
				int xposStart = MainView.computeXPos(1);
				int yposStart = MainView.computeYPos(1);
				int xposEnd = MainView.computeXPos(nbCols_-1);
				int yposEnd = MainView.computeYPos(nbRows_-1);
				logger_.debug("start={},{} / end={},{}", xposStart, yposStart, xposEnd, yposEnd);
			
				for (int col = 1; col < nbCols_; col++) {
					int xpos = MainView.computeXPos(col);
					
					canvas.drawLine(xpos, yposStart, xpos, yposEnd, paint);
				}

				// Draw the horizontal lines
				for (int row = 1; row < nbRows_; row++) {
					int ypos = MainView.computeYPos(row);
					
					canvas.drawLine(xposStart, ypos, xposEnd, ypos, paint);
				}

				// Must pair with lockCanvas, otherwise the lines are never shown and the surface
				// stays locked.
				holder_.unlockCanvasAndPost(canvas);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				// Ignored.
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Ignored.
			}
		});
	}

	/**
	 * Clears the layout first so a restarted or new grid does not stack on old views; empty cells
	 * return null and are skipped.
	 */
	private void showGrid(Grid grid) {
		gridLayout_.removeAllViews();

		for (int col = 0; col < grid.getNbCols(); col++) {
			for (int row = 0; row < grid.getNbRows(); row++) {
				BubbleView bubbleView = grid.getBubbleView(col, row);
				if (bubbleView != null) {
					addBubble(bubbleView);
				}
			}
		}
	}

	/**
	 * Places the bubble at its own pixel coordinates by using layout margins as absolute offsets
	 * inside gridLayout_.
	 */
	public static void addBubble(BubbleView bubbleView) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = bubbleView.getXpos();
		params.topMargin = bubbleView.getYpos();

		gridLayout_.addView(bubbleView, params);
	}

	public static void removeBubble(BubbleView bubbleView) {
		gridLayout_.removeView(bubbleView);
	}

	public static int getNbCols() {
		return nbCols_;
	}

	public static int getNbRows() {
		return nbRows_;
	}

	/**
	 * For example, column 3 maps to 3*89 + 6 = 273 px with the sizes above.
	 */
	public static int computeXPos(int col) {
		return col * (MainView.getCellSize()) + leftMargin_;
	}

	public static int computeYPos(int row) {
		return row * (MainView.getCellSize()) + topMargin_;
	}

	/**
	 * Inverse of computeXPos, truncating toward zero: x = 300 gives (300-6)/89 = 3, and x from -6
	 * to -1 also gives column 0.
	 */
	public static int computeGridCol(int xpos) {
		return (xpos - leftMargin_) / MainView.getCellSize();
	}

	public static int computeGridRow(int ypos) {
		return (ypos - topMargin_) / MainView.getCellSize();
	}

	public static int getCellSize() {
		return cellSize_;
	}

	public static Grid getGrid() {
		return grid_;
	}

	public static ViewGroup getGridLayout() {
		return gridLayout_;
	}

	public static View getFrameView() {
		return frameView_;
	}
	
	public static int getNbColors() {
		return nbColors_;
	}

	public static int[] getColors() {
		return colors_;
	}

	/**
	 * Polls on one background thread and sleeps on another, so the UI thread is never blocked
	 * while waiting.
	 */
	public void endGrid() {
		
		Runnable showEndDialog = new Runnable() {

			@Override
			public void run() {
				final Dialog dialog = new Dialog(activity_);
	            dialog.setCancelable(false);
	            
	            dialog.setContentView(R.layout.empty_dialog);			
				String title = activity_.getString(R.string.level) + " " + level_ +
						" " + activity_.getString(R.string.completed) + " " + activity_.getString(R.string.in) +
						" " + MainView.getFullTimerValue(timer_.getValue());
	            
				dialog.setTitle(title);
		        dialog.show();        
				 
				new Thread(new Runnable()
				{
					public void run()
					{
						// Keeps the completion dialog up for two seconds before dismissing it and
						// calling gridCompleted on the UI thread.
						sleep(2000);
						
						// Close the dialog and notify the listener
						activity_.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dialog.dismiss();
							listener_.gridCompleted();
						}});
					}
				}).start();
			}};

		new Thread(new Runnable()
		{
			public void run()
			{
				// Polls every 100 ms until the animation count drops to zero, so the end dialog
				// appears only after the last bubble animation. The count is volatile, as this
				// background thread reads it while incAnimations and decAnimations change it on the
				// UI thread.
				while (nbAnimations_ > 0) {
					// Wait for animations to be completed			
					sleep(100);
				}
				
				// Show the end dialog on the UI thread
				activity_.runOnUiThread(showEndDialog);}
		}).start();
	}
	
	/**
	 * An interrupt only prints the stack trace and returns early; the polling loop then simply
	 * checks the count again.
	 */
	private static void sleep(int delay) {
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Saves the new settings, then newGame reads them back. At level 35 with 4 colours the next
	 * grid is level 1 with 5 colours. At level 35 with all 12 colours nothing changes, so the same
	 * level is played again.
	 */
	public void nextGrid() {
		
		if (level_ < MainView.getLevelMax()) {
			ConfigurationActivity.setLevel(MainActivity.instance(), level_+1);
		}
		else if (nbColors_ < colorsMax_) {
			ConfigurationActivity.setLevel(MainActivity.instance(), 1);
			ConfigurationActivity.setNbColors(MainActivity.instance(), nbColors_+1);
		}
		newGame();
	}

	private static volatile int nbAnimations_ = 0;
	
	public static void incAnimations() {
		nbAnimations_++;
	}
	
	public static void decAnimations() {
		nbAnimations_--;
	}
	
	public static int getNbAnimations() {
		return nbAnimations_;
	}

	public static int getLevelMin() {
		return levelMin_;
	}

	public static int getLevelMax() {
		return levelMax_;
	}

	public static int getColorsMin() {
		return colorsMin_;
	}

	public static int getColorsMax() {
		return colorsMax_;
	}

	public void pauseTimer() {
		timer_.pauseTimer();
	}

	public void resumeTimer() {
		timer_.resumeTimer();
	}

	/**
	 * Pads with spaces so the leading unit keeps a fixed width: 3725 s gives " 1:02:05s", 65 s
	 * gives " 1:05s", and 7 s gives " 7s".
	 */
	private String getTimerValue(int value) {
		StringBuilder res = new StringBuilder();
		int hh = value / 3600;
		if (hh > 0) {
			if (hh >= 10) {
				res.append(hh/10);
			}
			else {
				res.append(" ");
			}
			res.append(hh % 10 + ":");
		}
		int mm = (value % 3600) / 60;
		if ((mm > 0) || (hh > 0)) {
			if ((hh <= 0) && (mm < 10)) {
				res.append(" ");
			}
			else {
				res.append(mm/10);
			}
			res.append(mm % 10 + ":");
		}
		int ss = value % 60;
		// Seconds get a leading zero only when a larger unit is shown, so 65 s yields "05s" after
		// the minutes.
		if ((ss < 10) && (hh <= 0) && (mm <= 0)) {
			res.append(" ");
		}
		else {		
			res.append(ss/10);
		}
		res.append(ss % 10 + "s");
		return res.toString();
	}
	
	/**
	 * Writes units without padding for the completion dialog: 3725 s gives "1h 2min 5s", 65 s
	 * gives "1min 5s", and 3605 s keeps "0min" as "1h 0min 5s".
	 */
	private static String getFullTimerValue(int value) {
		StringBuilder res = new StringBuilder();
		int hh = value / 3600;
		if (hh > 0) {
			if (hh >= 10) {
				res.append(hh/10);
			}
			res.append(hh % 10 + "h ");
		}
		int mm = (value % 3600) / 60;
		if ((mm > 0) || (hh > 0)) {
			if (mm >= 10) {
				res.append(mm/10);
			}
			res.append(mm % 10 + "min ");
		}
		int ss = value % 60;
		if (ss >= 10) {
			res.append(ss/10);
		}
		res.append(ss % 10 + "s");
		return res.toString();
	}

	/**
	 * adsBanner_ is checked for null before it is destroyed, while timer_ is used without a check
	 * because the constructor always creates it.
	 */
	public void destroy() {
		if (adsBanner_ != null) {
			adsBanner_.destroy();
		}
		timer_.stopTimer();
	}

}
