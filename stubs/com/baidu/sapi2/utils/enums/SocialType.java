package com.baidu.sapi2.utils.enums;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: the social accounts one can sign in with.
 */
public enum SocialType {
    SINA_WEIBO(2, "新浪微博"), RENREN(4, "人人网"), QQ(15, "QQ"), TENCENT_WEIBO(3, "腾讯微博"), WEIXIN(42, "微信");

    private final int type;
    private final String name;

    SocialType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public static SocialType getSocialType(int type) {
        for (SocialType social : values()) {
            if (social.type == type) {
                return social;
            }
        }
        return null;
    }
}
