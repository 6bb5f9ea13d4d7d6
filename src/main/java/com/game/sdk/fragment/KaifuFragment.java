/*
 * Shows the server-opening list (Kaifu) for the current app and game. initView resolves views by
 * resource name, colours the start of the hint text, wires the close icon and starts getKaifuList.
 * getKaifuList sends appid and gameid in the background and then, on the main thread, either fills
 * mKaifuList and attaches a KaifuAdapter or shows the empty-state label. The adapter reads
 * mKaifuList directly and reuses rows through ViewHolder.
 */
package com.game.sdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.Kaifu;
import com.game.sdk.util.GetDataImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class KaifuFragment extends BaseFragment {
	/**
	 * Kept so the background request and the adapter can use the activity without calling
	 * getActivity again.
	 */
	private Context mContext;

	private ImageView ivClose;
	private ListView mKaifuListView;
	private KaifuAdapter mKaifuAdapter;

	private TextView tvNoKaifu;
	private TextView tvKaifuTishi;

	/**
	 * Backing list for KaifuAdapter; filled once by addAll when the request returns a list.
	 */
	private List<Kaifu> mKaifuList;

	private String tishi = "";

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		int layout_id = getLayoutId("dialog_kaifu_layout");
		View kaifuView = inflater.inflate(layout_id, null);
		initView(kaifuView);
		return kaifuView;
	}

	private void initView(View view) {
		mContext = getActivity();
		mKaifuList = new ArrayList<Kaifu>();

		tishi = getActivity().getString(
				getActivity().getResources().getIdentifier("kaifu_tishi", "string", getActivity().getPackageName()));

		ivClose = (ImageView) view.findViewById(getActivity().getResources().getIdentifier("iv_close_kaifu_dialog",
				"id", getActivity().getPackageName()));
		tvNoKaifu = (TextView) view.findViewById(getActivity().getResources().getIdentifier("tv_no_kaifu_title", "id",
				getActivity().getPackageName()));
		tvKaifuTishi = (TextView) view.findViewById(getActivity().getResources().getIdentifier("tv_kaifu_title_tishi",
				"id", getActivity().getPackageName()));

		mKaifuListView = (ListView) view.findViewById(getActivity().getResources().getIdentifier("kaifu_listiew", "id",
				getActivity().getPackageName()));

		SpannableString spannableString = new SpannableString(tishi);

		ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#0ED419"));
		// Colours characters 0 to 4 green; tishi must be at least five characters long or setSpan
		// throws IndexOutOfBoundsException.
		spannableString.setSpan(greenSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvKaifuTishi.setText(spannableString);

		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// The request is started while onCreateView is still running, so the list appears only
		// once the response arrives.
		getKaifuList();

	}

	private void getKaifuList() {
		new AsyncTask<Void, Void, List<Kaifu>>() {
			@Override
			protected List<Kaifu> doInBackground(Void... params) {
				JSONObject json = new JSONObject();
				// Stays null if building the JSON throws, and is otherwise whatever getGameKaifu
				// returns.
				List<Kaifu> gameKaifu = null;
				try {
					json.put("a", TTWAppService.appid);
					json.put("b", TTWAppService.gameid);
					gameKaifu = GetDataImpl.getInstance(mContext).getGameKaifu(
							json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return gameKaifu;
			}

			@Override
			protected void onPostExecute(List<Kaifu> result) {
				super.onPostExecute(result);
				// Only null selects the empty-state label; an empty list still shows the list view
				// with no rows and the hint visible.
				if (result != null) {
					tvNoKaifu.setVisibility(View.GONE);
					mKaifuListView.setVisibility(View.VISIBLE);
					mKaifuList.addAll(result);
					// The adapter is created after addAll, so its first getCount already sees
					// every item.
					mKaifuAdapter = new KaifuAdapter();
					mKaifuListView.setAdapter(mKaifuAdapter);
					 tvKaifuTishi.setVisibility(View.VISIBLE);
				} else {
					tvNoKaifu.setVisibility(View.VISIBLE);
					mKaifuListView.setVisibility(View.GONE);
					tvKaifuTishi.setVisibility(View.GONE);
				}
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());

	}

	class KaifuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mKaifuList.size();
		}

		@Override
		public Object getItem(int position) {
			return mKaifuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its views looked up only when no recycled row is offered;
			// otherwise the holder stored in the tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						mContext.getResources().getIdentifier("kaifu_list_item", "layout", mContext.getPackageName()),
						null);
				holder.icon = (ImageView) convertView.findViewById(mContext.getResources().getIdentifier("iv_kaifu_icon",
						"id", mContext.getPackageName()));
				holder.time = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("tv_kaifu_time",
						"id", mContext.getPackageName()));
				holder.server = (TextView) convertView.findViewById(mContext.getResources().getIdentifier(
						"tv_kaifu_sever", "id", mContext.getPackageName()));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Glide loads the item's icon into the row image, replacing whatever a recycled row
			// showed.
			Glide.with(mContext).load(mKaifuList.get(position).icon).into(holder.icon);
			// The time is followed by spaces and a bar that separate it from the server name in
			// the row.
			holder.time.setText(mKaifuList.get(position).open_time + "   |");
			// Concatenating with "" turns the value into text, so a null server_name is shown as
			// "null".
			holder.server.setText(mKaifuList.get(position).server_name + "");
			return convertView;
		}

	}

	/**
	 * Holds one row's three views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView icon;
		TextView time;
		TextView server;
	}

}
