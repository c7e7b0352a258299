/*
 * Builds a short pro screen: one row per feature group, with its title and icon, above the buy
 * buttons that GoProPurchaseViews manages. Billing starts in onCreate. After the inventory update,
 * the pro status is refreshed and the buttons are bound on the UI thread. onPurchaseCompleted
 * records the bought package, returns RESULT_OK and switches the buttons to bought, and onDestroy
 * ends billing.
 */
package com.welmerel.bizcal.ui.gopro.neu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.inappbilling.InAppBilling;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.content.profragment.ProFeatureGroup;
import com.welmerel.bizcal.ui.gopro.GoProPurchaseViews;
import com.welmerel.bizcal.util.ProUtil;

import java.util.List;

/**
 * The plain pro screen: the names of the feature groups and the buy buttons, nothing else.
 */
public class GoProSimpleActivity extends BaseActivity {

    private InAppBilling mBilling;
    private GoProPurchaseViews mPurchaseViews;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_pro_simple);

        LinearLayout texts = findViewById(R.id.go_pro_group_texts_layout);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (ProFeatureGroup group : (List<ProFeatureGroup>) ProFeatureGroup.getAllProFeatureGroups(this)) {
            // The row is inflated with attachToRoot false and added by hand, so inflate returns
            // the row itself and the TextView cast applies to it.
            TextView row = (TextView) inflater.inflate(R.layout.dialog_promotion_item, texts, false);
            row.setText(group.getTitle());
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(group.getIconResId(), 0, 0, 0);
            texts.addView(row);
        }

        findViewById(R.id.go_pro_button_cancel).setOnClickListener(v -> finish());

        // Created before billing starts, so the buttons show their loading state while the store
        // is being asked.
        mPurchaseViews = new GoProPurchaseViews(this);
        mBilling = new InAppBilling(this);
        mBilling.setupInAppBilling(() -> mBilling.updateInventory(true, () -> runOnUiThread(() -> {
            // The callback can arrive after the user has left the screen. A finishing activity
            // skips both the status refresh and the binding.
            if (!isFinishing()) {
                ProUtil.updateProStatus(this, mBilling);
                mPurchaseViews.bind(mBilling);
            }
        })));
    }

    /**
     * Called by InAppBilling with the package the store reported as bought.
     */
    public void onPurchaseCompleted(int purchasedPackage) {
        ProUtil.addToFeatureSetAndSave(this, purchasedPackage);
        setResult(Activity.RESULT_OK);
        mPurchaseViews.showPurchased();
    }

    @Override
    protected void onDestroy() {
        // mBilling is null only if onCreate stopped before creating it.
        if (mBilling != null) {
            mBilling.finish();
        }
        super.onDestroy();
    }
}
