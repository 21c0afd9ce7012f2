/*
 * Implements the component by wiring the module's factories into cached providers and handing
 * their instances to AlarmReceiver. The Builder must receive a non-null module before build(). The
 * constructor then runs initialize once, which creates the context factory first because each
 * service factory captures it. The event update, calendar sync and notification services are each
 * wrapped in DoubleCheck, so the first inject creates them and later injects on the same component
 * reuse those instances. context() reads from the module directly and does not go through the
 * cached providers.
 */
package com.dravevia.bithdayapp.controller.component;

import android.content.Context;

import com.dravevia.bithdayapp.controller.module.BirthdayAppModule;
import com.dravevia.bithdayapp.controller.module.BirthdayAppModule_ContextFactory;
import com.dravevia.bithdayapp.controller.module.BirthdayAppModule_ProvidesCalendarSyncServiceFactory;
import com.dravevia.bithdayapp.controller.module.BirthdayAppModule_ProvidesEventUpdateServiceFactory;
import com.dravevia.bithdayapp.controller.module.BirthdayAppModule_ProvidesNotificationServiceFactory;
import com.dravevia.bithdayapp.controller.service.CalendarSyncService;
import com.dravevia.bithdayapp.controller.service.EventUpdateService;
import com.dravevia.bithdayapp.controller.service.NotificationService;
import com.dravevia.bithdayapp.view.receiver.AlarmReceiver;
import com.dravevia.bithdayapp.view.receiver.AlarmReceiver_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class DaggerBirthdayAppComponent implements BirthdayAppComponent {
  /**
   * Kept so that context() can resolve the Context from the module on each call.
   */
  private BirthdayAppModule birthdayAppModule;

  private Provider<EventUpdateService> providesEventUpdateServiceProvider;

  private Provider<CalendarSyncService> providesCalendarSyncServiceProvider;

  private Provider<NotificationService> providesNotificationServiceProvider;

  private BirthdayAppModule_ContextFactory contextProvider;

  private DaggerBirthdayAppComponent(Builder builder) {  
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    this.birthdayAppModule = builder.birthdayAppModule;
    this.contextProvider = BirthdayAppModule_ContextFactory.create(builder.birthdayAppModule);
    // DoubleCheck memoizes the first get() under a lock, which gives one instance per component
    // and matches the @Singleton scope.
    this.providesEventUpdateServiceProvider = DoubleCheck.provider(BirthdayAppModule_ProvidesEventUpdateServiceFactory.create(contextProvider));
    this.providesCalendarSyncServiceProvider = DoubleCheck.provider(BirthdayAppModule_ProvidesCalendarSyncServiceFactory.create(contextProvider));
    this.providesNotificationServiceProvider = DoubleCheck.provider(BirthdayAppModule_ProvidesNotificationServiceFactory.create(contextProvider));
  }

  @Override
  public Context context() {  
    return BirthdayAppModule_ContextFactory.proxyContext(birthdayAppModule);
  }

  @Override
  public void inject(AlarmReceiver receiver) {  
    injectAlarmReceiver(receiver);
  }

  private AlarmReceiver injectAlarmReceiver(AlarmReceiver instance) {  
    // All three get() calls run on every inject, but only the first inject on this component
    // actually builds each service.
    AlarmReceiver_MembersInjector.injectEventUpdateService(instance, providesEventUpdateServiceProvider.get());
    AlarmReceiver_MembersInjector.injectCalendarSyncService(instance, providesCalendarSyncServiceProvider.get());
    AlarmReceiver_MembersInjector.injectNotificationService(instance, providesNotificationServiceProvider.get());
    return instance;
  }

  public static final class Builder {
    private BirthdayAppModule birthdayAppModule;
    
    private Builder() {  
    }
    
    public BirthdayAppComponent build() {  
      // Calling build() without first calling birthdayAppModule(...) fails here with a message
      // naming the module class.
      if (birthdayAppModule == null) {
        throw new IllegalStateException(BirthdayAppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerBirthdayAppComponent(this);
    }
    
    public Builder birthdayAppModule(BirthdayAppModule birthdayAppModule) {  
      // Passing null throws NullPointerException at once, instead of deferring the failure to
      // build().
      this.birthdayAppModule = Preconditions.checkNotNull(birthdayAppModule);
      return this;
    }
  }
}
