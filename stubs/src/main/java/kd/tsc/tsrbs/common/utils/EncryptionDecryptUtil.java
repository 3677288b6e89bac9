// Stand-in for the recruitment services' encryption utility: a keyed, one-way digest that links carry instead of the plain value.
package kd.tsc.tsrbs.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionDecryptUtil {

    /** HMAC-SHA256 of the text, URL-safe Base64, keyed by the system property "tsc.encrypt.key"; null gives "". */
    public static String getEncryptStr(String text) {
        if (text == null) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(System.getProperty("tsc.encrypt.key", "tsc").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
