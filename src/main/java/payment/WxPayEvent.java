package payment;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/** A WeChat Pay result, posted on EventBus by wxapi.WXPayEntryActivity. */
public class WxPayEvent {
    private final BaseResp resp;

    public WxPayEvent(BaseResp resp) {
        this.resp = resp;
    }

    public BaseResp getResp() {
        return resp;
    }
}
