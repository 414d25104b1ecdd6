/*
 * Carries the appmore block of a server reply until saveAppMore copies it into preferences.
 */
package com.baidu.wear.app.appstore;

public class AppMoreInfo {
    public String webUrl;
    public String intentUrl;

    public String tab;
    public String tabUrl;
}
