/*
 * Checks one purchase in order: empty data or signature returns false before the key is touched,
 * then the public key is parsed and any problem with it is thrown as IOException, then the
 * signature is Base64-decoded and checked over the UTF-8 bytes of the signed data. Every failure
 * except the key is logged under TAG and returns false.
 */
package app.billing.google;

import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Checks a Play purchase: its JSON must be signed (SHA1withRSA) by the private key matching the
 * app's Base64 RSA public key from the Play Console.
 */
final class SignatureVerifier {
    public static final String TAG = "SignatureVerifier";

    private SignatureVerifier() {
    }

    /**
     * @throws IOException when the public key cannot be read
     */
    static boolean verify(String base64PublicKey, String signedData, String signature) throws IOException {
        // TextUtils.isEmpty treats null as empty, so null inputs end here.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            LogHelper.w(TAG, "Purchase verification failed: missing data or signature.");
            return false;
        }
        PublicKey key;
        try {
            // trim drops surrounding whitespace; the basic java.util decoder rejects line breaks
            // or other characters inside the key.
            byte[] decodedKey = Base64.getDecoder().decode(base64PublicKey.trim());
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (Exception e) {
            throw new IOException("Invalid public key: " + e, e);
        }
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.getDecoder().decode(signature.trim());
        } catch (IllegalArgumentException e) {
            LogHelper.w(TAG, "Base64 decoding of the signature failed.");
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            boolean valid = verifier.verify(signatureBytes);
            if (!valid) {
                LogHelper.w(TAG, "Signature verification failed.");
            }
            return valid;
        } catch (Exception e) {
            LogHelper.w(TAG, "Signature verification error: " + e);
            return false;
        }
    }
}
