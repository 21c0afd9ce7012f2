/*
 * Maps the event kinds of the Android contacts provider to an enum, keeping each kind's numeric
 * type and label resource, and resolves a name or a numeric type back to a value, with CUSTOM as
 * the fallback.
 */
package com.dravevia.bithdayapp.model.enums;

import android.provider.ContactsContract;

public enum  CEventType {
    BIRTHDAY(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY),
    ANNIVERSARY(ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY),
    OTHER(ContactsContract.CommonDataKinds.Event.TYPE_OTHER),
    CUSTOM(ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM);

    private final int typeId, resourceId;

    private CEventType(int typeId) {
        this.typeId = typeId;
        // Looked up once per constant from the provider's built-in label table.
        this.resourceId = ContactsContract.CommonDataKinds.Event.getTypeResource(typeId);
    }

    public int getTypeId() {
        return typeId;
    }

    public int getResourceId() {
        return resourceId;
    }

    /**
     * Case-insensitive name match; a null or unknown name falls back to CUSTOM, e.g. "birthday"
     * gives BIRTHDAY and "wedding" gives CUSTOM.
     */
    public static CEventType parse(String type) {
        for (CEventType cEventType : values()) {
            if (cEventType.name().equalsIgnoreCase(type)) {
                return cEventType;
            }
        }
        return CUSTOM;
    }

    /**
     * Unknown numeric types also fall back to CUSTOM rather than failing.
     */
    public static CEventType parse(int id) {
        for (CEventType cEventType : values()) {
            if (cEventType.typeId == id) {
                return cEventType;
            }
        }
        return CUSTOM;
    }
}
