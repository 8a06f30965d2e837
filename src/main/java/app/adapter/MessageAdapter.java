/*
 * Renders notification messages: it picks an icon from the message type, shows an unread marker
 * and reports taps by position. System messages are marked read as a side effect of binding. The
 * first time an unread one is bound, its local flag is flipped and a request carrying its id is
 * sent through the shared HttpClient; ReadCallback ignores the outcome. Other types keep their
 * read state as received. The list is held by reference and updated through addData and
 * setNewData, each followed by a full rebind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.http.HttpClient;
import app.http.NetworkUtils;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.MessageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {


    private Context context;
    private List<MessageInfo> messages;
    private MessageItemClickListener listener;

    public MessageAdapter(Context context, List<MessageInfo> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void addData(List<MessageInfo> data) {
        if (messages == null) {
            messages = data;
        } else {
            messages.addAll(data);
        }
        notifyDataSetChanged();
    }

    public MessageInfo getItem(int position) {
        // Returns null for an empty or null list and for any position outside 0..size-1, so a
        // stale click position cannot throw.
        if (messages != null && messages.size() > 0 && position >= 0 && position < messages.size()) {
            return messages.get(position);
        }
        return null;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_message_info, parent, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder viewHolder, int position) {

        MessageInfo info = messages.get(position);

        // A switch on a String compares it with each case label by equals. A type that matches
        // none of the five labels sets no icon.
        switch (info.getType_str()) {
            case "ALBUM":
                viewHolder.image.setImageResource(R.mipmap.ico_viviand);
                break;
            case "NEWS":
                viewHolder.image.setImageResource(R.mipmap.ico_information);
                break;
            case "COMMENT":
                viewHolder.image.setImageResource(R.mipmap.ico_comments);
                break;
            case "ZAN":
                viewHolder.image.setImageResource(R.mipmap.ico_like);
                break;
            case "SYSTEM":
                viewHolder.image.setImageResource(R.mipmap.ico_systeminforms);
                //标记为已读
                if (!info.isIs_read()) {
                    // Setting the flag first also lets the unread marker below hide on this same
                    // bind, without waiting for the server response.
                    info.setIs_read(true);
                    // The request URL comes from NetworkUtils.buildSessionUrl for this path, and
                    // the message id is sent as the id parameter.
                    String url = NetworkUtils.buildSessionUrl("api/event/read/");
                    Map<String, String> map = new HashMap<>();
                    map.put("id", String.valueOf(info.getId()));
                    HttpClient.getInstance().getWithParams(url, map, new ReadCallback());
                }
                break;
        }

        // Uses GONE rather than INVISIBLE, so a read message's marker takes up no space in the
        // row.
        viewHolder.read.setVisibility(info.isIs_read() ? View.GONE : View.VISIBLE);
        viewHolder.title.setText(info.getType_text());
        viewHolder.time.setText(info.getPush_time());
        viewHolder.content.setText(info.getContent());
    }


    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView read;
        private TextView title;
        private TextView time;
        private TextView content;

        MessageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_message_image);
            read = itemView.findViewById(R.id.tv_message_read);
            title = itemView.findViewById(R.id.tv_message_title);
            time = itemView.findViewById(R.id.tv_message_time);
            content = itemView.findViewById(R.id.tv_message_content);

            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(position);
            }
        }
    }


    public interface MessageItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(MessageItemClickListener listener) {
        this.listener = listener;
    }

    public List<MessageInfo> getData() {
        return messages;
    }

    public void setNewData(List<MessageInfo> data) {
        this.messages = data;
        notifyDataSetChanged();
    }

    /**
     * All three callbacks are empty. Success, failure and error all leave the local read flag as
     * already set, with no retry and no notice to the user.
     */
    private class ReadCallback implements HttpClient.JsonCallback {

        @Override
        public void onSuccess(String response) {

        }

        @Override
        public void onFailure(int code, String msg) {

        }

        @Override
        public void onError(Throwable t, boolean isOnCallback) {

        }
    }
}
