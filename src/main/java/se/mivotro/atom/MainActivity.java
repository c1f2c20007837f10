/*
 * Hosts a web app in a WebView behind a native login form, and passes device features back to the
 * page. startup shows the form; login loads the server URL with the user, password and language as
 * query parameters and exposes a WebInterface to page scripts as "Android". Speech, camera and
 * barcode requests are started for a result, and onActivityResult writes each answer into the page
 * with evaluateJavascript. The static lang, sttID, scanID and camOptions, and webView, must be set
 * before a result arrives.
 */
package se.mivotro.atom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.zxing.integration.android.IntentIntegrator;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

public class MainActivity extends Activity {
    /**
     * Shared state read when a result comes back: sttID and scanID name the page element to fill,
     * and camOptions is passed back to camResult.
     */
    static String lang, scanID, sttID, camOptions;
    static final int SPEECH = 1, PHOTO = 2;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startup();
    }

    // Shows the login screen
    public void startup() {
        setContentView(R.layout.login);
        final EditText uname = (EditText) findViewById(R.id.uname);
        final EditText upass = (EditText) findViewById(R.id.upass);
        Button button = (Button) findViewById(R.id.login);
        ((Spinner) findViewById(R.id.lang)).setOnItemSelectedListener(
                new SpinnerSelectionListener(uname, upass, button));
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                login(uname.getText().toString(), upass.getText().toString());
            }
        });
    }

    void login(String user, String pass) {
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebInterface(this), "Android");
        setContentView(webView);
        // appendQueryParameter percent-encodes each value, so "å b" becomes %C3%A5%20b and "p&w"
        // becomes p%26w.
        webView.loadUrl(Uri.parse(getString(R.string.server)).buildUpon().appendQueryParameter("user", user)
                .appendQueryParameter("pass", pass).appendQueryParameter("lang", lang).toString());
    }

    public void logout() {
        // Removing the cookies ends the server session before the login form is shown again.
        CookieManager.getInstance().removeAllCookies(null);
        startup();
    }

    public void alert(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", null).show();
    }

    public void promptSpeechInput() {
        startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang), SPEECH);
    }

    public void dispatchTakePictureIntent() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed request returns here, so no script runs in the page.
        if (resultCode != RESULT_OK) return;
        if (requestCode == SPEECH) {
            setValue(sttID, data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));
        } else if (requestCode == PHOTO) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            // NO_WRAP keeps line breaks out of the data URL; quote turns both arguments into
            // JavaScript string literals.
            webView.evaluateJavascript("camResult(" + JSONObject.quote(camOptions) + ","
                    + JSONObject.quote("data:image/jpeg;base64,"
                    + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)) + ")", null);
        } else {
            // Any request code other than SPEECH or PHOTO is read as a barcode scan result.
            setValue(scanID, IntentIntegrator.parseActivityResult(requestCode, resultCode, data).getContents());
        }
    }

    // Sets the value of the page element id
    void setValue(String id, String value) {
        // quote escapes the id and the value, so a"b is written as "a\"b" and cannot end the
        // string early.
        webView.evaluateJavascript("document.getElementById(" + JSONObject.quote(id) + ").value="
                + JSONObject.quote(value), null);
    }
}
