/*
 * Declares six static native methods backed by the poetryRecite library, which the static
 * initializer loads the first time the class is used.
 */
package com.hm.poetry.recite.jni;

public class Audio {
    public static native void open(String path);
    public static native void close();
    public static native int encoded_size();
    public static native int decoded_size();
    public static native void raise(double percent);
    public static native int decode(byte[] encoded, int encodeSize, short[] decoded);
    
    static {
        System.loadLibrary("poetryRecite");
    }
}
