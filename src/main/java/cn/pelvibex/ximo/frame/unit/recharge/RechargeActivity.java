/*
 * Runs the VIP purchase screen: it shows the signed-in user's header, loads a fresh profile and
 * the recharge product list from the server, and takes a purchase through the Huawei IAP client. A
 * purchase moves through four steps in order: the server creates an order (savePaymentOrder), the
 * IAP payment page opens with request code 2222, the signed purchase data goes back to the server
 * (notifyPayServer), and the purchase is consumed, after which the cached user is marked VIP and a
 * broadcast is sent. Three int state fields, one per request chain, gate the confirm button, and
 * one loading dialog is shared by every request. With no cached user the page opens login and
 * closes.
 */
package cn.pelvibex.ximo.frame.unit.recharge;

import app.adapter.RechargeProductAdapter;
import config.AppConfig;
import app.http.HttpClient;
import app.http.NetworkUtils;
import androidx.core.content.ContextCompat;
import app.storage.UserSession;
import app.util.ActivityUtil;
import app.util.BroadcastUtil;
import app.util.LoadingDialogUtil;
import app.util.LoginUtil;
import app.util.RecyclerViewUtil;
import app.util.TextSpanUtil;
import app.util.ToastUtil;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.activity.ProtocolActivity;
import cn.pelvibex.ximo.entity.RechargeOrderInfo;
import cn.pelvibex.ximo.entity.RechargeProductInfo;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;
import cn.pelvibex.ximo.util.NumberFormatUtil;
import cn.pelvibex.ximo.util.TimeUtil;

import com.alibaba.fastjson.JSON;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * <p>充值页
 */
@ContentView(R.layout.activity_recharge)
@SuppressLint("NonConstantResourceId")
public class RechargeActivity extends BaseActivity {

    @ViewInject(R.id.tv_membership_rights) private TextView membershipRightsText;
    @ViewInject(R.id.rv_recharge_flower_count) private RecyclerView flowerCountList;
    @ViewInject(R.id.tv_recharge_flower_explain) private TextView flowerExplainText;
    @ViewInject(R.id.tv_membership_agreement) private TextView membershipAgreementText;
    @ViewInject(R.id.btn_recharge_affirm) private Button affirmButton;

    /**
     * Created empty in initView and filled by ProductListCallback; onAffirmClick reads the chosen
     * item from it through getSelectedProduct.
     */
    private RechargeProductAdapter productAdapter;
    /**
     * One dialog serves all requests. Every callback dismisses it, so when the profile and product
     * requests run together, the first reply hides it while the other is still pending.
     */
    private AlertDialog loadingDialog;

    /**
     * Only onEnvReady or a login result of 0 on request code 1111 sets this to true, and nothing
     * here sets it back to false. onAffirmClick will not create an order until it is true.
     */
    private boolean huaweiEnvReady;
    /**
     * Set by startPurchase when the server order exists and read by notifyPayServer for
     * out_trade_no, so it holds the order of the purchase in progress.
     */
    private RechargeOrderInfo orderInfo;

    /// 頭布裝飾 ///

    @ViewInject(R.id.fl_vip_bg) private FrameLayout vipBgLayout;
    @ViewInject(R.id.iv_vip_bg) private ImageView vipBgImage;
    @ViewInject(R.id.iv_mine_user_pic) private ImageView userPicImage;
    @ViewInject(R.id.tv_mine_user_name) private TextView userNameText;
    @ViewInject(R.id.tv_mine_vip_logo) private TextView vipLogoText;
    @ViewInject(R.id.tv_membership_rights_surplus) private TextView rightsSurplusText;

    /// 接口狀態 ///
    private static final int STATE_DEF = 0;           // 初始
    /**
     * Each request chain moves DEF -> ING -> OK or FAIL. Only the product list uses FAIL_EMPTY,
     * which onAffirmClick answers with a toast and no reload.
     */
    private static final int STATE_ING = 1;           // 進行中
    private static final int STATE_OK = 2;            // 成功
    private static final int STATE_FAIL = 3;          // 失敗
    private static final int STATE_FAIL_EMPTY = 4;    // 數據空

    /**
     * Set to ING before each request starts, so confirm clicks while a request is in flight only
     * show the dialog again and do not start a duplicate request.
     */
    private int userInfoState = STATE_DEF;              // 用戶信息狀態
    private int productListState = STATE_DEF;           // 商品信息狀態
    private int payState = STATE_DEF;                   // 支付狀態

    @Override
    protected void readIntentExtras() {
        // Must run before setListeners, which shows this dialog straight away.
        loadingDialog = LoadingDialogUtil.createLoadingDialog(self);
    }

    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText("购买VIP");

        TextSpanUtil.underlineText(membershipRightsText, "查看会员权益", "查看会员权益");

        RecyclerViewUtil.setList(self, flowerCountList, true);
        // The adapter starts with no data; ProductListCallback supplies the list and the first
        // selection.
        productAdapter = new RechargeProductAdapter(self, null);
        flowerCountList.setAdapter(productAdapter);
    }

    @Override
    protected void setListeners() {
        // Despite its name, this method starts all of the page's loading. The profile request, the
        // product request and the payment environment check run in parallel, and each reports back
        // through its own callback.
        UserInfo userInfo = UserSession.getUserInfo();

        if (userInfo == null) {
            ActivityUtil.startActivity(self, LoginActivity.class);
            // Returns with no request started, so none of the callbacks run for a page that is
            // closing.
            finish();
        }
        else {
            showUserInfo(userInfo);
            // Shown once for both requests; whichever reply arrives first dismisses it.
            loadingDialog.show();

            userInfoState = STATE_ING;
            loadUserProfile();

            productListState = STATE_ING;
            loadProducts();

            // The result only sets huaweiEnvReady or shows a prompt; it does not touch the three
            // state fields.
            checkEnvReady();
        }
    }

    @Override
    protected void initData() {
        membershipRightsText.setOnClickListener(this::onRightsClick);

        productAdapter.setOnProductSelectListener(new RechargeProductAdapter.ProductSelectListener() {
            @Override
            public void onProductSelected(int position) {
                // Shows the chosen product's description and puts its formatted current price on
                // the confirm button.
                RechargeProductInfo product = productAdapter.getItem(position);
                String content = product.getContent();
                flowerExplainText.setText(content);

                String btnText = "确认支付¥" + NumberFormatUtil.formatPrice(product.getNow_price());
                affirmButton.setText(btnText);
            }

            @Override
            public void onProductReselected(int position) {
            }
        });

        membershipAgreementText.setOnClickListener(this::onAgreementClick);
        affirmButton.setOnClickListener(this::onAffirmClick);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 处理登录 ==============
        if (requestCode == 1111) {
            // Request code 1111 is the account login started in resolveLoginOnClick. A response
            // code of 0 marks the environment ready, so the user's next confirm tap can go
            // straight to ordering.
            if (data != null) {
                int loginResult = IapClientHelper.parseRespCodeFromIntent(data);

                if (loginResult == 0) {
                    ToastUtil.showToast("华为账号登录成功，请继续完成购买！");
                    huaweiEnvReady = true;
                }
                else
                    ToastUtil.showToast("华为账号登录取消，暂时无法购买");
            }
            else
                ToastUtil.showToast("华为账号登录失败，暂无法购买！");
        }

        // 处理支付 ==============
        else if (requestCode == 2222) {
            // Request code 2222 is the payment page launched in onPurchaseIntentResult. A missing
            // result Intent counts as a failed payment.
            if (data == null) {
                loadingDialog.dismiss();
                payState = STATE_FAIL;
                showPayFailAlert();
                return;
            }

            // 解析支付结果
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(self).parsePurchaseResultInfoFromIntent(data);
            // Per the branch comments, 60000 is a user cancel and 0 is success; every other code
            // shows the fail alert. All non-success paths set payState to FAIL, so the next
            // confirm tap starts a new order.
            switch(purchaseResultInfo.getReturnCode()) {
                case 60000:        // 支付取消
                    loadingDialog.dismiss();
                    payState = STATE_FAIL;
                    showPayCancelAlert();
                    break;

                // Success leaves the dialog up and payState at ING because the chain continues in
                // notifyPayServer; a later callback in the chain dismisses it.
                case 0:        // 支付成功
                    // 上传购买信息
                    notifyPayServer(purchaseResultInfo);
                    break;

                default:
                    loadingDialog.dismiss();
                    payState = STATE_FAIL;
                    showPayFailAlert();
                    break;
            }
        }
    }

    /// 點擊事件 ///

    private void onRightsClick(View view) {
        // Both link handlers open ProtocolActivity and differ only in the caption and title
        // extras.
        Intent intent = new Intent(self, ProtocolActivity.class);
        intent.putExtra("caption", "会员权益");
        intent.putExtra("title", "会员权益");
        startActivity(intent);
    }

    private void onAgreementClick(View v) {
        Intent intent = new Intent(RechargeActivity.this, ProtocolActivity.class);
        intent.putExtra("caption", "会员服务协议");
        intent.putExtra("title", "会员服务协议");
        startActivity(intent);
    }

    /**
     * The checks run in a fixed priority order, and at most one action happens per tap. Example:
     * if the profile and the product list both failed, this tap reloads only the profile, the next
     * tap reloads the list, and only a tap with both states past these checks reaches product
     * selection, the environment check and order creation.
     */
    private void onAffirmClick(View v) {
        // 正在獲取信息
        if (userInfoState == STATE_ING) {
            loadingDialog.show();
            return;
        }

        // 正在獲取列表
        if (productListState == STATE_ING) {
            loadingDialog.show();
            return;
        }

        // 正在支付
        if (payState == STATE_ING) {
            loadingDialog.show();
            return;
        }

        // 信息加載失敗
        if (userInfoState == STATE_FAIL) {
            loadingDialog.show();
            userInfoState = STATE_ING;
            loadUserProfile();
            return;
        }

        // 列表加載失敗
        if (productListState == STATE_FAIL) {
            loadingDialog.show();
            productListState = STATE_ING;
            loadProducts();
            return;
        }

        // 列表為空
        if (productListState == STATE_FAIL_EMPTY) {
            // An empty list is treated as final for this page; the user is not offered a reload.
            ToastUtil.showToast("暂无充值选项，请稍后重试");
            return;
        }

        // 獲取充值商品
        RechargeProductInfo product = productAdapter.getSelectedProduct();
        // Null here means the adapter has no selected position.
        if (product == null) {
            ToastUtil.showToast("请选择充值选项");
            return;
        }

        // 支付環境未就緒
        if (!huaweiEnvReady) {
            // Re-runs the asynchronous check instead of waiting for it, so the user must tap again
            // once it succeeds or once login completes.
            checkEnvReady();
            return;
        }

        // 創建支付單
        loadingDialog.show();
        // Set before the request so that repeated taps fall into the payment-in-progress branch
        // above.
        payState = STATE_ING;
        savePaymentOrder(product);
    }

    /// 點擊華為登錄彈框 ///

    private static void dismissDialogOnClick(AlertDialog dialog, View v) {
        // Checks isShowing so a second tap on an already closed dialog does nothing.
        if (dialog.isShowing())
            dialog.dismiss();
    }

    private void resolveLoginOnClick(AlertDialog dialog, Status status, View v) {
        if (dialog.isShowing())
            dialog.dismiss();

        try {
            // Opens the account login flow from the failed status; its result returns to
            // onActivityResult under code 1111. If the intent cannot be sent, only a toast is
            // shown.
            status.startResolutionForResult(self, 1111);
        }
        catch (IntentSender.SendIntentException ex) {
            ToastUtil.showToast("华为账号登录异常，暂无法购买!");
        }
    }

    /// 點擊支付成功彈框 ///

    private void onPaySuccessDismiss(DialogInterface dialog) {
        // Closing the page after the success dialog returns the user to the previous screen, which
        // the VIP broadcast has already notified.
        finish();
    }

    /// 接口調用 ///

    private void loadProducts() {
        // GET request with no parameters; buildSessionUrl supplies the session-bound URL.
        String url = NetworkUtils.buildSessionUrl("api/finance/product_list/");
        HttpClient.getInstance().getWithParams(url, null, new ProductListCallback());
    }

    private class ProductListCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();

            // Three outcomes: a null parse result sets FAIL so the confirm button reloads; an
            // empty list sets FAIL_EMPTY; a non-empty list is shown with its first item
            // preselected, so the user can confirm without choosing.
            List<RechargeProductInfo> products = JSON.parseArray(result, RechargeProductInfo.class);

            if (products != null) {
                if (products.size() > 0) {
                    productListState = STATE_OK;
                    productAdapter.setData(products);
                    productAdapter.setSelectedPosition(0);
                }
                else {
                    productListState = STATE_FAIL_EMPTY;
                    ToastUtil.showToast("暂无充值选项，请稍后重试");
                }
            }
            else {
                productListState = STATE_FAIL;
                ToastUtil.showToast("获取充值选项失败，请退出页面重试");
            }
        }

        @Override
        public void onFailure(int error, String msg) {
            loadingDialog.dismiss();
            ToastUtil.showToast("未获取到购买选项，请退出页面重试");

            // Error code 2 is passed to LoginUtil.logoutOnAuthExpired and the page is closed,
            // since no request can succeed without a session.
            if (error == 2) {
                LoginUtil.logoutOnAuthExpired(self);
                finish();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.showToast("未获取到购买选项，请退出页面重试");
        }
    }

    private void loadUserProfile() {
        String url = NetworkUtils.buildSessionUrl("api/user_profile/");
        HttpClient.getInstance().getWithParams(url, null, new UserProfileCallback());
    }

    private class UserProfileCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();

            // A parsed user refreshes the header and the session cache, so later reads of
            // UserSession see the server's copy, including VIP state and expiry.
            UserInfo user = JSON.parseObject(result, UserInfo.class);

            if (user != null) {
                userInfoState = STATE_OK;
                showUserInfo(user);
                UserSession.updateUserInfo(user);
            }
            else
                userInfoState = STATE_FAIL;
        }

        @Override
        public void onFailure(int error, String msg) {
            loadingDialog.dismiss();
            userInfoState = STATE_FAIL;

            // Unlike the product list, the page stays open here after logoutOnAuthExpired.
            if (error == 2)
                LoginUtil.logoutOnAuthExpired(self);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            userInfoState = STATE_FAIL;
        }
    }

    private void checkEnvReady() {
        // The check runs asynchronously; exactly one of the two listeners handles its outcome.
        Task<IsEnvReadyResult> task = Iap.getIapClient(self).isEnvReady();
        task.addOnSuccessListener(this::onEnvReady) .addOnFailureListener(this::onEnvCheckFailure);
    }

    /**
     * 华为支付环境可用监听
     */
    private void onEnvReady(IsEnvReadyResult result) {
        huaweiEnvReady = true;
    }

    /**
     * 查询结果失败监听
     */
    private void onEnvCheckFailure(Exception e) {
        // Only two IAP status codes get a specific reaction: 60050, a login prompt when the status
        // carries a resolution, and 60054, an unsupported-account toast. Any other IapApiException
        // shows nothing, and any other exception type shows the contact-support toast.
        if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException) e;
            Status status = apiException.getStatus();

            if (status.getStatusCode() == 60050) {
                // 提示需要去登录华为账号
                if (status.hasResolution())
                    showLoginGuide(status);
                else
                    ToastUtil.showToast("华为账号登录异常，暂无法购买!");
            }
            else if (status.getStatusCode() == 60054) {
                ToastUtil.showToast("当前登录的华为帐号不支持购买!");
            }
        }
        else {
            ToastUtil.showToast("暂时无法购买，请联系客服!");
        }
    }

    /**
     * 创建支付单
     */
    private void savePaymentOrder(RechargeProductInfo product) {
        // Request body for the server order: product id, its days as the quantity, its current
        // price as the total, and a fixed platform value of 5.
        Map<String, Object> params = new HashMap<>();
        params.put("product_id", product.getId());       // 商品 ID
        params.put("nums", product.getDays());           // 数量
        params.put("total_fee", product.getNow_price()); // 总价
        params.put("platform", 5);     // 平台

        String url = NetworkUtils.buildSessionUrl("api/order/recharge/save/");
        // The product travels with the callback because startPurchase needs its store product id
        // after the order comes back.
        HttpClient.getInstance().postJson(url, params, new RechargeOrderCallback(product));
    }

    private class RechargeOrderCallback implements HttpClient.JsonCallback {
        private final RechargeProductInfo product;

        public RechargeOrderCallback(RechargeProductInfo product) {
            this.product = product;
        }

        @Override
        public void onSuccess(String result) {
            // A parsed order moves straight to the IAP purchase intent. Showing the dialog and
            // setting ING again keeps the state consistent even though onAffirmClick already did
            // both.
            RechargeOrderInfo order = JSON.parseObject(result, RechargeOrderInfo.class);

            if (order != null) {
                loadingDialog.show();
                payState = STATE_ING;
                startPurchase(order, product);
            }
            else {
                loadingDialog.dismiss();
                payState = STATE_FAIL;
                ToastUtil.showToast("支付失败，请重试!");
            }
        }

        @Override
        public void onFailure(int error, String msg) {
            loadingDialog.dismiss();
            payState = STATE_FAIL;
            ToastUtil.showToast("支付失败，请重试!");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            payState = STATE_FAIL;
            ToastUtil.showToast("支付失败，请重试!");
        }
    }

    private void startPurchase(RechargeOrderInfo order, RechargeProductInfo product) {
        PurchaseIntentReq req = new PurchaseIntentReq();

        // Stored before the asynchronous IAP call, because the payment result arrives later in
        // onActivityResult and notifyPayServer reads the order number from here.
        orderInfo = order;
        req.setProductId(product.getHuawei_project_id());
        req.setPriceType(0);
        req.setDeveloperPayload("ximo");

        // Links the store product to the server order only through orderInfo; the IAP request
        // itself carries the store product id and a fixed payload.
        Task<PurchaseIntentResult> task = Iap.getIapClient(self).createPurchaseIntent(req);
        task.addOnSuccessListener(this::onPurchaseIntentResult).addOnFailureListener(this::onPurchaseIntentFailure);
    }

    /**
     * 华为支付调用成功后监听
     */
    private void onPurchaseIntentResult(PurchaseIntentResult result) {
        Status status = result.getStatus();

        // The payment page opens from the returned status's resolution, and its outcome comes back
        // through onActivityResult under code 2222.
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(self, 2222);
            }
            catch (IntentSender.SendIntentException exp) {
                loadingDialog.dismiss();
                payState = STATE_FAIL;
                ToastUtil.showToast("支付失败！");
            }
        }
    }

    /**
     * 华为支付调用失败监听
     */
    private void onPurchaseIntentFailure(Exception e) {
        loadingDialog.dismiss();
        payState = STATE_FAIL;
        ToastUtil.showToast("支付失败！");
    }

    /**
     * 华为支付回调
     */
    private void notifyPayServer(PurchaseResultInfo result) {
        // The purchase data is a JSON string and the signature goes with it unchanged, so the
        // server can check the pair together.
        String payInfo = result.getInAppPurchaseData();
        String payInfoSign = result.getInAppDataSignature();

        String url = NetworkUtils.buildSessionUrl("api/pay/notify/huaweipay/");
        Map<String, Object> params = new HashMap<>();
        // out_trade_no ties this notification to the order created by savePaymentOrder.
        params.put("out_trade_no", orderInfo.getOrder_no());

        JSONObject object;
        try {
            // Parsed so the body holds purchaseData as a nested JSON object instead of an escaped
            // string. If parsing fails, null is sent in its place.
            object = new JSONObject(payInfo);
        }
        catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        params.put("purchaseData", object);

        params.put("purchaseSignature", payInfoSign);

        HttpClient.getInstance().postJson(url, params, new PurchaseNotifyCallback(result));
    }

    private class PurchaseNotifyCallback implements HttpClient.JsonCallback {
        private final PurchaseResultInfo purchaseResult;

        public PurchaseNotifyCallback(PurchaseResultInfo purchaseResult) {
            this.purchaseResult = purchaseResult;
        }

        @Override
        public void onSuccess(String result) {
            // A non-empty reply counts as the server accepting the payment, and only then is the
            // purchase consumed. An empty reply ends the chain as a failure with the purchase left
            // unconsumed.
            if (!TextUtils.isEmpty(result))
                consumePurchase(purchaseResult);
            else {
                loadingDialog.dismiss();
                payState = STATE_FAIL;
                showPayFailAlert();
            }
        }

        @Override
        public void onFailure(int error, String msg) {
            loadingDialog.dismiss();
            payState = STATE_FAIL;
            showPayFailAlert();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            payState = STATE_FAIL;
            showPayFailAlert();
        }
    }

    /**
     * 华为支付成功消耗商品
     */
    private void consumePurchase(PurchaseResultInfo result) {
        // Consumption is the last step of the chain; success here is the only path that sets
        // payState to OK.
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        String purchaseToken = "";

        try {
            // The purchase token is read from the same purchase data that was sent to the server.
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(result.getInAppPurchaseData());
            purchaseToken = inAppPurchaseData.getPurchaseToken();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        req.setPurchaseToken(purchaseToken);
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(self).consumeOwnedPurchase(req);
        task.addOnSuccessListener(this::onConsumeSuccess).addOnFailureListener(this::onConsumeFailure);
    }

    /**
     * 商品消耗成功监听
     */
    private void onConsumeSuccess(ConsumeOwnedPurchaseResult result) {
        // Ends the payment chain; the success alert closes the whole page when it is dismissed.
        loadingDialog.dismiss();

        payState = STATE_OK;
        showPaySuccessAlert();

        // The cached user is marked VIP locally without another profile request. The broadcast
        // tells other screens that VIP state changed.
        UserInfo user = UserSession.getUserInfo();
        if (user != null) {
            user.setIs_vip(1);
            UserSession.saveUserInfo(user);
        }

        BroadcastUtil.sendBroadcastAction(self, "pelvibex.intent.action.ACTION_VIP_CHANGE");
    }

    /**
     * 商品消耗失败监听
     */
    private void onConsumeFailure(Exception e) {
        loadingDialog.dismiss();
        payState = STATE_FAIL;
        showPayFailAlert();
    }

    /// 彈框 ///

    private void showLoginGuide(Status status) {
        // Guide dialog shown when the account must log in before buying. It cannot be cancelled by
        // back press or an outside touch, so the user must pick a button.
        View view = self.getLayoutInflater().inflate(R.layout.alert_login_guid, null);
        TextView cancelBtn = view.findViewById(R.id.tv_cancel);
        TextView affirmBtn = view.findViewById(R.id.tv_affirm);

        AlertDialog dialog = new AlertDialog.Builder(self)
                .setView(view)
                .create();
        // Replaces the dialog window's background with a color resource, so the custom view is not
        // drawn inside the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(self, R.color.color_00_00)));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // The cancel button only closes the dialog, leaving huaweiEnvReady false, so the next
        // confirm tap runs the environment check again.
        cancelBtn.setOnClickListener(v -> RechargeActivity.dismissDialogOnClick(dialog, v));
        affirmBtn.setOnClickListener(v -> resolveLoginOnClick(dialog, status, v));
    }

    private void showPayCancelAlert() {
        // Cancel and fail alerts have no dismiss listener, so the page stays open and the user can
        // tap confirm again.
        View view = getLayoutInflater().inflate(R.layout.pay_cancel_alert, null);
        Dialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        Window window = dialog.getWindow();
        if(window != null)
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));

        dialog.show();
    }

    private void showPaySuccessAlert() {
        View view = getLayoutInflater().inflate(R.layout.pay_success_alert, null);
        Dialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        Window window = dialog.getWindow();
        if(window != null)
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));

        dialog.show();

        // Set after show() but still runs on any later dismissal, which triggers
        // onPaySuccessDismiss and closes the page.
        dialog.setOnDismissListener(this::onPaySuccessDismiss);
    }

    private void showPayFailAlert() {
        View view = getLayoutInflater().inflate(R.layout.pay_fail_alert, null);
        Dialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        Window window = dialog.getWindow();
        if(window != null)
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));

        dialog.show();
    }

    private void showUserInfo(UserInfo userInfo) {
        // 用户头像
        String url = AppConfig.baseUrl + userInfo.getPic();
        // The avatar URL is AppConfig.baseUrl followed by the user's picture path; default_header
        // is passed as the fallback image.
        HttpClient.getInstance().loadImage(url, R.mipmap.default_header, userPicImage);

        // 用户名
        userNameText.setText(userInfo.getName());

        // 未开通
        if (userInfo.getIs_vip() != 1) {
            // Any is_vip value other than 1, including 0, gets the non-VIP header and promotional
            // text.
            vipBgLayout.setBackgroundResource(R.mipmap.bg_no_hycz);
            vipBgImage.setBackgroundResource(R.mipmap.bg_no_nei_hycz);
            vipLogoText.setBackgroundResource(R.drawable.bg_mine_unvip_color);
            rightsSurplusText.setText("成为平台VIP，将为您提供VIP尊享服务");
            rightsSurplusText.setTextSize(12);
        }
        else {
            vipBgLayout.setBackgroundResource(R.mipmap.bg_yes_hycz);
            vipBgImage.setBackgroundResource(R.mipmap.bg_yes_nei_hucz);
            vipLogoText.setBackgroundResource(R.drawable.bg_mine_vip_color);

            String now = TimeUtil.getCurrentTimeLong();
            // Days left are counted from the current time to the stored expiry; for example, a
            // result of 30 shows "VIP还剩30天" at text size 14.
            int surplusDays = TimeUtil.formatDateToDays(now, userInfo.getExpire_time());
            rightsSurplusText.setText("VIP还剩" + surplusDays + "天");
            rightsSurplusText.setTextSize(14);
        }
    }

}
