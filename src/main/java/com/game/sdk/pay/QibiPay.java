/*
 * Records a charge paid with the in-app currency named 奇币. It copies the Bundle into fields and
 * sends one new-order request on a worker thread. Any non-null reply counts as success. The result
 * goes to ChargeActivity.paymentListener and is also shown in a modal dialog whose button finishes
 * the activity. In both cases TTWAppService is then started with a login_success extra.
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.UserManager;

/**
 * 奇币自冲
 *
 */
public class QibiPay {
    private String roleid, serverid, roleName, serverName;
    private int charge_money;
    private String productname;
    private String productdesc;
    private ProgressDialog progressDialog;
    private String callbackurl, fcallbackurl, attach, key;
    private String orderID;
    private Context mContext = null;
    private Bundle bundle = null;
    private Dialog dialog;

    public QibiPay(Context context, Bundle b) {
        this.mContext = context;
        this.bundle = b;
        initData(b);
    }

    private void initData(Bundle bd) {
        // Stays up until onPostExecute dismisses it, and touching outside can cancel it early.
        progressDialog = ProgressDialog.show(mContext, "", "充值中，请稍候");
        progressDialog.setCanceledOnTouchOutside(true);

        roleid = bd.getString("roleid");
        roleName = bd.getString("roleName");
        serverid = bd.getString("serverid");
        serverName = bd.getString("serverName");
        // A missing "money" entry gives 0, which is sent and reported as the amount.
        charge_money = bd.getInt("money", 0);
        productname = bd.getString("productname");
        productdesc = bd.getString("productdesc");
        fcallbackurl = bd.getString("fcallbackurl");
        attach = bd.getString("attach");
        key = bd.getString("key");
        callbackurl = bd.getString("callbackurl");

        pay();
    }

    private void pay() {
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {

                // Math.random()*9000 truncates to 0–8999, so the suffix is 1000–9999.
                int i = (int) (Math.random() * 9000) + 1000;
                orderID = "" + System.currentTimeMillis() + i;
                // This call has no try block, so only a null return reaches the failure branch
                // below.
                return GetDataImpl
                        .getInstance(mContext)
                        .newPayOrder(key, charge_money,
                                UserManager.getInstance(mContext).getUserInfo().username,
                                roleid, roleName, serverid, serverName, TTWAppService.gameid, orderID,
                                TTWAppService.dm.imeil, TTWAppService.appid, TTWAppService.agentid,
                                productname, productdesc, attach, "");
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                // Success is decided only by a non-null reply; its content is not inspected.
                if (result != null) {
                    showDialog("使用奇币充值成功！谢谢您的支持！");

                    PaymentCallbackInfo pci = new PaymentCallbackInfo();
                    pci.money = charge_money;
                    pci.msg = "奇币充值成功";
                    if (ChargeActivity.paymentListener != null) {
                        ChargeActivity.paymentListener.paymentSuccess(pci);
                    }
                } else {
                    PaymentErrorMsg pem = new PaymentErrorMsg();
                    // The failure code is always 0 here, not a code from the server.
                    pem.code = 0;
                    pem.money = charge_money;
                    pem.msg = "奇币充值失败";
                    if (ChargeActivity.paymentListener != null) {
                        ChargeActivity.paymentListener.paymentError(pem);
                    }
                    // The failure text shows the service QQ and phone number from TTWAppService.
                    showDialog("充值可能失败！请联系客服\n QQ:" + TTWAppService.service_qq + " \n Tel:"
                            + TTWAppService.service_tel);
                }
                // Runs after both the success and the failure branch.
                Intent app_intent = new Intent(mContext, TTWAppService.class);
                app_intent.putExtra("login_success", "login_success");
                mContext.startService(app_intent);
            }
        }.execute();
    }

    /**
     * Each call replaces the dialog field, and the click handler closes whichever dialog is
     * current.
     */
    private void showDialog(String msg) {
        dialog = new Dialog(mContext,
                MResource.getIdByName(mContext, "style", "customDialog"));
        // Back and outside touches cannot close it, so btn_sure is the only way out, and it also
        // finishes the activity.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(mContext).inflate(
                MResource.getIdByName(mContext, "layout", "qibi_tell_service"), null);
        // Reuses the qibi_tell_service layout: hides its tip, phone and order-id views, and puts
        // the message into tv_qq.
        view.findViewById(MResource.getIdByName(mContext, "id", "tv_tip")).setVisibility(
                View.GONE);
        TextView descriptionTv = (TextView) view.findViewById(MResource.getIdByName(mContext,
                "id", "tv_qq"));
        descriptionTv.setText(msg);
        view.findViewById(
                MResource.getIdByName(mContext, "id", "tv_tel"))
                .setVisibility(View.GONE);
        view.findViewById(MResource.getIdByName(mContext, "id", "tv_orderid_title"))
                .setVisibility(View.GONE);
        view.findViewById(MResource.getIdByName(mContext, "id", "tv_orderid_title1"))
                .setVisibility(View.GONE);
        view.findViewById(MResource.getIdByName(mContext, "id", "btn_sure"))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Clearing the field lets a later showDialog start fresh.
                        dialog = null;
                        ((Activity) mContext).finish();
                    }
                });
        dialog.setContentView(view);
        dialog.show();
    }
}
