/*
 * Shows the non-author categories in a grid: type 1 loads volumes and any type other than 1 or 2
 * loads dynasties over HTTP, while type 2 builds age entries from a string array resource with no
 * request. Loading follows the same state flow as the author page, with refresh or retry showing
 * the loading view and the callback choosing success, empty or error, but without letter indexes,
 * sorting or side bar. Tapping an item opens ScreenResultActivity with the type, name and id.
 */
package app.category;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.adapter.VolumeAdapter;
import app.http.HttpClient;
import app.http.NetworkUtils;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.CategoryInfo;
import cn.pelvibex.ximo.frame.unit.search.ScreenResultActivity;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * usage：全部朝代/作品集/年龄界面
 */

public class VolumeCategoryPage extends BaseCategoryPage{
    /**
     * 朝代/作品集/年龄列表适配器
     */
    private VolumeAdapter adapter;

    /**
     * initView and bindListeners have already run from the base constructor when this body
     * executes, so adapter and its listener are in place.
     */
    public VolumeCategoryPage(Context ctx, int type) {
        super(ctx, type);
    }


    @Override
    public void refresh() {
        // Loads only from state 0 or 3, so a page that is loading, loaded or empty is left as it
        // is.
        if (this.state == 0 || this.state == 3) {
            showState(1);
            //加载网络数据
            loadData();
        }
    }

    @Override
    public void bindListeners() {
        //重新加载点击事件
        reloadButton.setOnClickListener(view -> onRetryClick(view));

        //item条目点击事件
        adapter.setItemClickListener(position ->
             onItemClick(position)
        );
    }

    @Override
    public void initView() {
        super.initView();
        adapter = new VolumeAdapter(activity, null);
        //列表绑定适配器
        recyclerView.setAdapter(adapter);
    }


    /**
     * 朝代/作品集/年龄列表条目点击事件
     */
    private void onItemClick(int position) {
        //朝代/作品集/年龄数据
        CategoryInfo info = adapter.getItemInfo(position);
        Intent intent = new Intent(activity, ScreenResultActivity.class);
        //列表数据分类类型
        intent.putExtra("screen_type", type);
        //朝代/作品集/年龄名称
        intent.putExtra("screen_name", info.getName());
        //朝代/作品集/年龄id
        intent.putExtra("screen_id", info.getId());
        //打开列表结果界面
        activity.startActivity(intent);
    }

    /**
     * 重新加载点击事件
     */
    private void onRetryClick(View v) {
        //显示加载中
        showState(1);

        //加载网络数据
        loadData();
    }

    /**
     * 加载网络数据
     */
    private void loadData() {
        //作品集
        if(type == 1) {
            String url = NetworkUtils.buildBaseUrl("api/volume/list/");
            HttpClient.getInstance().getWithParams(url, null, new VolumeListCallback());
        }else if (type == 2) {
            //年龄
            String[] years = activity.getResources().getStringArray(R.array.age_array);
            // Ids are index plus 3, so the first age entry gets id 3 and the second 4; these ids
            // are what is sent as screen_id when an item is tapped.
            List<CategoryInfo> list = new ArrayList<>();
            for (int i = 0; i < years.length; i++) {
                CategoryInfo info = new CategoryInfo();
                //id从3开始
                info.setId(i+3);
                info.setName(years[i]);
                // This branch finishes synchronously and ends in state 2 whatever the array's
                // length.
                list.add(info);
            }
            //绑定适配器数据
            adapter.setNewData(list);

            //显示加载成功
            showState(2);

        } else {
            //朝代
            String url = NetworkUtils.buildBaseUrl("api/dynasty/list/");
            // Type 3 and any other type not handled above request the dynasty list; both network
            // branches share VolumeListCallback.
            HttpClient.getInstance().getWithParams(url, null, new VolumeListCallback());

        }

    }

    /**
     * 朝代/作品集列表网络请求回调
     */
    private class VolumeListCallback implements HttpClient.JsonCallback {

        /**
         * 网络加载成功
         */
        @Override
        public void onSuccess(String results) {
            //解析json数据
            List<CategoryInfo> list = null;
            try {
                // Unparseable JSON leaves list null and shows the error view, while an empty array
                // shows the empty view.
                list = JSON.parseArray(results, CategoryInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (list != null) {
                if (list.size() > 0) {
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
            // Any failure shows state 3, letting refresh or retry load again.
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
