/*
 * Lists the poems of a subject. Each row shows a thumbnail, the bracketed title, the dynasty and
 * author, the view and learned counts, the opening sentence of the text and a learned tag. Taps
 * report both the position and the poem to an optional listener. The poem list is the caller's own
 * reference; addData appends to it and setNewData replaces it, each followed by a full rebind.
 */
package app.adapter;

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

public class SubjectDetailAdapter extends RecyclerView.Adapter<SubjectDetailAdapter.SubjectDetailViewHolder> {

    private Context context;
    private List<TangShiInfo> subjects;
    private SubjectClickListener listener;

    public SubjectDetailAdapter(Context context, List<TangShiInfo> subjects) {
        this.context = context;
        this.subjects = subjects;
    }

    /**
     * Adopts the given list when none is held, otherwise appends to the existing one, which must
     * be mutable.
     */
    public void addData(List<TangShiInfo> data) {
        if (subjects == null) {
            subjects = data;
        } else {
            subjects.addAll(data);
        }
        notifyDataSetChanged();
    }


    @Override
    public SubjectDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_subject_detail, parent, false);
        return new SubjectDetailViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SubjectDetailViewHolder viewHolder, int position) {

        TangShiInfo info = subjects.get(position);

        String url = AppConfig.IMAGE_BASE_URL + info.getThumb_picture();
        HttpClient.getInstance().loadImageSimple(url, R.mipmap.default_poem, viewHolder.pic);

        String title = "《" + info.getTitle() + "》";
        viewHolder.title.setText(title);

        // Dynasty and author are joined with a middle dot; for example, dynasty D and author A
        // give "D·A".
        String showAuthor = info.getDynasty() + "·" + info.getAuthor_text();
        viewHolder.author.setText(showAuthor);

        // Concatenating with an empty string makes the count a String, so the String overload of
        // setText is used.
        viewHolder.looks.setText(info.getLooks() + "");

        viewHolder.learns.setText(info.getFinisheds() + "");

        // Only the text up to the first full-width full stop is shown, with the stop added back,
        // so "X。Y。" gives "X。". Content with no such stop is shown whole with a stop appended, and
        // empty content shows just the stop.
        String showContent = info.getContent().split("。")[0] + "。";
        viewHolder.content.setText(showContent);

        // Both branches set visibility because a recycled row may still carry the tag from an
        // earlier poem.
        if (info.isIs_learned()) {
            viewHolder.tag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tag.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return subjects == null ? 0 : subjects.size();
    }

    class SubjectDetailViewHolder extends RecyclerView.ViewHolder {

        private ImageView pic;
        private ImageView tag;
        private TextView title;
        private TextView author;
        private TextView content;
        private TextView looks;
        private TextView learns;

        private SubjectDetailViewHolder(View itemView) {
            super(itemView);

            pic = itemView.findViewById(R.id.iv_subject_detail_pic);
            tag = itemView.findViewById(R.id.iv_subject_detail_tag);
            title = itemView.findViewById(R.id.tv_subject_detail_title);
            author = itemView.findViewById(R.id.tv_author_name);
            content = itemView.findViewById(R.id.tv_poetry_content);
            looks = itemView.findViewById(R.id.tv_looks);
            learns = itemView.findViewById(R.id.tv_learns);

            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            // The poem passed to the listener is read from the current list at tap time, and
            // NO_POSITION taps are dropped.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(position, subjects.get(position));
            }
        }
    }

    public interface SubjectClickListener {
        void onItemClick(int position, TangShiInfo subject);
    }

    public void setOnItemClickListener(SubjectClickListener listener) {
        this.listener = listener;
    }

    public List<TangShiInfo> getData() {
        return subjects;
    }

    public void setNewData(List<TangShiInfo> data) {
        this.subjects = data;
        notifyDataSetChanged();
    }
}
