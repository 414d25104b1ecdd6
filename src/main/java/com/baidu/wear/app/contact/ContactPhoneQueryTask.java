/*
 * Fills in phone numbers for the contacts a name query already produced, reading that list from
 * its callback and appending each number to the matching ContactInfo. For each contact it builds a
 * lookup URI, opens that contact's data directory and reads only rows of the phone MIME type. It
 * reports status 0 on start, then 1 when the loop completes or -1 if the thread was interrupted.
 * The recorded thread is cleared in a finally block.
 */
package com.baidu.wear.app.contact;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;

import com.baidu.wear.common.util.CompatUtils;
import com.baidu.wear.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the phone numbers of the contacts found by the name query.
 */
public class ContactPhoneQueryTask implements Runnable {

    /**
     * Implemented by the search task that also ran the name query, so getContacts returns that
     * query's sorted result list.
     */
    interface PhoneTaskCallback {
        void setThread2(Thread thread);

        void setStatus2(int status);

        List<ContactInfo> getContacts();
    }

    final PhoneTaskCallback callback;
    final Context appContext;

    ContactPhoneQueryTask(PhoneTaskCallback phoneTaskCallback, Context context) {
        callback = phoneTaskCallback;
        appContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        callback.setThread2(Thread.currentThread());
        final List<ContactInfo> allContacts = callback.getContacts();
        final int count = allContacts.size();
        Cursor cursor = null;
        try {
            // 0: started, 1: finished, -1: interrupted
            callback.setStatus2(0);
            for (int i = 0; i < count; i++) {
                ContactInfo info = allContacts.get(i);
                Uri contactUri = ContactsContract.Contacts.getLookupUri(info.id, info.lookupKey);
                // Without lookup URI support, the id and lookup key are first resolved through
                // lookupContact; a contact that no longer resolves is skipped.
                if (!CompatUtils.supportsLookupUri()) {
                    contactUri = ContactsContract.Contacts.lookupContact(appContext.getContentResolver(), contactUri);
                    if (contactUri == null) {
                        continue;
                    }
                }
                Uri dataUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
                try {
                    // Checked once per contact; throwing leaves the loop entirely, so the
                    // remaining contacts get no numbers and the status becomes -1.
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    cursor = appContext.getContentResolver().query(dataUri, PhoneColumns.COLUMNS,
                            ContactsContract.Data.MIMETYPE + "='"
                                    + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'",
                            null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            // The list is created only when a row exists, so a contact without
                            // phone rows keeps phones null.
                            if (info.phones == null) {
                                info.phones = new ArrayList<String>();
                            }
                            // Column 1 is the NUMBER column in PhoneColumns.COLUMNS.
                            info.phones.add(cursor.getString(1));
                        } while (cursor.moveToNext());
                    }

                } catch (SQLiteException e) {
                    Logger.logError("ContactPhoneQueryTask", "Failed to query contact phone: " + e.getMessage());
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

            }
            callback.setStatus2(1);
        } catch (InterruptedException ex) {
            callback.setStatus2(-1);
        } finally {
            callback.setThread2(null);
            // Clears any pending interrupt so the pooled thread does not carry it into its next
            // task.
            Thread.interrupted();
        }
    }

}
