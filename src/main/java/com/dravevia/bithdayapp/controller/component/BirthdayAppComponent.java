/*
 * Dagger component contract, scoped as a singleton and built from BirthdayAppModule, that fills an
 * AlarmReceiver's service fields and exposes a Context.
 */
package com.dravevia.bithdayapp.controller.component;

import android.content.Context;

import com.dravevia.bithdayapp.controller.module.BirthdayAppModule;
import com.dravevia.bithdayapp.view.receiver.AlarmReceiver;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = BirthdayAppModule.class)
public interface BirthdayAppComponent {

    void inject(AlarmReceiver receiver);

    Context context();

}
