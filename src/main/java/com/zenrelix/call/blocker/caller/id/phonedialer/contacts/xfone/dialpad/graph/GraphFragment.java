/*
 * Shows one period of the call graph as a pager page. newInstance stores the period offset, day
 * count and colours in the arguments bundle, and onCreate reads them back. onCreateView then
 * configures the GraphView, starts its load for that period and wires the hosting activity as its
 * touch callback.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import org.parceler.Parcels;

public class GraphFragment extends Fragment {
    public GraphColors graphColors;
    public int graphDays;
    public GraphView graphView = null;
    public int displayOffset;

    /**
     * These keys must match the ones read in onCreate; the colours pass through Parceler's wrap
     * and unwrap.
     */
    public static GraphFragment newInstance(int displayOffset, int graphDays, GraphColors graphColors) {
        GraphFragment graphFragment = new GraphFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("displayoffset", displayOffset);
        bundle.putInt("graphdays", graphDays);
        bundle.putParcelable("graphcolors", Parcels.wrap(graphColors));
        graphFragment.setArguments(bundle);
        return graphFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.displayOffset = getArguments().getInt("displayoffset");
        this.graphDays = getArguments().getInt("graphdays");
        this.graphColors = (GraphColors) Parcels.unwrap(getArguments().getParcelable("graphcolors"));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with no parent, so layout attributes on the layout's root element are not
        // applied.
        View inflate = layoutInflater.inflate(R.layout.graph_view, (ViewGroup) null);
        this.graphView = inflate.findViewById(R.id.graph_view);
        this.graphView.setGraphDays(this.graphDays);
        this.graphView.setGraphColors(this.graphColors);
        this.graphView.loadData(getActivity(), this.displayOffset, this.graphDays);
        // The hosting activity must implement GraphView.touchListener, or this cast throws.
        this.graphView.setCallback((GraphView.touchListener) getActivity());
        return inflate;
    }

    /**
     * Must run after onCreateView, since graphView is null until then.
     */
    public void refresh() {
        // Reloads the period this page was created for.
        this.graphView.loadData(getActivity(), this.displayOffset, this.graphDays);
        this.graphView.setCallback((GraphView.touchListener) getActivity());
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, normally the main thread; clearClickRunnable runs on a later pass of that
     * loop.
     */
    public void scheduleInvalidate() {
        new Handler().post(this.graphView.clearClickRunnable);
    }
}
