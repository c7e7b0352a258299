/*
 * Shows a task's linked resource as a clickable line that opens its URL through a website intent.
 * It hides itself for any other item, or when the task lacks a name or a URL.
 */
package com.welmerel.bizcal.view.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.util.IntentUtil;
import com.welmerel.bizcal.view.IconTextView;

public class LinkedResourceCard extends LinearLayout {

    private IconTextView mLinkedResource;

    public LinkedResourceCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.comp_linked_resource_card, this, true);
        mLinkedResource = v.findViewById(R.id.linked_resource);
    }

    /**
     * Each call replaces the click listener. The listener reads the URL from the task at click
     * time and starts the intent from the context passed here.
     */
    public void setItem(Context context, BaseItem item) {
        if ((item instanceof Task) && ((Task) item).getLinkedResourceName() != null && ((Task) item).getLinkedResourceUrl() != null) {
            setVisibility(VISIBLE);
            mLinkedResource.setText(((Task) item).getLinkedResourceName());
            this.setOnClickListener(v -> {
                Intent intent = IntentUtil.getIntentWebsite(((Task) item).getLinkedResourceUrl());
                context.startActivity(intent);
            });
        } else {
            setVisibility(GONE);
        }
    }
}
