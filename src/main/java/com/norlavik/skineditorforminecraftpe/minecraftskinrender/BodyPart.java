package com.norlavik.skineditorforminecraftpe.minecraftskinrender;

/** The twelve boxes of the figure: texture origin (u, v), size (w, h, d) and lowest corner (x, y, z) in skin pixels. */
public enum BodyPart {
    HEAD(0, 0, 8, 8, 8, -4, 24, -4),
    BODY(16, 16, 8, 12, 4, -4, 12, -2),
    RIGHT_ARM(40, 16, 4, 12, 4, -8, 12, -2),
    LEFT_ARM(32, 48, 4, 12, 4, 4, 12, -2),
    RIGHT_LEG(0, 16, 4, 12, 4, -4, 0, -2),
    LEFT_LEG(16, 48, 4, 12, 4, 0, 0, -2),
    HAT(32, 0, HEAD),
    JACKET(16, 32, BODY),
    RIGHT_SLEEVE(40, 32, RIGHT_ARM),
    LEFT_SLEEVE(48, 48, LEFT_ARM),
    RIGHT_LEG_OVERLAY(0, 32, RIGHT_LEG),
    LEFT_LEG_OVERLAY(0, 48, LEFT_LEG);

    final int u, v, w, h, d, x, y, z;
    private final BodyPart mBase;

    BodyPart(int u, int v, int w, int h, int d, int x, int y, int z) {
        this.u = u;
        this.v = v;
        this.w = w;
        this.h = h;
        this.d = d;
        this.x = x;
        this.y = y;
        this.z = z;
        mBase = null;
    }

    BodyPart(int u, int v, BodyPart base) {
        this.u = u;
        this.v = v;
        w = base.w;
        h = base.h;
        d = base.d;
        x = base.x;
        y = base.y;
        z = base.z;
        mBase = base;
    }

    /** The part an overlay covers; a part is its own base. */
    BodyPart base() {
        return mBase == null ? this : mBase;
    }

    boolean isOverlay() {
        return mBase != null;
    }

    /** Alex arms are 3 pixels wide; the right one keeps touching the body. */
    int width(boolean alex) {
        return alex && (base() == RIGHT_ARM || base() == LEFT_ARM) ? 3 : w;
    }

    int left(boolean alex) {
        return alex && base() == RIGHT_ARM ? x + 1 : x;
    }

    /** Texture rectangles {x, y, width, height} of the faces: front, back, right, left, top, bottom. */
    int[][] faces(boolean alex) {
        int w = width(alex);
        return new int[][]{{u + d, v + d, w, h}, {u + 2 * d + w, v + d, w, h}, {u, v + d, d, h},
                {u + d + w, v + d, d, h}, {u + d, v, w, d}, {u + d + w, v, w, d}};
    }
}
