/*
 * Counts the direct entries of a directory, files and subfolders alike; a path that is not a
 * readable directory makes listFiles return null, and that gives 0.
 */
package com.prilaren.xefx.util;

import java.io.File;

public class FileCounter {

    private static final FileCounter instance = new FileCounter();

    private FileCounter() {
    }

    public static int countFiles(String dirPath) {
        try {
            return new File(dirPath).listFiles().length;
        } catch (Exception e) {
            return 0;
        }
    }
}
