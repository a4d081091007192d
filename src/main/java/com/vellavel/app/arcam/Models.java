/*
 * Builds OpenGL ES 1.x geometry once in the constructor, copying constant fixed-point and float
 * arrays into direct native-order buffers, then draws with it: a textured quad, single lines, and
 * reticle and lock-on HUD shapes. The cube's vertex and color arrays are only bound, by
 * setCubeBuffers. Most draw methods set the client array states they need, push the matrix,
 * translate to x and negated y in 16.16 fixed point, scale, draw triangle strips and pop. Most
 * then reset the current color to white. Shapes stored once are repeated by 180-degree rotations,
 * with face culling off during the draw and turned back on only if it was on before.
 */
package com.vellavel.app.arcam;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Models
{
	// 基本モデルデータ
	public IntBuffer panelVertexBuf;
	public IntBuffer panelUVBuf;

	/**
	 * The int buffers hold 16.16 fixed-point data and are read as GL_FIXED; the float buffers
	 * below are read as GL_FLOAT.
	 */
	public IntBuffer cubeVertexBuf;
	public IntBuffer cubeColorBuf;
	public ByteBuffer cubeIndexBuf;

	// UIモデルデータ
	public FloatBuffer reticulumFarA1Buf;
	public FloatBuffer reticulumFarA2Buf;
	public FloatBuffer reticulumFarBBuf;

	public FloatBuffer reticulumNearABuf;
	public FloatBuffer reticulumNearB1Buf;
	public FloatBuffer reticulumNearB2Buf;

	public FloatBuffer lockonInnerBuf;
	public FloatBuffer lockonOuterABuf;
	public FloatBuffer lockonOuterBBuf;

	public FloatBuffer dblLockonOuterABuf;
	public FloatBuffer dblLockonOuterBBuf;
	public FloatBuffer dblLockonOuterCBuf;
	public FloatBuffer dblLockonOuterDBuf;

	// 定義定数
	final int es1 = 0x10000;
	final float lw = 0.03f;

	// 基本モデルデータ
	final int panel_vertices[] = {
		  0,    0,   0, -es1,
		es1,    0, es1, -es1 
	};
	
	/**
	 * Texture coordinates pair with panel_vertices corner by corner as (0,0), (0,1), (1,0), (1,1)
	 * in es1 units, where es1 is 1.0 in 16.16 fixed point. The panel's y runs from 0 to -1, so the
	 * quad hangs downward from its origin.
	 */
	final int panel_UVs[] = {
		  0,   0,   0, es1,
		es1,   0, es1, es1,
	};
	
    /**
     * Eight corners of a cube spanning -1 to 1 on each axis, three fixed-point values per corner;
     * corners 0-3 lie at z=-1 and corners 4-7 at z=+1.
     */
    final int cube_vertices[] = {
		-es1, -es1, -es1, 
		 es1, -es1, -es1, 
		 es1,  es1, -es1,
		-es1,  es1, -es1, 
		-es1, -es1,  es1, 
		 es1, -es1,  es1,
		 es1,  es1,  es1, 
		-es1,  es1,  es1, 
	}; 
   
    /**
     * One RGBA per cube corner, with RGB equal to the corner's position mapped from -1..1 to 0..1.
     * For example, corner 1 at (1,-1,-1) is red and corner 6 at (1,1,1) is white; alpha is es1
     * throughout.
     */
    final int cube_colors[] = {
		  0,   0,   0, es1,
		es1,   0,   0, es1, 
		es1, es1,   0, es1,
		  0, es1,   0, es1, 
		  0,   0, es1, es1, 
		es1,   0, es1, es1, 
		es1, es1, es1, es1, 
		  0, es1, es1, es1,
	} ; 
   
	/**
	 * Twelve triangles, two per face, as byte indices into cube_vertices: 36 entries in all.
	 */
	final byte cube_indexs[] = {
		0,4,5,
		0,5,1,
		1,5,6,
		1,6,2,
		2,6,7,
		2,7,3,
		3,7,4,
		3,4,0,
		4,7,6,
		4,6,5,
		3,0,1,
		3,1,2,
	} ;
	 
	// UIモデル定数
	final float reticulum_near_A[] = {
		-1.0f,   0.54f,  0.0f,
		-0.97f,  0.54f,  0.0f,
		-1.0f,   0.9f,   0.0f,
		-0.97f,  0.9f,   0.0f,
		
		-0.9f,   1.0f,   0.0f,
		-0.9f,   0.97f,  0.0f,
		-0.54f,  1.0f,   0.0f,
		-0.54f,  0.97f,  0.0f,
	};

	/**
	 * A solid tab from x -1 to -0.9 and y 0.54 to 0.66, sitting at the lower end of the near
	 * bracket's vertical bar; B2 is the matching tab at the right end of its horizontal bar.
	 */
	final float reticulum_near_B1[] = {
		-1.0f, 0.66f,  0.0f,
		-1.0f, 0.54f,  0.0f,
		-0.9f, 0.66f,  0.0f,
		-0.9f, 0.54f,  0.0f,
	};

	final float reticulum_near_B2[] = {
		-0.66f,  1.0f,  0.0f,
		-0.66f,  0.9f,  0.0f,
		-0.54f,  1.0f,  0.0f,
		-0.54f,  0.9f,  0.0f,
	};

	/**
	 * A short tick 0.03 wide above the center, from y 0.58 to 0.74; A2 mirrors it below the
	 * center.
	 */
	final float reticulum_far_A1[] =
	{
		0.0f,   0.74f,  0.0f,
		0.0f,   0.58f,  0.0f,
		0.03f,  0.74f,  0.0f,
		0.03f,  0.58f,  0.0f,
	};
	   				
	final float reticulum_far_A2[] =
	{
		0.0f,  -0.58f,  0.0f,
		0.0f,  -0.74f,  0.0f,
		0.03f, -0.58f,  0.0f,
		0.03f, -0.74f,  0.0f,
	};

	/**
	 * Two bars 0.03 thick in the upper-left quadrant, drawn as one 8-vertex strip. The strip's
	 * middle triangles join the end of the first bar to the start of the second.
	 */
	final float reticulum_far_B[] =
	{
		-0.76f,  0.26f,        0.0f,
		-0.76f,  0.22999999f,  0.0f,
		-0.52f,  0.26f,        0.0f,
		-0.52f,  0.22999999f,  0.0f,

		-0.3f,   0.6f,         0.0f,
		-0.3f,   0.57000005f,  0.0f,
		-0.1f,   0.6f,         0.0f,
		-0.1f,   0.57000005f,  0.0f,
	};

	// インターフェースモデルデータ
	final float lockonmarker_inner[] =
	{
		-0.3f,  0.5f,   0.0f,
		-0.3f,  0.47f,  0.0f,
		 0.3f,  0.5f,   0.0f,
		 0.3f,  0.47f,  0.0f,

		 0.6f,         0.0f,  0.0f,
		 0.57000005f,  0.0f,  0.0f,

		 0.3f, -0.5f,   0.0f,
		 0.3f, -0.47f,  0.0f,
		-0.3f, -0.5f,   0.0f,
		-0.3f, -0.47f,  0.0f,

		-0.6f,         0.0f,  0.0f,
		-0.57000005f,  0.0f,  0.0f,

		-0.3f,  0.5f,   0.0f,
		-0.3f,  0.47f,  0.0f,
	};

	/**
	 * The left arc of the outer lock-on mark, running from (-0.65,-0.08) up to (-0.24,0.6) as a
	 * 0.03-thick strip.
	 */
	final float lockonmarker_outer_A[] =
	{
		-0.65f,        -0.08f, 0.0f,
		-0.67999995f,  -0.08f, 0.0f,
		-0.74f,         0.04f, 0.0f,
		-0.77f,         0.04f, 0.0f,

		-0.7f,          0.4f,  0.0f,
		-0.72999996f,   0.4f,  0.0f,
		-0.34f,         0.66f, 0.0f,
		-0.34f,         0.69f, 0.0f,

		-0.24f,         0.6f,  0.0f,
		-0.24f,         0.63f, 0.0f,
	};

	/**
	 * A bottom arc that is already symmetric in x, running from (-0.4,-0.5) down to (0,-0.8) and
	 * back up to (0.4,-0.5).
	 */
	final float lockonmarker_outer_B[] =
	{
		-0.4f,  -0.5f, 0.0f,
		-0.37f, -0.5f, 0.0f,
		-0.4f,  -0.6f, 0.0f,
		-0.37f, -0.6f, 0.0f,
		
		 0.0f,  -0.8f,        0.0f,
		 0.0f,  -0.77000004f, 0.0f,
		 0.4f,  -0.6f, 0.0f,
		 0.37f, -0.6f, 0.0f,
		 0.4f,  -0.5f, 0.0f,
		 0.37f, -0.5f, 0.0f,
	};

	/**
	 * A larger hexagonal ring of 14 vertices that closes on itself because the last pair repeats
	 * the first. It reaches x ±1.03, with top and bottom edges at y ±0.85..0.88.
	 */
	final float lockonmarker_dbl_outer_A[] =
	{
		-0.5f,   0.85f, 0.0f,
		-0.5f,   0.88f, 0.0f,
		 0.5f,   0.85f, 0.0f,
		 0.5f,   0.88f, 0.0f,

		 1.0f,   0.0f,  0.0f,
		 1.03f,  0.0f,  0.0f,

		 0.5f,  -0.85f, 0.0f,
		 0.5f,  -0.88f, 0.0f,
		-0.5f,  -0.85f, 0.0f,
		-0.5f,  -0.88f, 0.0f,

		-1.0f,   0.0f,  0.0f,
		-1.03f,  0.0f,  0.0f,

		-0.5f,   0.85f, 0.0f,
		-0.5f,   0.88f, 0.0f,
	};

	/**
	 * B, C and D are thicker bands of 6 vertices each, on the upper left, right and lower left of
	 * the double lock-on ring.
	 */
	final float lockonmarker_dbl_outer_B[] =
	{
		-0.64f,  0.38f, 0.0f,
		-0.74f,  0.44f, 0.0f,
		-0.42f,  0.74f, 0.0f,
		-0.5f,   0.85f, 0.0f,
		 0.0f,   0.74f, 0.0f,
		 0.0f,   0.85f, 0.0f,
	};

	final float lockonmarker_dbl_outer_C[] =
	{
		 0.64f,  0.38f, 0.0f,
		 0.74f,  0.44f, 0.0f,
		 0.85f,  0.0f,  0.0f,
		 1.0f,   0.0f,  0.0f,
		 0.64f, -0.38f, 0.0f,
		 0.74f, -0.44f, 0.0f,
	};

	final float lockonmarker_dbl_outer_D[] =
	{
		-0.64f, -0.38f, 0.0f,
		-0.74f, -0.44f, 0.0f,
		-0.42f, -0.74f, 0.0f,
		-0.5f,  -0.85f, 0.0f,
		 0.0f,  -0.74f, 0.0f,
		 0.0f,  -0.85f, 0.0f,
	};


	
	
	/**
	 *	コンストラクタ
	 */
	public Models()
	{
		//
		//　バッファ作成
		//

		this.panelVertexBuf = makeIntBuffer(panel_vertices);
		this.panelUVBuf = makeIntBuffer(panel_UVs);

		this.cubeVertexBuf = makeIntBuffer(cube_vertices);
		this.cubeColorBuf = makeIntBuffer(cube_colors);
		this.cubeIndexBuf = makeByteBuffer(cube_indexs);

		this.reticulumFarA1Buf = makeFloatBuffer(reticulum_far_A1);
		this.reticulumFarA2Buf = makeFloatBuffer(reticulum_far_A2);
		this.reticulumFarBBuf = makeFloatBuffer(reticulum_far_B);

		this.reticulumNearABuf = makeFloatBuffer(reticulum_near_A);
		this.reticulumNearB1Buf = makeFloatBuffer(reticulum_near_B1);
		this.reticulumNearB2Buf = makeFloatBuffer(reticulum_near_B2);

		this.lockonInnerBuf = makeFloatBuffer(lockonmarker_inner);
		this.lockonOuterABuf = makeFloatBuffer(lockonmarker_outer_A);
		this.lockonOuterBBuf = makeFloatBuffer(lockonmarker_outer_B);

		this.dblLockonOuterABuf = makeFloatBuffer(lockonmarker_dbl_outer_A);
		this.dblLockonOuterBBuf = makeFloatBuffer(lockonmarker_dbl_outer_B);
		this.dblLockonOuterCBuf = makeFloatBuffer(lockonmarker_dbl_outer_C);
		this.dblLockonOuterDBuf = makeFloatBuffer(lockonmarker_dbl_outer_D);	
	}

	/**
	 *	float配列のバッファ変換
	 */
	public static FloatBuffer makeFloatBuffer(float[] arr)
	{
		// GL pointer calls read the data outside the Java heap, which needs a direct buffer in
		// native byte order; each float takes 4 bytes.
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
		bb.order(ByteOrder.nativeOrder());

		FloatBuffer b = bb.asFloatBuffer();
		b.put(arr);
		// Rewinding makes the GL read from the first element rather than from where put() left the
		// position.
		b.position(0);

		return(b);
	}

	/**
	 *	int配列のバッファ変換
	 */
	public static IntBuffer makeIntBuffer(int[] arr)
	{
		// Works the same as makeFloatBuffer, for the fixed-point int arrays.
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
		bb.order(ByteOrder.nativeOrder());

		IntBuffer b = bb.asIntBuffer();
		b.put(arr);
		b.position(0);

		return(b);
	}

	/**
	 *	byte配列のバッファ変換
	 */
	public static ByteBuffer makeByteBuffer(byte[] arr)
	{
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);

		// Single bytes have no byte order, so no order is set here.
		bb.put(arr);
		bb.position(0);

		return(bb);
	}

	/**
	 *	Panelモデルセットアップ
	 */
	void setPanelBuffers(GL11 gl)
	{
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

		// The GL reads from each buffer's current position, so both are rewound in case a caller
		// moved them.
		this.panelVertexBuf.position(0);
		this.panelUVBuf.position(0);

		// Two components per vertex because the panel is flat, so z defaults to 0. A stride of 0
		// means the values are tightly packed.
		gl.glVertexPointer(2, GL10.GL_FIXED, 0, this.panelVertexBuf);
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, this.panelUVBuf);
	}

	/**
	 *	Cubeモデルセットアップ
	 */
	void setCubeBuffers(GL11 gl)
	{
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		this.cubeVertexBuf.position(0);
		this.cubeColorBuf.position(0);

		// Three fixed-point coordinates and four color components per corner. Texture coordinates
		// were turned off above, so each corner takes its color from cube_colors.
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, this.cubeVertexBuf);
		gl.glColorPointer(4, GL10.GL_FIXED, 0, this.cubeColorBuf);
	}

	/**
 	 *  テクスチャモデル描画
 	 */
	public void drawPanel(GL11 gl, int textureid, int x, int y, int w, int h)
	{
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

		setPanelBuffers(gl);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureid);
 
		gl.glPushMatrix();
	
		// x is passed straight to glTranslatex, so it must already be 16.16 fixed point; for
		// example, 10<<16 = 655360 moves 10 units. y is negated the same way the quad extends
		// downward. Scaling uses floats, so w=320 makes the unit quad 320 units wide.
		gl.glTranslatex(x, -y, 0);
		gl.glScalef(w, h, 1);

		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glPopMatrix();
		
		// Binding texture 0 afterwards stops later untextured draws from sampling this texture.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	/**
 	 *  ライン描画
 	 */
	void drawLine(GL11 gl,int x0,int y0,int x1,int y1,int[] color)
	{
		// Whole coordinates become 16.16 fixed point by shifting left 16, so x0=3 becomes 196608.
		// Values beyond about ±32767 overflow the int.
		int vertexs[] = {
			x0 << 16,-y0 << 16,0 << 16,
			x1 << 16,-y1 << 16,0 << 16,
		};

		// color needs at least four entries, each shifted to fixed point so that 1 means full
		// intensity. The same color is given to both endpoints.
		int colors[] = {
			color[0] << 16,color[1] << 16,color[2] << 16,color[3] << 16,
			color[0] << 16,color[1] << 16,color[2] << 16,color[3] << 16,
		};

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		// New direct buffers are made on every call because the endpoints differ each time.
		IntBuffer vc = makeIntBuffer(vertexs);
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, vc);

		IntBuffer cc = makeIntBuffer(colors);
		gl.glColorPointer(4, GL10.GL_FIXED, 0, cc);

		gl.glPushMatrix();
	
		// A two-vertex line strip draws exactly one segment.
		gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 2);

		gl.glPopMatrix();
	}

	/**
 	 *  レティクルひとつで描画 
 	 */                   
	void drawReticulumFar(GL11 gl,int x,int y,int ss)
	{
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

		// The color array is disabled, so this single current color, (1, 0.5, 0.1, 1) in fixed
		// point, tints every vertex.
		gl.glColor4x(es1,es1/2,es1/10,es1);

		gl.glPushMatrix();
		// x and y are whole units shifted to 16.16, and ss scales the unit-sized shape. With
		// ss=50, the tick spanning y 0.58..0.74 covers 29..37 units from the center.
		gl.glTranslatex(x << 16,-y << 16,0);
		gl.glScalex(ss << 16,ss << 16,ss << 16);

		//Aパート
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.reticulumFarA1Buf);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.reticulumFarA2Buf);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		//Bパート(4カ所）
		boolean isen = gl.glIsEnabled(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_CULL_FACE);

		int rot = 180 << 16;
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.reticulumFarBBuf);
		// Draws B four times, with rot at 180 degrees in 16.16. After each draw a turn about x
		// mirrors y, and after each pair a turn about y mirrors x. So the bar at x -0.76..-0.52, y
		// 0.26 reappears at y -0.26, then at x 0.52..0.76 with y 0.26 and then y -0.26.
		for(int i=0; i < 2; i++){
			for(int j=0; j < 2; j++){
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 8);
				gl.glRotatex(rot,es1,0,0);
			}
			gl.glRotatex(rot,0,es1,0);
		} 

		if (isen) { gl.glEnable(GL10.GL_CULL_FACE); }

		gl.glPopMatrix();
		// Resets the current color to opaque white so later draws don't inherit the reticle color.
		gl.glColor4x(es1,es1,es1,es1);
	}

	/**
 	 *  レティクルふたつで描画 
 	 */                   
	void drawReticulumNear(GL11 gl,int x,int y,int ss)
	{
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

		gl.glColor4x(es1,es1/2,es1/10,es1);

		gl.glPushMatrix();
		gl.glTranslatex(x << 16,-y << 16,0);
		gl.glScalex(ss << 16,ss << 16,ss << 16);

		//Bパート(4カ所）
		boolean isen = gl.glIsEnabled(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_CULL_FACE);

		int rot = 180 << 16;
		// Uses the same four-quadrant mirroring as drawReticulumFar, applied to the whole bracket.
		// Each pass draws the bar pair and both tabs, giving the upper-left bracket and its copies
		// at the other three corners.
		for(int i=0; i < 2; i++){
			for(int j=0; j < 2; j++){
				//Aパート
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.reticulumNearABuf);
				// The 8-vertex strip runs from the vertical bar straight into the horizontal bar,
				// so its middle triangles fill a diagonal joint at the corner.
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 8);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.reticulumNearB1Buf);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.reticulumNearB2Buf);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glRotatex(rot,es1,0,0);
			}
			gl.glRotatex(rot,0,es1,0);
		} 

		if (isen) { gl.glEnable(GL10.GL_CULL_FACE); }

		gl.glPopMatrix();
		gl.glColor4x(es1,es1,es1,es1);
	}

	/**
 	 *	ロックオンレティクル描画(single) 
 	 */
	void drawLockonCursor(GL11 gl,int x,int y,int ss,boolean isouter)
	{
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

		// The color here is (1, 0.5, 0.2, 1), with a little more blue than the reticles.
		gl.glColor4x(es1,es1/2,es1/5,es1);

		gl.glPushMatrix();
		gl.glTranslatex(x << 16,-y << 16,0);
		gl.glScalex(ss << 16,ss << 16,ss << 16);

		boolean isen = gl.glIsEnabled(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_CULL_FACE);

		//Inner
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.lockonInnerBuf);
		// The 14 vertices trace a closed hexagonal ring 0.03 thick: top edge at y 0.47..0.5, side
		// points at x ±0.6, bottom edge at y -0.5, and a last pair that repeats the first.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 14);

		if(isouter){
			//Outer A
			gl.glPushMatrix();
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.lockonOuterABuf);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 10);
			gl.glRotatex(180 << 16,0,es1,0);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 10);
			gl.glPopMatrix();

			//Outer B
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.lockonOuterBBuf);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 10);
		}

		if (isen) { gl.glEnable(GL10.GL_CULL_FACE); }

		gl.glPopMatrix();
		gl.glColor4x(es1,es1,es1,es1);
	}

	/**
 	 *	ロックオンレティクル描画(double) 
 	 */
	void drawDoubleLockonCursor(GL11 gl,int x,int y,int ss,int ang)
	{
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

		gl.glColor4x(es1,es1/2,es1/5,es1);

		gl.glPushMatrix();
		gl.glTranslatex(x << 16,-y << 16,0);
		gl.glScalex(ss << 16,ss << 16,ss << 16);

		boolean isen = gl.glIsEnabled(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_CULL_FACE);

		//Inner
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.lockonInnerBuf);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 14);

		//Outer
		gl.glRotatex(ang,0,0,es1);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.dblLockonOuterABuf);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 14);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.dblLockonOuterBBuf);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 6);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.dblLockonOuterCBuf);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 6);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.dblLockonOuterDBuf);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 6);

		// Culling is re-enabled only if it was on before this method changed it.
		if (isen) { gl.glEnable(GL10.GL_CULL_FACE); }

		gl.glPopMatrix();
		gl.glColor4x(es1,es1,es1,es1);
	}
}
