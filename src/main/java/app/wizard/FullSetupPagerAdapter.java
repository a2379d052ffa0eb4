/*
 * The same lazy, cached five-page wizard as the other adapters, ordered privacy policy,
 * permissions, overlay, accessibility, summary. The summary page gets this adapter as its
 * SummaryProvider so it can collect the StepInfo of every page.
 */
package app.wizard;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class FullSetupPagerAdapter extends FragmentStatePagerAdapter implements SummaryProvider {

    public Context context;
    public Fragment[] pages;
    /**
     * Static, so every instance of the class shares the same count.
     */
    public static int pageCount = 5;

    public FullSetupPagerAdapter(FragmentManager fm, Context c) {
        super(fm);
        this.context = c;
        // Sized once from getCount(); pageCount must not grow after this.
        this.pages = new Fragment[getCount()];
    }

    // Number of pages
    @Override
    public int getCount() {
        return pageCount;
    }

    // Page at the given position, created on first use
    @Override
    public Fragment getItem(int position) {
        // A position at or past the count falls back to the last page: with 5 pages, position 7
        // returns the summary at index 4. Negative positions are not clamped and throw at the
        // array index.
        if (position >= getCount()) {
            position = getCount() - 1;
        }

        if (position == 0) {
            if (pages[0] == null) {
                // Created once; later calls return the same instance from pages.
                pages[0] = new PrivacyPolicyFragment();
            }
        } else if (position == 1) {
            if (pages[1] == null) {
                pages[1] = new PermissionsFragment();
            }
        } else if (position == 2) {
            if (pages[2] == null) {
                pages[2] = new OverlayPage();
            }
        } else if (position == 3) {
            if (pages[3] == null) {
                pages[3] = new AccessibilityPage();
            }
        } else if (position == 4) {
            if (pages[4] == null) {
                pages[4] = SummaryFragment.newInstance(this);
            }
        }

        return pages[position];
    }

    @Override
    public StepInfo[] getSummaryItems() {
        StepInfo[] info = new StepInfo[getCount()];

        for (int i = 0; i < getCount(); i++) {
            // Each page must implement WizardPage; getItem(i) builds pages that were never shown.
            WizardPage page = (WizardPage) getItem(i);
            info[i] = page.getStepInfo();
        }

        return info;
    }
}
