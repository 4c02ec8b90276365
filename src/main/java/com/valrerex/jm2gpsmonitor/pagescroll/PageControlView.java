/*
 * Draws one dot per page of a ScrollLayout and highlights the current page. Binding reads the page
 * count once, draws the dots, then registers a listener that redraws them on every page change; it
 * takes the layout's single OnScreenChangeListener slot, replacing any listener set there before.
 */
package com.valrerex.jm2gpsmonitor.pagescroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrerex.jm2gpsmonitor.R;

/**
 * 分页指示：每页一个圆点，当前页高亮
 */
public class PageControlView extends LinearLayout {
	private int count;

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
		this.count = scrollViewGroup.getChildCount();
		generatePageControl(scrollViewGroup.getCurScreen());
		scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {
			public void onScreenChange(int currentIndex) {
				generatePageControl(currentIndex);
			}
		});
	}

	/**
	 * Rebuilds every dot from scratch on each call; an index outside 0 to count-1 leaves all dots
	 * plain.
	 */
	private void generatePageControl(int currentIndex) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setImageResource(i == currentIndex ? R.drawable.page_indicator_focused : R.drawable.page_indicator);
			addView(imageView);
		}
	}
}
