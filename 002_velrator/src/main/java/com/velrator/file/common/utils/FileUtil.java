package com.velrator.file.common.utils;

import java.io.File;
import java.util.List;

public class FileUtil {

    /** Moves from onto to, replacing a file already there. */
    public static boolean renameTo(File from, File to) {
        if (to.isFile() && !to.delete()) {
            return false;
        }
        return from.renameTo(to);
    }

    /**
     * Adds the paths of the files in dir (those of its sub-folders too when subDir), each path
     * beginning with dir's own path.
     */
    public static void getlocalFileList(List<String> list, File dir, boolean subDir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                list.add(file.getPath());
            } else if (subDir && file.isDirectory()) {
                getlocalFileList(list, file, true);
            }
        }
    }
}
