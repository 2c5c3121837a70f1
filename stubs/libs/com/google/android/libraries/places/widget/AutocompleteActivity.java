// Stand-in for the Google Places SDK's picker screen: not served by Maven Central.
// The user types an address; Geocoder looks up its coordinates; the place is returned to the caller.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.IOException;
import java.util.List;

public class AutocompleteActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setHint("Search");
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener((v, actionId, event) -> {
            choose(input.getText().toString().trim());
            return true;
        });
        setContentView(input);
    }

    private void choose(String text) {
        if (text.isEmpty()) return;
        Intent result = new Intent().putExtra(Autocomplete.EXTRA_NAME, text).putExtra(Autocomplete.EXTRA_ADDRESS, text);
        try {
            List<Address> found = new Geocoder(this).getFromLocationName(text, 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                result.putExtra(Autocomplete.EXTRA_LAT, a.getLatitude()).putExtra(Autocomplete.EXTRA_LNG, a.getLongitude());
                if (a.getMaxAddressLineIndex() >= 0) result.putExtra(Autocomplete.EXTRA_ADDRESS, a.getAddressLine(0));
            }
        } catch (IOException ignored) {
            // No geocoder service: the place keeps only its name and address.
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
