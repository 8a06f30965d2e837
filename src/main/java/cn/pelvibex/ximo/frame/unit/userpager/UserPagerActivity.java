/*
 * Shows one user's profile page. A header above the list holds their avatar, name, age, zodiac,
 * recite counts and a follow button, and below it is a paged list of their recitations. Two
 * requests, one for the profile and one for a page of the list, each keep their own progress code
 * in infoState and listState, so a second request of the same kind is not started while one is in
 * flight. Following goes through the collection add and delete endpoints, and each success
 * broadcasts an attention-change action. The registered receiver reloads the profile when a login
 * change arrives, or an attention change sent by another class, and also reloads the list on a
 * login change. The page field is shared between the fetch methods and the result handlers, which
 * step it back when a later page fails or comes back empty.
 */
package cn.pelvibex.ximo.frame.unit.userpager;

import app.util.ActivityUtil;
import app.util.BroadcastUtil;
import app.util.LoadingDialogUtil;
import app.util.LoginUtil;
import app.util.RecyclerViewUtil;
import app.util.ToastUtil;
import app.storage.UserSession;
import app.http.HttpClient;
import app.http.NetworkUtils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.adapter.UserPagerAdapter;
import cn.pelvibex.ximo.entity.TangShiInfo;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.frame.media.MediaUtils;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;
import cn.pelvibex.ximo.frame.unit.useplay.UserPlayActivity;
import cn.pelvibex.ximo.util.TimeUtil;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import config.AppConfig;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_pager)
@SuppressLint("NonConstantResourceId")
public class UserPagerActivity extends BaseActivity {
  @ViewInject(R.id.rfl_list)
  private SmartRefreshLayout refreshLayout;
  @ViewInject(R.id.rv_list)
  private RecyclerView recyclerView;
  private UserPagerAdapter adapter;

  private int userId;
  private String userName;

  /**
   * Code 1 blocks a duplicate profile request. Code 3 lets an avatar or follow tap retry the fetch
   * instead of acting on the missing profile.
   */
  private int infoState = 0;//0：未开始;1：请求中；2：加载成功;3：加载失败
  private androidx.appcompat.app.AlertDialog loadingDialog;
  /**
   * Code 4 is set by showNoMore. onRefresh and onLoadMore only test for 1, so codes 2, 3 and 4 all
   * allow a new request.
   */
  private int listState = 0;//0：未开始;1：请求中；2：加载成功;3：加载失败;4：没有更多
  /**
   * 1-based page number sent as the "page" parameter. For example, if load-more raises it to 3 and
   * page 3 comes back empty, showNoMore sets it back to 2, so the next load-more asks for 3 again.
   */
  private int page = 1;

  private ImageView avatarView;
  private TextView nameView;
  private TextView ageView;
  private TextView zodiacView;
  private TextView totalReciteView;
  private TextView monthReciteView;
  private TextView attentionView;
  private UserInfo userInfo;
  /**
   * While this is 1, follow taps only show the dialog, so two add or delete requests cannot
   * overlap.
   */
  private int attentionState = 0;//0：未开始;1：操作中；2：操作成功;3：操作失败
  private ChangeReceiver changeReceiver;

  /**
   * 添加收藏
   */
  private void addCollection() {
    String apiAddress = "api/member/collection/add/";
    apiAddress = NetworkUtils.buildSessionUrl(apiAddress);
    Map<String, String> params = new HashMap<>();
    // Following is keyed by the viewed user's id.
    params.put("object", String.valueOf(userId));
    HttpClient.getInstance().getWithParams(apiAddress, params, new AddCollectionCallback());
  }

  /**
   * 取消收藏
   */
  private void removeCollection() {
    String apiAddress = "api/member/collection/del/";
    apiAddress = NetworkUtils.buildSessionUrl(apiAddress);
    Map<String, String> params = new HashMap<>();
    // Deleting is keyed by the collection id stored in userInfo, not by the user id.
    // onAttentionClick only calls this when that id is non-zero.
    params.put("id", String.valueOf(userInfo.getUser_collection_id()));
    HttpClient.getInstance().getWithParams(apiAddress, params, new RemoveCollectionCallback());
  }

  /**
   * 添加头部
   */
  private void initHeaderView() {
    // Header views are kept in fields so UserInfoCallback can fill them later and initData can
    // attach click listeners.
    View headerView = LayoutInflater.from(this).inflate(R.layout.activity_user_pager_header, null);
    avatarView = headerView.findViewById(R.id.iv_user_pic);
    nameView = headerView.findViewById(R.id.tv_user_name);
    ageView = headerView.findViewById(R.id.tv_user_age);
    zodiacView = headerView.findViewById(R.id.tv_user_zodiac);
    totalReciteView = headerView.findViewById(R.id.tv_total_recite);
    monthReciteView = headerView.findViewById(R.id.tv_month_recite);
    attentionView = headerView.findViewById(R.id.tv_user_attention);
    // Needs the adapter from initAdapter, so initView calls initAdapter first.
    adapter.addHeaderView(headerView);
  }

  /**
   * 初始化适配器
   */
  private void initAdapter() {
    RecyclerViewUtil.setVerticalList(self, recyclerView);
    // Starts with no data; showList fills it.
    adapter = new UserPagerAdapter(R.layout.item_user_pager, null);
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void readIntentExtras() {
    userName = getIntent().getStringExtra("user_name");
    userId = getIntent().getIntExtra("user_id", 0);
    loadingDialog = LoadingDialogUtil.createLoadingDialog(self);
  }

  @Override
  protected void initView() {
    setPageStyle(pageStyleBack);
    setTitleText(userName + "的主页");
    // Overrides the title just set. When the extra is null or empty, the generic title replaces
    // the text built from it, which would otherwise read "null的主页".
    if (TextUtils.isEmpty(userName)) setTitleText("个人主页");
    initAdapter();
    initHeaderView();
  }

  @Override
  protected void setListeners() {
    // Each started request shows the loading dialog, and the first step of every callback
    // dismisses it.
    if (infoState == 0 || infoState == 3) {
      infoState = 1;
      loadingDialog.show();
      fetchUserInfo();
    }
    if (listState == 0 || listState == 3) {
      listState = 1;
      loadingDialog.show();
      fetchUserList();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (changeReceiver != null) {
      BroadcastUtil.unregisterReceiver(self, changeReceiver);
      changeReceiver = null;
    }
  }

  /**
   * 下拉刷新
   *
   * @param refreshEvent 刷新事件
   */
  private void onRefresh(RefreshLayout refreshEvent) {
    // When a profile request is already running, the refresh is ended at once. Otherwise only the
    // list callbacks end it, because UserInfoCallback never touches the refresh layout.
    if (infoState != 1) {
      infoState = 1;
      fetchUserInfo();
    } else {
      refreshEvent.finishRefresh();
    }
    if (listState != 1) {
      listState = 1;
      // Resets to page 1 so showList replaces the data instead of appending.
      page = 1;
      fetchUserList();
    } else {
      refreshEvent.finishRefresh();
    }
  }

  /**
   * 上拉加载
   *
   * @param refreshEvent 刷新事件
   */
  private void onLoadMore(RefreshLayout refreshEvent) {
    if (listState != 1) {
      // With nothing listed there is nothing to extend, so load-more ends without a request and
      // paging restarts at 1.
      if (adapter.getData().size() == 0) {
        page = 1;
        refreshEvent.finishLoadMore();
        return;
      }
      listState = 1;
      // Raised before the fetch; the error and no-more handlers lower it again on failure.
      page++;
      fetchUserList();
    } else {
      refreshEvent.finishLoadMore();
    }
  }

  /**
   * 头像点击事件
   *
   * @param view 头像控件
   */
  private void onAvatarClick(View view) {
    // While a profile request is running only the dialog shows, and after a failure the fetch is
    // retried. Otherwise the avatar opens a preview built from the loaded profile's picture path.
    if (infoState == 1) {
      loadingDialog.show();
    } else if (infoState == 3) {
      infoState = 1;
      loadingDialog.show();
      fetchUserInfo();
    } else {
      MediaUtils.openPreview(self, AppConfig.BASE_URL + userInfo.getPic(), avatarView);
    }
  }

  /**
   * 关注点击事件
   *
   * @param view 关注控件
   */
  private void onAttentionClick(View view) {
    // Following needs a logged-in session; without one the login screen opens instead.
    if (UserSession.getUserInfo() == null) {
      ActivityUtil.startActivity(self, LoginActivity.class);
    } else if (infoState == 1 || attentionState == 1) {
      loadingDialog.show();
    } else if (infoState == 3) {
      infoState = 1;
      loadingDialog.show();
      fetchUserInfo();
    } else {
      attentionState = 1;
      loadingDialog.show();
      // A collection id of 0 means the viewed user is not followed yet.
      if (userInfo.getUser_collection_id() == 0) {
        addCollection();
      } else {
        removeCollection();
      }
    }
  }

  /**
   * 列表条目点击事件
   *
   * @param adapter  列表适配器
   * @param view     点击控件
   * @param position 点击位置
   */
  private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    // Reads from the activity's adapter field rather than the adapter parameter.
    TangShiInfo reciteInfo = this.adapter.getItem(position);
    if (reciteInfo == null) return;
    Intent intent = new Intent(self, UserPlayActivity.class);
    // Opens the player for the tapped recitation's sound id, with restartPlay set to 0.
    intent.putExtra("restartPlay", 0);
    intent.putExtra("reciteId", reciteInfo.getStudysound_id());
    startActivity(intent);
  }

  @Override
  protected void initData() {
    refreshLayout.setOnRefreshListener(this::onRefresh);
    refreshLayout.setOnLoadMoreListener(this::onLoadMore);
    avatarView.setOnClickListener(this::onAvatarClick);
    attentionView.setOnClickListener(this::onAttentionClick);
    adapter.setOnItemClickListener(this::onItemClick);
    // Registered once; onDestroy unregisters it and clears the field.
    if (changeReceiver == null) {
      changeReceiver = new ChangeReceiver();
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("pelvibex.intent.action.ACTION_LOGIN_CHANGE_SUCCESS");
      intentFilter.addAction("pelvibex.intent.action.ACTION_ATTENTION_CHANGE");
      BroadcastUtil.registerReceiver(self, changeReceiver, intentFilter);
    }
  }

  /**
   * 获取用户信息
   */
  public void fetchUserInfo() {
    UserInfo userInfo = UserSession.getUserInfo();
    // Hides the follow button when the logged-in user is viewing their own page.
    if (userInfo != null && userInfo.getUser() == userId) {
      attentionView.setVisibility(View.GONE);
    }

    String apiAddress = String.format("api/learnling_user_info/%s/", userId);
    apiAddress = NetworkUtils.buildSessionUrl(apiAddress);
    HttpClient.getInstance().getWithParams(apiAddress, null, new UserInfoCallback());
  }

  private class UserInfoCallback implements HttpClient.JsonCallback {
    @Override
    public void onSuccess(String result) {
      loadingDialog.dismiss();
      // Replaces the activity's profile. A null parse sets code 3, so the next avatar or follow
      // tap fetches it again.
      userInfo = JSON.parseObject(result, UserInfo.class);
      if (userInfo != null) {
        infoState = 2;
        HttpClient.getInstance().loadImage(AppConfig.BASE_URL + userInfo.getPic(),
            R.mipmap.default_header, avatarView);
        nameView.setText(userInfo.getName());
        String birthDate = userInfo.getBirth_date();
        String ageText;
        // A birth date takes priority and the age comes from TimeUtil. Without one, the server's
        // age string is used, and if that is also empty the text shows "0岁". For example, an empty
        // birth date and age "7" give "7岁".
        if (!TextUtils.isEmpty(birthDate)) {
          ageText = TimeUtil.formatAge(birthDate) + "岁";
        } else {
          String age = userInfo.getAge();
          if (!TextUtils.isEmpty(age)) {
            ageText = age + "岁";
          } else {
            ageText = "0岁";
          }
        }
        ageView.setText(ageText);
        String shuXiangText;
        // The zodiac follows the same priority: it comes from the birth date, or else from the
        // server's shuxiang value wrapped in parentheses, or else it is left blank.
        if (!TextUtils.isEmpty(birthDate)) {
          shuXiangText = TimeUtil.calZodiac(birthDate);
        } else {
          String shuXiang = userInfo.getShuxiang();
          if (!TextUtils.isEmpty(shuXiang)) {
            shuXiangText = "(" + shuXiang + ")";
          } else {
            shuXiangText = "";
          }
        }
        zodiacView.setText(shuXiangText);
        totalReciteView.setText(String.valueOf(userInfo.getTotal_all()));
        monthReciteView.setText(String.valueOf(userInfo.getTotal_month()));
        // Reset on every load, so a reload after someone unfollows elsewhere shows the button as
        // not followed.
        attentionView.setText("+关注");
        if (userInfo.getUser_collection_id() != 0) {
          attentionView.setText("已关注");
        }
      } else {
        infoState = 3;
      }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
      loadingDialog.dismiss();
      infoState = 3;
    }

    @Override
    public void onFailure(int state, String result) {
      loadingDialog.dismiss();
      infoState = 3;
      // A failure state of 2 is handled as an expired login, and the user is logged out.
      if (state == 2) {
        LoginUtil.logoutOnAuthExpired(self);
      }
    }
  }

  private class RemoveCollectionCallback implements HttpClient.JsonCallback {
    @Override
    public void onSuccess(String result) {
      loadingDialog.dismiss();
      // Any non-empty response body counts as a successful unfollow.
      boolean success = !TextUtils.isEmpty(result);
      if (success) {
        attentionState = 2;
        ToastUtil.showToast("取消关注成功");
        attentionView.setText("+关注");
        // Zeroing the id makes the next follow tap call addCollection.
        userInfo.setUser_collection_id(0);
        Intent intent = new Intent();
        intent.setAction("pelvibex.intent.action.ACTION_ATTENTION_CHANGE");
        // The sender's class simple name is attached, so ChangeReceiver in any instance of this
        // class skips this broadcast.
        intent.putExtra("self_action", self.getClass().getSimpleName());
        BroadcastUtil.sendBroadcast(self, intent);
      } else {
        attentionState = 3;
        ToastUtil.showToast("取消关注失败，请重试");
      }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
      loadingDialog.dismiss();
      attentionState = 3;
      ToastUtil.showToast("取消关注失败，请重试");
    }

    @Override
    public void onFailure(int state, String result) {
      loadingDialog.dismiss();
      // Unlike onError, this path shows no toast.
      attentionState = 3;
    }
  }

  private class AddCollectionCallback implements HttpClient.JsonCallback {
    @Override
    public void onSuccess(String result) {
      loadingDialog.dismiss();
      // This local copy hides the field; only its collection id is used.
      UserInfo userInfo = JSON.parseObject(result, UserInfo.class);
      if (userInfo != null) {
        attentionState = 2;
        ToastUtil.showToast("关注成功");
        attentionView.setText("已关注");
        // Stores the new collection id so a later tap can delete it.
        UserPagerActivity.this.userInfo.setUser_collection_id(userInfo.getUser_collection_id());
        Intent intent = new Intent();
        intent.setAction("pelvibex.intent.action.ACTION_ATTENTION_CHANGE");
        intent.putExtra("self_action", self.getClass().getSimpleName());
        BroadcastUtil.sendBroadcast(self, intent);
      } else {
        attentionState = 3;
        ToastUtil.showToast("关注失败，请重试");
      }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
      loadingDialog.dismiss();
      attentionState = 3;
      ToastUtil.showToast("关注失败，请重试");
    }

    @Override
    public void onFailure(int state, String result) {
      loadingDialog.dismiss();
      attentionState = 3;
    }
  }

  /**
   * 获取用户背诵列表
   */
  public void fetchUserList() {
    String apiAddress = "api/learnling_user_list/%s/";
    apiAddress = String.format(apiAddress, userId);
    apiAddress = NetworkUtils.buildSessionUrl(apiAddress);
    Map<String, String> params = new HashMap<>();
    params.put("page", String.valueOf(page));
    HttpClient.getInstance().getWithParams(apiAddress, params, new UserListCallback());
  }

  private class UserListCallback implements HttpClient.JsonCallback {
    @Override
    public void onSuccess(String result) {
      loadingDialog.dismiss();
      // The body is expected to be a JSON array of recitations for the requested page.
      List<TangShiInfo> list = JSON.parseArray(result, TangShiInfo.class);
      handleListResult(list);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
      loadingDialog.dismiss();
      showListError();
    }

    @Override
    public void onFailure(int errorCode, String msg) {
      loadingDialog.dismiss();
      showListError();
    }
  }

  /**
   * 处理列表结果
   *
   * @param list 列表数据
   */
  private void handleListResult(List<TangShiInfo> list) {
    // A null parse counts as an error, and an empty array means there are no more items.
    if (list != null) {
      if (list.size() > 0) {
        showList(list);
      } else {
        showNoMore();
      }
    } else {
      showListError();
    }
  }

  /**
   * 显示无更多数据
   */
  private void showNoMore() {
    listState = 4;
    if (page > 1) {
      // Ends load-more with no delay, as a success, with the no-more-data flag set. The page
      // number is then stepped back to the last page that had items.
      refreshLayout.finishLoadMore(0, true, true);
      --page;
    } else {
      // An empty first page clears any earlier items and marks the list as having no more data.
      adapter.setNewInstance(null);
      refreshLayout.finishRefresh(true);
      refreshLayout.finishLoadMoreWithNoMoreData();
    }
  }

  /**
   * 显示获取列表失败
   */
  private void showListError() {
    listState = 3;
    // A later page steps back so the next load-more retries it. A failed first page keeps its
    // items and only ends the refresh.
    if (page > 1) {
      refreshLayout.finishLoadMore(false);
      --page;
    } else {
      refreshLayout.finishRefresh(false);
    }
    NetworkUtils.showMessage("获取数据失败");
  }

  /**
   * 显示列表数据
   *
   * @param list 列表数据
   */
  private void showList(List<TangShiInfo> list) {
    listState = 2;
    // Later pages are appended, and page 1 replaces everything.
    if (page > 1) {
      adapter.addData(list);
      refreshLayout.finishLoadMore(true);
    } else {
      adapter.setNewInstance(list);
      refreshLayout.finishRefresh(true);
    }
  }

  private class ChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A login change can alter follow status and what the list returns, so both are reloaded
      // from page 1 unless a request of that kind is already running.
      if (intent == null) return;
      String action = intent.getAction();
      if (TextUtils.equals(action, "pelvibex.intent.action.ACTION_LOGIN_CHANGE_SUCCESS")) {
        if (infoState != 1) {
          infoState = 1;
          loadingDialog.show();
          fetchUserInfo();
        }
        if (listState != 1) {
          listState = 1;
          loadingDialog.show();
          page = 1;
          fetchUserList();
        }
      } else if (TextUtils.equals(action, "pelvibex.intent.action.ACTION_ATTENTION_CHANGE")) {
        String senderAction = intent.getStringExtra("self_action");
        // Reloads the profile only for attention changes sent from other classes, since this
        // class's own broadcasts already updated the view.
        if (!TextUtils.equals(senderAction, self.getClass().getSimpleName())) {
          if (infoState != 1) {
            infoState = 1;
            loadingDialog.show();
            fetchUserInfo();
          }
        }
      }
    }
  }
}
