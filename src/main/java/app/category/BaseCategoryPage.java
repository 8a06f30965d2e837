/*
 * Base for one category page: it inflates the shared pager_category layout, holds its loading,
 * success, error and empty views, list and letter side bar, and exposes the root view to the
 * hosting ScreenCategoryActivity. The constructor calls initView and then bindListeners, which
 * subclasses override to create their adapters and attach listeners, so initView has to come
 * first. showState makes one of the four views visible, or none for other values, and records the
 * value in state, which subclasses read in refresh.
 */
package app.category;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.unit.screen.ScreenCategoryActivity;

import com.gjiazhe.wavesidebar.WaveSideBar;

import app.util.RecyclerViewUtil;

/**
 * usage：所有分类页面的父类
 */

public class BaseCategoryPage {
    /**
     * 页面上下文
     */
    protected ScreenCategoryActivity activity;

    /**
     * 加载中界面
     */
    protected View loadingView;
    /**
     * 加载成功界面
     */
    protected View successView;
    /**
     * 加载失败界面
     */
    protected View errorView;
    /**
     * 加载空数据界面
     */
    protected View emptyView;

    /**
     * 重新加载按钮
     */
    protected Button reloadButton;

    /**
     * 根视图对象
     */
    protected View rootView;

    /**
     * 加载状态值
     */
    protected int state ;

    /**
     * 滚动列表视图
     */
    protected RecyclerView recyclerView;

    /**
     * 列表数据源类型
     */
    protected int type;

    /**
     * 首字母排序条
     */
    protected WaveSideBar sideBar;

    public BaseCategoryPage(Context ctx, int type) {
        // The context must be a ScreenCategoryActivity; any other Context throws
        // ClassCastException here.
        activity = (ScreenCategoryActivity) ctx;
        this.type = type;

        // These overridable methods are called from the constructor, so subclass overrides run
        // before the subclass's own constructor body and field initializers.
        initView();
        bindListeners();
    }


    /**
     * 初始化分类页面
     */
    public void initView() {
        rootView = View.inflate(activity, R.layout.pager_category, null);
        loadingView = rootView.findViewById(R.id.load_ing);
        successView = rootView.findViewById(R.id.load_success);
        //滚动列表视图
        recyclerView = rootView.findViewById(R.id.rv_subcategory);
        //首字母排序条
        sideBar = rootView.findViewById(R.id.wsb_subcategory);
        //加载失败界面
        errorView = rootView.findViewById(R.id.load_error);
        //重新加载按钮
        reloadButton = rootView.findViewById(R.id.btn_reloading);
        //加载空数据界面
        emptyView = rootView.findViewById(R.id.load_empty);

        //显示初始状态
        showState(0);

        //设置列表样式
        switch (type) {
            // 作者
            case 0:
                // 垂直列表
                RecyclerViewUtil.setVerticalList(activity, recyclerView);
                // Only the author type 0 shows the letter side bar; types 1 and 3 use a two-column
                // grid, type 2 a three-column grid, and any other type keeps the list and side bar
                // as inflated.
                sideBar.setVisibility(View.VISIBLE);
                break;
            // 作品集、朝代
            case 1:
            case 3:
                // 垂直网格
                RecyclerViewUtil.setGridLayout(activity, recyclerView, 2);
                sideBar.setVisibility(View.GONE);
                break;
            // 年龄
            case 2:
                // 垂直网格
                RecyclerViewUtil.setGridLayout(activity, recyclerView, 3);
                sideBar.setVisibility(View.GONE);
                break;
            default:

                break;
        }


    }

    /**
     * 绑定事件
     */
    public void bindListeners() {

    }

    /**
     * 获取页面根视图视图
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * Does nothing here; the subclasses override it to start loading.
     */
    public void refresh(){
    }


    /**
     * 更新页面状态
     */
    public void showState(int status) {
        // All four views are hidden first so that at most one is visible afterwards; status 0 and
        // any value outside 1 to 4 leave every one of them hidden.
        loadingView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        switch (status) {
            // 开始加载
            case 1:
                loadingView.setVisibility(View.VISIBLE);
                break;
            // 加载成功
            case 2:
                successView.setVisibility(View.VISIBLE);
                break;
            // 加载失败
            case 3:
                errorView.setVisibility(View.VISIBLE);
                break;
            // 空数据
            case 4:
                emptyView.setVisibility(View.VISIBLE);
                break;

            default:

                break;
        }
        // The value is stored even when it matches no view, and the subclasses' refresh treats 0
        // and 3 as states that need a new load.
        state = status;
    }
}
