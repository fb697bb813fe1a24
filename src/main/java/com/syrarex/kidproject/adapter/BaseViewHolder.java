package com.syrarex.kidproject.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder that forwards clicks and long clicks on the whole row to the listeners given at
 * construction, with the row's layout position. A null listener leaves the row without that
 * handler, so the row's own child views keep their clicks.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

	private RecyclerItemClickListener mClickListener;
	private RecyclerItemLongClickListener mLongClickListener;

	public BaseViewHolder(View itemView, RecyclerItemClickListener clickListener,
			RecyclerItemLongClickListener longClickListener) {
		super(itemView);
		this.mClickListener = clickListener;
		this.mLongClickListener = longClickListener;
		// A listener is attached only when given, so onClick and onLongClick never run with a null
		// one.
		if (clickListener != null) {
			itemView.setOnClickListener(this);
		}
		if (longClickListener != null) {
			itemView.setOnLongClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The layout position can differ from the adapter position while adapter changes are not
		// yet laid out.
		mClickListener.onItemClick(v, getLayoutPosition());
	}

	/**
	 * Consumes the long click, so no plain click follows it.
	 */
	@Override
	public boolean onLongClick(View v) {
		mLongClickListener.onItemLongClick(v, getLayoutPosition());
		return true;
	}
}
