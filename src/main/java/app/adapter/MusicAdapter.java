/*
 * Lists MusicInfo tracks and keeps one selected index that drives each cell's selected state. A
 * tap first moves the selection through selectItem, redrawing all cells, and only then tells the
 * listener. A long press only tells the listener and consumes the event. Cell labels come from the
 * row position, not from the track's data.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.MusicInfo;

import java.util.List;

/**
 * Background music choices for reciting, one selectable cell per track. A track without sound is
 * the "no music" choice. A tap selects the cell and then reports it.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicHolder> {

    private final Context context;
    private List<MusicInfo> data;
    /**
     * -1 means no cell is selected. It is a plain index that setNewData leaves as it was.
     */
    private int selectedPosition = -1;
    private OnMusicItemClickListener listener;

    public MusicAdapter(Context context, List<MusicInfo> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music, parent, false);
        return new MusicHolder(view);
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {
        MusicInfo music = data.get(position);
        // Example: a track with a sound at position 2 is labelled "音乐3"; a track with a null sound
        // reads "无音乐" at any position.
        holder.nameView.setText(music.getSound() == null ? "无音乐" : "音乐" + (position + 1));
        // The selected flag lets the layout's state drawables mark the chosen cell.
        holder.nameView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Returns null for a position outside the list.
     */
    public MusicInfo getItem(int position) {
        // Guards a null list and both ends of the range, so callers can pass a stale or -1
        // position.
        if (data == null || position < 0 || position >= data.size()) return null;
        return data.get(position);
    }

    public void setNewData(List<MusicInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void selectItem(int position) {
        selectedPosition = position;
        // A full redraw clears the previously selected cell as well as marking the new one.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnMusicItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnMusicItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    class MusicHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        MusicHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_music_name);
            view.setOnClickListener(v -> onClicked());
            view.setOnLongClickListener(v -> onLongClicked());
        }

        private void onClicked() {
            int position = getAdapterPosition();
            // While the list is being laid out again the holder may have no position. Returning
            // here keeps the selection from becoming -1 and no click is reported.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            selectItem(position);
            if (listener != null) {
                listener.onItemClick(position);
            }
        }

        private boolean onLongClicked() {
            if (listener != null) {
                listener.onItemLongClick(getAdapterPosition());
            }
            // Returning true consumes the long press, so an ordinary click does not also fire.
            return true;
        }
    }
}
