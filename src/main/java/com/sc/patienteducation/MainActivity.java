package com.sc.patienteducation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class MainActivity extends Activity  {
	AppView av;
	int deviceHeight;
	int deviceWidth;
	Display display;
	Point size;
	short state;
	/* Intent */
	public final static String EXTRA_MESSAGE = "com.example.myfirstapp.MESSAGE";
	short selPrevMain;
	short selPrevSub;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Runtime rt= Runtime.getRuntime();
		long maxMem= rt.maxMemory();
		Log.v("onCreate","maxMemory:" +Long.toString(maxMem));
		ActivityManager am=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
		int memoryClass=am.getMemoryClass();
		Log.v("onCreate", "memoryClass:"+ Integer.toString(memoryClass));
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		display = getWindowManager().getDefaultDisplay();
		size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;
		
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		float den = dm.density;
		System.out.println("density is " +den + "," + dm.densityDpi);
		System.out.println("device width " + deviceWidth + " height " + deviceHeight);
		
		av = new AppView(this, deviceWidth, deviceHeight,den);
		state = 1;
		setContentView(av);
	}
	public void pushMediaPlayer(String _filepath,short _selMain, short _selSub)
	{
		selPrevMain = _selMain;
		selPrevSub = _selSub;
		Intent intent = new Intent(this, MediaActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra(EXTRA_MESSAGE, _filepath);
		// State 3 tells onResume to restore the saved selection; pushWeb uses state 2, which only
		// resets appState.
		state = 3;
		startActivity(intent);
	}
	public void pushWeb()
	{
		Intent intent = new Intent(this, WebActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		state = 2;
		startActivity(intent);
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		// Drops the view on pause so onResume builds a new AppView; selections survive only
		// through selPrevMain and selPrevSub.
		av = null;
		System.gc();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Screen size and density are read again on resume because the display may have changed
		// while another activity was in front.
		display = getWindowManager().getDefaultDisplay();
		size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
		deviceHeight = size.y;
		
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		float den = dm.density;
		if(av == null)
			av = new AppView(this, deviceWidth, deviceHeight,den);
		// Coming back from the web or media screen (state 2 or 3) resets the view's appState to 0
		// before it is shown again.
		if(state == 2 || state==3)
			av.appState = 0;
		setContentView(av);
		// After media playback, restores the main and sub selection saved in pushMediaPlayer and
		// reloads that subsection so the user lands where they left; when the player was opened
		// without a video list (screen saver on the main menu or a category), the main menu shows.
		// It is restored once: state drops to 2, so a later resume only resets appState.
		if(state == 3 && selPrevMain >= 0 && selPrevSub >= 0)
		{
			av.selMain = selPrevMain;
			av.selSub = selPrevSub;
			System.out.println("prev main " + selPrevMain + " sub " + selPrevSub);
			av.loadSubSubSection();
			state = 2;
		}
	}
	
}
