/*
 * Stand-in for the SDK server's OAID certificate service (open/v4/tools/get_oaid_cert), which hands
 * an app the certificate the MSA OAID SDK takes in InitCert: it issues a self-signed X.509
 * certificate for the package it is asked for (made with the JDK's keytool) and keeps it for the
 * server's life. It is not the real service.
 */
package standin;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class DeviceIdRoutes {
    private static final Map<String, String> certByPackage = new HashMap<>();

    private DeviceIdRoutes() {
    }

    static void register(StandInServer server) {
        synchronized (certByPackage) {
            certByPackage.clear();
        }
        server.route("open/v4/tools/get_oaid_cert", r -> {
            String packageName = new JSONObject(r.body).optString("packageName");
            if (!packageName.matches("[\\w.]+")) {
                return new JSONObject().put("result", SdkServerRoutes.fail(1, "packageName is required"));
            }
            return new JSONObject().put("result", SdkServerRoutes.ok().put("OAIDCertInfo", cert(packageName)));
        });
    }

    private static String cert(String packageName) throws Exception {
        synchronized (certByPackage) {
            String pem = certByPackage.get(packageName);
            if (pem == null) {
                File dir = Files.createTempDirectory("oaid-cert").toFile();
                String store = new File(dir, "cert.p12").getPath();
                keytool("-genkeypair", "-keyalg", "EC", "-groupname", "secp256r1", "-alias", "oaid", "-dname", "CN=" + packageName,
                        "-validity", "365", "-storetype", "PKCS12", "-keystore", store, "-storepass", "standin");
                pem = keytool("-exportcert", "-rfc", "-alias", "oaid", "-keystore", store, "-storepass", "standin");
                certByPackage.put(packageName, pem);
            }
            return pem;
        }
    }

    private static String keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IllegalStateException("keytool: " + out);
        return out;
    }
}
