/*
 * Shows a dialog whose toolbar is hidden and replaced by a tab strip bound to a ViewPager, with
 * each page's content supplied by a subclass through getTabContentView. When getTabDrawableResIds
 * returns ids, every tab is an icon built by TapAdapterWrapper, with the titles used as
 * accessibility text. Otherwise the tabs are text and take their labels from getTabTitles. In
 * right-to-left layouts the strip is forced left-to-right and every position is mirrored as count
 * - position - 1 in the pager adapter, the tab adapter and setPage, so logical tab 0 sits at the
 * right edge.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.IconImageView;
import com.welmerel.bizcal.view.SlidingTabLayout;

public abstract class TabToolbarDialogFragment extends BaseDialogFragment {
    private TapAdapterWrapper mTapAdapterWrapper;
    private ViewPager mViewPager;
    /**
     * Set only in onCreateView, for an EmoticonsDialogFragment under a non-zero theme setting, and
     * read when icon tab views are built to tint them.
     */
    private boolean mThemeTabDrawables = false;
    /**
     * Read by both adapters and by setPage to mirror positions, so it is assigned in onCreateView
     * before either adapter is created.
     */
    private boolean mRightToLeftLayout;

    SlidingTabLayout mSlidingTabLayout;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_tabtoolbar, container, false);
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public String getTitle(Resources resources) {
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            mRightToLeftLayout = Util.isRightToLeft(mActivity);
            // The inflated layout supplies its own tab strip in place of the base dialog's
            // toolbar.
            mToolbar.setVisibility(View.GONE);

            TabsPagerAdapter pagerAdapter;
            int[] resIds = getTabDrawableResIds();
            // Icon mode wins whenever drawable ids are given; titles then only become content
            // descriptions. With no ids, the pager is built from the titles alone.
            if (resIds != null) {
                pagerAdapter = new TabsPagerAdapter(resIds);
                mTapAdapterWrapper = new TapAdapterWrapper(resIds);
                if (getTabTitles() != null)
                    mTapAdapterWrapper.setContentDescriptions(getTabTitles());
            } else {
                pagerAdapter = new TabsPagerAdapter(getTabTitles());
            }

            mViewPager = (ViewPager) view.findViewById(R.id.dialog_viewpager);
            mViewPager.setAdapter(pagerAdapter);

            mSlidingTabLayout = view.findViewById(R.id.dialog_tablayout);
            mSlidingTabLayout.drawFullLine(false);
            TypedValue activeIndicatorColor = new TypedValue();
            // Resolves the theme attribute to a color resource id, which getColor then turns into
            // the indicator color.
            mActivity.getTheme().resolveAttribute(R.attr.active_indicator, activeIndicatorColor, true);
            mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(activeIndicatorColor.resourceId));
            mSlidingTabLayout.setDividerColors(Color.TRANSPARENT);
            // The strip itself stays left-to-right because the adapters already reverse positions;
            // without this, the mirroring would be applied twice.
            if (mRightToLeftLayout) {
                mSlidingTabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            mSlidingTabLayout.setViewPager(mViewPager);

            // This flag is set before the custom tab adapter is attached below, so icon views
            // built from then on see the tint decision.
            if ((this instanceof EmoticonsDialogFragment) && (Settings.Themecolor.getTheme(mActivity) != 0))
                mThemeTabDrawables = true;

            if (mTapAdapterWrapper != null)
                mSlidingTabLayout.setCustomTabAdapter(mTapAdapterWrapper);
        }

        return view;
    }

    protected abstract String[] getTabTitles();

    protected abstract int[] getTabDrawableResIds();

    protected abstract View getTabContentView(LayoutInflater inflater, ViewGroup container, int index);

    /**
     * Does nothing before onCreateView has created the pager.
     */
    void setOffscreenPageLimit(int limit) {
        if (mViewPager != null)
            mViewPager.setOffscreenPageLimit(limit);
    }

    void showTabs(boolean show) {
        if (mSlidingTabLayout != null)
            mSlidingTabLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setPage(int page) {
        if (mViewPager != null) {
            // Maps a logical page to a mirrored pager position, e.g. page 0 of 3 tabs becomes item
            // 2. The count is read from the pager adapter, so both icon and text tabs work.
            if (mRightToLeftLayout)
                page = mViewPager.getAdapter().getCount() - page - 1;
            mViewPager.setCurrentItem(page);
        }
    }

    /**
     * Counts icons first and titles second, so in icon mode getPageTitle returns null even when
     * titles exist.
     */
    private class TabsPagerAdapter extends PagerAdapter {
        private String[] mTitles;
        private int[] mDrawableResIds;

        TabsPagerAdapter(int[] drawableResIds) {
            mDrawableResIds = drawableResIds;
        }

        TabsPagerAdapter(String[] titles) {
            mTitles = titles;
        }

        @Override
        public int getCount() {
            if (mDrawableResIds != null)
                return mDrawableResIds.length;
            else if (mTitles != null)
                return mTitles.length;
            else
                return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Mirrors the index before the title lookup. With 3 titles in right-to-left layout,
            // position 0 returns mTitles[2].
            position = mRightToLeftLayout ? getCount() - position - 1 : position;
            if (mTitles != null)
                return mTitles[position];
            else
                return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough here.
            return object == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Passes the logical index to getTabContentView. With 4 tabs in right-to-left layout,
            // pager position 0 asks for tab 3.
            position = mRightToLeftLayout ? getCount() - position - 1 : position;
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return getTabContentView(inflater, container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the view returned from instantiateItem, so that same view is taken out of
            // the container.
            container.removeView((View) object);
        }
    }

    /**
     * Builds one icon tab per drawable id, each sized to the theme's action bar height and using
     * the selectable background resolved once in the constructor.
     */
    private class TapAdapterWrapper implements SlidingTabLayout.TabAdapter {
        private int[] mDrawableResIds;
        private int mActionbarHeight;
        private int mBackgroundTouch;
        private String[] mContentDescriptions;

        TapAdapterWrapper(int[] drawableResIds) {
            mDrawableResIds = drawableResIds;

            TypedArray a = mActivity.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
            // Falls back to 0 when the theme does not define actionBarSize.
            mActionbarHeight = (int) a.getDimension(0, 0);
            a.recycle();

            TypedValue outValue = new TypedValue();
            mActivity.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
            mBackgroundTouch = outValue.resourceId;
        }

        @Override
        public int getCount() {
            return mDrawableResIds != null ? mDrawableResIds.length : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public View getView(int position) {
            position = mRightToLeftLayout ? getCount() - position - 1 : position;
            IconImageView iconImageView = new IconImageView(mActivity);
            // A weight of 1 on every icon makes the tabs share the strip width equally.
            iconImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mActionbarHeight, 1));
            iconImageView.setScaleType(ImageView.ScaleType.CENTER);
            iconImageView.setBackgroundResource(mBackgroundTouch);
            iconImageView.setImageResource(mDrawableResIds[position]);
            // Descriptions and tooltips are applied only when the counts match. For example, 4
            // icons with 3 titles get neither.
            if (mContentDescriptions != null && mContentDescriptions.length == mDrawableResIds.length) {
                iconImageView.setContentDescription(mContentDescriptions[position]);
                Util.setTooltipText(iconImageView, iconImageView.getContentDescription());
            }
            // The tint color comes from the current theme setting, which is read again on each
            // call.
            if (mThemeTabDrawables)
                iconImageView.setIconColor(ThemeUtil.getActionbarContentColor(mActivity, Settings.Themecolor.getTheme(mActivity)));

            return iconImageView;
        }

        void setContentDescriptions(String[] titles) {
            mContentDescriptions = titles;
        }
    }
}
