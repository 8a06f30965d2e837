/*
 * Runs a donation flow: the user picks an option, an order is created, and the order is paid
 * through Alipay or WeChat Pay. loadData fetches the option list into flowerList, and selecting an
 * option stores its index and updates the explanation and button text. Confirming posts the
 * selected amount and count to create an order. RechargeOrderCallback then requests payment
 * parameters for the chosen payMode, and the Alipay or WeChat callback hands them to the payment
 * SDK. Network steps show the shared loadingDialog, and their callbacks dismiss it. Each payment
 * outcome ends in a success, failure or cancel dialog, and only the success dialog closes the
 * activity.
 */
package cn.pelvibex.ximo.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.adapter.RechargeFlowerAdapter;
import cn.pelvibex.ximo.entity.RechargeFlowerInfo;
import cn.pelvibex.ximo.entity.RechargeOrderInfo;
import cn.pelvibex.ximo.entity.WxPayInfo;
import cn.pelvibex.ximo.common.HttpClient;
import cn.pelvibex.ximo.common.utils.ApiUrls;
import cn.pelvibex.ximo.common.utils.LoadingDialogs;
import cn.pelvibex.ximo.common.utils.LoginHelper;
import cn.pelvibex.ximo.common.utils.ReceiverUtils;
import cn.pelvibex.ximo.common.utils.RecyclerViewUtil;
import cn.pelvibex.ximo.common.utils.ToastUtil;
import cn.pelvibex.ximo.util.WXPay;

import com.alibaba.fastjson.JSON;
import com.tsy.sdk.pay.alipay.Alipay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_recharge)
public class RechargeActivity extends BaseActivity {

    @ViewInject(R.id.rv_recharge_flower_count)
    private RecyclerView flowerRecyclerView;

    //充值红花说明
    @ViewInject(R.id.tv_recharge_flower_explain)
    private TextView flowerExplainView;

    @ViewInject(R.id.rg_recharge_pay_mode)
    private RadioGroup payModeGroup;

    @ViewInject(R.id.btn_recharge_affirm)
    private Button affirmButton;

    private RechargeFlowerAdapter flowerAdapter;

    /**
     * Options returned by the server, indexed by selectedFlowerIndex. It is null until the config
     * call returns, and it stays null if the response cannot be parsed.
     */
    private List<RechargeFlowerInfo> flowerList;

    /**
     * One dialog shared by every request. Each callback in this class dismisses it on every
     * outcome.
     */
    private AlertDialog loadingDialog;

    //充值红花列表索引
    private int selectedFlowerIndex = 0;

    //充值方式 : 0-支付宝, 1-微信
    private int payMode = 0;

    @Override
    protected void initParams() {
        // Created here because loadData shows it straight away and every later callback dismisses
        // it.
        loadingDialog = LoadingDialogs.create(context);
    }

    @Override
    protected void initView() {
        setState(STATE_BACK);
        setTitleText("捐赠");
        RecyclerViewUtil.setup(flowerRecyclerView);
        flowerAdapter = new RechargeFlowerAdapter(context, null);
        flowerRecyclerView.setAdapter(flowerAdapter);
    }

    @Override
    protected void loadData() {
        // RechargeConfigCallback dismisses the dialog on success, failure and error alike.
        loadingDialog.show();
        loadRechargeConfig();
    }

    @Override
    protected void setListeners() {
        //充值红花点击
        flowerAdapter.setOnFlowerSelectListener(new RechargeFlowerAdapter.OnFlowerSelectListener() {
            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onSelected(int position) {
                // The position is read straight from flowerList. Positions line up because the
                // adapter was given this same list through setNewData.
                selectedFlowerIndex = position;
                RechargeFlowerInfo cb = flowerList.get(selectedFlowerIndex);
                String explain = "您捐赠" + cb.getAmount() + "元，将赠送" + cb.getNums() + "朵小红花";
                flowerExplainView.setText(explain);
                String affirm = "确认捐赠\u00a5" + cb.getAmount();
                affirmButton.setText(affirm);
            }
        });
        //选择充值方式
        payModeGroup.setOnCheckedChangeListener((radioGroup, checkId) -> payMode = getPayModeById(checkId));
        //确认充值
        affirmButton.setOnClickListener(view -> {
            // With no options loaded there is nothing to order, so the button retries loading the
            // config instead.
            if (flowerList != null && flowerList.size() > 0) {
                loadingDialog.show();
                Map<String, Object> params = new HashMap<>();
                RechargeFlowerInfo info = flowerList.get(selectedFlowerIndex);
                // The order is created from the selected option's amount and flower count, sent as
                // total_fee and nums.
                params.put("total_fee", info.getAmount());
                params.put("nums", info.getNums());
                String url = ApiUrls.getAuthUrl("api/order/recharge/save/");
                HttpClient.getInstance().post(url, params, new RechargeOrderCallback());
            } else {
                loadRechargeConfig();
            }
        });
    }

    private void loadRechargeConfig() {
        // The config request takes no parameters, so null is passed as the parameter map.
        String url = ApiUrls.getAuthUrl("api/finance/recharger_config_list/");
        HttpClient.getInstance().get(url, null, new RechargeConfigCallback());
    }

    private class RechargeConfigCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String rspnCnt) {
            // Assigned before any check, so a failed parse leaves flowerList null. The confirm
            // button then falls back to reloading.
            flowerList = JSON.parseArray(rspnCnt, RechargeFlowerInfo.class);
            loadingDialog.dismiss();
            if (flowerList != null) {
                if (flowerList.size() > 0) {
                    flowerAdapter.setNewData(flowerList);
                    // Pre-selects the first option, which matches the initial selectedFlowerIndex
                    // of 0.
                    flowerAdapter.selectItem(0);
                } else {
                    ToastUtil.show("暂不可捐赠，请稍后重试");
                }
            } else {
                ToastUtil.show("未获取到捐赠选项，请退出页面重试!");
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            loadingDialog.dismiss();
            ToastUtil.show("未获取到捐赠选项，请退出页面重试!");
            // Error code 2 also sends the user to login and closes this page. Other codes only
            // show the toast.
            if (errorCode == 2) {
                LoginHelper.toLogin(context);
                finish();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.show("未获取到捐赠选项，请退出页面重试!");
        }
    }

    private class RechargeOrderCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String rspnCnt) {
            RechargeOrderInfo info = JSON.parseObject(rspnCnt, RechargeOrderInfo.class);
            loadingDialog.dismiss();
            if (info != null) {
                // Creating a payment needs the server's order number plus the amount of the
                // currently selected option.
                Map<String, Object> params = new HashMap<>();
                params.put("out_trade_no", info.getOrder_no());
                params.put("total_fee", flowerList.get(selectedFlowerIndex).getAmount());
                // payMode 0 goes to Alipay and 1 to WeChat Pay. The dialog is shown again because
                // the next request is a separate call that dismisses it in its own callback.
                switch (payMode) {
                    //支付宝
                    case 0:
                        loadingDialog.show();
                        String aliPayUrl = ApiUrls.getAuthUrl("api/pay/create/alipay/");
                        HttpClient.getInstance().post(aliPayUrl, params, new AlipayOrderCallback());
                        break;
                    case 1:
                        loadingDialog.show();
                        String wxPayUrl = ApiUrls.getAuthUrl("api/pay/create/wxpay/");
                        HttpClient.getInstance().post(wxPayUrl, params, new WxPayCallback());
                        break;
                    default:
                        break;
                }
            } else {
                ToastUtil.show("支付失败，请重试!");
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            loadingDialog.dismiss();
            ToastUtil.show("支付失败，请重试!");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.show("支付失败，请重试!");
        }
    }

    private int getPayModeById(int checkId) {
        // Any checked id other than the WeChat button maps to 0, so payMode is only ever 0 or 1
        // and the default branch above does nothing.
        return checkId != R.id.rb_recharge_pay_weixin ? 0 : 1;
    }

    //调用支付宝
    private void doAlipay(String orderString) {
        // The order string from the server is passed to the SDK unchanged. Every outcome reaches
        // the callback below, which only shows toasts and dialogs.
        Alipay alipay = new Alipay(this, orderString, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                ToastUtil.show("支付成功");
                // Sends the PERSON_INFO_CHANGE action so that receivers of it can reload. The
                // WeChat success path sends the same action.
                ReceiverUtils.send(context, "ximo.intent.action.PERSON_INFO_CHANGE");
                showPaySuccessDialog();
            }

            @Override
            public void onDealing() {
                ToastUtil.show("支付处理中...");
            }

            @Override
            public void onError(int error) {
                // Codes 1, 2 and 3 get specific messages and any other code gets a generic one.
                // Every code ends in the failure dialog.
                switch (error) {
                    case 2:
                        ToastUtil.show("支付失败:支付码支付失败");
                        break;
                    case 1:
                        ToastUtil.show("支付失败:支付结果解析错误");
                        break;
                    case 3:
                        ToastUtil.show("支付失败:网络连接错误");
                        break;
                    default:
                        ToastUtil.show("支付失败");
                        break;
                }
                showPayFailDialog();
            }

            @Override
            public void onCancel() {
                ToastUtil.show("支付取消");
                showPayCancelDialog();
            }
        });
        alipay.doPay();
    }

    private class AlipayOrderCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String rspnCnt) {
            loadingDialog.dismiss();
            // The response body itself is the order string for the SDK. An empty body ends the
            // flow with a toast.
            if (!TextUtils.isEmpty(rspnCnt)) {
                doAlipay(rspnCnt);
            } else {
                ToastUtil.show("支付失败，请重试!");
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            loadingDialog.dismiss();
            ToastUtil.show("支付失败，请重试!");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.show("支付失败，请重试!");
        }
    }

    //调用微信
    private void doWeixinPay(String appId, String partnerId, String prepayId, String packageValue,
                             String nonceStr, String timeStamp, String sign) {
        // WXPay is initialised with the server-supplied app id on each payment, right before doPay
        // uses that same id.
        WXPay.init(getApplicationContext(), appId);
        WXPay.getInstance().doPay(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign,
                new WXPay.WXPayResultCallBack() {
                    @Override
                    public void onSuccess() {
                        ToastUtil.show("支付成功");
                        ReceiverUtils.send(context, "ximo.intent.action.PERSON_INFO_CHANGE");
                        showPaySuccessDialog();
                    }

                    @Override
                    public void onError(int error_code) {
                        // Codes 1 to 3 get their own messages and anything else gets the generic
                        // failure text. All of them then show the failure dialog.
                        switch (error_code) {
                            case 1:
                                //未安装微信或微信版本过低
                                ToastUtil.show("未安装微信或微信版本过低");
                                break;
                            case 2:
                                //参数错误
                                ToastUtil.show("参数错误");
                                break;
                            case 3:
                                //支付失败
                                ToastUtil.show("支付失败");
                                break;
                            default:
                                ToastUtil.show("支付失败");
                                break;
                        }
                        showPayFailDialog();
                    }

                    @Override
                    public void onCancel() {
                        ToastUtil.show("支付取消");
                        showPayCancelDialog();
                    }
                });
    }

    private class WxPayCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String rspnCnt) {
            WxPayInfo info = JSON.parseObject(rspnCnt, WxPayInfo.class);
            loadingDialog.dismiss();
            if (info != null) {
                // The server fields map one-to-one onto doWeixinPay's parameters. Every one is a
                // String, so the argument order must match the signature exactly.
                doWeixinPay(info.getAppid(), info.getPartnerid(), info.getPrepayid(),
                        info.getWx_package(), info.getNoncestr(), info.getTimestamp(), info.getSign());
            } else {
                ToastUtil.show("支付失败，请重试!");
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            loadingDialog.dismiss();
            ToastUtil.show("支付失败，请重试!");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.show("支付失败，请重试!");
        }
    }

    /**
     * This dialog is the only one that finishes the activity when dismissed. The failure and
     * cancel dialogs leave the page open so the user can try again.
     */
    private void showPaySuccessDialog() {
        View successView = getLayoutInflater().inflate(R.layout.pay_success_alert, null);
        Dialog successDialog = new AlertDialog.Builder(this)
                .setView(successView)
                .create();
        Window window = successDialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));
        }
        successDialog.show();
        // The listener is attached after show(), but it still runs when the dialog is later
        // dismissed.
        successDialog.setOnDismissListener(dialog -> finish());
    }

    private void showPayFailDialog() {
        // Same construction as the success dialog, but with no dismiss listener, so the activity
        // stays open after a failure.
        View successView = getLayoutInflater().inflate(R.layout.pay_fail_alert, null);
        Dialog successDialog = new AlertDialog.Builder(this)
                .setView(successView)
                .create();
        Window window = successDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));
        }
        successDialog.show();
    }

    private void showPayCancelDialog() {
        // Same construction again with the cancel layout, and the activity stays open afterwards.
        View successView = getLayoutInflater().inflate(R.layout.pay_cancel_alert, null);
        Dialog successDialog = new AlertDialog.Builder(this)
                .setView(successView)
                .create();
        Window window = successDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));
        }
        successDialog.show();
    }

}
