/*
 * Robolectric tests of arcamView's preview and drawing. Each test starts arcam, changes its
 * surface to 800x480 through RunArcam, feeds synthetic 320x240 NV21 frames holding markers and
 * compares the recorded GL draw calls with expected sequences. The surface is destroyed after
 * every test, which ends the view's worker thread. The last test also checks that closeThread
 * returns while the worker is held inside a frame.
 */
package com.vellavel.app.arcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import javax.microedition.khronos.egl.EGLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArcamViewTest {
	//	The camera image, and the HUD's parts: GL_TRIANGLE_STRIP draws of these vertex counts
	static final List<String> panel = strips(4), far = strips(4, 4, 8, 8, 8, 8), near = strips(8, 4, 4, 8, 4, 4, 8, 4, 4, 8, 4, 4),
		lockon = strips(14, 10, 10, 10), doubleLockon = strips(14, 14, 6, 6, 6);

	arcam activity;
	arcamView view;

	@Before
	public void start() {
		activity = RunArcam.start().get();
	}

	@After
	public void destroySurface() {
		RunArcam.destroySurface(view);
	}

	//	A 320x240 white frame with a 96 pixel marker of each pattern (resource id, centre x, y):
	byte[] frame(int... markers) {
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 320, 240);
		for(int m = 0; m < markers.length; m += 3) {
			// The black square spans 96 pixels round the centre and the 16x16 pattern cells of 3
			// pixels fill its middle 48, leaving a 24-pixel border; a centre of 160,120 puts the
			// square at 112..208 by 72..168.
			int left = markers[m + 1] - 48, top = markers[m + 2] - 48;
			g.setColor(Color.BLACK);
			g.fillRect(left, top, 96, 96);
			Scanner pattern = new Scanner(activity.getResources().openRawResource(markers[m]));
			// Only the first 256 numbers of the pattern file are used.
			for(int i = 0; i < 256; i++) {
				int value = pattern.nextInt();
				g.setColor(new Color(value, value, value));
				g.fillRect(left + 24 + i % 16 * 3, top + 24 + i / 16 * 3, 3, 3);
			}
		}
		return RunArcam.nv21(image);
	}

	//	The frame's draw calls, buffers left out
	List<String> draws(byte[] frame) throws InterruptedException {
		view = RunArcam.changeSurface(activity);
		// glLoadMatrixx calls are kept to show each marker's pose; cutting at ", java" drops
		// arguments printed as Java objects, so "glDrawElements(4, 36, 5121, java..." becomes
		// "glDrawElements(4, 36, 5121".
		return RunArcam.feed(view, frame).stream().filter(call -> call.startsWith("glDraw") || call.startsWith("glLoadMatrixx"))
			.map(call -> call.split(", java")[0]).toList();
	}

	static List<String> strips(int... counts) {
		return Arrays.stream(counts).mapToObj(count -> "glDrawArrays(5, 0, " + count + ")").toList();
	}

	static List<String> concat(List<?>... parts) {
		return Arrays.stream(parts).flatMap(List::stream).map(String.class::cast).toList();
	}

	@Test
	public void surfaceChangeStartsThePreviewAndATouchFocuses() {
		view = RunArcam.changeSurface(activity);
		Camera.Parameters param = view.cam.getParameters();
		assertTrue(shadowOf(view.cam).isPreviewing());
		assertEquals(320, param.getPreviewSize().width);
		assertEquals(240, param.getPreviewSize().height);
		assertEquals(ImageFormat.NV21, param.getPreviewFormat());
		assertEquals(0, view.getPattern(0));
		assertEquals(1, view.getPattern(1));
		assertEquals(-1, view.getPattern(arcamView.max_patterns));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 240, 0));
		assertTrue(shadowOf(view.cam).hasRequestedAutoFocus());
	}

	@Test
	public void frameWithoutMarkersDrawsTheImageAndTheFarReticle() throws Exception {
		assertEquals(concat(panel, far), draws(frame()));
	}

	@Test
	public void cubeMarkerDrawsTheCubeOnItsPoseAndALockOn() throws Exception {
		List<String> draws = draws(frame(R.raw.patt07, 160, 120));
		// Keeps the digits, minus signs and commas of the pose call and drops its trailing ", 0)"
		// offset, leaving the 16 fixed-point values.
		int[] pose = Arrays.stream(draws.get(1).replaceAll("[^-0-9,]|,.0\\)$", "").split(",")).mapToInt(Integer::parseInt).toArray();
		// A marker at the image centre sits near x = y = 0 and between 200 and 400 mm away along
		// z, in 16.16 fixed point.
		assertTrue(Arrays.toString(pose), Math.abs(pose[12]) < 10 << 16 && Math.abs(pose[13]) < 10 << 16);
		assertTrue(Arrays.toString(pose), pose[14] > 200 << 16 && pose[14] < 400 << 16);
		// Only one of the slots is found, so the reticle is near and the cursor is a single
		// lock-on.
		assertEquals(concat(panel, List.of(draws.get(1), "glDrawElements(4, 36, 5121"), near, lockon), draws);
	}

	@Test
	public void modelMarkerDrawsTheModelsFaces() throws Exception {
		List<String> draws = draws(frame(R.raw.patt00, 160, 120));
		assertEquals(concat(panel, List.of(draws.get(1), "glDrawArrays(4, 0, 36)"), near, lockon), draws);
	}

	@Test
	public void bothMarkersGetTurningDoubleLockOnsJoinedByALine() throws Exception {
		List<String> draws = draws(frame(R.raw.patt00, 90, 120, R.raw.patt07, 230, 120));
		// The first five calls are the panel and both pose-and-draw pairs; mode 3 is
		// GL_LINE_STRIP, drawn with two vertices.
		assertEquals(concat(near, doubleLockon, doubleLockon, List.of("glDrawArrays(3, 0, 2)")), draws.subList(5, draws.size()));
	}

	@Test
	public void missingModelFileShowsItsToast() throws Exception {
		// Deleting the model file makes its load fail when the surface changes.
		new File(activity.modelpath[0]).delete();
		view = RunArcam.changeSurface(activity);
		RunArcam.waitIdle(view);
		// Runs pending main-thread work so the toast is recorded before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.msg_fail_modeldata_load), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void destroyingTheSurfaceStopsThePreviewAndEndsTheWorker() throws Exception {
		view = RunArcam.changeSurface(activity);
		Thread worker = view.thread, closing = new Thread(view::closeThread);
		RunArcam.waitIdle(view);
		//	closeThread while the worker waits for the GL stand-in inside a frame:
		synchronized(EGLContext.getEGL().getClass()) {
			shadowOf(view.cam).invokePreviewCallback(frame());
			while(worker.getState() != Thread.State.BLOCKED) Thread.sleep(5);
			closing.start();
			while(closing.getState() != Thread.State.WAITING) Thread.sleep(5);
		}
		// closeThread has to return within a second of the lock being freed.
		closing.join(1000);
		assertFalse(closing.isAlive());
		destroySurface();
		assertFalse(shadowOf(view.cam).isPreviewing());
		assertFalse(worker.isAlive());
		assertNull(view.thread);
	}
}
