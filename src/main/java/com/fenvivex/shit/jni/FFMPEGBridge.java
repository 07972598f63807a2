/*
 * Prefixes the caller's arguments with "ffmpeg" as element zero and passes them to the native run
 * method. The static block constructs NativeLibraryLoader once, before any call.
 */
package com.fenvivex.shit.jni;

public final class FFMPEGBridge {

    static
    {
        new NativeLibraryLoader();
    }

    public boolean execute(String[] cmd)
    {
        String[] newCmd = new String[cmd.length + 1];
        newCmd[0] = "ffmpeg";
        System.arraycopy(cmd, 0, newCmd, 1, cmd.length);
        return run(newCmd);
    }

    public native boolean run(String[] cmd);
}
