/*
 * Binds each AlumniCircleInfo record into one row of the circle list. Each row shows the poster's
 * avatar, name and date; the recited poem's thumbnail, title, author and rounded score; and the
 * play, praise and comment counts. Rows are inflated from item_alumni_circle_list, and the
 * ViewHolder looks up every view once and wires two taps. A tap on the whole row goes to the
 * listener held by the base adapter, and a tap on the user-info block goes to the
 * OnUserInfoClickListener. Both taps report the adapter position, and neither fires while the
 * holder has no position.
 */
package app.alumni;

import app.base.BaseRecyclerAdapter;
import config.AppConfig;
import app.http.HttpClient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.AlumniCircleInfo;
import cn.pelvibex.ximo.util.TimeUtil;

import java.util.List;

/**
 * 院友圈列表的适配器
 */
public class AlumniCircleAdapter extends BaseRecyclerAdapter<AlumniCircleInfo, AlumniCircleAdapter.ViewHolder> {

    /**
     * Stays null until setOnUserInfoClickListener is called, and taps on the user block are
     * dropped while it is null.
     */
    private OnUserInfoClickListener userInfoClickListener;

    public AlumniCircleAdapter(Context context, List<AlumniCircleInfo> list) {
        super(context, list);
    }

    @Override
    protected void onBindItem(ViewHolder holder, int index) {
        // data is the list kept by the base adapter, and index must fall inside it. Image paths in
        // the record are relative and are joined onto AppConfig.baseUrl, with the mipmap drawable
        // passed as the placeholder for each load.
        AlumniCircleInfo circleInfo = data.get(index);

        // 用户信息
        HttpClient.getInstance().loadImage(AppConfig.baseUrl + circleInfo.getUser_pic(),
                R.mipmap.default_header, holder.userAvatar);
        holder.userName.setText(circleInfo.getUsername());
        holder.createTime.setText(TimeUtil.formatShortDate(circleInfo.getCreatetime()));

        // 背诵信息
        HttpClient.getInstance().loadImageSimple(AppConfig.baseUrl + circleInfo.getThumb_picture(),
                R.mipmap.default_poem, holder.poemImage);
        // The title is wrapped in book-title marks, so a title X shows as 《X》.
        holder.poemName.setText("《" + circleInfo.getTitle() + "》");
        holder.poemAuthor.setText(circleInfo.getAuthor_text());

        String fenshuText = circleInfo.getFenshu();
        // fenshu arrives as a string and must hold a number, because parseDouble throws on text
        // that isn't one.
        double score = Double.parseDouble(fenshuText);
        // Adding 0.5 before the int cast rounds half up for non-negative scores: 87.5 becomes 88
        // and 87.49 becomes 87.
        int scoreInt = (int) (score + 0.5);
        holder.poemScore.setText(String.valueOf(scoreInt));

        // The play count gets the 次 suffix, so 12 shows as 12次.
        holder.playCount.setText(circleInfo.getLooks() + "次");
        holder.praiseCount.setText(String.valueOf(circleInfo.getZan_nums()));
        holder.commentCount.setText(String.valueOf(circleInfo.getComment_nums()));
        // Both branches set the icon, so a recycled row never keeps the praise icon of the record
        // it showed before.
        if (circleInfo.isHas_zan()) {
            holder.praiseIcon.setImageResource(R.mipmap.ico_dzan_txqdt);
        } else {
            holder.praiseIcon.setImageResource(R.mipmap.ico_zan_txqdt);
        }

        // Only an is_vip value of exactly 1 shows the badge. Any other value hides it with GONE,
        // which also frees its layout space.
        if (circleInfo.getIs_vip() == 1) {
            holder.vipLogo.setVisibility(View.VISIBLE);
        } else {
            holder.vipLogo.setVisibility(View.GONE);
        }
    }

    @Override
    protected ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to the RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_alumni_circle_list, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * This is a non-static inner class, so its click handlers can reach the adapter's listener
     * fields.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView userAvatar;
        private final TextView userName;
        private final TextView createTime;
        private final TextView vipLogo;

        private final ImageView poemImage;
        private final TextView poemName;
        private final TextView poemAuthor;
        private final TextView poemScore;

        private final TextView playCount;
        private final ImageView praiseIcon;
        private final TextView praiseCount;
        private final TextView commentCount;

        ViewHolder(View itemView) {
            super(itemView);
            // 用户信息部分
            LinearLayout userInfoLayout = itemView.findViewById(R.id.ll_user_info);
            userAvatar = itemView.findViewById(R.id.iv_user_image);
            userName = itemView.findViewById(R.id.tv_user_name);
            createTime = itemView.findViewById(R.id.tv_create_time);
            vipLogo = itemView.findViewById(R.id.tv_mine_viplogo);

            // 背诵部分
            poemImage = itemView.findViewById(R.id.iv_poem_image);
            poemName = itemView.findViewById(R.id.tv_poem_name);
            poemAuthor = itemView.findViewById(R.id.tv_poem_author);
            poemScore = itemView.findViewById(R.id.tv_poem_score);

            // 互动统计
            playCount = itemView.findViewById(R.id.tv_play_count);
            praiseIcon = itemView.findViewById(R.id.iv_has_praise);
            praiseCount = itemView.findViewById(R.id.tv_praise_count);
            commentCount = itemView.findViewById(R.id.tv_comment_count);

            // item的点击事件
            itemView.setOnClickListener(v -> onContainerClick(v));
            // The user block sits inside the row, so a tap on it goes to this handler instead of
            // the row handler. The block is held only as a local because nothing else needs it.
            userInfoLayout.setOnClickListener(v -> onUserInfoClick(v));
        }

        private void onContainerClick(View v) {
            // The position is read at tap time rather than captured at bind time, so the index
            // stays correct after inserts or removals. It is NO_POSITION while the item is being
            // removed or has not been laid out.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(position);
            }
        }

        /**
         * This uses the same position guard as onContainerClick but reports to the user-info
         * listener.
         */
        private void onUserInfoClick(View v) {
            int position = getAdapterPosition();
            if (userInfoClickListener != null && position != RecyclerView.NO_POSITION) {
                userInfoClickListener.onUserInfoClick(position);
            }
        }
    }

    public void setOnUserInfoClickListener(OnUserInfoClickListener listener) {
        this.userInfoClickListener = listener;
    }

    /**
     * Receives the adapter position of the row whose user block was tapped.
     */
    public interface OnUserInfoClickListener {
        void onUserInfoClick(int index);
    }
}
