/*
 * Loads the native "audio" library and uses it to convert AMR files to PCM. The static block tries
 * the system library path; initAudioLib retries and then loads from the app's private lib
 * directory, copying the library there with AssetCopier if that load fails.
 */
package com.android.mms.audio;

import android.content.Context;

import com.miui.startup.AssetCopier;

import java.io.File;
import java.io.FileNotFoundException;

public class AmrExtractor {
    private static final String AUDIO_JNI_LIB_NAME = "libaudio.so";
    /**
     * Set by any successful load, after which initAudioLib does nothing.
     */
    private static boolean sHasLoaded = false;
    static {
        try {
            System.loadLibrary("audio");
            sHasLoaded = true;
        } catch (UnsatisfiedLinkError err) {
            err.printStackTrace();
        }
    }

    public static void initAudioLib(Context c) {
        if (!sHasLoaded) {
            try {
                System.loadLibrary("audio");
                sHasLoaded = true;
            } catch(UnsatisfiedLinkError exp) {
                // Fall back to the app's private lib directory, copying the library there if needed
                String libPath = c.getDir("lib", Context.MODE_WORLD_READABLE).getAbsolutePath();

                try {
                    System.load(libPath + java.io.File.separator + AUDIO_JNI_LIB_NAME);
                    sHasLoaded = true;
                } catch (UnsatisfiedLinkError jniExp) {
                    AssetCopier.copyJniLib(c, AUDIO_JNI_LIB_NAME, true);
                    // If the copied library still cannot be loaded, this throws
                    // UnsatisfiedLinkError out of initAudioLib.
                    System.load(libPath + java.io.File.separator + AUDIO_JNI_LIB_NAME);
                    sHasLoaded = true;
                }
            }
        }
    }

    private static native void amrToPcm(String fileIn, String fileOut);

    public static void transToPcm(String fileIn, String fileOut) throws FileNotFoundException {
        // Only the input file's existence is checked; fileOut goes to the native code as given.
        if (new File(fileIn).exists() == false) {
            throw new FileNotFoundException();
        }
        amrToPcm(fileIn, fileOut);
    }

}
