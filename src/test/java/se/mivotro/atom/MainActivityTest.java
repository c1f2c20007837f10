package se.mivotro.atom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity ma = Robolectric.setupActivity(MainActivity.class);

    TextView view(int id) {
        return (TextView) ma.findViewById(id);
    }

    // Logs in; returns the page's bridge
    WebInterface login() {
        view(R.id.uname).setText("å b");
        view(R.id.upass).setText("p&w");
        view(R.id.login).performClick();
        return (WebInterface) shadowOf(ma.webView).getJavascriptInterface("Android");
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
}
