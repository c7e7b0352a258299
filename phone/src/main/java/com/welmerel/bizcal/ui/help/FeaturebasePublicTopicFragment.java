/*
 * Lists help-center article links, either for one topic page or for a search query, by loading the
 * page in an off-screen WebView with JavaScript and scraping the links from it. createScraper
 * loads the page, and onPageFinished either extracts links at once (topic mode) or first types the
 * query into the site's search modal through startPublicSearch. Both steps inject scripts and
 * retry on a timer through postDelayed until the page is ready or a cap is reached, then end in
 * showArticles, showNoResults or showError. Every callback checks that mScraper is still the
 * WebView it started with, so late results from a replaced or destroyed scraper are dropped.
 */
package com.welmerel.bizcal.ui.help;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.api.HelpCenterHost;
import com.welmerel.bizcal.ui.BaseHelpFragment;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.IconTextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class FeaturebasePublicTopicFragment extends BaseHelpFragment {

    /**
     * Kept on the fragment instance rather than the view, so when the view is recreated, for
     * example after returning from an opened article, the list is redrawn without scraping again.
     */
    private final List<PublicArticle> mArticles = new ArrayList<>();
    /**
     * Hidden WebView that does the loading; runSearch replaces it and onDestroyView nulls it, and
     * callbacks compare against it to detect that they are stale.
     */
    private WebView mScraper;
    private EditText mSearch;
    private LinearLayout mArticleContainer;
    private View mLoadingView;
    private TextView mEmptyView;
    private View mFeedbackContainer;
    /**
     * Null means topic mode, which lists the page at the "url" argument; non-null means search
     * mode.
     */
    private String mSearchQuery;
    /**
     * Set once the search script has found and filled the input, so later onPageFinished calls do
     * not dispatch the query again.
     */
    private boolean mSearchStarted;
    /**
     * True while a search script is waiting for its result, so onPageFinished does not start a
     * second one alongside it.
     */
    private boolean mSearchDispatchInProgress;
    /**
     * Capped at 20 in startPublicSearch; reset by createScraper.
     */
    private int mSearchStartAttempts;
    /**
     * Capped at 12 in extractArticles; reset by createScraper and again after a search is
     * submitted.
     */
    private int mExtractionAttempts;

    /**
     * Topic mode: there is no "search_query" argument, so onCreateView leaves mSearchQuery null
     * and the scraper loads the given url.
     */
    public static FeaturebasePublicTopicFragment newInstance(String title, String url) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);

        FeaturebasePublicTopicFragment fragment = new FeaturebasePublicTopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Search mode: createScraper ignores this url argument whenever a query is set and loads the
     * address returned by HelpCenterHost.resolve instead.
     */
    public static FeaturebasePublicTopicFragment newSearchInstance(String title, String searchQuery) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", "https://help-center.example/help");
        args.putString("search_query", searchQuery);

        FeaturebasePublicTopicFragment fragment = new FeaturebasePublicTopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_topic, container, false);

        TextView headline = view.findViewById(R.id.help_topic_headline);
        headline.setText(requireArguments().getString("title"));
        headline.setVisibility(View.VISIBLE);

        mSearchQuery = requireArguments().getString("search_query");
        mSearch = view.findViewById(R.id.help_topic_headline_search);
        mSearch.setCompoundDrawablesRelativeWithIntrinsicBounds(Util.getThemeDrawable(requireContext(), R.drawable.ic_search_24dp), null, null, null);
        if (mSearchQuery == null) {
            mSearch.setVisibility(View.GONE);
        } else {
            headline.setVisibility(View.GONE);
            mSearch.setText(mSearchQuery);
            mSearch.setVisibility(View.VISIBLE);
            // In search mode the headline is hidden and the field is prefilled with the query;
            // submitting the field starts a new scrape.
            mSearch.setOnEditorActionListener((textView, actionId, event) -> {
                boolean enterPressed = event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                // Accepts a hardware Enter key-down, which arrives with IME_NULL, or any other IME
                // action id such as Search or Done.
                if (enterPressed || actionId != EditorInfo.IME_NULL) {
                    String query = mSearch.getText().toString().trim();
                    // A blank query does nothing, but the action is still consumed by returning
                    // true so no other handling runs.
                    if (!query.isEmpty()) {
                        InputMethodManager inputMethodManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(mSearch.getWindowToken(), 0);
                        }
                        runSearch(query);
                    }
                    return true;
                }
                return false;
            });
        }
        mArticleContainer = view.findViewById(R.id.help_articles_container);
        mLoadingView = view.findViewById(R.id.help_loading);
        mEmptyView = view.findViewById(R.id.help_topic_empty_view);
        mFeedbackContainer = view.findViewById(R.id.help_topic_feedback_container);
        mFeedbackContainer.setVisibility(View.VISIBLE);
        IconTextView feedbackAction = view.findViewById(R.id.help_topic_btn_feedback);
        feedbackAction.setOnClickListener(v -> showSendFeedback());

        // The list is non-empty only when the fragment instance outlived its previous view; the
        // cached articles are then shown and no WebView is created.
        if (!mArticles.isEmpty()) {
            showArticles();
        } else {
            createScraper();
        }
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void createScraper() {
        // All flags and counters are reset here because runSearch calls this again for each new
        // query.
        mExtractionAttempts = 0;
        mSearchStartAttempts = 0;
        mSearchStarted = false;
        mSearchDispatchInProgress = false;
        mScraper = new WebView(requireContext());
        mScraper.getSettings().setJavaScriptEnabled(true);
        mScraper.getSettings().setDomStorageEnabled(true);
        mScraper.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request != null ? request.getUrl() : null;
                // Returning true cancels the navigation, so the WebView only follows URLs on the
                // help-center host; a null request or URL is blocked as well.
                return uri == null || !"help-center.example".equalsIgnoreCase(uri.getHost());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Ignores a late callback from a scraper that runSearch has already replaced.
                if (view != mScraper) {
                    return;
                }
                // In search mode the query is dispatched at most once per scraper, and never while
                // a dispatch is still waiting for its result.
                if (mSearchQuery != null && !mSearchStarted && !mSearchDispatchInProgress) {
                    startPublicSearch(mSearchQuery);
                } else if (mSearchQuery == null) {
                    extractArticles();
                }
            }
        });
        mScraper.loadUrl(mSearchQuery == null ? requireArguments().getString("url") : HelpCenterHost.resolve(requireContext(), "https://help-center.example/help"));
    }

    /**
     * The query is also written into the arguments because onCreateView reads title and
     * search_query from there, so a recreated view shows the latest query. The old scraper is then
     * torn down and a new one is built.
     */
    private void runSearch(String query) {
        mSearchQuery = query;
        requireArguments().putString("title", query);
        requireArguments().putString("search_query", query);
        mArticles.clear();
        mArticleContainer.removeAllViews();
        mArticleContainer.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        if (mScraper != null) {
            mScraper.stopLoading();
            // Detaching the client stops onPageFinished on the old WebView; its pending script
            // callbacks are dropped by the mScraper identity check once createScraper replaces it.
            mScraper.setWebViewClient(null);
            mScraper.destroy();
        }
        createScraper();
    }

    /**
     * If the modal's input is not present yet, the script clicks the search trigger to open the
     * modal and returns false, so a later attempt finds the input.
     */
    private void startPublicSearch(String query) {
        WebView currentScraper = mScraper;
        if (currentScraper == null) {
            return;
        }
        mSearchDispatchInProgress = true;
        mSearchStartAttempts++;
        // Gson encodes the query as a quoted, escaped JSON string, which is also a valid
        // JavaScript string literal, so quotes or backslashes in user text cannot break the
        // script.
        String jsonQuery = Util.getGson().toJson(query);
        // The value is assigned through HTMLInputElement's prototype setter when one exists, and
        // then bubbling input and change events are dispatched so the page's listeners see the new
        // text.
        String script = "(function(){"
                + "let input=document.querySelector('.hc-search__modal input[cmdk-input]');"
                + "if(!input){"
                + "const trigger=document.querySelector('.hc-home-hero-search,#hc-search-trigger-mobile');"
                + "if(trigger)trigger.click();"
                + "return false;"
                + "}"
                + "input.focus();"
                + "const descriptor=Object.getOwnPropertyDescriptor(window.HTMLInputElement.prototype,'value');"
                + "if(descriptor&&descriptor.set){descriptor.set.call(input," + jsonQuery + ");}else{input.value=" + jsonQuery + ";}"
                + "const inputEvent=window.InputEvent?new InputEvent('input',{bubbles:true,inputType:'insertText',data:" + jsonQuery + "}):new Event('input',{bubbles:true});"
                + "input.dispatchEvent(inputEvent);input.dispatchEvent(new Event('change',{bubbles:true}));"
                + "return true;"
                + "})()";
        currentScraper.evaluateJavascript(script, result -> {
            if (!isAdded() || mScraper != currentScraper) {
                return;
            }
            mSearchDispatchInProgress = false;
            // evaluateJavascript returns the JSON form of the script's result, so success arrives
            // as the string "true".
            if ("true".equals(result)) {
                mSearchStarted = true;
                Log.d("FeaturebaseHelpDev", "Public Featurebase search submitted after " + mSearchStartAttempts + " attempt(s)");
                mExtractionAttempts = 0;
                // The first extraction runs 750 ms after submission, with its counter reset so the
                // search gets the full 12 tries.
                postDelayed(this::extractArticles, 750);
            } else if (mSearchStartAttempts < 20) {
                Log.d("FeaturebaseHelpDev", "Featurebase search field not ready; retry " + mSearchStartAttempts);
                postDelayed(() -> startPublicSearch(query), 500);
            } else {
                showError();
            }
        });
    }

    private void extractArticles() {
        WebView currentScraper = mScraper;
        if (currentScraper == null) {
            return;
        }
        mExtractionAttempts++;
        // In search mode the script returns null until the modal's input holds exactly the current
        // query and the result list exists and is not aria-busy, so results from an earlier or
        // partly typed query are not taken.
        String extractScript = mSearchQuery == null
                ? "const root=document.querySelector('#hc-article .hc-coll-articles');"
                : "const root=document.querySelector('.hc-search__modal [cmdk-list][data-querying]');"
                + "const input=document.querySelector('.hc-search__modal input[cmdk-input]');"
                + "if(!input||input.value!=="
                + Util.getGson().toJson(mSearchQuery)
                + "||!root||root.getAttribute('aria-busy')==='true')return null;";
        // Collects anchors whose href contains "/help/articles/" and takes each title from a
        // nested title element or from the anchor text. It drops entries with an empty title or
        // url and repeated urls; seen.add returns the truthy Set, so only first occurrences pass.
        // The array comes back as a JSON string.
        String script = "(function(){"
                + extractScript
                + "if(!root)return null;"
                + "const seen=new Set();"
                + "return JSON.stringify(Array.from(root.querySelectorAll('a[href*=\"/help/articles/\"]'))"
                + ".map(a=>({title:((a.querySelector('.pt-sr__title,.hc-coll-row__title')||a).textContent||'').trim(),url:a.href}))"
                + ".filter(a=>a.title&&a.url&&!seen.has(a.url)&&seen.add(a.url)));"
                + "})()";
        currentScraper.evaluateJavascript(script, result -> {
            if (!isAdded() || mScraper != currentScraper) {
                return;
            }
            List<PublicArticle> articles = new ArrayList<>();
            boolean extractionReady = false;
            try {
                // The result is JSON twice over: Gson first unwraps the outer string literal, and
                // a JavaScript null arrives as "null" and becomes a null json here.
                String json = result != null ? Util.getGson().fromJson(result, String.class) : null;
                if (json != null) {
                    JsonElement element = JsonParser.parseString(json);
                    if (element.isJsonArray()) {
                        // An array, even an empty one, means the page answered, which separates
                        // "no articles" from "not loaded yet".
                        extractionReady = true;
                        for (JsonElement item : element.getAsJsonArray()) {
                            if (!item.isJsonObject()) {
                                continue;
                            }
                            JsonObject articleObject = item.getAsJsonObject();
                            JsonElement titleElement = articleObject.get("title");
                            JsonElement urlElement = articleObject.get("url");
                            // An item without a string title and a string url is skipped; it does
                            // not fail the whole list.
                            if (titleElement == null || !titleElement.isJsonPrimitive()
                                    || !titleElement.getAsJsonPrimitive().isString()
                                    || urlElement == null || !urlElement.isJsonPrimitive()
                                    || !urlElement.getAsJsonPrimitive().isString()) {
                                continue;
                            }
                            String title = titleElement.getAsString().trim();
                            String url = urlElement.getAsString().trim();
                            if (!title.isEmpty() && !url.isEmpty()) {
                                articles.add(new PublicArticle(title, url));
                            }
                        }
                    }
                }
            } catch (JsonParseException ignored) {
            }
            // A topic page that yields an empty array is ready but has no query, so showError
            // runs. A page that never yields an array fails after the 12th attempt, when 12 < 12
            // is false.
            if (articles.isEmpty()) {
                if (!extractionReady && mExtractionAttempts < 12) {
                    Log.d("FeaturebaseHelpDev", "No public article links yet; extraction retry " + mExtractionAttempts);
                    postDelayed(this::extractArticles, 500);
                } else if (extractionReady && mSearchQuery != null) {
                    showNoResults();
                } else {
                    showError();
                }
                return;
            }

            mArticles.clear();
            mArticles.addAll(articles);
            Log.d("FeaturebaseHelpDev", "Extracted " + mArticles.size() + " public Featurebase article(s)");
            showArticles();
        });
    }

    /**
     * Posts to the UI thread through the article container, capturing the scraper that is current
     * at scheduling time. The task is skipped if the fragment is detached or that scraper was
     * replaced or destroyed in the meantime, and nothing is posted before the view exists.
     */
    private void postDelayed(Runnable runnable, long delayMillis) {
        if (mArticleContainer == null) {
            return;
        }
        WebView currentScraper = mScraper;
        mArticleContainer.postDelayed(() -> {
            if (!isAdded() || currentScraper == null || mScraper != currentScraper) {
                return;
            }
            runnable.run();
        }, delayMillis);
    }

    /**
     * Rebuilds the rows from mArticles each time, with a divider before every row except the
     * first; tapping a row opens its article.
     */
    private void showArticles() {
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mArticleContainer.removeAllViews();
        mArticleContainer.setVisibility(View.VISIBLE);
        mArticleContainer.setGravity(Gravity.TOP);
        LayoutInflater inflater = LayoutInflater.from(requireContext());

        for (int i = 0; i < mArticles.size(); i++) {
            PublicArticle article = mArticles.get(i);
            if (i > 0) {
                mArticleContainer.addView(inflater.inflate(R.layout.help_text_view_divider, mArticleContainer, false));
            }
            TextView articleView = (TextView) inflater.inflate(R.layout.help_text_view, mArticleContainer, false);
            articleView.setText(article.title);
            articleView.setOnClickListener(v -> openArticle(article));
            mArticleContainer.addView(articleView);
        }
        mFeedbackContainer.setVisibility(View.VISIBLE);
    }

    /**
     * showNoResults and showError share the empty view and differ only in the message string.
     */
    private void showNoResults() {
        mLoadingView.setVisibility(View.GONE);
        mArticleContainer.setVisibility(View.GONE);
        mEmptyView.setText(R.string.help_search_no_results);
        mEmptyView.setVisibility(View.VISIBLE);
        mFeedbackContainer.setVisibility(View.VISIBLE);
    }

    private void showError() {
        mLoadingView.setVisibility(View.GONE);
        mArticleContainer.setVisibility(View.GONE);
        mEmptyView.setText(R.string.help_search_error);
        mEmptyView.setVisibility(View.VISIBLE);
        mFeedbackContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces this fragment and adds the change to the back stack, so Back returns here; this
     * fragment's view is destroyed but mArticles is kept for the redraw.
     */
    private void openArticle(PublicArticle article) {
        mHelpActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.help_fragment_container, FeaturebasePublicArticleFragment.newInstance(article.title, article.url))
                .addToBackStack("featurebase_public_article")
                .commit();
    }

    @Override
    public void onDestroyView() {
        // Destroying and nulling the scraper discards pending posted tasks and script callbacks,
        // since each of them compares against mScraper.
        if (mScraper != null) {
            mScraper.stopLoading();
            mScraper.setWebViewClient(null);
            mScraper.destroy();
            mScraper = null;
        }
        super.onDestroyView();
    }

    /**
     * Immutable title and url pair for one scraped link.
     */
    private static final class PublicArticle {
        final String title;
        final String url;

        PublicArticle(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }
}
