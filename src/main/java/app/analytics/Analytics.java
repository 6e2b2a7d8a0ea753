package app.analytics;

/**
 * Analytics entry point handed out by AnalyticsManager.getInstance.
 */
public interface Analytics {}
