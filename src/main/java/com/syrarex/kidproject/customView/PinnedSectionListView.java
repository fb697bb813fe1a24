package com.syrarex.kidproject.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the section header of the rows on screen pinned at its top. Section
 * headers are the rows whose view type the adapter reports as pinned; the next header pushes the
 * pinned one up as it scrolls in. The pinned copy is only drawn and takes no touches.
 */
public class PinnedSectionListView extends ListView {

	/**
	 * Adapter of a PinnedSectionListView: tells which view types are section headers.
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	/** Copy of the header drawn at the top, or null when no header is above the first row. */
	private View pinnedView;
	private int pinnedPosition = -1;
	/** How far the next header has pushed the pinned one up, 0 or negative. */
	private int pinnedOffset;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updatePinnedView(firstVisibleItem, visibleItemCount);
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		pinnedView = null;
		pinnedPosition = -1;
		super.setAdapter(adapter);
	}

	/**
	 * The adapter's data may have changed, so the pinned copy is rebuilt on every layout.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		pinnedPosition = -1;
		updatePinnedView(getFirstVisiblePosition(), getChildCount());
	}

	private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
		ListAdapter adapter = getAdapter();
		if (!(adapter instanceof PinnedSectionListAdapter) || adapter.getCount() == 0) {
			pinnedView = null;
			return;
		}
		PinnedSectionListAdapter pinnedAdapter = (PinnedSectionListAdapter) adapter;
		int section = firstVisibleItem;
		while (section >= 0 && !isPinned(pinnedAdapter, section)) {
			section--;
		}
		if (section < 0) {
			pinnedView = null;
			pinnedPosition = -1;
			invalidate();
			return;
		}
		if (section != pinnedPosition || pinnedView == null) {
			pinnedView = createPinnedView(pinnedAdapter, section);
			pinnedPosition = section;
		}

		// The next header on screen pushes the pinned one up once it reaches its bottom edge.
		pinnedOffset = 0;
		for (int i = 1; i < visibleItemCount; i++) {
			if (isPinned(pinnedAdapter, firstVisibleItem + i)) {
				View next = getChildAt(i);
				if (next != null) {
					int nextTop = next.getTop() - getPaddingTop();
					if (nextTop < pinnedView.getHeight()) {
						pinnedOffset = nextTop - pinnedView.getHeight();
					}
				}
				break;
			}
		}
		invalidate();
	}

	private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
		return position < adapter.getCount() && adapter.isItemViewTypePinned(adapter.getItemViewType(position));
	}

	private View createPinnedView(PinnedSectionListAdapter adapter, int position) {
		View view = adapter.getView(position, null, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null && params.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		}
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedView != null) {
			canvas.save();
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
			canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
			pinnedView.draw(canvas);
			canvas.restore();
		}
	}
}
