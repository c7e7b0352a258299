/*
 * Builds the help start screen: a search field, a feedback button, external-link buttons, a
 * shortcut to help for the screen the user came from, and fixed lists of FAQ articles and
 * knowledge-base collections. Each entry's click handler hides the soft keyboard and then opens a
 * browser, starts feedback, or replaces help_fragment_container with a topic, search or article
 * fragment that is added to the back stack. All three of those show methods check mWebViewEnabled,
 * which onCreate sets once, and show an error snackbar instead when no WebView provider is
 * present. mNavPosition comes from the arguments made by newInstance and picks both the label and
 * the target of the last-visited shortcut.
 */
package com.welmerel.bizcal.ui.help;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.webkit.WebViewCompat;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.api.HelpCenterHost;
import com.welmerel.bizcal.ui.BaseHelpFragment;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.IconTextView;

public class HelpFragmentStart extends BaseHelpFragment {

    private TextView mTvLastVisitedView;
    private TextView mTvFaqOne;
    private TextView mTvFaqTwo;
    private TextView mTvFaqThree;
    private TextView mTvFaqFour;
    private TextView mTvFaqFive;
    private TextView mTvKbOne;
    private TextView mTvKbTwo;
    private TextView mTvKbThree;
    private TextView mTvKbFour;
    private TextView mTvKbFive;
    private TextView mTvKbSix;
    private TextView mTvKbSeven;
    private EditText mEditText;
    private InputMethodManager mInputMethodManager;
    /**
     * Position read from the "nav_pos" argument in onCreateView. It stays 0 when the fragment has
     * no arguments, so the shortcut then shows the year view label and opens the year view
     * article.
     */
    private int mNavPosition;
    /**
     * Set only in onCreate and never re-checked, so a WebView provider change while this fragment
     * exists is not seen.
     */
    private boolean mWebViewEnabled;

    /**
     * Android recreates fragments through this public no-arg constructor, so any state has to
     * travel in the arguments Bundle, as newInstance does.
     */
    public HelpFragmentStart() {
    }

    /**
     * The position is stored under "nav_pos" and read back in onCreateView, so it survives
     * fragment recreation.
     */
    public static HelpFragmentStart newInstance(int navPosition) {
        Bundle bundle = new Bundle();
        bundle.putInt("nav_pos", navPosition);
        HelpFragmentStart fragment = new HelpFragmentStart();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for the click listeners below, which call it without a null check. The key
        // listener instead fetches and null-checks its own instance.
        mInputMethodManager = (InputMethodManager) mHelpActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentWebViewPackage returns null when the device has no usable WebView package;
        // every help page here is shown in a WebView-based fragment.
        mWebViewEnabled = WebViewCompat.getCurrentWebViewPackage(mHelpActivity) != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_start, container, false);

        mEditText = view.findViewById(R.id.help_search);

        // Relative placement puts the search icon on the start side, so it moves to the right in
        // right-to-left layouts.
        mEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(Util.getThemeDrawable(mHelpActivity, R.drawable.ic_search_24dp), null, null, null);
        mEditText.setOnKeyListener((v, keyCode, event) -> {
            // Every event that is not a key-down, key-ups included, is consumed here, so only
            // key-down events reach the Enter and Back checks below.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            } else {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String query = mEditText.getText().toString();
                    // The typed text serves as both the topic title and the search query.
                    showSearchResultsInTopicFragment(query, query);
                    InputMethodManager imm = (InputMethodManager) mHelpActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    }
                    // Returning true after a search consumes the Enter key-down, so the EditText
                    // does not get it. An empty field is not filtered out and is searched
                    // as an empty string.
                    return true;
                }

                // While the field has focus, Back finishes the whole hosting activity instead of
                // popping the fragment back stack.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    mHelpActivity.finish();
                    return true;
                }
            }
            // Other key-downs are not consumed, so ordinary typing still reaches the EditText.
            return false;
        });

        IconTextView tvBtnSendFeedback = view.findViewById(R.id.help_start_btn_feedback);
        TextView tvBtnWebsite = view.findViewById(R.id.help_btn_website);
        TextView tvBtnFacebook = view.findViewById(R.id.help_btn_facebook);
        TextView tvBtnTwitter = view.findViewById(R.id.help_btn_twitter);
        int store = StoreUtil.getActiveStore();

        // For active store value 7 the two social buttons are hidden. Their listeners are still
        // attached below, but GONE views cannot be clicked.
        if (store == 7) {
            tvBtnFacebook.setVisibility(View.GONE);
            tvBtnTwitter.setVisibility(View.GONE);
        }

        // One listener serves all four buttons and branches on the view id. Feedback returns early
        // because it needs no URI; the other ids each set a URI that feeds one shared ACTION_VIEW
        // intent.
        View.OnClickListener clickListener = v -> {
            mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            Uri uri;
            int viewId = v.getId();
            if (viewId == R.id.help_start_btn_feedback) {
                showSendFeedback();
                return;
            } else if (viewId == R.id.help_btn_website) {
                uri = Uri.parse("https://www.vendor-site.example/");
            } else if (viewId == R.id.help_btn_facebook) {
                uri = Uri.parse("https://www.facebook.com/example-calendar-page");
            } else if (viewId == R.id.help_btn_twitter) {
                uri = Uri.parse("https://twitter.com/examplecalendar");
            } else {
                // Reached only if this listener is attached to a view other than the four buttons
                // wired below.
                throw new IllegalArgumentException("illegal button pressed");
            }

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK opens the browser in its own task rather than on top of the help activity's
            // task.
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(browserIntent);
        };

        tvBtnSendFeedback.setOnClickListener(clickListener);
        tvBtnWebsite.setOnClickListener(clickListener);
        tvBtnFacebook.setOnClickListener(clickListener);
        tvBtnTwitter.setOnClickListener(clickListener);

        mTvLastVisitedView = view.findViewById(R.id.help_tv_last_visited_view);
        mTvFaqOne = view.findViewById(R.id.help_faq_one);
        mTvFaqTwo = view.findViewById(R.id.help_faq_two);
        mTvFaqThree = view.findViewById(R.id.help_faq_three);
        mTvFaqFour = view.findViewById(R.id.help_faq_four);
        mTvFaqFive = view.findViewById(R.id.help_faq_five);

        View.OnClickListener clickListenerFaq = v -> {
            mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            int viewId = v.getId();

            String title, url;

            // The title is the label set from mNavPosition further down. Example: with position 11
            // the label is the calendars and task lists view, the URL lookup returns null, and the
            // label is searched as both title and query instead of opening an article.
            if (viewId == R.id.help_tv_last_visited_view) {
                title = mTvLastVisitedView.getText().toString();
                url = getFeaturebaseArticleUrlOfLastVisitedView(mNavPosition);

                // Null means the last-visited position has no dedicated article, so a search on
                // its label is shown instead.
                if (url == null) {
                    showSearchResultsInTopicFragment(title, title);
                    return;
                }
            } else if (viewId == R.id.help_faq_one) {
                title = mTvFaqOne.getText().toString();
                url = "https://help-center.example/help/articles/8563157-most-important-settings-for-the-beginning";
            } else if (viewId == R.id.help_faq_two) {
                title = mTvFaqTwo.getText().toString();
                url = "https://help-center.example/help/articles/6860142-why-is-the-sync-not-working";
            } else if (viewId == R.id.help_faq_three) {
                title = mTvFaqThree.getText().toString();
                url = "https://help-center.example/help/articles/1928480-how-can-i-categorize-and-color-code-my-events";
            } else if (viewId == R.id.help_faq_four) {
                title = mTvFaqFour.getText().toString();
                url = "https://help-center.example/help/articles/5449980-i-would-like-to-edit-or-delete-a-single-event";
            } else if (viewId == R.id.help_faq_five) {
                title = mTvFaqFive.getText().toString();
                url = "https://help-center.example/help/articles/6229609-why-are-my-reminders-not-working";
            } else {
                title = mTvFaqOne.getText().toString();
                url = "https://help-center.example/help/articles/8563157-most-important-settings-for-the-beginning";
            }

            showFeaturebaseArticleFragment(title, url);
        };

        mTvLastVisitedView.setOnClickListener(clickListenerFaq);
        mTvFaqOne.setOnClickListener(clickListenerFaq);
        mTvFaqTwo.setOnClickListener(clickListenerFaq);
        mTvFaqThree.setOnClickListener(clickListenerFaq);
        mTvFaqFour.setOnClickListener(clickListenerFaq);
        mTvFaqFive.setOnClickListener(clickListenerFaq);

        mTvKbOne = view.findViewById(R.id.help_knowledge_base_one);
        mTvKbTwo = view.findViewById(R.id.help_knowledge_base_two);
        mTvKbThree = view.findViewById(R.id.help_knowledge_base_three);
        mTvKbFour = view.findViewById(R.id.help_knowledge_base_four);
        mTvKbFive = view.findViewById(R.id.help_knowledge_base_five);
        mTvKbSix = view.findViewById(R.id.help_knowledge_base_six);
        mTvKbSeven = view.findViewById(R.id.help_knowledge_base_seven);

        // Knowledge-base entries open a topic (collection) page through
        // showFeaturebaseTopicFragment, whereas FAQ entries open a single article.
        View.OnClickListener clickListenerKbl = v -> {
            mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            String title, url;
            int viewId = v.getId();

            if (viewId == R.id.help_knowledge_base_one) {
                title = mTvKbOne.getText().toString();
                url = "https://help-center.example/help/collections/9796343-first-setup";
            } else if (viewId == R.id.help_knowledge_base_two) {
                title = mTvKbTwo.getText().toString();
                url = "https://help-center.example/help/collections/7811460-views";
            } else if (viewId == R.id.help_knowledge_base_three) {
                title = mTvKbThree.getText().toString();
                url = "https://help-center.example/help/collections/0372734-faq";
            } else if (viewId == R.id.help_knowledge_base_four) {
                title = mTvKbFour.getText().toString();
                url = "https://help-center.example/help/collections/8891234-customization";
            } else if (viewId == R.id.help_knowledge_base_five) {
                title = mTvKbFive.getText().toString();
                url = "https://help-center.example/help/collections/0947486-features-how-to-use";
            } else if (viewId == R.id.help_knowledge_base_six) {
                title = mTvKbSix.getText().toString();
                url = "https://help-center.example/help/collections/4507189-pro-features";
            } else if (viewId == R.id.help_knowledge_base_seven) {
                title = mTvKbSeven.getText().toString();
                url = "https://help-center.example/help/collections/9734698-widgets";
            } else { // default
                title = mTvKbOne.getText().toString();
                url = "https://help-center.example/help/collections/9796343-first-setup";
            }

            showFeaturebaseTopicFragment(title, url);
        };

        mTvKbOne.setOnClickListener(clickListenerKbl);
        mTvKbTwo.setOnClickListener(clickListenerKbl);
        mTvKbThree.setOnClickListener(clickListenerKbl);
        mTvKbFour.setOnClickListener(clickListenerKbl);
        mTvKbFive.setOnClickListener(clickListenerKbl);
        mTvKbSix.setOnClickListener(clickListenerKbl);
        mTvKbSeven.setOnClickListener(clickListenerKbl);

        TextView tvVersionNo = view.findViewById(R.id.help_start_tv_version_no);
        // The version text is a resource prefix joined to a fixed literal, not read from the
        // package info, so this literal has to be kept up to date by hand.
        String versionName = getString(R.string.help_version_text) + " " + "2.56.0";
        tvVersionNo.setText(versionName);

        // Read here, after the listeners are built but before the label below needs it. The FAQ
        // listener reads mNavPosition at click time, so it sees this value.
        if (getArguments() != null) {
            mNavPosition = getArguments().getInt("nav_pos");
        }

        mTvLastVisitedView.setText(getNameOfLastVisitedView(mNavPosition));

        // When hideNotActivatedProFeatures is true, the fifth FAQ and sixth knowledge-base entries
        // are hidden.
        if (StoreUtil.hideNotActivatedProFeatures()) {
            mTvFaqFive.setVisibility(View.GONE);
            mTvKbSix.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * The URL goes through HelpCenterHost.resolve before it reaches the fragment. Replacing the
     * container and adding the transaction to the back stack lets Back return to this start
     * screen.
     */
    private void showFeaturebaseTopicFragment(String topicTitle, String url) {
        if (mWebViewEnabled) {
            FragmentTransaction fragmentTransaction = mHelpActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.help_fragment_container, FeaturebasePublicTopicFragment.newInstance(topicTitle, HelpCenterHost.resolve(mHelpActivity, url)));
            fragmentTransaction.addToBackStack("featurebase_public_topic");
            fragmentTransaction.commit();
        } else {
            // Without a WebView the snackbar shows only the generic error string, with 0 as its
            // last argument.
            SnackbarAndToastUtil.showExtendedSnackbar(mHelpActivity, getString(R.string.error), 0);
        }
    }

    /**
     * Unlike the other two show methods, the url argument is passed unchanged to newSearchInstance
     * and does not go through HelpCenterHost.resolve. Callers pass the query text here, not an
     * address.
     */
    private void showSearchResultsInTopicFragment(String topicTitle, String url) {
        if (mWebViewEnabled) {
            FragmentTransaction fragmentTransaction = mHelpActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.help_fragment_container, FeaturebasePublicTopicFragment.newSearchInstance(topicTitle, url));
            fragmentTransaction.addToBackStack("featurebase_public_topic");
            fragmentTransaction.commit();
        } else {
            SnackbarAndToastUtil.showExtendedSnackbar(mHelpActivity, getString(R.string.error), 0);
        }
    }

    /**
     * Same flow as the topic method, but builds an article fragment and uses its own back-stack
     * name.
     */
    private void showFeaturebaseArticleFragment(String articleTitle, String url) {
        if (mWebViewEnabled) {
            FragmentTransaction fragmentTransaction = mHelpActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.help_fragment_container, FeaturebasePublicArticleFragment.newInstance(articleTitle, HelpCenterHost.resolve(mHelpActivity, url)));
            fragmentTransaction.addToBackStack("featurebase_public_article");
            fragmentTransaction.commit();
        } else {
            SnackbarAndToastUtil.showExtendedSnackbar(mHelpActivity, getString(R.string.error), 0);
        }
    }

    /**
     * Maps a navigation position to the label shown on the last-visited shortcut. Any position not
     * listed, such as 5, gets the month view label, yet the article lookup returns null for it.
     * Tapping the shortcut then searches for the month view label instead of opening the month
     * view article.
     */
    private String getNameOfLastVisitedView(int navPosition) {
        Resources res = getResources();

        if (navPosition == -1) {
            return res.getString(R.string.english_detail_view);
        } else if (navPosition == 0) {
            return res.getString(R.string.english_year_view);
        } else if (navPosition == 1) {
            return res.getString(R.string.english_month_view);
        } else if (navPosition == 2) {
            return res.getString(R.string.english_week_view);
        } else if (navPosition == 3) {
            return res.getString(R.string.english_day_view);
        } else if (navPosition == 4) {
            return res.getString(R.string.english_agenda);
        } else if (navPosition == 6) {
            return res.getString(R.string.english_task_view);
        } else if (navPosition == 11) {
            return res.getString(R.string.english_calendars_tasklists_view);
        } else if (navPosition == 8) {
            return res.getString(R.string.english_search_view);
        } else if (navPosition == 13) {
            return res.getString(R.string.english_settings);
        } else if (navPosition == 15) {
            return res.getString(R.string.english_go_pro);
        } else { // default
            return res.getString(R.string.english_month_view);
        }
    }

    /**
     * Only positions -1 to 4 and 6 have an article. For every other position, including those
     * whose label falls back to the month view, null makes the FAQ listener run a search on the
     * label.
     */
    private String getFeaturebaseArticleUrlOfLastVisitedView(int navPosition) {
        if (navPosition == -1) {
            return "https://help-center.example/help/articles/0598604-using-the-detail-view";
        } else if (navPosition == 0) {
            return "https://help-center.example/help/articles/3274560-using-the-year-view";
        } else if (navPosition == 1) {
            return "https://help-center.example/help/articles/5435076-using-the-month-view";
        } else if (navPosition == 2) {
            return "https://help-center.example/help/articles/5826516-using-the-week-view";
        } else if (navPosition == 3) {
            return "https://help-center.example/help/articles/6352215-using-the-day-view";
        } else if (navPosition == 4) {
            return "https://help-center.example/help/articles/3660139-using-the-agenda-view";
        } else if (navPosition == 6) {
            return "https://help-center.example/help/articles/9870698-using-the-task-view";
        } else {
            return null;
        }
    }

}
