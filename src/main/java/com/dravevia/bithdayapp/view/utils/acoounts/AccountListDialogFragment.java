package com.dravevia.bithdayapp.view.utils.acoounts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dravevia.R;
import com.dravevia.bithdayapp.controller.chain.birthday.responseListener.impl.ContactsParser;
import com.dravevia.bithdayapp.controller.chain.locator.ChainLocator;
import com.dravevia.bithdayapp.view.activity.controls.TaskFragment;
import com.dravevia.bithdayapp.view.utils.AlarmUtils;

import java.util.List;

/**
 * Dialog that loads accounts owning contacts, lets the user toggle them, and starts contact
 * processing on "done".
 */
@SuppressLint("NewApi")
public class AccountListDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<List<AccountListEntry>> {

    // This is the Adapter being used to display the list's data.
    private AccountListAdapter mAdapter;
    private static final String TAG = AccountListDialogFragment.class.getName();

    private TaskFragment mTaskFragment;
    private ProgressBar progressBar;

    public void setTaskFragment(TaskFragment taskFragment){
        this.mTaskFragment = taskFragment;
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops a retained dialog from being dismissed when the view
        // is destroyed on rotation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.account_list_fragment, null);
        builder.setView(view)
                .setPositiveButton(R.string.done, (dialog, id) -> {
                    // getData is null until the loader delivers, so pressing done before loading
                    // finishes has nothing to process.
                    List<AccountListEntry> accountsList = mAdapter.getData();
                    if (accountsList == null) {
                        return;
                    }
                    Log.d(TAG,accountsList.toString());
                    startProcessing(accountsList, getActivity());
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> AccountListDialogFragment.this.dismiss());

        // Create an empty adapter we will use to display the loaded data.
        mAdapter = new AccountListAdapter(getActivity());

        // Loader id 0 is reused, so a retained fragment reconnects to the existing loader rather
        // than restarting it.
        getLoaderManager().initLoader(0,null,this);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        ListView listView = (ListView)view.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        // Toggling mutates the shared entry objects, so getData returns the user's selections.
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            AccountListEntry accountListEntry = mAdapter.getItem(position);
            accountListEntry.setSelected(!accountListEntry.isSelected());

            mAdapter.notifyDataSetChanged();
        });
        // make sure this stays loaded, so it can still be used when the top activity is recreated
        setRetainInstance(true);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * mTaskFragment must be set beforehand; it is handed to the chain lookup used to get the
     * contacts parser.
     */
    public void startProcessing(List<AccountListEntry> accountsList, FragmentActivity activity) {
        ContactsParser contactsParser = ((ContactsParser) ChainLocator.getChain(ChainLocator.PHONE_CHAIN_ALIAS, mTaskFragment).getBirthdayResponse());
        contactsParser.startProcessing(accountsList);

        // The repeating alarm is created after processing has been started.
        AlarmUtils.createRepeatableAlarm(activity);
    }

    /**
     * Called when a new Loader needs to be created.
     */
    @Override
    public Loader<List<AccountListEntry>> onCreateLoader(int id, Bundle args) {
        return new AccountListLoader(getActivity());
    }

    /**
     * Called when a previously created loader has finished its load.
     */
    @Override
    public void onLoadFinished(Loader<List<AccountListEntry>> loader, List<AccountListEntry> data) {
        mAdapter.setData(data);
        // The list should now be shown.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        super.onPause();
    }

    /**
     * Called when a previously created loader is being reset, and thus
     * making its data unavailable.
     */
    @Override
    public void onLoaderReset(Loader<List<AccountListEntry>> loader) {
        mAdapter.setData(null);
    }
}
