/*
 * Shows one paged ranking, chosen by rankKey, which must be set through setRankKey before the view
 * is initialized. For "rank_total_month" a panel of the last six months sits above the list.
 * "rank_counts_all" hides the panel, and any other key gets the last four years. requestData sends
 * the page number and the selected month or year, and RankCallback routes the reply by page. Page
 * 1 replaces the list and ends the pull-to-refresh, while later pages append and end the
 * load-more. loadStatus stops a second request from starting while one is running, and the type
 * panel stays unclickable until the callback re-enables it.
 */
package app.rank;

import app.base.LoadStatusFragment;
import app.http.HttpClient;
import app.http.NetworkUtils;
import app.util.RecyclerViewUtil;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.CommonInfo;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.unit.userpager.UserPagerActivity;
import cn.pelvibex.ximo.util.TimeUtil;

import com.alibaba.fastjson.JSON;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 加载状态：0 初始，1 加载中，2 成功，3 失败，4 无数据
public class RankListFragment extends LoadStatusFragment {
	private RecyclerView typeRecycler;
	private SmartRefreshLayout refreshLayout;
	private RecyclerView listRecycler;
	private String rankKey;
	private RankTypeAdapter typeAdapter;
	private DiligentRankAdapter rankAdapter;
	/**
	 * The page number is 1-based. It resets to 1 on a type change, a refresh or a reload, and goes
	 * up on load-more. It steps back when a later page comes back empty or fails, so the next
	 * load-more asks for the same page again.
	 */
	private int page = 1;

	private void initTypeList() {
		// 类型数据
		List< CommonInfo > data = new ArrayList<>();
		if (TextUtils.equals(rankKey, "rank_total_month")) {
			// 月度排行
			RecyclerViewUtil.setGridLayout(activity, typeRecycler, 6);
			List< String > months = TimeUtil.getLastMonthList(6);
			for (String month : months) {
				CommonInfo common = new CommonInfo();
				// The month label comes from the two characters at index 5 and 6 of each month
				// string. A shorter string makes substring throw.
				common.setName(TimeUtil.formatMonthDigit(Integer.parseInt(month.substring(5, 7)))
					+ "月");
				// The full month string, not the label, is what requestData sends as the "month"
				// parameter.
				common.setContent(month);
				data.add(common);
			}
		} else {
			// 年度排行
			RecyclerViewUtil.setGridLayout(activity, typeRecycler, 4);
			List< String > years = TimeUtil.getLastYearList(4);
			for (String year : years) {
				CommonInfo common = new CommonInfo();
				common.setName(year + "年");
				common.setContent(year);
				data.add(common);
			}
		}
		// 初始化列表
		typeAdapter = new RankTypeAdapter(activity, data);
		// Position 0 is selected before the listener is attached, so that first selection fires no
		// request; the first load comes from onVisible.
		typeRecycler.setAdapter(typeAdapter);
		// 默认选中第一个
		typeAdapter.selectPosition(0);
		// 设置点击监听
		typeAdapter.setOnTypeSelectedListener(new RankTypeAdapter.TypeSelectListener() {
			@Override
			public void onTypeSelected(int position) {
				if (typeAdapter != null) {
					typeAdapter.setClickable(false);
				}
				// Choosing a new type and tapping the selected one again both reload from page 1
				// for the current selection.
				page = 1;
				showLoadStatus(1);
				requestData();
			}

			@Override
			public void onTypeReselected(int position) {
				if (typeAdapter != null) {
					typeAdapter.setClickable(false);
				}
				page = 1;
				showLoadStatus(1);
				requestData();
			}
		});
	}

	private void refreshData(RefreshLayout layout) {
		// While a request is running, a pull only ends the refresh animation, so overlapping
		// requests never start.
		if (loadStatus != 1) {
			if (typeAdapter != null) {
				typeAdapter.setClickable(false);
			}
			loadStatus = 1;
			page = 1;
			requestData();
		} else {
			layout.finishRefresh();
		}
	}

	private void loadMore(RefreshLayout layout) {
		if (loadStatus != 1) {
			List< UserInfo > data = rankAdapter.getData();
			// Load-more needs rows already shown; on an empty list it just resets the page and
			// ends the animation.
			if (data != null && data.size() != 0) {
				if (typeAdapter != null) {
					typeAdapter.setClickable(false);
				}
				loadStatus = 1;
				page++;
				requestData();
			} else {
				page = 1;
				layout.finishLoadMore();
			}
		} else {
			layout.finishLoadMore();
		}
	}

	private void onResetClick(View view) {
		if (typeAdapter != null) {
			typeAdapter.setClickable(false);
		}
		page = 1;
		showLoadStatus(1);
		requestData();
	}

	private void openUserPager(int position) {
		UserInfo diligent = rankAdapter.getItem(position);
		Intent intent = new Intent(activity, UserPagerActivity.class);
		intent.putExtra("user_name", diligent.getName());
		intent.putExtra("user_id", diligent.getUserid());
		activity.startActivity(intent);
	}

	private void requestData() {
		// 请求地址
		String url = NetworkUtils.buildSessionUrl(String.format("api/%s/", rankKey));

		// 请求参数
		Map< String, String > params = new HashMap<>();
		params.put("page", String.valueOf(page));
		// 判断排行显示类型
		if (!TextUtils.equals(rankKey, "rank_counts_all")) {
			// 某一年某一月
			CommonInfo type = typeAdapter.getSelected();
			// For a monthly key on page 2 the params are page=2 and month set to the selected
			// item's content. For a yearly key, "year" takes the place of "month".
			if (TextUtils.equals(rankKey, "rank_total_month")) {
				String month = String.valueOf(type.getContent());
				params.put("month", month);
			} else {
				// 某一年
				String year = String.valueOf(type.getContent());
				params.put("year", year);
			}
		}

		// 请求数据
		HttpClient.getInstance().getWithParams(url, params, new RankCallback());
	}

	private void handleResult(List< UserInfo > data) {
		// A null list counts as a failure, while an empty list counts as "no data".
		if (data != null) {
			if (data.size() > 0) {
				handleData(data);
			} else {
				handleEmpty();
			}
		} else {
			handleError();
		}
	}

	private void handleEmpty() {
		// On a later page, empty data marks the footer as having no more data and moves the page
		// back. On page 1 the list is cleared and the empty state shown.
		if (page > 1) {
			loadStatus = 4;
			refreshLayout.finishLoadMore(0, true, true);
			page--;
		} else {
			showLoadStatus(4);
			rankAdapter.setData(null);
			refreshLayout.finishRefresh(true);
			refreshLayout.finishLoadMoreWithNoMoreData();
		}
	}

	private void handleError() {
		if (page > 1) {
			loadStatus = 3;
			refreshLayout.finishLoadMore(false);
			page--;
		} else {
			showLoadStatus(3);
			refreshLayout.finishRefresh(false);
		}
		// The failure message is shown for the first page and for later pages alike.
		NetworkUtils.showMessage("获取数据失败");
	}

	private void handleData(List< UserInfo > data) {
		if (page > 1) {
			loadStatus = 2;
			rankAdapter.addData(data);
			refreshLayout.finishLoadMore(true);
		} else {
			showLoadStatus(2);
			rankAdapter.setData(data);
			refreshLayout.finishRefresh(true);
		}
	}

	@Override
	protected void onVisible() {
		// The page loads on first visibility, or again only if the first page had failed; a failed
		// later page waits for a pull.
		if (loadStatus == 0 || (loadStatus == 3 && page == 1)) {
			needLazyLoad = false;
			if (typeAdapter != null) {
				typeAdapter.setClickable(false);
			}
			showLoadStatus(1);
			requestData();
		}
	}

	@Override
	protected void onViewReady() {
		// This uses rankAdapter, which onViewInitialized creates.
		refreshLayout.setOnRefreshListener(this::refreshData);
		refreshLayout.setOnLoadMoreListener(this::loadMore);
		reloadButton.setOnClickListener(this::onResetClick);
		rankAdapter.setOnItemClickListener(this::openUserPager);
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup group, Bundle state) {
		View view = inflater.inflate(R.layout.fragment_rank_list, group, false);
		typeRecycler = view.findViewById(R.id.rv_type);
		refreshLayout = view.findViewById(R.id.rfl_list);
		listRecycler = view.findViewById(R.id.rv_list);
		return view;
	}

	@Override
	protected void onViewInitialized() {
		findStatusViews();
		showLoadStatus(0);

		// 是否显示类型面板（历年总数不显示，月度和年度排行显示）
		if (TextUtils.equals(rankKey, "rank_counts_all")) {
			typeRecycler.setVisibility(View.GONE);
		} else {
			typeRecycler.setVisibility(View.VISIBLE);
			initTypeList();
		}

		// 初始化列表
		RecyclerViewUtil.setVerticalList(activity, listRecycler);
		rankAdapter = new DiligentRankAdapter(activity, null);
		// The adapter gets the same key so that its count column matches the ranking type being
		// requested.
		rankAdapter.setRankType(rankKey);
		listRecycler.setAdapter(rankAdapter);
	}

	public void setRankKey(String rankKey) {
		this.rankKey = rankKey;
	}

	private class RankCallback implements HttpClient.JsonCallback {
		@Override
		public void onFailure(int code, String error) {
			// Every callback path re-enables the type panel before handling the result, so it
			// unlocks on success and on failure alike.
			if (typeAdapter != null) {
				typeAdapter.setClickable(true);
			}
			handleError();
		}

		@Override
		public void onError(Throwable tr, boolean net) {
			if (typeAdapter != null) {
				typeAdapter.setClickable(true);
			}
			handleError();
		}

		@Override
		public void onSuccess(String result) {
			if (typeAdapter != null) {
				typeAdapter.setClickable(true);
			}
			List< UserInfo > data = JSON.parseArray(result, UserInfo.class);
			handleResult(data);
		}
	}

}
