/*
 * Feeds a two-step wizard to a view pager: an accessibility page followed by a summary fragment
 * that receives this adapter as its provider. Pages are created on first request, cached in pages
 * and reused. getSummaryItems builds both pages and collects each page's StepInfo.
 */
package app.wizard;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class TwoPageWizardAdapter extends FragmentStatePagerAdapter implements SummaryProvider {

    /**
     * Static and non-final. The pages array keeps the length it had at construction.
     */
    public static int pageCount = 2;

    public Context context;
    public Fragment[] pages;

    public TwoPageWizardAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        pages = new Fragment[getCount()];
    }

    @Override
    public StepInfo[] getSummaryItems() {
        StepInfo[] items = new StepInfo[getCount()];
        for (int i = 0; i < getCount(); ++i) {
            // The cast requires both pages, the summary fragment included, to implement
            // WizardPage.
            WizardPage page = (WizardPage) getItem(i);
            items[i] = page.getStepInfo();
        }
        return items;
    }


    @Override
    public Fragment getItem(int position) {

        // There is no clamping here, so callers must pass 0 or 1.
        if (position == 0) {
            if (pages[0] == null) {
                pages[0] = new AccessibilityPage();
            }
        } else if(position == 1) {
            if (pages[1] == null) {
                pages[1] = SummaryFragment.newInstance(this);
            }
        }
        return pages[position];
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
