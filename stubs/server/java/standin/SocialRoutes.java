// Stand-in backend's invitation, customer-service chat (PHP) and add-WeChat endpoints.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.BackendServer.Fail;

final class SocialRoutes {

    static final int REWARD = 20;

    private SocialRoutes() {
    }

    /** A member's own code; binding finds the inviter by it. */
    static int codeOf(State.User user) {
        return 100000 + user.userId;
    }

    static void register(BackendServer s) {
        State st = s.state;
        Map<Integer, Integer> boundCodes = new HashMap<>();
        Map<Integer, List<Map<String, Object>>> chats = new HashMap<>();
        Set<Integer> wechatAdded = new HashSet<>();

        s.route("POST", "front/invitation/list", r -> {
            r.user();
            Map<String, Object> param = new LinkedHashMap<>();
            param.put("reward", String.valueOf(REWARD));
            param.put("maxThreshold", "100");
            param.put("qrCodeLink", "images/invite_qr.png");
            param.put("invitationRuleRegister", "好友注册时填写你的邀请码，双方各得" + REWARD + "币");
            param.put("invitationRuleRecharge", "好友每次充值，你可获得充值金额10%的奖励，最多100币");
            return java.util.Collections.singletonMap("invitationParam", param);
        });
        s.route("GET", "front/invitation/myInvitationInfo", r -> {
            State.User user = r.user();
            int count = 0;
            for (Integer code : boundCodes.values()) {
                count += code == codeOf(user) ? 1 : 0;
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("invitationCode", codeOf(user));
            info.put("bindCode", boundCodes.getOrDefault(user.userId, 0));
            info.put("invitationCount", count);
            info.put("sumInvite", count * REWARD);
            return info;
        });
        s.route("POST", "front/invitation/bind", r -> {
            State.User user = r.user();
            int code = r.intParam("invitationCode", 0);
            if (boundCodes.containsKey(user.userId)) {
                throw new Fail("400", "已经绑定过邀请码");
            }
            if (code == codeOf(user)) {
                throw new Fail("400", "不能绑定自己的邀请码");
            }
            State.User inviter = st.users.get(code - 100000);
            if (inviter == null) {
                throw new Fail("400", "邀请码不存在");
            }
            boundCodes.put(user.userId, code);
            user.book("邀请奖励", REWARD);
            inviter.book("邀请奖励", REWARD);
            return null;
        });

        // chat server: a member's messages, newest first; member 2 is customer service
        s.route("GET", "getMysqlData.php", r -> BackendServer.page(
                chats.getOrDefault(r.intParam("memberid", 0), new ArrayList<>()),
                r.intParam("pageNo", 1), r.intParam("pageSize", 20)));
        s.route("GET", "insMysqlData.php", r -> {
            int from = r.intParam("sendmemberid", 0);
            int to = r.intParam("recvmemberid", 0);
            String msg = r.param("msg");
            if (msg == null || msg.isEmpty() || from == 0 || to == 0) {
                throw new Fail("400", "消息不能为空");
            }
            List<Map<String, Object>> chat = chats.computeIfAbsent(from == 2 ? to : from, k -> new ArrayList<>());
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", chats.values().stream().mapToInt(List::size).sum() + 1);
            row.put("crtTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            row.put("mdfTime", "");
            row.put("sendmemberid", from);
            row.put("recvmemberid", to);
            row.put("msg", msg);
            chat.add(0, row);
            return BackendServer.page(chat, 1, 20);
        });

        // add-WeChat report and its query
        s.route("POST", "front/memberSign/insertWechatMember", r -> {
            wechatAdded.add(r.user().userId);
            return null;
        });
        s.route("POST", "front/memberSign/queryWechatMember", r -> {
            if (!wechatAdded.contains(r.user().userId)) {
                throw new Fail("404", "未添加官微");
            }
            return null;
        });
        // Whether anyone has bound this member's code.
        s.route("POST", "front/memberSign/queryInviteMember", r -> {
            if (!boundCodes.containsValue(codeOf(r.user()))) {
                throw new Fail("1", "暂无邀请记录");
            }
            return null;
        });
    }
}
