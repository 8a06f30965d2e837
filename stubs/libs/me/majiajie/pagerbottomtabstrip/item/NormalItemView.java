// Stand-in for pagerbottomtabstrip's NormalItemView: a tab with an icon over its title; checked,
// it shows the checked icon and the checked text colour (and is selected, in View terms). A red
// badge at its top shows the message number (99+ past 99), or a dot when it only has a message.
package me.majiajie.pagerbottomtabstrip.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * This stub builds the icon, title and red badge in code rather than inflating the library's own
 * item layout with its round message view, so none of that layout's views or resources exist here;
 * the badge's look and the 99+ cut-off are set only by showBadge below.
 */
public class NormalItemView extends BaseTabItem {

    private final ImageView icon;
    private final TextView title;
    private final TextView badge;
    private int defaultDrawable;
    private int checkedDrawable;
    private int textDefaultColor = Color.GRAY;
    private int textCheckedColor = Color.BLACK;
    private boolean checked;
    private int messageNumber;
    private boolean hasMessage;

    public NormalItemView(Context context) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        column.addView(icon, new LinearLayout.LayoutParams(px(24), px(24)));
        title = new TextView(context);
        title.setTextSize(12);
        column.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(10);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth(px(16));
        badge.setPadding(px(4), 0, px(4), 0);
        GradientDrawable round = new GradientDrawable();
        round.setColor(Color.RED);
        round.setCornerRadius(px(8));
        badge.setBackground(round);
        badge.setVisibility(GONE);
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeParams.leftMargin = px(20);
        badgeParams.topMargin = px(2);
        addView(badge, badgeParams);
        setPadding(0, px(4), 0, px(4));
    }

    private int px(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public void initialize(int drawableRes, int checkedDrawableRes, String titleText) {
        defaultDrawable = drawableRes;
        checkedDrawable = checkedDrawableRes;
        title.setText(titleText);
        showState();
    }

    public void setTextDefaultColor(int color) {
        textDefaultColor = color;
        showState();
    }

    public void setTextCheckedColor(int color) {
        textCheckedColor = color;
        showState();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setSelected(checked);
        showState();
    }

    @Override
    public void setMessageNumber(int number) {
        messageNumber = number;
        showBadge();
    }

    @Override
    public void setHasMessage(boolean hasMessage) {
        this.hasMessage = hasMessage;
        showBadge();
    }

    private void showState() {
        icon.setImageResource(checked ? checkedDrawable : defaultDrawable);
        title.setTextColor(checked ? textCheckedColor : textDefaultColor);
    }

    private void showBadge() {
        boolean number = messageNumber > 0;
        badge.setText(number ? (messageNumber > 99 ? "99+" : String.valueOf(messageNumber)) : "");
        LayoutParams params = (LayoutParams) badge.getLayoutParams();
        params.width = number ? LayoutParams.WRAP_CONTENT : px(8);
        params.height = number ? LayoutParams.WRAP_CONTENT : px(8);
        badge.setLayoutParams(params);
        badge.setVisibility(number || hasMessage ? VISIBLE : GONE);
    }
}
