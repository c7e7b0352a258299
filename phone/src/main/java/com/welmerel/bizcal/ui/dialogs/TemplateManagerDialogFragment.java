/*
 * Shows the saved templates in a dialog list, where tapping a name opens the template editor and
 * the delete button removes the template at once. mTemplates is the shared snapshot that the
 * adapter reads. loadTemplates refreshes it from TemplatesManager after every edit, delete or
 * matching activity result, and notifies the adapter when the view exists. onCreate loads before
 * getContentView builds the adapter, which is why the adapter may still be null on that first
 * load. Closing finishes the host activity as cancelled.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.Template;
import com.welmerel.bizcal.data.ops.TemplatesManager;
import com.welmerel.bizcal.ui.BaseDialogFragment;

import java.util.ArrayList;

public class TemplateManagerDialogFragment extends BaseDialogFragment {
    
    private DialogActivity mActivity;
    private TemplateAdapter mAdapter;
    /**
     * Replaced as a whole on each reload; the adapter's count and rows come from it.
     */
    private Template[] mTemplates;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mActivity = (DialogActivity) getActivity();

        loadTemplates();

        setNegativeButton(R.string.btn_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFinish();
            }
        });
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The dialog's container is stretched to full height so the list fills it.
        parent.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        View view = inflater.inflate(R.layout.fragment_list_with_actionbar, parent, false);

        mAdapter = new TemplateAdapter();

        ListView lvTemplates = (ListView) view.findViewById(R.id.listview);
        lvTemplates.setAdapter(mAdapter);
        // With no templates the empty view is shown instead of the list.
        lvTemplates.setEmptyView(view.findViewById(R.id.emptyview_template_manager));
        return view;
    }

    @Override
    public String getTitle(Resources res) {
        return res.getString(R.string.dialog_title_template_manager);
    }

    @Override
    public void callFinish() {
        // The close button ends here, always reporting RESULT_CANCELED with no data.
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK reloads; any other result, including a cancelled
        // request 1, goes to the base class.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            loadTemplates();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    private void loadTemplates() {
        TemplatesManager templateManager = new TemplatesManager(mActivity);
        ArrayList<Template> templateArray = templateManager.getTemplates();
        mTemplates = templateArray.toArray(new Template[templateArray.size()]);
        // Null on the first call from onCreate, since the adapter is made later in getContentView.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    private class TemplateAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mTemplates.length;
        }

        @Override
        public Object getItem(int position) {
            return mTemplates[position];
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so the ids of later rows shift after a delete.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and both listeners are set again on every bind so they act on the
            // template now at this position.
            if (convertView == null)
                convertView = mActivity.getLayoutInflater().inflate(R.layout.row_template_manager, parent, false);

            final Template template = mTemplates[position];

            TextView tvTemplateName = (TextView) convertView.findViewById(R.id.tv_template_manager_template_name);
            tvTemplateName.setText(template.getTemplateName());
            tvTemplateName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the template editor is a page of the app's dialog; the list reloads after it
                    TemplateDialogFragment.showDialog(mActivity, TemplateManagerDialogFragment.this,
                            "TAG:template.dialog.fragment.template.manager", (result, cancelled) -> loadTemplates(),
                            template, false, true, true);
                }
            });
            
            ImageButton ibDeleteTemplate = (ImageButton) convertView.findViewById(R.id.ib_template_manager_delete_template);
            ibDeleteTemplate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TemplatesManager templateManager = new TemplatesManager(mActivity);
                    // Deletes without asking, then rebuilds the list from storage.
                    templateManager.deleteTemplate(template);
                    loadTemplates();
                }
            });
            
            return convertView;
        }
    }
}
