/*
 * Maps package names to fixed ranks, where a lower number means higher priority. The static table
 * is filled once at class load, and afterwards it is only read through getPriority.
 */
package com.baidu.wear.common.stream.sort;

import java.util.HashMap;

/**
 * the priority of each of the package.
 * 
 */
public class PackagePriority {

    private static HashMap<String, Integer> priorities;

    static {
        priorities = new HashMap<String, Integer>();
        initPriorities();
    }

    private static void initPriorities() {
        priorities.put("com.android.mms", 1);
        priorities.put("com.tencent.mm", 2);
        priorities.put("com.tencent.mobileqq", 3);
        priorities.put("com.sina.weibo", 4);
        priorities.put("com.alibaba.mobileim", 5);
        priorities.put("com.eg.android.AlipayGphone", 6);
        priorities.put("com.baidu.searchbox", 7);
    }

    public static int getPriority(final String packageName) {
        final Integer p = priorities.get(packageName);
        // Unlisted packages, and a null name (HashMap allows a null key), get Integer.MAX_VALUE,
        // so they rank after every listed package.
        return p != null ? p : Integer.MAX_VALUE;
    }
}
