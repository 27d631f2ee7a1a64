/*
 * Plays MainActivity's box-pushing game under Robolectric by touching its GameView and clicking
 * its buttons, menus and dialogs, then checks the activity's title, GameLogic's level grid and
 * sound pool. Each test launches through Launcher, caches the activity, view and logic, and moves
 * the main looper's clock so delayed walking steps and dialog dismissals run. Titles follow the
 * pattern set name, level, state, pushes and moves, as in "m1 Lv0 Push! push:0,move:0". Saved
 * progress lives in the app's private file last_level.txt, which the restore test also writes
 * directly.
 */
package betty.game.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	ActivityController<MainActivity> controller;
	MainActivity activity;
	GameView view;
	GameLogic logic;

	void launch() {
		controller = Launcher.launch();
		activity = controller.get();
		view = activity.mGameView;
		logic = activity.mGameLogic;
	}

	void touch(int action, float x, float y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Taps the middle of cell (x, y) at screen pixels. */
	void tap(int x, int y) {
		// Centre of the cell in screen pixels: the board's scroll offset plus whole cells plus
		// half a cell; with a scroll of 30 and cells 40 wide, x = 4 gives 30 + 160 + 20 = 210.
		float px = view.mScrollX + view.mCellWidth * x + view.mCellWidth / 2f;
		float py = view.mScrollY + view.mCellHeight * y + view.mCellHeight / 2f;
		touch(MotionEvent.ACTION_DOWN, px, py);
		touch(MotionEvent.ACTION_UP, px, py);
	}

	char cell(int x, int y) {
		// The grid is indexed row first, so cell (x, y) is mLevel[y][x].
		return logic.mLevel[y][x];
	}

	String title() {
		return activity.getTitle().toString();
	}

	/**
	 * Advances the main looper's clock by ms, running each message that falls due in that window,
	 * such as the steps of a walk.
	 */
	void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Fills a fresh RoboMenu through onCreateOptionsMenu so findItem can return the real item for
	 * the id, then selects it as a user would.
	 */
	void menu(int id) {
		RoboMenu options = new RoboMenu(activity);
		activity.onCreateOptionsMenu(options);
		activity.onOptionsItemSelected(options.findItem(id));
	}

	/**
	 * Writes the progress file the activity reads at startup, in the form level index, comma, set
	 * file name.
	 */
	static void save(String data) throws Exception {
		FileOutputStream os = RuntimeEnvironment.getApplication().openFileOutput("last_level.txt", Context.MODE_PRIVATE);
		os.write(data.getBytes());
		os.close();
	}

	@Test
	public void launchShowsFirstSetAndLevel() {
		launch();
		assertEquals("m1 Lv0 Push! push:0,move:0", title());
		assertEquals("undo", activity.mUndoButton.getText().toString());
	}

	@Test
	public void tapNextToMoverSteps() {
		launch();
		tap(4, 1);
		assertEquals(GameLogic.MOVER, cell(4, 1));
		assertEquals(GameLogic.GROUND, cell(3, 1));
		assertEquals("m1 Lv0 Push! push:0,move:1", title());
	}

	@Test
	public void tapOnBoxPushesItUnlessBlocked() {
		launch();
		tap(3, 2); // a box behind it
		assertEquals(GameLogic.BOX, cell(3, 2));
		tap(2, 1);
		assertEquals(GameLogic.BOXON, cell(1, 1));
		assertEquals(GameLogic.MOVER, cell(2, 1));
		assertEquals("m1 Lv0 Push! push:1,move:1", title());
		assertTrue(shadowOf(logic.mSoundPool).wasResourcePlayed(R.raw.pushbox));
		tap(1, 1); // a wall behind it
		assertEquals(GameLogic.BOXON, cell(1, 1));
		assertEquals(GameLogic.MOVER, cell(2, 1));
	}

	@Test
	public void tapOnFarCellWalksShortestPath() {
		launch();
		tap(1, 3); // shut off by boxes
		// The unreachable tap starts no walk, so after half a second the mover is still at its
		// start.
		idle(500);
		assertEquals(GameLogic.MOVER, cell(3, 1));
		tap(4, 3);
		idle(100);
		// After 100 ms only the first step of the walk has run, so the walk is still going when
		// undo is clicked below.
		assertEquals(GameLogic.MOVER, cell(4, 1));
		activity.mUndoButton.performClick(); // ignored while walking
		idle(500);
		assertEquals(GameLogic.MOVER, cell(4, 3));
		assertEquals("m1 Lv0 Push! push:0,move:5", title());
	}

	@Test
	public void lastBoxOnTargetClearsLevel() {
		launch();
		// Level 1 is expected to be one push from done, so the single push below clears it.
		menu(R.id.menu_next);
		tap(2, 1);
		assertEquals("m1 Lv1 Done! push:1,move:1", title());
		assertEquals("next level", activity.mUndoButton.getText().toString());
		assertTrue(shadowOf(logic.mSoundPool).wasResourcePlayed(R.raw.excellent));
		tap(1, 1);
		assertEquals("USE MENU TO PLAY THE NEXT LEVEL", ShadowToast.getTextOfLatestToast());
		activity.mUndoButton.performClick();
		assertEquals("m1 Lv2 Push! push:0,move:0", title());
		assertEquals("undo", activity.mUndoButton.getText().toString());
	}

	@Test
	public void undoRevertsWholePush() {
		launch();
		tap(2, 1);
		activity.mUndoButton.performClick();
		assertEquals(GameLogic.BOX, cell(2, 1));
		assertEquals(GameLogic.TARGET, cell(1, 1));
		assertEquals(GameLogic.MOVER, cell(3, 1));
	}

	@Test
	public void menuRestartsOrChangesLevel() {
		launch();
		menu(R.id.menu_prev);
		assertEquals("m1 Lv0 Push! push:0,move:0", title());
		menu(R.id.menu_next);
		assertEquals("m1 Lv1 Push! push:0,move:0", title());
		tap(2, 1);
		menu(R.id.menu_restart);
		assertEquals("m1 Lv1 Push! push:0,move:0", title());
		assertEquals(GameLogic.BOX, cell(2, 1));
		menu(R.id.menu_prev);
		assertEquals("m1 Lv0 Push! push:0,move:0", title());
	}

	/**
	 * Opens a set-choosing dialog from the menu, checks how many sets it lists and clicks entry
	 * which; a negative which leaves the dialog open for the caller.
	 */
	AlertDialog pickSet(int menuId, int expectedItems, int which) {
		menu(menuId);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(expectedItems, dialog.getListView().getAdapter().getCount());
		if (which >= 0)
			shadowOf(dialog).clickOnItem(which);
		return dialog;
	}

	@Test
	public void setDialogsLoadPickedSet() {
		launch();
		pickSet(R.id.menu_changelv0, 4, 2);
		assertEquals("m3 Lv0 Push! push:0,move:0", title());
		assertEquals("#.  .#", String.valueOf(logic.mLevel[1]));
		pickSet(R.id.menu_changelv1, 11, 10);
		assertEquals("s11 Lv0 Push! push:0,move:0", title());
		assertEquals("#.$@#", String.valueOf(logic.mLevel[1]));
		AlertDialog dialog = pickSet(R.id.menu_changelv1, 11, -1);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		assertEquals("s11 Lv0 Push! push:0,move:0", title());
	}

	@Test
	public void zoomChangesTileSizeWithinRange() {
		launch();
		// The zoom buttons carry framework ids, so they are looked up by name in the android
		// package at run time.
		int id = Resources.getSystem().getIdentifier("zoomIn", "id", "android");
		activity.mZoomCtrls.findViewById(id).performClick();
		assertEquals(6, view.mCellCount);
		// Tile bitmaps are scaled to the screen width over the cell count: 320 / 6 = 53 pixels.
		assertEquals(320 / 6, view.mBox.getWidth());
		activity.mZoomCtrls.findViewById(id).performClick(); // 4 cells is out of range
		assertEquals(6, view.mCellCount);
		id = Resources.getSystem().getIdentifier("zoomOut", "id", "android");
		activity.mZoomCtrls.findViewById(id).performClick();
		assertEquals(8, view.mCellCount);
		assertEquals(320 / 8, view.mBox.getWidth());
	}

	@Test
	public void dragPansBoard() {
		launch();
		// Starting from the launch scroll of 30, 100, the first move shifts the board by 50, 60
		// and the tiny second move is dropped, as the asserts below require.
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		touch(MotionEvent.ACTION_MOVE, 150, 260);
		touch(MotionEvent.ACTION_MOVE, 153, 262); // under 6 px
		touch(MotionEvent.ACTION_UP, 153, 262);
		assertEquals(30 + 50, view.mScrollX);
		assertEquals(100 + 60, view.mScrollY);
	}

	@Test
	public void progressIsSavedAndRestored() throws Exception {
		launch();
		pickSet(R.id.menu_changelv1, 11, 1);
		menu(R.id.menu_next);
		// The set and level picked here must survive a full teardown; the next launch is expected
		// to restore set s02 at level 1.
		controller.pause().stop().destroy();
		launch();
		assertEquals("s02 Lv1 Push! push:0,move:0", title());
		save("7,m2.txt"); // beyond the set's count
		launch();
		assertEquals("m2 Lv0 Push! push:0,move:0", title());
		// An unparseable file falls back to the first set's first level.
		save("bad");
		launch();
		assertEquals("m1 Lv0 Push! push:0,move:0", title());
	}

	@Test
	public void backKeyAsksBeforeExit() {
		launch();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void threadDrawsEachTileAtItsCellAndFollowsLifecycle() throws Exception {
		launch();
		final List<float[]> drawn = new ArrayList<float[]>();
		final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		// Canvas that records each drawBitmap call's bitmap and position instead of drawing, so
		// the frame's tiles can be checked one by one.
		final Canvas canvas = new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				bitmaps.add(bitmap);
				drawn.add(new float[] { left, top });
			}
		};
		final GameView.GameThread[] thread = new GameView.GameThread[1];
		// Built on a holder that hands out the recording canvas, so run paints into it instead of
		// a surface.
		thread[0] = view.new GameThread(new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return canvas;
			}

			@Override
			public void unlockCanvasAndPost(Canvas c) {
				thread[0].mStop = true; // one frame
			}
		}, activity);
		view.mScrollX = 7;
		view.mScrollY = 11;
		// run is called on the test thread rather than started, so the frame is fully drawn before
		// the asserts read the lists.
		thread[0].run();
		int n = 0;
		// Tiles are expected row by row, each at the scroll offset plus its column or row times
		// the cell size, so column 2 of row 1 sits at 7 + 2 × width, 11 + height.
		for (int ii = 0; ii < logic.mLevel.length; ii++)
			for (int jj = 0; jj < logic.mLevel[ii].length; jj++, n++) {
				assertEquals(7 + view.mCellWidth * jj, drawn.get(n)[0], 0);
				assertEquals(11 + view.mCellHeight * ii, drawn.get(n)[1], 0);
				assertEquals(thread[0].getBitmap(logic.mLevel[ii][jj]), bitmaps.get(n));
			}
		assertEquals(n, drawn.size());

		GameView.GameThread running = view.mThread;
		// Pausing is expected to end the running thread before it returns: its stop flag is set
		// and it is no longer alive.
		controller.pause();
		assertTrue(running.mStop);
		assertFalse(running.isAlive());
		// A finished Java Thread cannot be started again, so resume has to build a new one with
		// its stop flag clear.
		controller.resume();
		assertNotSame(running, view.mThread);
		assertFalse(view.mThread.mStop);
	}
}
