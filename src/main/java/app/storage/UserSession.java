/*
 * Persists a single serialized user object in the app's internal files directory and reads it back
 * on demand. The file name is the uppercase hexadecimal SHA-1 of a fixed string, which
 * getLoginFileName recomputes for every read, write and delete. Nothing is cached in memory:
 * getUserInfo, getUserId and getToken each deserialize the file again, and updateUserInfo reads,
 * changes and rewrites it.
 */
package app.storage;

import cn.pelvibex.ximo.entity.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;

public class UserSession {

    public static UserInfo getUserInfo() {
        Object o = readUserInfoFile();
        if (o != null) {
            return (UserInfo)o;
        } else {
            return null;
        }
    }

    public static int getUserId() {
        UserInfo user = getUserInfo();
        // 0 stands for no stored user, and getToken likewise falls back to an empty string.
        return user != null ? user.getUser() : 0;
    }

    public static String getToken() {
        UserInfo user = getUserInfo();
        return user != null ? user.getToken() : "";
    }

    private static Object readUserInfoFile() {
        File file = new File(AppDirs.getFilesDirPath() + getLoginFileName());
        // Any failure to open or deserialize the file, such as a corrupt file or a changed class,
        // is printed and returned as null, the same result as having no file.
        if (file.exists() && file.isFile()) {
            try (FileInputStream fis = new FileInputStream(file);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                return ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * SHA-1 gives 20 bytes, and %02X prints each one as two uppercase hex digits, so the name is
     * 40 characters long and is the same on every call.
     */
    private static String getLoginFileName() {
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            byte[] data = "login_auth".getBytes("UTF-8");
            crypt.update(data, 0, data.length);
            byte[] digest = crypt.digest();
            StringBuilder buf = new StringBuilder();
            for (byte f : digest) {
                buf.append(String.format("%02X", f));
            }
            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveUserInfo(UserInfo user) {
        writeUserInfoFile(user);
    }

    private static void writeUserInfoFile(Object o) {
        if (o == null) {
            return;
        }
        // The old file is deleted before writing, so after a failed write the previous user is
        // gone as well.
        deleteLoginFile();
        String filePath = AppDirs.getFilesDirPath();
        File file = new File(filePath + getLoginFileName());
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(o);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The object stream is closed first so that its buffered bytes are flushed into the
            // file stream before the file stream is closed.
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public static void clearLoginCache() {
        deleteLoginFile();
    }

    private static void deleteLoginFile() {
        try {
            File file = new File(AppDirs.getFilesDirPath() + getLoginFileName());
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateUserInfo(UserInfo user) {
        if (user != null) {
            // Copies only the picture, name, learn time, VIP flag and expiry time, so other stored
            // fields such as the token are kept, and nothing happens when no user is stored yet.
            UserInfo localUser = UserSession.getUserInfo();
            if(localUser != null) {
                localUser.setPic(user.getPic());
                localUser.setName(user.getName());
                localUser.setLearntime(user.getLearntime());
                localUser.setIs_vip(user.getIs_vip());
                localUser.setExpire_time(user.getExpire_time());
                UserSession.saveUserInfo(localUser);
            }
        }
    }

}
