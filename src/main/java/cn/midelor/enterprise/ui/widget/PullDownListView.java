/*
 * Wraps a ListView in a vertical LinearLayout and adds two rows to it: a header whose height
 * follows the finger to show pull-to-refresh progress, and a footer for loading more. Touch events
 * on the list drive the pull. A down or move at the top records downY, later moves resize the
 * header, and the release either calls onRefresh or collapses the header. Scroll events and footer
 * clicks both go through loadMore, and the loadingMore flag blocks further loads until
 * onLoadMoreComplete or setMore(false) clears it.
 */
package cn.midelor.enterprise.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.midelor.enterprise.R;

/**
 * <b>功能：</b>下拉刷新、上拉加载更多的列表<br/>
 * mListView 的第 0 行是下拉刷新的头（不是数据），数据从第 1 行开始，最后一行是“加载更多”。
 * 在列表顶部往下拉过一定距离再松手调用 onRefresh()；setMore(true) 且 setAutoLoadMore(true) 时用户滚到底部调用
 * onLoadMore()，点“加载更多”也调用 onLoadMore()。
 */
public class PullDownListView extends LinearLayout implements View.OnTouchListener, AbsListView.OnScrollListener,
        View.OnClickListener {
    /**
     * 刷新 / 加载更多回调
     */
    public interface OnRefreshListioner {
        void onRefresh();

        void onLoadMore();
    }

    /** 列表（第 0 行是下拉头） **/
    public ListView mListView;

    private TextView headerText;

    private TextView footerText;

    private OnRefreshListioner refreshListioner;

    /** 下拉多少像素后松手刷新 **/
    private final int threshold;

    /** 按下时的 y，-1 表示这次触摸不是在顶部开始的下拉 **/
    private float downY = -1;

    private boolean pulling;

    private boolean more;

    private boolean autoLoadMore;

    private boolean loadingMore;

    /** 用户正在滚动这个列表（布局时的 onScroll 不算） **/
    private boolean scrolling;

    public PullDownListView(Context context) {
        this(context, null);
    }

    public PullDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Sixty dp in pixels, e.g. 120 px at density 2. It is both the release distance and the
        // fixed height of the header and footer rows, so it must be set before newRowText runs.
        threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());

        mListView = new ListView(context);
        mListView.setCacheColorHint(0);

        headerText = newRowText(context);
        // Collapses the header before it is attached; this works only because newRowText already
        // gave headerText its layout params.
        setHeaderHeight(0);
        LinearLayout header = new LinearLayout(context);
        header.addView(headerText);
        // Added as a non-selectable header, so the header takes list position 0 and data positions
        // are shifted by one.
        mListView.addHeaderView(header, null, false);

        footerText = newRowText(context);
        footerText.setOnClickListener(this);
        footerText.setVisibility(GONE);
        LinearLayout footer = new LinearLayout(context);
        footer.addView(footerText);
        mListView.addFooterView(footer, null, false);

        mListView.setOnTouchListener(this);
        mListView.setOnScrollListener(this);
        addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private TextView newRowText(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getResources().getColor(R.color.text_gray));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, threshold));
        return tv;
    }

    private void setHeaderHeight(int height) {
        headerText.getLayoutParams().height = height;
        headerText.requestLayout();
    }

    public void setRefreshListioner(OnRefreshListioner listener) {
        this.refreshListioner = listener;
    }

    /**
     * 是否滚到底部时自动加载更多
     */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
        if (!autoLoadMore) {
            // Turning the option off clears a pending loading state, so the footer text goes back
            // to the load-more label.
            loadingMore = false;
        }
        updateFooter();
    }

    /**
     * 是否还有更多数据（有时显示“加载更多”）
     */
    public void setMore(boolean more) {
        this.more = more;
        if (!more) {
            loadingMore = false;
        }
        updateFooter();
    }

    /**
     * 刷新结束，收起下拉头
     */
    public void onRefreshComplete() {
        pulling = false;
        downY = -1;
        setHeaderHeight(0);
    }

    /**
     * 加载更多结束
     */
    public void onLoadMoreComplete() {
        loadingMore = false;
        updateFooter();
    }

    /**
     * 在下拉头上显示刷新结果
     */
    public void onfinish(String msg) {
        // Only sets the text and leaves the header height unchanged, so the text is seen only
        // while the header is expanded.
        headerText.setText(msg);
    }

    private void updateFooter() {
        footerText.setVisibility(more ? VISIBLE : GONE);
        footerText.setText(loadingMore ? R.string.pulldown_loading : R.string.pulldown_load_more);
    }

    private void loadMore() {
        // Skips the call while a load is running, when there is no more data, or when no listener
        // is set, so fast scrolling cannot fire onLoadMore twice.
        if (loadingMore || !more || refreshListioner == null) {
            return;
        }
        loadingMore = true;
        updateFooter();
        refreshListioner.onLoadMore();
    }

    /**
     * 列表在顶部（第一行完全可见）
     */
    private boolean atTop() {
        // Position 0 is the header row, so this is true only when the header is the first visible
        // row and its top edge is not scrolled above the list.
        return mListView.getFirstVisiblePosition() == 0
                && (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press that starts away from the top stores -1, so later moves in that touch
                // cannot pull the header.
                downY = atTop() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Starts the pull in the middle of a gesture once the user scrolls back to the
                // top, measuring from the current point.
                if (downY < 0 && atTop()) {
                    downY = event.getY();
                }
                // Header height is half the finger travel: moving 240 px from downY gives dy 120,
                // which reaches a 120 px threshold.
                float dy = downY < 0 ? 0 : (event.getY() - downY) / 2;
                if (dy > 0) {
                    if (!pulling) {
                        // 列表自己不再处理这次触摸（不当作点击）
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        mListView.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    pulling = true;
                    setHeaderHeight((int) dy);
                    headerText.setText(dy >= threshold ? R.string.pulldown_release : R.string.pulldown_pull);
                    // Consuming the move keeps the list from scrolling while the header grows.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    // Recomputes the distance from this event. A cancel never refreshes, even past
                    // the threshold.
                    boolean refresh = downY >= 0 && (event.getY() - downY) / 2 >= threshold
                            && event.getAction() == MotionEvent.ACTION_UP;
                    pulling = false;
                    downY = -1;
                    if (refresh && refreshListioner != null) {
                        // The header stays at threshold height with the refreshing text until
                        // onRefreshComplete collapses it.
                        setHeaderHeight(threshold);
                        headerText.setText(R.string.pulldown_refreshing);
                        refreshListioner.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                // A plain touch ends here; returning false lets the list handle the release as a
                // normal click or fling.
                downY = -1;
                break;
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only touch scrolls and flings set this, so onScroll calls made during layout or data
        // changes do not start a load.
        scrolling = scrollState != SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 用户滚动时，有数据（除了头和尾）且最后一行已经可见
        if (scrolling && autoLoadMore && totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // totalItemCount includes the header and footer, so more than 2 means at least one
            // data row. For example, with 22 items, first visible 10 and 12 visible, 10 + 12 >= 22
            // triggers a load.
            loadMore();
        }
    }

    /**
     * 点“加载更多”
     */
    @Override
    public void onClick(View v) {
        loadMore();
    }
}
