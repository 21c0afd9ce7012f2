package com.dravevia.bithdayapp.view.utils.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.dravevia.bithdayapp.model.domain.Event;
import com.dravevia.bithdayapp.model.domain.User;
import com.dravevia.bithdayapp.model.enums.CEventType;
import com.dravevia.bithdayapp.model.utils.DateUtils;
import com.dravevia.bithdayapp.view.utils.acoounts.AccountListEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public final class ContactsUtils {

    /**
     * The year DateUtils.parseEventDateString gives a date without year.
     */
    private static final int UNKNOWN_YEAR = 1604;

    private static final String[] PROJECTION = new String[]{
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.PHOTO_URI,
            ContactsContract.CommonDataKinds.Event.TYPE,
            ContactsContract.CommonDataKinds.Event.LABEL,
            ContactsContract.CommonDataKinds.Event.START_DATE};

    private ContactsUtils() {
    }

    /**
     * One user per contact with all its event rows of the selected accounts; rows whose date
     * cannot be read are left out. Null when the provider answers nothing.
     */
    public static List<User> getUsersWithEvents(ContentResolver contentResolver, List<AccountListEntry> accounts, Context context) {
        final List<String> args = new ArrayList<String>();
        args.add(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
        final StringBuilder accountSelection = new StringBuilder();
        for (final AccountListEntry entry : accounts) {
            if (!entry.isSelected()) {
                continue;
            }
            if (accountSelection.length() > 0) {
                accountSelection.append(" OR ");
            }
            accountSelection.append("(" + ContactsContract.RawContacts.ACCOUNT_NAME + "=? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=?)");
            args.add(entry.getAccount().name);
            args.add(entry.getAccount().type);
        }
        if (accountSelection.length() == 0) {
            return new ArrayList<User>();
        }

        final String selection = ContactsContract.Data.MIMETYPE + "=? AND (" + accountSelection + ")";
        final Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, PROJECTION, selection, args.toArray(new String[args.size()]), null);
        if (cursor == null) {
            return null;
        }

        final Map<String, User> users = new LinkedHashMap<String, User>();
        try {
            while (cursor.moveToNext()) {
                final LocalDate eventDate = DateUtils.parseEventDateString(cursor.getString(5));
                if (eventDate == null) {
                    continue;
                }
                final String contactId = cursor.getString(0);
                final CEventType eventType = CEventType.parse(cursor.getInt(3));

                User user = users.get(contactId);
                if (user == null) {
                    user = new User();
                    user.setContactId(contactId);
                    user.setTitle(cursor.getString(1));
                    user.setPicUrl(cursor.getString(2));
                    users.put(contactId, user);
                }

                final Event.Builder builder = new Event.Builder();
                builder.setEventType(eventType);
                if (eventType == CEventType.CUSTOM) {
                    builder.setEventLabel(cursor.getString(4));
                }
                builder.setEventDate(eventDate);
                builder.setYearUnknown(eventDate.getYear() == UNKNOWN_YEAR);
                final Event event = builder.build(context);

                event.setUser(user);
                user.getEvents().add(event);
            }
        } finally {
            cursor.close();
        }
        return new ArrayList<User>(users.values());
    }
}
