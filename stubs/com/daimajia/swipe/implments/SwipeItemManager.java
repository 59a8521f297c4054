// Stand-in for AndroidSwipeLayout, for running the app under Robolectric; not the real library.
package com.daimajia.swipe.implments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps which adapter positions are open, so a recycled SwipeLayout takes the state of the
 * position it is bound to rather than the one it showed before.
 */
public class SwipeItemManager {
	private final RecyclerSwipeAdapter<?> adapter;
	private final Set<Integer> openPositions = new HashSet<>();
	private final Map<Integer, SwipeLayout> layouts = new HashMap<>();
	private final Map<SwipeLayout, Integer> positions = new HashMap<>();

	public SwipeItemManager(RecyclerSwipeAdapter<?> adapter) {
		this.adapter = adapter;
	}

	public void bindView(View itemView, int position) {
		SwipeLayout layout = (SwipeLayout) itemView.findViewById(adapter.getSwipeLayoutResourceId(position));
		if (layout == null) {
			throw new IllegalStateException("no SwipeLayout in the item view");
		}
		Integer old = positions.put(layout, position);
		if (old == null) {
			layout.addSwipeListener(new Recorder(layout));
		} else if (layouts.get(old) == layout) {
			layouts.remove(old);
		}
		SwipeLayout previous = layouts.put(position, layout);
		if (previous != null && previous != layout) {
			positions.put(previous, RecyclerView.NO_POSITION);
		}
		if (openPositions.contains(position)) {
			layout.open(false);
		} else {
			layout.close(false);
		}
	}

	public boolean isOpen(int position) {
		return openPositions.contains(position);
	}

	public void closeItem(int position) {
		openPositions.remove(position);
		SwipeLayout layout = layouts.get(position);
		if (layout != null) {
			layout.close();
		}
	}

	public void closeAllItems() {
		openPositions.clear();
		for (SwipeLayout layout : new ArrayList<>(layouts.values())) {
			layout.close();
		}
	}

	/** Records opens and closes for the position the layout is currently bound to. */
	private class Recorder implements SwipeLayout.SwipeListener {
		private final SwipeLayout layout;

		Recorder(SwipeLayout layout) {
			this.layout = layout;
		}

		@Override
		public void onOpen(SwipeLayout l) {
			int position = positions.get(layout);
			if (position != RecyclerView.NO_POSITION) {
				openPositions.add(position);
			}
		}

		@Override
		public void onClose(SwipeLayout l) {
			openPositions.remove(positions.get(layout));
		}

		@Override
		public void onStartOpen(SwipeLayout l) {
		}

		@Override
		public void onStartClose(SwipeLayout l) {
		}

		@Override
		public void onUpdate(SwipeLayout l, int leftOffset, int topOffset) {
		}

		@Override
		public void onHandRelease(SwipeLayout l, float xvel, float yvel) {
		}
	}
}
