/*
 * A two-page wizard: an overlay page followed by a summary page that receives this adapter as its
 * SummaryProvider. Pages are built on first request and cached.
 */
package app.wizard;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class OverlayPagerAdapter extends FragmentStatePagerAdapter implements SummaryProvider {

    public Context context;
    public Fragment[] pages;
    /**
     * A static count shared by all instances; it sizes pages at construction, so it must not grow
     * afterwards.
     */
    public static int pageCount = 2;

    public OverlayPagerAdapter(FragmentManager fm, Context c) {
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
        // A position at or past the count falls back to the summary, so position 5 becomes 1.
        if (position >= getCount()) {
            position = getCount() - 1;
        }
        if (position == 0) {
            if (pages[0] == null) {
                pages[0] = new OverlayPage();
            }
        } else if (position == 1) {
            if (pages[1] == null) {
                // getSummaryItems on this adapter returns StepInfo for both pages, the summary
                // included.
                pages[1] = SummaryFragment.newInstance(this);
            }
        }

        return pages[position];
    }

    @Override
    public StepInfo[] getSummaryItems() {
        StepInfo[] info = new StepInfo[getCount()];

        for (int i = 0; i < getCount(); i++) {
            // Each page must implement WizardPage; getItem(i) creates pages not yet built.
            WizardPage page = (WizardPage) getItem(i);
            info[i] = page.getStepInfo();
        }

        return info;
    }
}
