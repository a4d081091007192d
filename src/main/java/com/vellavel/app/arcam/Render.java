/*
 * Paints each camera frame with OpenGL ES 1.x through EGL on a SurfaceHolder. The constructor
 * makes a context current and reserves a power-of-two texture. setProjectionMatrix and
 * setTextureImage must come before draw. draw paints the image, then the models on the best marker
 * of each pattern slot, then a HUD of reticle and lock-on cursors. flip shows the frame and
 * destroy releases the texture and the EGL objects.
 */
package com.vellavel.app.arcam;

import android.view.SurfaceHolder;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

////////////////////////////////////////////////////////////
//	OpenGL ES renderer: camera image, models on markers, HUD
////////////////////////////////////////////////////////////
public class Render {

	//	Consts:
	static final int marker_width = 80;	//	mm
	static final int[] line_color = { 1, 1, 0, 1 };

	//	Internal objects:
	final arcamView view;
	final EGL10 egl;
	final EGLDisplay display;
	final EGLSurface surface;
	final EGLContext context;
	final GL11 gl;
	final Models models = new Models();
	/**
	 * Filled by arGetTransMat for each posed marker and loaded with glLoadMatrixx, so its 16
	 * values are column-major 16.16 fixed point.
	 */
	final int[] matrix = new int[16];
	float[] matProj;
	int texCamimg;

	//	Object management vars:
	int surfw, surfh, texw, texh, imgw, imgh, ang;

	//	Constructor:
	public Render(arcamView view, SurfaceHolder holder, int surfw, int surfh, int imgw, int imgh) {
		this.view = view;
		this.surfw = surfw;
		this.surfh = surfh;

		//	Setup EGL:
		egl = (EGL10) EGLContext.getEGL();
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(display, new int[2]);
		EGLConfig[] configs = new EGLConfig[1];
		// Asks for a depth buffer of at least 16 bits, which the 3D pass's depth test needs; only
		// the first matching config is used.
		egl.eglChooseConfig(display, new int[] { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE }, configs, 1, new int[1]);
		surface = egl.eglCreateWindowSurface(display, configs[0], holder, null);
		context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
		// EGL makes a context current per thread, so the GL calls of every method here have to run
		// on this thread.
		egl.eglMakeCurrent(display, surface, surface, context);
		gl = (GL11) context.getGL();
		gl.glViewport(0, 0, surfw, surfh);

		//	Camera texture, a power of two covering the image:
		for(texw = 1; texw < imgw; texw <<= 1);
		// Smallest powers of two not below the image: a 320x240 image gives a 512x256 texture.
		for(texh = 1; texh < imgh; texh <<= 1);
		int[] tex = new int[1];
		gl.glGenTextures(1, tex, 0);
		texCamimg = tex[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texCamimg);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, texw, texh, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	//	Projection of the 3D pass, as arInit gives it:
	public void setProjectionMatrix(double[] mat) {
		matProj = new float[16];
		for(int i = 0; i < 16; i++) matProj[i] = (float) mat[i];
	}

	//	Uploads the decoded w x h image:
	public void setTextureImage(int texid, IntBuffer image, int w, int h) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texid);
		gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, image);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		// Kept for draw, which scales the texture and the HUD by them; the HUD divides by them, so
		// an image must be uploaded before a frame with markers is drawn.
		imgw = w;
		imgh = h;
	}

	//	Screen pixels, y down as Models expects:
	void setScreenMatrix() {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, surfw, -surfh, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	//	Draw a frame:
	public void draw(ARtk.MarkerInfo[] markers) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		//	Camera image, the w x h part of the texture over the whole surface:
		setScreenMatrix();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		// Shrinks the panel's texture coordinates to the image: 320/512 = 0.625 across and 240/256
		// = 0.9375 down.
		gl.glScalef((float) imgw / texw, (float) imgh / texh, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		models.drawPanel(gl, texCamimg, 0, 0, surfw, surfh);
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glDisable(GL10.GL_TEXTURE_2D);

		//	Best marker of each loaded pattern:
		ARtk.MarkerInfo[] found = new ARtk.MarkerInfo[arcamView.max_patterns];
		for(ARtk.MarkerInfo m : markers) {
			for(int i = 0; i < found.length; i++) {
				// Keeps, per slot, the marker with the highest cf whose id matches the slot's
				// pattern; negative ids never match, and on equal cf the earlier marker stays.
				if(m.id >= 0 && m.id == view.getPattern(i) && (found[i] == null || m.cf > found[i].cf)) found[i] = m;
			}
		}

		//	Models on the markers: patt00 the model, patt07 the cube
		boolean[] posed = new boolean[found.length];
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadMatrixf(matProj, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		for(int i = 0; i < found.length; i++) {
			// A negative result skips the model there and posed stays false, so the HUD still
			// marks the marker but its cursor is told there is no pose.
			if(found[i] == null || ARtk.arGetTransMat(found[i], 0, 0, marker_width, matrix) < 0) continue;
			posed[i] = true;
			gl.glLoadMatrixx(matrix, 0);
			if(i == 0) JNIutils.drawModel(0);
			else {
				// The cube's side of 2 becomes half the marker's, lifted to stand on it.
				gl.glScalef(marker_width / 4f, marker_width / 4f, marker_width / 4f);
				gl.glTranslatef(0, 0, 1);
				models.setCubeBuffers(gl);
				gl.glDrawElements(GL10.GL_TRIANGLES, 36, GL10.GL_UNSIGNED_BYTE, models.cubeIndexBuf);
			}
		}
		gl.glDisable(GL10.GL_DEPTH_TEST);

		//	HUD, marker positions scaled from the image to the surface:
		setScreenMatrix();
		int[][] pos = new int[found.length][];
		int nfound = 0;
		for(int i = 0; i < found.length; i++) {
			if(found[i] == null) continue;
			int[][] vt = found[i].get_vertex();
			// Centre and size in surface pixels; the size is the diagonal from vertex 0 to vertex
			// 2, truncated, then scaled by width. With a 320x240 image on 800x480, a centre at
			// 160,120 becomes 400,240.
			pos[i] = new int[] {
				found[i].posx * surfw / imgw, found[i].posy * surfh / imgh,
				(int) Math.hypot(vt[2][0] - vt[0][0], vt[2][1] - vt[0][1]) * surfw / imgw };
			nfound++;
		}
		// With no marker found the reticle is drawn far and draw returns early, so ang does not
		// advance.
		if(nfound == 0) {
			models.drawReticulumFar(gl, surfw / 2, surfh / 2, surfh / 3);
			return;
		}
		models.drawReticulumNear(gl, surfw / 2, surfh / 2, surfh / 3);
		// ang is degrees in 16.16 fixed point: it turns 5 degrees a frame and wraps at 360.
		ang = (ang + (5 << 16)) % (360 << 16);
		for(int i = 0; i < found.length; i++) {
			if(pos[i] == null) continue;
			if(nfound == found.length) models.drawDoubleLockonCursor(gl, pos[i][0], pos[i][1], pos[i][2], ang);
			else models.drawLockonCursor(gl, pos[i][0], pos[i][1], pos[i][2], posed[i]);
		}
		if(nfound == found.length) models.drawLine(gl, pos[0][0], pos[0][1], pos[1][0], pos[1][1], line_color);
	}

	//	Show the frame:
	public void flip() {
		egl.eglSwapBuffers(display, surface);
	}

	//	Release GL and EGL:
	public void destroy() {
		gl.glDeleteTextures(1, new int[] { texCamimg }, 0);
		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		egl.eglDestroySurface(display, surface);
		egl.eglDestroyContext(display, context);
		egl.eglTerminate(display);
	}
}
