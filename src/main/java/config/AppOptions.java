/*
 * Holds two boolean options that are set once at construction, with a getter for each; no code
 * here changes them afterwards.
 */
package config;

/**
 * Options of the app's services.
 */
public class AppOptions {
    private final boolean enabled;
    private final boolean dataCollectionDefaultEnabled;

    /**
     * Both values are stored as given, and neither has a default.
     */
    public AppOptions(boolean enabled, boolean dataCollectionDefaultEnabled) {
        this.enabled = enabled;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDataCollectionDefaultEnabled() {
        return dataCollectionDefaultEnabled;
    }
}
