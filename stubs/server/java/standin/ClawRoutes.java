// Stand-in backend's claw-room endpoints (recent catches, leaving the onlookers) and the game server's Backend on the same State.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ClawRoutes {

    private ClawRoutes() {
    }

    static void register(BackendServer s) {
        State st = s.state;
        s.route("GET", "front/memberDoll/successRecord", r -> {
            List<Map<String, Object>> records = new ArrayList<>();
            for (State.User user : st.users.values()) {
                for (Map<String, Object> record : user.catchRecords) {
                    if ("YES".equals(record.get("isCatch")) && Integer.valueOf(r.intParam("machineId", 0)).equals(record.get("machineId"))) {
                        Map<String, Object> row = new LinkedHashMap<>(record);
                        row.put("userName", user.userName);
                        row.put("headImage", user.headImage);
                        records.add(row);
                    }
                }
            }
            records.sort((a, b) -> String.valueOf(b.get("crtTime")).compareTo(String.valueOf(a.get("crtTime"))));
            return BackendServer.page(records, r.intParam("pageNo", 1), r.intParam("pageSize", 20));
        });
        s.route("PUT", "front/machine", r -> null);
    }

    /**
     * The game server's Backend on the state: a player's deviceNo is the member's userId (as
     * personalCenter answers it), a machineNo names a machine (State.Machine.machineNo).
     */
    public static GameServer.Backend backend(State st) {
        return new GameServer.Backend() {
            private int nextId = 1000;

            @Override
            public boolean charge(String deviceNo, String machineNo, int plays) {
                synchronized (st) {
                    State.User user = user(deviceNo);
                    State.Machine machine = machine(machineNo);
                    if (user == null || machine == null || user.balance < machine.coin * plays) {
                        return false;
                    }
                    user.balance -= machine.coin * plays;
                    return true;
                }
            }

            /** A doll (as myDoll lists it) and a caught record (as dollRecord and successRecord list it). */
            @Override
            public void won(String deviceNo, String machineNo) {
                synchronized (st) {
                    State.User user = user(deviceNo);
                    State.Machine machine = machine(machineNo);
                    Map<String, Object> doll = new LinkedHashMap<>();
                    doll.put("id", nextId++);
                    doll.put("machineName", machine.name);
                    doll.put("machineImage", machine.imagePath());
                    doll.put("diamonds", machine.coin);
                    user.dolls.add(0, doll);
                    Map<String, Object> record = new LinkedHashMap<>(doll);
                    record.remove("diamonds");
                    record.put("machineId", machine.id);
                    record.put("isCatch", "YES");
                    record.put("isSend", "NOT_SEND");
                    record.put("crtTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    user.catchRecords.add(0, record);
                }
            }

            @Override
            public void payout(String deviceNo, String machineNo, int coins) {
                synchronized (st) {
                    user(deviceNo).balance += coins;
                }
            }

            @Override
            public int machineId(String machineNo) {
                return machine(machineNo).id;
            }

            private State.User user(String deviceNo) {
                return deviceNo.matches("\\d{1,9}") ? st.users.get(Integer.parseInt(deviceNo)) : null;
            }

            private State.Machine machine(String machineNo) {
                for (State.Machine machine : st.machines.values()) {
                    if (machine.machineNo().equals(machineNo)) {
                        return machine;
                    }
                }
                return null;
            }
        };
    }
}
