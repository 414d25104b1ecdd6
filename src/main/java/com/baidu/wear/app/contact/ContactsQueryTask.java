/*
 * Runs the contact query for one keyword, either by name or by phone, and hands a sorted list to
 * its callback. The keyword is first expanded by splitTerms into one or more filter strings; each
 * string becomes a filter URI, and its rows are turned into ContactInfo objects. Name matches are
 * kept only if their fuzzy pinyin contains the keyword's fuzzy pinyin, and each one gets a pinyin
 * similarity score. Phone matches are all kept. Results from all filter strings are merged without
 * duplicate ids and sorted with the highest score first, and then status 1 is reported. An
 * interrupt reports -1 without setting contacts.
 */
package com.baidu.wear.app.contact;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.baidu.wear.app.similarity.StringSimilarity;
import com.baidu.wear.common.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contact-name query task.
 */
class ContactsQueryTask implements Runnable {
    final ContactsTaskCallback callback;
    final Context appContext;

    /**
     * Implemented by the search task, which supplies the keyword and type and receives the thread,
     * the status and the result list.
     */
    interface ContactsTaskCallback {
        void setThread(Thread thread);

        void setStatus(int status);

        void setContacts(List<ContactInfo> contacts);

        String getKeyword();

        SearchTermType getType();
    }

    ContactsQueryTask(ContactsTaskCallback contactsTaskCallback, Context context) {
        callback = contactsTaskCallback;
        appContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        callback.setThread(Thread.currentThread());
        // A NAME keyword yields one to three pinyin forms; a PHONE keyword yields just itself.
        String[] conditions = splitTerms(callback.getKeyword(), callback.getType());
        Cursor cursor = null;
        List<ContactInfo> contacts = new ArrayList<ContactInfo>();
        try {
            // 0: started, 1: finished, -1: interrupted
            callback.setStatus(0);
            for (String condition : conditions) {
                Uri uri = ContactsUris.CONTACTS_URI;
                // An empty filter string keeps the unfiltered contacts URI, so every visible
                // contact that has a phone is read.
                if (!TextUtils.isEmpty(condition)) {
                    switch (callback.getType()) {
                        case NAME:
                            uri = Uri.withAppendedPath(ContactsUris.CONTACTS_FILTER_URI, Uri.encode(condition));
                            break;
                        case PHONE:
                            uri = Uri.withAppendedPath(ContactsUris.PHONE_FILTER_URI, Uri.encode(condition));
                            break;
                    }
                }
                try {
                    // Checked once per filter string; the exception skips the remaining strings as
                    // well as the sorting and setContacts.
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    String selection;
                    // Rows must have a non-empty display name, belong to a visible group and have
                    // a phone number.
                    selection = ContactsContract.Contacts.DISPLAY_NAME + "<>'' AND "
                            + ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1 AND "
                            + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";
                    cursor = appContext.getContentResolver().query(uri, ContactsUris.PROJECTION, selection, null,
                            ContactsContract.Contacts.DISPLAY_NAME);
                    if (cursor != null && cursor.moveToFirst()) {
                        String initialsKeyword = PinyinUtils.shengmuInitials(callback.getKeyword());
                        String finalsKeyword = PinyinUtils.yunmuFinals(callback.getKeyword());
                        String fuzzyKeyword = PinyinUtils.fuzzyPinyin(callback.getKeyword());
                        do {
                            ContactInfo contactInfo = new ContactInfo();
                            // Column indexes follow ContactsUris.PROJECTION: 0 is the id, 1 the
                            // lookup key and 2 the display name.
                            contactInfo.id = cursor.getLong(0);
                            contactInfo.displayName = cursor.getString(2);
                            contactInfo.lookupKey = cursor.getString(1);
                            // Name search: keep names whose fuzzy pinyin contains the keyword
                            if (callback.getType() == SearchTermType.NAME) {
                                // Example: an initials similarity of 1.0 and a finals similarity
                                // of 0.5 give 0.6 + 0.2 = 0.8.
                                if (PinyinUtils.fuzzyPinyin(contactInfo.displayName).contains(fuzzyKeyword)) {
                                    // Score: 60% initials similarity, 40% finals similarity
                                    contactInfo.score = StringSimilarity.similarity(PinyinUtils.shengmuInitials(contactInfo.displayName), initialsKeyword) * 0.6
                                            + StringSimilarity.similarity(PinyinUtils.yunmuFinals(contactInfo.displayName), finalsKeyword) * 0.4;
                                    // ContactInfo equality is by id, so a contact matched by a
                                    // second filter string is added only once.
                                    if (!contacts.contains(contactInfo)) {
                                        contacts.add(contactInfo);
                                    }
                                }
                            }
                            // Phone search: keep every match
                            if (callback.getType() == SearchTermType.PHONE) {
                                // Phone matches keep score 0, so the stable sort leaves them in
                                // the cursor's display-name order.
                                if(!contacts.contains(contactInfo)) {
                                    contacts.add(contactInfo);
                                }
                            }
                        } while (cursor.moveToNext());
                    }

                } catch (SQLiteException e) {
                    Logger.logError("ContactsQueryTask", "Failed to query contact: " + e.getMessage());
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }

            // Reverses ContactInfo ordering, so the highest score comes first.
            Collections.sort(contacts, Collections.reverseOrder());
            callback.setContacts(contacts);
            callback.setStatus(1);
        } catch (InterruptedException ex) {
            callback.setStatus(-1);
        } finally {
            callback.setThread(null);
            // Clears any leftover interrupt so the pooled thread starts its next task
            // uninterrupted.
            Thread.interrupted();
        }
    }

    /**
     * Turns the keyword into the filter strings that are queried in turn. A single NAME character
     * gives its full pinyin, fuzzy-shengmu and fuzzy-yunmu forms with duplicates dropped. A longer
     * NAME term gives its initials and fuzzy initials, or only one of them when they are equal.
     * Any other type passes the term through.
     */
    String[] splitTerms(String term, SearchTermType type) {
        String[] strings;

        switch (type) {

            case NAME:
                if (term.length() == 1) {
                    String one = PinyinUtils.fullPinyin(term);
                    String two = PinyinUtils.fuzzyShengmu(term);
                    String three = PinyinUtils.fuzzyYunmu(term);

                    // If the full pinyin is "li", the fuzzy shengmu "ni" and the fuzzy yunmu "li",
                    // then one equals three and the result is {"li", "ni"}.
                    if (one.equals(two) || one.equals(three) || two.equals(three)) {
                        if (one.equals(two) && one.equals(three)) {
                            strings = new String[]{one};
                        } else if (one.equals(two) && !one.equals(three)) {
                            strings = new String[]{one, three};
                        } else if (one.equals(three) && !one.equals(two)) {
                            strings = new String[]{one, two};
                        } else {
                            // Reached only when two equals three but differs from one, so {one,
                            // two} already covers all three values.
                            strings = new String[]{one, two};
                        }
                    } else {
                        strings = new String[]{one, two, three};
                    }
                } else {
                    String one = PinyinUtils.initials(term);
                    String two = PinyinUtils.fuzzyInitials(term);
                    if (one.equals(two)) {
                        strings = new String[]{one};
                    } else {
                        strings = new String[]{one, two};
                    }
                }

                break;
            case PHONE:
                strings = new String[]{term};
                break;
            default:
                strings = new String[]{term};
                break;
        }
        return strings;
    }
}
