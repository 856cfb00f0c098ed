/*
 * Stand-in for the auth server (an outside server that can't be had here), on the JDK's own HTTP
 * server on loopback. It answers the SDK's three APIs from what it is sent: the game's settings from
 * its own fields (auth required by default), a real-name check of the name and the 18-character ID
 * card number (check character and birth date) giving adult or minor, and a minor's remaining play
 * time from its clock and play window (by default Friday to Sunday, 20:00-21:00). Tests start it
 * and may set its fields.
 */
package authserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class AuthServerStub {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    public String needAuth = "force_auth";
    public boolean useThird = false;
    public String framePkg = "";
    public String visitorNotice = "";
    public String teenagerNotice = "";
    public Set<DayOfWeek> playDays = EnumSet.of(DayOfWeek.FRIDAY, DayOfWeek.SATURDAY, DayOfWeek.SUNDAY);
    public LocalTime playStart = LocalTime.of(20, 0);
    public LocalTime playEnd = LocalTime.of(21, 0);
    public Clock clock = Clock.systemDefaultZone();
    /** The api names received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private HttpServer server;

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The check character of an ID card number from its first 17 digits. */
    public static char checkChar(String first17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring(1);
        requests.add(api);
        byte[] body;
        try {
            JSONObject params = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject answer = new JSONObject().put("isSuccess", true).put("code", 200).put("msg", "ok");
            switch (api) {
                case "v3.sdk.getGameAuthSetting":
                    answer.put("results", new JSONObject().put("needAuth", needAuth).put("useThird", useThird)
                            .put("framePkg", framePkg).put("visitorNotice", visitorNotice)
                            .put("teenagerNotice", teenagerNotice));
                    break;
                case "v3.sdk.addSdkAuth":
                    answer.put("results", checkRealName(params));
                    break;
                case "v3.sdk.getRemainTime":
                    answer.put("results", remainTime());
                    break;
                default:
                    answer.put("isSuccess", false).put("code", 404).put("msg", "unknown api " + api);
            }
            body = new JSONObject().put(api, answer).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject checkRealName(JSONObject params) throws JSONException {
        String realName = params.optString("real_name");
        String idCard = params.optString("id_card_number");
        if (params.optBoolean("encode")) {
            realName = new String(Base64.getDecoder().decode(realName), StandardCharsets.UTF_8);
            idCard = new String(Base64.getDecoder().decode(idCard), StandardCharsets.UTF_8);
        }
        LocalDate today = LocalDate.now(clock);
        LocalDate birthday = null;
        if (idCard.matches("\\d{17}[\\dX]") && checkChar(idCard) == idCard.charAt(17)) {
            try {
                birthday = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (RuntimeException ignore) {
            }
        }
        if (realName.trim().isEmpty() || birthday == null || birthday.isAfter(today)) {
            return new JSONObject().put("status", 2).put("authStatus", "auth_failed")
                    .put("authMsg", "姓名或身份证号码无效");
        }
        boolean adult = Period.between(birthday, today).getYears() >= 18;
        return new JSONObject().put("status", 1).put("authMsg", "")
                .put("authStatus", adult ? "auth_sucess_adult" : "auth_sucess_teenage")
                .put("birthday", idCard.substring(6, 14));
    }

    private JSONObject remainTime() throws JSONException {
        LocalDateTime now = LocalDateTime.now(clock);
        LocalTime time = now.toLocalTime();
        if (playDays.contains(now.getDayOfWeek()) && !time.isBefore(playStart) && time.isBefore(playEnd)) {
            return new JSONObject().put("playState", 1).put("time", Duration.between(time, playEnd).toMillis());
        }
        return new JSONObject().put("playState", 0).put("time", 0);
    }
}
