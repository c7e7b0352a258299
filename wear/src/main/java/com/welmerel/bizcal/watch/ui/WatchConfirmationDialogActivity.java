/*
 * Shows a delete-confirmation screen and reports the choice through the activity result: RESULT_OK
 * for the approve button and RESULT_CANCELED for the cancel view. Each button sets its result
 * before finishing. On short screens, long confirmation text gets its top padding removed so it
 * fits.
 */
package com.welmerel.bizcal.watch.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welmerel.bizcal.watch.util.WatchUtil;
import com.welmerel.calendar.databinding.ActivityConfirmationDialogBinding;

public class WatchConfirmationDialogActivity extends Activity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      ActivityConfirmationDialogBinding binding = ActivityConfirmationDialogBinding.inflate(getLayoutInflater());
      setContentView(binding.getRoot());

      View cancel = binding.confirmationButtonCancel;
      ImageButton approve = binding.confirmationButtonOk;
      TextView text = binding.confirmationText;

      // Only confirmation strings longer than 30 characters trigger the small-screen layout check.
      if (getString(com.welmerel.bizcal.R.string.really_delete_event).length() > 30) {
         DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

         // drop the top padding on smaller displays only to fit the longer text
         if (displayMetrics.heightPixels / displayMetrics.scaledDensity < 220) {
            // Sets the top padding to 0 and keeps the bottom padding as it was.
            text.setPadding(text.getPaddingLeft(), 0, text.getPaddingLeft(), text.getPaddingBottom());
         }
      }

      // Tints the approve icon in place with the card colour.
      WatchUtil.colorizeDrawable(approve.getDrawable(), ContextCompat.getColor(this, com.welmerel.bizcal.R.color.card_view_color));

      cancel.setOnClickListener(view -> {
         setResult(Activity.RESULT_CANCELED);
         finish();
      });

      approve.setOnClickListener(view -> {
         setResult(Activity.RESULT_OK);
         finish();
      });

   }

}
