/*
 * Reports progress as a stage out of maxStage plus a percent.
 */
package app.calls;

public interface ProgressListener {
    void onProgress(int stage, int maxStage, int percent);
}
