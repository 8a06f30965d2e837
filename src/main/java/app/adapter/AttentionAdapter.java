/*
 * Shows a list of user profiles in a RecyclerView, one row per UserInfo, and reports row taps to
 * an optional listener along with both the position and the user. The adapter keeps the caller's
 * list by reference. addData appends into it, setNewData swaps it, and both trigger a full rebind
 * through notifyDataSetChanged. Each bind reads the user's nested object for the avatar, display
 * name, age, zodiac and the monthly and overall totals. The avatar is loaded through the shared
 * HttpClient, with a default header image as the placeholder.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import config.AppConfig;
import app.http.HttpClient;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.UserInfo;

import java.util.List;

public class AttentionAdapter extends RecyclerView.Adapter<AttentionAdapter.AttentionViewHolder> {

    private Context context;
    private List<UserInfo> users;
    private UserClickListener listener;

    public AttentionAdapter(Context context, List<UserInfo> users) {
        this.context = context;
        this.users = users;
    }

    /**
     * When no list is held yet, the incoming list itself becomes the backing list. Otherwise its
     * items are appended to the existing list, which therefore has to be mutable.
     */
    public void addData(List<UserInfo> data) {
        if (users == null) {
            users = data;
        } else {
            users.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public AttentionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_atttention_list, parent, false);
        return new AttentionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AttentionViewHolder viewHolder, int position) {

        UserInfo user = users.get(position);
        // The picture path is joined onto the configured image base URL before loading, so the
        // value stored on the user is only the part after that base.
        String imgUrl = AppConfig.IMAGE_BASE_URL + user.getObject().getPic();
        HttpClient.getInstance().loadImage(imgUrl, R.mipmap.default_header, viewHolder.avatar);

        String name = user.getObject().getName();
        // A user with no name gets a fixed prefix followed by their numeric id, so every row shows
        // some label.
        if (TextUtils.isEmpty(name)) {
            name = "惜墨" + user.getObject().getId();
        }
        viewHolder.name.setText(name);

        String age = user.getObject().getAge();
        // The unit suffix is added only to a non-empty age, so a missing age stays blank instead
        // of showing the bare suffix.
        if (!TextUtils.isEmpty(age)) {
            age += "岁";
        }
        viewHolder.age.setText(age);


        // The raw value is set first, so a recycled row is overwritten even when the zodiac is
        // empty. A non-empty value is then replaced by the same text in full-width parentheses.
        viewHolder.zodiac.setText(user.getObject().getZodiac());
        if (!TextUtils.isEmpty(user.getObject().getZodiac())) {
            viewHolder.zodiac.setText("（" + user.getObject().getZodiac() + "）");
        }

        // The counts are converted with String.valueOf, so the String overload of setText is used.
        viewHolder.monthCount.setText(String.valueOf(user.getObject().getTotal_month()));
        viewHolder.totalCount.setText(String.valueOf(user.getObject().getTotal_all()));
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any data arrives.
        return users == null ? 0 : users.size();
    }

    class AttentionViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView name;
        TextView age;
        TextView zodiac;
        TextView monthCount;
        TextView totalCount;


        private AttentionViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.iv_attention_list_pic);
            name = itemView.findViewById(R.id.tv_attention_list_name);
            age = itemView.findViewById(R.id.tv_attention_list_age);
            zodiac = itemView.findViewById(R.id.tv_attention_list_zodiac);
            monthCount = itemView.findViewById(R.id.tv_attention_list_month_count);
            totalCount = itemView.findViewById(R.id.tv_attention_list_total_count);

            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            // The position is read at tap time rather than captured at bind time. NO_POSITION is
            // skipped because the row may be mid-removal or waiting for a layout pass.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(position, users.get(position));
            }
        }
    }

    public interface UserClickListener {
        void onItemClick(int position, UserInfo user);
    }

    public void setOnUserClickListener(UserClickListener listener) {
        this.listener = listener;
    }

    public List<UserInfo> getData() {
        return users;
    }

    public void setNewData(List<UserInfo> data) {
        this.users = data;
        notifyDataSetChanged();
    }
}
