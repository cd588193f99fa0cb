package com.norlavik.skineditorforminecraftpe.minecraftskinrender;

import java.util.Arrays;

/** The figure without GL: box corners, texture coordinates, shown parts and the running swing. */
public class ModelCharacter {
    // Box corners as bits x:4, y:2, z:1; each face lists its top-left, top-right, bottom-right, bottom-left.
    private static final int[][] CORNERS = {{3, 7, 5, 1}, {6, 2, 0, 4}, {2, 3, 1, 0}, {7, 6, 4, 5},
            {2, 6, 7, 3}, {1, 5, 4, 0}};
    private static final int[] TRIANGLES = {0, 1, 2, 0, 2, 3};

    private final boolean mAlex;
    private final boolean[] mVisible = new boolean[BodyPart.values().length];
    private boolean mRunning;
    private float mPhase;

    public ModelCharacter(boolean alex) {
        mAlex = alex;
        Arrays.fill(mVisible, true);
    }

    /** Shows the part when visible is true, hides it otherwise. */
    public void hideBodyPart(BodyPart part, boolean visible) {
        mVisible[part.ordinal()] = visible;
    }

    public boolean isVisible(BodyPart part) {
        return mVisible[part.ordinal()];
    }

    public void SetRunning(boolean running) {
        mRunning = running;
    }

    public void ResetRunForBody() {
        mPhase = 0;
    }

    /** One frame of running. */
    void step() {
        if (mRunning) mPhase += 0.15f;
    }

    /** Degrees a limb (and its overlay) is turned forward about its top. */
    public float getSwing(BodyPart part) {
        float a = mRunning ? (float) Math.sin(mPhase) * 40f : 0f;
        switch (part.base()) {
            case RIGHT_ARM:
            case LEFT_LEG:
                return a;
            case LEFT_ARM:
            case RIGHT_LEG:
                return -a;
            default:
                return 0f;
        }
    }

    /** 36 vertices (x, y, z), two triangles per face; overlays stand out by 0.5 (hat) or 0.25. */
    public float[] vertices(BodyPart part) {
        float g = !part.isOverlay() ? 0f : part == BodyPart.HAT ? 0.5f : 0.25f;
        int left = part.left(mAlex);
        float[] lo = {left - g, part.y - g, part.z - g};
        float[] hi = {left + part.width(mAlex) + g, part.y + part.h + g, part.z + part.d + g};
        float[] out = new float[108];
        int n = 0;
        for (int[] face : CORNERS) {
            for (int t : TRIANGLES) {
                int c = face[t];
                out[n++] = (c & 4) == 0 ? lo[0] : hi[0];
                out[n++] = (c & 2) == 0 ? lo[1] : hi[1];
                out[n++] = (c & 1) == 0 ? lo[2] : hi[2];
            }
        }
        return out;
    }

    /** 36 texture points (s, t) on the 64x64 skin matching {@link #vertices}. */
    public float[] texCoords(BodyPart part) {
        float[] out = new float[72];
        int n = 0;
        for (int[] r : part.faces(mAlex)) {
            for (int t : TRIANGLES) {
                out[n++] = (t == 1 || t == 2 ? r[0] + r[2] : r[0]) / 64f;
                out[n++] = (t >= 2 ? r[1] + r[3] : r[1]) / 64f;
            }
        }
        return out;
    }
}
