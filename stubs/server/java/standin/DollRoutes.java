// Stand-in backend's routes for my dolls, shipping orders, delivery addresses, regions and diamond conversion.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.BackendServer.Fail;

/**
 * A doll record in User.dolls: id, machineName, machineImage, diamonds (what converting it pays).
 * An address record in User.addresses: id, consigneeName, contactNO, address, province, city,
 * district (+Name), fullAddress, isDefault "YES"/"NO". An order in User.orders: id, addressId,
 * remark, fee, sendStatus "NO", expressNo null, dollList (the shipped doll records).
 */
final class DollRoutes {

    /** Postage in coins, due when fewer than FREE_COUNT dolls (not counting "搭邮" ones) ship together. */
    static final int EXPRESS_FEE = 15;
    static final int FREE_COUNT = 3;

    private DollRoutes() {
    }

    static void register(BackendServer s) {
        s.route("GET", "front/memberDoll/myDoll", r -> {
            State.User user = r.user();
            Map<String, Object> page = BackendServer.page(user.dolls, r.intParam("pageNo", 1), r.intParam("pageSize", 10));
            page.put("balance", user.balance);
            page.put("expressFee", EXPRESS_FEE);
            page.put("freeCount", FREE_COUNT);
            return page;
        });
        s.route("POST", "front/sendRecord/dollSendRemark", r -> {
            State.User user = r.user();
            Map<String, Object> address = find(user.addresses, r.intParam("addressId", 0));
            if (address == null) {
                throw new Fail("400", "请填写收货地址");
            }
            List<Map<String, Object>> dolls = dolls(user, r.param("idArray"));
            int fee = 0;
            for (Map<String, Object> doll : dolls) {
                fee += String.valueOf(doll.get("machineName")).contains("搭邮") ? 0 : 1;
            }
            fee = fee < FREE_COUNT ? EXPRESS_FEE : 0;
            if (fee > user.balance) {
                throw new Fail("400", "余额不足");
            }
            if (fee > 0) {
                user.book("邮费", -fee);
            }
            user.sent(dolls);
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("id", State.nextId());
            order.put("addressId", address.get("id"));
            order.put("remark", r.param("remark"));
            order.put("fee", fee);
            order.put("sendStatus", "NO");
            order.put("expressNo", null);
            order.put("dollList", dolls);
            user.orders.add(0, order);
            return null;
        });
        s.route("POST", "front/memberAccount/exchangeDiamonds", r -> {
            State.User user = r.user();
            List<Map<String, Object>> dolls = dolls(user, r.param("idArray"));
            int diamonds = 0;
            for (Map<String, Object> doll : dolls) {
                diamonds += ((Number) doll.get("diamonds")).intValue();
            }
            user.book("娃娃兑换币", diamonds);
            user.sent(dolls);
            return null;
        });

        s.route("GET", "front/memberAddress/userAddress", r ->
                BackendServer.page(r.user().addresses, r.intParam("pageNo", 1), r.intParam("pageSize", 10)));
        s.route("GET", "front/memberAddress/getDefaultAddress", r -> {
            for (Map<String, Object> address : r.user().addresses) {
                if ("YES".equals(address.get("isDefault"))) {
                    return address;
                }
            }
            return null;
        });
        s.route("POST", "front/memberAddress/addAddress", r -> {
            State.User user = r.user();
            Map<String, Object> address = new LinkedHashMap<>();
            address.put("id", State.nextId());
            address.put("consigneeName", r.param("consigneeName"));
            address.put("contactNO", r.param("contactNO"));
            address.put("address", r.param("address"));
            String full = "";
            for (String level : new String[]{"province", "city", "district"}) {
                int id = r.intParam(level + ".id", 0);
                String name = AREA_NAMES.getOrDefault(id, "");
                address.put(level, id);
                address.put(level + "Name", name);
                full += name;
            }
            address.put("fullAddress", full + r.param("address"));
            address.put("isDefault", "YES".equals(r.param("isDefault")) ? "YES" : "NO");
            if ("YES".equals(address.get("isDefault"))) {
                for (Map<String, Object> other : user.addresses) {
                    other.put("isDefault", "NO");
                }
            }
            user.addresses.add(address);
            return null;
        });
        s.route("GET", "core/adminAreas/all", r -> AREAS);
    }

    /** The member's dolls named by an "id,id,..." list; empty elements are skipped. */
    private static List<Map<String, Object>> dolls(State.User user, String idArray) {
        List<Map<String, Object>> dolls = new ArrayList<>();
        for (String id : String.valueOf(idArray).split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            Map<String, Object> doll = find(user.dolls, Integer.parseInt(id.trim()));
            if (doll == null) {
                throw new Fail("400", "娃娃不存在");
            }
            dolls.add(doll);
        }
        if (dolls.isEmpty()) {
            throw new Fail("400", "请先选择娃娃");
        }
        return dolls;
    }

    private static Map<String, Object> find(List<Map<String, Object>> records, int id) {
        for (Map<String, Object> record : records) {
            if (((Number) record.get("id")).intValue() == id) {
                return record;
            }
        }
        return null;
    }

    private static final Map<Integer, String> AREA_NAMES = new LinkedHashMap<>();
    private static final List<Map<String, Object>> AREAS = Arrays.asList(
            area(440000, "广东省",
                    area(440100, "广州市", area(440106, "天河区"), area(440104, "越秀区")),
                    area(440300, "深圳市", area(440305, "南山区"), area(440304, "福田区"))),
            area(110000, "北京市",
                    area(110100, "北京市", area(110105, "朝阳区"), area(110108, "海淀区"))),
            area(310000, "上海市",
                    area(310100, "上海市", area(310104, "徐汇区"), area(310115, "浦东新区"))));

    /** A region as core/adminAreas/all answers it (ProvinceBean, CityBean, AreaBean). */
    @SafeVarargs
    private static Map<String, Object> area(int value, String text, Map<String, Object>... children) {
        AREA_NAMES.put(value, text);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("text", text);
        m.put("value", value);
        m.put("children", Arrays.asList(children));
        return m;
    }
}
