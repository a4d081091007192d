// Stand-in for Android's EGL context under Robolectric: its GL10/GL11 draws nothing, records each
// call (name and arguments, arrays written out) for EGLImpl.get() and answers 0, false or null.
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class EGLContextImpl extends EGLContext {
	final GL gl = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class }, (proxy, method, args) -> {
		String text = Arrays.deepToString(args == null ? new Object[0] : args);
		EGLImpl.record(method.getName() + "(" + text.substring(1, text.length() - 1) + ")");
		Class<?> type = method.getReturnType();
		return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
	});

	//	EGL10 makes EGL_NO_CONTEXT with handle 0.
	public EGLContextImpl(long handle) {}

	@Override public GL getGL() {
		return gl;
	}
}
