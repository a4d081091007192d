/*
 * Robolectric tests of arcam's start: one runs the normal path and checks the view, the copied
 * model file and the shared camera; the other unmounts storage and checks the dialog and that its
 * button finishes the activity.
 */
package com.vellavel.app.arcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArcamTest {

	@Test
	public void startsWithTheViewTheModelFileAndTheCamera() throws Exception {
		arcam activity = RunArcam.start().get();
		assertSame(activity.view, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		File model = new File(activity.modelpath[0]);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "arcam/r2.mqo"), model);
		// The copy matches the raw resource byte for byte.
		assertArrayEquals(activity.getResources().openRawResource(R.raw.r2_mqo).readAllBytes(), Files.readAllBytes(model.toPath()));
		assertNotNull(activity.view.cam);
		// onResume hands its own camera object to the view.
		assertSame(activity.cam, activity.view.cam);
	}

	@Test
	public void unmountedStorageShowsItsMessageAndTheButtonFinishes() {
		// Set before building, so onCreate sees unmounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		arcam activity = Robolectric.buildActivity(arcam.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.msg_fail_sdcard_mount), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-thread work before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
