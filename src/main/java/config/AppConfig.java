package config;

/**
 * The server's addresses. Images, audio, lyrics and share pages lie on the same server, so every
 * base path is its root. The root is a setting: the system property ximo.server, for instance
 * -Dximo.server=http://localhost:8080/ for the stand-in in stubs/server.
 */
public class AppConfig {
    public static String baseUrl = System.getProperty("ximo.server", "http://localhost:8080/");
    public static String BASE_URL = baseUrl;
    public static String BASE_URL_RES = baseUrl;
    public static String IMAGE_BASE_URL = baseUrl;
    public static String imageBaseUrl = baseUrl;
    public static String IMAGE_URL = baseUrl;
    public static String adImageUrl = baseUrl;
    public static String poemImageUrl = baseUrl;
    public static String picBaseUrl = baseUrl;
    public static String FILE_URL = baseUrl;
    public static String lrcBaseUrl = baseUrl;
    public static String soundBaseUrl = baseUrl;
    public static String audioBaseUrl = baseUrl;
    public static String AUDIO_BASE_PATH = baseUrl;
    /** An image address with no path: the share shows the bundled picture instead. */
    public static String DEFAULT_IMAGE_URL = baseUrl;
    /** The captcha page's session cookie, sent with the next SMS code request. */
    public static String cookie = "";
}
