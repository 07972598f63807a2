package cn.sharesdk.wechat.friends;

/** Stand-in for ShareSDK's Wechat platform (WeChat): its name for ShareSDK.getPlatform. */
public class Wechat {

    public static final String NAME = Wechat.class.getSimpleName();
}
