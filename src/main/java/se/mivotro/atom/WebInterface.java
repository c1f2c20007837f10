/*
 * Exposes methods that JavaScript in a WebView can call to reach native features: logout and
 * restart, barcode scanning, speech input, dialing, opening links, maps, alerts, the camera and
 * mail. JavaScript interface calls do not arrive on the UI thread, so each method hands its work
 * to the activity through runOnUiThread. The scan, speech and camera calls first store their ids
 * or options in static MainActivity fields and then start the matching activity method. The dial,
 * link, map and mail calls build a URI from the given string and start an intent for it.
 */
package se.mivotro.atom;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.google.zxing.integration.android.IntentIntegrator;

public class WebInterface {
    MainActivity ma;

    WebInterface(MainActivity ma) {
        this.ma = ma;
    }

    @JavascriptInterface
    public void logout() {
        ma.runOnUiThread(new Runnable() {
            public void run() {
                ma.logout();
            }
        });
    }

    @JavascriptInterface
    public void restart() {
        ma.runOnUiThread(new Runnable() {
            public void run() {
                ma.startup();
            }
        });
    }

    @JavascriptInterface
    public void scanCode(final String id) {
        ma.runOnUiThread(new Runnable() {
            public void run() {
                // The id is stored in shared static state before the scan starts, so it is already
                // set when the scan activity is launched.
                MainActivity.scanID = id;

                IntentIntegrator integrator = new IntentIntegrator(ma);
                integrator.addExtra("SCAN_MODE", "SCAN_MODE");
                integrator.initiateScan();
            }
        });
    }

    @JavascriptInterface
    public void speechToText(final String id) {
        ma.runOnUiThread(new Runnable() {
            public void run() {
                MainActivity.sttID = id;
                ma.promptSpeechInput();
            }
        });
    }

    @JavascriptInterface
    public void dial(final String number) {
        ma.runOnUiThread(new Runnable() {
            public void run() {
                // Spaces are removed, and "tel:" is added only if it is missing; for example, "08
                // 123 45" becomes "tel:0812345".
                String dial = number.replaceAll(" ", "");
                if (!dial.startsWith("tel:")) dial = "tel:" + dial;
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(dial));
                ma.startActivity(dialIntent);
            }
        });
    }

    @JavascriptInterface
    public void web(final String link) {
        ma.runOnUiThread(new Runnable() {
            public void run() {
                String web = link;
                if (!web.startsWith("http://") && !web.startsWith("https://"))
                    web = "http://" + web;
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(web));
                ma.startActivity(webIntent);
            }
        });
    }

    @JavascriptInterface
    public void map(final String lat, final String lon) {
        ma.runOnUiThread(new Runnable() {
            public void run() {
                // With lat "59.3" and lon "18.0", the URI becomes "geo:59.3,18.0?q=59.3,18.0".
                String q = lat + "," + lon;
                Uri map = Uri.parse("geo:" + q + "?q=" + q);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, map);
                // Prefers Google Maps; without it, any app that handles "geo:" opens the map.
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(ma.getPackageManager()) == null) mapIntent.setPackage(null);
                ma.startActivity(mapIntent);
            }
        });
    }

    @JavascriptInterface
    public void alert(final String message) {
        ma.runOnUiThread(new Runnable() {
            public void run() {
                ma.alert(message);
            }
        });
    }

    @JavascriptInterface
    public void cam(final String dsID, final String imageID, final String pointerID, final String tabs, final String parentFid) {
        ma.runOnUiThread(new Runnable() {
            public void run() {
                // Join the given options with '|', skipping nulls
                MainActivity.camOptions = "";
                if(dsID != null) MainActivity.camOptions += "|" + dsID;
                if(imageID != null) MainActivity.camOptions += "|" + imageID;
                if(pointerID != null) MainActivity.camOptions += "|" + pointerID;
                if(tabs != null) MainActivity.camOptions += "|" + tabs;
                if(parentFid != null) MainActivity.camOptions += "|" + parentFid;
                // Every present option is added with a leading '|', so the first '|' is removed
                // here. For example, dsID "a" and tabs "t" give "|a|t", which becomes "a|t". Null
                // options leave no empty slot, so later values shift position, and if all options
                // are null the result stays "".
                MainActivity.camOptions = MainActivity.camOptions.replaceFirst("\\|", "");
                ma.dispatchTakePictureIntent();
            }
        });
    }

    @JavascriptInterface
    public void mail(final String mail) {
       ma.runOnUiThread(new Runnable() {
           public void run() {
               String m = mail;
               // The "mailto:" prefix is added only when it is missing, so an address given with
               // or without it produces the same URI.
               if (!m.startsWith("mailto:")) m = "mailto:" + m;
               Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(m));
               ma.startActivity(mailIntent);
           }
       });
    }
}
