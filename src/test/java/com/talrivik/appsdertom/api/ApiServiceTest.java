/*
 * Exercises ApiService and crash reporting against one local ApiServer shared by every test in the
 * class. Each test starts a request or a silent crash report, then waitUntil idles the main looper
 * until a recording callback or the server shows the outcome. Recorder keeps the last result or
 * error its callback got. Screen is an Activity, as the cancel test needs for a screen request.
 */
package com.talrivik.appsdertom.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.talrivik.appsdertom.AvitoApp;
import com.talrivik.appsdertom.api.error.ApiException;
import com.talrivik.appsdertom.api.request.ApiRequestTask;
import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.api.request.ResponseCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.acra.ACRA;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.api.ApiServer;

/**
 * Requests, their cancellation and crash reports, against the stand-in server. Native graphics
 * make the uploaded photo a real JPEG; they also give this class a sandbox of its own, so the
 * application (and with it Parse) is first created here, after the stand-in's address is set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApiServiceTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, unlike the StandIn rule, which starts a server per
        // test.
        server = ApiServer.start(0);
        System.setProperty("appsdertom.api.url", server.baseUrl());
        System.setProperty("appsdertom.parse.url", server.parseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void refusedRequestReachesTheCallbackAsApiException() throws Exception {
        Recorder callback = new Recorder();
        // The assertions below expect the server to refuse this address with code 404 and a
        // message naming it.
        ApiService.getInstance().recoverPassword(callback, "nobody@example.org");

        waitUntil(() -> callback.error != null);
        ApiException refused = (ApiException) callback.error;
        // The ApiException handed to onFailure carries the server's status code and message in
        // getResponse.
        assertEquals(404, refused.getResponse().code);
        assertEquals("No adverts were posted with nobody@example.org", refused.getResponse().message);
    }

    @Test
    public void baseUrlWithoutItsSchemeFailsTheRequestToItsCallback() throws Exception {
        System.setProperty("appsdertom.api.url", server.baseUrl().replace("http://", ""));
        try {
            Recorder callback = new Recorder();
            ApiService.getInstance().recoverPassword(callback, "nobody@example.org");

            waitUntil(() -> callback.error != null);
            assertTrue(callback.error instanceof MalformedURLException);
        } finally {
            // Restored in finally so a failure here does not break later tests that share the
            // server and the property.
            System.setProperty("appsdertom.api.url", server.baseUrl());
        }
    }

    @Test
    public void pauseCancelsScreenRequestsButNotPhotoUploads() throws Exception {
        // A real 64x48 PNG in the app's cache folder, for uploadImage to read from its path.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Screen screen = new Screen();
        Recorder uploader = new Recorder();
        // A screen request, since its callback is an Activity; the task is kept so the test can
        // check later that it was cancelled.
        ApiRequestTask categories = ApiService.getInstance().getCategories(screen, null);
        ApiService.getInstance().uploadImage(uploader, photo.getPath());

        // Called right after both requests start and before the looper is idled, so neither
        // callback has been delivered yet.
        AvitoApp.getInstance().getRequestManager().cancelAll();

        waitUntil(() -> uploader.result != null || uploader.error != null);
        // The upload must finish without error even though cancelAll ran.
        assertNull(uploader.error);
        assertTrue(categories.isCancelled());
        // The cancelled request never called its screen back, even after the looper was idled.
        assertFalse(screen.called);
    }

    @Test
    public void crashReportReachesTheStandInThroughParse() throws Exception {
        // Reports without throwing. The ParseCrashSender set in AvitoApp.onCreate forwards the
        // report to the server's Parse endpoint.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom"));

        waitUntil(() -> !server.parseObjects().isEmpty());
        JSONObject bug = server.parseObjects().get(0);
        // The report's "what" field holds the exception's toString: class name, colon, message.
        assertEquals("java.lang.IllegalStateException: boom", bug.getString("what"));
        assertEquals(1, server.parseFiles().size());
        // Exactly one file was uploaded with the report, and its UTF-8 text contains the exception
        // message.
        assertTrue(new String(server.parseFiles().values().iterator().next(), "UTF-8").contains("boom"));
    }

    /**
     * Runs the main looper, where results are delivered, until done holds or 20 s have passed.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 400 rounds × 50 ms gives 20 000 ms of sleep; the time idle takes comes on top.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails the test with a plain assertion error when the condition never held.
        assertTrue(done.getAsBoolean());
    }

    static class Recorder implements ResponseCallback {
        /**
         * volatile so a write from whichever thread runs the callback is seen by the polling loop.
         */
        volatile Object result;
        volatile Exception error;

        public void onSuccess(RequestType type, Object object, TreeMap params) {
            result = object;
        }

        public void onFailure(RequestType type, Exception e, TreeMap params) {
            error = e;
        }
    }

    /**
     * A screen's callback is an activity.
     */
    static class Screen extends Activity implements ResponseCallback {
        /**
         * Set by either callback, so it stays false only when nothing was delivered.
         */
        boolean called;

        public void onSuccess(RequestType type, Object object, TreeMap params) {
            called = true;
        }

        public void onFailure(RequestType type, Exception e, TreeMap params) {
            called = true;
        }
    }
}
