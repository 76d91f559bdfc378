/*
 * Lays its children side by side, each sized exactly to the group, and shows one at a time by
 * scrolling to currentScreen times the width. Touch handling records where a press starts and
 * takes over the gesture once it moves sideways past the touch slop. On release it jumps one
 * screen if the drag went past a quarter of the width. Nothing is animated: every change is an
 * immediate scrollTo.
 */
package cn.midelor.enterprise.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * <b>功能：</b>左右滑动切换的分屏控件<br/>
 * 子 View 一个一屏并排摆放，每屏和控件一样大；向左或向右滑过四分之一屏宽就切到下一屏或上一屏，
 * 切换后回调 OnViewChangeListener.OnViewChange(屏号)。setDefaultScreen 直接显示某一屏，不回调。
 */
public class PageScrollGroup extends ViewGroup
{
    /**
     * 切屏回调
     */
    public interface OnViewChangeListener
    {
        void OnViewChange(int currentScreen);
    }

    private final int touchSlop;

    private int currentScreen;

    private float downX;

    private OnViewChangeListener onViewChangeListener;

    public PageScrollGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++)
        {
            // Each child is measured EXACTLY at the group's size, so its own layout params are
            // ignored.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // The scroll is reapplied on every layout, so a setDefaultScreen made while the width was
        // still 0 takes effect once the size is known.
        scrollTo(currentScreen * width, 0);
    }

    public void setDefaultScreen(int screen)
    {
        currentScreen = screen;
        scrollTo(screen * getWidth(), 0);
    }

    public void setOnViewChangeListener(OnViewChangeListener listener)
    {
        this.onViewChangeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // 按下时记下位置；横向移动超过 touchSlop 才拦截，子 View 的点击不受影响
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            downX = ev.getX();
        }
        // downX is set here because after interception onTouchEvent never sees the DOWN event;
        // ACTION_UP uses this value.
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // Example: a width of 1080 gives a threshold of 270, so a drag of -300 goes to the
                // next screen and -200 stays. Dragging left moves forward.
                if (dx < -getWidth() / 4f)
                {
                    snapToScreen(currentScreen + 1);
                }
                else if (dx > getWidth() / 4f)
                {
                    snapToScreen(currentScreen - 1);
                }
                break;
            default:
                break;
        }
        // Returning true keeps MOVE and UP events arriving when the press landed on the group
        // itself.
        return true;
    }

    private void snapToScreen(int screen)
    {
        // Out-of-range screens, such as a swipe past the last one, are ignored and no callback
        // fires.
        if (screen < 0 || screen >= getChildCount())
        {
            return;
        }
        setDefaultScreen(screen);
        if (onViewChangeListener != null)
        {
            onViewChangeListener.OnViewChange(screen);
        }
    }
}
