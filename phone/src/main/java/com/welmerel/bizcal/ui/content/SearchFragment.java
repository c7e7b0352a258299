/*
 * Turns the agenda screen into a search screen by placing an auto-complete text field in the
 * activity toolbar. Each text edit or category selection recentres the day range on today, clears
 * the list and asks MainActivity to load the matching events. Results come back through
 * onLoadComplete, which shows a "no results" message, a category-only result, or the idle state
 * with the recent-titles dropdown. mQuery has three states: empty string for no search, null for a
 * category-only search, and non-empty for a text search. It and mQueryCategories are kept across
 * recreation through the saved-state bundle.
 */
package com.welmerel.bizcal.ui.content;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.misc.ActionbarFilterCategoriesDrawable;
import com.welmerel.bizcal.misc.CalligraphyTypefaceSpan;
import com.welmerel.bizcal.misc.CommonTextWatcher;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.CategoriesPickerDialogFragment;
import com.welmerel.bizcal.util.IconFontUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.InstantAutoCompleteTextView;
import com.welmerel.bizcal.view.TitleAutoCompletionAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SearchFragment extends AgendaFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Cached cast of the host activity; the fragment only works when hosted by MainActivity.
     */
    private MainActivity mActivity;

    private InstantAutoCompleteTextView mSearchView;
    private TitleAutoCompletionAdapter mSearchViewAdapter;

    private boolean mRightToLeft;
    private Typeface mItalicTypeface;

    private ActionbarFilterCategoriesDrawable mFilterCategoriesDrawable;
    private MenuItem mFilterCategoriesMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = (MainActivity) getActivity();

        mReloadInterval = 365;

        // Restores the saved query and categories. A fresh start with neither a query nor
        // categories set beforehand begins in the "no search" state, an empty string.
        if (savedInstanceState != null) {
            mQuery = savedInstanceState.getString("query");
            mQueryCategories = savedInstanceState.getParcelableArrayList("query_categories");
        } else if (mQuery == null
                && (mQueryCategories == null || mQueryCategories.size() == 0)) {
            mQuery = "";
        }
        mRightToLeft = Util.isRightToLeft(mActivity);
        // Italic face used to highlight the typed query inside the no-results message.
        mItalicTypeface = Typeface.create("sans-serif-light", Typeface.ITALIC);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Toolbar toolbar = mActivity.getToolbar();
        LayoutInflater actionbarInflater = LayoutInflater.from(toolbar.getContext());
        // Inflated with the toolbar as parent only for layout params and not attached. It is added
        // at the end of this method and removed in onDestroyView, so it does not stay in the
        // toolbar after the fragment's view is gone.
        mSearchView = (InstantAutoCompleteTextView) actionbarInflater.inflate(R.layout.fragment_search_actionbar, toolbar, false);
        if (mRightToLeft) {
            mSearchView.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        String hint = getString(R.string.search_hint);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(IconFontUtil.getIconSpannable(IconFontUtil.ICONS.SEARCH));
        spannable.append("  ");
        spannable.append(hint);
        // Applies the icon font only to character 0, the search glyph, and leaves the hint text in
        // the normal font.
        spannable.setSpan(new CalligraphyTypefaceSpan(IconFontUtil.getBC2IconFont(mActivity)), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mSearchView.setHint(spannable);

        // 31,536,000,000 ms is 365 days, so the title suggestion adapter gets a minimum timestamp
        // one year back from now.
        long fromTimestamp = System.currentTimeMillis() - 31536000000L;
        mSearchViewAdapter = new TitleAutoCompletionAdapter(mActivity, true);
        mSearchViewAdapter.setMinTimestamp(fromTimestamp);

        mSearchView.setDropDownHeight((int) getResources().getDimension(R.dimen.search_fragment_history_dropdown_height));
        mSearchView.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mSearchView.setAdapter(mSearchViewAdapter);
        mSearchView.setDropDownVerticalOffset((int) getResources().getDimension(R.dimen.spacing_micro));

        toolbar.addView(mSearchView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both the adapter and the fragment flag are switched off so results list only days that
        // have matches.
        mAdapter.setShowEmptyDays(false);
        mShowEmptyDays = false;

        final Drawable inputDrawRaw = AppCompatResources.getDrawable(mActivity, R.drawable.ic_cancel_24dp);
        // The clear icon is tinted with the action bar content colour. updateEmptyMessageAndIcon
        // shows it only while the field has text.
        final Drawable inputDraw = Util.colorizeDrawable(inputDrawRaw, ThemeUtil.getActionbarContentColor(mActivity, Settings.Themecolor.getTheme(mActivity)));

        mSearchView.setText(mQuery);
        mSearchView.addTextChangedListener(new CommonTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs the search when the text differs from mQuery, and always when a category
                // filter is active.
                if (!s.equals(mQuery) || (mQueryCategories != null && mQueryCategories.size() > 0)) {
                    // The recent-titles dropdown is attached only in the idle state. During an
                    // active search it is dismissed and detached so it does not cover the results.
                    if (s.length() == 0 && (mQueryCategories == null || mQueryCategories.size() == 0)) {
                        mSearchView.setAdapter(mSearchViewAdapter);
                    } else {
                        mSearchView.dismissDropDown();
                        mSearchView.setAdapter(null);
                    }

                    updateEmptyMessageAndIcon(s, inputDraw);
                    // Trims whitespace. If the trimmed query is empty but categories are selected,
                    // mQuery becomes null, meaning a category-only search.
                    mQuery = s.toString().trim();
                    if (mQuery.isEmpty()
                            && mQueryCategories != null
                            && mQueryCategories.size() > 0) {
                        mQuery = null;
                    }

                    updateItems();
                }
            }
        });
        mSearchView.setOnKeyListener((v, keyCode, event) -> {
            // Enter or Search only hides the keyboard and consumes the key. The query already runs
            // on every text change.
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                InputMethodManager imm = (InputMethodManager)
                        mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                }
                return true;
            }

            return false;
        });

        mSearchView.requestFocus();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // If showSoftInput refuses, for example because the field is not ready yet, the
            // keyboard is forced open instead.
            if (!imm.showSoftInput(mSearchView, 0)) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
        mSearchView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of the relative drawables is the end drawable, the clear icon. For
                // example, with width 600, icon 48 and end padding 16, a touch at x ≥ 536 clears
                // the text, and the watcher then resets the search.
                Drawable drawable = mSearchView.getCompoundDrawablesRelative()[2];
                if (drawable != null) {
                    if (event.getX() >= (mSearchView.getWidth() - drawable.getBounds().width() - mSearchView.getPaddingEnd())) {
                        mSearchView.setText("");
                        return true;
                    }
                }
            }
            return false;
        });
        mEmptyViewText.setText(R.string.search_prequery);

        // A null mQuery means a category-only search, which keeps the default prequery message.
        if (mQuery != null) {
            updateEmptyMessageAndIcon(mQuery, inputDraw);
        }

        updateEmptyViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.addLoaderListener(this);
        // Reloads with the current query and categories each time the fragment returns. The same
        // day range is passed for both range pairs.
        mActivity.loadEvents(mMinDay, mMaxDay, mMinDay, mMaxDay, mQuery, mQueryCategories, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.removeLoaderListener(this);
    }

    @Override
    public void updateShownTime(boolean isToday, boolean resetDate) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("query", mQuery);
        outState.putParcelableArrayList("query_categories", mQueryCategories);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Counterpart of toolbar.addView in onCreateView.
        mActivity.getToolbar().removeView(mSearchView);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_search, menu);

        mFilterCategoriesMenuItem = menu.findItem(R.id.fragment_search_menu_categories);
        mFilterCategoriesDrawable = new ActionbarFilterCategoriesDrawable(mActivity);
        // The click listener and badge drawable are set only when the item has an action view.
        // Categories restored from saved state are redrawn on the badge right away.
        if (mFilterCategoriesMenuItem.getActionView() != null) {
            mFilterCategoriesMenuItem.getActionView().setOnClickListener(this);
            ImageView image = (ImageView) mFilterCategoriesMenuItem.getActionView();
            image.setImageDrawable(mFilterCategoriesDrawable);

            if (mQueryCategories != null && mQueryCategories.size() > 0) {
                filterCategoriesChanged();
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The category filter is shown only when the user view model reports at least one graph
        // user.
        if (mFilterCategoriesMenuItem != null && mActivity.mUserServiceViewModel != null) {
            List<?> users = mActivity.mUserServiceViewModel.getGraphUsers();
            boolean visible = users != null && users.size() > 0;

            mFilterCategoriesMenuItem.setVisible(visible);
        }
    }

    @Override
    protected void updateEmptyViews() {
        if ((mQuery == null || mQuery.isEmpty()) && (mQueryCategories == null || mQueryCategories.size() == 0)) {
            // No search performed, show the empty view
            mListView.setEmptyView(mEmptyView);
            mLoadingView.setVisibility(View.GONE);

            updateEmptyViewArrow();
            return;
        }


        // Null events means a load is still pending, so the loading view stands in as the empty
        // view. Once events exist, the list has no empty view and the no-results text comes from
        // the adapter's empty message.
        if (mAdapter.getEvents() == null) {
            mListView.setEmptyView(mLoadingView);
            mEmptyView.setVisibility(View.GONE);
        } else {

            mListView.setEmptyView(null);
            mLoadingView.setVisibility(View.GONE);
        }
        updateEmptyViewArrow();
    }

    @Override
    protected void updateEmptyViewArrow() {
        int[] location = new int[2];
        if (mSearchView != null) {
            mSearchView.getLocationOnScreen(location);
            // An x of 0 is treated as "not laid out yet", and the arrow is hidden. Otherwise the
            // arrow's width is the field's screen x plus the arrow width plus an extra offset, so
            // it stretches from the edge to the search field.
            if (location[0] != 0) {
                mEmptyViewArrow.setVisibility(View.VISIBLE);
                mEmptyViewArrow.getLayoutParams().width = location[0] + getResources().getDimensionPixelSize(R.dimen.empty_view_arrow_width) + getResources().getDimensionPixelSize(R.dimen.empty_view_arrow_search_extra);
            } else {
                mEmptyViewArrow.setVisibility(View.INVISIBLE);
            }
        } else {
            mEmptyViewArrow.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onLoadComplete(List events, HashMap eventDays, boolean numOfDaysChanged, String filter, ArrayList categories, int min, int max) {
        // A text search updates the no-results message before passing the events on. A
        // category-only search passes them on unchanged. With no search, the list is emptied and
        // the history dropdown is shown.
        if (mQuery != null && !mQuery.isEmpty()) {
            CalligraphyTypefaceSpan italicTypeSpan = new CalligraphyTypefaceSpan(mItalicTypeface);
            Spannable spannable = new SpannableString(getString(R.string.search_noresults, mQuery));
            // The italic span covers characters 1 to 1 + query length, so it assumes the formatted
            // string places the query starting at index 1.
            spannable.setSpan(italicTypeSpan, 1, 1 + mQuery.length(), 0);
            mEmptyViewText.setText(spannable);

            super.onLoadComplete(events, eventDays, numOfDaysChanged, filter, categories, min, max);
        } else if (mQueryCategories != null && mQueryCategories.size() > 0) {
            super.onLoadComplete(events, eventDays, numOfDaysChanged, filter, categories, min, max);
        } else {
            mEmptyViewText.setText(R.string.search_prequery);
            // Passing null events and false clears the list instead of showing results for an
            // empty query.
            super.onLoadComplete(null, eventDays, false, filter, categories, min, max);

            updateEmptyViews();

            if (!mSearchView.isPopupShowing()) {
                mSearchView.requestFocus();
                mSearchView.showDropDown();
            }
        }
    }

    @Override
    public int getFragmentPosition() {
        return 8;
    }

    @Override
    public int showFavoriteBar() {
        return 0;
    }

    @Override
    public boolean showUpIndicator() {
        return true;
    }

    @Override
    public boolean showMainMenu() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // A click at position 1 whose item is null resets the search, refocuses the field and
        // reopens the keyboard. Any other click restores the favourite bar height from its
        // temporary setting and opens the item through the superclass.
        if (position == 1 && mListView.getItemAtPosition(position) == null) {
            mSearchView.setText("");
            mSearchView.requestFocus();
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(mSearchView, 0);
            }

            mEmptyViewText.setText(R.string.search_prequery);
            updateEmptyViews();
        } else {
            Settings.Ui.setFavoriteBarHeight(mActivity, SettingsHelper.UI.getTmpFavoriteBarHeight(mActivity));
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_search_menu_categories) {
            // The current categories are passed as the preselection. The picked categories come
            // back through setCategoriesForSearch.
            CategoriesPickerDialogFragment.showDialog(mActivity, this, "TAG:categories.picker.dialog.fragment.search.select.categories", this::setCategoriesForSearch, mQueryCategories != null ? (Category[]) mQueryCategories.toArray(new Category[0]) : new Category[0], null, 0, false, false);
        }
    }

    public void setCategoriesForSearch(Bundle extras) {
        if (extras != null) {
            // May be null if the key is missing. filterCategoriesChanged and the load path both
            // accept a null list.
            mQueryCategories = extras.getParcelableArrayList("key.extra.selected.categories");

            filterCategoriesChanged();
        }
    }

    private void filterCategoriesChanged() {
        if (mFilterCategoriesDrawable != null && mFilterCategoriesMenuItem != null && mFilterCategoriesMenuItem.getActionView() != null) {
            mFilterCategoriesDrawable.setCategories(mQueryCategories);
            mFilterCategoriesMenuItem.getActionView().invalidate();
        }

        mSearchView.dismissDropDown();

        // Changes an empty query to null when categories are selected, matching the category-only
        // state used in onTextChanged.
        if (mQueryCategories != null && mQueryCategories.size() > 0
                && mQuery!= null && mQuery.length() == 0) {
            mQuery = null;
        }
        updateItems();
    }

    private void updateItems() {
        // Recentres the range on today's Julian day, then clears the adapter's events so
        // updateEmptyViews shows the loading view until loadEvents returns through onLoadComplete.
        initDaysAround(SharedDateTimeUtil.getJulianDay(Calendar.getInstance()));
        mAdapter.setEvents(null, -1, true, mMinDay, mMaxDay);
        updateEmptyViews();
        mActivity.loadEvents(mMinDay, mMaxDay, mMinDay, mMaxDay, mQuery, mQueryCategories, false);
    }

    private void updateEmptyMessageAndIcon(CharSequence query, Drawable inputDraw) {
        CharSequence emptyMessage;
        // An empty query restores the prequery message and removes the clear icon. Any other query
        // gets an italicised no-results message and shows the icon.
        if (query.length() == 0) {
            emptyMessage = getString(R.string.search_prequery);
            mSearchView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        } else {
            CalligraphyTypefaceSpan italicTypeSpan = new CalligraphyTypefaceSpan(mItalicTypeface);
            Spannable spannable = new SpannableString(getString(R.string.search_noresults, query));
            spannable.setSpan(italicTypeSpan, 1, 1 + query.length(), 0);
            emptyMessage = spannable;

            mSearchView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, inputDraw, null);
        }
        mAdapter.setEmptyMessage(emptyMessage);
    }
}
