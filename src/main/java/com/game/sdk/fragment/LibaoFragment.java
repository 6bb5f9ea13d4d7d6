/*
 * Shows the game's gift packs. After the view is built, getLibaoList fetches the list off the main
 * thread and then either fills the ListView or shows the empty notice. The request carries the
 * static app and game ids and the current user's uid. The adapter reads mLibaoList, which only
 * grows after a successful fetch.
 */
package com.game.sdk.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.Libao;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包中心：游戏的礼包列表
 */
public class LibaoFragment extends BaseFragment {
	private Context mContext;
	private ListView mLibaoListView;
	private TextView tvNoLibao;
	/**
	 * Shared with LibaoAdapter, and appended to only in onPostExecute.
	 */
	private List<Libao> mLibaoList = new ArrayList<Libao>();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Kept for the background task and the adapter, both of which run after this method
		// returns.
		mContext = getActivity();
		View view = inflater.inflate(getLayoutId("dialog_libao_layout"), null);
		tvNoLibao = (TextView) view.findViewById(getViewId("tv_no_libao"));
		mLibaoListView = (ListView) view.findViewById(getViewId("libao_listiew"));
		view.findViewById(getViewId("iv_close_liabo_dialog")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close finishes the whole hosting activity, not only this fragment.
				getActivity().finish();
			}
		});
		getLibaoList();
		return view;
	}

	private void getLibaoList() {
		new AsyncTask<Void, Void, List<Libao>>() {
			@Override
			protected List<Libao> doInBackground(Void... params) {
				JSONObject json = new JSONObject();
				try {
					json.put("a", TTWAppService.appid);
					json.put("b", TTWAppService.gameid);
					// The uid is read from UserManager's user info at request time, on the
					// background thread.
					json.put("c", UserManager.getInstance(mContext).getUserInfo().uid);
					json.put("d", 1);
					json.put("e", "10");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Gives null when the request fails or the answer's code isn't 1, and
				// onPostExecute shows that as the empty state.
				return GetDataImpl.getInstance(mContext).getGameLibao(json.toString());
			}

			@Override
			protected void onPostExecute(List<Libao> result) {
				// An empty but non-null list still hides the notice and shows an empty list.
				if (result != null) {
					tvNoLibao.setVisibility(View.GONE);
					mLibaoListView.setVisibility(View.VISIBLE);
					mLibaoList.addAll(result);
					// A new adapter is set on each success rather than notifying an existing one.
					mLibaoListView.setAdapter(new LibaoAdapter());
				} else {
					tvNoLibao.setVisibility(View.VISIBLE);
					mLibaoListView.setVisibility(View.GONE);
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	class LibaoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mLibaoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mLibaoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a row view when the ListView passes one back; all three fields are set every
			// time, so no old values show through.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(getLayoutId("libao_list_item"), null);
			}
			Libao libao = mLibaoList.get(position);
			// Glide loads the icon from its address into the row's image view.
			Glide.with(mContext).load(libao.icon).into((ImageView) convertView.findViewById(getViewId("iv_libao_icon")));
			((TextView) convertView.findViewById(getViewId("tv_libao_title"))).setText(libao.title);
			((TextView) convertView.findViewById(getViewId("tv_libao_residue"))).setText(libao.content);
			return convertView;
		}
	}
}
