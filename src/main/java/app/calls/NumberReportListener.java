/*
 * ReportDialogFragment's undo button casts the hosting activity to this callback and calls it.
 */
package app.calls;

public interface NumberReportListener {
    void onNumberReported(String number, int reportResult);
}
