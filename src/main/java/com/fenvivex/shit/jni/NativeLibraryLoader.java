/*
 * Constructing an instance loads the native library, and System.loadLibrary throws
 * UnsatisfiedLinkError when the library cannot be found.
 */
package com.fenvivex.shit.jni;

/**
 * Loads the native library behind FFMPEGBridge.run (libffmpegbridge.so, built from stubs/jni by the pom).
 */
class NativeLibraryLoader {

    NativeLibraryLoader() {
        System.loadLibrary("ffmpegbridge");
    }
}
