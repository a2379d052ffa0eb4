package app.wizard;

import android.content.Context;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class OverlayPermissionPagerAdapter extends FragmentStatePagerAdapter implements SummaryProvider {

    public Context context;
    public Fragment[] pages;
    public boolean overlayAllowed = false;
    public static int pageCount = 2;

    public OverlayPermissionPagerAdapter(FragmentManager fm, Context c) {
        super(fm);
        this.context = c;
        // Read once; getCount() uses this stored value, so the page count never changes for this adapter
        // even if the permission is granted later.
        overlayAllowed = Settings.canDrawOverlays(context);
        this.pages = new Fragment[getCount()];
    }

    // Number of pages; one extra page when the overlay permission is missing
    @Override
    public int getCount() {
        // Missing permission gives 3 pages (permissions, overlay, summary); granted gives 2
        // (permissions, summary).
        int extraCount = 0;
        if (!overlayAllowed) {
            extraCount = 1;
        }

        return pageCount + extraCount;
    }

    // Page at the given position, created on first use
    @Override
    public Fragment getItem(int position) {
        // Positions past the end give the last page. Negative positions are not clamped.
        if (position >= getCount()) {
            position = getCount() -1;
        }
        if (position == 0) {
            if (pages[0] == null) {
                pages[0] = new PermissionsFragment();
            }
        } else if (position == 1) {
            if (pages[1] == null) {
                // With the permission granted there is no overlay page, so the summary moves to
                // position 1.
                if (overlayAllowed) {
                    pages[1] = SummaryFragment.newInstance(this);
                } else {
                    pages[1] = new OverlayPage();
                }
            }
        }
        // Only reachable when the permission is missing, since clamping keeps positions below getCount().
        if (position == 2) {
            if (pages[2] == null) {
                pages[2] = SummaryFragment.newInstance(this);
            }
        }

        return pages[position];
    }

    @Override
    public StepInfo[] getSummaryItems() {
        StepInfo[] info = new StepInfo[getCount()];

        for (int i = 0; i < getCount(); i++) {
            WizardPage page = (WizardPage) getItem(i);
            info[i] = page.getStepInfo();
        }

        return info;
    }
}
