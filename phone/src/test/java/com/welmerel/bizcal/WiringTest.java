package com.welmerel.bizcal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageManager;

import com.welmerel.bizcal.data.birthday.ImportBC1BirthdaysService;
import com.welmerel.bizcal.permissions.PermissionGroup;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Parts the app starts or asks for are declared in its manifest, as Android needs them. */
@RunWith(RobolectricTestRunner.class)
public class WiringTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Android refuses, without asking the user, a permission the manifest does not request (contacts, storage). */
    @Test
    public void everyPermissionTheAppAsksForIsRequestedInItsManifest() throws Exception {
        List<String> requested = Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (String[] group : new String[][]{PermissionGroup.CALENDAR, PermissionGroup.CONTACTS, PermissionGroup.LOCATION,
                PermissionGroup.PHONE, PermissionGroup.STORAGE,
                PermissionGroupHelper.getStoragePermissionArray(PermissionGroupHelper.STORAGE_IMAGES),
                PermissionGroupHelper.getStoragePermissionArray(PermissionGroupHelper.STORAGE_VIDEO),
                PermissionGroupHelper.getStoragePermissionArray(PermissionGroupHelper.STORAGE_AUDIO)}) {
            for (String permission : group) {
                assertTrue(permission + " is requested in the manifest", requested.contains(permission));
            }
        }
    }

    /** The import of the first app's birthdays (job 31) starts and binds this service by its intent. */
    @Test
    public void theBc1BirthdayImportServiceResolves() {
        assertNotNull(app.getPackageManager().resolveService(ImportBC1BirthdaysService.getIntent(app), 0));
    }
}
