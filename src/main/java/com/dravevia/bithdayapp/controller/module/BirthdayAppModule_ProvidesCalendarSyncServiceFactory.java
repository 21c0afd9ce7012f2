/*
 * Builds CalendarSyncService instances by reading the Context from a provider and calling the
 * module's static providesCalendarSyncService. get() and provideInstance() fetch the Context and
 * construct a new service on every call. Reuse comes only from the DoubleCheck wrapper the
 * component places around this factory, and create() is how the component obtains the factory.
 */
package com.dravevia.bithdayapp.controller.module;

import android.content.Context;

import com.dravevia.bithdayapp.controller.service.CalendarSyncService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A {@link Factory} for {@link CalendarSyncService} instances.
 */
@SuppressWarnings("all")
public final class BirthdayAppModule_ProvidesCalendarSyncServiceFactory implements Factory<CalendarSyncService> {
  private final Provider<Context> contextProvider;

  public BirthdayAppModule_ProvidesCalendarSyncServiceFactory(Provider<Context> contextProvider) {  
    this.contextProvider = contextProvider;
  }

  @Override
  public CalendarSyncService get() {  
    return provideInstance(contextProvider);
  }

  public static CalendarSyncService provideInstance(Provider<Context> contextProvider) {  
    // The Context is fetched at call time, so the service is bound to whatever the provider
    // returns at that moment.
    return proxyProvidesCalendarSyncService(contextProvider.get());
  }

  public static BirthdayAppModule_ProvidesCalendarSyncServiceFactory create(Provider<Context> contextProvider) {  
    return new BirthdayAppModule_ProvidesCalendarSyncServiceFactory(contextProvider);
  }

  /**
   * Proxies {@link BirthdayAppModule#providesCalendarSyncService(Context)}.
   */
  public static CalendarSyncService proxyProvidesCalendarSyncService(Context context) {  
    // A null from the module throws NullPointerException with this message instead of being passed
    // on.
    return Preconditions.checkNotNull(
        BirthdayAppModule.providesCalendarSyncService(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
