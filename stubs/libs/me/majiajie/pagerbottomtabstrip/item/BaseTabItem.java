// Stand-in for pagerbottomtabstrip's BaseTabItem: one tab of a PageNavigationView, which shows
// whether it is checked and a message mark.
package me.majiajie.pagerbottomtabstrip.item;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseTabItem extends FrameLayout {

    public BaseTabItem(Context context) {
        super(context);
    }

    public abstract void setChecked(boolean checked);

    /** A number above zero is shown on the tab; zero takes it away. */
    public abstract void setMessageNumber(int number);

    /** A dot on the tab while no message number is shown. */
    public abstract void setHasMessage(boolean hasMessage);
}
