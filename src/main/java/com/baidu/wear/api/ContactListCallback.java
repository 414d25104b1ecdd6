/*
 * Receives the list of ContactInfo entries once contacts have loaded.
 */
package com.baidu.wear.api;

import com.baidu.wear.app.contact.ContactInfo;

import java.util.List;

public interface ContactListCallback {
    public void onContactsLoaded(List<ContactInfo> contactList);
}
