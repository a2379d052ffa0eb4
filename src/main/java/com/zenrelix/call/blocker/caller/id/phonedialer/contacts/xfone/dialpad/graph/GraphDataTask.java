/*
 * Runs CallStatsLoader.loadStats off the main thread and hands the GraphData to a listener on the
 * main thread. The context is held weakly and falls back to the application context. The result is
 * null when neither context exists or loading failed, and the listener is still called with that
 * null.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;

import java.lang.ref.WeakReference;

public class GraphDataTask extends AsyncTask<Integer, String, GraphData> {
    /**
     * Held weakly so a pending task does not keep an activity reachable.
     */
    public final WeakReference<Context> mContext;
    public final GraphLoadListener mListener;
    public final int mDisplayOffset;
    public final int mGraphDays;

    public interface GraphLoadListener {
        void onDataLoaded(GraphData graphData);
    }

    public GraphDataTask(Context context, GraphLoadListener listener, int displayOffset, int graphDays) {
        this.mContext = new WeakReference<>(context);
        this.mListener = listener;
        this.mDisplayOffset = displayOffset;
        this.mGraphDays = graphDays;
    }

    @Override // android.os.AsyncTask
    public GraphData doInBackground(Integer... params) {
        Context context = this.mContext.get();
        if (context == null) {
            context = CallMasterApp.getAppContext();
        }
        GraphData graphData = null;
        if (context != null) {
            // Arguments passed to execute are ignored; the offset and day count come from the
            // constructor.
            graphData = CallStatsLoader.getInstance().loadStats(context, this.mDisplayOffset, this.mGraphDays);
        }
        return graphData;
    }

    @Override // android.os.AsyncTask
    public void onPostExecute(GraphData graphData) {
        super.onPostExecute(graphData);
        if (this.mListener != null) {
            this.mListener.onDataLoaded(graphData);
        }
    }
}
