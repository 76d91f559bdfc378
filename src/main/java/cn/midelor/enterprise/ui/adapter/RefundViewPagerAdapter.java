/*
 * Pages a ViewPager through a fixed list of already-built Views. A page's View is added to the
 * container when shown and removed when dropped, and each View serves as its own page key.
 */
package cn.midelor.enterprise.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 账单页的 ViewPager 适配器：每页是 views 中的一个 View
 */
public class RefundViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    public RefundViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check works because instantiateItem returns the View itself as the key.
        return view == object;
    }
}
