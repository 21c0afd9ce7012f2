package com.dravevia.bithdayapp.view.utils.acoounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.dravevia.bithdayapp.model.utils.StringUtils;
import com.crashlytics.android.Crashlytics;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A custom Loader that loads the accounts owning raw contacts.
 */
@SuppressLint("NewApi")
public class AccountListLoader extends AsyncTaskLoader<List<AccountListEntry>> {
    private static final String TAG = AccountListLoader.class.getName();

    List<AccountListEntry> mAccounts;

    public AccountListLoader(Context context) {
        super(context);
    }

    /**
     * This is where the bulk of our work is done.  This function is
     * called in a background thread and should generate a new set of
     * data to be published by the loader.
     */
    @Override
    public List<AccountListEntry> loadInBackground() {
        // Collect the accounts of all raw contacts.
        Set<Account> accounts = new HashSet<Account>();

        Cursor cursor = null;
        // Ensure the cursor is closed
        try {
            cursor = getContext().getContentResolver().query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{
                            ContactsContract.RawContacts.ACCOUNT_NAME,
                            ContactsContract.RawContacts.ACCOUNT_TYPE,
                    }, null, null, null);

            if(cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    // Accounts are gathered into a set so raw contacts sharing one account produce
                    // a single entry.
                    Account account = getAccountFromCursor(cursor);
                    if (account != null) {
                        accounts.add(account);
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e(TAG, "Error retrieving accounts!", e);
        }
        finally {
            // Close cursor if opened
            if(cursor != null) {
                cursor.close();
            }
        }

        // Only accounts whose type has a registered authenticator are kept, since the entry needs
        // its description.
        AuthenticatorDescription[] types = AccountManager.get(getContext()).getAuthenticatorTypes();

        List<AccountListEntry> entries = new ArrayList<AccountListEntry>();
        for(Account account : accounts){
            for(AuthenticatorDescription type : types){
                if(type.type.equals(account.type)){
                    entries.add(new AccountListEntry(getContext(), account, type,true));
                }
            }
        }

        // Sort the list.
        Collections.sort(entries, ALPHA_COMPARATOR);

        return entries;
    }

    /**
     * Helper method to extract the Account from a Cursor.
     *
     * @param cursor The Cursor of account data.
     */
    private static Account getAccountFromCursor(Cursor cursor) {
        Account account = null;
        try {
            String accountName = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
            String accountType = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));

            // Rows lacking a name or type, such as local contacts, are skipped.
            if(StringUtils.isNotEmpty(accountName, accountType)) {
                account = new Account(accountName, accountType);
            }
        } catch(IllegalArgumentException e) {
            Log.w(TAG,"Can't create account");
        }

        return account;
    }

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(List<AccountListEntry> accounts) {
        // When reset, the result is released here, but it is then still stored and delivered
        // again.
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            if (accounts != null) {
                onReleaseResources(accounts);
            }
        }
        // oldApps refers to the new list, so the list just delivered is passed to
        // onReleaseResources; this is harmless only while that method does nothing.
        List<AccountListEntry> oldApps = accounts;
        mAccounts = accounts;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(accounts);
        }

        // Release the resources associated with the delivered list if needed.
        if (oldApps != null) {
            onReleaseResources(oldApps);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override protected void onStartLoading() {
        if (mAccounts != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mAccounts);
        }

        // Loads when content changed or nothing is cached; otherwise the cached list alone is
        // delivered.
        if (takeContentChanged() || mAccounts == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override public void onCanceled(List<AccountListEntry> accounts) {
        super.onCanceled(accounts);

        // At this point we can release the resources associated with 'accounts'
        // if needed.
        onReleaseResources(accounts);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with the
        // loaded accounts if needed.
        if (mAccounts != null) {
            onReleaseResources(mAccounts);
            mAccounts = null;
        }
    }

    /**
     * Helper function to take care of releasing resources associated
     * with an actively loaded data set.
     */
    protected void onReleaseResources(List<AccountListEntry> accounts) {
        // For a simple List<> there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }

    /**
     * Perform alphabetical comparison of account entry objects.
     */
    public static final Comparator<AccountListEntry> ALPHA_COMPARATOR = new Comparator<AccountListEntry>() {
        // Collator gives locale-aware ordering of labels, unlike plain String comparison.
        private final Collator collator = Collator.getInstance();

        @Override public int compare(AccountListEntry object1, AccountListEntry object2) {
            return collator.compare(object1.getLabel(), object2.getLabel());
        }
    };

}
