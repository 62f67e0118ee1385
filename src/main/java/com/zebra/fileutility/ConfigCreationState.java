/*
 * Sets the static fields that carry the consent answers and the saved list order between config
 * screens back to null, so the next config begins with nothing chosen and no saved order.
 */
package com.zebra.fileutility;

import app.fileutility.ui.FileListAdapter;
import app.fileutility.ui.LoadConsentFragment;

/**
 * The static state of the config flow, put back to its start once a config is done.
 */
public final class ConfigCreationState {

    private ConfigCreationState() {
    }

    /** Clears the consent choices and the saved, prioritized lists. */
    public static void reset() {
        LoadConsentFragment.coarseAssessment = null;
        LoadConsentFragment.preconditionChoice = null;
        FileListAdapter.savedLabels = null;
        FileListAdapter.savedPackageNames = null;
        FileListAdapter.savedSizeLabels = null;
    }
}
