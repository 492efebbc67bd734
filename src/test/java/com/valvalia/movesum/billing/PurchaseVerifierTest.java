/*
 * Signs a purchase's JSON with a freshly made RSA key pair and checks that the verifier accepts
 * only that exact signature over those exact bytes under that public key. Changed data, an empty
 * or non-Base64 signature and a different key string must each give false rather than throw.
 */
package com.valvalia.movesum.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A plain Application is configured, so the app's own application class does not start up here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchaseVerifierTest {

    @Test
    public void acceptsOnlyTheRightSignatureOfTheData() throws Exception {
        // The test's own key pair; the app's key has no private half here.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The verifier gets the public key as the Base64 of its X.509 encoding.
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);
        String data = "{\"orderId\":\"1\",\"productId\":\"pack\",\"purchaseToken\":\"t\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);

        assertTrue(PurchaseVerifier.verifyPurchase(key, data, signature));
        assertFalse(PurchaseVerifier.verifyPurchase(key, data.replace("pack", "pick"), signature));
        assertFalse(PurchaseVerifier.verifyPurchase(key, data, ""));
        assertFalse(PurchaseVerifier.verifyPurchase(key, data, "not*base64"));
        assertFalse(PurchaseVerifier.verifyPurchase("bm90IGEga2V5", data, signature));
    }
}
