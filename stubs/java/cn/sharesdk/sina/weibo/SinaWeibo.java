package cn.sharesdk.sina.weibo;

/** Stand-in for ShareSDK's SinaWeibo platform (Sina Weibo): its name for ShareSDK.getPlatform. */
public class SinaWeibo {

    public static final String NAME = SinaWeibo.class.getSimpleName();
}
