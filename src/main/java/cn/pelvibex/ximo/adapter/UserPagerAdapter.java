/*
 * Binds a user's poem recording entries into list rows. Each row shows a cover image, a bracketed
 * title, the end time formatted through TimeUtil, the author text, three counters and a score. A
 * praise icon is picked from the entry's has_zan flag. Everything comes straight from the
 * TangShiInfo item, and no state is kept between rows.
 */
package cn.pelvibex.ximo.adapter;

import android.widget.ImageView;

import config.AppConfig;
import app.http.HttpClient;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.TangShiInfo;
import cn.pelvibex.ximo.util.TimeUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class UserPagerAdapter extends BaseQuickAdapter<TangShiInfo, BaseViewHolder> {

    public UserPagerAdapter(int layoutResId, List<TangShiInfo> mData) {
        super(layoutResId, mData);
    }

    @Override
    protected void convert(BaseViewHolder helper, TangShiInfo item) {
        ImageView ivPoemThumbnail = helper.getView(R.id.iv_poem_image);
        // Unlike the home list, this row loads the pic field rather than thumb_picture, still
        // joined to AppConfig.BASE_URL.
        HttpClient.getInstance().loadImageSimple(AppConfig.BASE_URL + item.getPic(), R.mipmap.default_poem, ivPoemThumbnail);
        // The title is wrapped in book-title marks, e.g. a title 静夜思 shows as 《静夜思》.
        helper.setText(R.id.tv_poem_name, "《" + item.getTitle() + "》");
        helper.setText(R.id.tv_create_time, TimeUtil.formatShortDate(item.getEnd_time()));
        helper.setText(R.id.tv_poem_author, item.getAuthor_text());
        // The counts go through String.valueOf because setText with a bare int would be read as a
        // string resource id rather than as text.
        helper.setText(R.id.tv_play_count, String.valueOf(item.getLearing_sound_looks()));
        helper.setText(R.id.tv_praise_count, String.valueOf(item.getZan_nums()));
        helper.setText(R.id.tv_comment_count, String.valueOf(item.getComment_nums()));
        // Each branch sets the icon so that recycled rows always show the current item's praise
        // state.
        if (item.isHas_zan()) {
            helper.setImageResource(R.id.iv_has_praise, R.mipmap.ico_dzan_txqdt);
        } else {
            helper.setImageResource(R.id.iv_has_praise, R.mipmap.ico_wzan_write_dtxq);
        }
        helper.setText(R.id.tv_poem_score, item.getScore());
    }
}
