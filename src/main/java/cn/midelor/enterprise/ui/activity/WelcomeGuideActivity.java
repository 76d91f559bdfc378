/*
 * Shows the guide images in a ViewPager. The enter button appears only on the last page. Tapping
 * it stores "1" under GUIDE_FLAG, returns to WelcomeActivity and closes the guide. getFlag lets
 * other screens check whether that flag is already stored.
 */
package cn.midelor.enterprise.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.midelor.enterprise.R;
import cn.midelor.enterprise.utils.PreferenceUtil;

/**
 * 首次使用引导：左右滑动的引导图，最后一页的按钮记下“已看过”并回到登录页（WelcomeActivity）
 */
public class WelcomeGuideActivity extends BaseActivity
{
    /** 已看过引导的标记（PreferenceUtil） **/
    private static final String GUIDE_FLAG = "welcome_guide_flag";
    
    /** 引导图 **/
    private static final int[] GUIDE_IMAGES = {R.drawable.guide_page_1, R.drawable.guide_page_2,
        R.drawable.guide_page_3};
    
    private ViewPager viewPager;
    
    private Button btnEnter;
    
    /**
     * 是否已看过引导（需要 PreferenceUtil 已初始化，BaseActivity.onCreate 中已做）
     */
    public static boolean getFlag()
    {
        // A missing key reads as "", so this returns false until enter() has run once.
        return "1".equals(PreferenceUtil.getString(GUIDE_FLAG, ""));
    }
    
    @Override
    protected boolean isLoginRequired()
    {
        return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_guide);
        viewPager = getViewById(R.id.guide_pager);
        btnEnter = getViewById(R.id.guide_enter);
        // ViewPager does not call onPageSelected for the first page, so the button's visibility on
        // page 0 comes from the layout.
        viewPager.setAdapter(new GuideAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // 只有最后一页显示进入按钮
                btnEnter.setVisibility(position == GUIDE_IMAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        btnEnter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                enter();
            }
        });
    }
    
    /**
     * 记下已看过引导，回到登录页：登录页在下面时回到它，不在时新开一个
     */
    private void enter()
    {
        // The flag is stored before leaving, so getFlag is already true when WelcomeActivity
        // starts.
        PreferenceUtil.commitString(GUIDE_FLAG, "1");
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // finish removes the guide from the back stack, so Back does not return to it.
        finish();
    }
    
    /**
     * 引导图的适配器
     */
    private class GuideAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return GUIDE_IMAGES.length;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Each call creates a new ImageView, and destroyItem removes it again. Only the pages
            // the pager keeps alive exist at one time.
            ImageView imageView = new ImageView(WelcomeGuideActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(GUIDE_IMAGES[position]);
            container.addView(imageView);
            return imageView;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View)object);
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the view itself as the page key, so comparing identity is
            // enough.
            return view == object;
        }
    }
}
