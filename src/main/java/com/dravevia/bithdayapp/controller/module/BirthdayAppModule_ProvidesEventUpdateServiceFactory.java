/*
 * Builds EventUpdateService instances by taking a Context from a provider and handing it to the
 * module's static providesEventUpdateService. Nothing is cached here, so each get() yields a fresh
 * service. The component gets one shared instance only because it wraps this factory in
 * DoubleCheck. Instances are created through create(), which the component calls once during
 * initialize.
 */
package com.dravevia.bithdayapp.controller.module;

import android.content.Context;

import com.dravevia.bithdayapp.controller.service.EventUpdateService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A {@link Factory} for {@link EventUpdateService} instances.
 */
@SuppressWarnings("all")
public final class BirthdayAppModule_ProvidesEventUpdateServiceFactory implements Factory<EventUpdateService> {
  private final Provider<Context> contextProvider;

  public BirthdayAppModule_ProvidesEventUpdateServiceFactory(Provider<Context> contextProvider) {  
    this.contextProvider = contextProvider;
  }

  @Override
  public EventUpdateService get() {  
    return provideInstance(contextProvider);
  }

  public static EventUpdateService provideInstance(Provider<Context> contextProvider) {  
    // The Context is resolved per call, not stored, so each new service sees the provider's
    // current value.
    return proxyProvidesEventUpdateService(contextProvider.get());
  }

  public static BirthdayAppModule_ProvidesEventUpdateServiceFactory create(Provider<Context> contextProvider) {  
    return new BirthdayAppModule_ProvidesEventUpdateServiceFactory(contextProvider);
  }

  /**
   * Proxies {@link BirthdayAppModule#providesEventUpdateService(Context)}.
   */
  public static EventUpdateService proxyProvidesEventUpdateService(Context context) {  
    // Rejects a null result from the module by throwing NullPointerException with the stated
    // message.
    return Preconditions.checkNotNull(
        BirthdayAppModule.providesEventUpdateService(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
