/*
 * Stand-in for the tablet, not part of the app: Robolectric runs the activities, and this gives them what a device
 * would. SurfaceViews draw on one 1024x768 screen, touches and the back key go to the front activity, activities
 * that it starts are shown and finished ones leave as on a device, and the steps of the system property "steps" run:
 *   mvn -q test -Dtest=Tablet -Dsteps="wait 10; shot target/disclaimer.png; tap 600 400; wait 1; shot target/main.png"
 * Steps, separated by ';': wait S, tap X Y, swipe X1 Y1 X2 Y2, back, shot FILE. -Dmedia=FOLDER serves that folder
 * as the video server (MediaServer); videos that are on the device play through Robolectric's MediaPlayer.
 */
package com.sc.patienteducation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land", shadows = Tablet.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Tablet {
	static Bitmap screen;
	static final ReentrantLock screenLock = new ReentrantLock();
	final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();

	/* A SurfaceView whose surface is the screen: created, black, while its window shows, destroyed when it goes. */
	@Implements(SurfaceView.class)
	public static class Screen extends ShadowSurfaceView {
		boolean created;
		final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				screenLock.lock();
				return new Canvas(screen);
			}
			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				screenLock.unlock();
			}
		};
		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
		@Implementation
		protected void onWindowVisibilityChanged(int visibility) {
			if (screen == null)
				screen = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
			if (created == (visibility == View.VISIBLE))
				return;
			created = !created;
			if (created)
				screen.eraseColor(Color.BLACK);
			for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
				if (created)
					c.surfaceCreated(holder);
				else
					c.surfaceDestroyed(holder);
			}
		}
	}

	Activity front() {
		return stack.get(stack.size() - 1).get();
	}

	void show(Activity a, int visibility) {
		a.getWindow().getDecorView().setVisibility(visibility);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/* The device's part: shows what the front activity starts, and takes away what finishes. */
	@SuppressWarnings("unchecked")
	void settle() throws Exception {
		while (!stack.isEmpty()) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
				below.pause();
				stack.add(Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup());
				show(below.get(), View.INVISIBLE);
				below.stop();
			}
			else if (front().isFinishing()) {
				ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
				gone.pause();
				if (!stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
					show(front(), View.VISIBLE);
				}
				gone.stop().destroy();
			}
			else
				return;
		}
	}

	void touch(int action, float x, float y, long down) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		front().dispatchTouchEvent(e);
		e.recycle();
	}

	/* Robolectric's clock, which AppThread reads, follows the real one. */
	void waitFor(double seconds) throws Exception {
		long start = Instant.now().toEpochMilli(), passed = 0;
		while (passed < seconds * 1000 && !stack.isEmpty()) {
			Thread.sleep(1);
			long now = Instant.now().toEpochMilli() - start;
			shadowOf(Looper.getMainLooper()).idleFor(now - passed, TimeUnit.MILLISECONDS);
			passed = now;
			settle();
		}
	}

	void step(String[] w) throws Exception {
		long down = SystemClock.uptimeMillis();
		switch (w[0]) {
			case "wait":
				waitFor(Double.parseDouble(w[1]));
			break;
			case "tap":
				touch(MotionEvent.ACTION_DOWN, Float.parseFloat(w[1]), Float.parseFloat(w[2]), down);
				touch(MotionEvent.ACTION_UP, Float.parseFloat(w[1]), Float.parseFloat(w[2]), down);
			break;
			case "swipe":
				float x1 = Float.parseFloat(w[1]), y1 = Float.parseFloat(w[2]), x2 = Float.parseFloat(w[3]), y2 = Float.parseFloat(w[4]);
				touch(MotionEvent.ACTION_DOWN, x1, y1, down);
				for (int i = 1; i <= 5; i++)
					touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, down);
				touch(MotionEvent.ACTION_UP, x2, y2, down);
			break;
			case "back":
				front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
			case "home":
				ActivityController<? extends Activity> away = stack.get(stack.size() - 1);
				away.pause();
				show(away.get(), View.INVISIBLE);
				away.stop().restart().resume();
				show(away.get(), View.VISIBLE);
			break;
			case "shot":
				screenLock.lock();
				try (FileOutputStream out = new FileOutputStream(w[1])) {
					screen.compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					screenLock.unlock();
				}
			break;
			default:
				throw new IllegalArgumentException("unknown step: " + String.join(" ", w));
		}
		settle();
	}

	void steps(String steps) throws Exception {
		for (String s : steps.split(";")) {
			if (s.trim().isEmpty() || stack.isEmpty())
				continue;
			step(s.trim().split("\\s+"));
			Activity a = stack.isEmpty() ? null : front();
			System.out.println("step: " + s.trim() + " | front: " + (a == null ? "none" : a.getClass().getSimpleName())
					+ (a instanceof MainActivity && ((MainActivity) a).av != null ? " | appState " + ((MainActivity) a).av.appState
					+ " selMain " + ((MainActivity) a).av.selMain + " selSub " + ((MainActivity) a).av.selSub : ""));
		}
	}

	/* The tablet's video decoder: a file that exists plays as a 2-second clip; setDataSource refuses any other. */
	static void videoDecoder() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new File((String) ReflectionHelpers.getField(source, "dataSource")).exists()
				? new ShadowMediaPlayer.MediaInfo(2000, 0) : null);
	}

	@Test
	public void run() throws Exception {
		if (System.getProperty("media") != null)
			MediaServer.start(new File(System.getProperty("media")));
		videoDecoder();
		stack.add(Robolectric.buildActivity(MainActivity.class).setup());
		steps(System.getProperty("steps", ""));
		close();
	}

	void close() {
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).pause().stop();
		while (!stack.isEmpty())
			stack.remove(stack.size() - 1).destroy();
	}
}
