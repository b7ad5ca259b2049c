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

	public RecyclerView recyclerView;

	public SelectionListener listener;

	public boolean enabled=true;

	public ExposureTracker() {
		enabled=true;
	}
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
						if (newState != 0 && newState != 1 && newState != 2)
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
				boolean isShown = recyclerView.isShown();
				if(isShown) {
					Rect visibleRect = new Rect();
					boolean viewVisible = this.recyclerView.getGlobalVisibleRect(visibleRect);
					if(viewVisible) {
						try {
							RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
							int[] findValPos = new int[2];
							int findDirection = -1;
							if(layoutManager instanceof LinearLayoutManager) {
								findValPos = new int[]{((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition(), ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition()};
								findDirection = ((LinearLayoutManager)layoutManager).getOrientation();
							} else if(layoutManager instanceof GridLayoutManager) {
								findValPos = new int[]{((GridLayoutManager)layoutManager).findFirstVisibleItemPosition(), ((GridLayoutManager)layoutManager).findLastVisibleItemPosition()};
								findDirection = ((GridLayoutManager)layoutManager).getOrientation();
							} else if(layoutManager instanceof StaggeredGridLayoutManager) {
								int spanCount = ((StaggeredGridLayoutManager)layoutManager).getSpanCount();
								int[] startPositionValue = new int[spanCount];
								int endPositionSpanCount = ((StaggeredGridLayoutManager)layoutManager).getSpanCount();
								int[] endPositionValue = new int[endPositionSpanCount];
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

								for(int index = 1; index < endPositionSpanCount; ++index) {
									int onSpanEndPosition = endPositionValue[index];
									if(finalEndPosition < onSpanEndPosition) {
										finalEndPosition = onSpanEndPosition;
									}
								}

								findValPos = new int[]{startPosition, finalEndPosition};
								findDirection = ((StaggeredGridLayoutManager)layoutManager).getOrientation();
							}

							if(findValPos.length >= 2) {
								int findValHead = findValPos[0];

								for(int findValTail = findValPos[1]; findValHead <= findValTail; ++findValHead) {
									View holder = layoutManager.findViewByPosition(findValHead);
									reportItemVisibility(holder, findValHead, findDirection);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}



	}

	public final void reportItemVisibility(View holder, int index, int orientation) {
		if(holder != null){

			if(holder.getVisibility() == View.VISIBLE) {
				boolean isShown = holder.isShown();
				if(isShown) {
					Rect visibleRect = new Rect();
					boolean viewVisible = holder.getGlobalVisibleRect(visibleRect);
					if(viewVisible) {
						Rect rect = new Rect();
						boolean isRect = holder.getGlobalVisibleRect(rect);
						// counts as visible when more than 30% shows along the scroll axis
						boolean stuff = orientation == 1 && (double)rect.height() > (double)holder.getMeasuredHeight() * 0.3D;
						boolean thing = orientation == 0 && (double)rect.width() > (double)holder.getMeasuredWidth() * 0.3D;
						boolean result = stuff || thing;
						if(!isRect || !this.enabled || !result){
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
