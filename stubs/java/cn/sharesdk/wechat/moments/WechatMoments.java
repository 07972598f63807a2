package cn.sharesdk.wechat.moments;

/** Stand-in for ShareSDK's WechatMoments platform (WeChat Moments): its name for ShareSDK.getPlatform. */
public class WechatMoments {

    public static final String NAME = WechatMoments.class.getSimpleName();
}
