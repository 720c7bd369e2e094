/*
 * Stand-in for the full-screen place picker of the legacy Places API (Play services), which is no
 * longer served and searches on Google's servers. This screen, built in code because the app's
 * resources are not the library's, shows the query in a text field (id android.R.id.edit) and an
 * OK button (id android.R.id.button1); OK returns the typed text, which
 * PlaceAutocomplete.getPlace turns into a place. The app's manifest must declare it.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PlaceAutocompleteActivity extends Activity {

    private static final String TAG = "PlaceAutocompleteActivity";

    private EditText queryInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        queryInput = new EditText(this);
        queryInput.setId(android.R.id.edit);
        queryInput.setSingleLine(true);
        queryInput.setText(getIntent().getStringExtra(PlaceAutocomplete.EXTRA_QUERY));

        Button okButton = new Button(this);
        okButton.setId(android.R.id.button1);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnPlace();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(queryInput, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(okButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(layout);
    }

    /**
     * Blank text names no place, so it comes back as RESULT_ERROR with a message; Back leaves
     * RESULT_CANCELED, as in the real picker.
     */
    private void returnPlace() {
        String name = queryInput.getText().toString().trim();
        Log.v(TAG, "[returnPlace] " + name);
        Intent result = new Intent();
        if (TextUtils.isEmpty(name)) {
            result.putExtra(PlaceAutocomplete.EXTRA_STATUS_MESSAGE, "No place entered");
            setResult(PlaceAutocomplete.RESULT_ERROR, result);
        } else {
            result.putExtra(PlaceAutocomplete.EXTRA_PLACE_NAME, name);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
