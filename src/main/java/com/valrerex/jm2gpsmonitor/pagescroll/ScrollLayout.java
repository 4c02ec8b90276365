/*
 * Lays its children side by side, each as wide as the layout, and scrolls so one whole child shows
 * at a time. A drag moves the content with the finger; on release snapToScreen picks a page from
 * the fling speed or the nearest page, starts a Scroller animation that computeScroll advances
 * each frame, and updates mCurScreen. Both listeners hear only of real page changes.
 */
package com.valrerex.jm2gpsmonitor.pagescroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 分页滑动容器：子 View 横向并排，每次显示一页，拖动或快速滑动后停在整页上
 */
public class ScrollLayout extends ViewGroup {
	private static final int SNAP_VELOCITY = 600;

	public interface OnScreenChangeListener {
		void onScreenChange(int currentIndex);
	}

	public interface OnScreenChangeListenerDataLoad {
		void onScreenChange(int currentIndex);
	}

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private float mLastMotionX;
	private OnScreenChangeListener onScreenChangeListener;
	private OnScreenChangeListenerDataLoad onScreenChangeListenerDataLoad;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Keeps the current page in view after any relayout; with width 480 and page 2 the scroll
		// lands at 960.
		scrollTo(mCurScreen * width, 0);
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	public void snapToScreen(int whichScreen) {
		// Clamps to a valid page: with 3 children, 5 becomes 2 and -1 becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The animation lasts 2 ms per pixel moved, so a 240 px snap takes 480 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
		// Snapping back to the same page still animates but notifies no listener.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (onScreenChangeListener != null) {
				onScreenChangeListener.onScreenChange(mCurScreen);
			}
			if (onScreenChangeListenerDataLoad != null) {
				onScreenChangeListenerDataLoad.onScreenChange(mCurScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A down event is never intercepted, so children still get taps; a move more than 10 px
		// from the down point takes the gesture over.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionX = ev.getX();
			return false;
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastMotionX) > 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker is obtained for each gesture and recycled at up or cancel.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Scrolls against the finger: moving it 30 px left scrolls 30 px right, toward the
			// next page.
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Velocity is in pixels per second; a positive value is a fling to the right, which
			// goes back one page, and a fast fling past the first or last page falls through to
			// the nearest-page rule.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				// Rounds to the nearest page: width 480 and scrollX 700 give (700 + 240) / 480 =
				// 1; the max guards against a zero width.
				snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		this.onScreenChangeListener = listener;
	}

	public void setOnScreenChangeListenerDataLoad(OnScreenChangeListenerDataLoad listener) {
		this.onScreenChangeListenerDataLoad = listener;
	}
}
