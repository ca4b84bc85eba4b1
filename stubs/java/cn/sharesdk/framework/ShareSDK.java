// Stand-in for ShareSDK's platform lookup: the sign-in platforms the app names.
package cn.sharesdk.framework;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return QQ.NAME.equals(name) ? new QQ() : new Wechat();
    }
}
