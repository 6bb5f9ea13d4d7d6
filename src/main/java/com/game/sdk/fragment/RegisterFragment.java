/*
 * Runs the registration screen of the login activity, with a phone panel (number, verification
 * code, password) and a username panel (name, password). A register click checks the visible
 * panel, fills the shared userInfo and starts a chain of tasks: PermitRegisterAsyTask calls
 * permitRegister, copies the returned account fields and starts RegisterSDKAsyTask. That task
 * saves the credentials locally, publishes userInfo through UserManager, notifies both listeners,
 * starts TTWAppService, and then either finishes the activity or moves to binding. Requesting a
 * code starts a 120-second countdown; timer, task and recLen are shared state that is always reset
 * together. Both listeners must be set before a registration completes, because the success path
 * calls both.
 */
package com.game.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.Logger;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click handler serves every control and picks its branch by view id; the async tasks below
 * are inner classes that read and write this fragment's fields.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private RadioButton phoneRegisterRbtn;//手机注册按钮
    private RadioButton usernameRegisterRbtn;//用户名注册按钮
    private EditText usernameRegisterEt;//用户名注册用户名
    private EditText usernameRegisterPwdEt;//用户名注册密码
    private ImageView usernameRegister_ic;//用户名图标
    private ImageView usernameRegister_pwd_ic;//用户名密码图标
    private CheckBox usernameRegister_pwd_view;//用户密码是否显示文字的按钮

    private ImageView register_phonenumber_ic;//手机号码图标
    private ImageView register_identification_ic;//获取手机验证码图标
    private ImageView phoneRegister_pwd_ic;//手机密码图标
    private EditText phoneRegisterEt;//注册手机号码
    private EditText phoneRegisterIdentificationEt;//验证码
    private EditText phoneRegisterPwdEt;//密码
    private CheckBox phoneRegister_pwd_view;//手机密码是否显示文字的按钮

    private LinearLayout usernameRegisterLayout;//用户名注册面板
    private LinearLayout phoneRegisterLayout;//手机注册面板

    private Button registerBtn;//注册按钮
    private TextView backBtn;//返回登录页面
    private TextView agreementTxt;//用户协议
    private ProgressDialog dialog;
    private TextView getIdentificationTxt;//获取随机验证码
    private SharedPreferences sp;
    private OnLoginListener loginListener;
    private TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;
    /**
     * The record every request is built from. It comes from UserManager, or from initData when
     * UserManager has none. Each task serializes it with buildJson, so onClick must fill its
     * fields before the task starts.
     */
    private UserInfo userInfo;
    /**
     * Countdown length in seconds. While recLen equals this value no countdown is running, and
     * onClick uses that test to decide whether a reset is needed.
     */
    private int defaultGetIdentificationTime = 120;
    private int recLen = defaultGetIdentificationTime;
    /**
     * A cancelled Timer cannot be scheduled again, and a TimerTask can be scheduled only once.
     * Every reset therefore replaces both timer and task.
     */
    Timer timer = new Timer();
    /**
     * The handler checks each tick against the identity of this field and ignores ticks from tasks
     * that have been replaced.
     */
    MyTimerTask task = new MyTimerTask(); //计时timerTask

    /**
     * Creates the fragment with no arguments; the listeners are supplied afterwards through the
     * setters.
     */
    public static final RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    public OnLoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public TTWSDKManager.OnLoginFloatShowListener getOnLoginFloatShowListener() {
        return onLoginFloatShowListener;
    }

    public void setOnLoginFloatShowListener(TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener) {
        this.onLoginFloatShowListener = onLoginFloatShowListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Looks up the layout by its name through getLayoutId. The view is inflated without a
        // parent and wired by initView before it is returned.
        int layout_id = getLayoutId("login_register_view_layout");
        View loginView = inflater.inflate(layout_id, null);
        initView(loginView);
        return loginView;
    }

    /**
     * 基础数据
     */
    private void initData() {
        // Builds a fresh record from device data. initView calls this only when UserManager has no
        // user, so an existing user is never overwritten here.
        userInfo = new UserInfo();
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        userInfo.imeil = Util.getDeviceId(getActivity());
        // The preferences are fetched once and then kept for the life of the fragment.
        if (sp == null) {
            sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        Logger.msg("userInfo.imeil " + userInfo.imeil);
        // Joins the line number, a fixed separator and the OS release. Java string concatenation
        // turns a null line number into the text "null", so the result reads "null||android"
        // followed by the release.
        userInfo.deviceinfo = tm.getLine1Number() + "||android" + Build.VERSION.RELEASE;
        userInfo.agent = TTWAppService.agentid;
        Logger.msg("initData userinfo " + userInfo.toString());

    }


    private void initView(View loginView) {
        // Tries the user already held by UserManager first. initData runs at the end of setup only
        // if this returns null.
        userInfo = UserManager.getInstance(getActivity()).getUserInfo();

        phoneRegisterRbtn = (RadioButton) loginView.findViewById(getViewId("phoneRegisterRbtn"));//手机注册
        usernameRegisterRbtn = (RadioButton) loginView.findViewById(getViewId("usernameRegisterRbtn"));//用户名注册
        usernameRegister_ic = (ImageView) loginView.findViewById(getViewId("usernameRegister_ic"));//用户名注册用户名图标
        usernameRegisterEt = (EditText) loginView.findViewById(getViewId("registerUsernameEt"));//用户名注册用户名
        usernameRegister_pwd_ic = (ImageView) loginView.findViewById(getViewId("usernameRegister_pwd_ic"));//用户名注册密码图标
        usernameRegisterPwdEt = (EditText) loginView.findViewById(getViewId("usernameRegister_pwd"));//用户名注册密码
        usernameRegister_pwd_view = (CheckBox) loginView.findViewById(getViewId("usernameRegister_view"));//用户密码是否显示文字到文本
        usernameRegisterLayout = (LinearLayout) loginView.findViewById(getViewId("usernameRegisterLayout"));//用户名注册面板

        register_phonenumber_ic = (ImageView) loginView.findViewById(getViewId("register_phonenumber_ic"));//注册手机号码图标
        phoneRegisterEt = (EditText) loginView.findViewById(getViewId("register_phonenumber_et"));//手机注册手机号
        register_identification_ic = (ImageView) loginView.findViewById(getViewId("register_identification_ic"));//获取手机验证码图标
        phoneRegisterIdentificationEt = (EditText) loginView.findViewById(getViewId("register_identification_et"));//手机号码验证码
        getIdentificationTxt = (TextView) loginView.findViewById(getViewId("getIdentificationTxt"));//获取验证码按钮
        phoneRegister_pwd_ic = (ImageView) loginView.findViewById(getViewId("phoneRegister_pwd_ic"));//手机密码图标
        phoneRegisterPwdEt = (EditText) loginView.findViewById(getViewId("phoneRegister_pwd_et"));//手机密码
        phoneRegister_pwd_view = (CheckBox) loginView.findViewById(getViewId("phoneRegister_pwd_view"));//手机密码到文字显示按钮
        phoneRegisterLayout = (LinearLayout) loginView.findViewById(getViewId("phoneRegisterLayout"));//手机 注册面板

        registerBtn = (Button) loginView.findViewById(getViewId("registerBtn"));//注册按钮
        backBtn = (TextView) loginView.findViewById(getViewId("backBtn"));//返回按钮
        agreementTxt = (TextView) loginView.findViewById(getViewId("agreementTxt"));//用户协议
        if (userInfo == null) {
            initData();
        }
        registerBtn.setOnClickListener(this);
        phoneRegisterRbtn.setOnClickListener(this);
        usernameRegisterRbtn.setOnClickListener(this);
        usernameRegister_pwd_view.setOnClickListener(this);
        phoneRegister_pwd_view.setOnClickListener(this);
        getIdentificationTxt.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        agreementTxt.setOnClickListener(this);

        // Each phone field sets all three icons when it gains focus. Exactly one icon is then
        // highlighted, and losing focus changes nothing.
        phoneRegisterEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {//手机号码
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    register_phonenumber_ic.setImageResource(getDrawableId("phone_true"));
                    register_identification_ic.setImageResource(getDrawableId("identification_false"));
                    phoneRegister_pwd_ic.setImageResource(getDrawableId("icon_pwd_nor"));
                }
            }
        });
        phoneRegisterIdentificationEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {//验证码
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    register_phonenumber_ic.setImageResource(getDrawableId("phone_false"));
                    register_identification_ic.setImageResource(getDrawableId("identification_true"));
                    phoneRegister_pwd_ic.setImageResource(getDrawableId("icon_pwd_nor"));
                }
            }
        });
        phoneRegisterPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {//手机注册密码
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    register_phonenumber_ic.setImageResource(getDrawableId("phone_false"));
                    register_identification_ic.setImageResource(getDrawableId("identification_false"));
                    phoneRegister_pwd_ic.setImageResource(getDrawableId("icon_pwd_hi"));
                }
            }
        });
        // The username panel has only two fields, so losing focus here highlights the password
        // icon instead of waiting for the password field to report.
        usernameRegisterEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {//用户名
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    usernameRegister_ic.setImageResource(getDrawableId("icon_user_hi"));
                    usernameRegister_pwd_ic.setImageResource(getDrawableId("icon_pwd_nor"));
                }else{
                    usernameRegister_ic.setImageResource(getDrawableId("icon_user_nor"));
                    usernameRegister_pwd_ic.setImageResource(getDrawableId("icon_pwd_hi"));
                }

            }
        });
        // Gives the phone-number field focus when the phone tab is checked as the screen opens.
        if (phoneRegisterRbtn.isChecked()) {
            phoneRegisterEt.requestFocus();
        }

    }


    /**
     * Each branch checks its view field for null before comparing ids. A click on a view that
     * matches no branch does nothing.
     */
    @Override
    public void onClick(View view) {
        if (registerBtn != null && view.getId() == registerBtn.getId()) {//点击注册
            if (phoneRegisterRbtn.isChecked()) {//手机注册按钮
                if (phoneRegisterSubmit()) {
                    // The values are trimmed the same way as in phoneRegisterSubmit, so what is
                    // sent matches what was checked.
                    final String phoneregister = phoneRegisterEt.getText().toString().trim();//注册手机号
                    final String identification = phoneRegisterIdentificationEt.getText().toString().trim();//验证码
                    final String phoneregisterpwd = phoneRegisterPwdEt.getText().toString().trim();//注册密码
                    // Blocks the button for one second to absorb repeated taps. A Handler on the
                    // main thread re-enables it whatever the request returns.
                    registerBtn.setClickable(false);
                    userInfo.phone = phoneregister;
                    // In phone registration the number also serves as the username. registerType
                    // is "0" here and "1" in the username branch.
                    userInfo.username = phoneregister;
                    userInfo.password = phoneregisterpwd;
                    userInfo.identification = identification;
                    userInfo.registerType = "0";
                    // Each request gets a new cached thread pool as its executor.
                    new PermitRegisterAsyTask().executeOnExecutor(Executors.newCachedThreadPool());
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            registerBtn.setClickable(true);
                        }

                    }, 1000);
                }
            } else if (usernameRegisterRbtn.isChecked()) {//用户名注册按钮
                if (usernameRegisterSubmit()) {
                    final String usernameregister = usernameRegisterEt.getText().toString().trim();//注册用户名
                    final String usernamepwd = usernameRegisterPwdEt.getText().toString().trim();//注册密码
                    registerBtn.setClickable(false);
                    userInfo.username = usernameregister;
                    userInfo.password = usernamepwd;
                    userInfo.registerType = "1";
                    new PermitRegisterAsyTask().executeOnExecutor(Executors.newCachedThreadPool());//用户名注册
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            registerBtn.setClickable(true);
                        }

                    }, 1000);
                }
            }
        } else if (phoneRegisterRbtn != null && view.getId() == phoneRegisterRbtn.getId()) {//手机注册
            // Choosing the phone tab clears all phone fields and moves focus to the number field.
            if (phoneRegisterRbtn.isChecked()) {
                phoneRegisterLayout.setVisibility(View.VISIBLE);
                usernameRegisterLayout.setVisibility(View.GONE);

                phoneRegisterPwdEt.setText("");
                phoneRegisterEt.setText("");
                phoneRegisterIdentificationEt.setText("");
                phoneRegisterEt.requestFocus();
                // A running countdown means recLen has moved off the default; after 30 ticks it is
                // 90, not 120. The timer and task are then rebuilt and the label restored, so a
                // new code can be requested at once.
                if (recLen != defaultGetIdentificationTime) {
                    timer.cancel();
                    timer.purge();
                    task = new MyTimerTask();
                    timer = new Timer();
                    recLen = defaultGetIdentificationTime;
                    getIdentificationTxt.setText(getStringId("get_identification"));
                    getIdentificationTxt.setClickable(true);
                }

            }
        } else if (usernameRegisterRbtn != null && view.getId() == usernameRegisterRbtn.getId()) {//用户名注册
            // Choosing the username tab clears the name, its hint and the password. It then asks
            // the server for a name, which GetPermitUserNameAsyTask fills in if this tab is still
            // selected.
            if (usernameRegisterRbtn.isChecked()) {
                phoneRegisterLayout.setVisibility(View.GONE);
                usernameRegisterLayout.setVisibility(View.VISIBLE);
                usernameRegisterEt.setText("");
                usernameRegisterEt.setHint("");
                usernameRegisterPwdEt.setText("");
                usernameRegisterEt.requestFocus();
                new GetPermitUserNameAsyTask().executeOnExecutor(Executors.newCachedThreadPool());
            }
        } else if (usernameRegister_pwd_view != null && view.getId() == usernameRegister_pwd_view.getId()) {
            // When checked, HideReturnsTransformationMethod shows the password as plain text; when
            // unchecked, PasswordTransformationMethod masks it again.
            if (usernameRegister_pwd_view.isChecked()) {
                usernameRegisterPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                usernameRegisterPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (phoneRegister_pwd_view != null && view.getId() == phoneRegister_pwd_view.getId()) {
            if (phoneRegister_pwd_view.isChecked()) {
                phoneRegisterPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                phoneRegisterPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (getIdentificationTxt != null && view.getId() == getIdentificationTxt.getId()) {//获取验证码
            String phoneregister = phoneRegisterEt.getText().toString().trim();//注册手机号
            // Only the length of the trimmed text is checked. Any 11-character string passes,
            // while a 10-digit number shows the toast and sends nothing.
            if (phoneregister.length() != 11) {
                makeToastShort("输入的手机号位数不对");
            } else {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(phoneRegisterEt.getWindowToken(), 0); //强制隐藏键盘
                }
                userInfo.phone = phoneregister;
                // The first tick comes after one second and then one every second, each posted to
                // handler. The label stays unclickable until the countdown resets it.
                timer.schedule(task, 1000, 1000);
                getIdentificationTxt.setClickable(false);
                // The code request runs alongside the countdown, and the "sending" toast appears
                // before any reply arrives.
                new GetIdentificationAsyTask().executeOnExecutor(Executors.newCachedThreadPool());

                makeToastShort("正在发送验证码...");

            }

        } else if (backBtn != null && view.getId() == backBtn.getId()) {//返回
            ((SDKLoginActivity) getActivity()).goLogin();
        } else if (agreementTxt != null && view.getId() == agreementTxt.getId()) {//用户协议
            ((SDKLoginActivity) getActivity()).web("用户协议", "http://agreement.example/sdk/xieyi.php");
        }
    }


    /**
     * 电话注册提交
     */
    private boolean phoneRegisterSubmit() {
        // Checks the number, then the password, then the code, and stops at the first empty one
        // with its own toast. Text made only of spaces counts as empty because it is trimmed.
        String phoneRegisterEtString = phoneRegisterEt.getText().toString().trim();
        if (TextUtils.isEmpty(phoneRegisterEtString)) {
            makeToastShort("请输入注册手机号");
            return false;
        } else {
            String pwd = phoneRegisterPwdEt.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                makeToastShort("请输入注册密码");
                return false;
            } else {
                String identification = phoneRegisterIdentificationEt.getText().toString().trim();
                if (TextUtils.isEmpty(identification)) {
                    makeToastShort("请输入验证码");
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * 用户名注册提交
     */
    private boolean usernameRegisterSubmit() {
        // Checks the username before the password. The first empty value shows a toast and returns
        // false.
        String registerUsernameEtString = usernameRegisterEt.getText().toString().trim();
        if (TextUtils.isEmpty(registerUsernameEtString)) {
            makeToastShort("请输入注册用户名");
            return false;
        } else {
            String pwd = usernameRegisterPwdEt.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                makeToastShort("请输入注册密码");
                return false;
            } else {
                return true;
            }
        }
    }


    /*
     * 获取验证码
     */
    private class GetIdentificationAsyTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        protected ResultCode doInBackground(Void... params) {
            // The payload carries the phone under "i" and 0 under "m". A JSONException is printed
            // and the request is still sent with whatever was already added.
            JSONObject json = new JSONObject();
            try {
                json.put("i", userInfo.phone);
                json.put("m", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return GetDataImpl.getInstance(getActivity()).getIdentification(
                    json.toString());
        }

        @Override
        protected void onPostExecute(final ResultCode resultCode) {
            super.onPostExecute(resultCode);
            if (resultCode != null) {
                // Code 1 shows the server message and lets the countdown run on. Any other code
                // waits five seconds, then resets the countdown and shows the message. A null
                // result does nothing, and the countdown runs until it reaches zero.
                if (resultCode.code == 1) {
                    makeToastShort(resultCode.msg);
                } else {
                    // Posted on the fragment's handler, so onDestroy removes this reset if it has
                    // not run yet.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            timer.cancel();
                            timer.purge();
                            task = new MyTimerTask();
                            timer = new Timer();
                            recLen = defaultGetIdentificationTime;
                            getIdentificationTxt.setText(getStringId("get_identification"));
                            getIdentificationTxt.setClickable(true);
                            makeToastShort(resultCode.msg);
                        }

                    }, 5000);
                }
            }
        }

    }

    private class GetPermitUserNameAsyTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        protected ResultCode doInBackground(Void... params) {
            // Sends the whole user record, including device info and agent, when asking for a
            // name.
            JSONObject json = userInfo.buildJson();
            return GetDataImpl.getInstance(getActivity()).getPermitUserName(json.toString());
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.code == 1) {
                    JSONObject jo;
                    try {
                        jo = new JSONObject(result.data);

                        // The answer may arrive after the user has switched tabs, so the name is
                        // filled in only while the username tab is still the checked one.
                        if (!phoneRegisterRbtn.isChecked()
                                && usernameRegisterRbtn.isChecked()) {
                            // A missing or null "username" becomes an empty string, which clears
                            // the field.
                            String permitName = (String) (jo.isNull("username") ? "" : jo.get("username"));
                            usernameRegisterEt.setText(permitName);
                            userInfo.username = permitName;
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                } else if (result.code == 0) {
                    Toast.makeText(getActivity(), result.msg, Toast.LENGTH_SHORT).show();
                } else if (result.code == 7723) {
                    String msg = "服务器内部错误，获取注册用户名失败！";
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    String msg = "服务器内部错误，请联系客服！";
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /*
     * 注册异步任务
     */
    private class PermitRegisterAsyTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        protected ResultCode doInBackground(Void... params) {
            // The JSON carries the credentials and registerType that onClick set just before
            // starting this task.
            JSONObject json = userInfo.buildJson();
            return GetDataImpl.getInstance(getActivity()).permitRegister(json.toString());
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            if (result != null) {
                // On code 1 a progress dialog opens here and stays open until RegisterSDKAsyTask
                // dismisses it.
                if (result.code == 1) {
                    dialog = ProgressDialog.show(getActivity(), "提示", "正在注册中");
                    dialog.setCanceledOnTouchOutside(true);
                    JSONObject jo;
                    try {
                        jo = new JSONObject(result.data);
                        // Each field falls back to a default when it is null in the response:
                        // strings become "", uid becomes -1.
                        userInfo.authkey = (String) (jo.isNull("authkey") ? "" : jo.get("authkey"));
                        // The value goes through toString before Integer.valueOf, so a number 42
                        // and a string "42" both give 42.
                        userInfo.uid = jo.isNull("uid") ? -1 : Integer.valueOf(jo.get("uid").toString());
                        userInfo.phone = (String) (jo.isNull("mobile") ? "" : jo.get("mobile"));
                        userInfo.username = (String) (jo.isNull("username") ? "" : jo.get("username"));
                        // Starts the second stage only after the fields above are stored, since it
                        // serializes userInfo again. A JSONException skips it and leaves the
                        // dialog open.
                        new RegisterSDKAsyTask().executeOnExecutor(Executors.newCachedThreadPool());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                } else if (result.code > 0) {
                    String msg = "服务器内部错误，请您联系客服";
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), result.msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                String msg = "服务器内部错误，请您联系客服";
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /*
     * 注册sdk
     */
    private class RegisterSDKAsyTask extends AsyncTask<Void, Void, ResultCode> {

        @Override
        protected ResultCode doInBackground(Void... params) {
            // This JSON now carries the authkey and uid returned by permitRegister.
            JSONObject json = userInfo.buildJson();
            ResultCode result = GetDataImpl.getInstance(getActivity()).registerSDK(
                    json.toString());
            Logger.msg("result register SDKAsyTask " + result);
            return result;
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            // Dismisses the dialog opened by PermitRegisterAsyTask, on every outcome, before the
            // result is examined.
            dialog.dismiss();
            if (result != null) {
                if (result.code == 1) {
                    try {


                        LogincallBack loginCallback = new LogincallBack();
                        // The username from this response replaces the one entered or suggested
                        // earlier.
                        userInfo.username = result.username;

                        userInfo.userType = "1";

                        // Replaces any local login record for this name with the current password
                        // and userType "1", or saves a new record when none exists.
                        if (!UserLoginInfodao.getInstance(getActivity())
                                .findUserLoginInfoByName(userInfo.username)) {
                            UserLoginInfodao.getInstance(getActivity()).saveUserLoginInfo(userInfo.username, userInfo.password, userInfo.userType);
                        } else {

                            UserLoginInfodao.getInstance(getActivity()).deleteUserLoginByName(userInfo.username);

                            UserLoginInfodao.getInstance(getActivity()).saveUserLoginInfo(userInfo.username, userInfo.password, userInfo.userType);
                        }
                        userInfo.username = result.username;
                        // sign, logintime and uid from this response replace earlier values; uid
                        // overrides the one set by permitRegister.
                        userInfo.sign = result.sign;
                        userInfo.loginTime = result.logintime;
                        userInfo.uid = result.uid;
                        // Publishing the record means a later initView finds this user and skips
                        // initData.
                        UserManager.getInstance(getActivity()).setUserInfo(userInfo);
                        loginCallback.logintime = result.logintime;
                        loginCallback.sign = result.sign;
                        loginCallback.username = userInfo.username;
                        // The game's listener and the float listener are told about the login in
                        // turn. An exception anywhere in this block is caught and printed, and the
                        // steps after it are skipped.
                        loginListener.loginSuccess(loginCallback);
                        onLoginFloatShowListener.loginSuccessFloatEvent(true);
                        // Tells TTWAppService about the login through the "login_success" extra.
                        Intent app_intent = new Intent(getActivity(), TTWAppService.class);
                        app_intent.putExtra("login_success", "login_success");
                        getActivity().startService(app_intent);

                        // A non-empty mobile in the response finishes the activity. Otherwise the
                        // user is sent to goBangding.
                        if(result.mobile!=null&&!"".equals(result.mobile)){
                            getActivity().finish();
                        }else{
                            ((SDKLoginActivity)getActivity()).goBangding();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (result.code == 7723) {
                    String msg = "sdk服务器内部错误，注册失败";
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), result.msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                String msg = "服务器内部错误，请您联系客服";
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * 计时器
     */
    final Handler handler = new Handler() {

        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            // Only what == 1 is handled. Ticks carrying a task other than the current one are
            // dropped, so a tick already queued by a replaced timer cannot shorten the new
            // countdown.
            switch (msg.what) {
                case 1:
                    if (msg.obj != task) {
                        break;
                    }
                    // Starting at 120, the first tick shows 119 seconds, underlined. The 120th
                    // tick reaches 0 and triggers the reset below.
                    recLen--;
                    getIdentificationTxt.setText(Html.fromHtml("<u>" + recLen + "秒</u>"));
                    // At zero the timer and task are rebuilt, recLen returns to 120, and the label
                    // becomes clickable again.
                    if (recLen == 0) {
                        timer.cancel();
                        timer.purge();
                        task = new MyTimerTask();
                        timer = new Timer();
                        recLen = defaultGetIdentificationTime;
                        getIdentificationTxt.setText(getStringId("get_identification"));
                        getIdentificationTxt.setClickable(true);
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the Timer's own thread and only sends a message, so every view change happens in
     * handler on the main thread.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            // Carries the task itself so handler can tell ticks of the current task from ticks of
            // replaced ones.
            message.obj = this;
            handler.sendMessage(message);
        }
    }

    /**
     * Cancelling the timer stops new ticks. Removing every callback and message drops ticks
     * already queued and the pending five-second reset, so none of them touch views after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
