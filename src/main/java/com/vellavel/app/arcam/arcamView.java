/*
 * Shows a live camera preview with AR marker detection. Once a camera is set and the surface has a
 * size, surfaceChanged picks a crop of a 320x240 NV21 preview that matches the surface's aspect
 * ratio, initialises ARToolKit, loads the marker patterns, and starts a worker thread and the
 * preview. onPreviewFrame passes each frame to the worker through the yuv field under the sync
 * lock, dropping frames while the worker is busy. The worker decodes each frame to ARGB, detects
 * markers and draws through Render. surfaceDestroyed stops the worker, then the preview, then
 * ARToolKit.
 */
package com.vellavel.app.arcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

////////////////////////////////////////////////////////////
//	AR detection view:
////////////////////////////////////////////////////////////
public class arcamView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback, Runnable {
	
	//	Consts:
	public static final int
		STATE_STOPPED = 0,
		STATE_STARTED = 1;
	/**
	 * The position in this array is the key used by hashpatt and getPattern.
	 */
	static final int[] pattern_res = { R.raw.patt00, R.raw.patt07 };
	public static final int max_patterns = pattern_res.length;

	//	Internal objects:
	Camera cam;
	SurfaceHolder holder;
	byte[] yuv;
	Thread thread;
	boolean isterminating, isbusy;
	final int[] idpatt = new int[max_patterns];
	/**
	 * Maps a pattern index to its ARToolKit ID, holding only patterns that loaded.
	 */
	final HashMap<Integer, Integer> hashpatt = new HashMap<Integer, Integer>();
	/**
	 * Guards yuv and isbusy, and is the monitor the worker waits on for frames.
	 */
	final Object sync = new Object();
	
	//	Object management vars:
	int state, surfw, surfh, imgw, imgh, srcw, srch;
	
	//	Constructor:
	public arcamView(Context context) {
		super(context);
		
		//	Register surface callbacks:
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		
		//	Reset state:
		state = STATE_STOPPED;
		imgw = imgh = 0;
		thread = null;
	}
	
	//	Finalization:
	@Override
	protected void finalize() throws Throwable {
		try { super.finalize(); } finally { closeThread(); }
	}
	
	//	Thread management:
	void openThread() {
		// Allows only one worker at a time; the flags are reset so that an earlier close does not
		// stop the new thread at once.
		if(thread == null) {
			isterminating = false;
			isbusy = false;
			thread = new Thread(this);
			thread.start();
		}
	}
	
	void closeThread() {
		if(thread != null) {
			isterminating = true;
			// Wakes the worker from sync.wait so it sees isterminating; join then blocks until run
			// has unloaded the model and destroyed the renderer.
			synchronized(sync) { sync.notify(); }
			try { thread.join(); }
			catch(Exception e) {}
			thread = null;
		}
	}
	
	//	Public getter/setter for internal use:
	public int getPattern(int index) {
		// Returns -1 for an index whose pattern is not loaded.
		if(hashpatt.containsKey(index)) return hashpatt.get(index);
		else return -1;
	}
	
	//	Accessor for Camera object:
	public void setCamera(Camera cameraObject) {
		// A non-null camera only replaces cam; null stops a running preview before clearing it.
		if(cameraObject != null) {
			cam = cameraObject;
			return;
		}
		if(cam != null) {
			if(state == STATE_STARTED) {
				cam.stopPreview();
				state = STATE_STOPPED;
			}
			cam = null;
		}
	}
	
	//	Autofocus controls:
	public void startAutoFocus() {
		if(cam != null) {
			// Only while the preview runs; the null callback means the result is not reported.
			if(state == STATE_STARTED) cam.autoFocus(null);
		}
	}
	
	public void cancelAutoFocus() {	/*	do nothing	*/	}

	//	Surface controls:
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(cam != null) {
			// Tears down the worker thread, the preview and ARToolKit first, so a repeated
			// surface change never leaves a second thread or calls arInit twice.
			surfaceDestroyed(null);
			
			//	Prepare ARToolKit:
			surfw = width;
			surfh = height;
			imgw = 320;
			imgh = 240;
			// Compares aspect ratios in 16.16 fixed point. For a 1280x720 surface, 116508 > 87381,
			// so the source becomes 320 x (320*720/1280) = 320x180.
			if((surfw << 16) / surfh > (imgw << 16) / imgh) {
				srcw = imgw;
				srch = imgw * surfh / surfw;
			}
			else {
				srcw = surfw * imgh / surfh;
				srch = imgh;
			}
			InputStream sm = getContext().getResources().openRawResource(R.raw.camera_para);
			try {
				// Reads up to 256 bytes of camera parameters; a null projection matrix for the
				// srcw x srch image is treated as failure.
				byte[] matdat = new byte[256]; sm.read(matdat); matProj = ARtk.arInit(matdat, srcw, srch);
				if(matProj == null) throw new IOException();
			}
			catch(IOException e) {
				e.printStackTrace();
				((arcam) getContext()).terminateDialog(R.string.msg_fail_view);
				return;
			}
			finally { try { sm.close(); } catch(IOException e) {} }
			ARtk.arSetPattMode(0);
			// Cleared so that IDs from an earlier setup do not remain.
			hashpatt.clear();
			for(int i = 0; i < max_patterns; i++) {
				InputStream ms = getContext().getResources().openRawResource(pattern_res[i]);
				try {
					// A negative ID counts as a load failure; any failure calls the host's
					// terminateDialog and returns before the camera is started.
					byte[] dmatdat = new byte[12680]; ms.read(dmatdat); idpatt[i] = ARtk.arLoadPatt(dmatdat);
					if(idpatt[i] < 0) {
						throw new IOException();
					}
					else {
						hashpatt.put(i, idpatt[i]);
					}
				}
				catch(IOException e) {
					e.printStackTrace();
					((arcam) getContext()).terminateDialog(R.string.msg_fail_view);
					return;
				}
				finally { try { ms.close(); } catch(IOException e) {} }
			}
			
			//	Setup camera:
			Camera.Parameters param = cam.getParameters();
			param.setPreviewSize(imgw, imgh);
			param.setPreviewFormat(ImageFormat.NV21);
			param.setPreviewFrameRate(4);
			cam.setParameters(param);
			// Re-read so the log shows the size and format the camera actually accepted.
			param = cam.getParameters();
			Camera.Size dimg = param.getPreviewSize();
			Log.d(arcam.dbgtag, "preview size: " + dimg.width + "x" + dimg.height);
			Log.d(arcam.dbgtag, "preview format: " + param.getPreviewFormat());
			
			//	Start camera:
			openThread();
			cam.setPreviewCallback(this);
			cam.startPreview();
			state = STATE_STARTED;
		}
	}
	
	@Override public void surfaceCreated(SurfaceHolder holder) {}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeThread();
		if(cam != null) {
			if(state == STATE_STARTED) {
				cam.stopPreview();
				state = STATE_STOPPED;
			}
		}
		
		//	Release ARToolKit:
		if(matProj != null) {
			// A non-null matProj marks ARToolKit as initialised, so arExit runs once per
			// successful arInit.
			ARtk.arExit();
			matProj = null;
		}
	}
	
	//	Camera management:
	double[] matProj;
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// A null buffer triggers a GC and is skipped.
		if(data == null) {
			System.gc();
			return;
		}
		synchronized(sync) {
			if(isbusy) {
				return;
			}
			// Only the newest frame is kept; notify wakes the waiting worker.
			yuv = data;	sync.notify();
		}
		data = null;
	}
	
	//	Draw routine:
	public void run() {
	
		//	Prepare:
		Render render = new Render(this, holder, surfw, surfh, imgw, imgh);
		final Bitmap.Config color = Bitmap.Config.ARGB_8888;
		// Sized imgw*imgh; this buffer feeds both marker detection and the texture upload.
		final IntBuffer df = (color == Bitmap.Config.ARGB_8888) ? IntBuffer.allocate(imgw * imgh) : null;
		final ShortBuffer ds = (color == Bitmap.Config.RGB_565) ? ShortBuffer.allocate(imgw * imgh) : null;
		final Bitmap DRAWIMG = (render != null) ? null : Bitmap.createBitmap(imgw, imgh, color);
		if(render != null) render.setProjectionMatrix(matProj);
		
		//	Prepare model data:
		if(JNIutils.loadModel(((arcam) getContext()).modelpath)) {	}
		else post(() -> Toast.makeText(getContext(), R.string.msg_fail_modeldata_load, Toast.LENGTH_SHORT).show());
			
		//	Repeat:
		while(!isterminating) {
		
			//	Get image:
			byte[] yuvTemp = null;
			synchronized(sync) {
				isbusy = true;
				// Taking and clearing the frame in one locked step stops the same frame from being
				// processed twice.
				yuvTemp = yuv; yuv = null;
			}
			if(yuvTemp != null) {
			
				//	Decode YUV:
				if(color == Bitmap.Config.RGB_565) JNIutils.decodeYUV420SP_RGB565(ds.array(), yuvTemp, imgw, imgh, srcw, srch);
				else JNIutils.decodeYUV420SP_ARGB8888(df.array(), yuvTemp, imgw, imgh, srcw, srch);
				
				//	Detect markers:
				ARtk.MarkerInfo[] marker = ARtk.arDetectMarker(df.array(), 100);
				if(render != null) {
					// Uploads only the srcw x srch region that the decoder filled.
					render.setTextureImage(render.texCamimg, df, srcw, srch);
					render.draw(marker);
					render.flip();
				}
				else {
					DRAWIMG.copyPixelsFromBuffer((color == Bitmap.Config.RGB_565) ? ds : df);
					Canvas cv = holder.lockCanvas();
					cv.drawBitmap(DRAWIMG, new Rect(0, 0, srcw, srch), new Rect(0, 0, surfw, surfh), null);
					holder.unlockCanvasAndPost(cv);
				}
			}
			
			//	Get next frame:
			synchronized(sync) {
				// isbusy is cleared so the next frame is accepted; the isterminating check avoids
				// waiting after a close has already notified.
				isbusy = false; try { if(!isterminating) sync.wait(); } catch(Exception e) {}
			}
		}
		// Runs on the worker after the loop ends, before the renderer is destroyed.
		JNIutils.unloadModel();
		
		//	Cleanup:
		if(render != null) render.destroy();
	}
	
};

//	End of file
