package com.welmerel.bizcal.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.help.HelpActivity;

/**
 * Base of the pages of the help screen. It knows its HelpActivity and offers the feedback e-mail
 * every page links to; the mail names app version and device, which support needs first.
 */
public abstract class BaseHelpFragment extends Fragment {

    protected HelpActivity mHelpActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HelpActivity) {
            mHelpActivity = (HelpActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHelpActivity = null;
    }

    /** Opens the mail app with a feedback mail to the support address. */
    protected void showSendFeedback() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // own package: always found
        }
        String subject = context.getString(R.string.uibase_feedback_subject, context.getString(R.string.app_name), version);
        String body = context.getString(R.string.uibase_feedback_body, Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE);

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.uibase_feedback_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            startActivity(Intent.createChooser(intent, context.getString(R.string.uibase_feedback_chooser)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.uibase_feedback_no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }
}
