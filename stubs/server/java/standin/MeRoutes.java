// Stand-in backend's Me endpoints: delete account, catch records, coin ledger and orders, from State.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MeRoutes {

    /** The member whose records are seeded (runs, tests), so the Me lists show rows. */
    public static final String TEST_PHONE = "13800000001";

    private MeRoutes() {
    }

    static void register(BackendServer s) {
        State st = s.state;
        s.route("GET", "front/memberAccount/deleteMember", r -> {
            State.User user = r.user();
            st.users.remove(user.userId);
            st.sessions.values().removeIf(id -> id == user.userId);
            return null;
        });
        // flag 0: all, 1: caught, 2: missed
        s.route("GET", "front/captureRecord/dollRecord", r -> {
            int flag = r.intParam("flag", 0);
            List<Map<String, Object>> records = new ArrayList<>();
            for (Map<String, Object> record : r.user().catchRecords) {
                if (flag == 0 || (flag == 1) == "YES".equals(record.get("isCatch"))) {
                    records.add(record);
                }
            }
            return BackendServer.page(records, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
        });
        s.route("GET", "front/memberAccount/accountDetails",
                r -> BackendServer.page(r.user().ledger, r.intParam("pageNo", 1), r.intParam("pageSize", 20)));
        s.route("GET", "front/sendRecord/myOrder",
                r -> BackendServer.page(r.user().orders, r.intParam("pageNo", 1), r.intParam("pageSize", 20)));
    }

    /** Gives the test member a few records, ledger entries and an order; returns it. */
    public static State.User seed(State st) {
        State.User user = st.userByPhone(TEST_PHONE);
        State.Machine machine = st.machines.values().iterator().next();
        // newest first, as the rooms add them
        user.catchRecords.add(record(3, machine, "YES", "SEND", "2024-05-02 09:30:00"));
        user.catchRecords.add(record(2, machine, "NO", "NOT_SEND", "2024-05-01 10:05:00"));
        user.catchRecords.add(record(1, machine, "YES", "NOT_SEND", "2024-05-01 10:00:00"));
        user.ledger.add(entry(2, "抓娃娃", machine.coin, "2024-05-01 10:00:00"));
        user.ledger.add(entry(1, "充值", 100, "2024-05-01 09:00:00"));
        Map<String, Object> doll = new LinkedHashMap<>();
        doll.put("machineImage", machine.imagePath());
        doll.put("machineName", machine.name);
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("id", 501);
        order.put("sendStatus", "YES");
        order.put("expressNo", "SF1001|已签收");
        order.put("dollList", Arrays.asList(doll));
        user.orders.add(order);
        return user;
    }

    private static Map<String, Object> record(int id, State.Machine machine, String isCatch, String isSend, String time) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("machineImage", machine.imagePath());
        m.put("machineName", machine.name);
        m.put("isCatch", isCatch);
        m.put("isSend", isSend);
        m.put("crtTime", time);
        return m;
    }

    static Map<String, Object> entry(int orderType, String name, int diamonds, String time) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderType", orderType);
        m.put("orderName", name);
        m.put("diamonds", diamonds);
        m.put("crtTime", time);
        return m;
    }
}
