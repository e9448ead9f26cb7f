/*
 * Serves a fixed list of prebuilt views to a ViewPager, one page per view. Each page's key object
 * is the view itself, which is added to the container when the page is created and removed when it
 * is destroyed.
 */
package com.dratatix.RecommendApp;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the recommended-apps screen, one view each.
 */
public class RecommendAppPagerAdapter extends PagerAdapter {
	/**
	 * This is the caller's own list, not a copy, so its size at any moment is the page count.
	 */
	private List<View> pagerViews;

	public RecommendAppPagerAdapter(List<View> pagerViews) {
		this.pagerViews = pagerViews;
	}

	@Override
	public int getCount() {
		return pagerViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This holds because instantiateItem returns the page view itself as its key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View pagerView = pagerViews.get(position);
		container.addView(pagerView);
		return pagerView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
