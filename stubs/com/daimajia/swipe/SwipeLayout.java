// Stand-in for AndroidSwipeLayout, for running the app under Robolectric; not the real library.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The last child is the surface; the other children are drag views, hidden (INVISIBLE) while
 * closed. A horizontal drag away from an edge that has a drag view shows that view (only) and
 * translates the surface; on release the layout opens (surface shifted by the drag view's width)
 * if the drag passed half that width, else it closes. Drag views are placed flush with their edge.
 */
public class SwipeLayout extends FrameLayout {
	public enum DragEdge { Left, Right, Top, Bottom }

	public enum ShowMode { LayDown, PullOut }

	public interface SwipeListener {
		void onStartOpen(SwipeLayout layout);

		void onOpen(SwipeLayout layout);

		void onStartClose(SwipeLayout layout);

		void onClose(SwipeLayout layout);

		/** leftOffset: the surface's horizontal shift (negative when the right drag view shows). */
		void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

		void onHandRelease(SwipeLayout layout, float xvel, float yvel);
	}

	private static final int CLOSED = 0, OPENING = 1, OPEN = 2, CLOSING = 3;

	private final Map<DragEdge, View> drags = new EnumMap<>(DragEdge.class);
	private final List<SwipeListener> listeners = new ArrayList<>();
	private final int touchSlop;
	private ShowMode showMode = ShowMode.PullOut;
	private boolean clickToClose;
	private DragEdge edge;
	private int state = CLOSED;
	private int offset, startOffset;
	private float downX, downY, lastX, lastY, xvel, yvel;
	private long lastTime;
	private boolean moved, dragging;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setShowMode(ShowMode mode) {
		showMode = mode;
		apply();
	}

	/** One drag view per edge: a new call for the same edge replaces the previous view. */
	public void addDrag(DragEdge dragEdge, View child) {
		drags.put(dragEdge, child);
		if (edge == null) {
			edge = dragEdge;
		}
		if (state == OPEN) {
			offset = dragWidth();
		}
		showDrag(state == CLOSED ? null : drags.get(edge));
		apply();
	}

	public void addSwipeListener(SwipeListener listener) {
		listeners.add(listener);
	}

	public void setClickToClose(boolean clickToClose) {
		this.clickToClose = clickToClose;
	}

	public boolean isOpen() {
		return state == OPEN;
	}

	public void open() {
		open(true);
	}

	public void close() {
		close(true);
	}

	/** Opens on the right drag view if there is one (else another edge's); notify false: no listener calls. */
	public void open(boolean notify) {
		if (state == CLOSED && !drags.isEmpty()) {
			edge = drags.containsKey(DragEdge.Right) ? DragEdge.Right : drags.keySet().iterator().next();
		}
		settle(true, notify);
	}

	public void close(boolean notify) {
		settle(false, notify);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		showDrag(null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (Map.Entry<DragEdge, View> e : drags.entrySet()) {
			View v = e.getValue();
			if (v == null || v.getParent() != this) {
				continue;
			}
			int w = v.getMeasuredWidth();
			if (e.getKey() == DragEdge.Right) {
				v.layout(getWidth() - getPaddingRight() - w, v.getTop(), getWidth() - getPaddingRight(), v.getBottom());
			} else if (e.getKey() == DragEdge.Left) {
				v.layout(getPaddingLeft(), v.getTop(), getPaddingLeft() + w, v.getBottom());
			}
		}
		if (state == OPEN) {
			offset = dragWidth();
		}
		apply();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		boolean wasDrag = dragging;
		track(ev);
		if (action == MotionEvent.ACTION_UP && !wasDrag && !moved) {
			if (state == OPEN && clickToClose) {
				close();
			} else if (isEnabled()) {
				performClick();
			}
		}
		return true;
	}

	/** Shared by intercept and touch: returns true while a horizontal drag is in progress. */
	private boolean track(MotionEvent ev) {
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = x;
				downY = lastY = y;
				lastTime = ev.getEventTime();
				xvel = yvel = 0;
				moved = dragging = false;
				return false;
			case MotionEvent.ACTION_MOVE:
				float dx = x - downX, dy = y - downY;
				if (!moved && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
					moved = true;
					dragging = Math.abs(dx) > Math.abs(dy) && beginDrag(dx);
				}
				if (dragging) {
					long dt = Math.max(1, ev.getEventTime() - lastTime);
					xvel = (x - lastX) * 1000f / dt;
					yvel = (y - lastY) * 1000f / dt;
					lastX = x;
					lastY = y;
					lastTime = ev.getEventTime();
					moveTo(startOffset + (int) (edge == DragEdge.Left ? dx : -dx));
				}
				return dragging;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					fire(l -> l.onHandRelease(this, xvel, yvel));
					settle(offset * 2 > dragWidth(), true);
					return true;
				}
				return false;
			default:
				return dragging;
		}
	}

	private boolean beginDrag(float dx) {
		if (state == CLOSED) {
			DragEdge e = dx < 0 ? DragEdge.Right : DragEdge.Left;
			if (drags.get(e) == null) {
				return false;
			}
			edge = e;
			state = OPENING;
			showDrag(drags.get(edge));
			fire(l -> l.onStartOpen(this));
		} else if (state == OPEN && (edge == DragEdge.Left) == (dx < 0)) {
			state = CLOSING;
			fire(l -> l.onStartClose(this));
		} else {
			return false;
		}
		startOffset = offset;
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	private void settle(boolean toOpen, boolean notify) {
		if (toOpen) {
			if (state == OPEN) {
				return;
			}
			showDrag(drags.get(edge));
			if (state != OPENING && notify) {
				fire(l -> l.onStartOpen(this));
			}
			state = OPENING;
			moveTo(dragWidth(), notify);
			state = OPEN;
			if (notify) {
				fire(l -> l.onOpen(this));
			}
		} else {
			if (state == CLOSED) {
				return;
			}
			if (state != CLOSING && notify) {
				fire(l -> l.onStartClose(this));
			}
			state = CLOSING;
			moveTo(0, notify);
			state = CLOSED;
			showDrag(null);
			if (notify) {
				fire(l -> l.onClose(this));
			}
		}
	}

	private void moveTo(int newOffset) {
		moveTo(newOffset, true);
	}

	private void moveTo(int newOffset, boolean notify) {
		newOffset = Math.max(0, Math.min(newOffset, dragWidth()));
		if (newOffset == offset) {
			return;
		}
		offset = newOffset;
		apply();
		if (notify) {
			int left = edge == DragEdge.Left ? offset : -offset;
			fire(l -> l.onUpdate(this, left, 0));
		}
	}

	/** Translates the surface by the offset, and in PullOut mode slides the drag view in with it. */
	private void apply() {
		int sign = edge == DragEdge.Left ? 1 : -1;
		if (getChildCount() > 0) {
			getChildAt(getChildCount() - 1).setTranslationX(sign * offset);
		}
		View drag = edge == null ? null : drags.get(edge);
		if (drag != null) {
			drag.setTranslationX(showMode == ShowMode.PullOut ? -sign * (drag.getWidth() - offset) : 0);
		}
	}

	private int dragWidth() {
		View drag = edge == null ? null : drags.get(edge);
		return drag == null ? 0 : drag.getWidth();
	}

	/** Shows only the given drag view; every other child but the surface (and other drag view) is hidden. */
	private void showDrag(View shown) {
		for (int i = 0; i < getChildCount() - 1; i++) {
			getChildAt(i).setVisibility(getChildAt(i) == shown ? VISIBLE : INVISIBLE);
		}
		for (View v : drags.values()) {
			if (v != null) {
				v.setVisibility(v == shown ? VISIBLE : INVISIBLE);
			}
		}
	}

	private void fire(Consumer<SwipeListener> event) {
		for (SwipeListener l : new ArrayList<>(listeners)) {
			event.accept(l);
		}
	}
}
