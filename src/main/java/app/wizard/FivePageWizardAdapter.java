/*
 * Feeds a five-step setup wizard to a view pager and builds the summary of those steps. getItem
 * creates each page on its first request and keeps it in pages, so later requests for that
 * position return the same instance. getSummaryItems goes through every position with getItem and
 * collects each page's StepInfo. The last page is a summary fragment that receives this adapter as
 * its provider.
 */
package app.wizard;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class FivePageWizardAdapter extends FragmentStatePagerAdapter implements SummaryProvider {

    /**
     * Static and non-final, so a change reaches every instance, but each pages array keeps the
     * length it got in the constructor.
     */
    public static int pageCount = 5;

    public Context context;
    public Fragment[] pages;

    public FivePageWizardAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        pages = new Fragment[getCount()];
    }

    @Override
    public StepInfo[] getSummaryItems() {
        StepInfo[] items = new StepInfo[getCount()];
        for (int i = 0; i < getCount(); ++i) {
            // Calling getItem here creates any page not built yet. The cast requires every page,
            // the summary fragment included, to implement WizardPage.
            WizardPage page = (WizardPage) getItem(i);
            items[i] = page.getStepInfo();
        }
        return items;
    }


    @Override
    public Fragment getItem(int position) {

        // Positions past the end map to the last page: with five pages, 7 becomes 4.
        if (position >= getCount()) {
            position = getCount() - 1;
        }

        if (position == 0) {
            if (pages[0] == null) {
                pages[0] = new PrivacyPolicyFragment();
            }

        } else if(position == 1) {
            if (pages[1] == null) {
                pages[1] = new PermissionsFragment();
            }
        } else if(position == 2) {
            if (pages[2] == null) {
                pages[2] = new OverlayPage();
            }
        } else if(position == 3) {
            if (pages[3] == null) {
                pages[3] = new AccessibilityPage();
            }
        }  else if(position == 4) {
            if (pages[4] == null) {
                pages[4] = SummaryFragment.newInstance(this);
            }
        }
        return pages[position];
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
