/*
 * Builds the payment screen: it inflates a portrait or landscape layout, lists
 * TTWAppService.channels in a horizontal PullRecyclerView, and fills name, balance, product, total
 * and app name from UserManager and the bundle given to setBundle. Pressing pay reads the
 * adapter's current view holder, writes its key and callbackurl into that bundle, saves the choice
 * in the "config" preferences and constructs the matching pay class. Each setVisibility call
 * refreshes TTWAppService.ttb on a pool thread and posts back through handler, so initData redraws
 * on the view's own thread. setBundle must come before any click.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.TTWAppService;
import com.game.sdk.adapter.MyAdapter;
import com.game.sdk.domain.OnChargerListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.pay.AliPay;
import com.game.sdk.pay.H5Pay;
import com.game.sdk.pay.NowPay;
import com.game.sdk.pay.QibiPay;
import com.game.sdk.pay.WftPay;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.ThreadPoolManager;
import com.game.sdk.util.UserManager;
import com.game.sdk.view.PullRecyclerView;

import org.json.JSONObject;

public class PayDialogView extends LinearLayout implements View.OnClickListener{
	
	private ImageView payBackBtn;
	private TextView userNameTxt;
	private TextView remainderTxt;
	private TextView commodityTxt;
	private TextView gameNameTxt;
	private TextView sumMoneyTxt;
	private PullRecyclerView recyclerView;
	private Button payBtn;
	private Context mContext;
	private BackPayDialogClickListener backPayDialogClickListener;//支付对话框监听接口
	private LinearLayoutManager mLayoutManager;
	private MyAdapter mAdapter;
	/**
	 * Payment parameters supplied by the caller; onClick adds "key" and "callbackurl" to this same
	 * object before handing it to a pay class.
	 */
	private Bundle bundle;
	
	/**
	 * Static, so one listener is shared by every instance; the back button reports cancellation to
	 * it.
	 */
	public static OnPaymentListener paymentListener;
	public static OnChargerListener Chargerlistener;
	
	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
		// Redraws at once, so the bundle should already hold "productname" and "money"; the
		// constructor has inflated the widgets by now.
		initData();
	}

	public PayDialogView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * The layout is chosen once, from the orientation at construction time.
	 */
	private void init(Context context){
		this.mContext = context;
		int layoutID =0;
		if (isScreenPORTRAIT()) {
			layoutID = context.getResources().getIdentifier("pay_portrait_layout","layout", context.getPackageName());
		}else{
			layoutID = context.getResources().getIdentifier("pay_landscape_layout","layout", context.getPackageName());
		}
		// Inflating into this LinearLayout must come before initWidget, whose findViewById lookups
		// resolve ids by resource name at runtime.
		LayoutInflater.from(mContext).inflate(layoutID, this);
		initWidget();
	}
	
	@SuppressLint("NewApi")
	private void initWidget(){
		payBackBtn = (ImageView)findViewById(mContext.getResources().getIdentifier("payBackBtn", "id", mContext.getPackageName()));
		userNameTxt = (TextView)findViewById(mContext.getResources().getIdentifier("userNameTxt", "id", mContext.getPackageName()));
		remainderTxt = (TextView)findViewById(mContext.getResources().getIdentifier("remainderTxt", "id", mContext.getPackageName()));
		commodityTxt = (TextView)findViewById(mContext.getResources().getIdentifier("commodityTxt", "id", mContext.getPackageName()));
		gameNameTxt = (TextView)findViewById(mContext.getResources().getIdentifier("gameNameTxt", "id", mContext.getPackageName()));
		sumMoneyTxt = (TextView)findViewById(mContext.getResources().getIdentifier("sumMoneyTxt", "id", mContext.getPackageName()));
		recyclerView = (PullRecyclerView)findViewById(mContext.getResources().getIdentifier("recyclerView", "id", mContext.getPackageName()));
		payBtn = (Button)findViewById(mContext.getResources().getIdentifier("payBtn", "id", mContext.getPackageName()));

		
		payBackBtn.setOnClickListener(this);
		payBtn.setOnClickListener(this);
//		加载支持的支付列表数据
		//加载recyclerView-----------------
		int size = TTWAppService.channels.size();
		// With four or fewer channels the list is sized to fit them: 3 channels give 3*85 = 255 as
		// the first setLayout argument. With more channels the layout's own size is kept and the
		// list scrolls.
		if (size<=4) {
			int wdp = size*85;
			recyclerView.setLayout(wdp, 0);
		}
        // 设置LinearLayoutManager
		mLayoutManager = new LinearLayoutManager(getContext());
		// 设置固定大小
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        //初始化自定义的适配器
        mAdapter = new MyAdapter(mContext,TTWAppService.channels);
        //为mRecyclerView设置适配器
        recyclerView.setAdapter(mAdapter);
        
        //为mAdapter设置监听
        mAdapter.setOnItemClickLitener(new MyAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				// Toggles the tapped item's payItemCB marker between GONE and VISIBLE; an
				// INVISIBLE marker is left as it is.
				View v = view.findViewById(mContext.getResources().getIdentifier("payItemCB", "id", mContext.getPackageName()));
				if (v.getVisibility()==View.GONE) {
					v.setVisibility(View.VISIBLE);
				}else if (v.getVisibility()==View.VISIBLE) {
					v.setVisibility(View.GONE);
				}
			}
		});
        SharedPreferences sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Scrolls to the channel saved under pay_position by the last pay press, or to 0 on first
        // use.
        recyclerView.smoothScrollToPosition(sp.getInt("pay_position", 0));
        //-------------------------------
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				initData();
			}
		}
	};
	
	
	private void initData() {
		// Nothing is drawn while no user is logged in; the fields keep the layout's text.
		if (UserManager.getInstance(mContext).checkLogin()) {
			//显示用户名和剩余额
			userNameTxt.setText(UserManager.getInstance(mContext).getUserInfo().username);
			// Shows the cached TTWAppService.ttb, which setVisibility refreshes.
			remainderTxt.setText(TTWAppService.ttb+"奇币");
			//显示商品名称
			commodityTxt.setText(bundle.getString("productname"));
			//显示合计价格            
			String content = getContext().getResources().getString(mContext.getResources().getIdentifier("sum_money", "string", mContext.getPackageName()));
			// Formats the sum_money string resource with the integer "money" from the bundle.
			String mText = String.format(content, bundle.getInt("money"));
			SpannableStringBuilder builder = new SpannableStringBuilder(mText);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			// Colours from index 5 to the end red, so the first five characters of the formatted
			// text keep the default colour.
			builder.setSpan(redSpan, 5, mText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sumMoneyTxt.setText(builder);
			gameNameTxt.setText(getCurrentApplicationName(mContext));
			
			
		}
	}

	@Override
	public void onClick(View v) {
		// Both guards run before the button is identified, so without network or a bundle even the
		// back button only shows a toast.
		if (!NetworkImpl.isNetWorkConneted(mContext)) {
			Toast.makeText(mContext, "网络连接错误，请检查当前网络状态！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (bundle == null) {
			Toast.makeText(mContext, "支付bundle不能为空！", Toast.LENGTH_LONG).show();
			return;
		}
		// Back sends code 2 with the bundle's money to the static paymentListener, then finishes
		// mContext, which must be an Activity for the cast.
		if (v.getId()==payBackBtn.getId()) {
			PaymentErrorMsg msg_e = new PaymentErrorMsg();
			msg_e.code = 2;
			msg_e.msg  = "支付取消";
			msg_e.money = bundle.getInt("money"); 
			paymentListener.paymentError(msg_e);
			((Activity)mContext).finish();
		}else if (v.getId()==payBtn.getId()) {
			// getCurrentViewHolder is null until the adapter has a selection, so the user is asked
			// to pick a method.
			if (mAdapter.getCurrentViewHolder()==null) {
				Toast.makeText(mContext, "请选择要支付的方式！", Toast.LENGTH_LONG).show();
			}else{
				String parent_key = mAdapter.getCurrentViewHolder().parent_key;
				String key = mAdapter.getCurrentViewHolder().key;
				String clent_flag = mAdapter.getCurrentViewHolder().clent_flag;
				int position = mAdapter.getCurrentViewHolder().getPosition();
				String name = mAdapter.getCurrentViewHolder().textView.getText().toString();
				String callbackurl = mAdapter.getCurrentViewHolder().callbackurl;
				// The pay classes receive this same bundle, so these two keys tell them which
				// channel and callback to use.
				bundle.putString("key", key);
				bundle.putString("callbackurl", callbackurl);
				SharedPreferences sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("pay_model", name);
				editor.putInt("pay_position",position);
				// commit writes synchronously, so the next construction or setVisibility scroll
				// already sees the new position.
				editor.commit();
				// clent_flag "1" sends every channel through H5Pay whatever its parent_key;
				// otherwise parent_key picks the client, and unknown values start nothing.
				if ("1".equals(clent_flag)) {
					new H5Pay(mContext, bundle);
				}else{
					switch (parent_key) {
					case "alipay":
						new AliPay(mContext, bundle);
						break;
					case "nowpay":
						// Only nowpay keys containing "weixin" need the package checked below;
						// other nowpay keys go straight to NowPay.
						if (key.contains("weixin")) {
							boolean isHavePackage = checkPackage("com.tencent.mm");
							if (!isHavePackage) {
								Toast.makeText(mContext, "您未安装微信客户端", Toast.LENGTH_SHORT).show();
								break;
							}
						}
						new NowPay(mContext, bundle);
						break;
					case "wftpay":
						// wftpay always requires that package; if it is missing the toast is shown
						// and no payment starts.
						boolean isHavePackage = checkPackage("com.tencent.mm");
						if (!isHavePackage) {
							Toast.makeText(mContext, "您未安装微信客户端", Toast.LENGTH_SHORT).show();
							break;
						}
						new WftPay(mContext, bundle);
						break;
					case "ttb":
						String chargeMoney = sumMoneyTxt.getText().toString();
						// Recovers the amount from the displayed total by dropping six leading
						// characters and one trailing character, then converts with ttbrate:
						// digits "30" with ttbrate 10 give 300, so a cached balance of 250 stops
						// the payment here. A middle part that is not an integer throws
						// NumberFormatException.
						int chargeQiBi = Integer.valueOf(chargeMoney.substring(6, chargeMoney.length()-1))*TTWAppService.ttbrate;
						if (chargeQiBi>TTWAppService.ttb) {
							Toast.makeText(mContext, "貌似奇币不够！快去充值吧，骚年!", Toast.LENGTH_SHORT).show();
							break;
						}
						new QibiPay(mContext, bundle);
						break;
					default:
						break;
					}
				}
			}
		
		}
	}
	/**    
	 * 描述：检查包是否存在. 
	 */ 
	public boolean checkPackage(String packageName) {
		// Null or empty names count as absent without asking the PackageManager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// A NameNotFoundException means not installed; GET_UNINSTALLED_PACKAGES also matches
			// apps removed with their data kept.
			mContext.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Every visibility change, hiding included, restores the saved scroll position and queues
		// a balance refresh.
		super.setVisibility(visibility);
		// recyclerView is still null if this runs before initWidget.
		if (recyclerView!=null) {
	        SharedPreferences sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
	        recyclerView.smoothScrollToPosition(sp.getInt("pay_position", 0));
		}
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("a", TTWAppService.appid);
					json.put("b", UserManager.getInstance(mContext).getUserInfo().username);
					// Requests the balance with a JSON body holding appid under "a" and the
					// username under "b", storing the result in the shared TTWAppService.ttb.
					TTWAppService.ttb = GetDataImpl.getInstance(mContext).getTTB(json.toString());
					Message msg = new Message();
					msg.what = 1;
					// Sent only after a successful fetch; any exception, including a missing user,
					// is printed and the display is left unchanged.
					handler.sendMessage(msg);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
    /**
     * 描述：判断是否横竖屏
     * */
    private boolean isScreenPORTRAIT() {
	Configuration mConfiguration = mContext.getResources()
		.getConfiguration();
	int ori = mConfiguration.orientation;
	// Returns true only for ORIENTATION_PORTRAIT; landscape and undefined orientations both select
	// the landscape layout.
	if (ori == Configuration.ORIENTATION_LANDSCAPE) {
	} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
	    return true;
	}
	return false;
    }
    
    private  String getCurrentApplicationName(Context context) {  
        ApplicationInfo applicationInfo = null;  
        PackageManager packageManager = null;  
          
        try {  
        	packageManager = context.getApplicationContext().getPackageManager();  
            // Looks up this app's own ApplicationInfo so its label can be shown in gameNameTxt.
            applicationInfo = packageManager.getApplicationInfo(  
            		context.getPackageName(), 0);  
        } catch (PackageManager.NameNotFoundException e) {  
            applicationInfo = null;  
        }  
          
        String applicationName =  
            (String) packageManager.getApplicationLabel(applicationInfo);  
        return applicationName;  
    } 

    public BackPayDialogClickListener getBackPayDialogClickListener() {
        return backPayDialogClickListener;
    }

    public void setBackPayDialogClickListener(
            BackPayDialogClickListener backPayDialogClickListener) {
        this.backPayDialogClickListener = backPayDialogClickListener;
    }
	
	
}
