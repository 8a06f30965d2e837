/*
 * Binds recommended recitation entries to banner pages through the banner library's BannerAdapter,
 * which creates holders with onCreateHolder and passes each data item to onBindView. Each page
 * shows the poem's image, title, score and author line together with the reciting user's avatar,
 * name and study count.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.http.HttpClient;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.ReciteRecommendInfo;
import cn.pelvibex.ximo.util.NumberFormatUtil;

import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class RecommendBannerAdapter extends BannerAdapter<ReciteRecommendInfo, RecommendBannerAdapter.RecommendHolder> {

    public RecommendBannerAdapter(List<ReciteRecommendInfo> datas) {
        super(datas);
    }

    @Override
    public RecommendHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The parent's context is used because this adapter keeps no context of its own.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_second, parent, false);
        return new RecommendHolder(view);
    }

    /**
     * Both image URLs are used exactly as given, with no imageBaseUrl prefix of the kind
     * NavAdapter and TaskAdapter add. The poem and user images have different placeholders.
     */
    @Override
    public void onBindView(RecommendHolder holder, ReciteRecommendInfo data, int position, int size) {
        // 诗词图片
        HttpClient.getInstance().loadImageSimple(data.getPoetry_thumb_picture(), R.mipmap.default_poem, holder.poemImage);
        // 诗词名称
        holder.poemName.setText(data.getPoetry_title());
        // 诗词分数
        holder.poemScore.setText(NumberFormatUtil.formatMostOnePosition(data.getScore(), false));
        // 诗词作者
        String poemText = data.getAuthor_times() + "·" + data.getAuthor_name();
        // Joins era and author with a middle dot, so era "A" and name "B" give "A·B".
        holder.poemAuthor.setText(poemText);
        // 用户头像
        HttpClient.getInstance().loadImage(data.getUser_pic(), R.mipmap.default_header, holder.userHeader);
        // 用户名称
        String userText = data.getUser_name() + "（已学" + data.getStudy_num() + "首）";
        // A user named "U" who has studied 12 poems is shown as "U（已学12首）".
        holder.userName.setText(userText);
    }

    /**
     * The views are found once when the holder is made and are final after that.
     */
    protected static class RecommendHolder extends RecyclerView.ViewHolder {
        private final ImageView poemImage;
        private final ImageView userHeader;
        private final TextView poemName;
        private final TextView poemScore;
        private final TextView poemAuthor;
        private final TextView userName;

        public RecommendHolder(View view) {
            super(view);
            this.poemImage = view.findViewById(R.id.iv_poem_image);
            this.userHeader = view.findViewById(R.id.iv_user_header);
            this.poemName = view.findViewById(R.id.tv_poem_name);
            this.poemScore = view.findViewById(R.id.tv_poem_score);
            this.poemAuthor = view.findViewById(R.id.tv_poem_author);
            this.userName = view.findViewById(R.id.tv_user_name);
        }
    }
}
