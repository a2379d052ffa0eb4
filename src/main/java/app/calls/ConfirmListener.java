/*
 * Callback with one cancel outcome and two separate confirm outcomes.
 */
package app.calls;

public interface ConfirmListener {
    void onCancel();
    void onConfirm();
    void onConfirm2();
}
