// Stand-in for the channel SDK's verification and order server that AnyChannel posts to
// (accountverify.php, ordercreate.php, ordercallback.php, orderstatus.php under the root URL in the
// app's config), reached through the app's HTTP proxy setting and so routed by path, whatever host
// the config names. Form fields: data (JSON encrypted with the project's Security and the platform
// key), pid, v. The key is read at run time from the app's own config through AnyChannelParamUtil.
// A login is verified against the publisher stand-in's user tokens; an order is paid once the
// publisher verified its Google Play purchase.

import com.mireto.quickey.security.Security;
import com.mireto.quickey.utils.AnyChannelParamUtil;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ChannelServer {

    private static final class Order {
        final String id;
        final String uid;
        final String pid;
        String porder = "";
        String amount = "0";
        String pstatus = "0";
        String ptime = "null";
        String gstatus = "0";
        String gtime = "null";

        Order(String id, String uid, String pid) {
            this.id = id;
            this.uid = uid;
            this.pid = pid;
        }
    }

    private final String key = AnyChannelParamUtil.getKKEY(AnyChannelParamUtil.getRootObject());
    private final PublisherServer publisher;
    private final Map<String, String> verifiedUsers = new HashMap<String, String>();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private int nextOrder = 1;

    ChannelServer(PublisherServer publisher) {
        this.publisher = publisher;
    }

    synchronized boolean handle(HttpExchange ex, String host, String path, Map<String, String> p) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!name.equals("accountverify.php") && !name.equals("ordercreate.php")
                && !name.equals("ordercallback.php") && !name.equals("orderstatus.php")) {
            return false;
        }
        String plain = Security.decryption(key, p.get("data"), null);
        JSONObject data;
        try {
            data = plain == null ? null : new JSONObject(plain);
        } catch (JSONException e) {
            data = null;
        }
        String pid = p.get("pid");
        if (data == null) {
            return answer(ex, -1, "data 无法解密", null);
        } else if (StandInServers.empty(pid)) {
            return answer(ex, -2, "缺少渠道 pid", null);
        }
        String uid = data.optString("uid");
        if (name.equals("accountverify.php")) {
            PublisherServer.Account a = publisher.userOfToken(data.optString("token"));
            if (a == null || !a.uid.equals(uid)) {
                return answer(ex, -3, "token 无效", null);
            }
            verifiedUsers.put(uid, pid);
            return answer(ex, 1, "ok", Security.encryption(key, StandInServers.json("uid", a.uid, "username", a.accId,
                    "nickname", a.accId, "token", data.optString("token"), "email", a.email, "avatar", "").toString(), null));
        } else if (name.equals("ordercreate.php")) {
            if (!pid.equals(verifiedUsers.get(uid))) {
                return answer(ex, -4, "用户未登录验证", null);
            }
            Order o = new Order("Q" + System.currentTimeMillis() + String.format("%04d", nextOrder++), uid, pid);
            orders.put(o.id, o);
            URI base = ex.getRequestURI().getHost() != null ? ex.getRequestURI()
                    : URI.create("http://" + StandInServers.host(ex) + ex.getRequestURI());
            return answer(ex, 1, "ok", Security.encryption(key, StandInServers.json("order", o.id,
                    "paycallback", base.resolve("ordercallback.php").toString()).toString(), null));
        }
        Order o = orders.get(data.optString("order"));
        if (o == null) {
            return answer(ex, -5, "订单不存在", null);
        } else if (name.equals("orderstatus.php")) {
            return answer(ex, 1, "ok", Security.encryption_tg(key, StandInServers.json("order", o.id, "porder", o.porder,
                    "amount", o.amount, "pstatus", o.pstatus, "ptime", o.ptime, "gstatus", o.gstatus,
                    "gtime", o.gtime).toString(), null));
        } else if (!o.uid.equals(uid)) {
            return answer(ex, -6, "订单不属于此用户", null);
        } else if ("1".equals(data.optString("status")) && !publisher.isPaid(data.optString("porder"))) {
            return answer(ex, -7, "平台订单未支付", null);
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        o.porder = data.optString("porder");
        o.amount = data.optString("amount");
        o.pstatus = data.optString("status");
        o.ptime = now;
        // The game side takes the order as soon as the channel server has it.
        o.gstatus = o.pstatus;
        o.gtime = now;
        return answer(ex, 1, "ok", null);
    }

    private static boolean answer(HttpExchange ex, int code, String msg, String data) throws IOException {
        JSONObject o = StandInServers.json("code", code, "msg", msg);
        if (data != null) {
            StandInServers.put(o, "data", data);
        }
        return StandInServers.sendJson(ex, o);
    }
}
