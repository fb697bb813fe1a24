/*
 * Holds the views of one timeline row, found by id in the inflated layout. The common views are
 * looked up for both layouts. The SOS label and record layout are looked up only for LEFT_SIDE,
 * and the resend button and read label only for RIGHT_SIDE, so the other side's fields stay null.
 * The adapter reads side-specific fields only under the same sender test that picks the view type.
 */
package com.syrarex.kidproject.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrarex.kidproject.R;

public class InteractiveViewHolder extends BaseViewHolder {

	public TextView tvDate;
	public ImageView ivHead;
	public TextView tvNickName;
	public LinearLayout llMsg;
	public TextView tvMsg;
	public ImageView ivRecord;
	public TextView tvLen;
	public TextView tvReload;
	public ProgressBar progress;
	
	public TextView tvSos;//only left side has this;
	public LinearLayout llLayoutReord;//left side
	public ImageButton ibResend;//right side
	public TextView tvIsRead;//right side

	public InteractiveViewHolder(View v, int viewType,
			RecyclerItemClickListener recyclerItemClickListener,
			RecyclerItemLongClickListener mRecyclerItemLongClickListener) {
		// The adapter passes no click listeners; row clicks are set on each bind instead.
		super(v, recyclerItemClickListener, mRecyclerItemLongClickListener);
		tvDate = (TextView) v.findViewById(R.id.tv_date);
		ivHead = (ImageView) v.findViewById(R.id.iv_head);
		tvNickName= (TextView) v.findViewById(R.id.tv_nickname);
		llMsg = (LinearLayout) v.findViewById(R.id.ll_msg);
		tvMsg= (TextView) v.findViewById(R.id.tv_msg);
		ivRecord = (ImageView) v.findViewById(R.id.iv_record);
		tvLen = (TextView) v.findViewById(R.id.tv_record_len);
		tvReload = (TextView) v.findViewById(R.id.tv_reload);
		progress = (ProgressBar) v.findViewById(R.id.progress);
		
		if(viewType == InteractiveAdapter.LEFT_SIDE){
			tvSos = (TextView) v.findViewById(R.id.tv_sos);
			llLayoutReord = (LinearLayout) v.findViewById(R.id.ll_layout_record);
		}
		if(viewType == InteractiveAdapter.RIGHT_SIDE){
			ibResend = (ImageButton) v.findViewById(R.id.ib_resend);
			tvIsRead = (TextView) v.findViewById(R.id.tv_isread);
		}
	}
}
