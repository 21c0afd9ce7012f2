/*
 * Creates NotificationServiceImpl instances for dependency injection. get pulls a Context from the
 * provider and builds a new service on every call. The static helpers create either the factory
 * itself or a service directly from a Context.
 */
package com.dravevia.bithdayapp.controller.service.impl;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationServiceImpl_Factory implements Factory<NotificationServiceImpl> {
  private final Provider<Context> contextProvider;

  public NotificationServiceImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationServiceImpl get() {  
    // Nothing is cached here: each get call builds a fresh service around whatever Context the
    // provider returns.
    return provideInstance(contextProvider);
  }

  public static NotificationServiceImpl provideInstance(Provider<Context> contextProvider) {
    return new NotificationServiceImpl(contextProvider.get());
  }

  public static NotificationServiceImpl_Factory create(Provider<Context> contextProvider) {
    return new NotificationServiceImpl_Factory(contextProvider);
  }

  /**
   * Bypasses the provider and wraps the given Context directly.
   */
  public static NotificationServiceImpl newNotificationServiceImpl(Context context) {
    return new NotificationServiceImpl(context);
  }
}
