/*
 * Verifies a purchase signature: it decodes the base64 public key into an RSA key, then checks the
 * base64 signature over signedData with SHA1withRSA. Any missing input, bad base64 or key error
 * gives false instead of an exception.
 */
package com.valvalia.movesum.billing;

import android.util.Base64;

import com.valvalia.movesum.util.AppUtils;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks Play's signature of purchase data against the app's public key.
 */
public class PurchaseVerifier {

    /**
     * True only when signature (base64) is a SHA1withRSA signature of signedData made with the key
     * whose base64 X.509 form is publicKey. Empty or malformed input gives false.
     */
    public static boolean verifyPurchase(String publicKey, String signedData, String signature) {
        if (AppUtils.isEmpty(publicKey) || AppUtils.isEmpty(signedData) || AppUtils.isEmpty(signature)) {
            return false;
        }

        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The bytes come from the platform's default charset, so signedData must be the exact
            // text that was signed.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
