/*
 * Help dialog for voice input that underlines, in each example sentence, the part matched by the
 * current language's parsing rules. The parser is chosen from the default locale's language, with
 * English as the fallback, and French and Japanese hide the first location example. A tap on the
 * expand row shows or hides the extra examples and swaps the icon and label. OK and callFinish
 * both close the hosting activity.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.content.res.AppCompatResources;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.view.IconTextView;
import com.welmerel.languageparsing.DELanguageParser;
import com.welmerel.languageparsing.ENLanguageParser;
import com.welmerel.languageparsing.FRLanguageParser;
import com.welmerel.languageparsing.JALanguageParser;
import com.welmerel.languageparsing.LanguageParser;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoiceInputHelpDialogFragment extends BaseDialogFragment {

    /**
     * Flipped by each tap on the expand row.
     */
    private boolean mExpanded = false;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_voice_input_help, container, false);

        String languageCode = Locale.getDefault().getLanguage();
        LanguageParser languageParser;
        switch (languageCode) {
            case "de":
                languageParser = new DELanguageParser();
                break;
            case "fr":
                languageParser = new FRLanguageParser();
                contentView.findViewById(R.id.dialog_voice_input_location_example_1).setVisibility(View.GONE);
                break;
            case "ja":
                languageParser = new JALanguageParser();
                contentView.findViewById(R.id.dialog_voice_input_location_example_1).setVisibility(View.GONE);
                break;
            default:
                languageParser = new ENLanguageParser();
                break;
        }

        // The repetition patterns below use offset 1, so their underline starts one character
        // after the start of the match.
        markKeyword((IconTextView) contentView.findViewById(R.id.dialog_voice_input_location_example_1), languageParser.getLocationExpression(), 0);
        markKeyword((IconTextView) contentView.findViewById(R.id.dialog_voice_input_location_example_2), languageParser.getComponentsExpression(), 0);
        markKeyword((IconTextView) contentView.findViewById(R.id.dialog_voice_input_description), getExpressionFromIdentifier(languageParser.getDescriptionIdentifier()), 0);
        markKeyword((IconTextView) contentView.findViewById(R.id.dialog_voice_input_reminder_example), getExpressionFromIdentifier(languageParser.getReminderIdentifier()), 0);
        markKeyword((IconTextView) contentView.findViewById(R.id.dialog_voice_input_repetition_example_1), languageParser.getRepetitionWeeklyPattern(), 1);
        markKeyword((IconTextView) contentView.findViewById(R.id.dialog_voice_input_repetition_example_2), languageParser.getRepetitionMonthlyByDayPattern(), 1);
        markKeyword((IconTextView) contentView.findViewById(R.id.dialog_voice_input_repetition_example_3), languageParser.getRepetitionMonthlyByWeekPattern(), 1);

        FrameLayout expandLayout = (FrameLayout) contentView.findViewById(R.id.dialog_voice_input_help_expand_layout);
        IconTextView expandTextView = (IconTextView) contentView.findViewById(R.id.dialog_voice_input_help_expand_icon_text_view);

        // Each tap flips the state, then sets the icon, the section's visibility and the label
        // from the new value.
        expandLayout.setOnClickListener(view -> {
            mExpanded = !mExpanded;
            expandTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(mActivity, mExpanded ? R.drawable.ic_expand_less_24dp : R.drawable.ic_expand_more_24dp), null, null, null);
            contentView.findViewById(R.id.dialog_voice_input_expand_layout).setVisibility(mExpanded ? View.VISIBLE : View.GONE);
            expandTextView.setText(getResources().getString(mExpanded ? R.string.voice_input_show_less : R.string.voice_input_show_more));
        });

        return contentView;
    }

    private void markKeyword(IconTextView textView, String patternString, int offset) {
        // String patterns are compiled case-insensitively; the Pattern overload keeps whatever
        // flags the pattern already has.
        markKeyword(textView, Pattern.compile(patternString, Pattern.CASE_INSENSITIVE),  offset);
    }

    private void markKeyword(IconTextView textView, Pattern pattern, int offset) {
        String text = textView.getText().toString();
        Matcher matcher = pattern.matcher(text);
        // Only the first match is underlined, and without a match the text stays unchanged.
        // Example: in "abc xyz", matching "xyz" underlines 4 to 7, or 5 to 7 with offset 1.
        if (matcher.find()) {
            int start = matcher.start() + offset;
            int end = matcher.end();
            Spannable spannable = new SpannableString(text);
            spannable.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(spannable);
        }
    }

    /**
     * Joins the alternatives into one regex: {"a", "b"} builds "a|b|", and cutting the last bar
     * gives "a|b". The array needs at least one entry, since substring(0, -1) throws on an empty
     * string.
     */
    private String getExpressionFromIdentifier(String[] identifier) {
        String pattern = "";
        for (String s : identifier) {
            pattern += s + "|";
        }
        return pattern.substring(0, pattern.length() - 1);
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.voice_input_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // OK closes the whole hosting activity, not just the dialog.
        setPositiveButton(getString(R.string.ok), v -> finish());
    }

    @Override
    public void callFinish() {
        finish();
    }

    public void finish() {
        mActivity.finish();
    }
}
