/*
 * Builds and launches a one-key social share of a poem page: share sets the link, image, site and
 * comment on an OnekeyShare and opens its share screen. When the user picks a platform, the SDK
 * runs the customize callback, which reaches customizeParams; that maps the platform id, looks up
 * copy from the supplied list with findSentenceInfo, falls back to built-in templates, and fills
 * placeholders from the params map in buildShareContent. Results go to the caller's listener, or
 * to ShareCallback, which shows a toast for success, error or cancel. The helper keeps no
 * per-share state; every input travels through the callback's captured arguments.
 */
package app.share;

import app.util.ToastUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.http.HttpClient;
import app.http.NetworkUtils;

import cn.pelvibex.ximo.MyApplication;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.ShareSentenceInfo;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享选择古诗句子工具类
 */

public class ShareSentenceHelper {

    /**
     * Default listener that share uses when the caller passes none; each callback posts its toast
     * through the application's handler instead of showing it inside the SDK callback.
     */
    private static class ShareCallback implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> result) {
            MyApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    showSuccessToast();
                }
            });
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            // The error text is read here, before posting, so the Runnable only needs the final
            // string, which is appended straight after the failure message.
            final String errorMsg = throwable.toString();
            MyApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    showErrorToast(errorMsg);
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int action) {
            MyApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    showCancelToast();
                }
            });
        }

        // 分享成功的toast
        private static void showSuccessToast() {
            ToastUtil.showToast("分享成功");
        }

        // 分享失败的toast
        private static void showErrorToast(String errorMsg) {
            ToastUtil.showToast("分享失败" + errorMsg);
        }

        // 分享取消的toast
        private static void showCancelToast() {
            ToastUtil.showToast("分享取消了");
        }
    }

    private static ShareSentenceHelper instance;

    /**
     * Lazily creates the single helper; the null check is repeated inside the lock so a thread
     * that waited for the lock does not build a second instance.
     */
    public static ShareSentenceHelper getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new ShareSentenceHelper();
                }
            }
        }
        return instance;
    }

    private ShareSentenceHelper() {
    }

    /**
     * 根据分享页面以及分享平台获取分享内容
     *
     * @param sharePage 页面标识
     * @param platform  平台标识
     * @param list      分享文案设置列表
     * @param params    配置参数
     */
    private String buildShareContent(int sharePage, int platform, List<ShareSentenceInfo> list, Map<String, String> params) {
        // Copy from the list wins; without a match, a built-in template is chosen by page and, for
        // most pages, by whether the mapped platform is 2.
        ShareSentenceInfo info = findSentenceInfo(sharePage, platform, list);
        String content;
        String[] names;
        if (info != null) {
            // The entry's name field is a comma-separated list of placeholder words, each of which
            // must appear literally in its content to be replaced.
            names = info.getName().split(",");
            content = info.getContent();
        } else {
            if (sharePage == 1) {
                if (platform == 2) {
                    content = "我在学古诗poetryName，你也一起来学吧。";
                    names = new String[]{"poetryName"};
                } else {
                    content = "poetryContent猜猜这首诗句出自哪里";
                    names = new String[]{"poetryContent"};
                }
            } else if (sharePage == 2) {
                if (platform == 2) {
                    content = "albumName古诗，家里有上小学的家长一定要收藏。";
                } else {
                    content = "albumName古诗，家里有孩子的家长快为孩子收藏。";
                }
                names = new String[]{"albumName"};
            } else if (sharePage == 3) {
                if (platform == 2) {
                    content = "reciteName背诵的poetryName，请你来听。";
                } else {
                    content = "reciteName背诵的poetryName，真好听，还能配乐。";
                }
                names = new String[]{"reciteName", "poetryName"};
            } else if (sharePage == 4) {
                if (platform == 2) {
                    content = "selfName背了一首poetryName请你来听听！";
                    names = new String[]{"selfName", "poetryName"};
                } else {
                    content = "selfName背诵一首poetryName，邀你来听！";
                    names = new String[]{"poetryName", "selfName"};
                }
            } else if (sharePage == 5) {
                content = "我学了reciteNum首古诗，目前排名rank，邀你一起打榜！";
                names = new String[]{"reciteNum", "rank"};
            } else if (sharePage == 6) {
                content = "小学必备古诗、唐诗三百首这里全都有了，免费教孩子学古诗，快来薅羊毛吧。";
                names = new String[]{"poetryName"};
            } else {
                content = "我在青竹学古诗背了一首古诗，快来听一下吧";
                // Pages other than 1 to 6 get fixed text with no placeholders, so the loop below
                // changes nothing.
                names = new String[0];
            }
        }
        int length = names.length;
        for (int i = 0; i < length; i++) {
            String name = names[i];
            String val = params.get(name);
            // A placeholder with no value in params is erased rather than left in the text.
            if (val == null) {
                val = "";
            } else if (TextUtils.equals(name, "poetryContent")) {
                // 随机取诗中的一句
                List<String> msgs = new ArrayList<>();
                // Example: "床前明月光，疑是地上霜。" splits on the full stop into one sentence, then on the
                // full-width comma into two fragments; one is picked at random and wrapped in
                // quotes, giving "\"床前明月光\"" or "\"疑是地上霜\"".
                String[] strs = val.split("。");
                for (String str : strs) {
                    String[] temps = str.trim().split("，");
                    msgs.addAll(Arrays.asList(temps));
                }
                // Math.random() is below 1, so the index runs from 0 to size minus 1.
                val = msgs.get((int) (Math.random() * msgs.size()));
                val = "\"" + val.trim() + "\"";
            }
            // String.replace swaps every occurrence of the placeholder word, not just the first.
            content = content.replace(name, val);
        }
        return content;
    }

    /**
     * 查找分享文案
     *
     * @param sharePage 页面标识
     * @param platform  平台标识
     * @param list      分享文案设置列表
     */
    private ShareSentenceInfo findSentenceInfo(int sharePage, int platform, List<ShareSentenceInfo> list) {
        // An entry matching both page and platform is returned at once; otherwise the first entry
        // for the same page with type 1 is the fallback. Null means no list, an empty list or no
        // entry for this page, which sends buildShareContent to its built-in templates.
        ShareSentenceInfo result = null;
        if (list != null && list.size() > 0) {
            ShareSentenceInfo bak = null;
            for (ShareSentenceInfo item : list) {
                int page = item.getPage();
                int pl = item.getType();
                if (page == sharePage && pl == platform) {
                    result = item;
                    break;
                } else if (bak == null && page == sharePage && pl == 1) {
                    bak = item;
                }
            }
            if (result == null) {
                result = bak;
            }
        }
        return result;
    }

    /**
     * 根据不同的页面，平台设置分享内容等参数
     *
     * @param sharePage 页面标识
     * @param platform  分享平台
     * @param sp        配置参数
     * @param list      分享文案设置列表
     * @param params    配置参数
     */
    private void customizeParams(int sharePage, Platform platform, Platform.ShareParams sp, List<ShareSentenceInfo> list, Map<String, String> params) {
        // The SDK's platform ids 1 and 2 are swapped into the numbering that the copy list and
        // templates use; other ids pass through unchanged. Example: getId() of 1 becomes 2 and
        // selects the platform-2 templates.
        int plat = platform.getId();
        if (plat == 1) {
            plat = 2;
        } else if (plat == 2) {
            plat = 1;
        }
        String msg = buildShareContent(sharePage, plat, list, params);
        sp.setTitle(msg);
        // For mapped platforms 2, 3 and 4 the filled text is only the title, and the body is the
        // raw poetryContent value from params (null if absent) or a fixed blurb for page 6; other
        // platforms get the filled text as both title and body.
        if (plat == 2 || plat == 3 || plat == 4) {
            if (sharePage == 6) {
                sp.setText("青竹学古诗是一款非常棒的学古诗软件，一起来学吧！");
            } else {
                sp.setText(params.get("poetryContent"));
            }
        } else {
            sp.setText(msg);
        }
    }

    public void share(Context context, int sharePage, int type, int id, String shareImage, List<ShareSentenceInfo> sentenceInfos, Map<String, String> params, PlatformActionListener listener) {
        // 分享路径
        String host;
        if (type == 1) {
            // Type 1 uses the stinfo path and any other type the appjianjie path, both under the
            // base URL from NetworkUtils; the current time in milliseconds is added as a query
            // value, so each share produces a distinct URL.
            host = NetworkUtils.buildBaseUrl(String.format("api/stinfo/%s/", id) + "?time=" + System.currentTimeMillis());
        } else {
            host = NetworkUtils.buildBaseUrl(String.format("api/share/appjianjie/%s/", id) + "?time=" + System.currentTimeMillis());
        }
        OnekeyShare onekeyShare = new OnekeyShare();
        // When the image equals the configured default image URL, a bundled resource bitmap is
        // sent as image data instead of that URL.
        if (!TextUtils.equals(shareImage, AppConfig.DEFAULT_IMAGE_URL)) {
            onekeyShare.setImageUrl(shareImage);
        } else {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.default_header);
            onekeyShare.setImageData(bmp);
        }
        // 分享的网址
        onekeyShare.setUrl(host);
        // 分享链接
        onekeyShare.setTitleUrl(host);
        // 站点
        onekeyShare.setSiteUrl(host);
        onekeyShare.setSite("青竹学古诗");
        // 自定义评论栏显示内容
        onekeyShare.setComment("非常不错");
        // 根据不同的分享页面，平台设置分享内容等参数
        onekeyShare.setShareContentCustomizeCallback((platform, paramsToShare) -> applyCustomization(sharePage, sentenceInfos, params, platform, paramsToShare));
        if (listener == null) {
            listener = new ShareCallback();
        }
        onekeyShare.setCallback(listener);
        // 启动分享完整界面
        onekeyShare.show(context);
    }

    /**
     * Forwards the SDK's chosen platform and share params, together with the page, copy list and
     * placeholder values captured in share, to customizeParams.
     */
    private void applyCustomization(int sharePage, List list, Map params, Platform platform, Platform.ShareParams paramsToShare) {
        customizeParams(sharePage, platform, paramsToShare, list, params);
    }
}
