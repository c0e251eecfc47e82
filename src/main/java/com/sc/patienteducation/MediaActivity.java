/*
 * Plays one video file full screen on a SurfaceView. It closes itself when the clip ends, when
 * player setup throws, or on any touch. The path arrives as a string extra, and the player exists
 * only from surfaceCreated to surfaceDestroyed.
 */
package com.sc.patienteducation;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pg.dentaledtwo.R;

public class MediaActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {
	MediaPlayer mp;
	String filepath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media);
		filepath = getIntent().getStringExtra(MainActivity.EXTRA_MESSAGE);
		((SurfaceView)findViewById(R.id.surface_video)).getHolder().addCallback(this);
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// An empty path (the screen saver) plays nothing and leaves the screen black.
		if(filepath == null || filepath.length() == 0)
			return;
		try {
			mp = new MediaPlayer();
			mp.setDisplay(holder);
			mp.setDataSource(filepath);
			mp.setOnCompletionListener(this);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			System.out.println(e.toString());
			// Any failure while opening or preparing the file ends the activity at once.
			finish();
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mp != null)
		{
			mp.release();
			mp = null;
		}
	}
	@Override
	public void onCompletion(MediaPlayer _mp) {
		finish();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Finishing does not release the player here; surfaceDestroyed does that when the surface
		// goes away.
		finish();
		return true;
	}
}
