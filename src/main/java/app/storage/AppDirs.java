/*
 * Resolves the app's internal files, cache and external files directories as paths ending in a
 * slash, creating each directory on the way when it is missing. It uses FileUtils to measure and
 * clear cached data. getAudioDir and getLyricDir return subfolders of the external files
 * directory. clearCache and getCacheSize cover both the cache directory and the parent of the
 * external files directory.
 */
package app.storage;

import cn.pelvibex.ximo.MyApplication;

import java.io.File;

public class AppDirs {

    private static void ensureDirExists(String path) {
        File dir = new File(path);
        // mkdir makes only the last path segment, and the path string is handed back to callers
        // either way.
        if (!(dir.exists() && dir.isDirectory())) {
            dir.mkdir();
        }
    }

    public static void clearCache() {
        FileUtils.deleteContents(new File(getCacheDirPath()));
        File parent = new File(getParentDirPath());
        File[] dirs = parent.listFiles();
        if (dirs != null) {
            // In the external parent directory, loose files are deleted but each subdirectory is
            // only emptied. The external files directory is one of those subdirectories, so its
            // audio and lyric folders lose their contents too.
            for (File f : dirs) {
                if (!f.isDirectory()) {
                    FileUtils.deleteRecursively(f);
                } else {
                    FileUtils.deleteContents(f);
                }
            }
        }
    }

    public static long getCacheSize() {
        // Both totals are recursive, and the external files directory is counted inside its
        // parent's total.
        return FileUtils.getSize(new File(getCacheDirPath())) + FileUtils
                .getSize(new File(getParentDirPath()));
    }

    public static String getAudioDir() {
        String path = getExternalFilesDirPath() + "audio/";
        ensureDirExists(path);
        return path;
    }

    private static String getExternalFilesDirPath() {
        String path = MyApplication.getInstance().getExternalFilesDir(null).getAbsolutePath() + "/";
        ensureDirExists(path);
        return path;
    }

    public static String getLyricDir() {
        String path = getExternalFilesDirPath() + "lyric/";
        ensureDirExists(path);
        return path;
    }

    private static String getParentDirPath() {
        String path = "";
        // With no parent the path stays empty and no directory is checked.
        File parent = new File(getExternalFilesDirPath()).getParentFile();
        if (parent != null) {
            path = parent.getAbsolutePath() + "/";
            ensureDirExists(path);
        }

        return path;
    }

    private static String getCacheDirPath() {
        String path = MyApplication.getInstance().getCacheDir().getAbsolutePath() + "/";
        ensureDirExists(path);
        return path;
    }

    public static String getFilesDirPath() {
        String path = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/";
        ensureDirExists(path);
        return path;
    }


}
