/*
 * Collects absolute paths of native library files into one static list shared by every caller. The
 * list is filled either by scanning a folder for names ending in ".so" or ".dll" or by adopting a
 * list the caller supplies. A static initialized flag sits beside the list and changes only
 * through setInitialized.
 */
package com.galrilin.sdk.foundation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NativeModuleHelper {
    private static List<String> nativeModuleList = new ArrayList<String>();

    private static boolean initialized = false;

    /**
     * Adds the .so and .dll files found in the given folder to the nativeModuleList.
     */

    public static void fillNativeModuleList(String strNativeFolderName) {
        String strNativeLibPath = null;

        File lib = new File(strNativeFolderName);
        // A missing path or a plain file adds nothing and raises no error. Scanning appends in the
        // unspecified order File.list returns names, so scanning the same folder twice lists each
        // library twice.
        if (lib.isDirectory()) {
            strNativeLibPath = lib.getAbsolutePath();

            for (String nativelib : lib.list()) {
                if ((nativelib.endsWith(".so")) || (nativelib.endsWith(".dll"))) {
                    // Paths are joined with the platform's separator.
                    nativeModuleList.add(strNativeLibPath + File.separator + nativelib);
                }
            }
        }
    }

    public static void fillNativeModuleListStatic(List<String> lstNativeLibraryList) {
        // The caller's list object itself becomes the shared list, so later scans add into it and
        // getNativeModuleList returns that same object.
        nativeModuleList = lstNativeLibraryList;
    }

    public static List<String> getNativeModuleList() {
        return nativeModuleList;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean init) {
        initialized = init;

    }
}
