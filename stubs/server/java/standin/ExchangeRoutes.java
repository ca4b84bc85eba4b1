// Stand-in backend's exchange-room endpoints: exchanging coins for a doll, and the WeChat/invite prompt queries.
package standin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ExchangeRoutes {

    private ExchangeRoutes() {
    }

    static void register(BackendServer s) {
        State st = s.state;
        GameServer.Backend dolls = ClawRoutes.backend(st);
        // Members who reported adding the official WeChat (insertWechatMember).
        Set<Integer> wechatMembers = ConcurrentHashMap.newKeySet();
        // The price leaves the balance, promotional coins (sendamount) excluded; the doll joins the
        // member's dolls and the machine's records as a win does.
        s.route("POST", "front/memberAccount/exchangeDoll", r -> {
            State.User user = r.user();
            State.Machine machine = st.machines.get(r.intParam("machineid", 0));
            if (machine == null) {
                throw new BackendServer.Fail("1", "没有这台机器");
            }
            if (machine.coin > user.balance - user.sendamount) {
                throw new BackendServer.Fail("2", "可用币不足，兑换需要 " + machine.coin + " 币");
            }
            user.balance -= machine.coin;
            dolls.won(String.valueOf(user.userId), machine.machineNo());
            return null;
        });
        s.route("POST", "front/memberSign/insertWechatMember", r -> {
            wechatMembers.add(r.user().userId);
            return null;
        });
        s.route("POST", "front/memberSign/queryWechatMember", r -> {
            if (!wechatMembers.contains(r.user().userId)) {
                throw new BackendServer.Fail("1", "未添加官微");
            }
            return null;
        });
        // Invitations are not kept here, so no member has invited anyone yet.
        s.route("POST", "front/memberSign/queryInviteMember", r -> {
            r.user();
            throw new BackendServer.Fail("1", "暂无邀请记录");
        });
    }
}
