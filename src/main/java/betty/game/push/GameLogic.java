/*
 * Runs a box-pushing puzzle. Level sets are read from asset text files into string grids, and each
 * level is parsed into a live grid mLevel plus an unchanged copy mLevelOri that records which
 * cells are targets. Taps go through singleTapUp: a tap next to the mover is handled by
 * moveSingle, while a farther tap gets a shortest route from findPath, which mHandler replays one
 * step every 50 ms. Each move is pushed onto mMoveStack so undo can reverse it, and the counters
 * feed the activity title. The current level and set are saved to a private file so the
 * constructor can resume there.
 */
package betty.game.push;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.Stack;

public class GameLogic {

	public void playPushBox() {
		mSoundPool.play(mPushBoxSound, 1, 1, 0, 0, 1);
	}

	/**
	 * BOXON is a box on a target and MOVERON is the mover standing on a target.
	 */
	public final static char WALL = '#';
	public final static char GROUND = ' ';
	public final static char BOX = '$';
	public final static char MOVER = '@';
	public final static char TARGET = '.';
	public final static char BOXON = '*';
	public final static char MOVERON = '+';
	public int mCurLevel = 0;

	/**
	 * Built-in levels, replaced by loadLevelSet whenever an asset file yields at least one level.
	 */
	String[][] mLevelStr = {
		//level 0
		{"#####",
		 "#@$.#",
		 "#####"},
		//level 1
		{
		"####",
		"#  ###",
		"#  $@#",
		"# *. #",
		"##   #",
		" #####"
		}
	};
	
	/**
	 * mLevelSetNameShow is the set name without its four-character extension, e.g. m1.txt becomes
	 * m1.
	 */
	String mLevelSetName = "m1.txt";
	String mLevelSetNameShow = "m1";
	
	public final String[] mLvSetNames0 = { "m1.txt", "m2.txt", "m3.txt", "m4.txt"};
	public final String[] mLvSetNames1 = { "s01.txt", "s02.txt", "s03.txt", "s04.txt", "s05.txt", "s06.txt", "s07.txt", "s08.txt", "s09.txt", "s10.txt", "s11.txt" };
	
	/**
	 * Index within whichever of the two name arrays holds mLevelSetName; which array it is, is not
	 * stored.
	 */
	public int mCurLvSetIndex = 0;
	

	/**
	 * The activity must be a MainActivity or the cast throws. The saved level is restored only if
	 * the loaded set has that many levels. prepare is not called here, so mLevel stays null until
	 * a caller prepares a level.
	 */
	public GameLogic(Activity act) {		
		mMainActivity = (MainActivity) act;

		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mPushBoxSound = mSoundPool.load(mMainActivity, R.raw.pushbox, 1);
		mDoneSound = mSoundPool.load(mMainActivity, R.raw.excellent, 1);
		
		mCurLevel = 0;
		
		LastLevel aLastLv = loadLastLevel();
		if ( aLastLv == null ) {
			aLastLv = new LastLevel( 0, "m1.txt");
		} else {
			Log.i("LastLv", "lv " + aLastLv.mLevel + " name " + aLastLv.mLevelSetName );
		}
		
		mLevelSetName = aLastLv.mLevelSetName;
		// The name must be at least four characters long or substring throws.
		mLevelSetNameShow = mLevelSetName.substring(0,mLevelSetName.length ()-4);
		mCurLvSetIndex = findLevelSetIndex ();
		// If the asset yields no levels, mLevelStr keeps its previous contents.
		loadLevelSet(mLevelSetName);

		// Example: saved level 5 in a set that loaded 3 levels gives level 0.
		if ( aLastLv.mLevel < mLevelStr.length){
			mCurLevel = aLastLv.mLevel;	// set level to last played
		}
		else{
			mCurLevel = 0 ;
		}
		
		updateTitle();
	}

	public boolean isUndoable() {
		return mMoveStack != null && mMoveStack.size() > 0;
	}

	/**
	 * Keeps each row's own length, so rows can differ. With pOri false, MOVERON becomes plain
	 * MOVER, so the live grid marks only the mover. The original grid keeps the plus sign to
	 * record the target under it.
	 */
	char[][] getLevelFromStr(String[] pStr, boolean pOri) {
		char[][] aLevel = new char[pStr.length][];
		for (int ii = 0; ii < pStr.length; ii++) {
			String aLine = pStr[ii];
			aLevel[ii] = new char[aLine.length()];
			for (int jj = 0; jj < aLine.length(); jj++) {
				char c = aLine.charAt(jj);
				aLevel[ii][jj] = (c == MOVERON && !pOri) ? MOVER : c;
			}
		}
		return aLevel;
	}

	/**
	 * An out-of-range level is ignored. Otherwise undo history, counters and the cleared flag are
	 * reset, then the level is saved so a restart resumes here.
	 */
	public void prepare(int lv) { // parse string
		if (lv < 0 || mLevelStr.length <= lv)
			return;

		mLevel = getLevelFromStr(mLevelStr[lv], false);
		mLevelOri = getLevelFromStr(mLevelStr[lv], true);
		mCurLevel = lv;
		if (mMoveStack == null)
			mMoveStack = new Stack<MoveStep>();
		mMoveStack.clear();
		mBoxMoveCount = 0;
		mMoverMoveCount = 0;
		mCleared = false;
		mMainActivity.mUndoButton.setText("undo");
		updateTitle();
		saveLevel( lv, mLevelSetName );

	}

	/**
	 * Searches the first name list, then the second; an unknown name gives 0. Only the position is
	 * returned, so s03.txt gives 2, the same as m3.txt.
	 */
	int findLevelSetIndex () {
		for(int ii=0;ii<mLvSetNames0.length;ii++){
			if ( mLvSetNames0[ii].equals(mLevelSetName) ){				
				mCurLvSetIndex = ii;
				return ii;
			}
		}
		
		for(int ii=0;ii<mLvSetNames1.length;ii++){
			if ( mLvSetNames1[ii].equals(mLevelSetName) ){				
				mCurLvSetIndex = ii;
				return ii;
			}
		}
		
		return 0;
	}
	
	/**
	 * pKind 0 selects the first name list and any other value the second. An out-of-range index
	 * changes nothing; otherwise play restarts at level 0 of the new set.
	 */
	public void changeLevelSet(int pKind, int pIndex) {
		Log.i("changelv", "changelv kind " + pKind + " index " + pIndex );
		String[] aLvSetNames = pKind == 0 ? mLvSetNames0 : mLvSetNames1;
		if ( pIndex < 0 || pIndex >= aLvSetNames.length)
			return;
		
		mLevelSetName = aLvSetNames[pIndex];	
		mLevelSetNameShow = mLevelSetName.substring(0,mLevelSetName.length ()-4);		
		mCurLvSetIndex = pIndex;
		loadLevelSet(mLevelSetName);
		prepare(0);
	}
	
	/**
	 * Reads one line of the form level,setName. On failure it returns the defaults, or whatever
	 * was parsed before the failure: a line of 7 with no comma gives level 7 with set m1.txt.
	 */
	LastLevel loadLastLevel() {
		int aLevel = 0;
		String aLevelSetName = "m1.txt";
		try {
			FileInputStream is = mMainActivity.openFileInput("last_level.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			String data = reader.readLine();

			if ( data != null )
			{
				Scanner scanner = new Scanner( data );
				scanner.useDelimiter(",");
				aLevel = scanner.nextInt();
				aLevelSetName = scanner.next();					
			}
			
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			return new LastLevel(aLevel, aLevelSetName);
		}

		return new LastLevel(aLevel, aLevelSetName);
	}
	
	/**
	 * Overwrites the file with one line, e.g. 3,s02.txt. Failures are only logged.
	 */
	void saveLevel(int pLevel, String pLevelSetName ) {
		try {			
			FileOutputStream os = mMainActivity.openFileOutput("last_level.txt", Context.MODE_PRIVATE);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
			String str = String.format("%d,%s", pLevel, pLevelSetName);
			writer.write(str);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A level is a run of consecutive lines that each contain at least one WALL, and the first
	 * line without one ends it. Lines outside levels, such as titles or blanks, are skipped. A
	 * level still open at end of file is not added, so the file needs a wall-free line after its
	 * last level. Returns false and keeps mLevelStr when nothing was parsed.
	 */
	boolean loadLevelSet(String pLvSetName) {
		ArrayList<String[]> aLevelSet = new ArrayList<String[]>();
		try {
			InputStream is = mMainActivity.getAssets().open(
					pLvSetName);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String aLine;
			boolean started = false;
			ArrayList<String> aLevel = null;
			while (null != (aLine = br.readLine())) {
				boolean found = false;
				for (int ii = 0; ii < aLine.length(); ii++)
					if (aLine.charAt(ii) == WALL) {
						found = true;
						break;
					}
				if (started == false) {
					if (found) {
						started = true;
						aLevel = new ArrayList<String>();
						aLevel.add(aLine);
					}
				} else {
					if (found) {
						aLevel.add(aLine);
					} else {
						aLevelSet.add(aLevel.toArray(new String[0]));
						started = false;
					}
				}
			}
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		boolean result = false;
		if (aLevelSet.size() > 0) {
			mLevelStr = aLevelSet.toArray(new String[0][]);
			Log.i("load level set ", pLvSetName+ " lvset load success "
					+ mLevelStr.length);
			result = true;
		}

		return result;
	}

	public char[][] getCurLevelState() {
		return mLevel;
	}

	/**
	 * Rows can differ in length, so the column bound is checked against the requested row.
	 */
	boolean isValidCell(int cellX, int cellY) {
		if (cellY >= 0 && cellY < mLevel.length && cellX >= 0
				&& cellX < mLevel[cellY].length)
			return true;
		return false;
	}

	/**
	 * Looks only for a plain MOVER, which is all the live grid holds after prepare and moveMover.
	 * Returns 0 if no mover is found; getMoverY does the same for the row.
	 */
	int getMoverX() {
		for (int yy = 0; yy < mLevel.length; yy++) {
			for (int xx = 0; xx < mLevel[yy].length; xx++) {
				if (mLevel[yy][xx] == MOVER)
					return xx;
			}
		}
		return 0;
	}

	int getMoverY() {
		for (int yy = 0; yy < mLevel.length; yy++) {
			for (int xx = 0; xx < mLevel[yy].length; xx++) {
				if (mLevel[yy][xx] == MOVER)
					return yy;
			}
		}
		return 0;
	}

	/**
	 * Peeks rather than pops, so only a known step type is removed. A push is stored as a box step
	 * followed by a mover step, so undoing a mover step that sits on a box step recurses to
	 * restore the box too. Plain walks are undone one at a time. Nothing is undone after the level
	 * is cleared.
	 */
	void undo() {
		if (mCleared || mMoveStack.size() <= 0)
			return;

		MoveStep s = mMoveStack.peek();
		if (s.mMoveType == MoveStep.MOVE_BOX) {
			moveBox(s.mTo.x, s.mTo.y, s.mFrom.x, s.mFrom.y, true);
			mMoveStack.pop();
		} else if (s.mMoveType == MoveStep.MOVE_MOVER) {
			moveMover(s.mTo.x, s.mTo.y, s.mFrom.x, s.mFrom.y, true);
			mMoveStack.pop();
			if (mMoveStack.size() > 0) {
				MoveStep next = mMoveStack.peek();
				if (next != null && next.mMoveType == MoveStep.MOVE_BOX)
					undo();
			}
		}
	}
	
 
	void updateTitle() {
		String s = mCleared ? " Done! " : " Push! ";
		mMainActivity.setTitle(mLevelSetNameShow + " Lv" + mCurLevel + s + "push:" + mBoxMoveCount + ",move:"
				+ mMoverMoveCount);
	}

	/**
	 * Moves a box from column x, row y to xx, yy. It writes BOXON or BOX depending on whether
	 * mLevelOri has a target at the destination, and restores TARGET or GROUND behind the box. In
	 * undo mode the push count goes down, and nothing is recorded or played.
	 */
	void moveBox(int x, int y, int xx, int yy, boolean pUndo) {
		boolean leaveTarget = mLevelOri[y][x] == TARGET
				|| mLevelOri[y][x] == BOXON || mLevelOri[y][x] == MOVERON;
		if (mLevelOri[yy][xx] == TARGET || mLevelOri[yy][xx] == BOXON
				|| mLevelOri[yy][xx] == MOVERON) {
			mLevel[yy][xx] = BOXON;
		} else {
			mLevel[yy][xx] = BOX;
		}

		if (leaveTarget) {
			mLevel[y][x] = TARGET;
		} else {
			mLevel[y][x] = GROUND;
		}

		mBoxMoveCount += pUndo ? -1 : 1;
		updateTitle();

		if (!pUndo) {
			mMoveStack.push(new MoveStep(MoveStep.MOVE_BOX, x, y, xx, yy));
			playPushBox();
		}
	}

	void showUndoButton() {
	}

	/**
	 * The clear check runs after every mover step, undo included. A push calls moveBox first, so
	 * the box is already in place when the check runs.
	 */
	void moveMover(int x, int y, int xx, int yy, boolean pUndo) {
		boolean leaveTarget = mLevelOri[y][x] == TARGET
				|| mLevelOri[y][x] == BOXON || mLevelOri[y][x] == MOVERON;

		mLevel[yy][xx] = MOVER;

		if (leaveTarget) {
			mLevel[y][x] = TARGET;
		} else {
			mLevel[y][x] = GROUND;
		}

		mMoverMoveCount += pUndo ? -1 : 1;

		if (!pUndo) {
			mMoveStack.push(new MoveStep(MoveStep.MOVE_MOVER, x, y, xx, yy));
		}

		checkClear();
		updateTitle();
	}

	/**
	 * The level counts as cleared when no plain BOX remains, so empty targets left over do not
	 * matter.
	 */
	void checkClear() {
		for (int yy = 0; yy < mLevel.length; yy++) {
			for (int xx = 0; xx < mLevel[yy].length; xx++) {
				if (mLevel[yy][xx] == BOX) {
					return;
				}
			}
		}
		mCleared = true;		
		mSoundPool.play(mDoneSound, 1, 1, 0, 0, 1);
		mMainActivity.showNextButton();
	}

	/**
	 * Acts only on a cell within Manhattan distance 1 of the mover; distance 0 cannot occur
	 * because MOVER is not an accepted cell. For a box, the cell beyond it in the same direction
	 * must be on the grid and not a wall or box: a mover at (2,2) tapping a box at (3,2) pushes it
	 * to (4,2).
	 */
	void moveSingle(int x, int y) {
		char c = mLevel[y][x];
		if (c == BOX || c == GROUND || c == BOXON || c == TARGET) {
			int moverX = getMoverX();
			int moverY = getMoverY();
			int diffx = x - moverX;
			int diffy = y - moverY;
			int moveRange = Math.abs(diffx) + Math.abs(diffy);
			if (1 >= moveRange) {
				if (c == GROUND || c == TARGET) {
					moveMover(moverX, moverY, x, y, false);
				} else if (c == BOX || c == BOXON) {
					int newBoxX = x + diffx;
					int newBoxY = y + diffy;
					if (isValidCell(newBoxX, newBoxY)) {
						char newC = mLevel[newBoxY][newBoxX];
						if (newC == BOX || newC == BOXON || newC == WALL)
							return;
						// Box first, then mover: the box cell is rewritten before the mover takes
						// it, and undo relies on this stack order.
						moveBox(x, y, newBoxX, newBoxY, false);
						moveMover(moverX, moverY, x, y, false);
					}
				}
			}
		}
	}

	/**
	 * Per-cell state for findPath: distance v from the start, the predecessor px,py (-1 when there
	 * is none) and whether the cell is settled.
	 */
	class PathCell {
		public int px = -1;
		public int py = -1;
		public int v = INFINITE;
		boolean visited = false;
	}

	PathCell[][] makePathCell() {
		PathCell[][] pc = new PathCell[mLevel.length][];
		for (int yy = 0; yy < mLevel.length; yy++) {
			pc[yy] = new PathCell[mLevel[yy].length];
			for (int xx = 0; xx < pc[yy].length; xx++) {
				pc[yy][xx] = new PathCell();
			}
		}
		return pc;
	}

	/**
	 * Linear scan for the unsettled cell with the smallest distance below INFINITE. If none is
	 * left, the point stays (-1,-1), which isNull reports.
	 */
	Point extractMinV(PathCell[][] pc) {
		Point p = new Point();
		int v = INFINITE;
		for (int yy = 0; yy < pc.length; yy++) {
			for (int xx = 0; xx < pc[yy].length; xx++) {
				PathCell aCell = pc[yy][xx];
				if (aCell.visited == false && aCell.v < v) {
					v = aCell.v;
					p.x = xx;
					p.y = yy;
				}
			}
		}
		return p;
	}

	/**
	 * Dijkstra search with unit steps in four directions that skips walls and boxes, so the path
	 * found is a shortest one. The list runs from the target back to the start, with both ends
	 * included, and is null when the target is unreachable.
	 */
	ArrayList<Point> findPath(int x, int y, int xx, int yy) {
		int[][] offset = { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } };
		boolean found = false;
		PathCell[][] pc = makePathCell();
		pc[y][x].v = 0;
		while (true) {
			Point p = extractMinV(pc);
			if (p.isNull())
				break; // no PathCell
			if (p.x == xx && p.y == yy) {
				found = true;
				break; // found
			}
			int wv = pc[p.y][p.x].v;
			for (int ii = 0; ii < offset.length; ii++) {
				int nx = p.x + offset[ii][0];
				int ny = p.y + offset[ii][1];
				if (!isValidCell(nx, ny))
					continue;
				char c = mLevel[ny][nx];
				if (c == WALL || c == BOX || c == BOXON)
					continue;
				int newv = wv + 1;
				if (newv < pc[ny][nx].v && pc[ny][nx].visited == false) {
					pc[ny][nx].v = newv;
					pc[ny][nx].px = p.x;
					pc[ny][nx].py = p.y;
				}
			}
			pc[p.y][p.x].visited = true;
		}
		ArrayList<Point> aPath = null;
		if (found) {
			aPath = new ArrayList<Point>();
			Point p = new Point(xx, yy);
			// The start cell keeps px,py at -1, which ends the walk right after it is added.
			while (p.x != -1 && p.y != -1) {
				aPath.add(new Point(p.x, p.y));
				int oldx = p.x;
				int oldy = p.y;
				p.x = pc[oldy][oldx].px;
				p.y = pc[oldy][oldx].py;
			}
		}
		return aPath;
	}

	/**
	 * Distance for unreached cells, larger than any real path length on a grid.
	 */
	final int INFINITE = 1000000000;

	/**
	 * (-1,-1) stands for the empty point.
	 */
	class Point {
		public int x;
		public int y;

		Point() {
			x = -1;
			y = -1;
		}

		Point(int px, int py) {
			x = px;
			y = py;
		}

		boolean isNull() {
			return x == -1 && y == -1;
		}
	}

	public int getPathLength() {
		return mPath != null ? mPath.size() : 0;
	}

	/**
	 * x is the column and y the row in mLevel. mHandler also calls this for each path step, so
	 * replayed steps pass the same checks. A tap on a distant box does nothing.
	 */
	public void singleTapUp(int x, int y) {
		if (!isValidCell(x, y))
			return;
		if (mCleared) {
			Toast.makeText(mMainActivity, "USE MENU TO PLAY THE NEXT LEVEL",
					Toast.LENGTH_SHORT).show();
			return;
		}
		char c = mLevel[y][x];
		if (c == BOX || c == GROUND || c == BOXON || c == TARGET) {
			int moverX = getMoverX();
			int moverY = getMoverY();
			int diffx = x - moverX;
			int diffy = y - moverY;
			int moveRange = Math.abs(diffx) + Math.abs(diffy);
			if (1 >= moveRange) {
				moveSingle(x, y);
			} else if (c == GROUND || c == TARGET) { // find the path
				ArrayList<Point> path = findPath(moverX, moverY, x, y);
				ArrayList<Point> newPath = new ArrayList<Point>();
				if (path != null && path.size() > 0) {
					Log.i("path len", " path len " + path.size());
					// Reversing gives start-first order. The first entry is the mover's own cell,
					// and that tap has no effect because MOVER is not an accepted cell.
					for (int ii = path.size() - 1; ii >= 0; ii--) {
						Point p = path.get(ii);
						newPath.add(new Point(p.x, p.y));
					}
				} else
					return;

				mPath = newPath;
				mPathIndex = 0;
				mHandler.sendEmptyMessageDelayed(MOVE_ALONG_PATH, 50);
			}
		}
	}

	/**
	 * Each MOVE_ALONG_PATH message replays one path cell as a tap and posts itself again after 50
	 * ms. Once the index passes the end, the path is cleared and no new message is posted.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != MOVE_ALONG_PATH)
				return;

			if (mPath == null || mPathIndex >= mPath.size()) {
				mPath = null;
				mPathIndex = 0;
				return;
			}

			Point p = mPath.get(mPathIndex);
			singleTapUp(p.x, p.y);
			mPathIndex++;

			mHandler.sendEmptyMessageDelayed(MOVE_ALONG_PATH, 50);
		}
	};
	final int MOVE_ALONG_PATH = 1;

	MainActivity mMainActivity;
	/**
	 * mLevel is the live grid; mLevelOri is consulted only to know which cells are targets.
	 */
	char[][] mLevel;
	char[][] mLevelOri;
	Stack<MoveStep> mMoveStack;
	int mBoxMoveCount;
	int mMoverMoveCount;
	boolean mCleared;
	ArrayList<Point> mPath;
	int mPathIndex;

	SoundPool mSoundPool;
	int mPushBoxSound;
	int mDoneSound;

	/**
	 * One recorded move from mFrom to mTo; undo applies it in reverse.
	 */
	class MoveStep {
		static final int MOVE_BOX = 0;
		static final int MOVE_MOVER = 1;
		MoveStep(int pMoveType, int x, int y, int xx, int yy) {
			mMoveType = pMoveType;
			mFrom = new Point(x, y);
			mTo = new Point(xx, yy);
		}

		int mMoveType;
		Point mFrom;
		Point mTo;
	}
	
	/**
	 * Level index and set file name, as stored in last_level.txt.
	 */
	class LastLevel {
		LastLevel (int lv, String str) {	mLevel = lv; mLevelSetName = str;	}
		public int mLevel;
		public String mLevelSetName;
	}
}
