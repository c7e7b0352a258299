/*
 * Base for dialogs whose content is a ViewPager with a SlidingTabLayout strip above it; subclasses
 * supply each page's view and either tab icons or tab titles. onCreate reads the RTL flag and
 * title padding. getContentView then inflates the layout, builds a TabsPagerAdapter from icons or
 * titles, and for icons also a TabAdapterWrapper that draws each tab. In RTL the strip is set to
 * left-to-right, and indices are mirrored in setPage, instantiateItem, getPageTitle and the tab
 * wrapper, so logical page 0 sits at the right end. setPage and setOffscreenPageLimit do nothing
 * until getContentView has stored the pager.
 */
package com.welmerel.bizcal.ui.dialogs.tabdialogs;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.IconImageView;
import com.welmerel.bizcal.view.IconTextView;
import com.welmerel.bizcal.view.SlidingTabLayout;

abstract class TabBarDialogFragment extends DialogContentFragment {

    /**
     * Read once in onCreate and used by both inner adapters and by setPage for index mirroring.
     */
    boolean mRightToLeftLayout;
    /**
     * Pixel gap between a tab's icon and its title, truncated from the dimension; 0 is used when a
     * title is empty.
     */
    private int mDrawableTextPadding;
    SlidingTabLayout mSlidingTabLayout;
    TabAdapterWrapper mTabAdapterWrapper;
    ViewPager mViewPager;

    TabBarDialogFragment() {
    }

    TabBarDialogFragment(int positiveButton, int negativeButton, Fragment callerFragment,
                         OnPositiveButtonClickedListener positiveBtnListener,
                         OnNegativeButtonClickedListener negativeBtnListener,
                         OnCancelledListener cancelListener,
                         OnDialogFinishedListener listener) {
        super(positiveButton, negativeButton, callerFragment, positiveBtnListener, negativeBtnListener,
                cancelListener, listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRightToLeftLayout = Util.isRightToLeft(mActivity);
        mDrawableTextPadding = (int) getResources().getDimension(R.dimen.dialog_padding);
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        View view = DialogContentFragment.inflateThemedView(mActivity, getContentViewResId());

        // Icons take priority: with a non-null array the pager counts icons and any titles become
        // labels beside them; otherwise the pager counts titles, and with neither it has no pages.
        int[] drawableResIds = getTabDrawableResIds();
        PagerAdapter pagerAdapter;
        if (drawableResIds != null) {
            pagerAdapter = new TabsPagerAdapter(drawableResIds);
            mTabAdapterWrapper = new TabAdapterWrapper(drawableResIds);
            if (getTabContentDescriptions() != null) {
                mTabAdapterWrapper.setTabContentDescriptions(getTabContentDescriptions());
            }
            if (getTabTitles() != null) {
                mTabAdapterWrapper.setTabTitles(getTabTitles());
            }
        } else {
            // mTabAdapterWrapper stays null on this path, so the strip gets no custom tab adapter.
            pagerAdapter = new TabsPagerAdapter(getTabTitles());
        }

        mViewPager = view.findViewById(R.id.dialog_viewpager);
        mViewPager.setAdapter(pagerAdapter);

        mSlidingTabLayout = view.findViewById(R.id.dialog_tablayout);
        if (Settings.Ui.getRoundCorners(mActivity)) {
            mSlidingTabLayout.setBackgroundResource(R.drawable.card_top_secondary_bg_new);
        }
        mSlidingTabLayout.drawFullLine(false);
        final TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mActivity.getTheme();
        // Resolves the theme attribute to a resource id, which ContextCompat.getColor then reads
        // as a color.
        theme.resolveAttribute(R.attr.active_indicator, typedValue, true);
        mSlidingTabLayout.setSelectedIndicatorColors(
                ContextCompat.getColor(mActivity, typedValue.resourceId));
        mSlidingTabLayout.setDividerColors(Color.TRANSPARENT);
        // Paired with the index mirroring in the adapters, which supplies the right-to-left order
        // instead.
        if (mRightToLeftLayout) {
            mSlidingTabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        mSlidingTabLayout.setViewPager(mViewPager);

        // Only set for icon tabs; by now the wrapper already holds any titles and descriptions.
        if (mTabAdapterWrapper != null) {
            mSlidingTabLayout.setCustomTabAdapter(mTabAdapterWrapper);
        }

        return view;
    }

    protected abstract View getTabContentView(LayoutInflater inflater, ViewGroup container, int position);

    protected abstract int[] getTabDrawableResIds();

    protected abstract String[] getTabTitles();

    protected abstract String[] getTabContentDescriptions();

    public int getContentViewResId() {
        return R.layout.dialog_tabtoolbar;
    }

    /**
     * Ignored until getContentView has stored the pager.
     */
    void setOffscreenPageLimit(int size) {
        if (mViewPager != null) {
            mViewPager.setOffscreenPageLimit(size);
        }
    }

    /**
     * Maps a logical page to a pager index. In RTL with 8 tabs, page 1 becomes index 6. The
     * mirroring reads the pager adapter, which exists for drawable and titled tabs.
     */
    public void setPage(int page) {
        // Does nothing if called before getContentView, so subclasses call it after the base
        // content view is built, as EmoticonsDialogFragment does.
        if (mViewPager != null) {
            if (mRightToLeftLayout) {
                // With 8 tabs, page 0 goes to index 7; instantiateItem mirrors 7 back to 0, so the
                // content shown is page 0's.
                page = mViewPager.getAdapter().getCount() - page - 1;
            }
            mViewPager.setCurrentItem(page);
        }
    }

    void hideTabs() {
        if (mSlidingTabLayout != null) {
            mSlidingTabLayout.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("SameParameterValue")
    void setCurrentTabTitle(String title) {
        // Needs getContentView to have run first, since mSlidingTabLayout is used without a null
        // check.
        setTabTitleTextToTextView(mSlidingTabLayout.getCurrentTabView(), title);
    }

    private void setTabTitleTextToTextView(View currentTabView, String title) {
        IconTextView titleView = currentTabView.findViewById(R.id.dialog_tab_title);
        // An empty or null title clears the text and the drawable padding, leaving only the icon.
        if (!TextUtils.isEmpty(title)) {
            titleView.setCompoundDrawablePadding(mDrawableTextPadding);
            titleView.setText(title);
        } else {
            titleView.setCompoundDrawablePadding(0);
            titleView.setText(null);
        }
    }

    /**
     * Only one of the two arrays is set, depending on the constructor used; getCount and
     * getPageTitle read whichever is present.
     */
    private class TabsPagerAdapter extends PagerAdapter {

        private int[] mDrawableResIds;
        private String[] mTitles;

        TabsPagerAdapter(int[] drawableResIds) {
            mDrawableResIds = drawableResIds;
        }

        TabsPagerAdapter(String[] titles) {
            mTitles = titles;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return obj == view;
        }

        @Override
        public int getCount() {
            // if mDrawableResIds == null tabs with titles instead of drawables are used
            if (mDrawableResIds != null) {
                return mDrawableResIds.length;
            }

            if (mTitles != null) {
                return mTitles.length;
            }

            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Turns the pager index back into the logical page before asking the subclass, e.g.
            // index 0 of 8 asks for page 7.
            if (mRightToLeftLayout) {
                position = getCount() - position - 1;
            }

            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(
                                                Context.LAYOUT_INFLATER_SERVICE);
            // The subclass must add the view to the container itself; destroyItem removes it.
            return getTabContentView(inflater, container, position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (mRightToLeftLayout) {
                position = getCount() - position - 1;
            }
            // Null in icon mode; in title mode getCount keeps the mirrored index below the titles
            // length.
            return mTitles != null ? mTitles[position] : null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public Parcelable saveState() {
            // drop the saved page states
            Bundle bundle = (Bundle) super.saveState();
            // A null bundle from the base class is returned unchanged.
            if (bundle != null) {
                bundle.putParcelableArray("states", null);
            }

            return bundle;
        }
    }

    private class TabAdapterWrapper implements SlidingTabLayout.TabAdapter {

        private final int[] mDrawableResIds;
        /**
         * The theme's action bar height in pixels, or 0 if the attribute is unset; every tab gets
         * this height.
         */
        private final int mActionbarHeight;
        private String[] mTabContentDescriptions;
        private String[] mTabTitles;

        TabAdapterWrapper(int[] drawableResIds) {
            mDrawableResIds = drawableResIds;
            TypedArray toolbarHeightA = mActivity.getTheme().obtainStyledAttributes(
                    new int[]{R.attr.actionBarSize});
            mActionbarHeight = (int) toolbarHeightA.getDimension(0, 0);
            // Recycled right after reading, since the height has already been copied into the
            // field.
            toolbarHeightA.recycle();
        }

        @Override
        public int getCount() {
            return mDrawableResIds != null ? mDrawableResIds.length : 0;
        }

        @Override
        public View getView(int position) {
            // Mirrored like the pager, so in RTL the tab drawn at index 0 shows the last icon and
            // matches the page built at that index.
            if (mRightToLeftLayout) {
                position = getCount() - position - 1;
            }

            View view;
            if (mTabTitles != null) { // tabs with titles next to drawables are used
                view = DialogContentFragment.inflateThemedView(mActivity, R.layout.dialog_tab_title_with_drawable);
                // A weight of 1 with wrap width lets the tabs share the strip's spare width
                // evenly.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, mActionbarHeight, 1);
                view.setLayoutParams(layoutParams);

                IconTextView titleView = view.findViewById(R.id.dialog_tab_title);
                // Places the icon on the start side, before the title.
                titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(mActivity,
                                                mDrawableResIds[position]), null, null, null);
                // Titles and descriptions may be shorter than the icon array; tabs past their end
                // get no title or tooltip.
                if (mTabTitles != null && position < mTabTitles.length) {
                    setTabTitleTextToTextView(view, mTabTitles[position]);
                }
                if (mTabContentDescriptions != null && position < mTabContentDescriptions.length) {
                    Util.setTooltipText(view, mTabContentDescriptions[position]);
                }
            } else {
                IconImageView iconImageView = (IconImageView) DialogContentFragment.inflateThemedView(mActivity, R.layout.dialog_tab_title_icon);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, mActionbarHeight, 1);
                iconImageView.setLayoutParams(layoutParams);
                iconImageView.setImageResource(mDrawableResIds[position]);
                if (mTabContentDescriptions != null && position < mTabContentDescriptions.length) {
                    iconImageView.setContentDescription(mTabContentDescriptions[position]);
                    Util.setTooltipText(iconImageView, iconImageView.getContentDescription());
                }
                // With round corners enabled, the tab uses the theme's borderless selectable
                // background.
                if (Settings.Ui.getRoundCorners(mActivity)) {
                    TypedValue typedValue = new TypedValue();
                    mActivity.getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, typedValue, true);
                    iconImageView.setBackgroundResource(typedValue.resourceId);
                }
                view = iconImageView;
            }

            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Always null; tab labels come from getView.
            return null;
        }

        public void setTabContentDescriptions(String[] descriptions) {
            mTabContentDescriptions = descriptions;
        }

        @SuppressWarnings("SameParameterValue")
        public void setTabTitles(String[] titles) {
            mTabTitles = titles;
        }
    }
}
