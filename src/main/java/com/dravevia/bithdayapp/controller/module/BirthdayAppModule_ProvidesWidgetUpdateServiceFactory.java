/*
 * Builds WidgetUpdateService instances by pulling a Context from a provider and calling the
 * module's static providesWidgetUpdateService. Every get() constructs a new service, because this
 * factory keeps no instance of its own. A caller wanting a single shared instance must wrap it, as
 * the component does with DoubleCheck for the other services. create() is the static way to obtain
 * the factory.
 */
package com.dravevia.bithdayapp.controller.module;

import android.content.Context;

import com.dravevia.bithdayapp.controller.service.WidgetUpdateService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A {@link Factory} for {@link WidgetUpdateService} instances.
 */
@SuppressWarnings("all")
public final class BirthdayAppModule_ProvidesWidgetUpdateServiceFactory implements Factory<WidgetUpdateService> {
  private final Provider<Context> contextProvider;

  public BirthdayAppModule_ProvidesWidgetUpdateServiceFactory(Provider<Context> contextProvider) {  
    this.contextProvider = contextProvider;
  }

  @Override
  public WidgetUpdateService get() {  
    return provideInstance(contextProvider);
  }

  public static WidgetUpdateService provideInstance(Provider<Context> contextProvider) {  
    // The Context is read at the moment of the call, so no Context is held beyond the provider
    // reference.
    return proxyProvidesWidgetUpdateService(contextProvider.get());
  }

  public static BirthdayAppModule_ProvidesWidgetUpdateServiceFactory create(Provider<Context> contextProvider) {  
    return new BirthdayAppModule_ProvidesWidgetUpdateServiceFactory(contextProvider);
  }

  /**
   * Proxies {@link BirthdayAppModule#providesWidgetUpdateService(Context)}.
   */
  public static WidgetUpdateService proxyProvidesWidgetUpdateService(Context context) {  
    // A null from the module is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(
        BirthdayAppModule.providesWidgetUpdateService(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
