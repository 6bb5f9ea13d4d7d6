/*
 * Draws a menu panel over other windows, just left of the floating button held by FloatView, and
 * adds and removes it through the WindowManager. The layout is inflated and measured once when the
 * object is built, so showView can place the panel using its measured width. hideView detaches the
 * panel but keeps it for reuse. The window manager, window params and layout are static, so they
 * are shared by every instance, and getInstance keeps a single one. Each menu click opens a signed
 * web page, starts SDKLoginActivity, or fetches gift packs in the background. It then hides the
 * panel and calls mFloatview.free(), so setFloatView must be called before any click.
 */
package com.game.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.Libao;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.Md5Util;
import com.game.sdk.util.UserManager;

import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatLeftView {
	private LinearLayout float_item_user_lay_left;
	private LinearLayout float_item_chongzhi_lay_left;
	private LinearLayout float_item_message_lay_left;
	private LinearLayout float_item_server_lay_left;
	private LinearLayout float_item_kaifu_lay_left;
	private LinearLayout float_item_libao_lay_left;
	private ImageView messageLeftTishiIcon;
	private Context mContext;
	/**
	 * Static fields: constructing a second instance overwrites these for every instance.
	 */
	private static WindowManager mWindowManager;
	private static WindowManager.LayoutParams wmParams;
	private static LinearLayout mFloatLayout;
	
	private FloatView mFloatview;
	
	/**
	 * Created with the first context passed to getInstance; later contexts are ignored.
	 */
	private static FloatLeftView instance = null;
	
	/**
	 * Public, so it can bypass getInstance, and it still replaces the shared static window fields.
	 */
	public FloatLeftView(Context context){
		init(context);
	}
	public void setFloatView(FloatView floatview){
		mFloatview = floatview;
	}
	private void init(Context context) {
		this.mContext = context;
		createSdkFloatView();
	}
	
	public static synchronized FloatLeftView getInstance(Context context) {
		if (instance == null) {
			instance = new FloatLeftView(context);
		}
		return instance;
	}
	private void createSdkFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);// 取得系统窗体
		//设置layout
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
				wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			} else {
				wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			}
		} else {
			wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		wmParams.format = PixelFormat.RGBA_8888; // 背景透明
		// Not focusable, so key input keeps going to the window behind the panel.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		mFloatLayout = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "float_left"), null);
		// Measuring with UNSPECIFIED gives a measured width before the view is attached. That
		// width is used to put the panel's right edge at the button's x.
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		//设置显示的坐标
		wmParams.x = FloatView.wmParams.x - mFloatLayout.getMeasuredWidth();
		wmParams.y = FloatView.wmParams.y;
		try {
		mWindowManager.removeViewImmediate(mFloatLayout);
		} catch (Exception e) {
		}	
		//先初始化控件
		initWidget();
	}
	public static boolean isShowing = false; //是否正在显示
	public void  showView() {
		try {
			// Detaching first means addView does not fail when showView is called while the panel
			// is already attached. The exception from detaching an unattached view is ignored.
			mWindowManager.removeViewImmediate(mFloatLayout);
		} catch (Exception e) {
		}
		// When the button sits at the right screen edge, the panel is also moved left by the
		// button's width. For example, with a display width of 1080, a panel of 300, a button of
		// 100 and 10dp giving 30px: 1080 - 300 - 100 + 30 = 710. With the button at x 500 instead:
		// 500 - 300 + 30 = 230.
		if (mWindowManager.getDefaultDisplay().getWidth() == FloatView.wmParams.x) {
			wmParams.x = FloatView.wmParams.x - mFloatLayout.getMeasuredWidth() - FloatView.floatLayoutWidth + DensityUtil.dip2px(mContext, 10);
		} else {
			wmParams.x = FloatView.wmParams.x - mFloatLayout.getMeasuredWidth() + DensityUtil.dip2px(mContext, 10);
		}
		wmParams.y = FloatView.wmParams.y;
		mWindowManager.addView(mFloatLayout, wmParams);
		mFloatLayout.setVisibility(View.VISIBLE);
		// The animation starts only after the layout is added and made visible.
		mFloatLayout.startAnimation(AnimationUtils.loadAnimation(mContext, mContext.getResources().getIdentifier("float_appear_right_to_left", "anim", mContext.getPackageName())));
		isShowing = true;
		// The badge shows the shared hasMessage flag as it stood when the panel opened.
		if (TTWSDKManager.hasMessage) {
			messageLeftTishiIcon.setVisibility(View.VISIBLE);
		} else {
			messageLeftTishiIcon.setVisibility(View.GONE);
		}
		
	}
	public void hideView() { //非删除的关闭，还能保留
		try {
			mWindowManager.removeViewImmediate(mFloatLayout);			
		} catch (Exception e) {
		}
		mFloatLayout.clearAnimation();
		mFloatLayout.setVisibility(View.GONE);
		// isShowing is static, so it reports on the one shared layout.
		isShowing = false;
	}
	
	
	
	/**
	 * 注册控件
	 */
	private void initWidget() {

		float_item_user_lay_left = (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_user_lay_left"));
		float_item_chongzhi_lay_left = (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_chongzhi_lay_left"));
		float_item_server_lay_left = (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_server_lay_left"));
		float_item_libao_lay_left = (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_libao_lay_left"));
		float_item_kaifu_lay_left = (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_kaifu_lay_left"));
		messageLeftTishiIcon = (ImageView) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "messageLeftTishiIcon"));
		float_item_message_lay_left = (LinearLayout) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "float_item_message_lay_left"));

		// One listener serves all six items and tells them apart by view id.
		float_item_chongzhi_lay_left.setOnClickListener(onclick);
		float_item_server_lay_left.setOnClickListener(onclick);
		float_item_user_lay_left.setOnClickListener(onclick);
		float_item_libao_lay_left.setOnClickListener(onclick);
		float_item_kaifu_lay_left.setOnClickListener(onclick);
		float_item_message_lay_left.setOnClickListener(onclick);
	}

	/**
	 * Appends gameid, username, logintime, sign and version to the given URL. logintime is the
	 * current milliseconds with the last three digits dropped, so 1234567890123 becomes
	 * "1234567890". sign is the MD5 of the username, appkey and logintime string, so appkey goes
	 * into the hash but not into the query.
	 */
	public String url(String url) {
		String appkey = "YOUR_APP_KEY";
		String time = String.valueOf(System.currentTimeMillis());
		String time2 = time.substring(0, time.length() - 3);
		String sign = "username=" + UserManager.getInstance(mContext).getUserInfo().username + "&appkey=" + appkey + "&logintime=" + time2;
		sign = Md5Util.md5(sign);
		return url + "?gameid=" + TTWAppService.gameid + "&username=" + UserManager.getInstance(mContext).getUserInfo().username + "&logintime=" + time2 + "&sign=" + sign + "&version=" + TTWAppService.sdkVersion;
	}
	/**
	 * 加载webview
	 */
	public void web(String name, String url) {
		Intent intent_view = new Intent(mContext, FloatWebActivity.class);
		intent_view.putExtra("url", url);
		intent_view.putExtra("title", name);
		// NEW_TASK lets the start work from a context that is not an activity.
		intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent_view);
	}
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// These are separate ifs, not else-ifs, so every id is checked on each click.
			if (v.getId() == float_item_user_lay_left.getId()) {
				web("用户中心", url("https://my.gamesdk.example/cysdkfloat/ps-user.php"));
				hideView();
			}
			
			if (v.getId() == float_item_chongzhi_lay_left.getId()) {
				web("奇币充值", url("https://my.gamesdk.example/cysdkfloat/pay.php"));
				hideView();
			}
			
			
			if (v.getId() == float_item_libao_lay_left.getId()) {
				// The fetch runs off the main thread. Only whether the result is null matters: any
				// non-null list, even an empty one, opens the activity with the isLibao flag, and
				// the list itself is not passed on.
				new AsyncTask<Void,Void,List<Libao>>() {
					@Override
					protected List<Libao> doInBackground(Void... params) {
						JSONObject json = new JSONObject();
						UserInfo userInfo = UserManager.getInstance(mContext).getUserInfo();
						List<Libao> libaoLists = null;
						try {
							json.put("a", TTWAppService.appid);
							json.put("b", TTWAppService.gameid);
							json.put("c", userInfo.uid);
							json.put("d", 1);
							json.put("e", "10");
							libaoLists = GetDataImpl.getInstance(mContext).getGameLibao(json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return libaoLists;
					}
					@Override
					protected void onPostExecute(List<Libao> result) {
						super.onPostExecute(result);
						if (result != null) {
							Intent intent = new Intent(mContext, SDKLoginActivity.class);
							intent.putExtra("isLibao", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} else {
							Toast.makeText(mContext, "暂无礼包信息！", Toast.LENGTH_LONG).show();
						}
						// Runs only after the fetch ends. free() further below has already run by
						// then, because it does not wait for this task.
						hideView();
					}
				}.executeOnExecutor(Executors.newCachedThreadPool());
			}
			if(v.getId() == float_item_message_lay_left.getId()){
				web("消息", url(TTWSDKManager.messageUrl));
				messageLeftTishiIcon.setVisibility(View.GONE);
				// Clears the shared flag so the next showView hides the badge.
				TTWSDKManager.hasMessage = false;
				hideView();
			}
		
			if(v.getId() == float_item_kaifu_lay_left.getId()){
				Intent intent = new Intent(mContext,SDKLoginActivity.class);
				intent.putExtra("isKaifu", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				hideView();
			}
			if(v.getId() == float_item_server_lay_left.getId()){
				// The only item whose URL is opened without the signed query.
				web("客服中心", "http://my.gamesdk.example/cysdkfloat/kefu.php");
				hideView();
			}	
			// Runs after every click, even on a view that matches none of the items.
			mFloatview.free();
		}
	};
}
