// Stand-in backend's endpoint table: one line per Api.java endpoint it serves, same verbs as Api.java.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.BackendServer.Fail;

final class Routes {

    private Routes() {
    }

    static void register(BackendServer s) {
        State st = s.state;

        // login and session
        s.route("POST", "core/common/sms/send", r -> {
            if (r.param("phoneNumber") == null || r.param("phoneNumber").isEmpty()) {
                throw new Fail("400", "请输入手机号");
            }
            // No text message goes out here, unlike a real SMS send; the code is only kept in
            // State.smsCodes, where ums/login and third/bindMobile look it up.
            st.newSmsCode(r.param("phoneNumber"));
            return null;
        });
        s.route("POST", "ums/login", r -> {
            String code = st.smsCodes.get(String.valueOf(r.param("account")));
            if (!"DYNAMIC".equals(r.param("loginType")) || code == null || !code.equals(r.param("voucher"))) {
                throw new Fail("400", "DYNAMIC".equals(r.param("loginType")) ? "验证码错误" : "账号或密码错误");
            }
            st.smsCodes.remove(r.param("account"));
            State.User user = st.userByPhone(r.param("account"));
            r.login(user);
            return user.personal();
        });
        s.route("GET", "ums/logout", r -> {
            st.sessions.remove(String.valueOf(r.sessionId()));
            return null;
        });
        s.route("GET", "front/member/personalCenter", r -> r.user().personal());

        // machine rooms
        s.route("GET", "front/machine/machineListBySetInMysqlFull_LB", r -> {
            List<Map<String, Object>> dolls = new ArrayList<>();
            for (State.Machine m : st.machines.values()) {
                if (r.param("type") == null || r.param("type").isEmpty() || ("," + m.tags + ",").contains("," + r.param("type") + ",")) {
                    dolls.add(m.doll());
                }
            }
            return BackendServer.page(dolls, r.intParam("pageNo", 1), r.intParam("pageSize", 10));
        });
        s.route("GET", "front/machine/machineSearchListFull", r -> {
            List<Map<String, Object>> dolls = new ArrayList<>();
            for (State.Machine m : st.machines.values()) {
                if (m.name.contains(String.valueOf(r.param("Key")))) {
                    dolls.add(m.doll());
                }
            }
            return BackendServer.page(dolls, r.intParam("pageNo", 1), r.intParam("pageSize", 10));
        });
        s.route("GET", "front/machine/{id}", r -> {
            State.Machine m = st.machines.get(r.intParam("id", 0));
            if (m == null) {
                throw new Fail("404", "机器不存在");
            }
            return m.detail();
        });

        // configuration values
        s.route("GET", "core/common/dd/datadicts/{key}", r -> {
            String value = st.datadicts.get(r.param("key"));
            if (value == null) {
                throw new Fail("404", "没有这个配置");
            }
            return java.util.Collections.singletonMap("value", value);
        });
    }
}
