package com.baidu.sapi2.utils.enums;

/**
 * STAND-IN for the passport (sign-in) SDK, which is a remote sign-in service this project cannot have: the social accounts one can sign in with.
 */
public enum SocialType {
    SINA_WEIBO(2), RENREN(4), QQ(15), TENCENT_WEIBO(3), WEIXIN(42);

    private final int type;

    SocialType(int type) {
        this.type = type;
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
