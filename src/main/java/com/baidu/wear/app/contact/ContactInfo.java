/*
 * Holds one contact found by a query, with its phone numbers and match score filled in by later
 * steps; equality and hashing use only id, while ordering uses only score.
 */
package com.baidu.wear.app.contact;

import java.util.List;

public class ContactInfo implements Comparable {

    public long id;
    public String displayName = "";
    public String lookupKey;
    public List<String> phones;
    public double score;

    @Override
    public int compareTo(Object object) {
        return compareScore((ContactInfo) object);
    }

    public int compareScore(ContactInfo contactInfo) {
        // Score 0.8 against 0.5 gives 1, so a reverse-order sort puts 0.8 first.
        return score < contactInfo.score ? -1 : score == contactInfo.score ? 0 : 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ContactInfo that = (ContactInfo) o;
        return id == that.id;

    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
