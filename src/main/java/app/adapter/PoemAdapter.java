/*
 * Shows poems as rows with a thumbnail, a title and a learned tag, and reports taps by position.
 * The poem list belongs to the caller: addData appends to it, setNewData replaces it, and both
 * refresh every row. getItem gives a null-returning lookup so a click handler can turn the
 * reported position back into a poem.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import config.AppConfig;
import app.http.HttpClient;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.TangShiInfo;

import java.util.List;

/**
 * The lint warning for notifyDataSetChanged is suppressed because every data change here rebinds
 * the full list instead of sending item-level notifications.
 */
@SuppressLint("NotifyDataSetChanged")
public class PoemAdapter extends RecyclerView.Adapter<PoemAdapter.PoemViewHolder> {

    private final Context context;
    private List<TangShiInfo> poems;
    private PoemClickListener listener;

    public PoemAdapter(Context context, List<TangShiInfo> poems) {
        this.context = context;
        this.poems = poems;
    }

    /**
     * If no list is held yet, the given list is adopted as is. Otherwise its items are appended,
     * which needs a mutable backing list.
     */
    public void addData(List<TangShiInfo> data) {
        if (poems == null) {
            poems = data;
        } else {
            poems.addAll(data);
        }
        notifyDataSetChanged();
    }

    public TangShiInfo getItem(int position) {
        // An empty or null list, or a position outside 0..size-1 such as NO_POSITION, gives null.
        if (poems != null && poems.size() > 0 && position >= 0 && position < poems.size()) {
            return poems.get(position);
        }
        return null;
    }

    @Override
    public PoemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_poem, parent, false);
        return new PoemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PoemViewHolder viewHolder, int position) {

        TangShiInfo info = poems.get(position);

        // The thumbnail path is joined onto the configured image base URL, and a default poem
        // image stands in until loading finishes.
        String url = AppConfig.IMAGE_BASE_URL + info.getThumb_picture();
        HttpClient.getInstance().loadImageSimple(url, R.mipmap.default_poem, viewHolder.image);

        viewHolder.name.setText(info.getTitle());

        // Both branches set visibility explicitly, because a recycled row may still show the tag
        // from the poem it displayed before.
        if (info.isIs_learned())
        {
            viewHolder.tag.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.tag.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return poems == null ? 0 : poems.size();
    }

    class PoemViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView tag;
        TextView name;

        PoemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_poem_image);
            tag = itemView.findViewById(R.id.iv_poem_tag);
            name = itemView.findViewById(R.id.tv_poem_name);

            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            // The position is looked up at tap time, and NO_POSITION is ignored so a row being
            // removed does not report a click.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(position);
            }
        }
    }


    public interface PoemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(PoemClickListener listener) {
        this.listener = listener;
    }

    public List<TangShiInfo> getData() {
        return poems;
    }

    public void setNewData(List<TangShiInfo> data) {
        this.poems = data;
        notifyDataSetChanged();
    }
}
