// The start of arcam under Robolectric, standing in for the device: storage mounted, the activity
// resumed, its surface changed to 800x480, then each image of -Darcam.frames (PNG or JPEG) handed to
// the camera as a 320x240 NV21 frame; prints each frame's GL calls, the log, any dialog or toast.
//	mvn -q test -Dtest=RunArcam -Darcam.frames=a.png,b.png
package com.vellavel.app.arcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.microedition.khronos.egl.EGLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RunArcam {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		ActivityController<arcam> controller = start();
		arcamView view = changeSurface(controller.get());
		for(String name : System.getProperty("arcam.frames", "").split(",")) {
			if(name.isEmpty()) continue;
			System.out.println("frame " + name + ":");
			for(String call : feed(view, nv21(ImageIO.read(new File(name))))) System.out.println("\t" + call);
		}
		destroySurface(view);
		controller.pause();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if(dialog != null) System.out.println("dialog: " + shadowOf(dialog).getMessage());
		if(ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}

	static ActivityController<arcam> start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(arcam.class).setup();
	}

	static ShadowSurfaceView.FakeSurfaceHolder holder(arcamView view) {
		return (ShadowSurfaceView.FakeSurfaceHolder) view.getHolder();
	}

	static arcamView changeSurface(arcam activity) {
		ShadowSurfaceView.FakeSurfaceHolder holder = holder(activity.view);
		for(SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			// The surface is created and then changed at once to a fixed 800x480 RGBA_8888 size,
			// whereas a device reports its own window size and timing.
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
		}
		return activity.view;
	}

	static void destroySurface(arcamView view) {
		for(SurfaceHolder.Callback callback : holder(view).getCallbacks()) callback.surfaceDestroyed(holder(view));
	}

	//	Hands one frame to the preview callback and gives the GL calls of its drawing.
	@SuppressWarnings("unchecked")
	static List<String> feed(arcamView view, byte[] nv21) throws InterruptedException {
		Supplier<List<String>> gl = (Supplier<List<String>>) EGLContext.getEGL();
		waitIdle(view);
		gl.get();
		shadowOf(view.cam).invokePreviewCallback(nv21);
		waitIdle(view);
		return gl.get();
	}

	//	Until the worker waits for a frame, none pending:
	static void waitIdle(arcamView view) throws InterruptedException {
		for(int i = 0; i < 4000; i++) {
			synchronized(view.sync) {
				if(!view.isbusy && view.yuv == null && view.thread.getState() == Thread.State.WAITING) return;
			}
			Thread.sleep(5);
		}
		throw new IllegalStateException("the worker did not come back for a frame");
	}

	static byte[] nv21(BufferedImage image) {
		// Every image is stretched to 320x240 whatever its own size or aspect, so the camera
		// preview here only ever delivers that one frame size.
		BufferedImage rgb = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		rgb.createGraphics().drawImage(image, 0, 0, 320, 240, null);
		byte[] yuv = new byte[320 * 240 * 3 / 2];
		for(int y = 0; y < 240; y++) {
			for(int x = 0; x < 320; x++) {
				int c = rgb.getRGB(x, y), r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
				yuv[y * 320 + x] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
				if(x % 2 == 0 && y % 2 == 0) {
					yuv[320 * 240 + y / 2 * 320 + x] = (byte) ((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
					yuv[320 * 240 + y / 2 * 320 + x + 1] = (byte) ((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
				}
			}
		}
		return yuv;
	}
}
