/*
 * Builds and shows the app's transient messages: a long toast recolored white on black on older
 * Android, and snackbars built by one shared builder. Every showExtendedSnackbar overload goes
 * through the five-argument getExtendedSnackbar. That builder anchors the snackbar to the
 * activity's content view, mirrors the text for right-to-left layouts, adds an optional leading
 * icon and caps the lines. The caller then adds an action and shows it. A null from the builder
 * means the activity had no window, and each show method then does nothing.
 */
package com.welmerel.bizcal.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.R;
import com.google.android.material.snackbar.Snackbar;

public abstract class SnackbarAndToastUtil {
    public static void showDarkToast(Activity activity, String message) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);

        // The toast's own view is only styled below Android 11.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            View toastView = toast.getView();
            // SRC_IN keeps the background drawable's shape but replaces its colors with black, so
            // the white text set below stays readable.
            toastView.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            TextView tv = toastView.findViewById(android.R.id.message);
            tv.setTextColor(Color.WHITE);
        }

        toast.show();
    }

    public static Snackbar showExtendedSnackbar(Activity activity, Drawable leftDrawable, String text, int duration, int actionId, int actionColorId, View.OnClickListener listener) {
        // A maxLines of -1 selects the builder's default cap of five lines.
        Snackbar snackbar = getExtendedSnackbar(activity, leftDrawable, text, duration, -1);
        if(snackbar != null) {
            // An actionId of 0 means no action button, and the action color is only applied inside
            // that branch because it only tints the action text.
            if(actionId != 0) {
                snackbar.setAction(actionId, listener);
                if(actionColorId != 0) {
                    snackbar.setActionTextColor(ContextCompat.getColor(activity, actionColorId));
                }
            }
            snackbar.show();
        }
        return snackbar;
    }

    public static void showExtendedSnackbar(Activity activity, String text, int duration, int actionId, View.OnClickListener listener) {
        Snackbar snackbar = getExtendedSnackbar(activity, text, duration);
        if(snackbar != null) {
            // Unlike the Drawable overload, this one sets the action without checking actionId for
            // 0.
            snackbar.setAction(actionId, listener);
            snackbar.show();
        }
    }

    public static void showExtendedSnackbar(Activity activity, String text, int duration) {
        Snackbar snackbar = getExtendedSnackbar(activity, text, duration);
        if(snackbar != null) {
            snackbar.show();
        }
    }

    public static Snackbar getExtendedSnackbar(Activity activity, CharSequence text, int duration) {
        return getExtendedSnackbar(activity, null, text, duration, -1);
    }

    public static Snackbar getExtendedSnackbar(Activity activity, Drawable leftDrawable, CharSequence text, int duration, int maxLines) {
        // Without a window there is no view to anchor to, so null is returned and callers must
        // check for it.
        if(activity.getWindow() == null) {
            return null;
        }

        // The snackbar is attached to the activity's content view, from which Snackbar looks up a
        // suitable parent to display in.
        View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(rootView, text, duration);
        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Both layout and text direction are forced so the message and its leading drawable mirror
        // in right-to-left locales.
        if(Util.isRightToLeft(activity)) {
            textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            textView.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        if(leftDrawable != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
            textView.setCompoundDrawablePadding(activity.getResources().getDimensionPixelOffset(R.dimen.keyline));
        }
        // Any negative value, such as the -1 passed by the other overloads, means five lines; 0 or
        // more is used as given.
        if(maxLines < 0) {
            textView.setMaxLines(5);
        } else {
            textView.setMaxLines(maxLines);
        }

        return snackbar;
    }
}
