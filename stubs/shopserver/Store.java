/*
 * Keeps all state in memory behind one lock. reset() rebuilds that state from the seed JSON, so
 * every test starts from the same users, items and areas. Each path answers either with a data
 * object or with a Refusal that carries a code and a message. Ids for new addresses, orders and
 * cart rows added by a test come from one counter that starts at 5001.
 */
package shopserver;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the shop's HTTP API server: its state in memory, seeded from seed.json, and the
 * answer of every HttpApi path, computed from what the app sent.
 */
class Store {

    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Link {
        long id;
        String name, img, url;
    }

    static class Item {
        long id, sku, price;
        Long activityPrice;
        String title, pic;
    }

    static class Area {
        long id;
        String name;
        List<Area> sub;
    }

    static class User {
        long id, areaCodeId, balance, income;
        Long inviter;
        int level, score;
        String phone, wx, nick, inviteCode, accName, accId, account, signDay;
    }

    static class Seed {
        String appId, payKey, categoryTitle;
        Map<String, String> service;
        List<Link> categories, banners, entries, newEntry;
        Link midBanner;
        List<String> news;
        List<Item> items;
        List<User> users;
        List<Area> areas;
    }

    static class Row {
        long id, userId, itemId;
        int num;
    }

    static class Addr {
        long id, userId, areaCodeId;
        String name, phone, detail;
    }

    static class Order {
        long id, userId, total, paidAt;
        List<Row> lines;
        boolean paid;
    }

    private final String seedJson;
    private final String host;
    private final SecureRandom random = new SecureRandom();
    private Seed seed;
    private Map<Long, Item> items;
    private Map<Long, Area> areas;
    private Map<Long, Long> parents;
    private Map<String, Long> tokens;
    private Map<String, String> codes;
    private List<Row> cart;
    private List<Addr> addrs;
    private List<Order> orders;
    private long nextId;

    Store(String seedJson, String host) {
        this.seedJson = seedJson;
        this.host = host;
        reset();
    }

    synchronized void reset() {
        seed = new Gson().fromJson(seedJson, Seed.class);
        items = new LinkedHashMap<>();
        for (Item it : seed.items) items.put(it.id, it);
        areas = new HashMap<>();
        parents = new HashMap<>();
        addAreas(0, seed.areas);
        tokens = new HashMap<>();
        codes = new HashMap<>();
        cart = new ArrayList<>();
        addrs = new ArrayList<>();
        orders = new ArrayList<>();
        nextId = 5001;
    }

    private void addAreas(long parent, List<Area> list) {
        if (list == null) return;
        for (Area a : list) {
            areas.put(a.id, a);
            parents.put(a.id, parent);
            addAreas(a.id, a.sub);
        }
    }

    synchronized Object handle(String path, Map<String, List<String>> p, String token) {
        final User me = token == null || !tokens.containsKey(token) ? null : byId(tokens.get(token));
        switch (path) {
            case "smsCode/send":
                return sendSms(str(p, "phone"), num(p, "type", 1));
            case "user/login":
                return login(p);
            case "user/register":
                return register(p);
            case "user/getAreaCodeList":
                return m("list", areaList(num(p, "parentId", 0)));
            case "page/index":
                return home(me, (int) num(p, "pageSize", 20), (int) num(p, "offset", 0));
            case "page/customerService":
                Map<String, String> s = seed.service;
                return m("customerServiceNick", s.get("nick"), "customerServiceAvatar", img(s.get("avatar")),
                        "customerServiceAddress", "微信号：" + s.get("wechat") + "  电话：" + s.get("phone"), "qrCode", img(s.get("qr")));
            case "config/init":
                return m("check", me != null && orders.stream().anyMatch(o -> o.userId == me.id && o.paid));
        }
        if (me == null) throw new Refusal(101, "请先登录");
        switch (path) {
            case "page/shoppingCart":
                return m("list", slice(mine(cart, r -> r.userId == me.id), p).stream().map(r -> {
                    Map<String, Object> pro = line(r);
                    pro.put("id", r.id);
                    pro.put("itemId", r.itemId);
                    pro.put("imgsList", Collections.singletonList(pro.remove("img")));
                    return pro;
                }).collect(Collectors.toList()));
            case "order/updateShoppingCart":
                Row row = one(cart, r -> r.userId == me.id && r.id == num(p, "id", -1), "购物车中没有该商品");
                long n = num(p, "num", 1), type = num(p, "type", 0);
                if (type == 1) row.num += n;
                else if (type == 2) row.num = (int) Math.max(1, row.num - n);
                else throw new Refusal(400, "参数错误：type");
                return null;
            case "order/delShoppingCart":
                List<Long> ids = ids(p, "ids");
                cart.removeIf(r -> r.userId == me.id && ids.contains(r.id));
                return null;
            case "user/getAddressList":
                return m("list", slice(mine(addrs, a -> a.userId == me.id), p).stream().map(a -> m("id", a.id, "userId", a.userId,
                        "name", a.name, "phone", a.phone, "detail", a.detail, "areaCodeId", a.areaCodeId, "comment", comment(a)))
                        .collect(Collectors.toList()));
            case "user/addAddress":
                Addr added = new Addr();
                added.id = nextId++;
                added.userId = me.id;
                fillAddress(added, p);
                addrs.add(added);
                return null;
            case "user/updateAddress":
                fillAddress(address(me, num(p, "id", -1)), p);
                return null;
            case "user/delAddress":
                addrs.remove(address(me, num(p, "id", -1)));
                return null;
            case "order/init":
                List<Row> lines = lines(me, p);
                return m("list", lines.stream().map(this::line).collect(Collectors.toList()), "totalPrice", String.valueOf(total(lines)));
            case "order/create":
                return createOrder(me, p);
            case "order/pay":
                return pay(one(orders, o -> o.userId == me.id && o.id == num(p, "id", -1), "订单不存在"));
            case "page/my":
                return myPage(me);
            case "user/getMyFund":
            case "user/myAccount":
                return m("id", me.id, "name", me.accName, "account", me.account, "fundSum", String.valueOf(me.balance),
                        "score", me.score, "beans", me.score, "scoreUrl", h5("my/score"), "fundSumUrl", h5("my/fundDetail"));
            case "user/addMyUserAccount":
                if (str(p, "name").isEmpty() || str(p, "identification").isEmpty() || str(p, "account").isEmpty())
                    throw new Refusal(400, "请填写完整的提现账号信息");
                me.accName = str(p, "name");
                me.accId = str(p, "identification");
                me.account = str(p, "account");
                return null;
            case "user/fundWithdraw":
                long amount = num(p, "amount", 0);
                if (amount < 10000) throw new Refusal(400, "提现金额不能少于100元");
                if (amount > me.balance) throw new Refusal(400, "提现金额超出余额");
                // Withdrawal only lowers the balance; no payout is made and no record of it is
                // kept.
                me.balance -= amount;
                return null;
            case "user/getMyInvite":
                return m("code", me.inviteCode, "url", img("qr-" + me.inviteCode), "img", img("share-bg"));
            default:
                throw new Refusal(404, "no such path: " + path);
        }
    }

    // ---- accounts ----

    private Object sendSms(String phone, long type) {
        if (!phone.matches("1\\d{10}")) throw new Refusal(400, "请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "#" + type, code);
        codes.put(phone, code);
        // No SMS is sent: the code is only printed to standard output and kept in memory, so tests
        // read it through lastSmsCode.
        System.out.println("[sms] " + phone + " type " + type + " code " + code);
        return null;
    }

    private void checkCode(String phone, int type, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone + "#" + type))) throw new Refusal(400, "验证码错误");
        codes.remove(phone + "#" + type);
    }

    private Object login(Map<String, List<String>> p) {
        User u;
        if (num(p, "type", 1) == 1) {
            String phone = str(p, "phoneNo");
            checkCode(phone, 1, str(p, "msgCode"));
            u = find(x -> phone.equals(x.phone));
            if (u == null) {
                u = newUser("用户" + phone.substring(7));
                u.phone = phone;
            }
        } else {
            // The WeChat code is used directly as the user's key and is not exchanged with WeChat
            // for an identity, so the same code always finds the same user.
            String wx = str(p, "code");
            if (wx.isEmpty()) throw new Refusal(400, "微信授权失败");
            u = find(x -> wx.equals(x.wx));
            if (u == null) {
                u = newUser("微信用户");
                u.wx = wx;
            }
        }
        boolean done = u.phone != null && u.inviteCode != null && areas.containsKey(u.areaCodeId);
        return m("isPhone", u.phone != null, "isInvite", u.inviteCode != null, "isAreaCode", areas.containsKey(u.areaCodeId),
                "userId", u.id, "nick", u.nick, "token", done ? newToken(u) : null);
    }

    private User newUser(String nick) {
        User u = new User();
        u.id = seed.users.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
        u.nick = nick;
        u.level = 1;
        seed.users.add(u);
        return u;
    }

    private Object register(Map<String, List<String>> p) {
        // no known userId: a new user from the register link, added once every check has passed
        User known = byId(num(p, "userId", -1)), u = known == null ? new User() : known;
        String phone = str(p, "phoneNo");
        if (u.phone == null) {
            if (!phone.matches("1\\d{10}")) throw new Refusal(400, "请输入正确的手机号");
            if (find(x -> phone.equals(x.phone)) != null) throw new Refusal(400, "该手机号已注册");
        }
        User up = find(x -> x.inviteCode != null && x.inviteCode.equalsIgnoreCase(str(p, "inviteCode")));
        if (u.inviteCode == null && (up == null || up == u)) throw new Refusal(400, "邀请码无效");
        long area = num(p, "areaCodeId", 0);
        if (!areas.containsKey(u.areaCodeId) && !areas.containsKey(area)) throw new Refusal(400, "请选择城市信息");
        if (u.phone == null) {
            checkCode(phone, 2, str(p, "msgCode"));
            u.phone = phone;
        }
        if (known == null) {
            u = newUser("用户" + phone.substring(7));
            u.phone = phone;
        }
        if (u.inviteCode == null) {
            u.inviter = up.id;
            u.inviteCode = "CK" + (1000 + u.id);
        }
        if (!areas.containsKey(u.areaCodeId)) u.areaCodeId = area;
        return m("token", newToken(u));
    }

    private String newToken(User u) {
        String token = new BigInteger(128, random).toString(16);
        tokens.put(token, u.id);
        return token;
    }

    // ---- home ----

    private Object home(User me, int pageSize, int offset) {
        long now = System.currentTimeMillis();
        List<Object> news = new ArrayList<>();
        for (int i = 0; i < seed.news.size(); i++) {
            User u = seed.users.get(i % seed.users.size());
            news.add(m("icon", img("news-icon"), "avatar", img("avatar-" + u.id), "info", seed.news.get(i),
                    "time", now - (i + 1) * 7 * 60000L, "userId", u.id, "url", h5("news/" + (i + 1))));
        }
        List<Item> all = new ArrayList<>(items.values());
        List<Object> pageItems = new ArrayList<>();
        for (int i = Math.max(0, offset); i < Math.min(all.size(), offset + pageSize); i++) {
            List<Object> group = new ArrayList<>();
            for (int k = 0; k < 6; k++) group.add(item(all.get((i + k) % all.size())));
            pageItems.add(m("img", img("topic-" + (i + 1)), "appUrl", h5("topic/" + (i + 1)), "list", group));
        }
        String today = LocalDate.now().toString();
        boolean sign = me != null && !today.equals(me.signDay);
        if (sign) me.signDay = today;
        return m("bannerList", links(seed.banners, "url"), "entryList", links(seed.entries, "url"), "newEntry", links(seed.newEntry, "appUrl"),
                "categoryList", links(seed.categories, "url"), "categoryTitle", seed.categoryTitle, "midBanner", link(seed.midBanner, "url"),
                "newsList", news, "pageItem", pageItems, "score", me == null ? null : String.valueOf(me.score), "sign", sign);
    }

    private List<Object> links(List<Link> list, String urlKey) {
        return list.stream().map(l -> link(l, urlKey)).collect(Collectors.toList());
    }

    private Map<String, Object> link(Link l, String urlKey) {
        return m("id", l.id, "name", l.name, "img", img(l.img), urlKey, h5(l.url));
    }

    private Map<String, Object> item(Item it) {
        return m("id", it.id, "title", it.title, "imgList", Collections.singletonList(img(it.pic)), "firstImg", img(it.pic),
                "detailImgList", Collections.singletonList(img(it.pic + "-detail")), "url", h5("item/" + it.id), "appUrl", h5("items"),
                "itemSkuDTOS", Collections.singletonList(m("price", String.valueOf(it.price), "activityPrice", activity(it),
                        "income", String.valueOf(price(it) / 10))));
    }

    // ---- cart, addresses, orders ----

    private Map<String, Object> line(Row r) {
        Item it = items.get(r.itemId);
        return m("title", it.title, "price", String.valueOf(it.price), "activityPrice", activity(it), "img", img(it.pic),
                "url", h5("item/" + it.id), "num", r.num);
    }

    private List<Row> lines(User me, Map<String, List<String>> p) {
        if (p.containsKey("shoppingCartIds")) {
            List<Long> ids = ids(p, "shoppingCartIds");
            List<Row> rows = mine(cart, r -> r.userId == me.id && ids.contains(r.id));
            if (rows.isEmpty()) throw new Refusal(400, "请选择商品");
            return rows;
        }
        Item it = items.get(num(p, "itemId", -1));
        if (it == null || it.sku != num(p, "itemSkuId", -1)) throw new Refusal(400, "商品不存在");
        Row r = new Row();
        r.userId = me.id;
        r.itemId = it.id;
        r.num = (int) num(p, "num", 1);
        if (r.num < 1) throw new Refusal(400, "购买数量有误");
        return Collections.singletonList(r);
    }

    private Object createOrder(User me, Map<String, List<String>> p) {
        List<Row> lines = lines(me, p);
        address(me, num(p, "userAddressId", -1));
        Order o = order(me, lines);
        cart.removeAll(lines);
        Row first = lines.get(0);
        return m("id", o.id, "itemId", first.itemId, "itemSkuId", items.get(first.itemId).sku, "num", first.num);
    }

    private Order order(User me, List<Row> lines) {
        Order o = new Order();
        o.id = nextId++;
        o.userId = me.id;
        o.lines = new ArrayList<>(lines);
        o.total = total(lines);
        orders.add(o);
        return o;
    }

    private Object pay(Order o) {
        if (o.paid) throw new Refusal(400, "订单已支付");
        String nonce = new BigInteger(64, random).toString(16);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // The prepay id is built here from the time and the order id rather than obtained from
        // WeChat Pay, and paying leaves the order unpaid; only markOrderPaid sets paid.
        String prepay = "wx" + time + o.id;
        String sign = "appid=" + seed.appId + "&noncestr=" + nonce + "&package=Sign=WXPay&prepayid=" + prepay
                + "&timestamp=" + time + "&key=" + seed.payKey;
        try {
            sign = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(sign.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return m("pay", m("appId", seed.appId, "nonceStr", nonce, "pkg", "Sign=WXPay", "prepayid", prepay,
                "signType", "MD5", "timeStamp", time, "paySign", sign));
    }

    private Addr address(User me, long id) {
        return one(addrs, a -> a.userId == me.id && a.id == id, "请选择收货地址");
    }

    private void fillAddress(Addr a, Map<String, List<String>> p) {
        if (str(p, "name").isEmpty()) throw new Refusal(400, "请输入收货人姓名");
        if (!str(p, "phoneNo").matches("1\\d{10}")) throw new Refusal(400, "请输入正确的手机号");
        if (str(p, "detail").isEmpty()) throw new Refusal(400, "请输入详细地址");
        if (!areas.containsKey(num(p, "areaCodeId", 0))) throw new Refusal(400, "请选择所在地区");
        a.name = str(p, "name");
        a.phone = str(p, "phoneNo");
        a.detail = str(p, "detail");
        a.areaCodeId = num(p, "areaCodeId", 0);
    }

    private String comment(Addr a) {
        String names = "";
        for (long id = a.areaCodeId; areas.containsKey(id); id = parents.get(id)) names = areas.get(id).name + " " + names;
        return names + a.detail;
    }

    private List<Object> areaList(long parent) {
        List<Area> list = parent == 0 ? seed.areas : areas.containsKey(parent) ? areas.get(parent).sub : null;
        return list == null ? new ArrayList<>()
                : list.stream().map(a -> m("id", a.id, "parentId", parent, "name", a.name)).collect(Collectors.toList());
    }

    // ---- my page ----

    private Object myPage(User me) {
        List<User> team = seed.users.stream().filter(x -> Long.valueOf(me.id).equals(x.inviter)).collect(Collectors.toList());
        List<Order> mine = mine(orders, o -> o.userId == me.id);
        long paid = mine.stream().filter(o -> o.paid).count();
        Area city = areas.get(me.areaCodeId);
        Map<String, Object> r = m("userId", me.id, "nick", me.nick, "avatar", img("avatar-" + me.id), "level", me.level,
                "nextLevel", String.valueOf(Math.min(7, me.level + 1)), "inviteCode", me.inviteCode, "city", city == null ? null : city.name,
                "score", String.valueOf(me.score), "fundSum", String.valueOf(me.balance),
                "sum", String.valueOf(me.income + commission(team, -1)), "todaySum", String.valueOf(commission(team, 0)),
                "yesterdaySum", String.valueOf(commission(team, 1)), "allOrderNum", String.valueOf(mine.size()),
                "waitPayNum", String.valueOf(mine.size() - paid), "waitReceiveNum", String.valueOf(paid), "settleCount", String.valueOf(paid),
                "teamNum", String.valueOf(team.size()),
                "team", team.stream().map(t -> m("nick", t.nick, "avatar", img("avatar-" + t.id))).collect(Collectors.toList()));
        for (String k : new String[]{"helpUrl", "myFundUrl", "centreUrl", "myIncomeUrl", "myTeamUrl", "myIncomeTodayUrl", "myCompanyUrl",
                "waitPayUrl", "fundDetailUrl", "allOrderUrl", "waitReceiveUrl", "myIncomeYesterdayUrl"}) {
            r.put(k, h5("my/" + k.substring(0, k.length() - 3)));
        }
        return r;
    }

    /**
     * A tenth of the team's paid orders, paid daysAgo days ago (any day when daysAgo is negative).
     */
    private long commission(List<User> team, int daysAgo) {
        LocalDate day = LocalDate.now().minusDays(daysAgo);
        return orders.stream().filter(o -> o.paid && team.stream().anyMatch(t -> t.id == o.userId)
                && (daysAgo < 0 || Instant.ofEpochMilli(o.paidAt).atZone(ZoneId.systemDefault()).toLocalDate().equals(day)))
                .mapToLong(o -> o.total / 10).sum();
    }

    // ---- test hooks ----

    synchronized String lastSmsCode(String phone) {
        return codes.get(phone);
    }

    synchronized String tokenFor(String phone) {
        return newToken(user(phone));
    }

    synchronized void markOrderPaid(String phone) {
        User u = user(phone);
        if (mine(orders, o -> o.userId == u.id).isEmpty()) {
            Row r = new Row();
            r.userId = u.id;
            r.itemId = seed.items.get(0).id;
            r.num = 1;
            order(u, Collections.singletonList(r));
        }
        for (Order o : mine(orders, o -> o.userId == u.id && !o.paid)) {
            o.paid = true;
            o.paidAt = System.currentTimeMillis();
        }
    }

    synchronized void addToCart(String phone, long itemId, long itemSkuId, int num) {
        User u = user(phone);
        Item it = items.get(itemId);
        if (it == null || it.sku != itemSkuId || num < 1) throw new IllegalArgumentException("no such item/sku: " + itemId + "/" + itemSkuId);
        List<Row> rows = mine(cart, r -> r.userId == u.id && r.itemId == itemId);
        if (!rows.isEmpty()) {
            rows.get(0).num += num;
            return;
        }
        Row r = new Row();
        r.id = nextId++;
        r.userId = u.id;
        r.itemId = itemId;
        r.num = num;
        cart.add(r);
    }

    synchronized long balanceOf(String phone) {
        return user(phone).balance;
    }

    private User user(String phone) {
        User u = find(x -> phone.equals(x.phone));
        if (u == null) throw new IllegalArgumentException("no user with phone " + phone);
        return u;
    }

    // ---- helpers ----

    private User byId(long id) {
        return find(x -> x.id == id);
    }

    private User find(Predicate<User> test) {
        return seed.users.stream().filter(test).findFirst().orElse(null);
    }

    private static <T> List<T> mine(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).collect(Collectors.toList());
    }

    private static <T> T one(List<T> list, Predicate<T> test, String refusal) {
        return list.stream().filter(test).findFirst().orElseThrow(() -> new Refusal(400, refusal));
    }

    private static <T> List<T> slice(List<T> list, Map<String, List<String>> p) {
        int from = (int) Math.min(list.size(), Math.max(0, num(p, "offset", 0)));
        return list.subList(from, (int) Math.min(list.size(), from + Math.max(0, num(p, "pageSize", 20))));
    }

    private long price(Item it) {
        return it.activityPrice != null ? it.activityPrice : it.price;
    }

    private String activity(Item it) {
        return it.activityPrice == null ? null : String.valueOf(it.activityPrice);
    }

    private long total(List<Row> lines) {
        return lines.stream().mapToLong(r -> price(items.get(r.itemId)) * r.num).sum();
    }

    private String img(String name) {
        return host + "img/" + name + ".png";
    }

    private String h5(String path) {
        return host + "h5/" + path;
    }

    private static String str(Map<String, List<String>> p, String key) {
        List<String> v = p.get(key);
        return v == null || v.isEmpty() ? "" : v.get(0).trim();
    }

    private static long num(Map<String, List<String>> p, String key, long missing) {
        try {
            return str(p, key).isEmpty() ? missing : Long.parseLong(str(p, key));
        } catch (NumberFormatException e) {
            throw new Refusal(400, "参数错误：" + key);
        }
    }

    private static List<Long> ids(Map<String, List<String>> p, String key) {
        List<Long> ids = new ArrayList<>();
        try {
            for (String v : p.getOrDefault(key, Collections.emptyList())) ids.add(Long.parseLong(v.trim()));
        } catch (NumberFormatException e) {
            throw new Refusal(400, "参数错误：" + key);
        }
        return ids;
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }
}
