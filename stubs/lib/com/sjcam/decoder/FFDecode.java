/*
 * Stand-in for the native video decoder com.sjcam.decoder.FFDecode, which no registry serves.
 * There is no native library to load, so init() only records that it was called and an
 * instance decodes nothing (the app calls no decoding method).
 */
package com.sjcam.decoder;

public class FFDecode {
    private static boolean sInitialized;

    /**
     * Sets up the decoder library; here it only records the call.
     */
    public static void init() {
        sInitialized = true;
    }

    public FFDecode() {
    }
}
