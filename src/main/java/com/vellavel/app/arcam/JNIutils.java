/*
 * Binds more native routines from the same arcamLib library: converting a YUV420SP frame into
 * ARGB8888 or RGB565 pixel arrays at an offset, and loading, drawing and releasing a model.
 */
package com.vellavel.app.arcam;

public class JNIutils
{	
	//ライブラリ読み込み
	static {
		System.loadLibrary("arcamLib");
	}

	//データ画像変換（YUV420SP　→　ARGB32bit）
	static native void decodeYUV420SP_ARGB8888(int[] argb8888, byte[] yuv420sp, int width, int height, int x_offset, int y_offset);
	
	//データ画像変換（YUV420SP　→　RGB565）
	static native void decodeYUV420SP_RGB565(short[] argb8888, byte[] yuv420sp, int width, int height, int x_offset, int y_offset);

	//モデル読み込み
	static native boolean loadModel(String[] data_paths);

	//モデル描画
	static native void drawModel(int texid);

	//モデル後始末
	static native void unloadModel();

}
