package com.syrarex.kidproject.adapter;

import android.view.View;

/**
 * Click on a RecyclerView row, forwarded by BaseViewHolder with the row's position.
 */
public interface RecyclerItemClickListener {
	/**
	 * position is the row's layout position, which may lag behind adapter changes.
	 */
	void onItemClick(View view, int position);
}
