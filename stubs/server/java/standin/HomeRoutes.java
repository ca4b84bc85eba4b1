// Stand-in backend's endpoints of the home screen (the system bulletin).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(BackendServer s) {
        State st = s.state;
        // the bulletin lists the rooms that are free now
        s.route("GET", "cms/advertisements/systemBulletin", r -> {
            List<Map<String, Object>> dolls = new ArrayList<>();
            for (State.Machine m : st.machines.values()) {
                if ("FREE".equals(m.status)) {
                    dolls.add(m.doll());
                }
            }
            Map<String, Object> bulletin = new LinkedHashMap<>();
            bulletin.put("id", 1);
            bulletin.put("name", "空闲房间");
            bulletin.put("voList", dolls);
            return bulletin;
        });
    }
}
