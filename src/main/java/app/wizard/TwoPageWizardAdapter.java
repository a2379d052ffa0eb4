package app.wizard;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Two-step wizard: accessibility, then summary. Pages are created on first request and cached in
 * pages, so the summary sees the same instances.
 */
public class TwoPageWizardAdapter extends androidx.fragment.app.z_2 implements SummaryProvider {

    public static int pageCount = 2;

    public Context context;
    public Fragment[] pages;

    public TwoPageWizardAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        pages = new Fragment[d()];
    }

    @Override
    public StepInfo[] getSummaryItems() {
        StepInfo[] items = new StepInfo[d()];
        for (int i = 0; i < d(); ++i) {
            WizardPage page = (WizardPage) o(i);
            items[i] = page.getStepInfo();
        }
        return items;
    }


    @Override
    public Fragment o(int position) {

        if (position == 0) {
            if (pages[0] == null) {
                pages[0] = new AccessibilityPage();
            }
        } else if(position == 1) {
            if (pages[1] == null) {
                pages[1] = SummaryFragment.newInstance(this);
            }
        }
        // Positions are not clamped here. Anything outside 0..1 throws
        // ArrayIndexOutOfBoundsException.
        return pages[position];
    }

    @Override
    public int d() {
        return pageCount;
    }
}
