/*
 * Lets the user pick a stored template to start a new item at a given time. getContentView builds
 * a list and an empty view in one frame, then loadTemplates fills the adapter from
 * TemplatesManager and shows the empty view only when there are no templates. Choosing a template
 * starts the editor for the time in the arguments under REQUEST_EDIT; when the editor returns
 * RESULT_OK, its data becomes the hosting activity's result. The set-up assistant runs under
 * REQUEST_ASSISTANT; when it returns RESULT_OK the list is reloaded. Cancel ends the hosting
 * activity with RESULT_CANCELED.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.Template;
import com.welmerel.bizcal.data.ops.TemplatesManager;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.util.ProFeatureSet;
import com.welmerel.bizcal.util.ProUtil;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Lists the stored templates for a new item at a given time. A tap opens the editor filled from
 * the template; the apply button does the same for a pro user and offers pro to anyone else. A
 * long press edits the template. The editor's result is handed on as this dialog's result. With no
 * templates, the empty view offers the set-up assistant; the templates it creates are listed.
 */
public class TemplateSelectionDialogFragment extends BaseDialogFragment implements
        CalendarChooseDialogListAdapter.CollectionClickedListener, CalendarChooseDialogListAdapter.TemplateClickedListener {

    /**
     * Argument key for the start time in milliseconds; set by createBundle and read by getTime.
     */
    private static final String KEY_TIME = "template.selection.time";
    /**
     * Request codes that tell onActivityResult which result arrived; any other code goes to the
     * superclass.
     */
    private static final int REQUEST_EDIT = 30;
    private static final int REQUEST_ASSISTANT = 31;

    private TemplateSelectionDialogListAdapter mAdapter;
    private View mEmpty;

    public static Bundle createBundle(long time) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_TIME, time);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancel ends through callFinish, so the host gets RESULT_CANCELED with no data.
        setNegativeButton(R.string.cancel, v -> callFinish());
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.widget.FrameLayout frame = new android.widget.FrameLayout(mActivity);
        StickyListHeadersListView list = new StickyListHeadersListView(mActivity);
        list.setId(R.id.template_list);
        // The adapter starts with an empty array, and loadTemplates fills it at the end of this
        // method; the last argument is the same pro check that onApplyTemplate makes.
        mAdapter = new TemplateSelectionDialogListAdapter(mActivity, this, new Object[0], this, this,
                ProUtil.isFeatureEnabled(mActivity, mActivity, 7));
        list.setAdapter(mAdapter);
        frame.addView(list);
        android.widget.LinearLayout empty = new android.widget.LinearLayout(mActivity);
        empty.setId(R.id.template_list_empty);
        empty.setOrientation(android.widget.LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, for example 32 px at density 2.0; the same value also spaces
        // the assistant link from the text.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        empty.setPadding(pad, pad, pad, pad);
        TextView text1 = new TextView(mActivity);
        text1.setId(R.id.template_list_empty_text1);
        text1.setText(R.string.pro_package_details_templates_description);
        empty.addView(text1);
        // the set-up assistant suggests templates from the items of the last and next 180 days
        TextView text2 = new TextView(mActivity);
        text2.setId(R.id.template_list_empty_text2);
        text2.setPadding(0, pad, 0, 0);
        text2.setText(R.string.template_setup_assistant_start);
        text2.setTextColor(mActivity.getColor(R.color.accent));
        // The assistant opens with no arguments, and its result comes back under
        // REQUEST_ASSISTANT.
        text2.setOnClickListener(v -> DialogActivity.open(this, REQUEST_ASSISTANT, TemplateSetupAssistantDialogFragment.class, null));
        empty.addView(text2);
        mEmpty = empty;
        frame.addView(empty);
        // Must come after mAdapter and mEmpty are assigned, because loadTemplates uses both.
        loadTemplates();
        return frame;
    }

    /** Reads the stored templates again. */
    public void loadTemplates() {
        // Before the view is built there is no adapter, so a call does nothing.
        if (mAdapter == null) {
            return;
        }
        Object[] templates = new TemplatesManager(mActivity).getTemplates().toArray(new Object[0]);
        mAdapter.setItems(templates);
        // The empty view overlays the list only when no templates are stored.
        mEmpty.setVisibility(templates.length == 0 ? View.VISIBLE : View.GONE);
    }

    private long getTime() {
        // With no arguments or no stored time, the current time at the moment of the tap is used.
        return getArguments() != null ? getArguments().getLong(KEY_TIME, System.currentTimeMillis()) : System.currentTimeMillis();
    }

    @Override
    public void onTemplateClicked(Template template) {
        startActivityForResult(EditActivity.getCreateIntent(mActivity, getTime(), template), REQUEST_EDIT);
    }

    @Override
    public void onApplyTemplate(Template template) {
        // Without the pro feature, the go-pro dialog opens and the editor does not.
        if (!ProUtil.isFeatureEnabled(mActivity, mActivity, 7)) {
            DialogActivity.open(this, -1, GoProDialogFragment.class,
                    GoProDialogFragment.createBundle(7, ProFeatureSet.FEATURE_SET_NONE));
            return;
        }
        onTemplateClicked(template);
    }

    /**
     * The adapter is given this listener as well, but a tap on a collection does nothing here.
     */
    @Override
    public void onCollectionClicked(BaseCollection collection) {
        // the list holds templates only
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                // The editor's data goes through unchanged; if the editor is cancelled, this
                // dialog stays open.
                mActivity.finish(Activity.RESULT_OK, data);
            }
        } else if (requestCode == REQUEST_ASSISTANT) {
            if (resultCode == Activity.RESULT_OK) {
                // The list is reloaded even when nothing was found, and the toast then explains
                // why it is still empty.
                loadTemplates();
                if (data != null && data.getBooleanExtra("no_templates_found", false)) {
                    android.widget.Toast.makeText(mActivity, R.string.template_setup_assistant_none_found, android.widget.Toast.LENGTH_LONG).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.templates);
    }

    @Override
    public void callFinish() {
        // Cancelling returns no data.
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }
}
