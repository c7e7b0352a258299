/*
 * Shows one help article as themed HTML in a WebView, taking either ready HTML or an article id to
 * fetch from the UserVoice service. onCreateView resolves the theme colors first, then either
 * renders the HTML through updateArticle or calls loadArticle, whose callback renders it or shows
 * the error view. The page becomes visible only when the WebView reports the page finished
 * loading, which also reveals the feedback button. Taps on article links fetch the linked article
 * and push it as a new instance of this fragment on the back stack. Other links go to an external
 * viewer, and tapped images open in a dialog. mAnswerHtml is the state kept across recreation, so
 * a restored fragment redraws without a new request.
 */
package com.welmerel.bizcal.ui.help;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.api.UserVoice;
import com.welmerel.bizcal.ui.BaseHelpFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.IconTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("ClickableViewAccessibility")
public class HelpFragmentArticle extends BaseHelpFragment implements View.OnClickListener {

    /**
     * Last article returned by the service, or null after a failed request.
     */
    private UserVoice.UserVoiceArticle mArticle;
    /**
     * Id used by loadArticle: set from the arguments or from a tapped article link before each
     * fetch.
     */
    private int mArticleId;
    private TextView mEmptyView;
    private WebView mWebView;
    /**
     * CSS color strings of the form "#rrggbb", built in onCreateView and read by updateArticle.
     */
    private String mBackgroundColor;
    private String mFontColor;
    /**
     * Rendered article body, saved in onSaveInstanceState; null means nothing has been rendered
     * yet.
     */
    private String mAnswerHtml;
    private View mLoadingView;
    private IconTextView mBtnFeedback;
    private View mFeedbackContainer;

    public HelpFragmentArticle() {

    }

    /**
     * Builds an instance that renders the given HTML directly without a network request.
     */
    public static HelpFragmentArticle newInstance(String headline, String answerHtml) {
        Bundle args = new Bundle();
        args.putString("article", headline);
        args.putString("answer_html", answerHtml);

        HelpFragmentArticle fragment = new HelpFragmentArticle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds an instance that fetches the article by id when first created.
     */
    public static HelpFragmentArticle newInstance(String headline, int articleId) {
        Bundle args = new Bundle();
        args.putString("article", headline);
        args.putInt("article_id", articleId);

        HelpFragmentArticle fragment = new HelpFragmentArticle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_help_article, container, false);

        TextView headline = (TextView) view.findViewById(R.id.help_article_headline);
        LinearLayout helpArticle = (LinearLayout) view.findViewById(R.id.help_article);
        mWebView = (WebView) view.findViewById(R.id.help_web_view);
        mLoadingView = view.findViewById(R.id.help_loading);
        mEmptyView = (TextView) view.findViewById(R.id.help_article_empty_view);
        mBtnFeedback = (IconTextView) view.findViewById(R.id.help_article_btn_feedback);
        mFeedbackContainer = view.findViewById(R.id.help_article_feedback_container);

        // Example: on a 1280dp-wide screen sideDp is round(580 / 2) = 290, while a 900dp screen
        // gives 100, which is raised to 128; at 320 dpi the 290dp becomes 290 * 2 = 580 px.
        if (Util.drawerIsShownPermanently(mHelpActivity)) {
            // Side padding in dp (at least 128) to narrow the article on wide screens
            int sideDp = Math.max(Math.round((getResources().getConfiguration().screenWidthDp - 700) / 2f), 128);
            int side = Math.round(sideDp * ((float) Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
            helpArticle.setPadding(side, helpArticle.getPaddingTop(), side, helpArticle.getPaddingBottom());
        }

        // The loading view is hidden and the content shown only after the page is fully loaded, so
        // a half-rendered article is never visible.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mLoadingView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mFeedbackContainer.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request != null) {
                    Uri uri = request.getUrl();
                    if (uri != null) {
                        // For a link such as ".../articles/123-title" the text between the two
                        // markers, "123", is taken as an article id; anything that is missing or
                        // not numeric leaves parsedId null.
                        String articleId = Util.substringBetween(uri.toString(), "articles/", "-");
                        Integer parsedId = null;
                        try {
                            parsedId = articleId != null ? Integer.valueOf(articleId) : null;
                        } catch (NumberFormatException ignored) {
                        }
                        if (parsedId != null) {
                            mArticleId = parsedId;
                            // true makes the fetched article open as a new fragment on the back
                            // stack instead of replacing the current content.
                            loadArticle(true);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ignored) {
                            }
                        }
                        return true;
                    }
                }

                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        // Tapping an image opens it in a dialog
        mWebView.setOnTouchListener((v, e) -> {
            // The hit test reflects the element under the finger, so it is read on release and the
            // image URL is taken from getExtra.
            if (e.getAction() == MotionEvent.ACTION_UP) {
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();

                if (result.getExtra() != null && result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    Uri imageUri = Uri.parse(result.getExtra());
                    DialogActivity.open(this, 0, HelpImageDialog.class,
                            HelpImageDialog.createBundle(imageUri.toString()));
                }
            }

            // Returning false lets the WebView still process the touch, so scrolling and link taps
            // keep working.
            return false;
        });

        TypedValue resolvedAttr = new TypedValue();
        mHelpActivity.getTheme().resolveAttribute(R.attr.body_bg, resolvedAttr, true);
        // The ARGB int is printed as hex and the first two digits (alpha) are dropped; for example
        // opaque white 0xFFFFFFFF gives "ffffffff" and then "#ffffff". The colors must be resolved
        // before the branch below, because updateArticle reads them.
        mBackgroundColor = "#" + Integer.toHexString(ContextCompat.getColor(mHelpActivity, resolvedAttr.resourceId)).substring(2);

        mHelpActivity.getTheme().resolveAttribute(R.attr.help_web_view_text, resolvedAttr, true);
        mFontColor = "#"  + Integer.toHexString(ContextCompat.getColor(mHelpActivity, resolvedAttr.resourceId)).substring(2);;

        Bundle args = getArguments();

        if (args != null) {
            headline.setText(args.getString("article"));
        }

        // Fresh creation uses the arguments: HTML is rendered at once, otherwise the article is
        // fetched by id.
        if (savedInstanceState == null) {
            if (args != null) {
                mAnswerHtml = args.getString("answer_html");

                if (mAnswerHtml != null) {
                    updateArticle(mAnswerHtml);
                } else {
                    mArticleId = args.getInt("article_id");

                    loadArticle(false);
                }
            }
        } else {
            // On recreation no request is repeated. Missing HTML means the earlier fetch failed or
            // has not finished, so the error text is shown.
            mAnswerHtml = savedInstanceState.getString("answerHtml");

            if (mAnswerHtml == null) {
                mLoadingView.setVisibility(View.GONE);
                showEmptyView();
            } else {
                updateArticle(mAnswerHtml);
            }
        }

        mBtnFeedback.setOnClickListener(this);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the HTML is saved; the article id and the parsed article are not restored.
        outState.putString("answerHtml", mAnswerHtml);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mBtnFeedback.getId()) {
            showSendFeedback();
        }
    }

    /**
     * Wraps the body fragment in a full HTML page whose CSS applies the theme colors, a 17px
     * sans-serif font, and scales images down to the screen width.
     */
    private void updateArticle(String data) {
        String fontFamily = "font-family: sans-serif;";
        String fontSize = "font-size: 17px;";
        String padding = "padding: 10px;";

        String colorBackground = "background-color: " + mBackgroundColor + ";";
        String colorFont = "color: " + mFontColor + ";";

        String styleTag = "<style>body { " + fontFamily + " " + fontSize + " " + colorFont + " " + colorBackground + " " + padding + " } "
                + "p, div, span { " + "font-size: inherit; } " + "a { " + "text-decoration: underline; } "
                + "img { " + "display: block; " + "max-width: 100%; " + "height: auto; }</style>";

        String viewportTag = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>";

        String html = "<!DOCTYPE html><html>" + "<head>" + viewportTag + styleTag + "</head><body>" + data + "</body></html>";

        // Relative links and images in the article resolve against this base URL.
        mWebView.loadDataWithBaseURL("https://support.example", html, "text/html", "UTF-8", null);
    }

    /**
     * The request is asynchronous. When showAsNewFragment is false, the result replaces this
     * fragment's content and is stored in mAnswerHtml for recreation. When it is true, the result
     * opens in a new fragment and this one is left unchanged.
     */
    private void loadArticle(boolean showAsNewFragment) {
        UserVoice.getService(getActivity()).getUserVoiceFromArticleId(mArticleId).enqueue(new Callback<UserVoice.UserVoiceArticleResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserVoice.UserVoiceArticleResponse> call, @NonNull Response<UserVoice.UserVoiceArticleResponse> response) {
                if (response.isSuccessful()) {
                    mArticle = getUserVoiceArticleFromUserVoiceResponse(response.body());

                    if (mArticle != null) {
                        if (showAsNewFragment) {
                            openArticleLink(mArticle.title, mArticle.answerHtml);
                        } else {
                            mAnswerHtml = mArticle.answerHtml;
                            updateArticle(mAnswerHtml);
                        }
                    }
                } else {
                    // Both error paths hide the spinner and show the same error text, so an HTTP
                    // error and a network failure look alike.
                    mLoadingView.setVisibility(View.GONE);
                    showEmptyView();
                    mArticle = null;
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserVoice.UserVoiceArticleResponse> call, @NonNull Throwable t) {
                mLoadingView.setVisibility(View.GONE);
                showEmptyView();
                mArticle = null;
            }
        });
    }

    /**
     * Unwraps the article, giving null when the response body is null.
     */
    private static UserVoice.UserVoiceArticle getUserVoiceArticleFromUserVoiceResponse(UserVoice.UserVoiceArticleResponse response) {
        return response != null ? response.article : null;
    }

    private void showEmptyView() {
        // The callback may arrive after the fragment is detached, when getResources would throw,
        // so the text is set only while attached.
        if (isAdded()) {
            mEmptyView.setText(getResources().getString(R.string.help_search_error));
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adding to the back stack lets the back key return to the article that held the link.
     */
    private void openArticleLink(String headline, String answerHtml) {
        FragmentTransaction transaction = mHelpActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.help_fragment_container, HelpFragmentArticle.newInstance(headline, answerHtml));
        transaction.addToBackStack("help_fragment_article");
        transaction.commit();
    }
}
