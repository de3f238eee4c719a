/*
 * Builds request payloads through the native PolyBridge methods and turns the outcome into a
 * Result. submit only packages content and returns it Base64-encoded under code 200. submitFull
 * also posts the payload with postBytes, parses the JSON reply and passes its data object back
 * through PolyBridge. When the network step yields nothing, or throws anything other than a JSON
 * error, the encoded payload is returned under 201 so the caller still holds the data.
 */
package com.netease.mobsec.deviceid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.mobsec.xs.network.Result;
import com.netease.mobsec.xs.poly.PolyBridge;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestClient {
    public final Context context;
    public final String url;
    /**
     * Connect and read timeout in milliseconds, clamped by the constructor to the range 500 to
     * 10000.
     */
    public final int timeout;

    public RequestClient(Context context, String url, int timeout) {
        this.context = context;
        this.url = url;
        // For example, 20000 becomes 10000 and 100 becomes 500, while any value from 500 to 9999
        // is kept.
        if (timeout >= 10000) {
            timeout = 10000;
        } else if (timeout < 500) {
            timeout = 500;
        }
        this.timeout = timeout;
    }

    /**
     * Packages content without any network call. An empty content or a null context skips the
     * native call, and a null or empty payload yields code 1000.
     */
    public Result submit(String product, String salt, String content, String extra) {
        byte[] payload = null;

        if (this.context != null && !TextUtils.isEmpty(content)) {
            payload = PolyBridge.aec4f0df9b92(this.context, product, salt, content, extra);
        }

        if (payload == null || payload.length == 0) {
            return Result.fromCode(1000);
        }

        // Flag 10 combines Base64.URL_SAFE (8) and Base64.NO_WRAP (2), giving a single-line
        // URL-safe string.
        String encoded = Base64.encodeToString(payload, 10);
        return new Result(200, encoded);
    }

    /**
     * Packages content the same way as submit, forwarding three flags to the native builder, then
     * sends it and maps the outcome to codes. It returns 1000 for no payload and 1003 for a
     * non-HTTP URL. It returns 201 with the encoded payload when the reply is empty or an
     * exception occurs, and the server's status when that status is not 200. It returns 1005 when
     * the data object converts to nothing and 1002 when the reply is not usable JSON.
     */
    public Result submitFull(String product, String salt, String content, String extra, boolean fastRequest, boolean zipExtra, boolean encryptExtra) {
        byte[] payload = null;

        if (this.context != null && !TextUtils.isEmpty(content)) {
            payload = PolyBridge.aec4f0df9b91(this.context, product, salt, content, extra, fastRequest, zipExtra, encryptExtra);
        }

        if (payload != null && payload.length != 0) {
            try {
                if (!DeviceIdentifier.isHttpUrl(this.url)) {
                    return Result.fromCode(1003);
                } else {
                    String responseBody = this.postBytes(this.url, this.timeout, payload);
                    // postBytes returns null for a non-200 status or any failure, so this branch
                    // covers failed sends as well as empty bodies.
                    if (TextUtils.isEmpty(responseBody)) {
                        String encoded = Base64.encodeToString(payload, 10);
                        return new Result(201, encoded);
                    }
                    JSONObject root = new JSONObject(responseBody);
                    // getInt throws JSONException when the key is absent, and the catch below maps
                    // that to 1002 rather than the generic 201 fallback; that catch must stay
                    // ahead of the Exception catch.
                    int status = root.getInt(decode(new char[]{}, ""));
                    if (status != 200) {
                        return new Result(status, "");
                    }
                    // Only the nested data object is passed on: its compact string form goes to
                    // the native method, and the result is returned with the status.
                    JSONObject dataNode = root.getJSONObject(decode(new char[]{}, ""));
                    String json = dataNode.toString();
                    String ciphertext = "";
                    if (this.context != null && !json.isEmpty()) {
                        ciphertext = PolyBridge.wwy66f7bc987(this.context, json);
                    }
                    if (TextUtils.isEmpty(ciphertext)) {
                        return new Result(1005, "");
                    }

                    return new Result(status, ciphertext);
                }
            } catch (JSONException e) {
                return Result.fromCode(1002);
            } catch (Exception e) {
                String backupEncoded = Base64.encodeToString(payload, 10);
                return new Result(201, backupEncoded);
            }
        } else {
            return Result.fromCode(1000);
        }
    }

    /**
     * Posts the bytes with no proxy, caching off and fixed-length streaming. It returns the body
     * decoded with a charset name from decode. It returns null for a non-200 status, a blank
     * charset name, an unsupported charset or any exception. The connection is disconnected in
     * finally on every path once it is opened.
     */
    public final String postBytes(String target, int timeout, byte[] payload) {
        HttpURLConnection connection = null;

        try {
            URL url = new URL(target);
            connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            if (connection instanceof HttpsURLConnection) {
                SSLContext sslContext = SSLContext.getInstance(decode(new char[]{}, ""));
                // Null key and trust managers make init fall back to the installed defaults, so
                // the factory is set up with the default managers under the protocol name passed
                // to getInstance.
                sslContext.init(null, null, new SecureRandom());
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            }

            connection.setRequestMethod(decode(new char[]{}, ""));
            connection.setRequestProperty(decode(new char[]{}, ""), decode(new char[]{}, ""));
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            // Fixed-length mode declares the body size up front and streams without buffering. The
            // whole array is written once below, so the written length matches.
            connection.setFixedLengthStreamingMode(payload.length);
            DataOutputStream output = new DataOutputStream(connection.getOutputStream());
            output.write(payload);
            output.flush();
            output.close();
            if (connection.getResponseCode() == 200) {
                InputStream inputStream = connection.getInputStream();
                String encoding = decode(new char[]{}, "");
                // the body is only read when the charset name is not blank
                boolean hasEncoding = false;
                for (int i = 0; i < encoding.length(); i++) {
                    if (!Character.isWhitespace(encoding.charAt(i))) {
                        hasEncoding = true;
                        break;
                    }
                }
                if (inputStream != null && hasEncoding) {
                    try {
                        byte[] data = DeviceIdentifier.readAllBytes(inputStream);
                        String responseText = new String(data, encoding);
                        return responseText;
                    } catch (UnsupportedEncodingException e) {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Same shape of in-place transform as ConfigResetReceiver.decode, with other constants in the
     * byte chain. The input array is overwritten and wrapped in the returned string.
     */
    public static String decode(char[] encrypted, String key) {
        int keyLength = key.length();

        for (int i = 0; i < encrypted.length; i++) {
            char current = encrypted[i];

            if (current > 0xFF) {
                current ^= (key.charAt(i % keyLength) & 0xFF);
                current &= 0xFFFF;
            } else {
                current = (char) (((current << 7 | current >> 1) & 0xFF));
                current = (char) ((current + i) & 0xFF);
                current ^= i;
                current &= 0xFF;
                current = (char) ((current + 187) & 0xFF);
                current = (char) (((current >> 1 & 0xFF) ^ (current << 7 & 0xFF)) & 0xFF);
                current = (char) (((current - 69) & 0xFF));
                current = (char) (((current >> 3) & 0xFF | (current << 5 & 0xFF)) & 0xFF);
                current ^= (key.charAt(i % keyLength) & 0xFF);
                current &= 0xFF;
            }

            encrypted[i] = current;
        }

        return new String(encrypted);
    }
}
