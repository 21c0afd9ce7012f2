/*
 * Manages a local account of a fixed type, named after the app_name string, which acts as the
 * owner for calendar-provider sync. addAccountIfNotExists enables automatic and weekly periodic
 * calendar sync for the account, then tries to register it with AccountManager. addAccountAndSync
 * wraps that step behind a WRITE_CALENDAR permission check and schedules a repeating alarm only
 * when the account was newly created. removeAccount asks AccountManager to delete the same
 * account.
 */
package com.dravevia.bithdayapp.model.calendar;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.dravevia.R;
import com.dravevia.bithdayapp.view.utils.AlarmUtils;
import com.crashlytics.android.Crashlytics;

public class CalendarSyncHelper {
	private static final String TAG = CalendarSyncHelper.class
			.getCanonicalName();

	Handler mBackgroundStatusHandler;
	Context mContext;

	private final String accountType;
	private final Account account;

	public CalendarSyncHelper(Context context) {
		mContext = context;
		accountType = "com.dravevia.birthdayapp.free.account";
		final String accountName = mContext.getResources().getString(
				R.string.app_name);
		// An Account is identified by both name and type, so the app_name string must match
		// between creation and removal, or removeAccount targets a different account.
		account = new Account(accountName, accountType);
	}

	public CalendarSyncHelper(Context context, Handler backgroundStatusHandler) {
		mContext = context;
		mBackgroundStatusHandler = backgroundStatusHandler;

		accountType = "com.dravevia.birthdayapp.free.account";
		final String accountName = mContext.getResources().getString(
				R.string.app_name);
		account = new Account(accountName, accountType);
	}

	public Bundle addAccountIfNotExists() {

		Log.d(TAG, "Adding account...");

		// The sync settings are applied before the add attempt, so they are set again on every
		// call, even when the account already exists.
		ContentResolver.setSyncAutomatically(account,
				CalendarContract.AUTHORITY, true);

		// A value of 1 marks the account as syncable for the calendar authority.
		ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 1);

		// The period is in seconds: 604800 s = 7 × 24 × 3600, a weekly sync.
		ContentResolver.addPeriodicSync(account, CalendarContract.AUTHORITY, new Bundle(),
				604800L);

		AccountManager accountManager = AccountManager.get(mContext);
		if (accountManager == null) { // unsupported
			return null;
		}
		// addAccountExplicitly is given no password and no user data, and it returns false when
		// the account already exists. As a result, a non-null bundle comes back only on first
		// creation.
		if (accountManager.addAccountExplicitly(account, null, null)) {
			Bundle extras = new Bundle();
			extras.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			extras.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			Log.d(TAG, "Account created");
			// The bundle carries the account name and type, the form CreateAccountActivity passes
			// to setAccountAuthenticatorResult.
			return extras;
		} else {
			Log.d(TAG, "Account not created, maybe exists");
			return null;
		}
	}

	public void addAccountAndSync() {
		// Without WRITE_CALENDAR the method returns before changing any sync setting or account.
		if (ContextCompat.checkSelfPermission(mContext,
				Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			Log.w(TAG, "There is no calendar write permission");
			return;
		}

		Bundle result = addAccountIfNotExists();
		// Because a name comes back only on first creation, the repeating alarm is scheduled only
		// then; later calls leave the alarm to whatever created it.
		if ((result != null)
				&& (result.containsKey(AccountManager.KEY_ACCOUNT_NAME))) {
			AlarmUtils.createRepeatableAlarm(this.mContext);
		} else {
			Log.d(TAG,
					"Account was not added, maybe already exists! result did not contain KEY_ACCOUNT_NAME!");
		}
	}

	public boolean removeAccount() {
		Log.d(TAG, "Removing account...");
		final AccountManager accountManager = AccountManager
				.get(mContext);
		final AccountManagerFuture<Boolean> result = accountManager
				.removeAccount(account, null, null);
		// The future is read only if it has already completed at this point; otherwise false is
		// returned without waiting.
		if (result.isDone()) {
			try {
				// The returned Boolean is not inspected; only whether getResult throws decides
				// between true and false.
				result.getResult();
				return true;
			} catch (Exception e) {
				Crashlytics.logException(e);
				Log.e(TAG, "Problem while removing account!", e);
			}
			return false;
		}
		return false;
	}
}
