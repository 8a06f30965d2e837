/*
 * Shows the author category as an alphabetic list. Refresh or the retry button starts a GET of the
 * author list, and the callback parses the JSON into CategoryInfo items, tags each with an
 * uppercase first letter, sorts them with the shared comparator and hands them to the adapter. The
 * loading, success, empty and error views are switched through the inherited showState, and the
 * state it stores decides whether refresh fetches again. The side bar jumps to the first item of a
 * letter, and tapping an item opens ScreenResultActivity with this page's type, the item name and
 * its id.
 */
package app.category;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.CategoryAdapter;
import app.http.HttpClient;
import app.http.NetworkUtils;

import cn.pelvibex.ximo.entity.CategoryInfo;
import cn.pelvibex.ximo.frame.unit.search.ScreenResultActivity;
import cn.pelvibex.ximo.util.PinYinUtil;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.List;

/**
 * usage：全部作者界面
 */

public class AuthorCategoryPage extends BaseCategoryPage{
    /**
     * 作者列表适配器
     */
    private CategoryAdapter adapter;

    /**
     * 作者列表数据比较器
     */
    private CategoryInfoComparator comparator;

    /**
     * The base constructor runs initView and then bindListeners before this body executes, so
     * adapter and comparator are already set here; giving those fields an initializer would reset
     * them to null after the base constructor.
     */
    public AuthorCategoryPage(Context ctx, int type) {
        super(ctx, type);

    }

    @Override
    public void refresh() {
        // Fetches only from the initial state 0 or the error state 3, so repeated refreshes while
        // loading, loaded or empty start no further request.
        if (this.state == 0 || this.state == 3) {
            showState(1);
            //加载网络数据
            loadAuthors();
        }
    }

    @Override
    public void bindListeners() {
        //重新加载点击事件
        reloadButton.setOnClickListener(view -> onRetryClick(view));
        //设置首字母滑动工具条事件
        sideBar.setOnSelectIndexItemListener(letter -> scrollToLetter(letter));

        // adapter is non-null here only because initView, which creates it, runs before
        // bindListeners in the base constructor.
        adapter.setItemClickListener(position ->
            onItemClick(position)
        );
    }

    @Override
    public void initView() {
        super.initView();
        comparator = CategoryInfoComparator.getInstance();
        adapter = new CategoryAdapter(activity, null);
        //列表绑定适配器
        recyclerView.setAdapter(adapter);
    }


    /**
     * 作者列表条目点击事件
     */
    private void onItemClick(int position) {
        CategoryInfo info = adapter.getItemInfo(position);
        Intent intent = new Intent(activity, ScreenResultActivity.class);
        //列表数据分类类型
        intent.putExtra("screen_type", type);
        //作者名称
        intent.putExtra("screen_name", info.getName());
        //作者对应id
        intent.putExtra("screen_id", info.getId());
        //打开列表结果界面
        activity.startActivity(intent);
    }

    /**
     * 作者首字母排序条滑动事件
     */
    private void scrollToLetter(String letter) {
        //从适配器获取数据列表
        List<CategoryInfo> list = adapter.getData();
        // Scans in list order and scrolls to the first item whose index equals the letter; since
        // the data was sorted by index, that item begins the letter's group. A letter with no item
        // leaves the list where it is, and null data before loading ends the method at once.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                //循环遍历，选中点击的字母首字母，则滚动到对应位置
                if (list.get(i).getIndex().equals(letter)) {
                    //获取recyclerView的线性布局管理器
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (manager != null) {
                        //通过布局管理器执行对应的滚动
                        manager.scrollToPositionWithOffset(i, 0);
                    }
                    return;
                }
            }
        }
    }

    /**
     * 重新加载点击事件
     */
    private void onRetryClick(View v) {
        //显示加载中
        showState(1);

        //加载网络数据
        loadAuthors();
    }

    /**
     * 为作者赋首字母，用于后续排序和首字母排序索引条
     */
    private void assignIndexLetters(List<CategoryInfo> list) {
        // Must run before sorting, since the comparator and the side bar both read the index set
        // here. Each index is one character, e.g. a pinyin result "li" is capitalized to "Li" and
        // cut to "L".
        for (CategoryInfo o : list) {
            //获取作者名字
            String first = o.getName();
            // An empty or null name is passed on unchanged; if the result is still empty,
            // capitalize turns it into "#", which the comparator sorts last.
            if (!TextUtils.isEmpty(first)) {
                //作者名字首字
                first = first.substring(0, 1);
            }
            //转化为汉语拼音字符
            first = PinYinUtil.getPinYin(first);
            //首字母大写化
            first = capitalize(first);
            //获取首字母
            first = first.substring(0, 1);
            //保存在索引index变量中
            o.setIndex(first);
        }
    }

    /**
     * 首字母大写化，空字符串时返回"#"
     */
    private String capitalize(String str) {
        if (!TextUtils.isEmpty(str)) {
            char chars[] = str.toCharArray();
            // Only ASCII a to z are shifted; subtracting 32 maps 'a' (97) to 'A' (65), while
            // digits, symbols and uppercase letters pass through.
            if (chars[0] >= 'a' && chars[0] <= 'z') {
                chars[0] -= 32;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(chars[0]);
            if (str.length() > 1) {
                sb.append(str.substring(1, str.length()));
            }
            return sb.toString();
        }
        return "#";
    }

    /**
     * 加载网络数据
     */
    private void loadAuthors() {
        // The request has no parameters; its result arrives later in AuthorListCallback, which is
        // what moves the page out of the loading state set by the caller.
        String url = NetworkUtils.buildBaseUrl("api/author/list/");
        HttpClient.getInstance().getWithParams(url, null, new AuthorListCallback());
    }


    /**
     * 作者列表网络请求回调
     */
    private class AuthorListCallback implements HttpClient.JsonCallback {

        /**
         * 网络加载成功
         */
        @Override
        public void onSuccess(String results) {
            //解析json数据
            List<CategoryInfo> list = null;
            try {
                // Malformed JSON is caught and leaves list null, so it is shown as the error state
                // rather than as empty data.
                list = JSON.parseArray(results, CategoryInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (list != null) {
                if (list.size() > 0) {
                    //增加作者名字首字母
                    assignIndexLetters(list);

                    //作者列表A～Z排序
                    Collections.sort(list, comparator);

                    //设置列表适配器数据
                    adapter.setNewData(list);

                    //显示加载成功界面
                    showState(2);
                } else {
                    //显示空数据界面
                    showState(4);
                }
            } else {
                //显示加载失败页面
                showState(3);
            }
        }

        /**
         * 请求出错
         */
        @Override
        public void onError(Throwable errorMsg, boolean code) {
            // Both failure paths end in state 3, which lets refresh or the retry button request
            // again.
            showState(3);
        }

        /**
         * 请求失败
         */
        @Override
        public void onFailure(int errorMsg, String code) {
            showState(3);
        }
    }
}
