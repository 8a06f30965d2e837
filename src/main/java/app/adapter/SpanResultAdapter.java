/*
 * Displays sentences one per row and colours single characters red at the positions listed for
 * each sentence. It uses the same row layout as ReciteResultAdapter. Both the context and the list
 * are final and fixed at construction, and the adapter offers no method to change its data.
 */
package app.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.SpanHangInfo;
import cn.pelvibex.ximo.entity.SpanPositionInfo;

import java.util.List;

public class SpanResultAdapter extends RecyclerView.Adapter<SpanResultAdapter.SpanViewHolder> {

    private final Context context;
    private final List<SpanHangInfo> sentences;

    public SpanResultAdapter(Context context, List<SpanHangInfo> sentences) {
        this.context = context;
        this.sentences = sentences;
    }

    @Override
    public SpanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_recite_result, parent, false);
        return new SpanViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SpanViewHolder viewHolder, int position) {

        SpanHangInfo line = sentences.get(position);

        SpannableStringBuilder span = new SpannableStringBuilder(line.getSentence());
        // Each listed position colours exactly one character. For the sentence "ABCD" with
        // positions 1 and 3, B and D turn red. Every position must lie within the sentence, or
        // setSpan throws.
        for (SpanPositionInfo positionInfo : line.getWordPositionList())
        {
            // A new span object is created for each position, because attaching the same instance
            // again only moves it rather than adding a second highlight.
            ForegroundColorSpan redSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red));
            int charIndex = positionInfo.getPosition();
            span.setSpan(redSpan, charIndex, charIndex + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        viewHolder.text.setText(span);
    }

    @Override
    public int getItemCount() {
        // A null list means zero rows.
        return sentences == null ? 0 : sentences.size();
    }

    static class SpanViewHolder extends RecyclerView.ViewHolder {

        TextView text;

        SpanViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_recite_result_hang);
        }
    }
}
