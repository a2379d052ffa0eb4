/*
 * Feeds a pager with 1000 GraphFragment pages, each showing one period of graphDays days, and
 * remembers the newest page as the current fragment.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class GraphPagerAdapter extends FragmentStatePagerAdapter {
    public GraphFragment currentFragment;
    public final int graphDays;
    public final GraphColors graphColors;

    public GraphPagerAdapter(FragmentManager fragmentManager, int graphDays, GraphColors graphColors) {
        super(fragmentManager);
        this.graphDays = graphDays;
        this.graphColors = graphColors;
    }

    @Override
    public Fragment getItem(int position) {
        // The last page shows the most recent period (offset 0)
        GraphFragment newInstance = GraphFragment.newInstance((getCount() - position) - 1, this.graphDays, this.graphColors);
        // Position 999 is the page with offset 0; position 997 gives offset 1000 - 997 - 1 = 2.
        // currentFragment changes only when that page is created.
        if (position == 999) {
            this.currentFragment = newInstance;
        }
        return newInstance;
    }

    @Override
    public int getCount() {
        return 1000;
    }

    public Fragment getCurrentFragment() {
        return this.currentFragment;
    }
}
