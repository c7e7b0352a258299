/*
 * Checks pro unlocking from two sides. An installed package named mikado.bizcalpro together with
 * the force-pro setting must not enable any pro feature, although ProUtil still reports that
 * package as installed. Saving a single package through addToFeatureSetAndSave must enable that
 * package alone, without full or complete pro status.
 */
package com.welmerel.bizcal.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;

import com.welmerel.bizcal.data.settings.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pro gate branches the pro tests (ui.ProRulesTest) leave out: the old pro app, the force mark, single packages. */
@RunWith(RobolectricTestRunner.class)
public class ProUtilGateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theOldProAppOrTheForceMarkUnlockNothing() {
        PackageInfo oldProApp = new PackageInfo();
        oldProApp.packageName = "mikado.bizcalpro";
        shadowOf(app.getPackageManager()).installPackage(oldProApp);
        SettingsHelper.ProStatus.setForceProStatus(app, true);

        assertTrue(ProUtil.isProAppInstalled(app, "mikado.bizcalpro"));
        assertFalse(ProUtil.isAnyProFeatureEnabled(app));
        // Called with null as its first argument and the application as context.
        assertFalse(ProUtil.isLocationAutocompletionProEnabled(null, app));
    }

    @Test
    public void aSinglePackagePurchaseEnablesOnlyThatPackage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The feature set is saved through an activity, while the checks below read it back
        // through the application.
        ProUtil.addToFeatureSetAndSave(activity, ProUtil.PACKAGE_TASKS);

        assertTrue(ProUtil.isFeatureEnabled(app, ProUtil.PACKAGE_TASKS));
        assertFalse(ProUtil.isFeatureEnabled(app, ProUtil.PACKAGE_CREATION_MANIPULATION));
        assertFalse(ProUtil.isFullProEnabled());
        assertFalse(SettingsHelper.ProStatus.getCompleteProStatus(app));
    }
}
