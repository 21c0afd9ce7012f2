/*
 * Lists the user table's columns in the same order as the table, for queries that read every
 * column.
 */
package com.dravevia.bithdayapp.model.db.columns;

/**
 * Columns of the user table.
 */
public final class UserColumns {

    public static final String[] ALL_COLUMNS = {
            "_id", "fb_id", "vk_id", "ok_id", "mail_id", "mail_link", "google_id", "contact_id",
            "last_name", "first_name", "additional_name", "title", "pic_url", "note", "updated"
    };

    private UserColumns() {
    }
}
