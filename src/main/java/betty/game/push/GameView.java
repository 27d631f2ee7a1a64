/*
 * Draws the current level grid from the game logic onto a surface from a background GameThread,
 * using tile bitmaps scaled to a square cell size derived from screen width and mCellCount. Touch
 * input goes through a GestureDetector: scrolls shift the grid offset and single taps become cell
 * coordinates passed to the game logic. The holder object doubles as the lock for the game logic,
 * scroll offsets, bitmaps and thread flags, which the UI thread and drawing thread share. Surface
 * and activity callbacks stop and join the old thread before a new one starts, so at most one
 * GameThread draws at a time.
 */
package betty.game.push;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

public class GameView extends SurfaceView implements SurfaceHolder.Callback, GestureDetector.OnGestureListener {
	GameThread mThread;
	public SurfaceHolder mHolder;
	GameLogic mGameLogic;
	GestureDetector mGestureDetector;
	Bitmap mBox, mBoxOn, mGround, mMover, mTarget, mWall;
	int mCellWidth, mCellHeight;
	int mScrollX = 0, mScrollY = 0;
	int mCellCount;
	int mScrWidth;
	boolean mSurfaceCreated = false;
	MainActivity mMainActivity;
	Context mContext;

	/**
	 * Zoom step: starting from 8, a diff of -2 gives 6 and is accepted, while another -2 gives 4
	 * and is ignored; the accepted range is 5 to 40 cells across.
	 */
	public void changeCellCount(int pDiff) {
		int aNewCellCount = mCellCount + pDiff;
		if (4 < aNewCellCount && aNewCellCount <= 40) {
			mCellCount = aNewCellCount;
			
			prepareResources();
		}
	}

	void prepareResources() {
		synchronized (mHolder) {
			// Integer division, so a 720 px wide screen with 8 cells gives 90 px cells; cells are
			// kept square.
			mCellWidth = mScrWidth/mCellCount;
			mCellHeight = mCellWidth;
			
			mBox   = scaleBitmap(mCellWidth, mCellHeight, R.drawable.box);
			mBoxOn = scaleBitmap(mCellWidth, mCellHeight, R.drawable.boxon);
			mGround= scaleBitmap(mCellWidth, mCellHeight, R.drawable.ground);
			mMover = scaleBitmap(mCellWidth, mCellHeight, R.drawable.mover);
			mTarget= scaleBitmap(mCellWidth, mCellHeight, R.drawable.target);
			mWall  = scaleBitmap(mCellWidth, mCellHeight, R.drawable.wall);
		}
	}

	/**
	 * Decodes the full resource on each call and scales it with filtering off, so every tile is
	 * rebuilt whenever the cell count changes.
	 */
	Bitmap scaleBitmap(int pWidth, int pHeight, int pResId) {
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), pResId), pWidth, pHeight, false);		
	}

	public GameView(Activity context, GameLogic gl) {
		super(context);
mMainActivity = (MainActivity) context;
		mContext = context;
		mGameLogic = gl;
		Log.i("GameView", "ctor");
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		mHolder = holder;
		mGestureDetector = new GestureDetector(context, this);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		int version = Build.VERSION.SDK_INT; 
		// Display.getSize exists from API 13 on; older devices fall back to the deprecated
		// getWidth.
		if (Build.VERSION_CODES.HONEYCOMB_MR2 <= version) {
		    Point size = new Point();
		    disp.getSize(size);
		    mScrWidth = size.x;
		} else {
			mScrWidth = disp.getWidth(); 
		}

		mCellCount = 8;
		prepareResources();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("surface", "surfaceCreated");
		// A surface can be recreated while a previous thread still runs, so it is told to stop and
		// is joined before being replaced.
		if (mThread != null) {
			synchronized (mHolder) {
				mThread.mPause = true;
				mThread.mStop  = true;
			}
            try {
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mThread = new GameThread(mHolder, mMainActivity);
		// The thread starts paused and is unpaused under the lock, so the flag and mSurfaceCreated
		// change together from onResume's view.
		mThread.mPause = true;
		mThread.start();
		synchronized (mHolder) {
			mThread.mPause = false;
			mSurfaceCreated = true;
		}
	}

	public void changeLvSet(int pKind, int pIndex) {
		synchronized (mHolder) {
			mGameLogic.changeLevelSet(pKind, pIndex);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (mHolder) {
			mThread.mPause = true;
		}
	}

	public void undo() {
		synchronized (mHolder) {
			// Undo is passed on only when getPathLength reports no pending path.
			if (mGameLogic.getPathLength() <= 0) {
				mGameLogic.undo();
			}
		}
	}

	class GameThread extends Thread {
		SurfaceHolder mHolder;

		/**
		 * Volatile so the drawing loop sees flag changes made on the UI thread without taking the
		 * lock.
		 */
		volatile boolean mPause = false;
		volatile boolean mStop  = false;

		public GameThread(SurfaceHolder pHolder, Context c) {
			mHolder = pHolder;
		}

		/**
		 * Math.floor on a double keeps taps left of the grid negative: with scroll 30 and 90 px
		 * cells, x 100 gives cell 0, x 10 gives -1 rather than 0.
		 */
		int getCellX(int posX) {
			return (int) Math.floor((posX - mScrollX) / (double) mCellWidth);
		}

		int getCellY(int posY) {
			return (int) Math.floor((posY - mScrollY) / (double) mCellHeight);
		}

		/**
		 * Labels not listed map to null; MOVER and MOVERON share one image.
		 */
		Bitmap getBitmap(char pLabel) {
			Bitmap b;
			switch(pLabel) {
			case GameLogic.GROUND:	b = mGround; break;
			case GameLogic.WALL:	b = mWall; break;
			case GameLogic.MOVER:
			case GameLogic.MOVERON:	b = mMover; break;
			case GameLogic.BOX:	b = mBox; break; 
			case GameLogic.BOXON:	b = mBoxOn; break;
			case GameLogic.TARGET:	b = mTarget; break;
			default: b = null;
			}
			return b;
		}

		void singleTapUp(int xPos, int yPos) {
			// Taps are ignored while getPathLength reports a pending path.
			if (mGameLogic.getPathLength() <= 0) {
				int x = getCellX(xPos), y = getCellY(yPos);
				mGameLogic.singleTapUp(x, y);
			}
		}

		@Override
		public void run() {
			while (!mStop) {
				if (!mPause) {
					Canvas canvas = mHolder.lockCanvas();
					try {
						synchronized (mHolder) {
							// Rechecked under the lock because surfaceDestroyed may have paused
							// the thread after the outer check; continue still runs the finally
							// block and posts the canvas.
							if (mPause) {
								continue;
							}
							Paint aPaint = new Paint();
aPaint.setStyle(Paint.Style.FILL);
aPaint.setColor(Color.BLACK);
canvas.drawPaint(aPaint);

							aPaint.setStyle(Paint.Style.STROKE);
							aPaint.setStrokeWidth(1);
							aPaint.setColor(Color.MAGENTA);
							aPaint.setTextSize(20);
							char[][] aLevel = mGameLogic.getCurLevelState();
							int ii, jj;
							// Row index ii sets y and column index jj sets x: with 90 px cells and
							// scroll (30, 100), row 2 column 3 is drawn at (300, 280).
							for (ii=0; ii < aLevel.length; ii++) {
								char[] curRow = aLevel[ii];
								for (jj=0; jj < curRow.length; jj++) {
									Bitmap bm = getBitmap(curRow[jj]);
									canvas.drawBitmap(bm,
											mScrollX + (mCellWidth * jj),
											mScrollY + (mCellHeight * ii), null);
								}
							}
						}
					} catch (Exception e) {
						// any drawing failure ends the drawing thread
						return;
					} finally {
						// do this in a finally so that if an exception is thrown
						// during the above, we don't leave the Surface in an
						// inconsistent state
						if (canvas != null) {
							mHolder.unlockCanvasAndPost(canvas);
						}
					}
				}
			}
		}
	}

	public void prepare(int lv) {
		synchronized (mHolder) {
			mGameLogic.prepare(lv);
		}
		
		// Every level start resets the grid offset, and these writes happen outside the lock.
		mScrollX = 30;
		mScrollY = 100;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.i("GestureDetector", "onFling " + velocityX + " " + velocityY);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		boolean aResult = false;
		// Moves under 6 px on both axes are not consumed; distance is previous minus current
		// position, so subtracting makes the grid follow the finger.
		if (6.0f <= Math.abs(distanceY) || 6.0f <= Math.abs(distanceX)) {
			synchronized (mHolder) {
				aResult = true;
				mScrollX -= (int) distanceX;
				mScrollY -= (int) distanceY;
			}
		}
		return aResult;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.i("GestureDetector", "onSingleTapUp");
		synchronized (mHolder) {
			mThread.singleTapUp((int) e.getX(), (int) e.getY());
		}
		return true;
	}

	public void onPause() {
		Log.i("surface", "onPause");
		if (mThread != null) {
			synchronized (mHolder) {
				mThread.mPause = true;
				mThread.mStop  = true;
			}
            try {
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void onResume() {
		Log.i("surface", "onResume");
		boolean aRecreate = false;
		synchronized (mHolder) {
			// Restarts only a thread that was stopped after a surface existed; on the first resume
			// mThread is null and surfaceCreated starts drawing instead.
			if ((mThread != null) && (mThread.mStop) && (mSurfaceCreated))
				aRecreate = true;
		}
		if (aRecreate) {
			mThread = new GameThread(mHolder, mMainActivity);
			mThread.mPause = true;
			mThread.start();
			synchronized (mHolder) {
				mThread.mPause = false;
			}
		}
	}

	public void onStop() {
		Log.i("surface", "onStop");
		if (mThread == null)
			return;
		synchronized (mHolder) {
			mThread.mPause = true;
			mThread.mStop  = true;
		}
        try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void onRestart() {
		Log.i("surface", "onRestart");
	}
}
