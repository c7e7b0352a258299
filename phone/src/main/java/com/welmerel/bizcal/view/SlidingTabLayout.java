/*
 * Keeps a row of tab views in step with a ViewPager. setViewPager registers an internal listener
 * on the pager and builds one tab per page; that listener moves the indicator, scrolls the strip
 * and updates the selected tab, then forwards each event to the listener given to
 * setOnPageChangeListener. Tab clicks go the other way and set the pager's current item. The
 * indicator position, dividers and border live in the inner TabStrip, which this view holds as its
 * single scrolled child.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A tab strip for a ViewPager: one tab per page, an indicator under the selected tab that follows
 * the pager while it scrolls, optional dividers between tabs and a bottom border. Tabs are text
 * views with the page titles, or views from a {@link TabAdapter}. The strip scrolls horizontally
 * when the tabs are wider than the view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Supplies custom tab views, one per page.
     */
    public interface TabAdapter {
        int getCount();

        View getView(int position);

        CharSequence getPageTitle(int position);
    }

    /**
     * Space, in dp, left visible before the selected tab when the strip scrolls to it.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 14;

    private final int mTitleOffset;
    /**
     * The only child of this scroll view; the tabs are its children, in page order.
     */
    private final TabStrip mTabStrip;

    private ViewPager mViewPager;
    private TabAdapter mTabAdapter;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * One instance for the life of the view, so it can be removed from an old pager before being
     * added to a new one.
     */
    private final InternalViewPagerListener mInternalListener = new InternalViewPagerListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Tabs fill the width when they are narrower than the view.
        setFillViewport(true);
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Colours apply per tab position and cycle when there are fewer colours than tabs, so two
     * colours alternate.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.mIndicatorColors = colors;
        mTabStrip.invalidate();
    }

    /**
     * Cycle like the indicator colours; an empty list, or a colour with zero alpha, hides the
     * dividers.
     */
    public void setDividerColors(int... colors) {
        mTabStrip.mDividerColors = colors;
        mTabStrip.invalidate();
    }

    public void setBottomBorderThickness(int thickness) {
        mTabStrip.mBottomBorderThickness = thickness;
        mTabStrip.invalidate();
    }

    /**
     * With false, the thin bottom border under all tabs is not drawn; only the indicator under
     * the selected tab remains.
     */
    public void drawFullLine(boolean drawFullLine) {
        mTabStrip.mDrawFullLine = drawFullLine;
        mTabStrip.invalidate();
    }

    /**
     * Listener for the pager's events; the layout itself registers with the pager, so callers
     * set theirs here instead of on the pager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Unhooks the previous pager so it no longer moves this strip.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mInternalListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mInternalListener);
        }
        // Also runs when the pager is null, which leaves the strip empty.
        populateTabStrip();
    }

    /**
     * Replaces the tab views with the adapter's views and rebuilds the strip.
     */
    public void setCustomTabAdapter(TabAdapter adapter) {
        mTabAdapter = adapter;
        // Tabs are only built while a pager is set, so an adapter given before setViewPager takes
        // effect when the pager arrives.
        populateTabStrip();
    }

    /**
     * The tab view of the pager's current page, or null without a pager or tabs.
     */
    public View getCurrentTabView() {
        if (mViewPager == null) {
            return null;
        }
        // getChildAt gives null when the current item has no tab.
        return mTabStrip.getChildAt(mViewPager.getCurrentItem());
    }

    /**
     * Selects a page (and so its tab); smoothScroll animates the pager.
     */
    public void setSelectedPosition(int position, boolean smoothScroll) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position, smoothScroll);
        }
        // Moves the indicator and the scroll directly as well, so they jump there at once and
        // still follow when there is no pager.
        mTabStrip.onViewPagerPageChanged(position, 0f);
        scrollToTab(position, 0);
    }

    private void populateTabStrip() {
        mTabStrip.removeAllViews();
        if (mViewPager == null) {
            return;
        }
        PagerAdapter pagerAdapter = mViewPager.getAdapter();
        int count;
        // The tab adapter, when set, decides the tab count instead of the pager adapter.
        if (mTabAdapter != null) {
            count = mTabAdapter.getCount();
        } else {
            count = pagerAdapter != null ? pagerAdapter.getCount() : 0;
        }
        for (int i = 0; i < count; i++) {
            View tabView = null;
            if (mTabAdapter != null) {
                tabView = mTabAdapter.getView(i);
            }
            // A tab adapter may return null for a page; that page gets the default text tab with
            // the tab adapter's title.
            if (tabView == null) {
                TextView textView = createDefaultTabView(getContext());
                CharSequence title = mTabAdapter != null ? mTabAdapter.getPageTitle(i)
                        : pagerAdapter.getPageTitle(i);
                textView.setText(title);
                tabView = textView;
            }
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(v -> {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
        }
        // Brings the indicator and the selected state in line with the pager's current page after
        // a rebuild.
        int current = mViewPager.getCurrentItem();
        mTabStrip.onViewPagerPageChanged(current, 0f);
        updateSelectedTab(current);
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        TypedValue outValue = new TypedValue();
        // selectableItemBackground gives the themed touch feedback; without the attribute the tab
        // gets no background.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
            textView.setBackgroundResource(outValue.resourceId);
        }
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        // Width 0 with weight 1 shares the strip's width equally among the default tabs.
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = mTabStrip.getChildCount();
        // Ignores indexes without a tab, e.g. while the strip is empty.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // positionOffset is in pixels here, added to the tab's left edge while the pager is
            // between pages.
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // The first tab at rest scrolls to its own left edge; in every other case the title
            // offset is subtracted, so a tab at 400px with 24dp = 48px at density 2 gives
            // scrollTo(352).
            if (tabIndex > 0 || positionOffset > 0) {
                // Keeps a bit of the previous tab visible.
                targetScrollX -= mTitleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private void updateSelectedTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            // setSelected on each tab lets state-list text colours or backgrounds mark the current
            // page.
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Last state from the pager; starts at 0, which is SCROLL_STATE_IDLE.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            // Positions without a tab are ignored and not forwarded either.
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            // Turns the fraction into pixels of the current tab: halfway across a 200px tab gives
            // 100px, so the strip scrolls in step with the pager.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging or settling, onPageScrolled already moves the indicator gradually and
            // jumping here would snap it ahead; only a change made while idle, e.g. without
            // animation, moves it directly.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            updateSelectedTab(position);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * The row of tabs; draws the bottom border, the dividers and the selected indicator.
     */
    private static class TabStrip extends LinearLayout {
        private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 2;
        private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;
        private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
        private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;
        private static final int DEFAULT_DIVIDER_THICKNESS_DIPS = 1;
        private static final byte DEFAULT_DIVIDER_COLOR_ALPHA = 0x20;
        private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;

        int mBottomBorderThickness;
        boolean mDrawFullLine = true;
        int[] mIndicatorColors = {DEFAULT_SELECTED_INDICATOR_COLOR};
        int[] mDividerColors;

        private final Paint mBottomBorderPaint = new Paint();
        private final int mSelectedIndicatorThickness;
        private final Paint mSelectedIndicatorPaint = new Paint();
        private final Paint mDividerPaint = new Paint();

        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw without a background unless this is cleared, and the
            // indicator, border and dividers are all drawn there.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;

            TypedValue outValue = new TypedValue();
            // Dividers and border are tints of the theme foreground, black when the theme has
            // none.
            int foreground = Color.BLACK;
            if (context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true)) {
                foreground = outValue.data;
            }
            // Alpha 0x20 of 255 for dividers and 0x26 for the border makes both faint lines.
            mDividerColors = new int[]{setColorAlpha(foreground, DEFAULT_DIVIDER_COLOR_ALPHA)};
            mBottomBorderPaint.setColor(setColorAlpha(foreground, DEFAULT_BOTTOM_BORDER_COLOR_ALPHA));
            mBottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
            mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
            mDividerPaint.setStrokeWidth((int) (DEFAULT_DIVIDER_THICKNESS_DIPS * density));
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            // position is the page at the left of the pager's view and positionOffset its 0..1
            // fraction towards the next page.
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int childCount = getChildCount();
            // Dividers cover half the strip height, centred: a 48px strip gives 24px lines from y
            // 12 to 36.
            final int dividerHeightPx = (int) (Math.min(Math.max(0f, DEFAULT_DIVIDER_HEIGHT), 1f) * height);

            // Guards against a position past the last tab, which setSelectedPosition can pass in
            // unchecked.
            if (childCount > 0 && mSelectedPosition < childCount) {
                View selectedTitle = getChildAt(mSelectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                int color = colorAt(mIndicatorColors, mSelectedPosition);

                // Between pages the indicator's edges and colour are interpolated toward the next
                // tab; the last tab has no next one.
                if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                    int nextColor = colorAt(mIndicatorColors, mSelectedPosition + 1);
                    if (color != nextColor) {
                        // blendColors weights its first argument by the ratio, so the colour
                        // becomes fully the next colour as the offset reaches 1.
                        color = blendColors(nextColor, color, mSelectionOffset);
                    }
                    View nextTitle = getChildAt(mSelectedPosition + 1);
                    // Offset 0.25 from a tab at 0..200 to one at 200..400 gives left 50 and right
                    // 250.
                    left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
                    right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
                }
                mSelectedIndicatorPaint.setColor(color);
                canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height, mSelectedIndicatorPaint);
            }

            if (mDrawFullLine && mBottomBorderThickness > 0) {
                canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);
            }

            int separatorTop = (height - dividerHeightPx) / 2;
            // A divider sits on the right edge of each tab except the last.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                mDividerPaint.setColor(colorAt(mDividerColors, i));
                if (Color.alpha(mDividerPaint.getColor()) == 0) {
                    continue;
                }
                canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, mDividerPaint);
            }
        }

        private static int colorAt(int[] colors, int position) {
            // Null or empty arrays give transparent, which hides the indicator or the dividers.
            if (colors == null || colors.length == 0) {
                return Color.TRANSPARENT;
            }
            // The position wraps by the array length, so colours cycle.
            return colors[position % colors.length];
        }

        private static int setColorAlpha(int color, byte alpha) {
            // Keeps the red, green and blue of color and replaces only its alpha.
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }

        /**
         * ratio 1 gives color1, 0 gives color2.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            final float inverseRation = 1f - ratio;
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
            // The result is always opaque, whatever the alphas of the inputs.
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
