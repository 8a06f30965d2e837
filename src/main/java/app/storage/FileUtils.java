/*
 * Static helpers that produce a readable size string, delete and measure files and folders
 * recursively, and read a media file's duration. deleteContents empties a folder by calling
 * deleteRecursively on each child. getSize walks folders the same way, summing file lengths.
 */
package app.storage;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * Thresholds are binary: under 1024 bytes shows 0KB, 1536 bytes gives 1.50KB and 1572864 gives
     * 1.50M, with units switching at 1024, 1048576 and 1073741824.
     */
    public static String formatSize(long fileLen) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString;

        if (fileLen < 1024) {
            fileSizeString = "0KB";
        } else if (fileLen < 1048576) {
            fileSizeString = df.format((double) fileLen / 1024) + "KB";
        } else if (fileLen < 1073741824L) {
            fileSizeString = df.format((double) fileLen / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileLen / 1073741824L) + "G";
        }
        return fileSizeString;
    }

    /**
     * 递归删除文件
     */
    public static boolean deleteRecursively(File file) {
        if(file != null && file.exists()) {
            if (file.isFile()) {
                return file.delete();
            }
            File[] files = file.listFiles();
            if (files != null) {
                // Stops at the first child that cannot be deleted and returns false, leaving the
                // remaining children and the folder in place.
                for (File f : files) {
                    if (f.isDirectory()) {
                        if (!deleteRecursively(f)) {
                            return false;
                        }
                    } else {
                        if (!f.delete()) {
                            return false;
                        }
                    }
                }
            }
            return file.delete();
        }
        // A null or already missing target counts as deleted.
        return true;
    }

    /**
     * 删除文件夹内容，而非文件夹本身
     */
    public static boolean deleteContents(File file) {
        // A plain file passed in is deleted itself, while for a folder only its children are
        // removed and the folder remains.
        if(file != null && file.exists()) {
            if (file.isFile()) {
                return file.delete();
            }
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!deleteRecursively(f)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 计算文件（夹）大小
     */
    public static long getSize(File file) {
        if (!file.exists()) {
            return 0;
        }

        if (file.isDirectory()) {
            long size = 0;
            File[] files = file.listFiles();
            // listFiles gives null for a folder it cannot list, which then counts as 0 bytes.
            if (files != null) {
                for (File f: files) {
                    size += f.isDirectory() ? getSize(f) : f.length();
                }
            }
            return size;
        } else {
            return file.length();
        }
    }

    private static MediaPlayer createPlayer(Context context, File file) {
        try {
            Uri uri = Uri.fromFile(file);
            // MediaPlayer.create returns null when the file cannot be prepared, and that case ends
            // up the same as an exception, with a duration of 0.
            return MediaPlayer.create(context, uri);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static long getMediaDuration(Context context, File file) {
        MediaPlayer player = createPlayer(context, file);
        if (player == null) {
            return 0;
        }

        // getDuration is in milliseconds, and the player is released straight away because each
        // call creates a fresh one.
        long duration = player.getDuration();
        player.release();
        return duration;
    }

}
