/*
 * Declares the Java bindings to the native arcamLib marker-tracking library: static native calls
 * for setup and shutdown, pattern loading and activation, marker detection, and computing a
 * transform matrix for a detected marker. MarkerInfo holds one detected marker's data.
 */
package com.vellavel.app.arcam;

public class ARtk
{
	/*
	 * シンボル
	 */
	//ライブラリ読み込み
	static {
		System.loadLibrary("arcamLib");
	}	
	
	public class MarkerInfo
	{     	
		int vertex[] = new int[4 * 2];
		long raw[] = new long[5 * 5];
		long id;
		int cf;
		int dir;
		int posx;
		int posy;
		int area;
		
		public long get_id() { return id; }
		/**
		 * The confidence is stored as an int and only widened to double here, so the result never
		 * has a fractional part.
		 */
		public double get_cf() { return cf; }
		public int get_dir() { return dir; }
		public int[] get_pos(){ return new int[]{posx, posy}; }
		/**
		 * Unpacks the flat vertex array, stored as x,y pairs, into four [x, y] rows; for example,
		 * vertex[2] and vertex[3] become vt[1][0] and vt[1][1].
		 */
		public int[][] get_vertex()
		{
			int vt[][] = new int[4][2];
	    	for(int i = 0; i < 4 * 2; i += 2){
	    		vt[i / 2][0] = this.vertex[i];
	    		vt[i / 2][1] = this.vertex[i + 1];
	    	}
			return vt;
		}
	}

	/*
	 * メソッドＡＰＩ
	 */
	static native double[] arInit(byte[] camera_para, int width, int height);
	static native void arExit();
	static native void arSetPattMode(int mode);
	static native int arLoadPatt(byte[] patt_data);
	
	static native MarkerInfo[] arDetectMarkerLite(int[] data_ptr, int thresh);
	static native MarkerInfo[] arDetectMarker(int[] data_ptr, int thresh);
	static native int arActivatePatt(int patt_id);
	static native void arDeactivatePatt(int patt_id);
	static native void arFreePatt(int patt_id);
	
	static native int arGetTransMat(MarkerInfo marker_info, int center_x, int center_y, int width, int matrix[]);
	static native int arGetTransMatCont(MarkerInfo marker_info, int prev_trans_mat[], int center_x, int center_y, int width, int matrix[]);
}
