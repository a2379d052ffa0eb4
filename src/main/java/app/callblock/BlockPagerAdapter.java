package app.callblock;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block.BlockingListFragment;

public class BlockPagerAdapter extends androidx.fragment.app.x_2 {
    public BlockPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment o(int position) {
        if (position == 0) {
            return new BlockingListFragment();
        }

        return new DoNotDisturbFragment();
    }

    @Override
    public int d() {
        // Must match the number of positions handled above.
        return 2;
    }
}
