// Stand-in for AndroidSwipeLayout, for running the app under Robolectric; not the real library.
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.implments.SwipeItemManager;

/** Subclasses call mItemManger.bindView(itemView, position) at the end of onBindViewHolder. */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	protected SwipeItemManager mItemManger = new SwipeItemManager(this);

	/** Id of the SwipeLayout inside the item view of that position. */
	public abstract int getSwipeLayoutResourceId(int position);

	public boolean isOpen(int position) {
		return mItemManger.isOpen(position);
	}

	public void closeItem(int position) {
		mItemManger.closeItem(position);
	}

	public void closeAllItems() {
		mItemManger.closeAllItems();
	}
}
