/*
 * Builds CalendarSyncServiceImpl directly through its @Inject constructor, bypassing the module's
 * provider method. provideInstance reads the Context from the provider on every call, so each
 * get() yields a new instance with no caching or null check.
 */
package com.dravevia.bithdayapp.controller.service.impl;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A {@link Factory} for {@link CalendarSyncServiceImpl} instances.
 */
@SuppressWarnings("all")
public final class CalendarSyncServiceImpl_Factory implements Factory<CalendarSyncServiceImpl> {
  private final Provider<Context> contextProvider;

  public CalendarSyncServiceImpl_Factory(Provider<Context> contextProvider) {  
    this.contextProvider = contextProvider;
  }

  @Override
  public CalendarSyncServiceImpl get() {  
    return provideInstance(contextProvider);
  }

  public static CalendarSyncServiceImpl provideInstance(Provider<Context> contextProvider) {  
    return new CalendarSyncServiceImpl(contextProvider.get());
  }

  public static CalendarSyncServiceImpl_Factory create(Provider<Context> contextProvider) {  
    return new CalendarSyncServiceImpl_Factory(contextProvider);
  }

  /**
   * Constructs the service from a Context the caller already holds, when no Provider is at hand.
   */
  public static CalendarSyncServiceImpl newCalendarSyncServiceImpl(Context context) {  
    return new CalendarSyncServiceImpl(context);
  }
}
