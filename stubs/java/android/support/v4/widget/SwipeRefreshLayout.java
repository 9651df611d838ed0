// Stand-in for android.support.v4.widget.SwipeRefreshLayout (newer support library, not in support-v4 r7):
// a FrameLayout for pull-to-refresh. A downward drag beyond a threshold while the child is at its top
// turns refreshing on and calls the listener; while refreshing, a thin bar in the scheme colours is drawn on top.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int TRIGGER_DISTANCE_DP = 64;
	private static final int BAR_HEIGHT_DP = 4;

	private final int touchSlop;
	private final float triggerDistance;
	private final float barHeight;
	private final Paint barPaint = new Paint();

	private OnRefreshListener listener;
	private boolean refreshing;
	private int[] colors = new int[] { 0xFF33B5E5 };
	private float downY;
	private boolean dragging;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerDistance = TRIGGER_DISTANCE_DP * density;
		barHeight = BAR_HEIGHT_DP * density;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		if (this.refreshing != refreshing) {
			this.refreshing = refreshing;
			invalidate();
		}
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	@SuppressWarnings("deprecation")
	public void setColorSchemeResources(int... colorResIds) {
		int[] resolved = new int[colorResIds.length];
		for (int i = 0; i < colorResIds.length; i++)
			resolved[i] = getResources().getColor(colorResIds[i]);
		if (resolved.length > 0)
			colors = resolved;
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleDrag(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// take the gesture from its start when no child does, so the moves that follow come here
		return handleDrag(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
	}

	/** Follows one gesture; answers whether this layout is dragging (and so takes the events). */
	private boolean handleDrag(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && !refreshing && ev.getY() - downY > touchSlop && !childCanScrollUp())
				dragging = true;
			break;
		case MotionEvent.ACTION_UP:
			if (dragging && ev.getY() - downY > triggerDistance)
				startRefresh();
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	private boolean childCanScrollUp() {
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		return child != null && child.canScrollVertically(-1);
	}

	private void startRefresh() {
		setRefreshing(true);
		if (listener != null)
			listener.onRefresh();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!refreshing)
			return;
		float segment = (float) getWidth() / colors.length;
		for (int i = 0; i < colors.length; i++) {
			barPaint.setColor(colors[i]);
			canvas.drawRect(i * segment, 0, (i + 1) * segment, barHeight, barPaint);
		}
	}
}
