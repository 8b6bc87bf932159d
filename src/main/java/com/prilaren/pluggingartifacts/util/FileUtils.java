/*
 * Provides the app's storage root under DCIM on external storage, directory creation, and
 * whole-file reading into a string.
 */
package com.prilaren.pluggingartifacts.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileUtils {

    /**
     * Resolved once when the class loads, ending in a slash so file names can be appended
     * directly.
     */
    public final static String ROOT_DIR = Environment.getExternalStorageDirectory() + "/DCIM/PluggingArtifacts/";
    
    public static void ensureDirectory(String path) {
        File directory = new File(path);
        if (!directory.exists()) {
            // mkdirs creates missing parents too; its result is not checked.
            directory.mkdirs();
        }
    }

    public static String readFileToString(String path) {
        File file = new File(path);
        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString;
            // readLine drops line endings, so a file with lines a and b comes back as ab.
            while ((tempString = reader.readLine()) != null) {
                result.append(tempString);
            }
            return result.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return null;
    }
}
