package com.baidu.wear.app.contact;

import android.content.Context;

import com.baidu.wear.api.ContactListCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Search contacts by phone number, name(pinyin, initials, fuzzy pinyin, full pinyin)
 */
public class ContactSearcher {
    /**
     * Assigned once in the static block below, after the constants it needs.
     */
    private static ContactSearcher instance = null;

    /**
     * Number of cores
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core thread count
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    /**
     * Maximum thread count
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Unit of the thread keep-alive time
     */
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
    private final BlockingDeque<Runnable> nameQueue;
    private final BlockingDeque<Runnable> phoneQueue;
    private final ThreadPoolExecutor nameExecutor;
    private final ThreadPoolExecutor phoneExecutor;
    private final Queue<SearchTask> idleTasks;
    /**
     * Maps each single Chinese numeral character to its digit. It is used only when a keyword
     * matches no contact.
     */
    private static final Map<String, String> CHINESE_DIGITS;

    static {
        CHINESE_DIGITS = new HashMap<String, String>();
        CHINESE_DIGITS.put("一", "1");
        CHINESE_DIGITS.put("二", "2");
        CHINESE_DIGITS.put("三", "3");
        CHINESE_DIGITS.put("四", "4");
        CHINESE_DIGITS.put("五", "5");
        CHINESE_DIGITS.put("六", "6");
        CHINESE_DIGITS.put("七", "7");
        CHINESE_DIGITS.put("八", "8");
        CHINESE_DIGITS.put("九", "9");
        CHINESE_DIGITS.put("零", "0");
    }

    // Created last, after the pool sizes above are set
    static {
        instance = new ContactSearcher();
    }

    private Map<String, List<ContactListCallback>> pendingCallbacks = new HashMap<String, List<ContactListCallback>>();

    private ContactSearcher() {
        idleTasks = new LinkedBlockingDeque<SearchTask>();
        nameQueue = new LinkedBlockingDeque<Runnable>();
        phoneQueue = new LinkedBlockingDeque<Runnable>();
        // Both queues are unbounded, so each pool runs at most CORE_POOL_SIZE threads and
        // MAX_POOL_SIZE is never reached. Threads above the core count would time out after 1
        // second.
        nameExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAX_POOL_SIZE, 1, KEEP_ALIVE_UNIT, nameQueue);
        phoneExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAX_POOL_SIZE, 1, KEEP_ALIVE_UNIT, phoneQueue);
    }

    /**
     * Handle task status
     * @param task Search tasks
     * @param status Task status
     */
    synchronized void dispatch(SearchTask task, int status) {

        // Status codes are 2 (names found, phones pending), -1 (interrupted) and 4 (done). Other
        // codes, such as 1 and 3, fall through and do nothing. This runs under this searcher's
        // lock, which setThreadLocked also takes.
        switch (status) {

            // Names found, phone numbers still needed
            case 2:
                phoneExecutor.execute(task.getPhoneQueryTask());
                break;

            // Task interrupted, keep it for reuse
            case -1:
                enqueue(task);
                break;

            // Task success
            case 4:
                // Every callback registered under this keyword gets this task's list, including
                // callbacks added by another search of the same keyword. The list is then cleared,
                // so each callback fires at most once.
                synchronized (instance.pendingCallbacks) {
                    String key = task.getKeyword();
                    if (pendingCallbacks.containsKey(key)) {
                        if (task.getContacts().isEmpty()) {
                            // No contact found, treat the keyword as spoken digits
                            String phoneNumber = chineseNumeralsToDigits(task.getKeyword());
                            // A keyword made only of Chinese numerals becomes one contact with id
                            // 0, an empty name and the digits as its single phone. For example,
                            // 一二三 gives 123.
                            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                                ContactInfo contactInfo = new ContactInfo();
                                contactInfo.phones = new ArrayList<String>();
                                contactInfo.phones.add(phoneNumber);
                                task.getContacts().add(contactInfo);
                            }
                        }
                        final int callbacksCount = pendingCallbacks.get(key).size();
                        for (int j = 0; j < callbacksCount; ++j) {
                            final ContactListCallback callback = pendingCallbacks.get(key).get(j);
                            if (callback != null) {
                                callback.onContactsLoaded(task.getContacts());
                            }
                        }
                        pendingCallbacks.get(key).clear();
                    }
                }
                break;
        }
    }

    /**
     * Add to the pool of reusable tasks
     * @param task Search tasks
     */
    void enqueue(SearchTask task) {
        // Only interrupted tasks come back here. search() reuses them, and init overwrites keyword
        // and type.
        idleTasks.offer(task);
    }

    public static ContactSearcher getInstance() {
        return instance;
    }

    /**
     * Search a phone number/name
     * @param query
     *            the query, it might be phone number or name
     * @param type
     *            type of the query
     * @return
     *            search task
     */
    public static SearchTask search(String query, SearchTermType type, ContactListCallback callback, Context context) {
        // Callbacks are registered under the map lock before the task starts, so dispatch cannot
        // deliver before the callback is in the list.
        synchronized (instance.pendingCallbacks) {
            if (!instance.pendingCallbacks.containsKey(query)) {
                instance.pendingCallbacks.put(query, new ArrayList<ContactListCallback>());
            }
            instance.pendingCallbacks.get(query).add(callback);
        }
        // Reuses a pooled task if one exists. Otherwise a new one is built with this context.
        SearchTask task = instance.idleTasks.poll();
        if (task == null) {
            task = new SearchTask(context);
        }
        task.init(instance, query, type);
        // The name query always runs first, even for PHONE searches. The phone-number query is
        // chained from dispatch.
        instance.nameExecutor.execute(task.getNameQueryTask());
        return task;
    }


    /**
     * Convert chinese letter to arabic char
     * @param query
     * @return null if the parameter is invalid
     */
    private String chineseNumeralsToDigits(String query) {
        StringBuffer digits = new StringBuffer();
        String str = null;
        // \G anchors at the end of the previous match, so each piece is exactly one char. For
        // example, 一二 gives [一, 二].
        String[] letters = query.split("(?<=\\G.{1})");
        for (String letter : letters) {
            // One char outside the table makes the whole keyword non-numeric.
            if (!CHINESE_DIGITS.containsKey(letter)) {
                str = null;
                return str;
            }
            digits.append(CHINESE_DIGITS.get(letter));
        }
        str = digits.toString();
        return str;
    }
}
