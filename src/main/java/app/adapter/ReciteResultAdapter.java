/*
 * Displays a list of strings, one plain text row per entry, with no click handling. The list is
 * kept as the caller's reference and never changed here.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;

import java.util.List;

public class ReciteResultAdapter extends RecyclerView.Adapter<ReciteResultAdapter.ReciteViewHolder> {

    private Context context;
    private List<String> lines;

    public ReciteResultAdapter(Context context, List<String> lines) {
        this.context = context;
        this.lines = lines;
    }

    @Override
    public ReciteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_recite_result, parent, false);
        return new ReciteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ReciteViewHolder viewHolder, int position) {
        // Each row shows its string as is, in the same row layout that SpanResultAdapter uses for
        // highlighted text.
        viewHolder.hang.setText(lines.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so binding is never asked to read from it.
        return lines == null ? 0 : lines.size();
    }

    class ReciteViewHolder extends RecyclerView.ViewHolder {

        TextView hang;

        ReciteViewHolder(View itemView) {
            super(itemView);
            hang = itemView.findViewById(R.id.tv_recite_result_hang);
        }
    }
}
