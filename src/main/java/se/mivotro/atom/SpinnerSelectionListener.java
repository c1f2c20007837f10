/*
 * Relabels the login form when a language is picked in a spinner, setting the username and
 * password hints and the button text, and stores the chosen language code in the static
 * MainActivity.lang for other code to read.
 */
package se.mivotro.atom;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    EditText uname, upass;
    Button button;

    SpinnerSelectionListener(EditText u, EditText p, Button b)  {
        uname = u;
        upass = p;
        button = b;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long id) {
        String lang = parent.getItemAtPosition(pos).toString();
        // Only "Svenska" and "English" are matched, so any other item leaves the labels and
        // MainActivity.lang unchanged.
        switch (lang) {
            case "Svenska":
                uname.setHint("Användarnamn");
                upass.setHint("Lösenord");
                button.setText("Logga In");
                MainActivity.lang = "sv";
                break;
            case "English":
                uname.setHint("Username");
                upass.setHint("Password");
                button.setText("Login");
                MainActivity.lang = "en";
                break;
        }
    }
}
