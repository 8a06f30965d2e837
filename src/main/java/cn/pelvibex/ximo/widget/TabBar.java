/*
 * Builds a bottom tab bar by inflating a PageNavigationView layout into itself, filling it with
 * four icon-and-title tabs and forwarding the library's selection callbacks to an optional
 * TabBarItemListener. The constructor reads the initial index, builds the tabs, selects that index
 * and only then registers the forwarding listener, so navigationController must exist before
 * applySelection and setupListeners run. Selection and badge changes made later all delegate to
 * that same controller.
 */
package cn.pelvibex.ximo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.pelvibex.ximo.R;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;
import me.majiajie.pagerbottomtabstrip.item.NormalItemView;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

public class TabBar extends RelativeLayout {

    private NavigationController navigationController;
    private TabBarItemListener itemListener;

    /**
     * Set at construction or by setSelectedPage; taps handled by the controller do not update it.
     */
    private int selectedIndex;

    public interface TabBarItemListener {
        void onRepeat(int index); // 切换到重复的条目触发
        void onSelected(int index, int old); // “选中”的条目被切换后触发
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initTabs();
        applySelection();
        setupListeners();
    }

    // 自定义属性（用于在XML中定义）
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TabBar);
        // Attribute at index 0 of the TabBar styleable; when absent, 0 selects the first tab.
        selectedIndex = array.getInt(0, 0);
        array.recycle();
    }

    // 指定默认选中条目
    private void applySelection() {
        navigationController.setSelect(selectedIndex);
    }

    private void setupListeners() {
        navigationController.addTabItemSelectedListener(new OnTabItemSelectedListener() {
            @Override
            public void onRepeat(int index) {
                // Events arriving before a listener is set are dropped, not queued.
                if (itemListener != null) itemListener.onRepeat(index);
            }
            @Override
            public void onSelected(int index, int old) {
                if (itemListener != null) itemListener.onSelected(index, old);
            }
        });
    }

    private void initTabs() {
        // Inflating with this as root attaches the layout to the bar, so the tab view is looked up
        // inside it.
        PageNavigationView tabLayout = View.inflate(getContext(), R.layout.tab_bar, this).findViewById(R.id.tab);
        // Items are added in order, so indices 0 to 3 used by the selection and message methods
        // map to these tabs top to bottom.
        navigationController = tabLayout.custom()
                .addItem(createTabItem(R.mipmap.no_poet_dh, R.mipmap.poet_dh, "首页"))
                .addItem(createTabItem(R.mipmap.study_dh, R.mipmap.study_dh_selected, "听古诗"))
                .addItem(createTabItem(R.mipmap.ico_classmate_wxz, R.mipmap.ico_classmate_xz, "同学圈"))
                .addItem(createTabItem(R.mipmap.no_mine_dh, R.mipmap.mine_dh, "我的"))
                .build();
    }

    private BaseTabItem createTabItem(int normalIconResId, int selectedIconResId, String title) {
        NormalItemView tabItem = new NormalItemView(getContext());
        tabItem.initialize(normalIconResId, selectedIconResId, title);
        // Titles use text_default when idle and colorPrimary when checked.
        tabItem.setTextDefaultColor(getResources().getColor(R.color.text_default));
        tabItem.setTextCheckedColor(getResources().getColor(R.color.colorPrimary));
        return tabItem;
    }

    /**
     * 设置消息提醒
     */
    public void setHasMessage(int index, boolean hasMsg) {
        if (navigationController != null) navigationController.setHasMessage(index, hasMsg);
    }

    /**
     * 设置消息数量
     */
    public void setMessageNumber(int index, int messageNum) {
        if (navigationController != null) navigationController.setMessageNumber(index, messageNum);
    }

    /**
     * 设置选中监听
     */
    public void setOnTabBarItemSelectedListener(TabBarItemListener listener) {
        itemListener = listener;
    }

    public void setSelectedPage(int index) {
        selectedIndex = index;
        navigationController.setSelect(index);
    }
}
