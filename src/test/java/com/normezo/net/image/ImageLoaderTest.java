/*
 * Serves a PNG from the app's drawables through a local HTTP server and loads its URL into a
 * NormeZoNetworkImageView. The test checks that the view first shows the given default drawable
 * and later replaces it. Port 0 lets the system pick a free port, which is read back for the URL.
 */
package com.normezo.net.image;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.normezo.R;
import com.normezo.sdk.NormeZoNetworkImageView;
import com.normezo.sdk.SdkTestBase;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImageLoaderTest extends SdkTestBase {

    @Test
    public void aViewShowsItsDefaultImageUntilTheImageOfItsUrlArrives() throws Exception {
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/tap_reason_9.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same PNG with status 200 and its exact length.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            NormeZoNetworkImageView view = new NormeZoNetworkImageView(context);
            new ImageLoader(context).loadImage("http://127.0.0.1:" + server.getAddress().getPort() + "/top.png",
                    R.drawable.tap_reason_rate_stars, view);
            Drawable placeholder = view.getDrawable();
            // The comparison uses constant state because getDrawable returns a new object on each
            // call.
            assertSame(context.getDrawable(R.drawable.tap_reason_rate_stars).getConstantState(), placeholder.getConstantState());
            // Polls up to 100 times at 50 ms (about 5 s), idling the main looper each time so the
            // loader's posted result can reach the view.
            for (int i = 0; i < 100 && view.getDrawable() == placeholder; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotSame(placeholder, view.getDrawable());
        } finally {
            // Stopped in finally with no delay, so a failed assertion does not leave the server
            // running.
            server.stop(0);
        }
    }
}
