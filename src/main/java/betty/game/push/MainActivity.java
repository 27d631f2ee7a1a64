/*
 * Builds the whole screen in code, with the game view underneath and an overlay holding a top row
 * of buttons and zoom controls plus a bottom ad banner frame. Lifecycle callbacks are forwarded to
 * the game view, which stops and restarts its drawing thread, and to the ad control singleton.
 * Buttons, menu items and level set dialogs change the game state through GameView, which locks
 * the shared holder around GameLogic calls.
 */
package betty.game.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

public class MainActivity extends Activity {
	GameLogic mGameLogic;
	GameView mGameView;

	Button mUndoButton;
	Activity mMainAct = this;

	ZoomControls mZoomCtrls;
	
	/**
	 * The undo button doubles as the level advance button; its click handler decides by
	 * mGameLogic.mCleared, not by its label.
	 */
	public void showNextButton() {
		mUndoButton.setText("next level");	
	}

	@Override
	public void onDestroy() {
		AdControl.getInstance().Destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays false for the back key, which instead opens an exit confirmation and leaves the
		// activity until Yes calls finish.
		boolean aResult = false;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				{
					AlertDialog.Builder d = new AlertDialog.Builder(this);
					d.setMessage("Exit?");
					d.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					d.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					d.show();
				}
				break;
	        default:
	            aResult = super.onKeyDown(keyCode, event);
		}
		return aResult;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

mGameLogic = new GameLogic(this);
        mGameView = new GameView(this, mGameLogic);
WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
Display disp = wm.getDefaultDisplay();
int aScrWidth;
int version = Build.VERSION.SDK_INT; 
if (Build.VERSION_CODES.HONEYCOMB_MR2 <= version) {
    Point size = new Point();
    disp.getSize(size);
    aScrWidth = size.x;
} else {
	aScrWidth = disp.getWidth(); 
}

        LinearLayout aLinear = new LinearLayout(this);
        aLinear.setOrientation(LinearLayout.VERTICAL);

        LinearLayout aLinearHori = new LinearLayout(this);
        aLinearHori.setOrientation(LinearLayout.HORIZONTAL);

        Button menuButton = new Button(this);
        menuButton.setText("\u2261");
        menuButton.setTextColor(Color.RED);
        menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
        });
        
        mUndoButton = new Button(this);
        mUndoButton.setText("undo");
        mUndoButton.setTextColor(Color.RED);
        mUndoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A cleared level turns this click into loading the next level and restores the
				// undo label.
				if (mGameLogic.mCleared) {
					mGameView.prepare(mGameLogic.mCurLevel+1);
					mUndoButton.setText("undo");	
				} else {
					mGameView.undo();
				}
			}
        });

        aLinearHori.addView(mUndoButton);
        aLinearHori.addView(menuButton);
// The top row is given the screen width explicitly and pinned to the top of the relative overlay.
RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(aScrWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
aLinearHori.setLayoutParams(params1);

mZoomCtrls = new ZoomControls(this);

        aLinearHori.addView(mZoomCtrls);

// Zoom in lowers the cell count by 2, giving larger cells and fewer tiles across; zoom out does
// the opposite within GameView's limits.
mZoomCtrls.setOnZoomInClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		mGameView.changeCellCount(-2);
	}
});
mZoomCtrls.setOnZoomOutClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		mGameView.changeCellCount(2);
	}
});

        aLinear.addView(aLinearHori);

        int sdkVersion = Build.VERSION.SDK_INT;
        Log.i("sdk version", "sdk ver "+sdkVersion);
        // View.setAlpha is available from API 11 on, so the translucent zoom controls apply only
        // there.
        if(Build.VERSION_CODES.HONEYCOMB<=sdkVersion){
        	mZoomCtrls.setAlpha(0.7f);
        }

        RelativeLayout aRelative = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
       aRelative.setLayoutParams(params);

       aRelative.addView(aLinear);

        // Add banner
        FrameLayout adFrame = new FrameLayout(this);
        // Both banner views share one frame layered on each other; the first starts invisible, and
        // InitBanner receives both to manage them.
        View adfit = MakeAdfitView.make(this);
        View admob = MakeAdmobView.make(this);
        adFrame.addView(adfit);
        adFrame.addView(admob);

        
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The ad frame sits at the bottom of the overlay, over the game view, so the grid can
		// scroll beneath it.
		params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adFrame.setLayoutParams(params3);

aRelative.addView(adFrame);
AdControl.getInstance().InitBanner(this, adfit, admob);

        FrameLayout aFrame = new FrameLayout(this);
        // The game view is added first so it draws beneath the overlay of buttons and ads.
        aFrame.addView(mGameView);
        aFrame.addView(aRelative);
setContentView(aFrame);
        
        // Loads the current level and resets the scroll offset once the layout is set.
        mGameView.prepare(mGameLogic.mCurLevel);
    }

	@Override
	public void onPause() {
		// The game view stops and joins its drawing thread before the superclass pause.
		mGameView.onPause();
		AdControl.getInstance().onPause();
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		mGameView.onResume();
		AdControl.getInstance().onResume();
	}
	@Override
	public void onStop() {
		mGameView.onStop();
		super.onStop();
	}
	@Override
	public void onRestart() {
		mGameView.onRestart();
		super.onRestart();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After any handled item, super.onOptionsItemSelected still runs and its result is
        // returned.
        switch (item.getItemId()) {
        case R.id.menu_changelv0:
        	dialogMicroban();
        	break;
        case R.id.menu_changelv1:
        	dialogSasquatch();
        	break;
        case R.id.menu_restart:
        	mGameView.prepare(mGameLogic.mCurLevel);
        	break;
        case R.id.menu_prev:
        	// Previous and next pass mCurLevel ± 1 straight to prepare with no bounds check here.
        	mGameView.prepare(mGameLogic.mCurLevel-1);
        	break;
        case R.id.menu_next:
        	mGameView.prepare(mGameLogic.mCurLevel+1);
        	break;
        }

        return super.onOptionsItemSelected(item);
    }

    void dialogMicroban() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Microban");
        builder.setSingleChoiceItems(R.array.Microban, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
// The level set must change before prepare reads mCurLevel, since the set change may alter it; the
// label resets in case the previous level was cleared.
mGameView.changeLvSet(0, which);
mGameView.prepare(mGameLogic.mCurLevel);
mUndoButton.setText("undo");	
dialog.dismiss();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    void dialogSasquatch() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Sasquatch");
        builder.setSingleChoiceItems(R.array.Sasquatch, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
// Same sequence as the first dialog, but with set kind 1 instead of 0.
mGameView.changeLvSet(1, which);
mGameView.prepare(mGameLogic.mCurLevel);
mUndoButton.setText("undo");	
dialog.dismiss();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
