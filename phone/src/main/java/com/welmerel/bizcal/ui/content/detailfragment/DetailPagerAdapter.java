package com.welmerel.bizcal.ui.content.detailfragment;

import android.animation.ArgbEvaluator;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.welmerel.bizcal.data.model.BaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the detail view: one DetailFragmentPage per item of the list around the shown item
 * (the items DetailLoader loaded). It starts with the shown item alone and asks the listener to
 * load the neighbours once the first page is up; {@link #setData(List, int)} then fills the
 * list and moves the pager to the shown item. While paging it blends the header colour from
 * one item's colour to the next and tells the listener which item is shown.
 */
public class DetailPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    /** The detail view as the pager sees it. */
    public interface DetailPageListener {
        /** The item the detail view was opened for. */
        BaseItem getShownEvent();

        /** Header colour while paging; fraction 1 is a page at rest, 0 halfway between two. */
        void updateHeaderColor(int color, float fraction);

        /** Load the items around the shown one (answered with {@link #setData}). */
        void loadAllEvents();

        /** Another page (item) is shown. */
        void updateItem(BaseItem item, int position);

        /** Called before {@link #updateItem} with the new position, to note the paging direction. */
        void updateLastViewed(int newPosition);

        /** The pages are filled; the pager shows initialPosition. */
        void eventsLoaded(int initialPosition, boolean moreItemsAvailable);
    }

    private final FragmentManager mFragmentManager;
    private final DetailPageListener mListener;
    private final boolean mComingFromBirthdayFragment;
    private final DetailSettings mDetailSettings;
    private final ArgbEvaluator mColorEvaluator = new ArgbEvaluator();
    private final SparseArray<DetailFragmentPage> mPages = new SparseArray<>();

    private ArrayList<BaseItem> mItems = new ArrayList<>();
    private int mPosition;
    private boolean mEventsLoaded;
    private boolean mLoadRequested;
    private boolean mDataReplaced;
    private ViewPager mPager;

    public DetailPagerAdapter(FragmentManager fm, int behavior, DetailPageListener listener,
                              boolean comingFromBirthdayFragment, DetailSettings detailSettings) {
        super(fm, behavior);
        mFragmentManager = fm;
        mListener = listener;
        mComingFromBirthdayFragment = comingFromBirthdayFragment;
        mDetailSettings = detailSettings;
        BaseItem shown = listener.getShownEvent();
        if (shown != null) {
            mItems.add(shown);
        }
    }

    // ---- data ----

    @Override
    public int getCount() {
        return mItems.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return DetailFragmentPage.newInstance(mItems.get(position), mDetailSettings);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // After the list was replaced every page is made anew for its position.
        return mDataReplaced ? POSITION_NONE : POSITION_UNCHANGED;
    }

    public BaseItem getBaseItem(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    public ArrayList<BaseItem> getItems() {
        return new ArrayList<>(mItems);
    }

    /** The position of the shown page. */
    public int getPosition() {
        return mPosition;
    }

    /** Whether the items around the shown one are loaded (the indicator needs them). */
    public boolean eventsLoaded() {
        return mEventsLoaded;
    }

    /** The loaded items; the pager moves to position, which shows the detail view's item. */
    public void setData(List<BaseItem> items, int position) {
        mItems = new ArrayList<>(items);
        mPosition = Math.max(0, Math.min(position, mItems.size() - 1));
        replaceData();
        mEventsLoaded = true;
        mListener.eventsLoaded(mPosition, mItems.size() > 1);
    }

    /** Starts over with the item alone and loads its neighbours again. */
    public void resetData(BaseItem item) {
        mItems = new ArrayList<>();
        mItems.add(item);
        mPosition = 0;
        mEventsLoaded = false;
        replaceData();
        if (!mComingFromBirthdayFragment) {
            mListener.loadAllEvents();
        }
    }

    private void replaceData() {
        mDataReplaced = true;
        notifyDataSetChanged();
        mDataReplaced = false;
        if (mPager != null && mPosition < mItems.size()) {
            mPager.setCurrentItem(mPosition, false);
        }
    }

    /**
     * New values of an item: the list and, if it is up, its page show them.
     *
     * @param position     the item's position, -1 for the shown page
     * @param usingPager   the change came from the pager (the page follows without animation)
     * @param refreshPage  fill the page again even if the item object is the same
     */
    public void updateItem(BaseItem item, int position, boolean usingPager, boolean refreshPage) {
        if (item == null) {
            return;
        }
        int pos = position < 0 ? mPosition : position;
        if (pos < 0 || pos >= mItems.size()) {
            return;
        }
        BaseItem old = mItems.get(pos);
        mItems.set(pos, item);
        DetailFragmentPage page = getFragment(pos);
        if (page != null && (refreshPage || old != item || !usingPager)) {
            page.updateItem(item);
        }
    }

    // ---- pages ----

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        super.startUpdate(container);
        if (container instanceof ViewPager) {
            mPager = (ViewPager) container;
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        if (page instanceof DetailFragmentPage) {
            mPages.put(position, (DetailFragmentPage) page);
        }
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        mPages.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        if (!mLoadRequested) {
            // The shown item is up: now its neighbours are loaded (birthdays page alone).
            mLoadRequested = true;
            container.post(() -> {
                if (mComingFromBirthdayFragment) {
                    mEventsLoaded = true;
                    mListener.eventsLoaded(mPosition, false);
                } else {
                    mListener.loadAllEvents();
                }
            });
        }
    }

    /** The page at the position, null when it is not instantiated. */
    public DetailFragmentPage getFragment(int position) {
        return mPages.get(position);
    }

    public DetailFragmentPage getCurrentDetailFragmentPage() {
        return getFragment(mPosition);
    }

    /** Removes all pages (the pager has dropped this adapter). */
    public void destroyItems() {
        if (mFragmentManager.isDestroyed()) {
            mPages.clear();
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < mPages.size(); i++) {
            transaction.remove(mPages.valueAt(i));
        }
        mPages.clear();
        transaction.commitNowAllowingStateLoss();
    }

    // ---- paging ----

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        BaseItem from = getBaseItem(position);
        if (from == null || positionOffset <= 0f) {
            return;
        }
        BaseItem to = getBaseItem(position + 1);
        int color = to != null ? (int) mColorEvaluator.evaluate(positionOffset, from.getColor(), to.getColor()) : from.getColor();
        mListener.updateHeaderColor(color, Math.abs(1f - 2f * positionOffset));
    }

    @Override
    public void onPageSelected(int position) {
        BaseItem item = getBaseItem(position);
        if (item == null) {
            return;
        }
        mListener.updateLastViewed(position);
        mPosition = position;
        mListener.updateItem(item, position);
        mListener.updateHeaderColor(item.getColor(), 1f);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
