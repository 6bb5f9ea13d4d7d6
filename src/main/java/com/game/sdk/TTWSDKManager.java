/*
 * Acts as the single entry point a game uses to reach the SDK, and keeps one manager per process
 * that starts and binds TTWAppService, fills in device details and pings the server. The ping
 * answer either shows a blocking maintenance dialog or goes on to an update check and a contact
 * fetch. showLogin opens SDKLoginActivity, and a listener reacts to a successful login with the
 * message check, float view, announcements, real-name check and accelerator setup. showPay runs a
 * real-name check and then a channel fetch before opening ChargeActivity, while logoutUser and
 * recycle log out on the server, with recycle also unbinding the service and dropping the
 * singleton. State is shared through static fields on TTWAppService and SDKLoginActivity, through
 * ChargeActivity.paymentListener, and through this class's static messageUrl and hasMessage.
 */
package com.game.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.game.sdk.domain.Announcement;
import com.game.sdk.domain.AnnouncementType;
import com.game.sdk.domain.AppDownLoad;
import com.game.sdk.domain.ChannelMessage;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.GameMsg;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnLogoutListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.ui.AnnouncementDialog;
import com.game.sdk.ui.AppUpdateDialog;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.ui.LogoutDialog;
import com.game.sdk.ui.RealNameDialog;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.ui.WeiHuDialog;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.ThreadPoolManager;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xmbz.AcceleSDK;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class TTWSDKManager {
    /**
     * Set once by the constructor from the first caller's context and used for every later dialog,
     * toast and request; getGameAccelerator casts it to Activity, so the first context passed in
     * needs to be an Activity when the accelerator is enabled.
     */
    private static Context acontext;
    /**
     * Cleared by recycle, so the next getInstance builds a new manager and runs init again.
     */
    private static TTWSDKManager instance;

    /**
     * Filled only when mService is connected, and back to null after a disconnect or recycle; it
     * stays null right after init because binding completes later, so every use checks it first.
     */
    private TTWAppService ttwAppService;
    private SharedPreferences mSharePre;

    /**
     * Written only by isHasMsgAsyTask.onPostExecute within this class.
     */
    public static String messageUrl = "";
    public static String noticeUrl = "";
    public static boolean hasMessage = false;

    private LogoutDialog logoutDialog = null;        //退出对话框
    private OnLoginListener mLoginlist;
    private AppUpdateDialog appUpdateDialog = null;//app更新对话框
    /**
     * Set by AppUpdateAsyTask; while it is true, showLogin returns without doing anything, so
     * login waits on a pending update.
     */
    private boolean isHaveAppupdate = false;
    /**
     * Holds the result of bindService and guards unbindService in recycle, so unbinding is
     * attempted at most once per bind.
     */
    private boolean isBind = false;

    /**
     * Filled in SDKPINGAsyTask.onPostExecute just before AppUpdateAsyTask starts, which reads
     * appVersionCode; the update check depends on that order.
     */
    private String appPackageName;
    private int appVersionCode;
    /**
     * Starts true and turns false once the accelerator has been initialised, so later logins on
     * the same manager skip getGameAccelerator.
     */
    private boolean isAccele = true;

    private TTWSDKManager(Context context) {
        acontext = context;
        init();
    }

    /**
     * Lazy creation: only the first caller's context is kept, and contexts passed on later calls
     * are ignored.
     */
    public static TTWSDKManager getInstance(Context context) {
        if (instance == null) {
            syncInit(context);
        }
        return instance;
    }

    /**
     * The second null check inside the lock means two threads arriving together still create just
     * one manager.
     */
    private static synchronized void syncInit(Context context) {
        if (instance == null) {
            instance = new TTWSDKManager(context);
        }
    }

    private void init() {

        // The service is started and then bound; the binding result arrives later in
        // mService.onServiceConnected, not here.
        TTWAppService.startService(acontext);
        isBind = acontext.bindService(new Intent(acontext, TTWAppService.class), mService, Context.BIND_AUTO_CREATE);
        //读取游戏和应用ID
        Util.getGameAndAppId(acontext);

        // deviceinfo joins the line number with "||android" and the OS release; a null number
        // prints as "null", so release 10 with no number gives "null||android10".
        TelephonyManager tm = (TelephonyManager) acontext.getSystemService(Context.TELEPHONY_SERVICE);
        //设备信息
        DeviceMsg dm = new DeviceMsg();
        dm.imeil = Util.getDeviceId(acontext);
        dm.deviceinfo = tm.getLine1Number() + "||android" + Build.VERSION.RELEASE;
        dm.userua = Util.getUserUa(acontext);

        // Kept on TTWAppService so the device details sit beside the other shared ids.
        TTWAppService.dm = dm;

        // The ping's onPostExecute drives the maintenance check, the update check and the contact
        // fetch, so those start only after the ping answers.
        new SDKPINGAsyTask().executeOnExecutor(Executors.newCachedThreadPool());
        // showLogin proceeds only while this flag is true, and the login listener sets it true
        // again.
        TTWAppService.isLoginSuccess = true;
    }

    /**
     * Returns silently while an update is pending or there is no network; otherwise any user
     * already logged in is cleared and the float views removed, so each call forces a fresh login.
     */
    public void showLogin(Context context, boolean isShowQuikLogin, final OnLoginListener loginlist) {
        if (isHaveAppupdate) {
            return;
        }
        if (!NetworkImpl.isNetWorkConneted(context)) {
            Toast.makeText(acontext, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // An exception anywhere in this block is only printed, and no login screen appears.
            if (TTWAppService.isLoginSuccess) {
                if (UserManager.getInstance(context).checkLogin()) {
                    UserManager.getInstance(context).setUserInfo(null);
                    removeFloatAllView();
                }
                // Checked again after the clear, so the login screen opens only when UserManager
                // reports no user.
                if (!UserManager.getInstance(context).checkLogin()) {
                    // The listeners reach the activity through static fields, so they must be
                    // assigned before startActivity.
                    SDKLoginActivity.onLoginListener = loginlist;
                    SDKLoginActivity.onLoginFloatShowListener = onLoginFloatShowListener;
                    Intent intent = new Intent(acontext, SDKLoginActivity.class);

                    // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by SDKLoginActivity through its static onLoginFloatShowListener field once login
     * finishes.
     */
    public interface OnLoginFloatShowListener {
        void loginSuccessFloatEvent(boolean isLoginSucess);
    }

    /**
     * After a successful login with a user present, it starts the message check, the float view
     * (only if the service is already bound), the announcements, the real-name check and, while
     * isAccele is true, the accelerator lookup, in that order.
     */
    private OnLoginFloatShowListener onLoginFloatShowListener = new OnLoginFloatShowListener() {
        @Override
        public void loginSuccessFloatEvent(boolean isLoginSucess) {
            if (isLoginSucess) {
                TTWAppService.isLoginSuccess = true;
                if (UserManager.getInstance(acontext).checkLogin()) {

                    new isHasMsgAsyTask().execute();
                    if (ttwAppService != null) {
                        ttwAppService.createFloatView();
                    }

                    getAnnouncement();// 游戏公告
                    //判断用户是否需要实名
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            // Request keys: a app id, b game id, c user name, d the value 1;
                            // showPay sends the same request with d set to 2.
                            JSONObject json = new JSONObject();
                            UserInfo userInfo = UserManager.getInstance(acontext).getUserInfo();
                            String realNameStr = null;
                            try {
                                json.put("a", TTWAppService.appid);
                                json.put("b", TTWAppService.gameid);
                                json.put("c", userInfo.username);
                                json.put("d", 1);
                                realNameStr = GetDataImpl.getInstance(acontext).isRealName(json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return realNameStr;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            // Any answer containing the character 2 opens RealNameDialog; a null
                            // answer, from a JSON error or no reply, shows nothing.
                            if (result != null && result.contains("2")) {//需要实名
                                int style_id = acontext.getResources().getIdentifier("app_dialog_theme_transparent", "style", acontext.getPackageName());
                                RealNameDialog realNameDialog = new RealNameDialog(acontext, style_id);
                                realNameDialog.show();
                            }
                        }
                    }.executeOnExecutor(Executors.newCachedThreadPool());
                    if (isAccele) {
                        getGameAccelerator();
                    }
                }
            }
        }
    };

    /**
     * Fetches the announcement sets in the background, then creates dialogs for the game,
     * multigame, person and official lists in that order.
     */
    private void getAnnouncement() {
        // Today's date from the device calendar becomes a key such as "2026-12-07".
        Calendar c = Calendar.getInstance();
        // Locale.US keeps the digits ASCII whatever the device language, so the contains check
        // below compares like with like.
        final String date = String.format(Locale.US, "%tF", c);
        new AsyncTask<Void, Void, AnnouncementType>() {
            @Override
            protected AnnouncementType doInBackground(Void... params) {
                JSONObject json = new JSONObject();
                UserInfo userInfo = UserManager.getInstance(acontext).getUserInfo();

                AnnouncementType at = null;
                try {
                    json.put("a", TTWAppService.gameid);
                    json.put("b", userInfo.username);
                    // A JSON error leaves the result null, and onPostExecute then shows nothing.
                    at = GetDataImpl.getInstance(acontext).getGameAnnouncement(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return at;
            }

            @Override
            protected void onPostExecute(final AnnouncementType result) {
                if (result != null) {
                    int style_id = acontext.getResources().getIdentifier("app_dialog_theme_transparent", "style", acontext.getPackageName());

                    Gson gson = new Gson();
                    // Gson returns null for a null string, so a missing category gives a null list
                    // and its block below is skipped.
                    List<Announcement> official = gson.fromJson(result.official, new TypeToken<List<Announcement>>() {
                    }.getType());
                    List<Announcement> person = gson.fromJson(result.person, new TypeToken<List<Announcement>>() {
                    }.getType());
                    List<Announcement> multigame = gson.fromJson(result.multigame, new TypeToken<List<Announcement>>() {
                    }.getType());
                    List<Announcement> game = gson.fromJson(result.game, new TypeToken<List<Announcement>>() {
                    }.getType());

                    if (game != null) {
                        for (final Announcement announcement : game) {
                            // Game announcements have no close icon and no checkbox and cannot be
                            // cancelled, so only the confirm button dismisses them.
                            final AnnouncementDialog announcementDialog = new AnnouncementDialog(acontext, style_id);
                            announcementDialog.setTextStr(announcement.content + "");
                            announcementDialog.setAnnounceImage(acontext, announcement.url);
                            announcementDialog.setTitle(announcement.title);
                            announcementDialog.setCloseGone();
                            announcementDialog.setCheckGone();
                            announcementDialog.setCancelable(false);
                            announcementDialog.setBtnConfirmClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    announcementDialog.dismiss();
                                }
                            });

                            announcementDialog.show();
                        }
                    }
                    if (multigame != null) {
                        for (final Announcement announcement : multigame) {
                            // Multigame announcements use the same confirm-only dialog as game
                            // announcements.
                            final AnnouncementDialog announcementDialog = new AnnouncementDialog(acontext, style_id);
                            announcementDialog.setTextStr(announcement.content + "");
                            announcementDialog.setAnnounceImage(acontext, announcement.url);
                            announcementDialog.setTitle(announcement.title);
                            announcementDialog.setCloseGone();
                            announcementDialog.setCheckGone();
                            announcementDialog.setCancelable(false);
                            announcementDialog.setBtnConfirmClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    announcementDialog.dismiss();
                                }
                            });

                            announcementDialog.show();
                        }
                    }

                    if (person != null) {
                        // With nothing saved, isToday defaults to "", which never contains a date,
                        // so person announcements show.
                        mSharePre = acontext.getSharedPreferences("announcement", Context.MODE_PRIVATE);
                        boolean isShow = mSharePre.getBoolean("isShow", false);
                        String isToday = mSharePre.getString("isToday", "");

                        // Person announcements are hidden when the saved time string contains
                        // today's date.
                        if (isToday.contains(date)) {
                            isShow = false;
                        } else {
                            isShow = true;
                        }

                        // One isShow decides the whole list, so all person announcements appear or
                        // none do.
                        for (final Announcement announcement : person) {
                            if (isShow) {
                                final AnnouncementDialog announcementDialog = new AnnouncementDialog(acontext, style_id);
                                announcementDialog.setTextStr(announcement.content + "");
                                announcementDialog.setAnnounceImage(acontext, announcement.url);
                                announcementDialog.setTitle(announcement.title);
                                announcementDialog.setCancelable(false);
                                // Person dialogs hide the confirm button and close through the
                                // close listener, which also handles the do-not-show-again
                                // checkbox.
                                announcementDialog.setBtnGone();

                                announcementDialog.setCloseClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Ticking the box saves this announcement's time, which
                                        // suppresses person announcements on any later load on the
                                        // date it contains.
                                        if (announcementDialog.checkShowAgain()) {
                                            SharedPreferences preferences = acontext.getSharedPreferences("announcement", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = preferences.edit();
                                            // commit writes synchronously; each ticked dialog
                                            // overwrites isToday, so the last one closed with the
                                            // box ticked decides tomorrow's check.
                                            editor.putString("isToday", announcement.time);
                                            editor.putBoolean("isShow", true);
                                            editor.commit();
                                        }
                                        announcementDialog.dismiss();
                                    }

                                });
                                announcementDialog.show();
                            }
                        }
                    }

                    if (official != null) {
                        for (final Announcement announcement : official) {
                            // Official announcements use the same confirm-only, non-cancellable
                            // dialog as the game list.
                            final AnnouncementDialog announcementDialog = new AnnouncementDialog(acontext, style_id);
                            announcementDialog.setTextStr(announcement.content + "");
                            announcementDialog.setAnnounceImage(acontext, announcement.url);
                            announcementDialog.setTitle(announcement.title);
                            announcementDialog.setCloseGone();
                            announcementDialog.setCheckGone();
                            announcementDialog.setCancelable(false);
                            announcementDialog.setBtnConfirmClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    announcementDialog.dismiss();
                                }
                            });

                            announcementDialog.show();
                        }
                    }
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Links the bound service to this manager; the binder must be a TTWAppService.FloatViewBinder,
     * or the cast throws.
     */
    private final ServiceConnection mService = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes removeFloatAllView and the login listener skip the float
            // view until the service reconnects.
            ttwAppService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            TTWAppService.FloatViewBinder aBinder = (TTWAppService.FloatViewBinder) service;
            ttwAppService = aBinder.getService();
        }
    };

    /**
     * Opens FloatWebActivity with the url and title extras; the new-task flag is needed because
     * acontext may not be an Activity.
     */
    public void web(String name, String url) {
        Intent intent_view = new Intent(acontext, FloatWebActivity.class);
        intent_view.putExtra("url", url);
        intent_view.putExtra("title", name);
        intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        acontext.startActivity(intent_view);
    }

    /**
     * 支付接口
     *
     * @param context         上下文
     * @param roleid          角色id
     * @param roleName        角色名称
     * @param money           金额，须为数字
     * @param serverid        服务器ID
     * @param serverName      服务器名称
     * @param productname     商品名称
     * @param productdesc     商品描述
     * @param attach          附加字段
     * @param paymentListener 支付回调
     */
    public void showPay(final Context context, final String roleid, final String roleName, final String money, final String serverid, final String serverName,
                        final String productname, final String productdesc, final String attach, final OnPaymentListener paymentListener) {
        // Checks run in order: network, logged-in user, then money as digits only, so "12a", ""
        // and "-5" are rejected and "0" passes.
        if (!NetworkImpl.isNetWorkConneted(context)) {
            Toast.makeText(context, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!UserManager.getInstance(context).checkLogin()) {
            Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (money == null || "".equals(money) || !money.matches("[0-9]+")) {
            Toast.makeText(context, "请输入金额,金额为数字", Toast.LENGTH_SHORT).show();
            return;
        }

        // The user can dismiss the progress dialog by touching outside it while the requests
        // continue, so each later dismiss checks isShowing first.
        final ProgressDialog pd = ProgressDialog.show(context, "", "加载中...");
        pd.setCanceledOnTouchOutside(true);

        //判断用户是否需要实名
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                JSONObject json = new JSONObject();
                UserInfo userInfo = UserManager.getInstance(acontext).getUserInfo();
                String realNameStr = null;
                try {
                    json.put("a", TTWAppService.appid);
                    json.put("b", TTWAppService.gameid);
                    json.put("c", userInfo.username);
                    // Same real-name request as at login, except d is 2.
                    json.put("d", 2);
                    realNameStr = GetDataImpl.getInstance(acontext).isRealName(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return realNameStr;
            }

            @Override
            protected void onPostExecute(final String realNameStr) {
                super.onPostExecute(realNameStr);
                // There are three outcomes: an answer containing 2 opens RealNameDialog with no
                // charge screen, any other answer fetches channels, and null reports the error to
                // the game.
                if (realNameStr != null) {
                    if (realNameStr.contains("2")) {//需要实名
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        int style_id = acontext.getResources().getIdentifier("app_dialog_theme_transparent", "style", acontext.getPackageName());
                        RealNameDialog realNameDialog = new RealNameDialog(acontext, style_id);
                        realNameDialog.show();

                    } else {
                        //获取渠道信息
                        new AsyncTask<Void, Void, List<ChannelMessage>>() {
                            @Override
                            protected List<ChannelMessage> doInBackground(Void... params) {
                                // The channel list is kept on TTWAppService as well as returned. A
                                // null list means no charge screen opens, and the game is told.
                                TTWAppService.channels = GetDataImpl.getInstance(acontext).getChannelMsg(TTWAppService.gameid);
                                return TTWAppService.channels;
                            }

                            @Override
                            protected void onPostExecute(List<ChannelMessage> result) {
                                super.onPostExecute(result);
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                                if (result != null) {
                                    // The digit-only check above lets the amount be parsed to an
                                    // int for the extra; for example, "30" becomes 30.
                                    int moneys = Integer.parseInt(money);
                                    // The payment listener reaches ChargeActivity through a static
                                    // field, so it is set before the activity starts.
                                    ChargeActivity.paymentListener = paymentListener;
                                    Intent intent = new Intent(acontext, ChargeActivity.class);
                                    intent.putExtra("roleid", roleid);
                                    intent.putExtra("roleName", roleName);
                                    intent.putExtra("money", moneys);
                                    intent.putExtra("serverid", serverid);
                                    intent.putExtra("serverName", serverName);
                                    intent.putExtra("productname", productname);
                                    intent.putExtra("productdesc", productdesc);
                                    intent.putExtra("fcallbackurl", "");
                                    intent.putExtra("attach", attach);
                                    // Orientation is passed as the string "1" for portrait and "0"
                                    // otherwise.
                                    intent.putExtra("isScreenPORTRAIT", isScreenPORTRAIT() ? "1" : "0");
                                    context.startActivity(intent);
                                } else {
                                    payNotOpened(money, paymentListener);
                                }
                            }
                        }.executeOnExecutor(Executors.newCachedThreadPool());
                    }
                } else {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    payNotOpened(money, paymentListener);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    // Tells the game that the charge screen could not open for want of the server's answer.
    private static void payNotOpened(String money, OnPaymentListener paymentListener) {
        // Sends code 0 with the requested amount parsed again from the digit-only string;
        // paymentListener must not be null.
        PaymentErrorMsg msg_e = new PaymentErrorMsg();
        msg_e.code = 0;
        msg_e.msg = "服务器内部错误，请您联系客服";
        msg_e.money = Integer.parseInt(money);
        paymentListener.paymentError(msg_e);
    }

    //判断是否竖屏
    private boolean isScreenPORTRAIT() {
        Configuration mConfiguration = acontext.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Any orientation other than landscape or portrait, such as undefined, also counts as not
        // portrait.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing while the service is not bound.
     */
    private void removeFloatAllView() {
        if (ttwAppService != null) {
            ttwAppService.removeView();
        }
    }

    /**
     * Asks the server whether the logged-in user has float messages and records the result in the
     * static messageUrl and hasMessage.
     */
    public class isHasMsgAsyTask extends AsyncTask<Void, Void, GameMsg> {
        @Override
        protected GameMsg doInBackground(Void... params) {
            GameMsg rc = new GameMsg();
            String str = null;
            try {
                // A null answer makes the JSONObject constructor throw NullPointerException, which
                // the catch below turns into a null result.
                str = GetDataImpl.getInstance(acontext).getGameMsg(TTWAppService.appid, UserManager.getInstance(acontext).getUserInfo().username, TTWAppService.gameid);
                JSONObject json = new JSONObject(str);
                rc.parseJsonToStr(json);
            } catch (JSONException | NullPointerException e) {
                // A missing answer or a JSON error yields null, so onPostExecute falls back to the
                // default message URL and leaves hasMessage as it was.
                rc = null;
            }
            return rc;
        }

        @Override
        protected void onPostExecute(GameMsg result) {
            // Needs code 1; hasMessage is true when isHaveMsg contains "true" anywhere and false
            // otherwise.
            if (result != null && result.code == 1) {//获取浮点消息成功
                messageUrl = result.url;
                if (result.isHaveMsg.contains("true")) {
                    hasMessage = true;
                } else {
                    hasMessage = false;
                }
            } else {
                // On failure only the message URL falls back to a fixed address, and hasMessage
                // keeps its earlier value.
                messageUrl = "https://my.sdk-host.example/cysdkfloat/annoucement.php";
            }
        }
    }


    /**
     * 退出账号
     *
     * @param onlogoutlistener
     */
    public void logoutUser(final OnLogoutListener onlogoutlistener) {
        // With no network it only shows a toast, and the listener is not called.
        if (!Util.isNetWorkConneted(acontext)) {
            Util.shortToastShow(acontext, "网络连接错误，请检查网络");
            return;
        }

        // When a user is logged in, it logs out on the server; code 1 removes the floats, clears
        // the user and reopens the login screen with isExit set, while any other answer shows a
        // network toast.
        if (UserManager.getInstance(acontext).checkLogin()) {
            new AsyncTask<Void, Void, ResultCode>() {
                @Override
                protected ResultCode doInBackground(Void... params) {
                    JSONObject json = UserManager.getInstance(acontext).getUserInfo().outInfoToJson();
                    return GetDataImpl.getInstance(acontext).loginOut(json.toString());
                }

                @Override
                protected void onPostExecute(ResultCode result) {
                    super.onPostExecute(result);
                    if (result != null && result.code == 1) {
                        removeFloatAllView();
                        UserManager.getInstance(acontext).setUserInfo(null);
                        Intent intent = new Intent(acontext, SDKLoginActivity.class);
                        intent.putExtra("isExit", true);
                        acontext.startActivity(intent);
                    } else {
                        Toast.makeText(acontext, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                    // The listener fires whether or not the server logout succeeded.
                    onlogoutlistener.logoutEvent();
                }
            }.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            // Without a logged-in user, it clears local state and calls back at once with no
            // server request.
            UserManager.getInstance(acontext).setUserInfo(null);
            onlogoutlistener.logoutEvent();
        }
    }

    /**
     * 退出登录并释放资源
     *
     * @param onlogoutlistener
     */
    public void recycle(final OnLogoutListener onlogoutlistener) {
        // With no network it returns before any logout or cleanup, so the service stays bound and
        // the listener is not called.
        if (!NetworkImpl.isNetWorkConneted(acontext)) {
            Toast.makeText(acontext, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }

        // 退出登录
        if (UserManager.getInstance(acontext).getUserInfo() != null) {
            new AsyncTask<Void, Void, ResultCode>() {
                @Override
                protected ResultCode doInBackground(Void... params) {
                    JSONObject json = UserManager.getInstance(acontext).getUserInfo().outInfoToJson();
                    return GetDataImpl.getInstance(acontext).loginOut(json.toString());
                }

                @Override
                protected void onPostExecute(ResultCode result) {
                    super.onPostExecute(result);
                    if (result != null && result.code == 1) {
                        try {
                            Intent intent = new Intent(acontext, TTWAppService.class);
                            UserManager.getInstance(acontext).setUserInfo(null);
                            intent.setAction("com.game.sdk.TTWAppService");
                            // stopService runs on success whether or not the binding is still
                            // held.
                            acontext.stopService(intent);
                            // When recycle runs on the main thread, this callback cannot run until
                            // recycle returns, by which point the block below has already cleared
                            // isBind, so this branch is skipped.
                            if (isBind) {
                                removeFloatAllView();
                                acontext.unbindService(mService);
                                TTWAppService.stopService(acontext);
                                isBind = false;
                                instance = null;
                                ttwAppService = null;
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        Toast.makeText(acontext, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    onlogoutlistener.logoutEvent();
                }
            }.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            UserManager.getInstance(acontext).setUserInfo(null);
            onlogoutlistener.logoutEvent();
        }

        // This block runs straight away, without waiting for the server logout: it unbinds, drops
        // the singleton, stops the service and destroys AcceleSDK, and any exception is swallowed.
        try {
            if (isBind) {
                removeFloatAllView();
                acontext.unbindService(mService);
                isBind = false;
                instance = null;
                ttwAppService = null;
            }
            TTWAppService.stopService(acontext);
            AcceleSDK.getInstance().onDestroy();
        } catch (Exception e) {

        }
    }
    /*
     * 方法描述：显示退出对话框
     * 参数：OnLogoutListener退出时回调
     */

    public void onKeyDownEvent(OnLogoutListener onlogoutlistener) {
        // The dialog is built once and then reused, so the listener from the first call stays in
        // place and listeners passed on later calls are ignored.
        int style_id = acontext.getResources().getIdentifier("app_dialog_theme_transparent", "style", acontext.getPackageName());
        if (logoutDialog == null) {
            logoutDialog = new LogoutDialog(acontext, style_id, onlogoutlistener);
        }
        logoutDialog.show();
    }
    /*
     * 方法描述：回调此方法，显示退出对话框
     * 参数：OnLogoutListener退出时回调
     */

    public void TTWSDKManagerExit(OnLogoutListener onlogoutlistener) {
        // Shares the cached logoutDialog with onKeyDownEvent, so whichever of the two runs first
        // fixes the listener for both.
        int style_id = acontext.getResources().getIdentifier("app_dialog_theme_transparent", "style", acontext.getPackageName());
        if (logoutDialog == null) {
            logoutDialog = new LogoutDialog(acontext, style_id, onlogoutlistener);
        }
        logoutDialog.show();
    }

    /**
     * Pings the server at startup; a code other than 1 stops the SDK flow behind a maintenance
     * dialog, and otherwise the update check and the contact fetch start.
     */
    public class SDKPINGAsyTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return GetDataImpl.getInstance(acontext).sdkPing();
        }

        @Override
        protected void onPostExecute(String result) {
            // code defaults to 0, so a JSON answer without a code shows the maintenance dialog,
            // while a null or empty answer, or one that fails to parse, skips the check and
            // carries on.
            int code = 0;
            String msg = "";
            if (result != null && result.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (!jsonObject.isNull("code")) {
                        code = jsonObject.getInt("code");
                    }
                    //如果code异常,返回异常信息;
                    if (jsonObject.isNull("msg")) {
                        // A missing msg falls back to the default maintenance text; for example,
                        // {"code":2} shows that text.
                        msg = "服务器维护中，请稍后再试...";
                    } else {
                        msg = jsonObject.getString("msg");
                    }
                    //sdk关闭
                    if (code != 1) {
                        int style_id = acontext.getResources().getIdentifier("app_dialog_theme_transparent", "style", acontext.getPackageName());
                        WeiHuDialog weiHuDialog = new WeiHuDialog(acontext, style_id);
                        weiHuDialog.setWeiHuTiShiStr(msg);
                        weiHuDialog.setCancelable(false);
                        weiHuDialog.show();
                        // Returning here skips the update check and the contact fetch.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            appPackageName = acontext.getPackageName();
            try {
                // If the package lookup fails, the update check is skipped but the contact fetch
                // below still runs.
                appVersionCode = acontext.getPackageManager().getPackageInfo(appPackageName, 0).versionCode;
                new AppUpdateAsyTask().execute();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            ThreadPoolManager.getInstance().addTask(new Runnable() {

                @Override
                public void run() {
                    // Its return value is not used here.
                    GetDataImpl.getInstance(acontext).getTelAndQQ();
                }
            });

        }
    }

    //检查应用更新
    public class AppUpdateAsyTask extends AsyncTask<Void, Void, AppDownLoad> {
        @Override
        protected AppDownLoad doInBackground(Void... params) {
            // Request keys: a game id, b agent id, c installed version code, d SDK version.
            JSONObject json = new JSONObject();
            AppDownLoad appDownLoad = null;
            try {
                json.put("a", TTWAppService.gameid);
                json.put("b", TTWAppService.agentid);
                json.put("c", appVersionCode);
                json.put("d", TTWAppService.sdkVersion);

                appDownLoad = GetDataImpl.getInstance(acontext).appUpdateVersion(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return appDownLoad;
        }

        @Override
        protected void onPostExecute(AppDownLoad result) {
            // Only code 1 with is_update "1" blocks login; any other answer, including null,
            // clears the flag and lets showLogin proceed.
            if (result != null && result.code == 1) {
                if ("1".equals(result.is_update)) {//有新版本
                    isHaveAppupdate = true;
                    int style_id = acontext.getResources().getIdentifier("app_dialog_theme_transparent", "style", acontext.getPackageName());
                    // The dialog is created and shown once per manager, so a second positive check
                    // sets the flag but shows nothing new.
                    if (appUpdateDialog == null) {
                        appUpdateDialog = new AppUpdateDialog(acontext, style_id);
                        appUpdateDialog.setAppUpdateData(result.urlStr, result.size, result.versionName, result.description);
                        appUpdateDialog.show();
                    }
                } else {//已是最新版本
                    isHaveAppupdate = false;
                }
            } else {
                isHaveAppupdate = false;
            }
        }
    }

    private void getGameAccelerator() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                JSONObject json = new JSONObject();
                String str = null;
                try {
                    json.put("a", TTWAppService.appid);
                    json.put("b", TTWAppService.gameid);
                    json.put("c", TTWAppService.agentid);
                    // A JSON error leaves str null, and onPostExecute then does nothing.
                    str = GetDataImpl.getInstance(acontext).getGameAccelerator(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return str;
            }

            @Override
            protected void onPostExecute(final String result) {
                super.onPostExecute(result);
                if (result != null) {
                    // Only the exact answer "1" starts the accelerator; acontext is cast to
                    // Activity for AcceleSDK.init, and isAccele then turns false so later logins
                    // do not repeat it.
                    if ("1".equals(result)) {
                        Activity activity = (Activity) acontext;

                        AcceleSDK.getInstance().init(activity);

                        isAccele = false;
                    }
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }
}
