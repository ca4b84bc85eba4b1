// Stand-in backend's recharge endpoints: price tiers and WeChat/Alipay orders, which stay unpaid (no payment notification ever comes).
package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.BackendServer.Fail;

final class RechargeRoutes {

    /** The app id and merchant the stand-in's WeChat orders are made for. */
    static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    static final String WX_PARTNER_ID = "1900000109";

    private RechargeRoutes() {
    }

    /** A tier: its code, the coins it buys and its price in yuan. */
    private static Map<String, Object> tier(String code, int diamonds, int payMoney) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("diamonds", String.valueOf(diamonds));
        m.put("payMoney", String.valueOf(payMoney));
        return m;
    }

    static void register(BackendServer s) {
        List<Map<String, Object>> tiers = new ArrayList<>();
        tiers.add(tier("RECHARGE_1", 10, 1));
        tiers.add(tier("RECHARGE_6", 60, 6));
        tiers.add(tier("RECHARGE_10", 100, 10));
        tiers.add(tier("RECHARGE_20", 200, 20));
        tiers.add(tier("RECHARGE_30", 330, 30));
        tiers.add(tier("RECHARGE_50", 580, 50));
        // every order made, by order number: member, tier, channel and its state (always UNPAID)
        Map<String, Map<String, Object>> payOrders = new LinkedHashMap<>();

        s.route("GET", "front/memberAccount/payDetails", r -> {
            r.user();
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("voList", tiers);
            return page;
        });
        s.route("POST", "front/memberAccount/payOrder", r -> {
            Map<String, Object> order = newOrder(r, tiers, payOrders, "PAY_WX_FH");
            Map<String, String> pay = new LinkedHashMap<>();
            pay.put("appid", WX_APP_ID);
            pay.put("noncestr", Long.toHexString(System.nanoTime()));
            pay.put("package", "Sign=WXPay");
            pay.put("partnerid", WX_PARTNER_ID);
            // The prepay id is made up locally from the order number, whereas a real WeChat Pay
            // prepay id comes from WeChat's unified-order call, so WeChat knows no order under it.
            pay.put("prepayid", "wx" + order.get("orderNo"));
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, String> e : pay.entrySet()) {
                signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            // The fields are signed in insertion order, which is already their ASCII order, but
            // with the fixed key "standin" instead of a merchant's API key, so WeChat would not
            // verify this sign.
            pay.put("sign", md5(signed.append("key=standin").toString()));
            pay.remove("package");
            return pay;
        });
        s.route("POST", "front/memberAccount/payOrderlingbao", r -> {
            Map<String, Object> order = newOrder(r, tiers, payOrders, "PAY_ALI_LB");
            String voucher = "out_trade_no=" + order.get("orderNo") + "&total_amount=" + order.get("payMoney")
                    + "&subject=" + order.get("diamonds") + "币";
            // An unkeyed MD5 signs the voucher here, whereas Alipay expects an order string signed
            // with the merchant's key.
            return java.util.Collections.singletonMap("voucher", voucher + "&sign=" + md5(voucher));
        });
    }

    /** Records an unpaid order of the member for the tier rechargeTypeEnum names, on the channel. */
    private static Map<String, Object> newOrder(BackendServer.Request r, List<Map<String, Object>> tiers,
                                                Map<String, Map<String, Object>> payOrders, String payType) {
        State.User user = r.user();
        if (!payType.equals(r.param("payTypeEnum"))) {
            throw new Fail("400", "不支持的支付方式");
        }
        for (Map<String, Object> tier : tiers) {
            if (tier.get("code").equals(r.param("rechargeTypeEnum"))) {
                Map<String, Object> order = new LinkedHashMap<>(tier);
                order.put("orderNo", String.format("%d%06d", System.currentTimeMillis(), payOrders.size() + 1));
                order.put("userId", user.userId);
                order.put("payType", payType);
                order.put("state", "UNPAID");
                payOrders.put((String) order.get("orderNo"), order);
                return order;
            }
        }
        throw new Fail("400", "充值档位不存在");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
