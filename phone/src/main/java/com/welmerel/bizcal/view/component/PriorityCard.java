package com.welmerel.bizcal.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.util.EventUtil;

/**
 * Shows a task's priority (name and badge). In the edit screen a tap on it opens a menu of all
 * priorities; the choice is written to the task and can be read back with getPriority.
 * Priority 0 means none; 1 to 3 are the task priorities EventUtil names.
 */
public class PriorityCard extends LinearLayout {

    private static final int[] PRIORITIES = {0, 1, 2, 3};

    private TextView mSelector;
    private Task mTask;
    private int mPriority;
    private boolean mEditMode;
    private OnPriorityChangedListener mListener;

    public interface OnPriorityChangedListener {
        void onPriorityChanged(int priority);
    }

    public PriorityCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.comp_priority_card, this, true);
        mSelector = findViewById(R.id.priority_card_selector);
        mSelector.setOnClickListener(v -> {
            if (mEditMode) {
                showPriorityMenu();
            }
        });
    }

    /**
     * @param editMode true in the edit screen, where the priority can be changed
     */
    public void setItem(Task task, boolean editMode) {
        mTask = task;
        mEditMode = editMode;
        mPriority = task != null ? task.getPriority() : 0;
        mSelector.setClickable(editMode);
        setVisibility(VISIBLE);
        updateSelector();
    }

    public int getPriority() {
        return mPriority;
    }

    public void setOnPriorityChangedListener(OnPriorityChangedListener listener) {
        mListener = listener;
    }

    private void showPriorityMenu() {
        PopupMenu menu = new PopupMenu(getContext(), mSelector);
        for (int priority : PRIORITIES) {
            menu.getMenu().add(Menu.NONE, priority, priority, EventUtil.getPriorityString(priority));
        }
        menu.setOnMenuItemClickListener(item -> {
            setPriority(item.getItemId());
            return true;
        });
        menu.show();
    }

    private void setPriority(int priority) {
        mPriority = priority;
        if (mTask != null) {
            mTask.setPriority(priority);
        }
        updateSelector();
        if (mListener != null) {
            mListener.onPriorityChanged(priority);
        }
    }

    private void updateSelector() {
        mSelector.setText(EventUtil.getPriorityString(mPriority));
        Drawable icon = mPriority != 0
                ? AppCompatResources.getDrawable(getContext(), EventUtil.getPriorityDrawable(mPriority)) : null;
        mSelector.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }
}
