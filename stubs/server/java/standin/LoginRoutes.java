// Stand-in backend's third-party login, phone binding and identity (real-name) endpoints.
package standin;

import java.util.HashMap;
import java.util.Map;

import standin.BackendServer.Fail;

final class LoginRoutes {

    private LoginRoutes() {
    }

    static void register(BackendServer s) {
        State st = s.state;
        Map<String, State.User> thirdAccounts = new HashMap<>();
        Map<Integer, String> boundMobiles = new HashMap<>();

        s.route("POST", "third/login", r -> {
            String key = r.param("accountTypeEnum") + ":" + r.param("accountIdentity");
            State.User user = thirdAccounts.get(key);
            // new, or deleted since: a new member under an unused id
            if (user == null || st.users.get(user.userId) != user) {
                user = st.newUser("");
                thirdAccounts.put(key, user);
            }
            user.userName = r.param("accountName");
            if (r.param("accountIcon") != null && !r.param("accountIcon").isEmpty()) {
                user.headImage = r.param("accountIcon");
            }
            r.login(user);
            return user.personal();
        });
        s.route("GET", "third/hasBindMobile", r -> {
            State.User user = thirdAccounts.get(r.param("accountType") + ":" + r.param("accountIdentity"));
            return user != null && boundMobiles.containsKey(user.userId);
        });
        s.route("POST", "third/bindMobile", r -> {
            State.User user = r.user();
            String code = st.smsCodes.get(String.valueOf(r.param("mobile")));
            if (code == null || !code.equals(r.param("code"))) {
                throw new Fail("400", "验证码错误");
            }
            st.smsCodes.remove(r.param("mobile"));
            boundMobiles.put(user.userId, r.param("mobile"));
            return true;
        });
        s.route("GET", "checkshenfenzheng.php", r -> {
            if (r.param("sfzname") == null || r.param("sfzname").isEmpty() || !validId(r.param("sfzid"))) {
                throw new Fail("400", "身份证号与姓名不匹配");
            }
            return true;
        });
    }

    /** 17 digits and an ISO 7064 MOD 11-2 check character (0-9 or X). */
    static boolean validId(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return Character.toUpperCase(id.charAt(17)) == "10X98765432".charAt(sum % 11);
    }
}
