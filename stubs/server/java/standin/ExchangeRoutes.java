// Stand-in backend's exchange-room endpoints: exchanging coins for a doll.
package standin;

public final class ExchangeRoutes {

    private ExchangeRoutes() {
    }

    static void register(BackendServer s) {
        State st = s.state;
        GameServer.Backend dolls = ClawRoutes.backend(st);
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
            user.book("兑换" + machine.name, -machine.coin);
            dolls.grabbed(String.valueOf(user.userId), machine.machineNo(), true);
            return null;
        });
    }
}
