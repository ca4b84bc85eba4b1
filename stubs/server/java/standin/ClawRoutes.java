// Stand-in backend's claw-room endpoints (recent catches, leaving the onlookers) and the game server's Backend on the same State.
package standin;

import java.util.ArrayList;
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
            @Override
            public boolean charge(String deviceNo, String machineNo, int plays) {
                synchronized (st) {
                    State.User user = user(deviceNo);
                    State.Machine machine = machine(machineNo);
                    if (user == null || machine == null || user.balance < machine.coin * plays) {
                        return false;
                    }
                    user.book("游戏 " + machine.name, -machine.coin * plays);
                    return true;
                }
            }

            /**
             * A record as dollRecord and successRecord list it, caught or not; a caught one shares
             * its id with the doll it gives (as myDoll lists it).
             */
            @Override
            public void grabbed(String deviceNo, String machineNo, boolean caught) {
                synchronized (st) {
                    State.User user = user(deviceNo);
                    State.Machine machine = machine(machineNo);
                    Map<String, Object> record = new LinkedHashMap<>();
                    record.put("id", caught ? user.addDoll(machine.name, machine.imagePath(), machine.coin).get("id") : State.nextId());
                    record.put("machineImage", machine.imagePath());
                    record.put("machineName", machine.name);
                    record.put("machineId", machine.id);
                    record.put("isCatch", caught ? "YES" : "NO");
                    record.put("isSend", "NOT_SEND");
                    record.put("crtTime", State.now());
                    user.catchRecords.add(0, record);
                }
            }

            @Override
            public void payout(String deviceNo, String machineNo, int coins) {
                synchronized (st) {
                    user(deviceNo).book("推币奖励", coins);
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
