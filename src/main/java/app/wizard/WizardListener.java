/*
 * Host activity callbacks through which wizard pages set navigation actions and report results.
 */
package app.wizard;

public interface WizardListener {
    public void setActions(PageNavigation prev, PageNavigation next);

    void onResult(boolean result);
    void onFixClicked(int position);
}
