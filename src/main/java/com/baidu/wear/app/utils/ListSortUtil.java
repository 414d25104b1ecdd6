/*
 * Sorts a list in place by string keys. Keys that begin with a CJK ideograph are grouped apart
 * from all others, and each group is ordered with a Chinese-locale Collator.
 */
package com.baidu.wear.app.utils;

import android.text.TextUtils;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ListSortUtil {
    
    public interface KeyProvider<T> {
        String getKey(T obj);
    }
    
    public static <T> void sortByKey(List<T> list, final KeyProvider<T> keyProvider, final boolean isLetterRear) {
        Collections.sort(list, new Comparator<T>(){
            public int compare(T lhs, T rhs) {
                boolean leftIsChinese = startsWithChinese(keyProvider.getKey(lhs));
                boolean rightIsChinese = startsWithChinese(keyProvider.getKey(rhs));
                // isLetterRear true puts Chinese-leading keys first, so the keys "b", "中" and "a"
                // sort to 中, a, b; false gives a, b, 中.
                if (leftIsChinese == rightIsChinese) {
                    int compare = Collator.getInstance(Locale.CHINA).compare(keyProvider.getKey(lhs), keyProvider.getKey(rhs));
                    return compare < 0 ? -1 : (compare > 0 ? 1 : 0);
                } else {
                    if (isLetterRear) {
                        return leftIsChinese ? -1 : 1;
                    } else {
                        return leftIsChinese ? 1 : -1;
                    }
                }
            }
        });
    }
    
    public static boolean startsWithChinese(String str) {
    	if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())) {
    		return false;
    	}
        // Only the first character is tested, against the CJK Unified Ideographs range; a leading
        // space makes a key non-Chinese.
        return Character.toString(str.charAt(0)).matches("[\\u4E00-\\u9FA5]+");
    }
    
}
