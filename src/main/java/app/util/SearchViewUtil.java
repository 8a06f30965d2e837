package app.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import cn.pelvibex.ximo.R;

/**
 * Restyles the inner query text and input plate of an AppCompat SearchView, found through the
 * library's own view ids, and returns the text view for further styling.
 */
public class SearchViewUtil {
    // 设置搜索框文字样式并去掉输入区背景
    public static TextView styleSearchText(Context context, SearchView searchView) {
        TextView searchText = searchView.findViewById(R.id.search_src_text);
        // setTextSize(float) takes scaled pixels (sp).
        searchText.setTextSize(15);
        searchText.setTextColor(ContextCompat.getColor(context, R.color.text_default));
        searchView.findViewById(R.id.search_plate).setBackgroundColor(Color.TRANSPARENT);
        return searchText;
    }
}
