/*
 * AppCompatTextView subclass with the three standard constructors and no behavior of its own,
 * marked with @RemoteViews.RemoteView so it may be used in RemoteViews layouts.
 */
package cn.pelvibex.ximo.widget.textwall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RemoteViews;

import androidx.appcompat.widget.AppCompatTextView;

@RemoteViews.RemoteView
public class TextView_custom extends AppCompatTextView {
    public TextView_custom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public TextView_custom(Context context) {
        super(context);
    }
    public TextView_custom(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
    }
}
