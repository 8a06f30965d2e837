/*
 * A BaseAdapter for list- or grid-style widgets that shows navigation entries, each as a name and
 * an image. The image URL is AppConfig.imageBaseUrl followed by the entry's picture path, and the
 * launcher icon is the placeholder. Views found in a new row are kept in a holder stored as the
 * row's tag, so recycled rows skip findViewById.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import config.AppConfig;
import app.http.HttpClient;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.NavInfo;

import java.util.List;

public class NavAdapter extends BaseAdapter {
    private List<NavInfo> items;
    private LayoutInflater inflater;
    private Context context;

    public NavAdapter(Context context, List<NavInfo> list) {
        this.items = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list is taken to be non-null here; there is no null guard as in getItemCount of the
        // RecyclerView adapters.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entry's own id rather than its position.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavViewHolder holder;
        // A new row is inflated and tagged with its holder once; a recycled convertView gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_main_nav, parent, false);
            holder = new NavViewHolder();
            holder.nameText = convertView.findViewById(R.id.tv_poem_name);
            holder.imageView = convertView.findViewById(R.id.iv_poem_image);
            convertView.setTag(holder);
        } else {
            holder = (NavViewHolder) convertView.getTag();
        }
        final NavInfo data = items.get(position);
        // A null entry skips binding, so a recycled row keeps the name and image it showed last.
        if (data != null) {
            holder.nameText.setText(data.getName());
            HttpClient.getInstance().loadImageSimple(AppConfig.imageBaseUrl + data.getPic(), R.mipmap.ico_launcher, holder.imageView);
        }
        return convertView;
    }

    static class NavViewHolder {
        TextView nameText;
        ImageView imageView;
    }
}
