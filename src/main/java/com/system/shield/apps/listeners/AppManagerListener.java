package com.system.shield.apps.listeners;

/**
 * What the app manager's list asks of its screen: selection changes and uninstalls.
 */
public interface AppManagerListener {
    /**
     * Carries no package; the package goes with uninstallPackage instead.
     */
    void onUninstallClicked();

    void onAppSelected(String packageName);

    void onAppDeselected(String packageName);

    /**
     * Asked to remove the given package from the device.
     */
    void uninstallPackage(String packageName);
}
