/*
 * Shows a horizontally scrolling row of tabs for a ViewPager and keeps the selected state and an
 * underline bar in step with it. setViewPager clears the inner TabStrip, adds one tab per adapter
 * page and registers PageListener on the pager. PageListener then passes each scroll position to
 * TabStrip.setPosition, which stores it and requests a redraw, and TabStrip.dispatchDraw paints
 * the bar from the stored position and offset. The custom tab layout and the even-distribution
 * weights are read only when setViewPager builds tabs, so those setters must be called before it.
 * The listener given to setOnPageChangeListener receives each pager event after the strip has
 * handled it.
 */
package com.renvirix.RenvirixV2App.UI.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page, titled from the adapter's page titles, with the
 * selected tab underlined by a bar that follows the pager while it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Bar thickness in density-independent pixels; converted to pixels once, in the TabStrip
     * constructor.
     */
    private static final int INDICATOR_HEIGHT_DP = 3;
    /**
     * Padding on all four sides of the default TextView tab, in dp.
     */
    private static final int DEFAULT_TAB_PADDING_DP = 12;
    /**
     * Bar colour used whenever no colorizer is set.
     */
    private static final int DEFAULT_INDICATOR_COLOR = Color.WHITE;

    /**
     * Chooses the underline colour for the tab at a position.
     */
    public interface TabColorizer {
        /**
         * Called on each draw with the index of the tab the bar starts from. During a swipe that
         * is the left of the two pages in view, so the colour follows that tab rather than the one
         * the bar is sliding towards.
         */
        int getIndicatorColor(int position);
    }

    /**
     * Sole child of this scroll view. It holds the tab views in adapter order, so a child's index
     * equals its page index.
     */
    private final TabStrip mTabStrip;
    /**
     * One listener instance serves every pager, so setViewPager can remove it from the previous
     * pager before adding it to the new one.
     */
    private final PageListener mPageListener = new PageListener();
    private ViewPager mViewPager;
    /**
     * May be null; each forward checks for it first.
     */
    private ViewPager.OnPageChangeListener mOuterListener;
    /**
     * Layout resource for custom tabs; 0 means a default TextView is built instead.
     */
    private int mTabLayoutId;
    /**
     * Id of the TextView inside the custom layout that receives the page title.
     */
    private int mTabTextViewId;
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        mTabStrip = new TabStrip(context);
        // The strip fills the scroll view. With fill viewport on, it is stretched to at least the
        // visible width, so weighted tabs can share that width.
        addView(mTabStrip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Existing tabs are not rebuilt; only tabs created by a later setViewPager use this layout.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabLayoutId = layoutResId;
        mTabTextViewId = textViewId;
    }

    /**
     * setFillViewport takes effect at once, but the zero-width, weight-1 params are applied only
     * to tabs created afterwards.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
        setFillViewport(distributeEvenly);
    }

    /**
     * Writes the strip's field directly and redraws, so new colours show without rebuilding the
     * tabs; null returns to the default white.
     */
    public void setCustomTabColorizer(TabColorizer colorizer) {
        mTabStrip.mColorizer = colorizer;
        mTabStrip.invalidate();
    }

    /**
     * Page changes seen by the tab strip are passed on to this listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Replaces any earlier listener; null stops forwarding.
        mOuterListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter and follows the pager from now on.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaches from the old pager first; otherwise its scrolling would keep moving this
        // strip's underline after the switch.
        if (mViewPager != null)
            mViewPager.removeOnPageChangeListener(mPageListener);
        // Tabs are cleared in every case, so passing null leaves an empty strip that follows no
        // pager.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager == null)
            return;
        viewPager.addOnPageChangeListener(mPageListener);

        PagerAdapter adapter = viewPager.getAdapter();
        // A pager with no adapter yields zero tabs instead of failing.
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++)
            mTabStrip.addView(createTab(i, adapter.getPageTitle(i)));

        final int current = viewPager.getCurrentItem();
        // Offset 0 places the bar exactly under the current tab; for example, item 2 gives the bar
        // the bounds of child 2.
        mTabStrip.setPosition(current, 0f);
        markSelected(current);
        // Scrolling is deferred with post because tab.getLeft() only has a meaningful value after
        // the new tabs are laid out; read straight away, every new tab would report 0.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToTab(current);
            }
        });
    }

    private View createTab(final int position, CharSequence title) {
        View tab;
        TextView label = null;
        if (mTabLayoutId != 0) {
            // Inflated with the strip as parent but not attached, so the root receives
            // LinearLayout params that the distribute-evenly branch can cast and change.
            tab = LayoutInflater.from(getContext()).inflate(mTabLayoutId, mTabStrip, false);
            // May be null when the id is not in the layout; the next step then falls back to the
            // root if it is a TextView.
            label = (TextView) tab.findViewById(mTabTextViewId);
        } else {
            TextView textView = new TextView(getContext());
            int padding = dpToPx(DEFAULT_TAB_PADDING_DP);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(padding, padding, padding, padding);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tab = textView;
        }
        // Covers both the default tab and a custom layout whose root is itself the label. If
        // neither gives a TextView, the title is not shown.
        if (label == null && tab instanceof TextView)
            label = (TextView) tab;
        if (label != null)
            label.setText(title);

        // Width 0 with weight 1 makes LinearLayout split the width equally: 4 tabs in a 480 px
        // strip get 120 px each.
        if (mDistributeEvenly) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
            params.width = 0;
            params.weight = 1;
        }
        // position is captured per tab, while mViewPager is read at click time.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager != null)
                    mViewPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    /**
     * Sets selected on exactly the matching child and clears it on all others, so tab selectors
     * can style the current page; a position out of range clears them all.
     */
    private void markSelected(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++)
            mTabStrip.getChildAt(i).setSelected(i == position);
    }

    /**
     * Brings the tab's left edge to the viewport's left edge. HorizontalScrollView clamps at the
     * far end, and a missing child is ignored.
     */
    private void scrollToTab(int position) {
        View tab = mTabStrip.getChildAt(position);
        if (tab != null)
            smoothScrollTo(tab.getLeft(), 0);
    }

    /**
     * Uses the display density and truncates toward zero: 3 dp at density 1.5 is 4.5, which
     * becomes 4.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Keeps the underline in step with the pager and forwards every event to the outer listener.
     */
    private class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * Last state reported by onPageScrollStateChanged. onPageSelected reads it to tell a
         * settled jump from a selection raised during a swipe.
         */
        private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left of the two pages in view, and positionOffset (from 0 up to 1)
            // is how far the next page has come in; dispatchDraw turns the pair into the bar's
            // slide.
            mTabStrip.setPosition(position, positionOffset);
            if (mOuterListener != null)
                mOuterListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager is still scrolling, onPageScrolled moves the underline itself.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE)
                mTabStrip.setPosition(position, 0f);
            // The selected state and the scroll switch at once, even while the underline is still
            // sliding.
            markSelected(position);
            scrollToTab(position);
            if (mOuterListener != null)
                mOuterListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mOuterListener != null)
                mOuterListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Row holding the tab views; draws the underline below the selected tab after the tabs.
     */
    private class TabStrip extends LinearLayout {
        /**
         * Reused for every draw; only its colour changes.
         */
        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorHeight;
        private TabColorizer mColorizer;
        /**
         * Index of the tab the bar starts from. If it points past the last child, nothing is
         * drawn.
         */
        private int mSelectedPosition;
        /**
         * Fraction, from 0 up to 1, of the way towards the next tab.
         */
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
            // The density lookup happens once, here.
            mIndicatorHeight = dpToPx(INDICATOR_HEIGHT_DP);
        }

        /**
         * Called on every scroll frame. invalidate only schedules a redraw, so several calls
         * within one frame cost a single draw.
         */
        void setPosition(int position, float offset) {
            mSelectedPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Children are drawn first, so the bar is painted over the bottom edge of the tabs.
            super.dispatchDraw(canvas);
            View selected = getChildAt(mSelectedPosition);
            if (selected == null)
                return;
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(mSelectedPosition + 1);
            // Both edges move linearly. Tabs spanning 0–100 and 100–250 with offset 0.4 give left
            // 40 and right 160. On the last tab there is no next child, so the bar stays put.
            if (mOffset > 0f && next != null) {
                // Slide part-way towards the next tab as the pager scrolls.
                left += (next.getLeft() - left) * mOffset;
                right += (next.getRight() - right) * mOffset;
            }
            mIndicatorPaint.setColor(mColorizer != null
                    ? mColorizer.getIndicatorColor(mSelectedPosition) : DEFAULT_INDICATOR_COLOR);
            // The bar fills the bottom mIndicatorHeight pixels of the strip's own height.
            int bottom = getHeight();
            canvas.drawRect(left, bottom - mIndicatorHeight, right, bottom, mIndicatorPaint);
        }
    }
}
