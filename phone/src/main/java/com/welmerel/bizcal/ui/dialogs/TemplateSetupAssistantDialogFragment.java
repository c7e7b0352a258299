/*
 * Runs a setup assistant that suggests templates from the user's own events and tasks, lets the
 * user pick and edit them, and saves the chosen ones. When started it loads events from 180 days
 * before to 180 days after today and registers for the loader's completion callback. The first
 * completed load that is not a past refresh starts a background finder, whose result comes back
 * through onTemplateSuggestionsCreated and fills the adapter. The adapter reports selection counts
 * to drive the positive button and forwards edited templates back through setTemplateSuggestions.
 * The chosen templates are written only when the user confirms.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welmerel.androidextensions.stickyrecyclerview.StickyHeadersLinearLayoutManager;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.Template;
import com.welmerel.bizcal.data.ops.EventLoader2;
import com.welmerel.bizcal.data.ops.TemplatesManager;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.data.templateassistant.TemplateSuggestionsFinderAsyncTask;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.view.IconImageButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class TemplateSetupAssistantDialogFragment extends BaseDialogFragment implements EventLoader2.LoadCompleteListener, TemplateSetupAssistantDialogRecyclerViewAdapter.TemplateSelectionChangedListener, TemplateSuggestionsFinderAsyncTask.TemplateSuggestionsCreatedListener {
    private LinearLayout mProgressLayout;
    private RecyclerView mRecyclerView;
    private TemplateSetupAssistantDialogRecyclerViewAdapter mRecyclerViewAdapter;
    /**
     * Suggestions as produced by the finder, or as restored from saved state; null until the first
     * result arrives, which blocks any repeat search.
     */
    private ArrayList mTemplateSuggestions;
    private EventLoader2 mEventLoader;
    private int mColorDisabled;
    private int mColorEnabled;
    private LinearLayout mHintLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an activity the loader is not obtained and stays null.
        if(getActivity() == null) {
            return;
        }

        mEventLoader = EventLoader2.getInstance(getActivity().getApplicationContext());
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_template_setup_assistant, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // prepare data for automatic template suggestions creation
        mEventLoader.addLoadCompleteListener(this);
        int currentJulianDay = SharedDateTimeUtil.getJulianDay(Calendar.getInstance());
        // The same window is passed for both ranges: with today as day N, days N-180 through
        // N+180, 361 days in all.
        mEventLoader.loadEvents(currentJulianDay - 180, currentJulianDay + 180, currentJulianDay - 180, currentJulianDay + 180, null, null, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters the listener so load results that arrive after stop do not start a search.
        mEventLoader.removeLoadCompleteListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mToolbar.setVisibility(View.GONE);

        TypedValue typedValue = new TypedValue();
        mActivity.getTheme().resolveAttribute(R.attr.disabled_events_tasks, typedValue, true);
        mColorDisabled = ContextCompat.getColor(mActivity, typedValue.resourceId);
        // Captured here, before onTemplateSuggestionsCreated disables the button, so it holds the
        // enabled color that onTemplateSelectionChanged later restores.
        mColorEnabled = mPositiveButton.getCurrentTextColor();

        View parentView = getView();
        if (parentView != null) {
            // find interesting views
            mProgressLayout = parentView.findViewById(R.id.template_setup_assistant_progress_layout);
            mHintLayout = parentView.findViewById(R.id.template_setup_assistant_hint_container);
            IconImageButton cancelButton = parentView.findViewById(R.id.template_setup_assistant_hint_cancel);
            cancelButton.setOnClickListener(view -> {
                mHintLayout.setVisibility(View.GONE);
                // Stores the dismissal, so onTemplateSuggestionsCreated no longer shows the hint
                // on later runs.
                SettingsHelper.Templates.setShowTemplateAssistantHint(mActivity, false);
            });
            mRecyclerView = parentView.findViewById(R.id.template_setup_assistant_list);

            // setup views
            mRecyclerView.setLayoutManager(new StickyHeadersLinearLayoutManager<>(mActivity, 1, false));
            mRecyclerViewAdapter = new TemplateSetupAssistantDialogRecyclerViewAdapter(mActivity, TemplateSetupAssistantDialogFragment.this, TemplateSetupAssistantDialogFragment.this);
            mRecyclerView.setAdapter(mRecyclerViewAdapter);
            // Hidden until suggestions exist; the progress layout is shown in the meantime.
            mRecyclerView.setVisibility(View.GONE);

            setNegativeButton(R.string.cancel, view -> callFinish());
        }

        if (savedInstanceState != null) {
            mTemplateSuggestions = savedInstanceState.getParcelableArrayList("template_suggestions");
            if (mTemplateSuggestions != null) {
                // Rebuilds the list from the saved suggestions; because mTemplateSuggestions is
                // now set, onLoadComplete will not search again.
                onTemplateSuggestionsCreated(mTemplateSuggestions);
                boolean[] lastUserSelections = savedInstanceState.getBooleanArray("selections");
                // Selections are restored only when the saved array lines up one to one with the
                // restored suggestions.
                if (lastUserSelections != null && lastUserSelections.length == mTemplateSuggestions.size()) {
                    mRecyclerViewAdapter.setSelections(lastUserSelections);
                }
            }
            else {
                // State was saved before any suggestions existed, so there is nothing to rebuild
                // and the assistant closes as canceled.
                Toast.makeText(mActivity, R.string.error, Toast.LENGTH_LONG).show();
                callFinish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 431723:
                // Results for this request code go to the template editor dialog that the adapter
                // opened most recently, if there is one.
                if (mRecyclerViewAdapter != null && mRecyclerViewAdapter.mTemplateDialogFragment != null) {
                    mRecyclerViewAdapter.mTemplateDialogFragment.handleOnActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("template_suggestions", mTemplateSuggestions);
        outState.putBooleanArray("selections", mRecyclerViewAdapter.getSelections());
    }

    @Override
    public String getTitle(Resources res) {
        return res.getString(R.string.templates);
    }

    @Override
    public void callFinish() {
        // Cancels the assistant with no result data and nothing saved.
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }

    /**
     * Saves each selected suggestion through TemplatesManager, then returns RESULT_OK with the
     * "no_templates_found" flag. When it is called with true the list was empty, so nothing is
     * saved.
     */
    public void finish(boolean noTemplatesFound) {
        // create the selected templates
        TemplatesManager templateManager = new TemplatesManager(mActivity);
        ArrayList<Template> selectedTemplates = mRecyclerViewAdapter.getSelectedTemplates();
        for (Template template : selectedTemplates) {
            templateManager.addOrEditTemplate(template);
        }

        Intent intent = new Intent();
        intent.putExtra("no_templates_found", noTemplatesFound);

        mActivity.finish(Activity.RESULT_OK, intent);
    }

    // LoadCompleteListener
    @Override
    public void onLoadComplete(List events, HashMap tempColorList, boolean isPastRefresh, String requestId, ArrayList taskLists, int rangeStartJulianDay, int rangeEndJulianDay) {
        // Past refreshes are ignored, and only the first qualifying load starts a search.
        if (!isPastRefresh && mTemplateSuggestions == null) {
            // load is complete, we can find template suggestions now
            findTemplateSuggestions(events);
        }
    }

    // TemplateSelectionChangedListener
    @Override
    public void onTemplateSelectionChanged(int numberSelections) {
        // enable dialog Ok button only when something is selected
        mPositiveButton.setEnabled(numberSelections > 0);
        // The colour has to be set along with the enabled state, because the button's enabled
        // colour was captured by hand.
        mPositiveButton.setTextColor(mPositiveButton.isEnabled() ? mColorEnabled : mColorDisabled);
        mPositiveButton.setText(getResources().getQuantityString(R.plurals.create_templates, numberSelections, numberSelections));
    }

    private void findTemplateSuggestions(List eventsList) {
        // Runs on the thread pool executor so it does not wait behind other AsyncTasks queued on
        // the serial executor.
        new TemplateSuggestionsFinderAsyncTask(mActivity, eventsList, TemplateSetupAssistantDialogFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // callback from TemplateSetupAssistantDialogRecyclerViewAdapter
    public void setTemplateSuggestions(Bundle templateData, boolean canceled) {
        // Called when the editor dialog closes; a cancel or a missing bundle leaves the
        // suggestions unchanged.
        if (!canceled && templateData != null) {
            Template selectedTemplate = templateData.getParcelable("content_template");
            for (int i = 0; i < mTemplateSuggestions.size(); i++) {
                Template template = (Template) mTemplateSuggestions.get(i);
                // The edited copy replaces the suggestion with the same temporary id; if none
                // matches, the list is resent unchanged.
                if (template.getTemporaryId().equals(selectedTemplate.getTemporaryId())) {
                    mTemplateSuggestions.set(i, selectedTemplate);
                    break;
                }
            }
            // The array length is unchanged, so the adapter keeps the existing selection array and
            // the user's checks.
            mRecyclerViewAdapter.setTemplateSuggestions((Template[]) mTemplateSuggestions.toArray(new Template[0]), true);
        }
    }

    // callback from TemplateSuggestionsFinderAsyncTask
    @Override
    public void onTemplateSuggestionsCreated(ArrayList templateSuggestions) {
        // The task can finish after the fragment is detached, when its views and resources are no
        // longer available.
        if (!isAdded()) {
            return;
        }
        mTemplateSuggestions = templateSuggestions;
        mRecyclerViewAdapter.setTemplateSuggestions((Template[]) mTemplateSuggestions.toArray(new Template[0]), true);
        if (mTemplateSuggestions.size() == 0) {
            // With no suggestions the assistant closes right away and reports that none were
            // found.
            finish(true);
        }
        else {
            // disable dialog Ok button until something is selected
            mPositiveButton.setEnabled(false);
            mPositiveButton.setTextColor(mColorDisabled);
            // default title should be "Create 0 templates"
            setPositiveButton(getResources().getQuantityString(R.plurals.create_templates, 0, 0), v -> finish(false));

            mProgressLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            // show hint unless the user dismissed it
            if(SettingsHelper.Templates.getShowTemplateAssistantHint(mActivity)) {
                mHintLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
