// Stand-in for arcamLib's JNIutils calls off the device: a Robolectric shadow that decodes NV21
// frames and loads and draws Metasequoia (.mqo) text models through the current EGL context's GL,
// as ../shared/arcamLib.md says.
package com.vellavel.app.arcam;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIutils.class)
public class ShadowJNIutils {
	//	The loaded model: x,y,z and r,g,b,a of each triangle's vertices, as GL reads them
	static FloatBuffer vertices, colors;

	//	The centred crop_w x crop_h part of a width x height NV21 frame, one 0xAABBGGRR int a pixel:
	@Implementation
	protected static void decodeYUV420SP_ARGB8888(int[] argb8888, byte[] yuv420sp, int width, int height, int crop_w, int crop_h) {
		int left = (width - crop_w) / 2, top = (height - crop_h) / 2;
		for(int j = 0; j < crop_h; j++) {
			for(int i = 0; i < crop_w; i++) {
				int x = left + i, y = top + j, vu = width * height + (y >> 1) * width + (x & ~1);
				int c = 1192 * Math.max(0, (yuv420sp[y * width + x] & 0xff) - 16);
				int v = (yuv420sp[vu] & 0xff) - 128, u = (yuv420sp[vu + 1] & 0xff) - 128;
				argb8888[j * crop_w + i] = 0xff000000 | channel(c + 2066 * u) << 16 | channel(c - 833 * v - 400 * u) << 8 | channel(c + 1634 * v);
			}
		}
	}

	static int channel(int value) {
		return Math.min(Math.max(value, 0), 262143) >> 10;
	}

	//	Materials' colours, each object's vertices, and its faces as triangles:
	@Implementation
	protected static boolean loadModel(String[] data_paths) {
		List<float[]> materials = new ArrayList<>(), points = new ArrayList<>(), triangles = new ArrayList<>();
		String chunk = "";
		try(BufferedReader in = new BufferedReader(new FileReader(data_paths[0]))) {
			for(String line; (line = in.readLine()) != null; ) {
				line = line.trim();
				String key = line.split("[\\s(]", 2)[0];
				if(line.endsWith("{")) {
					chunk = key;
					if(key.equals("vertex")) points.clear();
				}
				else if(line.equals("}")) chunk = "";
				else if(chunk.equals("Material")) materials.add(numbers(line, "col("));
				else if(chunk.equals("vertex")) points.add(numbers(line, ""));
				else if(chunk.equals("face")) {
					float[] v = numbers(line, "V(");
					float[] color = materials.get((int) numbers(line, "M(")[0]);
					for(int k = 2; k < v.length; k++) {
						for(float n : new float[] { v[0], v[k - 1], v[k] }) {
							triangles.add(points.get((int) n));
							triangles.add(color);
						}
					}
				}
			}
		}
		catch(IOException | RuntimeException e) {
			return false;
		}
		if(triangles.isEmpty()) return false;
		vertices = Models.makeFloatBuffer(new float[triangles.size() / 2 * 3]);
		colors = Models.makeFloatBuffer(new float[triangles.size() / 2 * 4]);
		for(int i = 0; i < triangles.size(); i += 2) {
			vertices.put(triangles.get(i), 0, 3);
			colors.put(triangles.get(i + 1), 0, 4);
		}
		return true;
	}

	//	The numbers after start up to its closing bracket (start "": the whole line):
	static float[] numbers(String line, String start) {
		int from = line.indexOf(start) + start.length();
		String[] words = line.substring(from, start.isEmpty() ? line.length() : line.indexOf(')', from)).trim().split("\\s+");
		float[] values = new float[words.length];
		for(int i = 0; i < words.length; i++) values[i] = Float.parseFloat(words[i]);
		return values;
	}

	@Implementation
	protected static void drawModel(int texid) {
		if(vertices == null) return;
		GL10 gl = (GL10) ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texid);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices.rewind());
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors.rewind());
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertices.capacity() / 3);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	@Implementation
	protected static void unloadModel() {
		vertices = colors = null;
	}
}
