/*
 * Activity that needs mounted external storage, copies the raw model there and shows an arcamView.
 * The camera is opened in onResume and handed to the view, then taken back and released in
 * onPause; touches start and cancel autofocus. Each failure shows a dialog whose button finishes
 * the activity.
 */
package com.vellavel.app.arcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

////////////////////////////////////////////////////////////
//	AR camera activity:
////////////////////////////////////////////////////////////
public class arcam extends Activity {

	//	Consts:
	static final String dbgtag = "arcam";

	//	Internal objects:
	arcamView view;
	Camera cam;
	String[] modelpath;

	//	Creation:
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//	Check external storage:
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Returning leaves view null, which onResume and onTouchEvent check before using it.
			terminateDialog(R.string.msg_fail_sdcard_mount);
			return;
		}

		//	Copy model data to external storage, where the model loader reads it:
		File file = new File(Environment.getExternalStorageDirectory(), "arcam/r2.mqo");
		file.getParentFile().mkdirs();
		// Rewrites the file on every creation; the loop stops at end of stream, where read returns
		// -1.
		try(InputStream is = getResources().openRawResource(R.raw.r2_mqo); OutputStream os = new FileOutputStream(file)) {
			byte[] buf = new byte[4096];
			for(int n; (n = is.read(buf)) > 0; ) os.write(buf, 0, n);
		}
		catch(IOException e) {
			e.printStackTrace();
			terminateDialog(R.string.msg_fail_sdcard_access);
			return;
		}
		modelpath = new String[] { file.getPath() };

		//	Setup view:
		view = new arcamView(this);
		setContentView(view);
	}

	//	Camera management:
	@Override
	protected void onResume() {
		super.onResume();
		if(view == null) return;
		// Camera.open throws when the camera is unavailable and gives null when there is no
		// back-facing camera; both end in the dialog.
		try { cam = Camera.open(); }
		catch(RuntimeException e) { cam = null; }
		if(cam == null) terminateDialog(R.string.msg_fail_camera_create);
		else view.setCamera(cam);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(cam != null) {
			// The view lets go of the camera before it is released.
			view.setCamera(null);
			cam.release();
			cam = null;
		}
	}

	//	Touch: focus while pressed
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(view == null) return false;
		if(event.getAction() == MotionEvent.ACTION_DOWN) view.startAutoFocus();
		else if(event.getAction() == MotionEvent.ACTION_UP) view.cancelAutoFocus();
		return true;
	}

	//	Shows the message; its button ends the activity.
	void terminateDialog(int msgid) {
		new AlertDialog.Builder(this)
			.setMessage(msgid)
			.setCancelable(false)
			.setPositiveButton(R.string.btn_cancel, (dialog, which) -> finish())
			.show();
	}
}
