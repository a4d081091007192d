// Stand-in for arcamLib's ARtk (ARToolKit) calls off the device: a Robolectric shadow handing them
// to ARToolKitPlus, as ../shared/arcamLib.md says.
package com.vellavel.app.arcam;

import static org.bytedeco.artoolkitplus.global.ARToolKitPlus.MARKER_TEMPLATE;
import static org.bytedeco.artoolkitplus.global.ARToolKitPlus.PIXEL_FORMAT_RGBA;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.bytedeco.artoolkitplus.ARMarkerInfo;
import org.bytedeco.artoolkitplus.Tracker;
import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.FloatPointer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ARtk.class)
public class ShadowARtk {
	static Tracker tracker;
	static int width, height;

	//	camera_para.dat (big-endian xsize, ysize, mat[3][4], dist_factor[4]), the camera scaled to
	//	width x height; ARToolKit's distortion is not carried over.
	@Implementation
	protected static double[] arInit(byte[] camera_para, int width, int height) {
		ByteBuffer para = ByteBuffer.wrap(camera_para);
		double sx = (double) width / para.getInt(), sy = (double) height / para.getInt();
		double[] mat = new double[12];
		for(int i = 0; i < 12; i++) mat[i] = para.getDouble();
		try {
			File cal = temporaryFile(String.format(Locale.ROOT, "ARToolKitPlus_CamCal_Rev02\n%d %d %f %f %f %f 0 0 0 0 0 0 0\n",
				width, height, mat[2] * sx, mat[6] * sy, mat[0] * sx, mat[5] * sy));
			tracker = new Tracker(width, height, 8, 16, 16, 64, 8);
			tracker.setPixelFormat(PIXEL_FORMAT_RGBA);
			if(!tracker.loadCameraFile(cal.getPath(), 1, 1000)) return null;
		}
		catch(IOException e) {
			return null;
		}
		ShadowARtk.width = width;
		ShadowARtk.height = height;
		FloatPointer gl = tracker.getProjectionMatrix();
		double[] proj = new double[16];
		for(int i = 0; i < 16; i++) proj[i] = gl.get(i);
		return proj;
	}

	static File temporaryFile(String text) throws IOException {
		File file = File.createTempFile("arcam", null);
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	@Implementation
	protected static void arExit() {
		tracker.close();
		tracker = null;
	}

	@Implementation
	protected static void arSetPattMode(int mode) {
		// Only mode 0 is passed on, as template markers; any other mode is ignored and leaves
		// ARToolKitPlus's marker mode as it was.
		if(mode == 0) tracker.setMarkerMode(MARKER_TEMPLATE);
	}

	//	The pattern text, up to the end of the data or its first NUL:
	@Implementation
	protected static int arLoadPatt(byte[] patt_data) {
		String text = new String(patt_data, StandardCharsets.ISO_8859_1).split("\0", 2)[0];
		try { return tracker.arLoadPatt(new BytePointer(temporaryFile(text).getPath())); }
		catch(IOException e) { return -1; }
	}

	//	image: one 0xAABBGGRR int a pixel, R,G,B,A bytes in memory on a little-endian machine
	@Implementation
	protected static ARtk.MarkerInfo[] arDetectMarker(int[] image, int thresh) {
		ByteBuffer rgba = ByteBuffer.allocate(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
		rgba.asIntBuffer().put(image, 0, width * height);
		ARMarkerInfo found = new ARMarkerInfo();
		int[] num = new int[1];
		if(tracker.arDetectMarker(rgba.array(), thresh, found, num) < 0) num[0] = 0;
		ARtk.MarkerInfo[] markers = new ARtk.MarkerInfo[num[0]];
		for(int i = 0; i < num[0]; i++) {
			ARMarkerInfo m = new ARMarkerInfo(found).position(i);
			ARtk.MarkerInfo marker = markers[i] = new ARtk().new MarkerInfo();
			marker.id = m.id();
			// ARToolKitPlus gives the confidence as a float, and it becomes 16.16 fixed point
			// here, so 0.75 gives 49152.
			marker.cf = (int) (m.cf() * 0x10000);
			marker.dir = m.dir();
			marker.posx = Math.round(m.pos(0));
			marker.posy = Math.round(m.pos(1));
			marker.area = m.area();
			for(int k = 0; k < 8; k++) {
				marker.vertex[k] = Math.round(m.vertex(k / 2, k % 2));
				// raw keeps the corners unrounded for arGetTransMat.
				marker.raw[k] = Double.doubleToLongBits(m.vertex(k / 2, k % 2));
			}
		}
		return markers;
	}

	//	The marker's model-view, 16.16 fixed point and column-major for glLoadMatrixx:
	@Implementation
	protected static int arGetTransMat(ARtk.MarkerInfo marker_info, int center_x, int center_y, int width, int[] matrix) {
		ARMarkerInfo m = new ARMarkerInfo().dir(marker_info.dir);
		for(int k = 0; k < 8; k++) m.vertex(k / 2, k % 2, (float) Double.longBitsToDouble(marker_info.raw[k]));
		float[] gl = new float[16];
		if(tracker.calcOpenGLMatrixFromMarker(m, new float[] { center_x, center_y }, width, gl) < 0) return -1;
		for(int i = 0; i < 16; i++) matrix[i] = (int) (gl[i] * 0x10000);
		return 0;
	}
}
