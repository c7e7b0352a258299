/*
 * Provides autocomplete suggestions from stored history entries, with the typed text shown in bold
 * inside each suggestion. runQueryOnBackgroundThread records the lower-cased constraint in
 * mConstraintLowerCase and returns a HistoryManager cursor. convertToString turns a cursor row
 * into the text that goes into the field. bindView reads the same row's content and uses the
 * recorded constraint to pick the bold range. mConstraintLowerCase is assigned only by
 * runQueryOnBackgroundThread, so the bolding always follows the most recent query.
 */
package com.welmerel.bizcal.ui.content;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.ops.HistoryManager;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.view.IconImageView;

public class AddTextToAdapter extends CursorAdapter {
    private final Context mContext;
    private final int mMode;
    private String mConstraintLowerCase;

    public AddTextToAdapter(Context context, int mode) {
        // No cursor is given at first; the filter supplies one later. The true argument turns on
        // auto-requery.
        super(context, null, true);
        mContext = context;
        mMode = mode;
    }

    @Override
    public final String convertToString(Cursor cursor) {
        // Each call builds a new HistoryItem from the current row. The row's content is both the
        // text put into the field and the text shown in bindView.
        return (new HistoryItem()).fromCursor(cursor).getContent();
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        String filter = "";
        if (constraint != null) {
            filter = constraint.toString();
        }

        // A null constraint becomes "", which every content starts with, so every row is then
        // bolded from index 0 over zero characters.
        mConstraintLowerCase = filter.toLowerCase();
        HistoryManager historyManager = new HistoryManager(mContext);
        // Mode 0 queries history kind 11, any other mode kind 12
        return historyManager.getItemsCursor(mMode == 0 ? 11 : 12, SettingsHelper.Eventdefaults.getTitleHistorySort(mContext), constraint, false, 0L);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // attachToRoot is false because the dropdown list attaches the row itself.
        return inflater.inflate(R.layout.activity_editevent_name_dropdown, parent, false);
    }

    @Override
    public final void bindView(final View view, Context context, final Cursor cursor) {
        if (cursor == null) {
            return;
        }

        final IconImageView googleIcon = (IconImageView) view.findViewById(R.id.editevent_autocompletion_icon);
        final ImageView image = (ImageView) view.findViewById(R.id.editevent_autocompletion_image);
        final TextView textView = (TextView) view.findViewById(R.id.editevent_autocompletion_text);
        final TextView emailView = (TextView) view.findViewById(R.id.editevent_autocompletion_email);
        final IconImageView linkIcon = (IconImageView) view.findViewById(R.id.editevent_autocompletion_link);
        final IconImageView inviteIcon = (IconImageView) view.findViewById(R.id.editevent_autocompletion_invite);

        // Rows are recycled, so any image left from an earlier row is cleared and every optional
        // view is hidden before this row is filled.
        image.setImageDrawable(null);

        final String content = convertToString(cursor);

        // Default
        googleIcon.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        emailView.setVisibility(View.GONE);
        linkIcon.setVisibility(View.GONE);
        inviteIcon.setVisibility(View.GONE);

        int substringIndex = -1;
        String contentLowerCase = content.toLowerCase();
        // A match counts only at the start of the content or at the start of a later word. For
        // content "Team meeting" and constraint "mee", startsWith fails and indexOf(" mee") gives
        // 4, which the step below moves to 5 so that only "mee" is bolded and the space is not.
        if (content.toLowerCase().startsWith(mConstraintLowerCase)) {
            substringIndex = 0;
        } else {
            substringIndex = contentLowerCase.indexOf(" " + mConstraintLowerCase);
        }

        if (substringIndex > 0) {
            substringIndex += 1;
        }

        if (substringIndex == -1) {
            textView.setText(content);
        } else {
            SpannableString sb = new SpannableString(content);
            // The bold range is applied only when it fits inside the content's length.
            if (sb.length() >= substringIndex + mConstraintLowerCase.length()) {
                sb.setSpan(new StyleSpan(Typeface.BOLD), substringIndex, substringIndex + mConstraintLowerCase.length(), 0);
            }
            textView.setText(sb);
        }
    }
}
