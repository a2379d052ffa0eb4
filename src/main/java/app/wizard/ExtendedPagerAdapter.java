/*
 * Supplies five wizard fragments to a view pager in the order permissions, privacy policy,
 * overlay, accessibility, summary. Each fragment is built on first request and cached in pages.
 * The summary page receives this adapter as its SummaryProvider, and getSummaryItems gathers
 * StepInfo from every page.
 */
package app.wizard;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class ExtendedPagerAdapter extends FragmentStatePagerAdapter implements SummaryProvider {

    public Context context;
    public Fragment[] pages;
    /**
     * Static, so every instance shares it; the pages array is sized from it at construction.
     */
    public static int pageCount = 5;

    public ExtendedPagerAdapter(FragmentManager fm, Context c) {
        super(fm);
        this.context = c;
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

        // There is no clamping here: position must lie in 0..pageCount-1, or pages[position]
        // throws ArrayIndexOutOfBoundsException.
        if (position == 0) {
            if (pages[0] == null) {
                pages[0] = new PermissionsFragment();
            }
        } else if (position == 1) {
            if (pages[1] == null) {
                pages[1] = new PrivacyPolicyFragment();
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
            // The cast requires every page to implement WizardPage; building all pages here
            // includes the summary page itself.
            WizardPage page = (WizardPage) getItem(i);
            info[i] = page.getStepInfo();
        }

        return info;
    }
}
