package cn.sharesdk.renren;

/** Stand-in for ShareSDK's Renren platform (Renren): its name for ShareSDK.getPlatform. */
public class Renren {

    public static final String NAME = Renren.class.getSimpleName();
}
