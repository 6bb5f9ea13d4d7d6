/*
 * Starts an Alipay payment as soon as it is constructed, using the order details in the Bundle.
 * initData copies the Bundle into fields and calls pay. pay asks the game server for a new order
 * on a worker thread, then reads the merchant fields from the JSON reply into static fields.
 * payTask builds and signs the order string and runs the blocking PayTask on its own thread. It
 * posts the result to handler, which reports success or error to ChargeActivity.paymentListener
 * and finishes the activity.
 */
package com.game.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.Rsa;
import com.game.sdk.util.UserManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 支付宝支付
 *
 */
public class AliPay {
    /**
     * Filled once from the Bundle in initData, then read by the background order request and by
     * getNewOrderInfo.
     */
    private String roleid, serverid, roleName, serverName;
    private int charge_money;
    private String productname;
    private String productdesc;
    private ProgressDialog progressDialog;
    private String callbackurl, fcallbackurl, attach, key;

    /**
     * Tag that links the pay thread's Message to the matching case in handler.
     */
    private static final int RQF_PAY = 1000;

    /**
     * Set in doInBackground and reused later as out_trade_no, so the server order and the Alipay
     * order carry the same id.
     */
    private String orderID;
    private Context mContext = null;
    private Bundle bundle = null;
    /**
     * These three are static, so all instances share them, and each server reply overwrites them
     * before payTask reads them.
     */
    private static String signKEY = "";
    private static String account = "";
    private static String accountID = "";

    /**
     * The context is cast to Activity when paying and when finishing, so it must be an Activity.
     */
    public AliPay(Context context, Bundle b) {
        this.mContext = context;
        this.bundle = b;
        initData(bundle);
    }

    private void initData(Bundle bd) {
        // Dismissed in onPostExecute on both the success and the error branch.
        progressDialog = ProgressDialog.show(mContext, "", "加载中...");
        progressDialog.setCanceledOnTouchOutside(true);

        roleid = bd.getString("roleid");
        roleName = bd.getString("roleName");
        serverid = bd.getString("serverid");
        serverName = bd.getString("serverName");
        // A missing "money" entry gives 0, and that 0 is sent to the server and used as total_fee.
        charge_money = bd.getInt("money", 0);
        productname = bd.getString("productname");
        productdesc = bd.getString("productdesc");
        fcallbackurl = bd.getString("fcallbackurl");
        attach = bd.getString("attach");
        key = bd.getString("key");
        callbackurl = bd.getString("callbackurl");

        // Called last, so every field is set before the request uses it.
        pay();
    }

    public void pay() {

        // doInBackground runs off the UI thread, and onPostExecute runs back on it, where the
        // dialog and Toasts can be touched.
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {

                try {
                    Random ran = new Random();
                    int r = ran.nextInt(9999);
                    // nextInt(9999) gives 0–9998, so the suffix is always four digits, 1000–9999;
                    // for example r=9500 gives 500+1000=1500, which is appended to the millisecond
                    // clock.
                    int i = (r % 9000) + 1000;
                    orderID = "" + System.currentTimeMillis() + i;
                    return GetDataImpl
                            .getInstance(mContext)
                            .newPayOrder(key, charge_money,
                                    UserManager.getInstance(mContext).getUserInfo().username,
                                    roleid, roleName, serverid, serverName, TTWAppService.gameid, orderID,
                                    TTWAppService.dm.imeil, TTWAppService.appid, TTWAppService.agentid,
                                    productname, productdesc, attach, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null return makes onPostExecute show the server-error Toast.
                    return null;
                }
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // A missing or null JSON key becomes an empty string, so the length check
                        // below rejects it.
                        accountID = json.isNull("partner") ? "" : json.getString("partner");
                        signKEY = json.isNull("rsa_private_key") ? "" : json.getString("rsa_private_key");
                        account = json.isNull("seller_email") ? "" : json
                                .getString("seller_email");
                        // All three values must be non-empty before any signing happens. A reply
                        // that is not JSON goes to the empty catch, so no message is shown.
                        if (accountID.length() != 0 && signKEY.length() != 0 && account.length() != 0) {
                            payTask();
                        } else {
                            Toast.makeText(mContext, "支付宝签名key不能为空！", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {

                    }
                } else {
                    String msg = "服务端异常,请稍候重试！";
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }

        }.executeOnExecutor(Executors.newCachedThreadPool());

    }

    private void payTask() {
        try {
            String info = getNewOrderInfo();
            // The signature covers only the order fields, because sign and sign_type are appended
            // after signing.
            String sign = Rsa.sign(info, signKEY);
            // Encoded so that the signature's characters do not break the quoted, &-joined string.
            sign = URLEncoder.encode(sign);
            info += "&sign=\"" + sign + "\"&" + getSignType();

            final String orderInfo = info;

            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // payV2 blocks until the user finishes in the Alipay UI, which is why it runs
                    // on payThread and not the UI thread.
                    PayTask alipay = new PayTask((Activity) mContext);
                    Map<String, String> result = alipay.payV2(orderInfo, true);

                    Message msg = new Message();
                    msg.what = RQF_PAY;
                    msg.obj = result;
                    // Hands the result Map to handler, whose handleMessage runs on the Looper
                    // thread handler was bound to.
                    handler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(mContext, "支付失败！" + ex,
                    Toast.LENGTH_SHORT).show();

        }
    }

    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * Builds key="value" pairs joined by &, for example partner="…"&out_trade_no="…"&subject="…",
     * ending with it_b_pay="1m".
     */
    private String getNewOrderInfo() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"");
        sb.append(accountID);
        sb.append("\"&out_trade_no=\"");
        sb.append(orderID);
        sb.append("\"&subject=\"");
        // Percent-escapes in the product name and description are decoded here before they go into
        // the order.
        sb.append(Uri.decode(productname));
        sb.append("\"&body=\"");
        sb.append(Uri.decode(productdesc));
        sb.append("\"&total_fee=\"");
        // The integer amount is written as-is; money 6 gives total_fee="6".
        sb.append(charge_money);
        sb.append("\"&notify_url=\"");
        // UTF-8 encoding keeps any & or = inside the callback URL from splitting the order string.
        sb.append(URLEncoder.encode(callbackurl, "UTF-8"));
        sb.append("\"&service=\"mobile.securitypay.pay");
        sb.append("\"&_input_charset=\"UTF-8");
        sb.append("\"&payment_type=\"1");
        sb.append("\"&seller_id=\"");
        sb.append(account);
        sb.append("\"&it_b_pay=\"1m");
        sb.append("\"");

        return new String(sb);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RQF_PAY:
                    try {
                        AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        String memo = payResult.getMemo();

                        // Only status "9000" counts as success. Any other status goes through
                        // parseInt, so a non-numeric status ends in the empty catch and the
                        // activity is not finished.
                        if ("9000".equals(resultStatus)) {
                            PaymentCallbackInfo pci = new PaymentCallbackInfo();
                            pci.money = charge_money;
                            pci.msg = "充值成功";
                            if (ChargeActivity.paymentListener != null) {
                                ChargeActivity.paymentListener.paymentSuccess(pci);
                            }
                        } else {
                            PaymentErrorMsg msg_e = new PaymentErrorMsg();
                            msg_e.code = Integer.parseInt(resultStatus);
                            msg_e.msg = memo;
                            msg_e.money = charge_money;
                            if (ChargeActivity.paymentListener != null) {
                                ChargeActivity.paymentListener.paymentError(msg_e);
                            }
                        }
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
