/*
 * Checks that Http.createUrlEncryptCode signs a Bundle by sorting its entries by key and joining
 * them as key=value pairs with '&'. That string is DES-encrypted in ECB mode with PKCS5 padding,
 * Base64-encoded, and then hashed with MD5UtiI.MD5. The test builds the same chain by hand and
 * compares the two results.
 */
package com.alritra.gamesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    @Test
    public void signIsMd5OfDesOfTheSortedParameters() throws Exception {
        Bundle params = new Bundle();
        params.putString("userId", "100001");
        params.putString("appId", "20606");
        params.putString("mobile", "13800000000");
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("zhxf2066".getBytes(StandardCharsets.UTF_8), "DES"));
        // The entries go in as userId, appId, mobile, but the expected plain text lists them
        // alphabetically by key, so the sign does not follow insertion order.
        String sorted = "appId=20606&mobile=13800000000&userId=100001";
        String expected = MD5Util.MD5(Base64.getEncoder().encodeToString(des.doFinal(sorted.getBytes(StandardCharsets.UTF_8))));
        assertEquals(expected, Http.createUrlEncryptCode(params));
        // Changing only one value must change the sign, so every value is covered by it and not
        // just the set of keys.
        params.putString("mobile", "13800000001");
        assertNotEquals(expected, Http.createUrlEncryptCode(params));
    }
}
