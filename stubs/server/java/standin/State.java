// Stand-in backend's in-memory data: members, sessions, SMS codes, machines and datadict values.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class State {

    /** A member; its lists hold JSON-shaped records that the routes of each area fill. */
    public static class User {
        public final int userId;
        public final String phone;
        public String userName;
        public String headImage = "images/head.png";
        public int balance = 100;
        public int sendamount;
        public final List<Map<String, Object>> dolls = new ArrayList<>();
        public final List<Map<String, Object>> addresses = new ArrayList<>();
        public final List<Map<String, Object>> orders = new ArrayList<>();
        public final List<Map<String, Object>> catchRecords = new ArrayList<>();
        public final List<Map<String, Object>> ledger = new ArrayList<>();

        /** Adds amount (below 0: spent) to the balance and writes its coin-ledger row, newest first. */
        public void book(String name, int amount) {
            balance += amount;
            ledger.add(0, MeRoutes.entry(amount > 0 ? 1 : 2, name, Math.abs(amount), now()));
        }

        /** Takes shipped or converted dolls out of the list and marks their catch records as sent. */
        public void sent(List<Map<String, Object>> gone) {
            dolls.removeAll(gone);
            for (Map<String, Object> doll : gone) {
                for (Map<String, Object> record : catchRecords) {
                    if (record.get("id").equals(doll.get("id"))) {
                        record.put("isSend", "SEND");
                    }
                }
            }
        }

        /** A caught doll as front/memberDoll/myDoll lists it; diamonds is what converting it pays. */
        public Map<String, Object> addDoll(String machineName, String machineImage, int diamonds) {
            Map<String, Object> doll = new LinkedHashMap<>();
            doll.put("id", nextId());
            doll.put("machineName", machineName);
            doll.put("machineImage", machineImage);
            doll.put("diamonds", diamonds);
            dolls.add(doll);
            return doll;
        }

        User(int userId, String phone) {
            this.userId = userId;
            this.phone = phone;
            this.userName = "玩家" + phone.substring(Math.max(0, phone.length() - 4));
        }

        /** As personalCenter and login answer: PersonalBean's and play's UserInfoBean's fields. */
        public Map<String, Object> personal() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", userId);
            m.put("userName", userName);
            m.put("headImage", headImage);
            m.put("balance", balance);
            m.put("sendamount", sendamount);
            m.put("deviceNo", String.valueOf(userId));
            m.put("msg", "");
            m.put("msgtime", 0);
            m.put("total", 0);
            return m;
        }
    }

    /** A machine room; tags are the home tabs (top_tag values) it is listed under. */
    public static class Machine {
        public final int id;
        public final String name;
        public final int coin;
        public final String tags;
        public String status = "FREE";
        /** The front camera's crop fractions (frontCameraAdjustJson): up, down, left, right. */
        public float[] frontAdjust = new float[4];

        Machine(int id, String name, int coin, String tags) {
            this.id = id;
            this.name = name;
            this.coin = coin;
            this.tags = tags;
        }

        public String machineNo() {
            return String.format("M%03d", id);
        }

        public String imagePath() {
            return "images/doll" + id + ".png";
        }

        /** As the room lists answer (DollBean). */
        public Map<String, Object> doll() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("machineId", id);
            m.put("name", name);
            m.put("coin", coin);
            m.put("status", status);
            m.put("imagePath", imagePath());
            m.put("machineNo", machineNo());
            m.put("newFrontStreamKeyFull", "rtmp://203.0.113.10:8080/live/" + machineNo() + "_front");
            m.put("newSideStreamKeyFull", "rtmp://203.0.113.10:8080/live/" + machineNo() + "_side");
            return m;
        }

        /** As front/machine/{id} answers (MachineDetailBean). */
        public Map<String, Object> detail() {
            Map<String, Object> m = doll();
            Map<String, Float> adjust = new LinkedHashMap<>();
            Map<String, Float> front = new LinkedHashMap<>();
            String[] sides = {"up", "down", "left", "right"};
            for (int i = 0; i < sides.length; i++) {
                adjust.put(sides[i], 0f);
                front.put(sides[i], frontAdjust[i]);
            }
            m.put("size", "30cm");
            m.put("onlookers", 0);
            m.put("dollPicture", Arrays.asList("http://203.0.113.10:8000/" + imagePath()));
            m.put("newFrontCameraUrl", machineNo() + "_front");
            m.put("newSideCameraUrl", machineNo() + "_side");
            m.put("frontCameraUrl", m.get("newFrontStreamKeyFull"));
            m.put("sideCameraUrl", m.get("newSideStreamKeyFull"));
            m.put("frontCameraAdjustJson", front);
            m.put("sideCameraAdjustJson", adjust);
            m.put("voList", new ArrayList<>());
            return m;
        }
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Machine> machines = new LinkedHashMap<>();
    public final Map<String, String> datadicts = new ConcurrentHashMap<>();
    /** Session id (the platform-portal-sid cookie) to member id. */
    public final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    /** The last code sent to each phone number. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private static final java.util.concurrent.atomic.AtomicInteger lastId = new java.util.concurrent.atomic.AtomicInteger();

    /** A new id for a doll, address or order record. */
    public static int nextId() {
        return lastId.incrementAndGet();
    }

    public State() {
        for (Machine m : new Machine[]{
                new Machine(1, "草莓熊公仔", 10, "一元,热门"),
                new Machine(2, "皮卡丘抱枕", 20, "热门"),
                new Machine(3, "小黄鸭", 10, "一元"),
                new Machine(4, "欢乐推币机", 5, "推币"),
                new Machine(5, "小熊玩偶（兑换）", 100, "兑换")}) {
            machines.put(m.id, m);
        }
        datadicts.put("top_tag_zhuawawa11", "一元,热门,推币,兑换");
        datadicts.put("top_tag_zhuawawa10", "一元,热门,推币,兑换");
        datadicts.put("banner_img_zhuawawa_lb", "images/banner1.png,images/banner2.png");
        datadicts.put("banner_link_zhuawawa_lb", "http://203.0.113.10:8000/images/banner1_detail.png,http://203.0.113.10:8000/images/banner2_detail.png");
        datadicts.put("video_ip", "203.0.113.10");
        datadicts.put("wechat", "fuhao_official,fuhao_service");
        datadicts.put("vivo_open_yinliu_lb", "0");
        datadicts.put("playing_note", "每局按房间价格扣币，抓中的娃娃在“我的娃娃”里申请发货或兑换。");
        datadicts.put("tuibiji_shuoming", "投币推动平台上的金币，掉落的金币计入余额。");
        datadicts.put("pic_kefu_erweima_lb", "images/kefu.png");
        datadicts.put("pic_exchange_role", "images/exchange_role.png");
        datadicts.put("pic_offline_machine", "images/offline_machine.png");
    }

    /** Sends (keeps) a new 6-digit code for the phone. */
    public String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** The member with that phone number, made on first login. */
    public User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return newUser(phone);
    }

    /** A new member under an unused id. */
    public User newUser(String phone) {
        User user = new User(users.isEmpty() ? 10001 : java.util.Collections.max(users.keySet()) + 1, phone);
        users.put(user.userId, user);
        return user;
    }

    /** Now, as records and ledger rows give their time. */
    public static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }
}
