package com.dravevia.bithdayapp.view.utils.acoounts;

import android.accounts.Account;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One account owning contacts, shown in the account list with its authenticator's label and icon.
 */
public class AccountListEntry {

    private final Account account;
    private final String label;
    private final Drawable icon;
    private boolean selected;

    /**
     * Label and icon are read here, on the loader's thread; an authenticator without a label is
     * shown by its account type.
     */
    public AccountListEntry(Context context, Account account, AuthenticatorDescription description, boolean selected) {
        this.account = account;
        this.selected = selected;

        final PackageManager packageManager = context.getPackageManager();
        final CharSequence text = packageManager.getText(description.packageName, description.labelId, null);
        this.label = text != null ? text.toString() : account.type;
        this.icon = packageManager.getDrawable(description.packageName, description.iconId, null);
    }

    public String getLabel() {
        return label;
    }

    public Account getAccount() {
        return account;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "AccountListEntry{" + label + ", " + account + ", selected=" + selected + "}";
    }
}
