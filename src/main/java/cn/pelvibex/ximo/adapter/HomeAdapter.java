/*
 * Renders poem entries as list rows, one call to convert per row as the base quick adapter binds
 * it. Each row gets a title, a thumbnail and a tag image. The thumbnail is fetched from the server
 * base address joined with the entry's thumbnail path. The tag's visibility depends on both the
 * current login session and the entry's learned flag.
 */
package cn.pelvibex.ximo.adapter;

import android.view.View;
import android.widget.ImageView;

import config.AppConfig;
import app.http.HttpClient;
import app.storage.UserSession;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.TangShiInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 首页 - 古诗适配器
 */
public class HomeAdapter extends BaseQuickAdapter<TangShiInfo, BaseViewHolder> {

    public HomeAdapter(int layoutResId, List<TangShiInfo> mData) {
        super(layoutResId, mData);
    }

    @Override
    protected void convert(BaseViewHolder helper, TangShiInfo item) {
        helper.setText(R.id.tv_poem_name, item.getTitle());
        ImageView view = helper.getView(R.id.iv_poem_image);
        // The thumbnail path is appended to AppConfig.BASE_URL, so it must be relative to that
        // base. R.mipmap.default_poem is handed to the loader as the fallback image.
        HttpClient.getInstance().loadImageSimple(AppConfig.BASE_URL + item.getThumb_picture(), R.mipmap.default_poem, view);
        ImageView imgTag = helper.getView(R.id.iv_poem_tag);
        // The learned tag is only shown to a logged-in user
        if (UserSession.getUserInfo() != null) {
            // Every branch sets the visibility explicitly because row views are recycled. A tag
            // left VISIBLE by a learned poem would otherwise reappear on an unlearned one.
            if (item.isIs_learned()) {
                imgTag.setVisibility(View.VISIBLE);
            } else {
                imgTag.setVisibility(View.GONE);
            }
        } else {
            imgTag.setVisibility(View.GONE);
        }
    }
}
