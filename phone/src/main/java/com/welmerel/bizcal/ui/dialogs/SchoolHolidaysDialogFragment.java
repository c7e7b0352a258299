package com.welmerel.bizcal.ui.dialogs;

import android.os.Bundle;

/**
 * The holidays dialog for school holidays: only countries with school holiday data are listed,
 * and the chosen country or region's school holidays become a calendar of their own.
 */
public class SchoolHolidaysDialogFragment extends HolidaysDialogFragment {

    public static Bundle createBundle(boolean startedFromMenu) {
        return HolidaysDialogFragment.createBundle(startedFromMenu, true);
    }
}
