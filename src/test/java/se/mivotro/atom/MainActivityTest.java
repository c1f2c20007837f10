/*
 * Robolectric tests that drive MainActivity through its login form and the "Android" bridge, then
 * check what reaches the page or other apps. Helpers fill in the form, register fake apps so
 * intents resolve, feed a result back to the activity, and read either the last script the WebView
 * evaluated or the data of the next started intent. JUnit builds a new instance for each test, so
 * each test starts with a fresh activity.
 */
package se.mivotro.atom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.speech.RecognizerIntent;
import android.webkit.CookieManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity ma = Robolectric.setupActivity(MainActivity.class);

    TextView view(int id) {
        return (TextView) ma.findViewById(id);
    }

    // Logs in; returns the page's bridge
    WebInterface login() {
        // A non-ASCII letter, a space and an ampersand test the URL encoding.
        view(R.id.uname).setText("å b");
        view(R.id.upass).setText("p&w");
        view(R.id.login).performClick();
        return (WebInterface) shadowOf(ma.webView).getJavascriptInterface("Android");
    }

    /**
     * Registers a fake activity in package app with the given filter, so an intent that matches it
     * resolves.
     */
    void install(String app, IntentFilter filter) throws Exception {
        ComponentName activity = new ComponentName(app, app + ".Main");
        shadowOf(ma.getPackageManager()).addActivityIfNotPresent(activity);
        // Implicit intents started with startActivity carry CATEGORY_DEFAULT, so a filter without
        // it would not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(ma.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    // The other app answers, or is cancelled without data; returns the script run in the page
    String reply(Intent data) {
        // Takes the intent the activity started for a result and answers it; a null data becomes
        // RESULT_CANCELED.
        shadowOf(ma).receiveResult(shadowOf(ma).getNextStartedActivityForResult().intent,
                data == null ? MainActivity.RESULT_CANCELED : MainActivity.RESULT_OK, data);
        return shadowOf(ma.webView).getLastEvaluatedJavascript();
    }

    String opened() {
        // Consumes the next started intent, so successive calls see successive launches.
        return shadowOf(ma).getNextStartedActivity().getDataString();
    }

    @Test
    public void languageRelabelsLogin() {
        ((Spinner) ma.findViewById(R.id.lang)).setSelection(1);
        assertEquals("Username en", view(R.id.uname).getHint() + " " + MainActivity.lang);
    }

    @Test
    public void loginOpensWebApp() {
        login();
        assertTrue(ma.webView.getSettings().getJavaScriptEnabled());
        // lang is sv here although the spinner was never touched.
        assertEquals("http://localhost:8080/?user=%C3%A5%20b&pass=p%26w&lang=sv",
                shadowOf(ma.webView).getLastLoadedUrl());
    }

    @Test
    public void logoutEndsSession() {
        WebInterface page = login();
        CookieManager.getInstance().setCookie("http://localhost", "s=1");
        page.logout();
        assertFalse(CookieManager.getInstance().hasCookies());
        assertNotNull(view(R.id.login));
    }

    @Test
    public void restartShowsLogin() {
        login().restart();
        assertNotNull(view(R.id.login));
    }

    @Test
    public void alertShowsMessage() {
        login().alert("Hej");
        assertEquals("Hej", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void scanFillsElement() throws Exception {
        // Gives the scan intent an installed scanner to resolve to.
        install("com.google.zxing.client.android", new IntentFilter("com.google.zxing.client.android.SCAN"));
        login().scanCode("id");
        assertEquals("document.getElementById(\"id\").value=\"a\\\"b\"",
                reply(new Intent().putExtra("SCAN_RESULT", "a\"b")));
    }

    @Test
    public void speechFillsElement() {
        login().speechToText("id");
        assertEquals("document.getElementById(\"id\").value=\"hej\"", reply(new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hej")))));
    }

    @Test
    public void photoGoesToCamResult() {
        // The expected "4|2" shows that the non-null options are joined with "|" and the nulls are
        // dropped.
        login().cam("4", null, null, "2", null);
        assertTrue(reply(new Intent().putExtra("data", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
                .startsWith("camResult(\"4|2\",\"data:image\\/jpeg;base64,"));
    }

    @Test
    public void cancelChangesNothing() {
        login().speechToText("id");
        assertNull(reply(null));
    }

    @Test
    public void dialWebMailOpenApps() {
        WebInterface page = login();
        // Spaces are removed and "tel:" is added, but a number that already starts with "tel:" is
        // kept as it is.
        page.dial("070 12 34");
        assertEquals("tel:0701234", opened());
        page.dial("tel:112");
        assertEquals("tel:112", opened());
        page.web("example.com");
        assertEquals("http://example.com", opened());
        page.web("https://example.com");
        assertEquals("https://example.com", opened());
        page.mail("a@example.com");
        assertEquals("mailto:a@example.com", opened());
    }

    @Test
    public void mapPrefersGoogleMaps() throws Exception {
        WebInterface page = login();
        page.map("59.3", "18.0");
        // Without Google Maps installed, the geo intent names no package.
        assertNull(shadowOf(ma).getNextStartedActivity().getPackage());
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addDataScheme("geo");
        install("com.google.android.apps.maps", geo);
        page.map("59.3", "18.0");
        // peek leaves the intent queued, so opened() on the next line reads the same launch.
        assertEquals("com.google.android.apps.maps", shadowOf(ma).peekNextStartedActivity().getPackage());
        assertEquals("geo:59.3,18.0?q=59.3,18.0", opened());
    }
}
