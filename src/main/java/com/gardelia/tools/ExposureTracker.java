/*
 * Reports which RecyclerView items are on screen. attach stores a listener and registers a scroll
 * listener that calls reportVisibleItems on each scroll and each scroll-state change.
 * reportVisibleItems asks the layout manager for the first and last visible positions, merging
 * per-span values for staggered grids. It then passes each item view in that range to
 * reportItemVisibility. An item counts as visible only when tracking is enabled and more than 30%
 * of its measured size along the scroll axis is on screen.
 */
package com.gardelia.tools;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public final class ExposureTracker {

	public interface SelectionListener {

		void onVisibilityChanged(int position, boolean visible);
	}

	/**
	 * Set by attach; while it is null, reportVisibleItems does nothing.
	 */
	public RecyclerView recyclerView;

	/**
	 * Must be set before any report, because reportItemVisibility calls it without a null check.
	 */
	public SelectionListener listener;

	/**
	 * When false, every item that reaches the size check is reported as not visible rather than
	 * skipped.
	 */
	public boolean enabled=true;

	public ExposureTracker() {
		enabled=true;
	}
	/**
	 * The scroll listener is only added when the list is VISIBLE at attach time. Each further
	 * attach call adds another listener, and each of them reports.
	 */
	public final void attach(RecyclerView recyclerView, SelectionListener listener) {
		this.listener = listener;
		this.recyclerView = recyclerView;
		if(this.recyclerView!=null){
			if(recyclerView.getVisibility() == View.VISIBLE) {

				recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
					public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
						reportVisibleItems();
					}

					public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
						// IDLE, DRAGGING and SETTLING are RecyclerView's scroll states, so every
						// state change reaches reportVisibleItems.
						if (newState != RecyclerView.SCROLL_STATE_IDLE && newState != RecyclerView.SCROLL_STATE_DRAGGING && newState != RecyclerView.SCROLL_STATE_SETTLING)
							return;
						reportVisibleItems();
					}
				});
			}
		}

	}

	@SuppressLint("WrongConstant")
	public final void reportVisibleItems() {
		if(recyclerView != null){

			if(recyclerView.getVisibility() == View.VISIBLE) {
				// isShown also requires every ancestor to be visible. getGlobalVisibleRect below
				// returns false when the list is entirely off screen.
				boolean isShown = recyclerView.isShown();
				if(isShown) {
					Rect visibleRect = new Rect();
					boolean viewVisible = this.recyclerView.getGlobalVisibleRect(visibleRect);
					if(viewVisible) {
						try {
							RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
							int[] range = new int[2];
							// For an unrecognised layout manager, orientation stays -1 and range
							// stays {0, 0}. Position 0 is still checked, but with no matching axis
							// it is reported as not visible.
							int orientation = -1;
							if(layoutManager instanceof LinearLayoutManager) {
								range = new int[]{((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition(), ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition()};
								orientation = ((LinearLayoutManager)layoutManager).getOrientation();
							} else if(layoutManager instanceof GridLayoutManager) {
								range = new int[]{((GridLayoutManager)layoutManager).findFirstVisibleItemPosition(), ((GridLayoutManager)layoutManager).findLastVisibleItemPosition()};
								orientation = ((GridLayoutManager)layoutManager).getOrientation();
							} else if(layoutManager instanceof StaggeredGridLayoutManager) {
								// Each span reports its own first and last positions. The range
								// takes the smallest first and the largest last; for example,
								// firsts {4, 2} and lasts {9, 11} give 2..11.
								int spanCount = ((StaggeredGridLayoutManager)layoutManager).getSpanCount();
								int[] startPositionValue = new int[spanCount];
								int[] endPositionValue = new int[spanCount];
								((StaggeredGridLayoutManager)layoutManager).findFirstVisibleItemPositions(startPositionValue);
								((StaggeredGridLayoutManager)layoutManager).findLastVisibleItemPositions(endPositionValue);
								int startPosition = startPositionValue[0];
								int finalEndPosition = endPositionValue[0];

								for(int index = 1; index < spanCount; ++index) {
									int onePositionValue = startPositionValue[index];
									if(startPosition > onePositionValue) {
										startPosition = onePositionValue;
									}
								}

								for(int index = 1; index < spanCount; ++index) {
									int onSpanEndPosition = endPositionValue[index];
									if(finalEndPosition < onSpanEndPosition) {
										finalEndPosition = onSpanEndPosition;
									}
								}

								range = new int[]{startPosition, finalEndPosition};
								orientation = ((StaggeredGridLayoutManager)layoutManager).getOrientation();
							}

							if(range.length >= 2) {
								int position = range[0];

								// Every position in the inclusive range is checked; a position
								// with no view yields null, which reportItemVisibility ignores.
								for(int last = range[1]; position <= last; ++position) {
									View holder = layoutManager.findViewByPosition(position);
									reportItemVisibility(holder, position, orientation);
								}
							}
						} catch (Exception e) {
							// Exceptions from the layout manager or the listener are printed, so
							// scrolling carries on.
							e.printStackTrace();
						}
					}
				}
			}
		}



	}

	/**
	 * Only a visible, shown item with some on-screen area gets a callback. An item failing any of
	 * these checks gets no call at all, not a false.
	 */
	public final void reportItemVisibility(View holder, int index, int orientation) {
		if(holder != null){

			if(holder.getVisibility() == View.VISIBLE) {
				boolean isShown = holder.isShown();
				if(isShown) {
					Rect visibleRect = new Rect();
					boolean viewVisible = holder.getGlobalVisibleRect(visibleRect);
					if(viewVisible) {
						Rect rect = new Rect();
						boolean hasRect = holder.getGlobalVisibleRect(rect);
						// counts as visible when more than 30% shows along the scroll axis
						boolean shownVertically = orientation == RecyclerView.VERTICAL && rect.height() > holder.getMeasuredHeight() * 0.3D;
						boolean shownHorizontally = orientation == RecyclerView.HORIZONTAL && rect.width() > holder.getMeasuredWidth() * 0.3D;
						// Only the axis matching the layout orientation counts. A 200px tall item
						// in a vertical list needs more than 60px of visible height; exactly 60px
						// reports false.
						boolean shownEnough = shownVertically || shownHorizontally;
						if(!hasRect || !this.enabled || !shownEnough){
							listener.onVisibilityChanged(index,false);
						} else{
							listener.onVisibilityChanged(index,true);
						}
					}
				}
			}

		}

	}
}
