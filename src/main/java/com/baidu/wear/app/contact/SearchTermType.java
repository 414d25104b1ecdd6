package com.baidu.wear.app.contact;

/**
 * Possible type of criteria to search contact
 */
public enum SearchTermType {
    /**
     * Contact name. Pinyin, initials, fuzzy and full Pinyin search supported.
     */
    NAME,
    /**
     * Contact phone
     */
    PHONE;

}
