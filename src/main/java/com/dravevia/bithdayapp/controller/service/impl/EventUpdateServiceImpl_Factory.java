/*
 * Creates EventUpdateServiceImpl through its @Inject constructor, independently of
 * BirthdayAppModule. Each get() pulls a Context from the provider and returns a brand-new service;
 * nothing is cached and the result is not null-checked.
 */
package com.dravevia.bithdayapp.controller.service.impl;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * A {@link Factory} for {@link EventUpdateServiceImpl} instances.
 */
@SuppressWarnings("all")
public final class EventUpdateServiceImpl_Factory implements Factory<EventUpdateServiceImpl> {
  private final Provider<Context> contextProvider;

  public EventUpdateServiceImpl_Factory(Provider<Context> contextProvider) {  
    this.contextProvider = contextProvider;
  }

  @Override
  public EventUpdateServiceImpl get() {  
    return provideInstance(contextProvider);
  }

  public static EventUpdateServiceImpl provideInstance(Provider<Context> contextProvider) {  
    return new EventUpdateServiceImpl(contextProvider.get());
  }

  /**
   * Static entry point that wraps a Context provider into this factory.
   */
  public static EventUpdateServiceImpl_Factory create(Provider<Context> contextProvider) {  
    return new EventUpdateServiceImpl_Factory(contextProvider);
  }

  /**
   * Direct construction for callers that already hold a Context.
   */
  public static EventUpdateServiceImpl newEventUpdateServiceImpl(Context context) {  
    return new EventUpdateServiceImpl(context);
  }
}
