/*
 * Lists collected works, each with a thumbnail, title, author, heat and a star rating. Taps and
 * long presses are forwarded as positions to two separate optional listeners. The backing list is
 * the caller's own reference: addData appends, removeItem deletes by object, setNewData replaces,
 * and each change rebinds the whole list. getItem lets a listener turn the position it receives
 * back into an entry, returning null for anything out of range.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import config.AppConfig;
import app.http.HttpClient;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.CollectAndLooksInfo;

import java.util.List;

public class CollectAdapter extends RecyclerView.Adapter<CollectAdapter.CollectViewHolder> {

    private Context context;
    private List<CollectAndLooksInfo> items;
    private CollectClickListener listener;
    private CollectLongClickListener longListener;

    public CollectAdapter(Context context, List<CollectAndLooksInfo> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Adopts the given list when none is held yet, otherwise appends to the current one, which
     * must then be mutable.
     */
    public void addData(List<CollectAndLooksInfo> data) {
        if (items == null) {
            items = data;
        } else {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }


    /**
     * List.remove(Object) drops the first entry equal to info. If none matches, the list is
     * unchanged but the view is still refreshed.
     */
    public void removeItem(CollectAndLooksInfo info) {
        if (items != null) {
            items.remove(info);
            notifyDataSetChanged();
        }
    }

    public CollectAndLooksInfo getItem(int position) {
        // Any position outside 0..size-1, including the -1 of NO_POSITION, yields null instead of
        // throwing. So does an empty or null list.
        if (items != null && items.size() > 0 && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }


    @Override
    public CollectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_collect_looks, parent, false);
        return new CollectViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CollectViewHolder viewHolder, int position) {

        String url = AppConfig.IMAGE_BASE_URL + items.get(position).getThumb_picture();
        HttpClient.getInstance().loadImageSimple(url, R.mipmap.default_poem, viewHolder.image);

        // Each text field is a fixed label followed by the value, so a null value appears as the
        // text "null" after the label.
        String name = "名称：" + items.get(position).getTitle();
        viewHolder.name.setText(name);

        String author = "作者：" + items.get(position).getAuthor();
        viewHolder.author.setText(author);

        String heat = "热度：" + items.get(position).getFinisheds();
        viewHolder.heat.setText(heat);

        // The stored score is halved onto the RatingBar's star scale; for example, a value of 7
        // becomes 3.5 stars.
        viewHolder.rating.setRating(items.get(position).getFacility() / 2.0f);
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class CollectViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name;
        TextView author;
        TextView heat;
        RatingBar rating;

        private CollectViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.iv_tang_shi_image);
            name = itemView.findViewById(R.id.tv_tang_shi_name);
            author = itemView.findViewById(R.id.tv_tang_shi_author);
            heat = itemView.findViewById(R.id.tv_tangs_shi_heat);
            rating = itemView.findViewById(R.id.rb_tang_shi_dif);

            itemView.setOnClickListener(this::onItemClick);
            itemView.setOnLongClickListener(this::onItemLongClick);
        }

        private void onItemClick(View v) {
            // The position is read when tapped, and NO_POSITION is skipped for rows being removed
            // or not yet laid out.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(position);
            }
        }

        private boolean onItemLongClick(View v) {
            int position = getAdapterPosition();
            if (longListener != null && position != RecyclerView.NO_POSITION) {
                longListener.onItemLongClick(position);
            }
            // The long press is reported as handled even when no listener is attached, so it never
            // falls through to the regular click.
            return true;
        }
    }


    public interface CollectClickListener {
        void onItemClick(int position);
    }

    public interface CollectLongClickListener {
        void onItemLongClick(int position);
    }

    public void setOnItemClickListener(CollectClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(CollectLongClickListener listener) {
        this.longListener = listener;
    }

    public void setNewData(List<CollectAndLooksInfo> data) {
        this.items = data;
        notifyDataSetChanged();
    }
}
