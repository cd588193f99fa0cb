/*
 * CreateHash builds a string of the requested length. Each character is drawn independently and
 * uniformly from the 62 ASCII letters and digits, using one shared java.util.Random. A length of 0
 * gives an empty string.
 */
package com.norlavik.skineditorforminecraftpe.utils;

import java.util.Random;

/**
 * Random keys for the cached skin previews.
 */
public class GeneratorHashIcon {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random sRandom = new Random();

    public static String CreateHash(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(sRandom.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
