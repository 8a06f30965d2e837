/*
 * Shows ListenInfo items as rows with a cover, a title, two text lines and a play button, and
 * tracks one selected row by its index. A tap on a row or on its play button moves the selection,
 * sets the item's selected flag, redraws the whole list and reports to an ItemSelectListener.
 * Callers can also drive the selection through updateSelection and clearSelection. The mode field
 * decides which pair of ListenInfo fields fills the two text lines.
 */
package app.poem.listen;

import app.base.BaseRecyclerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.http.HttpClient;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.ListenInfo;

import java.util.List;

import config.AppConfig;

/**
 * 听诗适配器
 */
@SuppressLint("NotifyDataSetChanged")
public class ListenInfoAdapter extends BaseRecyclerAdapter<ListenInfo, ListenInfoAdapter.ListenViewHolder> {

    /** 选中位置 */
    private int selectedPosition = -1;
    /** 模式 */
    private int mode;
    /** item点击监听器 */
    private ItemSelectListener itemSelectListener;

    public ListenInfoAdapter(Context context, List<ListenInfo> dataList) {
        super(context, dataList);
    }

    @Override
    public void clearData() {
        super.clearData();
        // Reset together with the data so a stale index can't point into the next list; -1 means
        // no row is selected.
        selectedPosition = -1;
    }

    @Override
    protected void onBindItem(ListenViewHolder holder, int position) {
        ListenInfo info = data.get(position);
        // The cover URL is the configured image base plus the item's thumbnail path, with the
        // default poem picture as the placeholder.
        HttpClient.getInstance().loadImage(AppConfig.IMAGE_BASE_URL + info.getThumb_picture(),
                R.mipmap.default_poem, holder.posterImage);
        holder.titleText.setText(info.getTitle());
        // Mode 0 shows getTimes and getAuthor; any other mode shows getAuthor_times and
        // getAuthor_text.
        if (mode == 0) {
            holder.dynastyText.setText(info.getTimes());
        } else {
            holder.dynastyText.setText(info.getAuthor_times());
        }
        if (mode == 0) {
            holder.authorText.setText(info.getAuthor());
        } else {
            holder.authorText.setText(info.getAuthor_text());
        }
        // The play button's selected look mirrors the item's own flag, which the selection methods
        // below keep in step.
        holder.playButton.setSelected(info.isSelected());
    }

    @Override
    protected ListenViewHolder onCreateItem(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_listen, parent, false);
        return new ListenViewHolder(itemView);
    }

    /**
     * 清除选中项状态
     */
    public void clearSelection() {
        // Unselects the old item only when the stored index is still inside the list, but always
        // resets the index to -1, so calling this on an empty list does nothing more than that
        // reset.
        if (data != null && data.size() > 0) {
            if (selectedPosition >= 0 && selectedPosition <= data.size() - 1) {
                data.get(selectedPosition).setSelected(false);
                notifyDataSetChanged();
            }
        }
        selectedPosition = -1;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 设置item点击选中监听器
     */
    public void setOnItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * 更新按钮的选中状态
     */
    public void updateSelection(int position, boolean isSelected) {
        // Moves the selection to position and sets that item's flag to isSelected. For example,
        // with row 2 selected, updateSelection(5, true) unselects row 2, stores 5 and selects row
        // 5; a later updateSelection(5, false) keeps 5 as the index but clears its flag. A
        // position outside the list, or an empty list, clears the selection instead.
        if (data != null && data.size() > 0) {
            if (position >= 0 && position <= data.size() - 1) {
                if (position != selectedPosition) {
                    if (selectedPosition >= 0 && selectedPosition <= data.size() - 1) {
                        data.get(selectedPosition).setSelected(false);
                    }
                    selectedPosition = position;
                }
                data.get(selectedPosition).setSelected(isSelected);
                notifyDataSetChanged();
            } else {
                clearSelection();
            }
        } else {
            clearSelection();
        }
    }

    /**
     * 听诗item holder
     */
    class ListenViewHolder extends RecyclerView.ViewHolder {

        private final ImageView posterImage;
        private final TextView titleText;
        private final TextView dynastyText;
        private final TextView authorText;
        private final ImageView playButton;

        ListenViewHolder(View itemView) {
            super(itemView);
            posterImage = itemView.findViewById(R.id.iv_poem_image);
            titleText = itemView.findViewById(R.id.tv_poem_name);
            dynastyText = itemView.findViewById(R.id.tv_poem_dynasty);
            authorText = itemView.findViewById(R.id.tv_poem_author);
            playButton = itemView.findViewById(R.id.iv_play);
            // Row taps and play-button taps go to separate handlers, and both read the adapter
            // position when the click happens, not when the row was bound.
            itemView.setOnClickListener(v -> onItemClick(v));
            playButton.setOnClickListener(v -> onPlayButtonClick(v));
        }

        /**
         * item被点击
         */
        private void onItemClick(View v) {
            int currentPosition = getAdapterPosition();
            // NO_POSITION is returned while the row is being removed or the adapter has pending
            // updates, so the click is ignored.
            if (currentPosition == RecyclerView.NO_POSITION) {
                return;
            }
            if (currentPosition != selectedPosition) {
                if (selectedPosition != -1) {
                    data.get(selectedPosition).setSelected(false);
                }
                selectedPosition = currentPosition;
            }
            // A row tap always leaves the item selected, even if it was already selected, and
            // reports isFromParent as true.
            data.get(selectedPosition).setSelected(true);
            notifyDataSetChanged();
            if (itemSelectListener != null) {
                itemSelectListener.onItemSelected(selectedPosition, true);
            }
        }

        /**
         * 播放按钮被点击
         */
        private void onPlayButtonClick(View v) {
            int currentPosition = getAdapterPosition();
            if (currentPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // The first tap on a new row's button selects that row and reports isFromParent as
            // false. A tap on the button of the row that is already selected toggles its flag
            // instead and reports onItemReselected.
            if (currentPosition != selectedPosition) {
                if (selectedPosition != -1) {
                    data.get(selectedPosition).setSelected(false);
                }
                selectedPosition = currentPosition;
                data.get(selectedPosition).setSelected(true);
                notifyDataSetChanged();
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(selectedPosition, false);
                }
            } else {
                ListenInfo info = data.get(selectedPosition);
                info.setSelected(!info.isSelected());
                notifyDataSetChanged();
                if (itemSelectListener != null) {
                    itemSelectListener.onItemReselected(currentPosition);
                }
            }
        }
    }

    /**
     * 项目点击事件
     */
    public interface ItemSelectListener {

    	/**
    	 * 项目选中
    	 * @param position 索引
    	 * @param isFromParent 是否是点项目触发的
    	 */
    	void onItemSelected(int position, boolean isFromParent);
    	
        /**
         * 项目重选
         * @param position 索引
         */
        void onItemReselected(int position);
    }
}
