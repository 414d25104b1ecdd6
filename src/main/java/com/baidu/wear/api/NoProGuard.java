package com.baidu.wear.api;

/***
 * 如果一个类实现了 NoProGuard 接口， 这个类就不会被混淆
 */
public interface NoProGuard {
}
