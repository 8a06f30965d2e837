package speech;

/**
 * Maps a numeric recognition error type to a short Chinese message. Codes 1 to 9 each have a fixed
 * text; any other value, including 0 or a negative, yields the unknown-error text with the number
 * appended, e.g. 12 gives "未知错误:12".
 */
public class SpeechErrors {

    public static String getErrorMessage(int errorType) {
        String errorMessage;
        switch (errorType) {
            case 1:
                errorMessage = "连接超时";
                break;
            case 2:
                errorMessage = "网络问题";
                break;
            case 3:
                errorMessage = "音频问题";
                break;
            case 4:
                errorMessage = "服务端错误";
                break;
            case 7:
                errorMessage = "没有匹配的识别结果";
                break;
            case 8:
                errorMessage = "引擎忙";
                break;
            case 9:
                errorMessage = "权限不足";
                break;
            case 5:
                errorMessage = "其它客户端错误";
                break;
            case 6:
                errorMessage = "没有语音输入";
                break;
            default:
                errorMessage = "未知错误:" + errorType;
                break;
        }
        return errorMessage;
    }
}
