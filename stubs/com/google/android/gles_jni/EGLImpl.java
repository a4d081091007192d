// Stand-in for Android's native EGL under Robolectric: EGL calls succeed with plain handles,
// eglMakeCurrent sets the current context, and get() hands the GL calls that EGLContextImpl's GL
// recorded since the last get(). See ../shared/arcamLib.md.
package com.google.android.gles_jni;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10, Supplier<List<String>> {
	static final List<String> calls = new ArrayList<>();
	final EGLDisplay display = new EGLDisplay() {};
	/**
	 * One field for all threads, unlike EGL, where each thread has its own current context.
	 */
	volatile EGLContext current;

	static void record(String call) {
		synchronized(EGLImpl.class) { calls.add(call); }
	}

	@Override public List<String> get() {
		synchronized(EGLImpl.class) {
			List<String> recorded = new ArrayList<>(calls);
			calls.clear();
			return recorded;
		}
	}

	/**
	 * The attribute list is ignored: every call yields one new config and a count of 1, whereas
	 * Android's EGL returns only configs matching the attributes.
	 */
	@Override public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] num) {
		if(configs != null && size > 0) configs[0] = new EGLConfig() {};
		if(num != null) num[0] = 1;
		return true;
	}
	@Override public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object pixmap) { return true; }
	@Override public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attribs) { return new EGLContextImpl(1); }
	@Override public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribs) { return new EGLSurface() {}; }
	@Override public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object pixmap, int[] attribs) { return new EGLSurface() {}; }
	@Override public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object window, int[] attribs) { return new EGLSurface() {}; }
	@Override public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
	@Override public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
	@Override public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attrib, int[] value) { return true; }
	@Override public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] num) { return eglChooseConfig(d, null, configs, size, num); }
	@Override public EGLContext eglGetCurrentContext() { return current; }
	@Override public EGLDisplay eglGetCurrentDisplay() { return display; }
	@Override public EGLSurface eglGetCurrentSurface(int readdraw) { return null; }
	@Override public EGLDisplay eglGetDisplay(Object nativeDisplay) { return display; }
	/**
	 * Always EGL_SUCCESS here, since no call in this class reports failure.
	 */
	@Override public int eglGetError() { return EGL_SUCCESS; }
	@Override public boolean eglInitialize(EGLDisplay d, int[] version) { return true; }
	@Override public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) {
		current = c;
		return true;
	}
	@Override public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attrib, int[] value) { return true; }
	@Override public String eglQueryString(EGLDisplay d, int name) { return ""; }
	@Override public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attrib, int[] value) { return true; }
	@Override public boolean eglReleaseThread() { return true; }
	@Override public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
	@Override public boolean eglTerminate(EGLDisplay d) { return true; }
	@Override public boolean eglWaitGL() { return true; }
	@Override public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
