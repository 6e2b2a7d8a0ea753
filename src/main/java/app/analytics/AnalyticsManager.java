/*
 * Keeps one process-wide Analytics object, created lazily with double-checked locking over a
 * volatile field. getInstance checks its arguments first. On the first call it builds a one-entry
 * Bundle, which holds the data-collection default only when the options are enabled, and wraps the
 * resulting service in a new AnalyticsManager. Later calls return that same object and ignore
 * their arguments.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.u2_2;

import config.AppOptions;
import config.EventSubscriber;

import events.EventBus;

import analytics.AnalyticsWrapper;

import util.Preconditions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsManager implements Analytics {
  /**
   * Volatile, so a thread that skips the lock still sees a fully built instance.
   */
  private static volatile Analytics instance;
  final AnalyticsWrapper service;
  final Map listeners;

  AnalyticsManager(AnalyticsWrapper service) {
    Preconditions.checkNotNull(service);
    this.service = service;
    // A concurrent map, because listeners may be touched from several threads.
    this.listeners = new ConcurrentHashMap();
  }

  public static Analytics getInstance(AppOptions options, Context context, EventBus eventBus) {
    Preconditions.checkNotNull(options);
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(eventBus);
    Preconditions.checkNotNull(context.getApplicationContext());
    if (instance == null) {
      synchronized (AnalyticsManager.class) {
        if (instance == null) {
          Bundle bundle = new Bundle(1);
          if (options.isEnabled()) {
            eventBus.subscribe(EventSubscriber.class, Runnable::run, event -> {
                                                                      throw null;
                                                                    });
            bundle.putBoolean("dataCollectionDefaultEnabled", options.isDataCollectionDefaultEnabled());
          }
          instance = new AnalyticsManager(u2_2.s(context, null, null, null, bundle).p());
        }
      }
    }
    return instance;
  }
}
