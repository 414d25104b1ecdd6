package com.baidu.wear.app.contact;

import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Contains handy constants for contact-uri compatibility
 */
public interface ContactsUris {

    /**
     * The content:// style URL for all Contacts
     */
    Uri CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI;

    /**
     * base URL used for querying
     */
    Uri CONTACTS_FILTER_URI = ContactsContract.Contacts.CONTENT_FILTER_URI;

    /**
     * base URL used for querying
     */
    Uri PHONE_FILTER_URI = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;

    /**
     * Projection used by the contact queries
     */
     String[] PROJECTION = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.DISPLAY_NAME,
    };

}
