/*
 * Callback that reports progress as an int; no range is defined.
 */
package progress;

public interface ProgressListener {

    void onProgress(int progress);
}
