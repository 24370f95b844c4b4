/*
 * Collects an email address, checks it locally, and POSTs it with Volley to a password-reset
 * endpoint, then swaps the input form for a message chosen from the reply's status. The screen has
 * two states, form and message, tracked by resetDone; onBackPressed uses that flag to go from the
 * message back to the form before leaving the screen. Each request carries the tag "reset" so
 * onStop can cancel it. progressDialog is shared by requestPasswordReset, its two listeners and
 * onStop.
 */
package com.fenvitix.mmc;

import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenvitix.mmc.device.AppUtils;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class PasswordResetActivity extends AppCompatActivity {

    private View rootView;
    private EditText emailField;
    private LinearLayout submitButton;
    private LinearLayout backButton;
    /**
     * True only while the message replaces the form. hideMessage in onCreate sets it to false
     * before any back press can unbox it.
     */
    private Boolean resetDone;
    private TextView messageView;
    private RequestQueue requestQueue;
    /**
     * A new dialog is made for each submit. Either the response listener, the error listener or
     * onStop dismisses it.
     */
    private ProgressDialog progressDialog;

    private void hideInputForm() {
        emailField.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
    }

    /**
     * Clears the text as well as hiding the view, so a later showMessage never shows text left
     * over from an earlier request.
     */
    private void hideMessage() {
        messageView.setVisibility(View.GONE);
        messageView.setText("");
        resetDone = false;
    }

    private void showInputForm() {
        emailField.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
    }

    private void showMessage() {
        messageView.setVisibility(View.VISIBLE);
        resetDone = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Acts only on ACTION_DOWN, so one tap is checked once rather than on every move event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            if (currentFocus instanceof EditText) {
                Rect rect = new Rect();
                // hide the keyboard when touching outside the focused field
                currentFocus.getGlobalVisibleRect(rect);
                // Raw coordinates are screen coordinates, the same space as the global visible
                // rect. Example: the field spans x 40–680 and a tap lands at x 700, so focus is
                // cleared and the keyboard closes.
                if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    currentFocus.clearFocus();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        }
        // The event is passed on in every case, so the tapped view still gets its touch.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // From the message, back restores an empty form and resets the flag; a second back then
        // leaves the screen.
        if (resetDone) {
            hideMessage();
            showInputForm();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestQueue = Volley.newRequestQueue(this);

        setContentView(R.layout.activity_password_reset);

        rootView = findViewById(R.id.activity_password_reset);
        submitButton = findViewById(R.id.btn_submit_forget_password);
        backButton = findViewById(R.id.back_button_password_reset);
        messageView = findViewById(R.id.password_reset_message);
        emailField = findViewById(R.id.et_email);

        hideMessage();

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Checks run in order: empty, then format, then network. The first that fails
                // shows a snackbar, and the request is sent only when all three pass. Because
                // empty is tested first, a blank field gets the required-field message rather than
                // the invalid-format one.
                if (emailField.getText().toString().isEmpty()) {
                    AppUtils.showSnackbar(rootView, AppUtils.EMAIL_REQUIRED_MESSAGE);
                }
                else if (!isValidEmail(emailField.getText().toString())) {
                    AppUtils.showSnackbar(rootView, AppUtils.getInvalidEmailMessage());
                }
                else if (!AppUtils.isNetworkAvailable(PasswordResetActivity.this)) {
                    AppUtils.showSnackbar(rootView, AppUtils.getNoInternetMessage());
                }
                else {
                    requestPasswordReset(emailField.getText().toString(), rootView);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Goes through onBackPressed so the on-screen button follows the same two-step
                // back rule as the system back key.
                onBackPressed();
            }
        });

        emailField.requestFocus();
        // The field takes focus but the keyboard stays closed until the user taps it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (this.requestQueue != null) {
                // Matches the tag set on the request in requestPasswordReset.
                this.requestQueue.cancelAll("reset");
            }
            // a cancelled request calls no listener, so its dialog is dismissed here
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }


    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    private void requestPasswordReset(final String email, final View rootView) {
        // The last argument, false, makes the dialog non-cancelable. It stays up until a listener
        // or onStop dismisses it.
        progressDialog = ProgressDialog.show(this, "\u09a6\u09be\u0996\u09bf\u09b2 \u09b9\u099a\u09cd\u099b\u09c7", "\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be \u0995\u09b0\u09c1\u09a8...", false, false);
        Request<String> request = new StringRequest(Request.Method.POST, AppUtils.RESET_PASSWORD_URL, new Response.Listener<String>() {
            public void onResponse(String response) {
                String message;
                AppUtils.logAnalyticsEvent(PasswordResetActivity.this, AppUtils.AnalyticsEvent.API, AppUtils.RESET_PASSWORD_URL);
                Log.e("reset", "PASSWORD_RESET_URL response: " + response);
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Status "1" picks one message and any other value picks the other; both hide
                    // the form. A reply that is not JSON or has no "status" key throws here, so
                    // the snackbar shows and the form stays.
                    if (jsonResponse.getString("status").equals("1")) {
                        message = "\u0987\u09ae\u09c7\u0987\u09b2\u09c7 \u09aa\u09b0\u09ac\u09b0\u09cd\u09a4\u09c0 \u09a6\u09bf\u0995\u09a8\u09bf\u09b0\u09cd\u09a6\u09c7\u09b6\u09a8\u09be \u09aa\u09be\u09a0\u09be\u09a8\u09cb \u09b9\u09df\u09c7\u099b\u09c7\u0964\n\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u0996\u09c1\u0981\u099c\u09c7 \u09a6\u09c7\u0996\u09c1\u09a8\u0964";
                    } else {
                        message = "\u0996\u09c1\u0981\u099c\u09c7 \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf";
                    }
                    messageView.setText(message);
                    hideInputForm();
                    showMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showSnackbar(rootView, AppUtils.getServerErrorRetryMessage());
                }
                // Outside the try, so the dialog closes whether parsing worked or failed.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                try {
                    // If the dialog cannot be shown, a long Toast carries the same error text
                    // instead.
                    AppUtils.showMessageDialog(PasswordResetActivity.this, null, AppUtils.getErrorMessage(error));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), AppUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The single "email" entry becomes the POST form body of the StringRequest.
                Map<String, String> params = new Hashtable<>();
                params.put("email", email);
                Log.e("reset", "POST params: " + params.toString());
                return params;
            }
        };
        request.setTag("reset");
        requestQueue.add(request);
    }
}
