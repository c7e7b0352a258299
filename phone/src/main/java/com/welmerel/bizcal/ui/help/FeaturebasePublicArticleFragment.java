/*
 * Shows one help article inside an outer `ScrollView`, using a `WebView` reduced to the article
 * body. After the first page load, `onPageFinished` runs `isolateArticleContent`. That method
 * injects a script which clones the page, prunes everything outside the article branch and returns
 * the title and HTML. This prepared document is loaded back into the same `WebView` with
 * `mArticleDocument` set, so the next `onPageFinished` calls `showArticleDocument`. That method
 * sizes the `WebView` to the content height and fades it in. Every load bumps `mPageGeneration`,
 * and each delayed or asynchronous callback checks `isCurrentPage`, so results for a superseded
 * page or a destroyed view are dropped.
 */
package com.welmerel.bizcal.ui.help;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseHelpFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.util.Util;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class FeaturebasePublicArticleFragment extends BaseHelpFragment {

    public static FeaturebasePublicArticleFragment newInstance(String name, String url) {
        Bundle args = new Bundle();
        args.putString("title", name);
        args.putString("url", url);
        FeaturebasePublicArticleFragment fragment = new FeaturebasePublicArticleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ProgressBar mProgress;
    private TextView mHeadline;
    private ScrollView mScrollView;
    private WebView mWebView;
    /**
     * True once the `WebView` holds the prepared article rather than the raw page. It chooses
     * which step `onPageFinished` takes, and `updateWebViewHeight` requires it.
     */
    private boolean mArticleDocument;
    /**
     * Set from the extraction result. When the article carries its own h1, the native headline is
     * hidden so the title is not shown twice.
     */
    private boolean mArticleHasTitle;
    /**
     * Stops `showArticleDocument` from starting a second reveal for the same load.
     * `showLoadingState` clears it.
     */
    private boolean mArticleRevealStarted;
    /**
     * Raised on every page start and every in-app article navigation. Callbacks capture it and
     * compare it in `isCurrentPage`.
     */
    private int mPageGeneration;
    private int mTouchSlop;
    /**
     * Reset on each page start. It caps extraction retries at 20, which at 500 ms apart is about
     * 10 seconds.
     */
    private int mExtractionAttempts;
    /**
     * The down position and the moved flag tell a tap from a drag, using the system touch slop.
     */
    private float mTouchDownX;
    private float mTouchDownY;
    private boolean mTouchMoved;

    @Nullable
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_featurebase_public_article, container, false);
        mScrollView = (ScrollView) view;
        mHeadline = view.findViewById(R.id.help_public_article_headline);
        mHeadline.setText(requireArguments().getString("title"));
        mProgress = view.findViewById(R.id.help_public_article_loading);
        mWebView = view.findViewById(R.id.help_public_article_web_view);
        mTouchSlop = ViewConfiguration.get(requireContext()).getScaledTouchSlop();
        view.findViewById(R.id.help_public_article_btn_feedback).setOnClickListener(v -> showSendFeedback());

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The `WebView` does not scroll on its own. It is resized to its content height, and the
        // outer `ScrollView` does the scrolling.
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setNestedScrollingEnabled(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView web, String url, Bitmap icon) {
                // Ignores events from a `WebView` other than the current one, for example after
                // `onDestroyView` has cleared the field.
                if (web != mWebView) return;
                mPageGeneration++;
                mExtractionAttempts = 0;
                showLoadingState();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView web, WebResourceRequest request) {
                Uri url = request != null ? request.getUrl() : null;
                // Navigations inside subframes go ahead normally.
                if (request != null && !request.isForMainFrame()) return false;
                boolean articleLink = url != null && "https".equalsIgnoreCase(url.getScheme())
                        && "docs-portal.example".equalsIgnoreCase(url.getHost())
                        && url.getPath() != null && url.getPath().contains("/help/articles/");
                boolean haveUrl = url != null;
                if (articleLink) {
                    Uri currentUrl = Uri.parse(requireArguments().getString("url"));
                    // A link to the same article path that carries a fragment is an in-page
                    // anchor, and the `WebView` follows it itself. For example, with the current
                    // URL at `.../help/articles/x`, a link to `.../help/articles/x#step` returns
                    // false here.
                    if (url.getFragment() != null && url.getPath().equals(currentUrl.getPath())) {
                        return false;
                    }
                    // The stored URL later serves as the base URL of the prepared document and as
                    // the reference for the anchor check.
                    requireArguments().putString("url", url.toString());
                    mPageGeneration++;
                    // Clearing the flag makes the next `onPageFinished` extract the new article
                    // again.
                    mArticleDocument = false;
                    showLoadingState();
                    web.loadUrl(url.toString());
                } else if (haveUrl) {
                    try {
                        // Any link that is not an article link is handed to another app.
                        startActivity(new Intent(Intent.ACTION_VIEW, url));
                    } catch (ActivityNotFoundException ignored) {
                        // No installed app handles this link, so nothing happens.
                    }
                }
                // Every case that reaches here keeps the `WebView` from navigating by itself,
                // including a null URL, which is simply consumed.
                return true;
            }

            @Override
            public void onPageFinished(WebView web, String url) {
                if (web != mWebView) return;
                if (mArticleDocument) showArticleDocument();
                else isolateArticleContent();
            }
        });
        // Returning false leaves scrolling and link handling to the `WebView`. The listener only
        // watches for taps.
        mWebView.setOnTouchListener((web, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();
                mTouchMoved = false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (Math.abs(event.getX() - mTouchDownX) > mTouchSlop
                        || Math.abs(event.getY() - mTouchDownY) > mTouchSlop) {
                    mTouchMoved = true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP && !mTouchMoved) {
                // A tap (not a drag) on an image opens it in a dialog.
                WebView.HitTestResult result = ((WebView) web).getHitTestResult();
                int resultType = result.getType();
                if (result.getExtra() != null
                        && (resultType == WebView.HitTestResult.IMAGE_TYPE
                        || resultType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    DialogActivity.open(this, 0,
                            HelpImageDialog.class, HelpImageDialog.createBundle(result.getExtra()));
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture counts as moved, so the following up event cannot open an
                // image.
                mTouchMoved = true;
            }
            return false;
        });

        // The first load fetches the raw page, and its `onPageFinished` starts the extraction.
        mArticleDocument = false;
        mWebView.loadUrl(requireArguments().getString("url"));
        return view;
    }

    /**
     * Runs only while the raw page is showing. The script returns null until the article element
     * exists, which triggers a retry. It moves stylesheets into the head so that pruning the
     * siblings of each ancestor does not drop them. It removes scripts so the prepared copy cannot
     * change itself, and it tags the article so `updateWebViewHeight` can find it.
     */
    private void isolateArticleContent() {
        if (mWebView == null || mArticleDocument) return;
        WebView web = mWebView;
        int generation = mPageGeneration;
        mExtractionAttempts++;
        String script = "(function(){"
                + "const title=document.querySelector('#hc-title,article h1');"
                + "const content=document.querySelector('#hc-article,article .installation-content');"
                + "if(!content)return null;"
                + "const page=document.documentElement.cloneNode(true);"
                + "const head=page.querySelector('head');"
                + "page.querySelectorAll('style,link[rel=stylesheet]').forEach(element=>"
                + "head.appendChild(element));"
                + "const article=page.querySelector('#hc-article,article .installation-content');"
                + "article.setAttribute('data-bc-help-content','');"
                + "article.querySelectorAll('[data-hc-page-end],.hc-end,.hc-eyebrow,#hc-page-menu')"
                + ".forEach(element=>element.remove());"
                // Keep only the article's ancestor branch and flatten the layout of each ancestor.
                + "let branch=article;"
                + "while(branch.parentElement&&branch.parentElement.tagName!=='HTML'){"
                + "const parent=branch.parentElement;"
                + "Array.from(parent.children).forEach(sibling=>{if(sibling!==branch&&"
                + "!sibling.matches('style,link[rel=stylesheet]'))sibling.remove();});"
                + "parent.style.setProperty('display','block','important');"
                + "parent.style.setProperty('position','static','important');"
                + "parent.style.setProperty('height','auto','important');"
                + "parent.style.setProperty('min-height','0','important');"
                + "parent.style.setProperty('width','100%','important');"
                + "parent.style.setProperty('max-width','none','important');"
                + "parent.style.setProperty('margin','0','important');"
                + "parent.style.setProperty('padding','0','important');"
                + "branch=parent;}"
                + "page.querySelectorAll('script').forEach(element=>element.remove());"
                + "const style=document.createElement('style');"
                + "style.textContent='html,body{min-height:0!important;height:auto!important;"
                + "overflow:visible!important}'"
                + "+'[data-bc-help-content]{box-sizing:border-box!important;width:100%!important;'"
                + "+'max-width:none!important;min-height:0!important;height:auto!important;'"
                + "+'margin:0!important;padding:16px!important;position:static!important}'"
                + "+'img,video,iframe{max-width:100%}';"
                + "head.appendChild(style);"
                + "return JSON.stringify({title:title?(title.textContent||'').trim():'',"
                + "hasTitle:!!article.querySelector('h1'),"
                + "html:'<!doctype html>'+page.outerHTML});"
                + "})()";
        // The script returns a JSON string, so `value` arrives as a JSON string literal. Gson
        // first decodes it to the inner JSON text, and that text is then parsed as an object. A
        // null result arrives as the literal null and decodes to a null `json`.
        web.evaluateJavascript(script, value -> {
            if (!isCurrentPage(web, generation)) return;
            String json = value != null ? Util.getGson().fromJson(value, String.class) : null;
            if (json == null) {
                // Retries every 500 ms until 20 attempts have run, then replaces the loading state
                // with an error message in the headline.
                if (mExtractionAttempts < 20) postForPage(this::isolateArticleContent, 500L);
                else {
                    mProgress.setVisibility(View.GONE);
                    mHeadline.setText(R.string.help_search_error);
                    mHeadline.setVisibility(View.VISIBLE);
                }
                return;
            }
            JsonObject result = JsonParser.parseString(json).getAsJsonObject();
            String title = result.get("title").getAsString();
            String document = result.get("html").getAsString();
            // An empty title keeps the headline already shown.
            if (!title.isEmpty()) {
                mHeadline.setText(title);
                requireArguments().putString("title", title);
            }
            mArticleHasTitle = result.get("hasTitle").getAsBoolean();
            mArticleDocument = true;
            // Using the article URL as the base lets relative links and resources in the prepared
            // document resolve against the original site.
            web.loadDataWithBaseURL(requireArguments().getString("url"), document,
                    "text/html", "UTF-8", null);
        });
    }

    /**
     * Fades out the progress bar over 100 ms, and the headline too when the article has its own
     * title. It then hides both, measures the content, and only after that shows the `WebView` at
     * alpha 0. The fade-in over 180 ms starts on the next animation frame.
     */
    private void showArticleDocument() {
        if (mArticleRevealStarted) return;
        mArticleRevealStarted = true;
        WebView web = mWebView;
        int generation = mPageGeneration;
        if (mArticleHasTitle) {
            mHeadline.animate().alpha(0f).setDuration(100).start();
        }
        mProgress.animate().alpha(0f).setDuration(100).withEndAction(() -> {
            if (!isCurrentPage(web, generation)) return;
            mProgress.setVisibility(View.GONE);
            if (mArticleHasTitle) mHeadline.setVisibility(View.GONE);
            // Reveal the reader only after its height has been derived from the
            // prepared document.
            updateWebViewHeight(() -> {
                web.setAlpha(0f);
                web.setVisibility(View.VISIBLE);
                web.postOnAnimation(() -> {
                    if (isCurrentPage(web, generation)) {
                        web.animate().alpha(1f).setDuration(180).start();
                    }
                });
                // Measures again after 0.3, 1, 2, 4 and 10 seconds to follow later changes in
                // content height. Each pass is dropped if the page has changed.
                postForPage(this::updateWebViewHeight, 300L);
                postForPage(this::updateWebViewHeight, 1000L);
                postForPage(this::updateWebViewHeight, 2000L);
                postForPage(this::updateWebViewHeight, 4000L);
                postForPage(this::updateWebViewHeight, 10000L);
            });
        }).start();
    }

    /**
     * Resets the views for a new load. It cancels running animations, restores full alpha and
     * hides the `WebView` at height 1 so the previous page's height does not linger. The scroll
     * back to the top is posted so that it runs after the pending layout and only for the same
     * page.
     */
    private void showLoadingState() {
        if (mProgress == null || mWebView == null) return;
        mArticleRevealStarted = false;
        mHeadline.animate().cancel();
        mProgress.animate().cancel();
        mWebView.animate().cancel();
        mHeadline.setAlpha(1f);
        mHeadline.setVisibility(View.VISIBLE);
        mProgress.setAlpha(1f);
        mWebView.setAlpha(1f);
        mProgress.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams params = mWebView.getLayoutParams();
        params.height = 1;
        mWebView.setLayoutParams(params);
        ScrollView scrollView = mScrollView;
        if (scrollView != null) postForPage(() -> scrollView.scrollTo(0, 0), 0L);
    }

    private void updateWebViewHeight() {
        updateWebViewHeight(null);
    }

    /**
     * Measures the tagged article element in CSS pixels, rounded up. `onApplied` still runs when
     * the element is missing and no height is applied, so the reveal goes ahead anyway.
     */
    private void updateWebViewHeight(@Nullable Runnable onApplied) {
        WebView web = mWebView;
        if (web == null || !mArticleDocument) return;
        int generation = mPageGeneration;
        web.evaluateJavascript("(function(){"
                + "const content=document.querySelector('[data-bc-help-content]');"
                + "return content?Math.ceil(content.getBoundingClientRect().height):null;"
                + "})()", value -> {
            if (!isCurrentPage(web, generation)) return;
            applyWebViewHeight(value);
            if (onApplied != null) onApplied.run();
        });
    }

    /**
     * All three must hold: the fragment is attached, the `WebView` is the same instance, and no
     * newer load has started.
     */
    private boolean isCurrentPage(WebView web, int generation) {
        return isAdded() && mWebView == web && mPageGeneration == generation;
    }

    /**
     * Needs a non-null `mWebView`. The generation is captured when the action is posted, so any
     * load that starts before the delay ends cancels the action.
     */
    private void postForPage(Runnable action, long delayMillis) {
        WebView web = mWebView;
        int generation = mPageGeneration;
        web.postDelayed(() -> {
            if (isCurrentPage(web, generation)) action.run();
        }, delayMillis);
    }

    /**
     * `value` is the raw result of `evaluateJavascript`, where a missing element arrives as the
     * text null. Quotes are stripped before parsing. For example, 812 CSS px at density 2.75 gives
     * 2233 px. Layout params are only reset when the height actually changes.
     */
    private void applyWebViewHeight(String value) {
        if (mWebView == null || value == null || "null".equals(value)) {
            return;
        }
        try {
            float cssPixels = Float.parseFloat(value.replace("\"", ""));
            int contentHeight = Math.round(cssPixels * getResources().getDisplayMetrics().density);
            int height = Math.max(1, contentHeight);
            android.view.ViewGroup.LayoutParams params = mWebView.getLayoutParams();
            if (params.height != height) {
                params.height = height;
                mWebView.setLayoutParams(params);
            }
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Destroying the `WebView` and clearing the fields makes `isCurrentPage` fail for any callback
     * still pending, because `mWebView` no longer matches the captured instance.
     */
    @Override
    public void onDestroyView() {
        if (mHeadline != null) mHeadline.animate().cancel();
        if (mProgress != null) mProgress.animate().cancel();
        if (mWebView != null) {
            mWebView.animate().cancel();
            mWebView.stopLoading();
            mWebView.setWebViewClient(null);
            mWebView.destroy();
            mWebView = null;
        }
        mProgress = null;
        mHeadline = null;
        mScrollView = null;
        super.onDestroyView();
    }
}
