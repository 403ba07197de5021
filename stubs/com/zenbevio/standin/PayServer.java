// Stand-in for the card pay server (a billing service that cannot be had here) on 127.0.0.1: keeps the cards it is given, issues SMS codes, answers unpaid unless set to pay.
package com.zenbevio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.zenbevio.secure.task.BasePayTask.RET_NEED_INFO;
import static com.zenbevio.secure.task.BasePayTask.RET_SMS_SENT;
import static com.zenbevio.secure.task.BasePayTask.RET_SUCCESS;

/**
 * Answers the requests BasePayTask posts (point the setting BasePayTask.PAY_SERVER_URL at
 * {@link #url()}): "sms", or "pay" without a code, checks the phone and the info the card needs and
 * sends a fresh code; "pay" with a code checks it; "bind_mobile" changes the card's phone.
 */
public class PayServer {
    /** Card id to {bound phone, fields the card needs (add_pay_para, comma separated, or "")}. */
    private final Map<String, String[]> cards = new HashMap<String, String[]>();
    private final Map<String, String> issued = new HashMap<String, String>();
    private final Map<String, List<String>> sms = new HashMap<String, List<String>>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private boolean pay;

    public PayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Gives the server a card, or changes it. */
    public synchronized void card(String cardId, String phone, String addPayPara) {
        cards.put(cardId, new String[]{phone, addPayPara});
    }

    /** Lets a correct code pay. */
    public synchronized void setPay(boolean pay) {
        this.pay = pay;
    }

    /** The codes sent to a phone, oldest first (the test plays the phone). */
    public synchronized List<String> codes(String phone) {
        List<String> codes = sms.get(phone);
        return codes == null ? new ArrayList<String>() : new ArrayList<String>(codes);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            answer = answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            answer = ret("700001", "Bad request");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized JSONObject answer(JSONObject request) throws JSONException {
        String cardId = request.optString("card_id");
        String[] card = cards.get(cardId);
        if (card == null) {
            return ret("700100", "Unknown card");
        }
        String phone = request.optString("bind_mobile");
        String code = request.optString("sms_code");
        String action = request.optString("action");
        if ("bind_mobile".equals(action)) {
            card[0] = phone;
            return ret(RET_SUCCESS, "Phone changed");
        }
        if ("sms".equals(action) || code.isEmpty()) {
            if (!card[0].equals(phone)) {
                return ret("700315", "The card's phone is not " + phone);
            }
            if (!card[1].isEmpty() && !"1".equals(request.optString("flag"))) {
                return ret(RET_NEED_INFO, "More pay info needed").put("add_pay_para", card[1]);
            }
            String fresh = String.format("%06d", random.nextInt(1000000));
            issued.put(cardId, fresh);
            if (!sms.containsKey(phone)) {
                sms.put(phone, new ArrayList<String>());
            }
            sms.get(phone).add(fresh);
            return ret(RET_SMS_SENT, "Code sent");
        }
        if (!code.equals(issued.get(cardId))) {
            return ret("700316", "Wrong SMS code");
        }
        issued.remove(cardId);
        return pay ? ret(RET_SUCCESS, "Paid") : ret("700400", "Not paid: this pay server is not set to pay");
    }

    private static JSONObject ret(String code, String msg) {
        try {
            return new JSONObject().put("ret_code", code).put("ret_msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
