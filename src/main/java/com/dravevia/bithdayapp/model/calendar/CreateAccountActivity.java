package com.dravevia.bithdayapp.model.calendar;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.util.Log;

import com.dravevia.bithdayapp.view.utils.AlarmUtils;
import com.crashlytics.android.Crashlytics;

/**
 * An invisible activity which adds a birthday app account and finishes itself
 * immediately.
 * <p>
 * There is a great similarity with {@link CalendarSyncHelper#addAccountIfNotExists()} method!
 */
public class CreateAccountActivity extends AccountAuthenticatorActivity {
	private static final String TAG = CreateAccountActivity.class.getCanonicalName();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		final CalendarSyncHelper calendarSyncHelper = new CalendarSyncHelper(this);
        final Bundle result = calendarSyncHelper.addAccountIfNotExists();
		// The alarm is scheduled and the account handed back to the account manager only when the
		// account was newly made; otherwise the failure is logged.
		if (result != null) {
			if (result.containsKey(AccountManager.KEY_ACCOUNT_NAME)) {
                Log.d(TAG, "manualSync");
                AlarmUtils.createRepeatableAlarm(this);

				// pass the new account back to the account manager
				setAccountAuthenticatorResult(result);
			} else {
				Crashlytics.logException(new IllegalStateException("Account was not added! result did not contain KEY_ACCOUNT_NAME!"));
				Log.e(TAG, "Account was not added! result did not contain KEY_ACCOUNT_NAME!");
			}
		} else {
			Crashlytics.logException(new IllegalStateException("Account was not added! result was null!"));
			Log.e(TAG, "Account was not added! result was null!");
		}
		// Finishes in every case, so the activity never stays on screen.
		finish();
	}
}
