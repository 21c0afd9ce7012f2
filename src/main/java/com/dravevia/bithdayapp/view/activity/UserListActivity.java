/*
 * Lists events on the launcher screen through a loader whose query is the search field's text.
 * reloadList restarts that loader on every text change, on resume, when a task in the retained
 * TaskFragment finishes, and after a merge. onLoadFinished hands each new cursor to the adapter.
 * Imports run through the TaskFragment: contacts after the READ_CONTACTS permission and an account
 * chooser, the networks through their auth chains. A multiple-choice action mode on the list
 * merges the people behind the selected events.
 */
package com.dravevia.bithdayapp.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.dravevia.R;
import com.dravevia.bithdayapp.controller.chain.locator.ChainLocator;
import com.dravevia.bithdayapp.model.db.DataSource;
import com.dravevia.bithdayapp.model.utils.MergeUtils;
import com.dravevia.bithdayapp.view.activity.adapter.EventsCursorAdapter;
import com.dravevia.bithdayapp.view.activity.adapter.db.EventsCursorLoader;
import com.dravevia.bithdayapp.view.activity.controls.TaskFragment;
import com.dravevia.bithdayapp.view.components.ChangeLogDialog;
import com.dravevia.bithdayapp.view.task.DeleteAndImportTask;
import com.dravevia.bithdayapp.view.utils.AdUtils;
import com.dravevia.bithdayapp.view.utils.AnalyticsUtils;
import com.dravevia.bithdayapp.view.utils.Constants;
import com.dravevia.bithdayapp.view.utils.LocaleUtils;
import com.dravevia.bithdayapp.view.utils.SettingsUtils;
import com.dravevia.bithdayapp.view.utils.acoounts.AccountListDialogFragment;
import com.crashlytics.android.Crashlytics;

/**
 * The launcher: upcoming events with a search field, the imports and the merge of selected
 * people.
 */
public class UserListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        TaskFragment.TaskCallbacks {
    /**
     * Log tag for database failures caught during a merge.
     */
    private static final String TAG = UserListActivity.class.getName();

    /**
     * The retained TaskFragment is found again under this tag after the activity is recreated.
     */
    private static final String TASK_FRAGMENT_TAG = "task_fragment";
    private static final String ACCOUNT_LIST_TAG = "account_list";
    /**
     * This is the only loader, so restartLoader with this id always replaces the previous query.
     */
    private static final int EVENTS_LOADER_ID = 0;
    /**
     * Matched in onRequestPermissionsResult to recognise the contacts permission answer.
     */
    private static final int REQUEST_READ_CONTACTS = 2;

    private EventsCursorAdapter adapter;
    private EditText searchField;
    private TaskFragment taskFragment;
    /**
     * Language in effect at creation; onResume compares it with the current setting to decide on a
     * restart.
     */
    private String languageCode;

    /**
     * Analytics start here and stop in onStop, so they cover the time the screen is visible.
     */
    @Override
    public void onStart() {
        super.onStart();

        AnalyticsUtils.startAnalytics(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        AnalyticsUtils.stopAnalytics(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the defaults SettingsUtils reads notifications off and midnight until the
        // settings screen has been opened once
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_user_list);
        languageCode = SettingsUtils.getDefaultLanguageCode(getBaseContext());

        // The task fragment is retained, so a running import survives a recreation
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // After a rotation the retained fragment is still registered under its tag, so a new one
        // is added only on the first creation.
        taskFragment = (TaskFragment) fragmentManager.findFragmentByTag(TASK_FRAGMENT_TAG);
        if (taskFragment == null) {
            taskFragment = new TaskFragment();
            fragmentManager.beginTransaction().add(taskFragment, TASK_FRAGMENT_TAG).commit();
            // Tasks need the fragment attached to reach the activity
            fragmentManager.executePendingTransactions();
        }

        adapter = new EventsCursorAdapter(this);
        final ListView listView = (ListView) findViewById(R.id.events_list);
        listView.setAdapter(adapter);
        // The adapter's item id is the event id
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // A plain tap opens the event's details, passing the clicked row id as a long extra.
            final Intent intent = new Intent(UserListActivity.this, UserInfoActivity.class);
            intent.putExtra(Constants.EVENT_ID_ALIAS, id);
            startActivity(intent);
        });
        // A long press starts the modal multi-select mode that MergeModeListener handles, while a
        // tap still opens the event.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new MergeModeListener(listView));

        searchField = (EditText) findViewById(R.id.search_field);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit, even a single typed character, restarts the loader with the whole
                // field text, without any delay.
                reloadList();
            }
        });

        // EventsCursorLoader queries the data source without opening it
        DataSource.getInstance(this).openRead();

        // The import runs only on the first creation, not on a recreation with saved state, and
        // not while another task runs, so a rotation does not start it twice.
        if (savedInstanceState == null && Constants.ACTION_IMPORT_FROM_FREE.equals(getIntent().getAction())
                && !taskFragment.isRunning()) {
            taskFragment.setTask(new DeleteAndImportTask(taskFragment));
            taskFragment.start();
        }

        new ChangeLogDialog(this).show(true);
        AdUtils.loadAd(this, AdUtils.AdBanners.USER_LIST);
    }

    @Override
    protected void onResume() {
        // A language change restarts the activity before anything else in the resume path runs
        LocaleUtils.restartActivityIfLanguageChanged(this, languageCode);

        super.onResume();
        // The list reloads on every return to this screen, so data changed in the screens opened
        // from here shows up.
        reloadList();
    }

    /**
     * Reached from the TaskFragment after any task except a token exchange.
     */
    @Override
    public void onTaskFinished() {
        reloadList();
    }

    /**
     * The query is read from the field at call time, so an empty field passes an empty string, not
     * null. restartLoader drops the pending load for this id and builds a new loader through
     * onCreateLoader with these args.
     */
    private void reloadList() {
        final Bundle params = new Bundle();
        params.putString(Constants.QUERY_ALIAS, searchField.getText().toString());
        getSupportLoaderManager().restartLoader(EVENTS_LOADER_ID, params, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // args holds the search text under QUERY_ALIAS.
        return new EventsCursorLoader(this, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The row cache is keyed by position, so it is stale with a new cursor
        adapter.resetCache();
        // Unlike changeCursor, swapCursor leaves the old cursor open, so closing it is left to the
        // loader.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its reference before the loader closes its cursor, so the list never
        // reads a closed one.
        adapter.resetCache();
        adapter.swapCursor(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_person:
                startActivity(new Intent(this, UserEditActivity.class));
                return true;
            case R.id.menu_import_contacts:
                // Without the permission, a request is made and the account list waits for
                // onRequestPermissionsResult; with it, the list opens at once.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
                } else {
                    showAccountList();
                }
                return true;
            case R.id.menu_import_odnoklassniki:
                // The three network imports differ only in the chain alias; each starts with its
                // chain's initial auth request, given the task fragment.
                ChainLocator.getChain(ChainLocator.ODNOKLASSNIKI_CHAIN_ALIAS, taskFragment).getAuthRequest().initialRequest();
                return true;
            case R.id.menu_import_vk:
                ChainLocator.getChain(ChainLocator.VK_CHAIN_ALIAS, taskFragment).getAuthRequest().initialRequest();
                return true;
            case R.id.menu_import_google:
                ChainLocator.getChain(ChainLocator.GOOGLE_CHAIN_ALIAS, taskFragment).getAuthRequest().initialRequest();
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                // Items not listed here go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result array is empty when the request is interrupted, hence the length check; a
        // denial does nothing.
        if (requestCode == REQUEST_READ_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showAccountList();
        }
    }

    private void showAccountList() {
        // The dialog gets the shared task fragment and is added to the fragment manager under its
        // own tag when shown.
        final AccountListDialogFragment dialog = new AccountListDialogFragment();
        dialog.setTaskFragment(taskFragment);
        dialog.show(getSupportFragmentManager(), ACCOUNT_LIST_TAG);
    }

    /**
     * Merges the people of the selected events into one.
     */
    private final class MergeModeListener implements AbsListView.MultiChoiceModeListener {
        /**
         * The list whose checked item ids are the selected event ids.
         */
        private final ListView listView;

        private MergeModeListener(ListView listView) {
            this.listView = listView;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning true starts the action mode with the merge item in its menu.
            mode.getMenuInflater().inflate(R.menu.user_list_select_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any other item is left unhandled, and the mode stays open.
            if (item.getItemId() != R.id.menu_merge) {
                return false;
            }
            final long[] checkedIds = listView.getCheckedItemIds();
            // The loop boxes long[] into the Long[] that findUserIdsByEventIds takes; for example,
            // {4, 7} becomes {4L, 7L}.
            final Long[] eventIds = new Long[checkedIds.length];
            for (int i = 0; i < checkedIds.length; i++) {
                eventIds[i] = checkedIds[i];
            }
            try {
                final DataSource dataSource = DataSource.getInstance(UserListActivity.this);
                // The data source is opened for reading here too, as in onCreate, before the
                // lookup.
                dataSource.openRead();
                // Several events of one person give one user id
                final Long[] userIds = dataSource.findUserIdsByEventIds(eventIds);
                // For example, checked events 4 and 7 of two different people give two user ids to
                // merge.
                MergeUtils.mergeUsers(UserListActivity.this, userIds);
            } catch (SQLiteException e) {
                // A database failure is only logged, to Crashlytics and the log, and the mode
                // still closes below.
                Crashlytics.logException(e);
                Log.e(TAG, e.getMessage(), e);
            }
            // Closing the mode clears the selection; the reload then shows the merged people, or
            // the same list after a failure.
            mode.finish();
            reloadList();
            return true;
        }

        /**
         * Nothing happens on close or per checked item; the checked ids are read only when merge
         * is clicked.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        }
    }
}
