/*
 * Contract the pager adapters cast every page to: onConfirm and onBack for navigation, and
 * getStepInfo for the summary.
 */
package app.wizard;

public interface WizardPage {
    void onConfirm();
    StepInfo getStepInfo();

    void onBack();
}
