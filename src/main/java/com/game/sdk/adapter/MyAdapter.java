/*
 * Shows a list of ChannelMessage payment channels as RecyclerView rows and keeps one row marked as
 * selected, with layouts, drawables and view ids looked up by name through getIdentifier. At bind
 * time the selected row is the one whose name equals the "pay_model" string in the private
 * "config" preferences. After a click, the selected row is the one just clicked. The adapter
 * remembers the marked holder in currentViewHolder, so a click can unmark the previous row before
 * marking the new one. Each ViewHolder keeps copies of its channel's keys and callback URL, so
 * callers can read the choice from getCurrentViewHolder without going back to the list.
 */
package com.game.sdk.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.sdk.domain.ChannelMessage;

import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list are what
     * getItemCount and onBindViewHolder see.
     */
    private List<ChannelMessage> mDataset;
    private Context mContext;
    private ViewHolder currentViewHolder = null;
    /**
     * Read again on every bind, so a new "pay_model" value shows up as soon as rows are rebound.
     */
    private SharedPreferences sp = null;

    public MyAdapter(Context context, List<ChannelMessage> channels) {
        this.mContext = context;
        this.mDataset = channels;
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = View.inflate(viewGroup.getContext(), mContext.getResources().getIdentifier("pay_item_layout", "layout",  mContext.getPackageName()), null);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Copies the channel values onto the holder, so the selected holder alone carries what a
        // caller needs after a click.
        viewHolder.parent_key = mDataset .get(position).parent_key;
        viewHolder.key = mDataset .get(position).key;
        viewHolder.clent_flag = mDataset .get(position).clent_flag;
        viewHolder.textView.setText(mDataset.get(position).name);
        Glide.with(mContext).load(mDataset.get(position).icon).skipMemoryCache(false).into(viewHolder.imageView);
        viewHolder.callbackurl = mDataset.get(position).callbackurl;
        // The comparison is exact and case-sensitive, and a null channel name simply does not
        // match. If several names match, the last row bound becomes currentViewHolder.
        if (sp.getString("pay_model", "").equals(mDataset.get(position).name)) {
            viewHolder.checkIV.setVisibility(View.VISIBLE);
            viewHolder.itemLayout.setBackgroundResource(mContext.getResources().getIdentifier("pay_item_stroke_line_bg", "drawable", mContext.getPackageName()));
            currentViewHolder = viewHolder;
        } else {
            // A recycled holder that now shows a non-matching channel must stop being tracked.
            // Otherwise getCurrentViewHolder would return a row displaying some other channel.
            if (currentViewHolder == viewHolder) {
                currentViewHolder = null;
            }
            viewHolder.checkIV.setVisibility(View.GONE);
            viewHolder.itemLayout.setBackgroundResource(mContext.getResources().getIdentifier("pay_item_bg", "color", mContext.getPackageName()));
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Returns the tracked holder, or null when no row is bound as selected and none has been
     * clicked.
     */
    public ViewHolder getCurrentViewHolder(){
        if (currentViewHolder == null) {
            return null;
        } else {
            return currentViewHolder;
        }
    }

    /**
     * Only replaces the tracked holder. The check marks and backgrounds are left as they are, so
     * callers must keep the visuals in step themselves.
     */
    public void setCurrentViewHolder(ViewHolder currentViewHolder) {
        this.currentViewHolder = currentViewHolder;
    }

    /**
     * An inner, non-static class, so the click handler can reach mContext, currentViewHolder and
     * mOnItemClickLitener of the adapter that created it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView textView;
        public ImageView imageView;
        public RelativeLayout itemLayout;
        public ImageView checkIV;
        /**
         * These stay empty strings until onBindViewHolder copies a channel's values in.
         */
        public String parent_key = "";
        public String key = "";
        public String clent_flag = "";
        public String callbackurl = "";

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(mContext.getResources().getIdentifier("payItemTxt", "id",  mContext.getPackageName()));
            checkIV = (ImageView) itemView.findViewById(mContext.getResources().getIdentifier("payItemCB", "id",  mContext.getPackageName()));
            imageView = (ImageView) itemView.findViewById(mContext.getResources().getIdentifier("payItemIcon", "id",  mContext.getPackageName()));
            itemLayout = (RelativeLayout) itemView.findViewById(mContext.getResources().getIdentifier("payItemLayout", "id",  mContext.getPackageName()));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unmarks the previous row only while its check mark is still showing.
                    if (currentViewHolder != null && currentViewHolder.checkIV.getVisibility() == View.VISIBLE) {
                        currentViewHolder.checkIV.setVisibility(View.GONE);
                        currentViewHolder.itemLayout.setBackgroundResource(mContext.getResources().getIdentifier("pay_item_bg", "color", mContext.getPackageName()));
                    }
                    // With no listener set, a click unmarks the previous row but marks nothing.
                    // The listener runs before currentViewHolder changes, so inside the callback
                    // getCurrentViewHolder still returns the previous selection.
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(itemView, getPosition());
                        currentViewHolder = MyAdapter.ViewHolder.this;
                        currentViewHolder.checkIV.setVisibility(View.VISIBLE);
                        currentViewHolder.itemLayout.setBackgroundResource(mContext.getResources().getIdentifier("pay_item_stroke_line_bg", "drawable", mContext.getPackageName()));
                    }

                }
            });
        }
    }
    public interface OnItemClickLitener{
        void onItemClick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    /**
     * Must be set before rows are clicked, or clicks never move the selection.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
