/*
 * Renders the figure in a GLSurfaceView. The constructor builds one direct vertex buffer and one
 * texture-coordinate buffer per body part. updateTexture only stores the bitmap and sets a flag
 * under the renderer's lock. The actual GL upload happens at the start of the next onDrawFrame on
 * the rendering thread. Each frame then advances the run animation, places the camera, and draws
 * every visible part with its swing applied about the top of its box.
 */
package com.norlavik.skineditorforminecraftpe.minecraftskinrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Draws the figure with OpenGL ES 1.0, textured from the skin; all geometry comes from {@link ModelCharacter}. */
public class MinecraftSkinRenderer implements GLSurfaceView.Renderer {
    /**
     * Callers change part visibility and running on this object, and the renderer reads both on
     * every frame.
     */
    public ModelCharacter mCharacter;
    private final FloatBuffer[] mVertices = new FloatBuffer[BodyPart.values().length];
    private final FloatBuffer[] mTexCoords = new FloatBuffer[BodyPart.values().length];
    /**
     * Holds the name of the single GL texture, which is created in onSurfaceCreated.
     */
    private final int[] mTexture = new int[1];
    private Bitmap mSkin;
    private boolean mSkinChanged;
    float mYRotate;
    private int mRotate;

    public MinecraftSkinRenderer(Context context, int rawSkin, boolean alex) {
        mCharacter = new ModelCharacter(alex);
        for (BodyPart p : BodyPart.values()) {
            mVertices[p.ordinal()] = buffer(mCharacter.vertices(p));
            mTexCoords[p.ordinal()] = buffer(mCharacter.texCoords(p));
        }
        // The bundled raw skin is decoded now but uploaded only on the first frame, because no GL
        // context exists yet.
        updateTexture(BitmapFactory.decodeStream(context.getResources().openRawResource(rawSkin)));
    }

    public synchronized void updateTexture(Bitmap skin) {
        mSkin = skin;
        mSkinChanged = true;
    }

    public void setYRotate(float degrees) {
        mYRotate = degrees;
    }

    /** Turns the picture in the screen plane, following the device's rotation. */
    public void setmRotate(int degrees) {
        mRotate = degrees;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_ALPHA_TEST);
        gl.glAlphaFunc(GL10.GL_GREATER, 0f);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glGenTextures(1, mTexture, 0);
        synchronized (this) {
            // A new surface means a new GL context whose textures are gone, so the current skin
            // must be uploaded again.
            mSkinChanged = true;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, 45f, (float) width / height, 1f, 200f);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[0]);
        synchronized (this) {
            if (mSkinChanged) {
                // Nearest filtering keeps the skin's pixels sharp and blocky when they are scaled
                // up.
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mSkin, 0);
                mSkinChanged = false;
            }
        }
        mCharacter.step();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // The steps are applied to the figure in reverse order. It is lowered 16 so the middle of
        // its 0 to 32 height sits at the origin, then turned about its vertical axis, then pushed
        // 60 units into view, and finally turned in the screen plane.
        gl.glRotatef(mRotate, 0f, 0f, 1f);
        gl.glTranslatef(0f, 0f, -60f);
        gl.glRotatef(mYRotate, 0f, 1f, 0f);
        gl.glTranslatef(0f, -16f, 0f);
        for (BodyPart p : BodyPart.values()) {
            if (!mCharacter.isVisible(p)) continue;
            // Limbs turn about the top of their box. For example, a leg spanning y 0 to 12 pivots
            // at 12.
            float pivot = p.y + p.h;
            gl.glPushMatrix();
            gl.glTranslatef(0f, pivot, 0f);
            gl.glRotatef(mCharacter.getSwing(p), 1f, 0f, 0f);
            gl.glTranslatef(0f, -pivot, 0f);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertices[p.ordinal()]);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords[p.ordinal()]);
            // Draws 36 vertices: six faces of two triangles each.
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 36);
            gl.glPopMatrix();
        }
    }

    private static FloatBuffer buffer(float[] values) {
        // Allocates four bytes per float in direct memory with native byte order, which is the
        // form GL reads from.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }
}
