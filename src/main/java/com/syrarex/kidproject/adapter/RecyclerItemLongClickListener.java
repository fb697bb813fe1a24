package com.syrarex.kidproject.adapter;

import android.view.View;

/**
 * Long click on a RecyclerView row, forwarded by BaseViewHolder with the row's position.
 */
public interface RecyclerItemLongClickListener {
	/**
	 * position is the row's layout position, which may lag behind adapter changes.
	 */
	void onItemLongClick(View view, int position);
}
