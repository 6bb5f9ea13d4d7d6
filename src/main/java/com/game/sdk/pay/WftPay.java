/*
 * Starts a 威富通 payment through the PayPlugin H5 flow. The constructor copies the Bundle into
 * fields, and payToWftPay checks for a connected network. It then requests a new order on a worker
 * thread. The server's reply string is used as the plugin's token id, and the plugin is launched
 * from mContext as an Activity.
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.UserManager;
import com.swiftfintech.pay.MainApplication;
import com.swiftfintech.pay.activity.PayPlugin;
import com.swiftfintech.pay.bean.RequestMsg;

import java.util.Random;

/**
 * 威富通支付调用
 *
 */
public class WftPay {
    private String roleid, serverid, roleName, serverName;
    private int charge_money;
    private String productname;
    private String productdesc;
    private ProgressDialog progressDialog;
    private String callbackurl, fcallbackurl, attach, key;

    private String orderID;
    private Context mContext = null;
    private Bundle bundle = null;

    public WftPay(Context context, Bundle b) {
        this.mContext = context;
        this.bundle = b;
        initData(bundle);
    }

    private void initData(Bundle bd) {
        // Dismissed in onPostExecute, so it is not dismissed when the network check fails.
        progressDialog = ProgressDialog.show(mContext, "", "加载中...");
        progressDialog.setCanceledOnTouchOutside(true);

        roleid = bd.getString("roleid");
        roleName = bd.getString("roleName");
        serverid = bd.getString("serverid");
        serverName = bd.getString("serverName");
        // A missing "money" entry defaults to 0.
        charge_money = bd.getInt("money", 0);
        productname = bd.getString("productname");
        productdesc = bd.getString("productdesc");
        fcallbackurl = bd.getString("fcallbackurl");
        attach = bd.getString("attach");
        key = bd.getString("key");
        callbackurl = bd.getString("callbackurl");

        payToWftPay();

    }

    /**
     * 威富通支付
     *
     */
    private void payToWftPay() {
        ConnectivityManager conMan = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        // Without an active, connected network only a long Toast is shown.
        if (netInfo != null && netInfo.isConnected()) {
            new AsyncTask<Void, Void, String>() {
                protected String doInBackground(Void... params) {

                    try {
                        Random ran = new Random();
                        int r = ran.nextInt(9999);
                        // nextInt(9999) gives 0–9998, so the suffix is 1000–9999; for example
                        // r=9998 gives 998+1000=1998.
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
                        // A null result makes onPostExecute show the server-error Toast instead of
                        // launching the plugin.
                        return null;
                    }
                }

                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    progressDialog.dismiss();
                    if (result != null) {
                        RequestMsg msg = new RequestMsg();
                        // The whole server reply is used as the token id.
                        msg.setTokenId(result);
                        // The trade type comes from the plugin's MainApplication.PAY_WX_WAP
                        // constant.
                        msg.setTradeType(MainApplication.PAY_WX_WAP);
                        // The scheme URI is passed with the request as-is.
                        msg.setSchemeUri("payscheme://payResult:8888");
                        // The activity is not finished here, unlike in H5Pay, so it stays open
                        // under the plugin.
                        PayPlugin.unifiedH5Pay((Activity) mContext, msg);
                    } else {
                        String msg = "服务端异常,请稍候重试！";
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        } else {
            Toast.makeText(mContext, "网络连接出错，请检查网络！", Toast.LENGTH_LONG).show();
        }

    }

}
