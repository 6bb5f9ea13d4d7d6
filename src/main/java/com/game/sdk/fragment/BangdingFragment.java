/*
 * Shows a two-button prompt during login. One button sends the hosting SDKLoginActivity to
 * goBangdingPhone, and the other closes the activity. The login and float listener fields are only
 * stored and returned by their accessors; nothing in this fragment calls them.
 */
package com.game.sdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.ui.SDKLoginActivity;

/**
 * 绑定提示页面
 */
public class BangdingFragment extends BaseFragment {

    private Button liJiBangDingBtn;
    private Button shaoHouBangDingBtn;
	private OnLoginListener loginListener;
	private TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;

    public BangdingFragment() {
    }
    
	public static final BangdingFragment newInstance(){
		return new BangdingFragment();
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


	public void setOnLoginFloatShowListener(
			TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener) {
		this.onLoginFloatShowListener = onLoginFloatShowListener;
	}

	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	// The layout is found by name and inflated without a parent, so any layout params from the
    	// XML root are not applied.
    	int layout_id = getLayoutId("bangding_view_layout");
    	View bindingView = inflater.inflate(layout_id, null);
    	initView(bindingView);
        return bindingView;
    }

    private void initView(View bindingView) {
    	liJiBangDingBtn = (Button) bindingView.findViewById(getViewId("liJiBangDingBtn"));
    	shaoHouBangDingBtn = (Button) bindingView.findViewById(getViewId("shaoHouBangDingBtn"));
    	
    	// This cast requires the fragment to be hosted by SDKLoginActivity.
    	liJiBangDingBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {   
				((SDKLoginActivity)getActivity()).goBangdingPhone();
				}
		});
    	
    	// This finishes the whole activity rather than removing the fragment, which ends the login
    	// screen flow.
    	shaoHouBangDingBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
    }
    
}
