/*
 * Binds a list of CommentInfo records to comment rows, each showing an avatar, name, grade, praise
 * count and state, an optional voice clip with its duration, and text content. Taps on the praise
 * icon and on the voice area go through view holder handlers to the praise and voice listeners the
 * host sets. Voice state is kept in two places that must agree: each item's play-button flag,
 * which onBindViewHolder reads to start or stop the animation, and playingPosition, the index of
 * the last item started. stopPlaying, clearData and setNewData reset that index, so it is not
 * carried over to a cleared or replaced list.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.CommentInfo;
import cn.pelvibex.ximo.util.TimeUtil;

import java.util.List;

import config.AppConfig;
import app.http.HttpClient;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    private List<CommentInfo> data;
    private Context context;
    private PraiseClickListener praiseListener;
    /**
     * -1 means no item has been started; any other value is an index into data, and onVoiceClicked
     * and stopPlaying call data.get with it.
     */
    private int playingPosition = -1;
    private CommentVoiceListener voiceListener;

    public CommentAdapter(Context context, List<CommentInfo> list) {
        this.context = context;
        this.data = list;
    }

    /**
     * When no list is held yet, the given list object itself becomes the backing list; otherwise
     * its items are appended. Either way every row is redrawn.
     */
    public void addData(List<CommentInfo> list) {
        if (data == null) {
            data = list;
        } else {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<CommentInfo> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Empties the held list in place, so a list the caller passed in is emptied too, and drops the
     * playing index without notifying the voice listener.
     */
    public void clearData() {
        if (data != null) {
            data.clear();
        }
        playingPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing when the list is empty or the index is outside 0..size-1.
     */
    public CommentInfo getItem(int index) {
        if (data != null && data.size() > 0 && index >= 0 && index < data.size()) {
            return data.get(index);
        }
        return null;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        CommentInfo info = data.get(position);
        // The stored picture path is relative, so it is joined to the configured image base, and
        // R.mipmap.default_header is passed as the placeholder.
        String avatarUrl = AppConfig.imageBaseUrl + info.getCreate_user_pic();
        HttpClient.getInstance().loadImage(avatarUrl, R.mipmap.default_header, holder.avatarView);
        holder.nameView.setText(info.getCreate_user_text());

        // 评级
        holder.ratingBar.setRating(info.getGrade());

        // 点赞数
        int praiseCount = info.getZan_nums();
        holder.praiseCountView.setText(String.valueOf(praiseCount));

        // 是否点赞
        if (info.isHas_zan())
            holder.praiseIcon.setImageResource(R.mipmap.ico_dzan_txqdt);
        else
            holder.praiseIcon.setImageResource(R.mipmap.ico_zan_txqdt);

        // Rows with no voice path hide the whole voice block. Other rows show the running frame
        // animation or a static icon, depending on the item's play flag, and this is how the
        // notifyDataSetChanged call in onVoiceClicked redraws every row's play state.
        if (TextUtils.isEmpty(info.getVoice())) {
            holder.voiceLayout.setVisibility(View.GONE);
        } else {
            holder.voiceLayout.setVisibility(View.VISIBLE);
            // 是否播放
            if (info.isPlayButtonSelected()) {
                holder.voiceAnimView.setBackgroundResource(R.drawable.anim_voice);
                ((AnimationDrawable) (holder.voiceAnimView.getBackground())).start();
            } else {
                holder.voiceAnimView.setBackgroundResource(R.mipmap.icon_yuyinbofang_three);
            }
        }
        // 时长
        int duration = info.getVoice_duration();
        // The duration is treated as seconds and scaled to milliseconds for the mm:ss formatter,
        // e.g. 75 becomes 75000.
        String voiceTime = TimeUtil.formatTime("mm:ss", (long) duration * 1000);
        holder.voiceTimeView.setText(voiceTime);
        // 文字内容
        String comment = info.getContent();
        // Voice-only comments have no text, so the text view is hidden rather than left blank.
        if (TextUtils.isEmpty(comment)) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(comment);
        }
    }

    public interface CommentCallback {
    }

    public void setOnPraiseListener(PraiseClickListener listener) {
        this.praiseListener = listener;
    }

    public interface PraiseClickListener {
        void onPraiseClick(int position);
    }

    public interface CommentVoiceListener {
        void onVoiceToggled(int position, boolean isPlay);

        void onVoicePlayRequested(ImageView voiceImage, int position);
    }

    /**
     * Finds the row's views once and attaches three click handlers. Praise and voice clicks use
     * the adapter position at click time.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private RatingBar ratingBar;
        private TextView praiseCountView;
        private ImageView praiseIcon;
        private LinearLayout voiceLayout;
        private FrameLayout playContainer;
        private ImageView voiceAnimView;
        private TextView voiceTimeView;
        private TextView contentView;

        CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_user_header);
            nameView = itemView.findViewById(R.id.tv_user_name);
            ratingBar = itemView.findViewById(R.id.rb_comment_flag);
            praiseCountView = itemView.findViewById(R.id.tv_praise_count);
            praiseIcon = itemView.findViewById(R.id.iv_go_praise);
            voiceLayout = itemView.findViewById(R.id.ll_comment_voice);
            playContainer = itemView.findViewById(R.id.fl_play_comment);
            voiceAnimView = itemView.findViewById(R.id.iv_voice_anim);
            voiceTimeView = itemView.findViewById(R.id.tv_voice_time);
            contentView = itemView.findViewById(R.id.tv_comment_content);
            itemView.setOnClickListener(v -> onCommentClicked(v));
            praiseIcon.setOnClickListener(v -> onPraiseClicked(v));
            playContainer.setOnClickListener(v -> onVoiceClicked(v));
        }

        private void onCommentClicked(View view) {
            int position = getAdapterPosition();
        }

        /**
         * Passes the current adapter position straight to the praise listener, and does nothing
         * when no listener is set.
         */
        private void onPraiseClicked(View view) {
            int position = getAdapterPosition();
            if (praiseListener != null) {
                praiseListener.onPraiseClick(position);
            }
        }

        // 点击其他条目切换播放，点击当前条目切换播放/暂停
        private void onVoiceClicked(View view) {
            // NO_POSITION means the row is being removed or the data changed since layout, so the
            // click is dropped.
            int clickPosition = getAdapterPosition();
            if (clickPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // A different row was clicked. The previous item's flag is cleared, this item is
            // marked and recorded, and all rows are redrawn so only this one animates. Then the
            // listener is asked to play it and is given this row's animation view. E.g. with 2
            // playing and 5 clicked: item 2's flag becomes false, item 5's becomes true, and
            // playingPosition becomes 5.
            if (clickPosition != playingPosition) {
                if (playingPosition != -1)
                    data.get(playingPosition).setPlayButtonSelected(false);
                data.get(clickPosition).setPlayButtonSelected(true);
                playingPosition = clickPosition;
                notifyDataSetChanged();
                if (voiceListener != null) {
                    voiceListener.onVoicePlayRequested(voiceAnimView, playingPosition);
                }
            } else {
                // The playing row was clicked again. Its flag is flipped and only this row's view
                // is updated directly, with no list redraw, and then the new play or pause state
                // is reported.
                boolean currPlaySelect = !data.get(playingPosition).isPlayButtonSelected();
                data.get(playingPosition).setPlayButtonSelected(currPlaySelect);
                if (currPlaySelect) {
                    voiceAnimView.setBackgroundResource(R.drawable.anim_voice);
                    ((AnimationDrawable) (voiceAnimView.getBackground())).start();
                } else {
                    voiceAnimView.setBackgroundResource(R.mipmap.icon_yuyinbofang_three);
                }

                if (voiceListener != null) {
                    voiceListener.onVoiceToggled(playingPosition, currPlaySelect);
                }
            }
        }
    }

    /**
     * When the recorded item is flagged as playing, its flag is cleared, the list is redrawn and
     * the listener is told it stopped. In both cases the index goes back to -1. With nothing
     * recorded the call does nothing.
     */
    public void stopPlaying() {
        if (playingPosition != -1) {
            if (data.get(playingPosition).isPlayButtonSelected()) {
                data.get(playingPosition).setPlayButtonSelected(false);
                notifyDataSetChanged();
                if (null != voiceListener) {
                    voiceListener.onVoiceToggled(playingPosition, false);
                }
            }
            playingPosition = -1;
        }
    }

    public void setOnVoiceListener(CommentVoiceListener callback) {
        this.voiceListener = callback;
    }

    /**
     * Stops the current item against the old list before the swap, because playingPosition indexes
     * the old list. The new list is then held by reference and the index is reset.
     */
    public void setNewData(List<CommentInfo> list) {
        if (this.data != null) {
            stopPlaying();
        }
        this.data = list;
        playingPosition = -1;
        notifyDataSetChanged();
    }
}
