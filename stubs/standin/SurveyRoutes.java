/*
 * Stand-in for the real-name (anti-addiction) service that com.alritra.survey talks to: the HTTP
 * paths of SdkNetMsgCenter and the service's MQTT broker (Moquette, started here on a free port of
 * this machine). It checks the form of a citizen id (18 characters, birth date, check digit) and a
 * name, keeps which account is verified in which game with which identity, and publishes an
 * account's survey info ({"userId", "verified", "age"}) on the topic anti-addiction://modulus/push
 * after each change and when a client asks on anti-addiction://modulus/pull; every connected
 * client gets it, as the stand-in serves one device. It checks no identity against a register, nor
 * the login token against the SDK server. It is not the real service.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SurveyRoutes {
    private static final String TOPIC_PUSH = "anti-addiction://modulus/push";
    private static final String TOPIC_PULL = "anti-addiction://modulus/pull";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /** The identity (citizen id) of each account of a cloud: "cloudId/userId". */
    private final Map<String, String> identities = new ConcurrentHashMap<>();
    /** The accounts verified in each game: "cloudId/gameId/userId". */
    private final Set<String> verified = ConcurrentHashMap.newKeySet();
    private final Server broker = new Server();

    private SurveyRoutes() {
    }

    static void register(StandInServer server) throws IOException {
        SurveyRoutes service = new SurveyRoutes();
        Properties config = new Properties();
        config.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1");
        config.setProperty(BrokerConstants.PORT_PROPERTY_NAME, "0");
        config.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        config.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        config.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        config.setProperty(BrokerConstants.ENABLE_TELEMETRY_NAME, "false");
        service.broker.startServer(new MemoryConfig(config), List.of(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "survey-pull";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                if (TOPIC_PULL.equals(msg.getTopicName())) {
                    JsonObject pull = JsonParser.parseString(msg.getPayload().toString(StandardCharsets.UTF_8)).getAsJsonObject();
                    if (!pull.get("token").getAsString().isEmpty()) {
                        service.publish(pull.get("cloudId").getAsString(), pull.get("gameId").getAsString(), pull.get("userId").getAsString());
                    }
                }
            }
        }));
        server.onClose(() -> new Thread(service.broker::stopServer, "survey-broker-stop").start()); // it takes seconds
        long bound = System.currentTimeMillis() + 10_000; // the broker learns its port just after it starts
        while (port(service.broker) == 0 && System.currentTimeMillis() < bound) {
            Thread.onSpinWait();
        }

        server.route("/v1/identity/verify", request -> service.answer(request, (game, account) -> {
            if (service.verified.contains(game)) return answer(304, "already verified");
            String fault = fault(request.param("citizenId"), request.param("citizenName"));
            if (fault != null) return answer(1001, fault);
            service.identities.put(account, request.param("citizenId"));
            service.verified.add(game);
            return null;
        }));
        server.route("/v1/identity/interflow", request -> service.answer(request, (game, account) -> {
            if (service.verified.contains(game)) return answer(304, "already verified");
            if (!service.identities.containsKey(account)) return answer(404, "no verified identity in this cloud");
            service.verified.add(game);
            return null;
        }));
        server.route("/v1/identity/reverify", request -> service.answer(request, (game, account) -> {
            if (!service.verified.contains(game)) return answer(303, "not verified");
            String fault = fault(request.param("citizenId"), request.param("citizenName"));
            if (fault != null) return answer(1001, fault);
            service.identities.put(account, request.param("citizenId"));
            return null;
        }));
        System.setProperty("zhxf.url.survey", server.url());
        System.setProperty("zhxf.url.surveyTcp", "tcp://127.0.0.1:" + service.broker.getPort());
    }

    private interface Change {
        /** Changes the service's state and answers null, or refuses with an answer. */
        JsonObject apply(String game, String account);
    }

    /** Checks who asks, applies the change and answers with the account's new survey info, published too. */
    private synchronized JsonObject answer(StandInServer.Request request, Change change) {
        for (String field : new String[]{"cloudId", "gameId", "userId", "token"}) {
            String value = request.param(field);
            if (value == null || value.isEmpty()) return answer(401, "no " + field);
        }
        String cloudId = request.param("cloudId");
        String gameId = request.param("gameId");
        String userId = request.param("userId");
        JsonObject refused = change.apply(cloudId + "/" + gameId + "/" + userId, cloudId + "/" + userId);
        if (refused != null) return refused;
        JsonObject answer = answer(0, "");
        answer.add("data", publish(cloudId, gameId, userId));
        return answer;
    }

    private synchronized JsonObject publish(String cloudId, String gameId, String userId) {
        JsonObject info = new JsonObject();
        info.addProperty("userId", userId);
        boolean isVerified = verified.contains(cloudId + "/" + gameId + "/" + userId);
        info.addProperty("verified", isVerified);
        if (isVerified) {
            info.addProperty("age", age(identities.get(cloudId + "/" + userId)));
        }
        broker.internalPublish(MqttMessageBuilders.publish().topicName(TOPIC_PUSH).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(info.toString(), StandardCharsets.UTF_8)).build(), "survey-service");
        return info;
    }

    private static JsonObject answer(int code, String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("error", error);
        return answer;
    }

    /** What is wrong with the identity, null when its form is good. */
    private static String fault(String citizenId, String name) {
        if (name == null || name.isBlank() || name.length() > 30) return "invalid name";
        if (citizenId == null || !citizenId.matches("\\d{17}[\\dX]")) return "invalid citizen id";
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (citizenId.charAt(i) - '0') * WEIGHTS[i];
        if ("10X98765432".charAt(sum % 11) != citizenId.charAt(17)) return "invalid citizen id check digit";
        try {
            if (birth(citizenId).isAfter(LocalDate.now())) return "invalid citizen id birth date";
        } catch (RuntimeException e) {
            return "invalid citizen id birth date";
        }
        return null;
    }

    private static LocalDate birth(String citizenId) {
        return LocalDate.parse(citizenId.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
    }

    private static int age(String citizenId) {
        return Period.between(birth(citizenId), LocalDate.now()).getYears();
    }

    /** The broker's port, 0 while it is binding (its port map is filled by the binding thread). */
    private static int port(Server broker) {
        try {
            return broker.getPort();
        } catch (java.util.ConcurrentModificationException binding) {
            return 0;
        }
    }
}
