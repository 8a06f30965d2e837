/*
 * Shows the users who liked a recitation, with avatar, name and short-form time for each ZanInfo.
 * This class supplies onCreateItem and onBindItem for BaseRecyclerAdapter and reads that class's
 * context and data fields.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseRecyclerAdapter;
import app.http.HttpClient;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.ZanInfo;
import cn.pelvibex.ximo.util.TimeUtil;

import java.util.List;

import config.AppConfig;

/**
 * 背诵的点赞用户列表
 */
public class ZanAdapter extends BaseRecyclerAdapter<ZanInfo, ZanAdapter.ZanViewHolder> {

    public ZanAdapter(Context context, List<ZanInfo> list) {
        super(context, list);
    }

    /**
     * Replaces the list reference without copying. A null list gives zero rows.
     */
    public void setNewData(List<ZanInfo> list) {
        setData(list);
    }

    @Override
    protected ZanViewHolder onCreateItem(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_zan, parent, false);
        return new ZanViewHolder(view);
    }

    @Override
    protected void onBindItem(ZanViewHolder holder, int position) {
        ZanInfo info = data.get(position);
        // The user's picture path is joined to AppConfig.imageBaseUrl to form the full image
        // address. R.mipmap.default_header is passed to loadImage together with it.
        HttpClient.getInstance().loadImage(AppConfig.imageBaseUrl + info.getCreate_user_pic(),
                R.mipmap.default_header, holder.avatarView);
        holder.nameView.setText(info.getCreate_user_text());
        // create_time is shown through TimeUtil.formatShortDate rather than as the raw value.
        holder.timeView.setText(TimeUtil.formatShortDate(info.getCreate_time()));
    }

    static class ZanViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarView;
        private final TextView nameView;
        private final TextView timeView;

        ZanViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_user_header);
            nameView = itemView.findViewById(R.id.tv_user_name);
            timeView = itemView.findViewById(R.id.tv_create_time);
        }
    }
}
