package com.sc.patienteducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.webkit.WebView;

import com.pg.dentaledtwo.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/* The jobs of the app, driven as a user would through the tablet stand-in; frames are stepped as AppThread steps them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {
	Tablet tablet = new Tablet();

	MainActivity start() {
		tablet.stack.add(Robolectric.buildActivity(MainActivity.class).setup());
		return (MainActivity) tablet.front();
	}
	AppView av() {
		return ((MainActivity) tablet.front()).av;
	}
	void frames(int n) {
		for (int i = 0; i < n; i++)
			av().doUpdate();
	}
	Bitmap draw() {
		Bitmap b = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
		av().doDraw(new Canvas(b));
		return b;
	}
	void steps(String steps) throws Exception {
		tablet.steps(steps);
	}

	@Test
	@Config(shadows = Tablet.Screen.class)
	public void launchShowsSplashThenDisclaimerThenMenu() throws Exception {
		start();
		steps("wait 4");
		assertEquals(-2, av().appState);
		for (int s = 0; s < 30 && av().appState == -2; s++)
			steps("wait 1");
		assertEquals(-1, av().appState);
		steps("wait 1");
		Tablet.screenLock.lock();
		try {
			assertEquals(av().disclaimer.getPixel(20, 20), Tablet.screen.getPixel(20, 20));
		} finally {
			Tablet.screenLock.unlock();
		}
		steps("tap 600 400");
		assertEquals(0, av().appState);
		tablet.stack.remove(0).pause().stop().destroy();
	}

	void menu() throws Exception {
		start();
		frames(101);
		steps("tap 600 400");
	}

	@Test
	public void mainMenuSwipesWithInertiaAndOpensTappedCategory() throws Exception {
		menu();
		assertEquals(0, av().appState);
		assertEquals(5, av().scrollElementNum);
		steps("swipe 900 378 500 378");
		frames(1);
		int first = av().scrollOffsetX;
		assertTrue(first < 0);
		frames(30);
		assertTrue(av().scrollOffsetX < first);
		assertEquals(0, av().scrollVelX);
		// tile 2 (dental specialties) now stands under x 600
		steps("tap 600 378");
		assertEquals(1, av().appState);
		assertEquals(2, av().selMain);
		assertEquals(6, av().scrollElementNum);
	}

	@Test
	public void categoryOpensTappedTopicAndBackReturnsToMenu() throws Exception {
		menu();
		steps("tap 662 378");
		assertEquals(1, av().appState);
		assertEquals(0, av().selMain);
		assertEquals(8, av().scrollElementNum);
		steps("tap 950 378");
		assertEquals(2, av().appState);
		assertEquals(1, av().selSub);
		assertTrue(av().panVideo);
		steps("tap 964 733");
		assertEquals(1, av().appState);
		steps("tap 964 733");
		assertEquals(0, av().appState);
		assertEquals(-1, av().selMain);
	}

	@Test
	public void videoListMarksRowsScrollsAndGoesBack() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "oralb");
		folder.mkdirs();
		new File(folder, "teethpartonesub.mp4").createNewFile();
		menu();
		steps("tap 950 378; tap 950 378");
		assertEquals(2, av().appState);
		frames(5);
		assertTrue(av().showVideoList);
		Bitmap shot = draw();
		assertEquals(av().play.getPixel(3, 3), shot.getPixel(933, 173));
		assertEquals(av().dl.getPixel(3, 3), shot.getPixel(933, 243));
		steps("swipe 600 600 600 450");
		frames(1);
		assertTrue(av().scrollOffsetY < 0);
		steps("tap 964 733");
		assertEquals(1, av().appState);
		assertEquals(1, av().selMain);
	}

	@Test
	public void productsOpenTheWebPageAndBackReturnsToMenu() throws Exception {
		menu();
		steps("tap 662 378; tap 150 335");
		WebActivity web = (WebActivity) tablet.front();
		assertEquals("http://media.example/patiented/products.html",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		steps("back");
		assertTrue(tablet.front() instanceof MainActivity);
		assertEquals(0, av().appState);
	}

	@Test
	public void helpWalksToPlaqueAndBackIgnoringTaps() throws Exception {
		menu();
		steps("tap 150 446");
		assertTrue(av().tutOn);
		frames(10);
		assertTrue((draw().getPixel(700, 650) & 0xff) < (av().bg.getPixel(700, 650) & 0xff));
		steps("tap 662 378");
		assertEquals(0, av().appState);
		frames(79);
		assertEquals(0, av().appState);
		frames(1);
		assertEquals(2, av().appState);
		assertEquals(0, av().selMain);
		assertEquals(0, av().selSub);
		frames(60);
		assertEquals(0, av().appState);
		frames(1);
		assertFalse(av().tutOn);
	}

	@Test
	public void homeReturnsToMenuFromAVideoList() throws Exception {
		menu();
		steps("tap 662 378; tap 662 378");
		assertEquals(2, av().appState);
		steps("tap 150 224");
		assertEquals(0, av().appState);
		assertEquals(-1, av().selMain);
	}

	@Test
	public void carouselSpringsBackAtBothEnds() throws Exception {
		menu();
		steps("swipe 500 378 900 378");
		frames(1);
		assertTrue(av().scrollOffsetX > 200);
		frames(20);
		assertTrue(av().scrollOffsetX >= 0 && av().scrollOffsetX < 10);
		steps("swipe 900 378 500 378");
		frames(30);
		steps("swipe 900 378 500 378");
		frames(30);
		assertTrue(Math.abs(av().scrollOffsetX + av().scrollWidth) < 10);
		assertEquals(0, av().scrollVelX);
	}

	@Test
	public void longListStopsAtItsLastRowAndShortListDoesNotScroll() throws Exception {
		menu();
		steps("tap 950 378; tap 950 378");
		frames(5);
		steps("swipe 600 600 600 300");
		frames(30);
		assertEquals(3 * 70, av().scrollHeight);
		assertTrue(Math.abs(av().scrollOffsetY + av().scrollHeight) < 10);
		steps("tap 150 224; tap 662 378; tap 662 378");
		frames(5);
		assertEquals(0, av().scrollHeight);
		assertEquals(0, av().scrollOffsetY);
	}

	@Test
	public void tapsOutsideEveryTileStayOnTheMenu() throws Exception {
		menu();
		steps("tap 600 650; tap 100 700");
		assertEquals(0, av().appState);
		assertEquals(-1, av().selMain);
	}
}
