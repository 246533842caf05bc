// Stand-in for the statistics server at AnyChannel's COUNT_URL (msyn.mobimirage.com, plain HTTP):
// syn/api/status/index.php tells the app whether to count (status "1" for the app key in the app's
// own config and a channel), and the reports to syn/api/{device,game,app,health,network}/index.php
// are decrypted with the project's Security and the platform key and kept in memory.

import com.mireto.quickey.security.Security;
import com.mireto.quickey.utils.AnyChannelParamUtil;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

class StatisticsServer {

    private static final String HOST = "msyn.mobimirage.com";
    private static final Pattern PATH = Pattern.compile("/syn/api/(\\w+)/index\\.php");
    private static final List<String> REPORTS = Arrays.asList("device", "game", "app", "health", "network");

    private final JSONObject root = AnyChannelParamUtil.getRootObject();
    private final String appKey = AnyChannelParamUtil.getAPPKEY(root);
    private final String key = AnyChannelParamUtil.getKKEY(root);
    private final List<String> received = new ArrayList<String>();

    synchronized boolean handle(HttpExchange ex, String host, String path, Map<String, String> p) throws IOException {
        Matcher m = PATH.matcher(path);
        if (!host.equalsIgnoreCase(HOST) || !m.matches()) {
            return false;
        }
        String kind = m.group(1);
        boolean ok;
        if (kind.equals("status")) {
            ok = appKey != null && appKey.equals(p.get("id")) && !StandInServers.empty(p.get("channel"));
        } else if (REPORTS.contains(kind)) {
            String plain = Security.decryption(key, p.get("data"), null);
            ok = plain != null;
            if (ok) {
                received.add(kind + " " + plain);
                System.out.println("  " + kind + " report #" + received.size() + ": " + plain);
            }
        } else {
            return false;
        }
        return StandInServers.sendJson(ex, StandInServers.json("status", ok ? "1" : "0"));
    }
}
