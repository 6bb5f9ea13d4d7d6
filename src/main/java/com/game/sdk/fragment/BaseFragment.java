/*
 * Base for the SDK fragments: looks up resources by name in the host app's package and shows
 * toasts.
 */
package com.game.sdk.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * 登录页各Fragment的基类：按名字取资源id，提示
 */
public class BaseFragment extends Fragment {

	/**
	 * Needs an attached activity; getIdentifier returns 0 when no resource has that name and type.
	 */
	private int getIdentifier(String name, String type) {
		return getActivity().getResources().getIdentifier(name, type, getActivity().getPackageName());
	}

	public int getLayoutId(String name) {
		return getIdentifier(name, "layout");
	}

	public int getViewId(String name) {
		return getIdentifier(name, "id");
	}

	public int getStringId(String name) {
		return getIdentifier(name, "string");
	}

	public int getDrawableId(String name) {
		return getIdentifier(name, "drawable");
	}

	public void makeToastShort(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	public void makeToastLong(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}
}
