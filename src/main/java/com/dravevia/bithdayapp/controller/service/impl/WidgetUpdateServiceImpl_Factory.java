/*
 * Creates WidgetUpdateServiceImpl instances for dependency injection. get pulls a Context from the
 * provider and builds a new service on every call. The static helpers create either the factory or
 * a service directly from a Context.
 */
package com.dravevia.bithdayapp.controller.service.impl;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WidgetUpdateServiceImpl_Factory implements Factory<WidgetUpdateServiceImpl> {
  private final Provider<Context> contextProvider;

  public WidgetUpdateServiceImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WidgetUpdateServiceImpl get() {  
    // Nothing is cached: every call builds a fresh service.
    return provideInstance(contextProvider);
  }

  public static WidgetUpdateServiceImpl provideInstance(Provider<Context> contextProvider) {
    return new WidgetUpdateServiceImpl(contextProvider.get());
  }

  public static WidgetUpdateServiceImpl_Factory create(Provider<Context> contextProvider) {
    return new WidgetUpdateServiceImpl_Factory(contextProvider);
  }

  /**
   * Bypasses the provider and takes the Context directly.
   */
  public static WidgetUpdateServiceImpl newWidgetUpdateServiceImpl(Context context) {
    return new WidgetUpdateServiceImpl(context);
  }
}
