/*
 * Supplies a ViewPager with one page per bitmap in the given list. Each page is a new ImageView
 * that crops its bitmap to fill the page and is added to the container when the pager asks for it.
 */
package com.telvarix.radaralert.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One page per bitmap, each shown in an ImageView that fills the pager.
 */
public class MyPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<Bitmap> mList;

	public MyPagerAdapter(Context context, List<Bitmap> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so a page matches only its
		// own view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(mList.get(position));
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view that instantiateItem added, which is also the key handed back here.
		container.removeView((View) object);
	}
}
