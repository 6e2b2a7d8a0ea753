package config;

/**
 * Event type that AnalyticsManager subscribes to on the EventBus.
 */
public interface EventSubscriber {}
