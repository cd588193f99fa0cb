/*
 * Turns finger drags into a yaw angle on the renderer and asks for a redraw. The rotate mode
 * chooses which drag axis counts, so the drag follows the screen's orientation. Dividing by
 * display density gives the same turn per dp on any screen. setRenderer must be called before any
 * touch arrives.
 */
package com.norlavik.skineditorforminecraftpe.minecraftskinrender;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The 3D preview; dragging across it turns the figure. */
public class SkinGLSurfaceView extends GLSurfaceView {
    public MinecraftSkinRenderer mRenderer;
    private float mDensity = 1f;
    private int mRotateMode;
    private float mAngle;
    private float mLastX, mLastY;

    public SkinGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(MinecraftSkinRenderer renderer, float density) {
        mRenderer = renderer;
        mDensity = density;
        super.setRenderer(renderer);
    }

    /** 0: upright, 1: turned 90 degrees left, 2: turned 90 degrees right, 3: upside down. */
    public void setRotateMode(int mode) {
        mRotateMode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - mLastX, dy = event.getY() - mLastY;
            float[] across = {dx, -dy, dy, -dx};
            // For example, a 30 px drag to the right at density 3 in mode 0 adds 10 degrees.
            mAngle += across[mRotateMode] / mDensity;
            mRenderer.setYRotate(mAngle);
            requestRender();
        }
        // The last position is stored on every event, including DOWN, so a new drag starts from
        // where the finger lands.
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }
}
