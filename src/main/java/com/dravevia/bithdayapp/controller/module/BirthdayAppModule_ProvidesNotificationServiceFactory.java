/*
 * Builds NotificationService instances from a provided Context via the module's static
 * providesNotificationService. get() routes through provideInstance, which fetches the Context and
 * builds a new service each time. Any one-instance behaviour comes from the DoubleCheck wrapper
 * the component applies, not from this factory. The static proxy method lets callers that already
 * hold a Context skip the provider.
 */
package com.dravevia.bithdayapp.controller.module;

import android.content.Context;

import com.dravevia.bithdayapp.controller.service.NotificationService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A {@link Factory} for {@link NotificationService} instances.
 */
@SuppressWarnings("all")
public final class BirthdayAppModule_ProvidesNotificationServiceFactory implements Factory<NotificationService> {
  private final Provider<Context> contextProvider;

  public BirthdayAppModule_ProvidesNotificationServiceFactory(Provider<Context> contextProvider) {  
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationService get() {  
    return provideInstance(contextProvider);
  }

  public static NotificationService provideInstance(Provider<Context> contextProvider) {  
    // Looks up the Context anew on every call rather than keeping one.
    return proxyProvidesNotificationService(contextProvider.get());
  }

  public static BirthdayAppModule_ProvidesNotificationServiceFactory create(Provider<Context> contextProvider) {  
    return new BirthdayAppModule_ProvidesNotificationServiceFactory(contextProvider);
  }

  /**
   * Proxies {@link BirthdayAppModule#providesNotificationService(Context)}.
   */
  public static NotificationService proxyProvidesNotificationService(Context context) {  
    // If the module returned null, this throws NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        BirthdayAppModule.providesNotificationService(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
