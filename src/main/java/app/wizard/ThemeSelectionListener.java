/*
 * Callback interface whose single method receives the PermissionWarningFragment.WarningType tied
 * to a chosen item.
 */
package app.wizard;

import app.calls.PermissionWarningFragment;

public interface ThemeSelectionListener {
    void onItemChosen(PermissionWarningFragment.WarningType warningType);
}
