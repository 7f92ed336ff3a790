/*
 * Draws the adapter's items as centred text around a highlighted middle row and lets touch move
 * them. A drag changes scrollingOffset through doScroll, which moves currentItem one row each time
 * the offset passes half a row. On release either a fling runs, or justify animates the leftover
 * offset back to zero. Both animations are driven by scrollStep re-posting itself, and
 * isJustifying tells the two phases apart. Listeners hear a start when a touch begins and a finish
 * once the wheel has settled.
 */
package com.software.taobei.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.software.taobei.view.wheelview.adapter.WheelViewAdapter;
import com.software.taobei.view.wheelview.listener.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：显示当前项上下若干项，手指拖动或快速滑动切换，停下时对齐到某一项
 */
public class WheelView extends View {

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean cyclic = false;
	/** 上下阴影的颜色：边缘、中间、靠近中心 */
	private int[] shadowColors = new int[] { 0xFF111111, 0x00AAAAAA, 0x00AAAAAA };
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private Paint textPaint;
	private Paint linePaint;
	/**
	 * Fixed at twice the text size and shared by measuring, drawing and scrolling.
	 */
	private int itemHeight;

	/** 当前项相对中心的偏移（像素），绝对值不超过半项高 */
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed = false;
	private boolean isJustifying = false;
	private boolean isTouching = false;
	private Scroller scroller;
	private int lastScrollerY;
	private float lastTouchY;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	/** 快速滑动和对齐的动画，每一步移动后再次投递 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			onScrollStep();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics());
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setColor(0xFF333333);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		// The text is 18sp, so at a scaled density of 2 it is 36 px and each row is 72 px tall.
		itemHeight = (int) (textSize * 2);
		scroller = new Scroller(context);
		// Releases slower than this, in pixels per second, settle through justify instead of
		// flinging.
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// 新的数据项数变少时，当前项停在最后一项
		int count = getItemsCount();
		if (currentItem >= count) {
			// With no items, currentItem falls to 0 rather than -1.
			currentItem = Math.max(count - 1, 0);
		}
		invalidate();
	}

	/**
	 * 是否循环滚动（最后一项之后接第一项）
	 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setShadowColor(int start, int middle, int end) {
		shadowColors = new int[] { start, middle, end };
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * 显示的行数
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// An out-of-range index is ignored on a fixed wheel and wrapped on a cyclic one.
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = wrap(index);
		}
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int wrap(int index) {
		int count = getItemsCount();
		// Java's % keeps the sign, so the index is shifted into range: with 10 items, -1 % 10 is
		// -1, and (-1 + 10) % 10 gives 9, while 23 gives 3. It divides by the item count, so it is
		// called only when that count is above zero.
		return ((index % count) + count) % count;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// The wheel asks for exactly its visible rows, for example 72 × 5 = 360 px, and
		// resolveSize caps that by the parent's limit.
		int height = resolveSize(itemHeight * visibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int centerY = height / 2;
		int count = getItemsCount();
		if (count > 0) {
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// ascent is negative, so this offset places the text's vertical middle on each row's
			// y.
			float baseline = -(fm.ascent + fm.descent) / 2;
			// One extra row is drawn beyond each edge so rows sliding in during a scroll are
			// already there. With 5 visible items, half is 3 and rows -3 to 3 are drawn.
			int half = visibleItems / 2 + 1;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (index < 0 || index >= count) {
					if (!cyclic) {
						continue;
					}
					index = wrap(index);
				}
				// With a height of 360, centerY is 180, so at zero offset row -1 is drawn at 108
				// and row 1 at 252, plus the baseline offset.
				float y = centerY + i * itemHeight + scrollingOffset + baseline;
				canvas.drawText(viewAdapter.getItemText(index), width / 2f, y, textPaint);
			}
		}
		// 中间选中项的上下分隔线
		canvas.drawLine(0, centerY - itemHeight / 2, width, centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, width, centerY + itemHeight / 2, linePaint);
		// 上下阴影
		int shadowHeight = Math.max(centerY - itemHeight / 2, 0);
		// The shadows span from each edge to the selection band, so the middle row stays unshaded.
		GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
		topShadow.setBounds(0, 0, width, shadowHeight);
		topShadow.draw(canvas);
		GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
		bottomShadow.setBounds(0, height - shadowHeight, width, height);
		bottomShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is consumed even when the wheel cannot move, so no gesture passes to views
		// behind it.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// This keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			removeCallbacks(scrollStep);
			// A touch stops any running fling or justify at once, and onScrollStep will not step
			// while isTouching is set.
			scroller.forceFinished(true);
			isJustifying = false;
			isTouching = true;
			lastTouchY = event.getY();
			startScrolling();
			break;
		case MotionEvent.ACTION_MOVE:
			// The change since the previous event is applied, so a positive value means the finger
			// moved down.
			doScroll((int) (event.getY() - lastTouchY));
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouching = false;
			// The velocity is measured in pixels per second, matching minFlingVelocity.
			velocityTracker.computeCurrentVelocity(1000);
			int velocityY = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocityY) > minFlingVelocity) {
				lastScrollerY = 0;
				// The fling starts at y 0, so lastScrollerY is reset to 0 and each step applies
				// only the change. The bounds are wide enough not to stop it; doScroll does the
				// stopping on a fixed wheel.
				scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				post(scrollStep);
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	/**
	 * 移动dy像素：dy为正时向下拖，前面的项进入中间
	 * 
	 * @return 不循环时已到第一项或最后一项、不能再移动
	 */
	private boolean doScroll(int dy) {
		scrollingOffset += dy;
		int count = getItemsCount();
		// The offset stays within half a row. With 72 px rows, an offset of 30 plus a drag of 10
		// is 40, which is over 36, so the previous item becomes current and the offset becomes
		// -32.
		while (scrollingOffset > itemHeight / 2 && (cyclic || currentItem > 0)) {
			currentItem = cyclic ? wrap(currentItem - 1) : currentItem - 1;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -itemHeight / 2 && (cyclic || currentItem < count - 1)) {
			currentItem = cyclic ? wrap(currentItem + 1) : currentItem + 1;
			scrollingOffset += itemHeight;
		}
		// 不循环时不能越过第一项和最后一项
		boolean blocked = false;
		if (!cyclic) {
			// At either end of a fixed wheel, any pull past the end is dropped and reported, which
			// lets a fling stop there.
			if (currentItem == 0 && scrollingOffset > 0 || currentItem == count - 1 && scrollingOffset < 0) {
				scrollingOffset = 0;
				blocked = true;
			}
		}
		invalidate();
		return blocked;
	}

	private void onScrollStep() {
		// The animation ends once scrolling has finished or a new touch has taken over.
		if (!isScrollingPerformed || isTouching) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// 不循环时到头就停下
			if (doScroll(y - lastScrollerY)) {
				scroller.forceFinished(true);
			}
			lastScrollerY = y;
		}
		// After a fling ends, justify runs; after justify's own animation ends, isJustifying is
		// set and scrolling finishes.
		if (!scroller.isFinished()) {
			postDelayed(scrollStep, 16);
		} else if (!isJustifying) {
			justify();
		} else {
			finishScrolling();
		}
	}

	/**
	 * 对齐到最近的一项
	 */
	private void justify() {
		isJustifying = true;
		lastScrollerY = 0;
		if (scrollingOffset != 0) {
			// This scrolls by the negative of the offset over 200 ms, so an offset of 20 moves
			// back by 20 and lands the row on centre.
			scroller.startScroll(0, 0, 0, -scrollingOffset, 200);
			post(scrollStep);
		} else {
			finishScrolling();
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		isJustifying = false;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			// The offset is zeroed here in case the animation left a pixel, so listeners always
			// see a wheel sitting exactly on currentItem.
			scrollingOffset = 0;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			invalidate();
		}
	}
}
