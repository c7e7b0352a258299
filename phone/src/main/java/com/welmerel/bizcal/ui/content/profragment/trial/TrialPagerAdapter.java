package com.welmerel.bizcal.ui.content.profragment.trial;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;


/**
 * The pages of the try-pro tour (TrialPageFragment). The first six pages show the business
 * features; users of an Exchange account see Microsoft sync first. Pages 6 to 8 are tasks, themes
 * and widgets, page 9 closes the tour. In right-to-left layouts the pages are served in reverse.
 */
public class TrialPagerAdapter extends FragmentPagerAdapter {

    static final int PAGE_COUNT = 10;

    static int sPosFragAttachments = 0;
    static int sPosFragMultiSelection = 1;
    static int sPosFragDragAndDrop = 2;
    static int sPosFragTemplates = 3;
    static int sPosFragLinkContacts = 4;
    static int sPosFragMicrosoftSync = 5;

    private final boolean mRightToLeft;

    public TrialPagerAdapter(FragmentManager fm, boolean rightToLeft, boolean exchangeUser) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mRightToLeft = rightToLeft;
        setPositions(exchangeUser);
    }

    /** The page order of the first six pages. */
    static void setPositions(boolean exchangeUser) {
        int shift = exchangeUser ? 1 : 0;
        sPosFragMicrosoftSync = exchangeUser ? 0 : 5;
        sPosFragAttachments = shift;
        sPosFragMultiSelection = 1 + shift;
        sPosFragDragAndDrop = 2 + shift;
        sPosFragTemplates = 3 + shift;
        sPosFragLinkContacts = 4 + shift;
    }

    @Override
    public Fragment getItem(int position) {
        return TrialPageFragment.newInstance(mRightToLeft ? PAGE_COUNT - 1 - position : position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
