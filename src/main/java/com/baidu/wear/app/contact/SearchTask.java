/*
 * Pairs one name-query runnable and one phone-query runnable around shared state: the keyword, the
 * type and the result list. It translates each runnable's raw status into the codes that
 * ContactSearcher.dispatch acts on. The name runnable writes contacts and the phone runnable reads
 * the same list, so the phone step must run after the name step has finished. Instances are built
 * once and reused through init with a new keyword and type.
 */
package com.baidu.wear.app.contact;

import android.content.Context;

import java.util.List;

/**
 * Contact query task(name/phone)
 */
public class SearchTask implements ContactPhoneQueryTask.PhoneTaskCallback,
        ContactsQueryTask.ContactsTaskCallback {

    private ContactSearcher manager;
    private Thread searchThread;
    private Runnable nameQueryTask;
    private Runnable phoneQueryTask;
    private List<ContactInfo> contacts;
    private String keyword;
    private SearchTermType type;

    /**
     * Both runnables are created here and kept for the object's lifetime; only init changes what
     * they query.
     */
    SearchTask(Context context) {
        nameQueryTask = new ContactsQueryTask(this, context);
        phoneQueryTask = new ContactPhoneQueryTask(this, context);
        manager = ContactSearcher.getInstance();
    }

    @Override
    public void setThread(Thread thread) {
        setThreadLocked(thread);
    }

    @Override
    public void setStatus(int status) {
        int TaskStatus;
        switch (status) {
            case -1:
                TaskStatus = -1;
                break;

            // Phone searches are done here, name searches still need the numbers
            case 1:
                // For a NAME search, status 2 makes the dispatcher start the phone query; a PHONE
                // search is already complete and reports 4.
                TaskStatus = (getType() == SearchTermType.PHONE ? 4 : 2);
                break;

            default:
                // Status 0, which means started, maps to 1.
                TaskStatus = 1;
                break;
        }
        dispatchStatus(TaskStatus);
    }

    @Override
    public SearchTermType getType() {
        return type;
    }

    @Override
    public void setContacts(List<ContactInfo> contacts) {
        this.contacts = contacts;
    }

    @Override
    public List<ContactInfo> getContacts() {
        return contacts;
    }

    @Override
    public void setThread2(Thread thread) {
        setThreadLocked(thread);
    }

    @Override
    public void setStatus2(int status) {
        int phoneSearchCallbackStatus;
        switch (status) {
            case -1:
                phoneSearchCallbackStatus = -1;
                break;
            case 1:
                // Loaded phone numbers mean the whole search succeeded; status 0, which means
                // started, maps to 3.
                phoneSearchCallbackStatus = 4;
                break;
            default:
                phoneSearchCallbackStatus = 3;
                break;
        }
        dispatchStatus(phoneSearchCallbackStatus);
    }

    /**
     * @param newThread
     *            The thread running the current query, or null
     */
    public void setThreadLocked(Thread newThread) {
        // Locks the searcher, which is the same monitor its synchronized dispatch method uses.
        synchronized (manager) {
            searchThread = newThread;
        }
    }

    /**
     * Update search status, and pass on the query if possible
     *
     * @param status
     *            The query status
     */
    void dispatchStatus(int status) {
        manager.dispatch(this, status);
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    /**
     * Prepare query parameter
     *
     * @param searcher
     *            ContactSearcher object
     * @param key
     *            search key
     * @param type
     *            search type(name/phone)
     */
    void init(ContactSearcher searcher, String key, SearchTermType type) {
        // Called before each run, including when an idle task is reused; contacts keep their old
        // value until the name query sets a new list.
        manager = searcher;
        this.type = type;
        keyword = key;
    }

    Runnable getNameQueryTask() {
        return nameQueryTask;
    }

    Runnable getPhoneQueryTask() {
        return phoneQueryTask;
    }

}
