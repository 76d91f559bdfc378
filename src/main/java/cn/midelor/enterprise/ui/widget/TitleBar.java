/*
 * Inflates a fixed title-bar layout into this RelativeLayout, caches its child views and routes
 * all their clicks through one onClick handler to an optional listener. With no listener, the left
 * button walks the context chain to find and finish the hosting Activity, and the right-side
 * controls do nothing. Setters toggle visibility or replace text and images.
 * setTiteBarBackgroundColor also picks a readable text color from the background's brightness.
 */
package cn.midelor.enterprise.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midelor.enterprise.R;

/**
 * <b>功能：</b>页面顶部的标题栏<br/>
 * 左边是返回按钮，中间是标题，右边依次是加载圈、文字按钮(rightButton)、图片按钮(rightLay)和文字按钮区(rightButLay)。
 * 没有设置 OnTitleBarClickListener 时，左边按钮关闭所在的 Activity。
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener
{
    /**
     * 标题栏点击回调
     */
    public interface OnTitleBarClickListener
    {
        void onLeftButtonClick();

        void onRightButtonClick();

        void onRightLayClick();

        void onRightButLayClick();
    }

    private LinearLayout leftButtonLay;

    private ImageView leftButtonImg;

    private TextView leftButtonText;

    private TextView titleText;

    private ProgressBar rightLoding;

    private Button rightButton;

    private LinearLayout rightLay;

    private ImageView rightLayImg;

    private LinearLayout rightButLay;

    private TextView rightButLayText;

    private OnTitleBarClickListener onTitleBarClickListener;

    public TitleBar(Context context)
    {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Attaching to this view makes the layout's children children of the title bar, which the
        // findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        // This is the default background; setTiteBarBackgroundColor replaces it later.
        setBackgroundResource(R.color.title_bar_bg);
        leftButtonLay = (LinearLayout)findViewById(R.id.leftButtonLay);
        leftButtonImg = (ImageView)findViewById(R.id.leftButtonImg);
        leftButtonText = (TextView)findViewById(R.id.leftButtonText);
        titleText = (TextView)findViewById(R.id.titleBarTitle);
        rightLoding = (ProgressBar)findViewById(R.id.rightLoding);
        rightButton = (Button)findViewById(R.id.rightButton);
        rightLay = (LinearLayout)findViewById(R.id.rightLay);
        rightLayImg = (ImageView)findViewById(R.id.rightLayImg);
        rightButLay = (LinearLayout)findViewById(R.id.rightButLay);
        rightButLayText = (TextView)findViewById(R.id.rightButLayText);
        // All four targets share one handler, which tells them apart by identity.
        leftButtonLay.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightLay.setOnClickListener(this);
        rightButLay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v == leftButtonLay)
        {
            // A listener fully replaces the default, so it must finish the Activity itself if that
            // is wanted.
            if (onTitleBarClickListener != null)
            {
                onTitleBarClickListener.onLeftButtonClick();
            }
            else
            {
                // 默认：关闭所在的页面
                Activity activity = findActivity(getContext());
                if (activity != null)
                {
                    activity.finish();
                }
            }
        }
        else if (onTitleBarClickListener != null)
        {
            // Reached only when a listener is set, so right-side clicks do nothing otherwise.
            if (v == rightButton)
            {
                onTitleBarClickListener.onRightButtonClick();
            }
            else if (v == rightLay)
            {
                onTitleBarClickListener.onRightLayClick();
            }
            else if (v == rightButLay)
            {
                onTitleBarClickListener.onRightButLayClick();
            }
        }
    }

    private static Activity findActivity(Context context)
    {
        // A view's context may be a theme or other wrapper around the Activity, so base contexts
        // are followed until an Activity appears. The chain stops at the first non-wrapper
        // context, and null is returned if no Activity was found.
        while (context instanceof ContextWrapper)
        {
            if (context instanceof Activity)
            {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    public void setOnTitleBarClickListener(OnTitleBarClickListener listener)
    {
        this.onTitleBarClickListener = listener;
    }

    public void setTitle(int resId)
    {
        titleText.setText(resId);
    }

    public void setTitle(String title)
    {
        titleText.setText(title);
    }

    public void setLeftButtonVisible(boolean visible)
    {
        leftButtonLay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 左边按钮换成指定的文字和图标
     */
    public void setLeftView(int stringRes, int drawableRes)
    {
        leftButtonText.setText(stringRes);
        leftButtonImg.setImageResource(drawableRes);
    }

    public void setRightButtonVisible(boolean visible)
    {
        rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 右边文字按钮，text 为 null 时保留原文字
     */
    public void setRightButtonVisible(boolean visible, String text)
    {
        if (text != null)
        {
            rightButton.setText(text);
        }
        setRightButtonVisible(visible);
    }

    /**
     * 右边图片按钮，drawable 为 0 时保留原图
     */
    public void setRightLayVisible(boolean visible, int drawable)
    {
        if (drawable != 0)
        {
            rightLayImg.setImageResource(drawable);
        }
        rightLay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 右边文字按钮区，text 为 null 时保留原文字（默认“帮助”）
     */
    public void setRightButLayVisible(boolean visible, String text)
    {
        if (text != null)
        {
            rightButLayText.setText(text);
        }
        rightButLay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 右边文字按钮区，显示给定的文字（如“设置金额”/“清除金额”）
     */
    public void setRightButLayVisibleForTotal(boolean visible, String text)
    {
        // Just forwards to setRightButLayVisible, so both behave the same, including keeping the
        // old text when text is null.
        setRightButLayVisible(visible, text);
    }

    /**
     * 右边加载圈
     */
    public void setRightLodingVisible(boolean visible)
    {
        rightLoding.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 右边加载圈，同时设置右边文字按钮是否显示
     */
    public void setRightLodingVisible(boolean visible, boolean rightButtonVisible)
    {
        // Sets the loader and the right button independently, e.g. (true, false) shows the spinner
        // and hides the button.
        setRightLodingVisible(visible);
        setRightButtonVisible(rightButtonVisible);
    }

    /**
     * 标题栏背景色；背景浅时文字改为深色，保证看得清
     */
    public void setTiteBarBackgroundColor(int colorRes)
    {
        // Takes a color resource id, not a color value, and resolves it first.
        int color = getResources().getColor(colorRes);
        setBackgroundColor(color);
        // Weighted brightness from 0 to 1. White gives 1.0 and gets dark text; pure red (255,0,0)
        // gives 0.299 and keeps the title-bar text color.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        // Only the four text views change; the left and right images keep their colors.
        int textColor = luminance > 0.6 ? getResources().getColor(R.color.text_dark) : getResources().getColor(R.color.title_bar_text);
        titleText.setTextColor(textColor);
        leftButtonText.setTextColor(textColor);
        rightButton.setTextColor(textColor);
        rightButLayText.setTextColor(textColor);
    }
}
