/*
 * Supplies a two-page pager with the blocked-items list as the first page and the do-not-disturb
 * page as the second.
 */
package app.callblock;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block.BlockingListFragment;

public class BlockPagerAdapter extends FragmentPagerAdapter {
    public BlockPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Every position other than 0 gets the do-not-disturb page, so getCount's value of 2 must
        // stay in step with this branch.
        if (position == 0) {
            return new BlockingListFragment();
        }

        return new DoNotDisturbFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
