/*
 * Lists help article titles for a topic id or for a search query, fetched asynchronously from the
 * UserVoice service, and opens a tapped title as a HelpFragmentArticle. Fetch callbacks store the
 * list in mArticles and either build the title rows or show an empty or error view. mArticles, the
 * error flag and the query are saved in onSaveInstanceState and read back in onCreate, which runs
 * before onCreateView. onCreateView can therefore rebuild the list or the error view without a new
 * request. Pressing Enter in the search field starts a new search, and the back key in that field
 * returns to the start screen.
 */
package com.welmerel.bizcal.ui.help;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.api.UserVoice;
import com.welmerel.bizcal.ui.BaseHelpFragment;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.IconTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpFragmentTopic extends BaseHelpFragment implements View.OnClickListener {
    /**
     * Raw list of UserVoice.UserVoiceArticle. Null means not loaded or the last fetch failed,
     * while an empty list means the service returned no articles.
     */
    private List mArticles;

    private EditText mEditHeadline;
    private TextView mEmptyView;
    private LinearLayout mArticleContainer;

    private InputMethodManager mInputMethodManager;
    private View mLoadingView;
    /**
     * True when the last fetch failed, so a restored fragment shows the error text instead of the
     * "no results" text.
     */
    private boolean mRetrofitError;
    /**
     * Query of the last search. Null or empty means topic mode, which also decides whether the
     * list is sorted.
     */
    private String mSearchQuery;
    private View mFeedbackContainer;

    public HelpFragmentTopic() {

    }

    /**
     * Exactly one of topic_id or search_query is stored, and onCreateView picks topic or search
     * mode by whether search_query is present.
     */
    public static HelpFragmentTopic newInstance(String headline, int topicId, String searchQuery) {
        Bundle args = new Bundle();
        if (searchQuery == null) {
            args.putString("help_headline", headline);
            args.putInt("topic_id", topicId);
        } else {
            args.putString("help_headline", headline);
            args.putString("search_query", searchQuery);
        }

        HelpFragmentTopic fragment = new HelpFragmentTopic();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Gson writes a null list as "null", which reads back as null, so in that case
            // mArticles stays null and onCreateView shows the empty view.
            UserVoice.UserVoiceArticle[] tempArticles = Util.getGson().fromJson(savedInstanceState.getString("article_json"), UserVoice.UserVoiceArticle[].class);

            if (tempArticles != null) {
                // Arrays.asList gives a fixed-size list; it still allows the in-place sort in
                // updateArticleHeadlines.
                mArticles = Arrays.asList(tempArticles);
            }

            mRetrofitError = savedInstanceState.getBoolean("retrofit_error");
            mSearchQuery = savedInstanceState.getString("current_search_query");
        }

        mInputMethodManager = (InputMethodManager) mHelpActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_topic, container, false);

        TextView headline = (TextView) view.findViewById(R.id.help_topic_headline);
        mEditHeadline = (EditText) view.findViewById(R.id.help_topic_headline_search);
        mEditHeadline.setCompoundDrawablesRelativeWithIntrinsicBounds(Util.getThemeDrawable(mHelpActivity, R.drawable.ic_search_24dp), null, null, null);

        mEditHeadline.setOnKeyListener((v, keyCode, event) -> {
            // Every key event other than a press is consumed, so each key acts only once, on its
            // down event.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }

            if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                // The old results and messages are cleared and the spinner shown before the
                // asynchronous search, whose callback fills the list again.
                mEmptyView.setVisibility(View.GONE);
                mArticleContainer.removeAllViews();
                mArticleContainer.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                loadArticlesFromSearch(mEditHeadline.getText().toString());
                mInputMethodManager.hideSoftInputFromWindow(mEditHeadline.getWindowToken(), 0);
                return true;
            }

            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // The start screen replaces this fragment without a back-stack entry.
                showStartFragment();
                return true;
            }

            return false;
        });

        IconTextView btnFeedback = (IconTextView) view.findViewById(R.id.help_topic_btn_feedback);

        mArticleContainer = (LinearLayout) view.findViewById(R.id.help_articles_container);
        mLoadingView = view.findViewById(R.id.help_loading);
        mFeedbackContainer = view.findViewById(R.id.help_topic_feedback_container);
        mEmptyView = (TextView) view.findViewById(R.id.help_topic_empty_view);
        int topicId = 0;
        Bundle args = getArguments();
        if (args != null) {
            topicId = args.getInt("topic_id");
        }

        // Recreation with saved articles rebuilds the rows from the restored list without a
        // request; the header mode comes from the arguments, not from the saved query.
        if (savedInstanceState != null && mArticles != null && !mArticles.isEmpty() && args != null) {
            String searchQuery = args.getString("search_query");
            if (searchQuery != null) {
                mEditHeadline.setText(searchQuery);
                headline.setVisibility(View.GONE);
                mEditHeadline.setVisibility(View.VISIBLE);
            } else {
                headline.setText(args.getString("help_headline"));
                mEditHeadline.setVisibility(View.GONE);
                headline.setVisibility(View.VISIBLE);
            }

            updateArticleHeadlines();
        } else if (savedInstanceState != null) {
            showEmptyView(mRetrofitError);
        } else if (args != null) {
            String searchQuery = args.getString("search_query");
            if (searchQuery != null) {
                headline.setVisibility(View.GONE);
                // On first creation in search mode the field shows the headline argument, while
                // the request uses the search_query argument.
                mEditHeadline.setText(args.getString("help_headline"));
                mEditHeadline.setVisibility(View.VISIBLE);

                if (mArticles == null) {
                    loadArticlesFromSearch(searchQuery);
                } else {
                    updateArticleHeadlines();
                }
            } else {
                headline.setText(args.getString("help_headline"));
                if (mArticles == null) {
                    loadArticles(topicId);
                } else {
                    updateArticleHeadlines();
                }
            }
        }

        btnFeedback.setOnClickListener(this);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The list is serialized to JSON because the Bundle cannot hold the article objects
        // directly.
        outState.putString("article_json", Util.getGson().toJson(mArticles));
        outState.putBoolean("retrofit_error", mRetrofitError);
        outState.putString("current_search_query", mSearchQuery);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        mInputMethodManager.hideSoftInputFromWindow(mEditHeadline.getWindowToken(), 0);

        int id = v.getId();
        if (id == R.id.help_topic_btn_feedback) {
            showSendFeedback();
        } else {
            // Any view other than the feedback button is an article row, whose tag was set to its
            // article in updateArticleHeadlines.
            UserVoice.UserVoiceArticle article = (UserVoice.UserVoiceArticle) v.getTag();
            showArticleFragment(article.title, article.answerHtml);
        }
    }

    /**
     * The article opens with its HTML already known, so HelpFragmentArticle makes no request, and
     * back returns to this list.
     */
    private void showArticleFragment(String headline, String answerHtml) {
        FragmentTransaction transaction = mHelpActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.help_fragment_container, HelpFragmentArticle.newInstance(headline, answerHtml));
        transaction.addToBackStack("help_fragment_article");
        transaction.commit();
    }

    private void showStartFragment() {
        FragmentTransaction transaction = mHelpActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.help_fragment_container, HelpFragmentStart.newInstance(1));
        transaction.commit();
    }

    /**
     * Rebuilds the row views from mArticles, which must be non-null; both callers ensure this.
     */
    private void updateArticleHeadlines() {
        mLoadingView.setVisibility(View.GONE);
        mArticleContainer.setVisibility(View.VISIBLE);
        mArticleContainer.setGravity(Gravity.TOP);

        LayoutInflater inflater = (LayoutInflater) mHelpActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boolean firstView = true;
        mArticleContainer.removeAllViews();

        // Search results keep the order delivered by the service
        if (mSearchQuery == null || mSearchQuery.isEmpty()) {
            // Topic lists are sorted in place by the article type's own ordering.
            Collections.sort(mArticles);
        }

        for (Object o : mArticles) {
            UserVoice.UserVoiceArticle topicItem = ((UserVoice.UserVoiceArticle) o);
            TextView topicHeadline = (TextView) inflater.inflate(R.layout.help_text_view, mArticleContainer, false);
            topicHeadline.setText(topicItem.title);
            topicHeadline.setTag(topicItem);
            topicHeadline.setOnClickListener(this);

            // A divider is added before every row except the first, so three articles give row,
            // divider, row, divider, row: five children.
            if (!firstView) {
                View divider = inflater.inflate(R.layout.help_text_view_divider, mArticleContainer, false);
                mArticleContainer.addView(divider);
            }

            mArticleContainer.addView(topicHeadline);
            firstView = false;
        }

        mFeedbackContainer.setVisibility(View.VISIBLE);
    }


    /**
     * showError true shows the error text. False shows the "no results" text and keeps the
     * feedback option visible so the user can still ask for help.
     */
    private void showEmptyView(boolean showError) {
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        // Text is set only while attached, because getString needs a context and the callback may
        // arrive later.
        if (isAdded()) {
            if (showError) {
                mEmptyView.setText(getString(R.string.help_search_error));
            } else {
                mEmptyView.setText(getString(R.string.help_search_no_results));
                mFeedbackContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * On a successful response with a body, the articles are stored and shown as rows, or the
     * empty text when there are none. Any other outcome clears the list and sets the error flag.
     */
    private void loadArticles(int topicId) {
        UserVoice.getService(getActivity()).getUserVoiceFromTopicId(topicId).enqueue(new Callback<UserVoice.UserVoiceArticlesResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserVoice.UserVoiceArticlesResponse> call, @NonNull Response<UserVoice.UserVoiceArticlesResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    mArticles = getUserVoiceArticlesFromUserVoiceResponse(response.body());
                    if (mArticles.isEmpty()) {
                        showEmptyView(false);
                    } else {
                        updateArticleHeadlines();
                    }
                } else {
                    mArticles = null;
                    mRetrofitError = true;
                    showEmptyView(true);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserVoice.UserVoiceArticlesResponse> call, @NonNull Throwable t) {
                mArticles = null;
                mRetrofitError = true;
                showEmptyView(true);
            }
        });
    }

    /**
     * Stores the query before the request, so the callbacks, the sorting rule and saved state all
     * see this search.
     */
    private void loadArticlesFromSearch(String searchQuery) {
        if (!TextUtils.equals(searchQuery, mSearchQuery)) {
            mSearchQuery = searchQuery;
        }

        UserVoice.getService(getActivity()).getUserVoiceFromSearch(mSearchQuery).enqueue(new Callback<UserVoice.UserVoiceArticlesResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserVoice.UserVoiceArticlesResponse> call, @NonNull Response<UserVoice.UserVoiceArticlesResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    mArticles = getUserVoiceArticlesFromUserVoiceResponse(response.body());
                    // A successful search clears an earlier error, so a later recreation does not
                    // show the error message.
                    mRetrofitError = false;
                    if (mArticles.isEmpty()) {
                        showEmptyView(false);
                    } else {
                        updateArticleHeadlines();
                    }
                } else {
                    mArticles = null;
                    mRetrofitError = true;
                    showEmptyView(true);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserVoice.UserVoiceArticlesResponse> call, @NonNull Throwable t) {
                mArticles = null;
                mRetrofitError = true;
                showEmptyView(true);
            }
        });
    }

    /**
     * Copies the response array into a mutable ArrayList; callers pass only a non-null body.
     */
    private static List getUserVoiceArticlesFromUserVoiceResponse(UserVoice.UserVoiceArticlesResponse response) {
        List data = new ArrayList();
        Collections.addAll(data, response.articles);
        return data;
    }
}
