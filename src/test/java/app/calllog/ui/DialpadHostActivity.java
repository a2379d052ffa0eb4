package app.calllog.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphData;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphSegment;
import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph.GraphView;

/**
 * Hosts the call log tab as the main screen's pager does (the same arguments), and hands the
 * graph's callbacks to it as the main screen does.
 */
public class DialpadHostActivity extends AppCompatActivity implements GraphView.touchListener {
    public DialpadFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(android.R.id.custom);
        setContentView(root);
        fragment = new DialpadFragment();
        Bundle args = new Bundle();
        args.putBoolean("EXTRA_FORMAT_AS_YOU_TYPE", true);
        args.putBoolean("EXTRA_CURSOR_VISIBLE", true);
        args.putString("EXTRA_REGION_CODE", "US");
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
    }

    @Override
    public void onPointClicked(GraphSegment point) {
        fragment.loadGraph(point);
    }

    @Override
    public void onDataChanged(GraphData data) {
        fragment.onCallCountsLoaded(data);
    }
}
