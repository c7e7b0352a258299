/*
 * Attaching to a HelpActivity stores it in mHelpActivity and turns on the options menu, and
 * detaching clears it again. The menu is built item by item, with two entries depending on
 * StoreUtil, and onOptionsItemSelected maps each item id to one launch, passing any other id to
 * the superclass. showSendFeedback builds the mail from the installed version name and Build
 * fields and hands it to a chooser, with a toast when nothing can take it.
 */
package com.welmerel.bizcal.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.changelog.ChangelogActivity;
import com.welmerel.bizcal.ui.content.profragment.trial.TryProForFreeTourActivity;
import com.welmerel.bizcal.ui.help.HelpActivity;
import com.welmerel.bizcal.ui.tour.TourActivity;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.Util;

/**
 * Base of the pages of the help screen. It knows its HelpActivity and offers the feedback e-mail
 * every page links to; the mail names app version and device, which support needs first. Every
 * page has the help menu: app tour, pro tour, changelog, open source licenses and the store page.
 */
public abstract class BaseHelpFragment extends Fragment {

    protected HelpActivity mHelpActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mHelpActivity stays null when the host is any other activity, so subclasses must check
        // it before use.
        if (context instanceof HelpActivity) {
            mHelpActivity = (HelpActivity) context;
        }
        // Without this call the framework never invokes onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.help_tour, Menu.NONE, R.string.tour);
        menu.add(Menu.NONE, R.id.help_tour_pro, Menu.NONE, R.string.pro_features_title);
        // Tour, pro tour and licenses are always added; changelog and rate depend on StoreUtil, so
        // the menu has three to five items.
        if (StoreUtil.showChangelogAsMenuItem()) {
            menu.add(Menu.NONE, R.id.help_changelog, Menu.NONE, R.string.title_changelog);
        }
        menu.add(Menu.NONE, R.id.help_licenses, Menu.NONE, R.string.open_source_licenses);
        if (StoreUtil.showViewInStoreMenuItem()) {
            menu.add(Menu.NONE, R.id.help_store, Menu.NONE, R.string.rate_us);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.help_tour) {
            TourActivity.showTour(requireActivity());
        } else if (id == R.id.help_tour_pro) {
            // mode 6: the pro tour's pages without the trial dialog in front
            startActivity(TryProForFreeTourActivity.getIntent(requireContext(), 6));
        } else if (id == R.id.help_changelog) {
            startActivity(ChangelogActivity.getLaunchIntent(requireContext()));
        } else if (id == R.id.help_licenses) {
            Util.showOpenSourceLicenses(requireActivity());
        } else if (id == R.id.help_store) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StoreUtil.getLinkToStore())));
        } else {
            // Ids this method does not know go to the superclass, so only the five help ids are
            // consumed here.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after it is detached.
        mHelpActivity = null;
    }

    /** Opens the mail app with a feedback mail to the support address. */
    protected void showSendFeedback() {
        Context context = getContext();
        // getContext is null once the fragment is detached; the method then does nothing.
        if (context == null) {
            return;
        }
        // Stays empty if the package lookup fails, so the subject can still be formatted.
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // own package: always found
        }
        String subject = context.getString(R.string.uibase_feedback_subject, context.getString(R.string.app_name), version);
        // The device is passed as maker and model joined by a space, followed by the Android
        // release string.
        String body = context.getString(R.string.uibase_feedback_body, Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE);

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail addresses.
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
