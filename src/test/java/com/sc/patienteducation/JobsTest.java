/*
 * Runs the app's user flows end to end under Robolectric at a 1024x768 landscape size, checking
 * AppView's fields and drawn pixels. Each test pushes MainActivity onto the Tablet's stack. It
 * then mixes Tablet steps, which send touches, pass real time and settle activities, with
 * frames(), which advances the view without time passing. The appState values run -2, -1, 0 at
 * launch and 0, 1, 2 from menu to category to topic.
 */
package com.sc.patienteducation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.webkit.WebView;

import com.pg.dentaledtwo.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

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
	/**
	 * Reads through the current front activity, so the cast throws while another activity is on
	 * top.
	 */
	AppView av() {
		return ((MainActivity) tablet.front()).av;
	}
	/**
	 * Calls doUpdate without moving the clock or settling the stack. An activity started during
	 * these frames reaches the front only at the next step.
	 */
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
		// lockCanvas holds screenLock while a frame is drawn into the shared screen, so this read
		// cannot see a half-drawn frame.
		Tablet.screenLock.lock();
		try {
			assertEquals(av().disclaimer.getPixel(20, 20), Tablet.screen.getPixel(20, 20));
		} finally {
			Tablet.screenLock.unlock();
		}
		steps("tap 600 400");
		assertEquals(0, av().appState);
	}

	@After
	public void close() {
		tablet.close();
	}

	/**
	 * Creates an empty oralb/<name>.mp4 on external storage. The tests rely only on the file
	 * existing, not on its contents.
	 */
	File onDevice(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "oralb/" + name + ".mp4");
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	void menu() throws Exception {
		start();
		// 110 frames carry the launch past splash and disclaimer without real waiting, so this tap
		// opens the menu.
		frames(110);
		steps("tap 600 400");
	}

	@Test
	public void mainMenuSwipesWithInertiaAndOpensTappedCategory() throws Exception {
		menu();
		assertEquals(0, av().appState);
		assertEquals(5, av().scrollElementNum);
		// A 400 px left drag made of five moves. After one frame the strip has moved left, and
		// inertia carries it further until the velocity reaches 0.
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
		// With only teethpartonesub present, row 0 (y 173) must show the play icon and row 1, 70
		// px lower, the download icon.
		onDevice("teethpartonesub");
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
		// Opens tile 0's category, then the products button. After back finishes the web activity,
		// the view is on the menu, not on that category.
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
		// The low byte of an ARGB pixel is blue, and the tutorial overlay must darken it against
		// the background.
		assertTrue((draw().getPixel(700, 650) & 0xff) < (av().bg.getPixel(700, 650) & 0xff));
		steps("tap 662 378");
		assertEquals(0, av().appState);
		// Counted from the help tap, the view is still on the menu at 89 frames and on category 0,
		// topic 0 at 90. It is back on the menu by 150, and the tutorial is off at 151.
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
		// A right drag at the start pulls the strip over 200 px past 0, and it springs back within
		// 20 frames. Two left swipes then reach the far end, where it rests near -scrollWidth.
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
		// Category 1, topic 1 overflows by three 70 px rows, so the drag stops near -210. Tile 0's
		// topic 0 fits its list and does not scroll.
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

	@Test
	public void tapOnAVideoNotOnTheDeviceDownloadsItThenPlaysIt() throws Exception {
		File served = Files.createTempDirectory("media").toFile();
		new File(served, "droid").mkdir();
		byte[] video = new byte[50000];
		for (int i = 0; i < video.length; i++)
			video[i] = (byte) (i * 7);
		Files.write(new File(served, "droid/plaquepartonesub.mp4").toPath(), video);
		// MediaServer sets the JVM-wide proxy properties, so the finally clears them before later
		// tests run.
		HttpServer server = MediaServer.start(served);
		try {
			menu();
			steps("tap 662 378; tap 662 378");
			frames(5);
			// Row 0 is not on the device, so the tap downloads it under oralb/ and then opens the
			// player. Up to 100 waits of 0.05 s give the download 5 s.
			steps("tap 600 185");
			for (int i = 0; i < 100 && !(tablet.front() instanceof MediaActivity); i++)
				steps("wait 0.05");
			File file = new File(Environment.getExternalStorageDirectory(), "oralb/plaquepartonesub.mp4");
			assertEquals(file.getPath(), ((MediaActivity) tablet.front()).filepath);
			assertArrayEquals(video, Files.readAllBytes(file.toPath()));
			steps("tap 500 500");
			frames(5);
			assertEquals(av().play.getPixel(3, 3), draw().getPixel(933, 173));
			av().isDownloading = true;
			steps("tap 600 255");
			assertEquals("Download in Progress", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			assertEquals(0, av().fileExists[0][0][1]);
		} finally {
			server.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	@Config(shadows = Tablet.Screen.class)
	public void tapOnAVideoOnTheDevicePlaysItAndComesBackToItsList() throws Exception {
		File file = onDevice("plaqueparttwosub");
		// The Screen shadow creates the surface, so MediaActivity builds a player, and
		// videoDecoder makes the file a 2 s clip. Waiting 2.5 s lets the clip end, and the app
		// returns to the same list.
		Tablet.videoDecoder();
		menu();
		steps("tap 662 378; tap 662 378");
		frames(5);
		steps("tap 600 255");
		MediaActivity media = (MediaActivity) tablet.front();
		assertEquals(file.getPath(), media.filepath);
		assertTrue(media.mp.isPlaying());
		steps("wait 2.5");
		assertTrue(tablet.front() instanceof MainActivity);
		assertEquals(2, av().appState);
		assertEquals(0, av().selMain);
		assertEquals(0, av().selSub);
	}

	@Test
	public void screenSaverOpensAnEmptyPlayerAndATouchReturnsToTheMenu() throws Exception {
		menu();
		// 3601 idle frames start the screen saver with an empty path. frames() does not settle the
		// stack, so a short wait brings the player to the front.
		frames(3601);
		steps("wait 0.1");
		assertEquals("", ((MediaActivity) tablet.front()).filepath);
		steps("tap 500 500");
		assertTrue(tablet.front() instanceof MainActivity);
		assertEquals(0, av().appState);
	}

	@Test
	public void tapAfterScrollPicksTheRowDrawnUnderTheFinger() throws Exception {
		File last = onDevice("teethparttwelvesub");
		menu();
		steps("tap 950 378; tap 950 378");
		frames(5);
		steps("swipe 600 600 600 300");
		frames(30);
		// Rows start at y 150 and are 70 px tall, so 150 + 700 + 35 is the middle of row 10,
		// shifted by the scroll offset. At an offset of -210, the tap lands at y 675.
		steps("tap 600 " + (150 + 70 * 10 + 35 + av().scrollOffsetY));
		assertEquals(last.getPath(), ((MediaActivity) tablet.front()).filepath);
	}
}
