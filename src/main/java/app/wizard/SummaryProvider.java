/*
 * Supplies the step summaries that the summary page turns into rows.
 */
package app.wizard;

public interface SummaryProvider {
    public StepInfo[] getSummaryItems();
}
