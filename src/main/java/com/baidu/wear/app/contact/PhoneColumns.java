package com.baidu.wear.app.contact;

import android.provider.ContactsContract;

/**
 * A subset of Phone columns that can be retrieved from the data table
 */
interface PhoneColumns {
    /**
     * Phones are read by column index 1, which is NUMBER, so keep this order.
     */
    String[] COLUMNS = new String[]{
            ContactsContract.Contacts.Data._ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.LABEL
    };
}
