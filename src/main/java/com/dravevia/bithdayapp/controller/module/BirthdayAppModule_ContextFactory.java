/*
 * Dagger provider of the Context. get and provideInstance both end in proxyContext, which asks the
 * module for its context and fails with the given message if the module returns null.
 */
package com.dravevia.bithdayapp.controller.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A {@link Factory} for {@link Context} instances.
 */
@SuppressWarnings("all")
public final class BirthdayAppModule_ContextFactory implements Factory<Context> {
  private final BirthdayAppModule module;

  public BirthdayAppModule_ContextFactory(BirthdayAppModule module) {  
    this.module = module;
  }

  @Override
  public Context get() {  
    return provideInstance(module);
  }

  public static Context provideInstance(BirthdayAppModule module) {  
    return proxyContext(module);
  }

  public static BirthdayAppModule_ContextFactory create(BirthdayAppModule module) {  
    return new BirthdayAppModule_ContextFactory(module);
  }

  /**
   * Proxies {@link BirthdayAppModule#context()}.
   */
  public static Context proxyContext(BirthdayAppModule instance) {  
    // Throws a NullPointerException here instead of letting a null context reach an injected
    // class.
    return Preconditions.checkNotNull(
        instance.context(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
