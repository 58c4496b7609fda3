/*
 * Drives a login screen that signs in with a phone number or email-like account plus either a
 * password or a six-digit code sent by SMS. The two action handlers validate input on the UI
 * thread, then start an AsyncTask whose constructor sets requestState, so any further tap while a
 * request runs gets a busy message instead. A session id fetched from the server is sent as a
 * PHPSESSID cookie with code and login requests, and a tap made while it is still empty starts a
 * fetch instead of the request. A successful login hands that session id to AccountManager and
 * leaves the screen.
 */
package com.ixvivel.game.about;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppHelpers;

import app.core.HttpHelper;
import app.core.ServerUrls;
import text.TextBuilder;
import ui.DialogHelper;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.GameSettings;

/**
 * Holds the request state that the static task classes below read and write through their activity
 * field; every task callback runs on the UI thread, so these plain fields are never touched
 * concurrently.
 */
public class LoginActivity extends BaseActivity {
    public static final int FLAG_NONE = 0;

    // 0: login by mobile code, 1: login by password
    public int loginMode = 1;

    // 0: idle, 1: fetching session, 2: sending mobile code, 3: logging in
    public int requestState = 0;
    /**
     * Filled by FetchSessionTask and copied to AccountManager only after a successful login.
     */
    public String sessionId = null;
    /**
     * Base time of the resend countdown; it is pushed forward on each tick while the code request
     * is still running.
     */
    public long mobileCodeSentTime = 0;
    public View loginButton;
    public TextView mobileCodeButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_login);
        enableBackNavigation();
        setTitle(R.string.login);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });

        // Captured once so both action handlers can hide the keyboard before showing a dialog.
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        findViewById(R.id.by_mobile_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The login handler decides what to send from which field is shown, not from
                // loginMode, so these visibility swaps must stay in step with the mode.
                if (loginMode != 0) {
                    loginMode = 0;
                    findViewById(R.id.ll_mobile_code).setVisibility(View.VISIBLE);
                    findViewById(R.id.password).setVisibility(View.GONE);
                    findViewById(R.id.by_mobile_code).setVisibility(View.GONE);
                    findViewById(R.id.by_password).setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.by_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (loginMode != 1) {
                    loginMode = 1;
                    findViewById(R.id.ll_mobile_code).setVisibility(View.GONE);
                    findViewById(R.id.password).setVisibility(View.VISIBLE);
                    findViewById(R.id.by_mobile_code).setVisibility(View.VISIBLE);
                    findViewById(R.id.by_password).setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Finishing first removes this screen from the back stack, so leaving the reset
                // screen does not return here.
                finish();

                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("reset", true);
                startActivity(intent);
            }
        });

        final EditText mobileInput = (EditText) findViewById(R.id.mobile);
        mobileCodeButton = (TextView) findViewById(R.id.get_mobile_code);
        mobileCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Only one request may run at a time; every task constructor sets requestState to
                // non-zero and its onPostExecute sets it back to 0.
                if (requestState != 0) {
                    DialogHelper.createMessageDialog(LoginActivity.this, getString(R.string.register_error_busy)).show();
                    return;
                }

                // Without a session cookie the request cannot be made, so this tap only starts the
                // fetch and the user must tap again.
                if (TextUtils.isEmpty(sessionId)) {
                    fetchSessionIfIdle(LoginActivity.this);
                    return;
                }

                String mobile = mobileInput.getText().toString();
                // Accepts either 1 followed by ten digits (for example 13800000000) or a lowercase
                // email-like string.
                if (!mobile.matches("^1[0-9]{10}$") && !mobile.matches("^[_a-z0-9-]+(.[_a-z0-9-]+)*@[a-z0-9-]+(.[a-z0-9-]+)*$")) {
                    DialogHelper.createDialog(LoginActivity.this, getString(R.string.register_error_mobile), false).show();
                    return;
                }

                // The button stays disabled until the countdown below reaches zero, whatever the
                // request result.
                mobileCodeButton.setEnabled(false);
                mobileCodeButton.setTextColor(getResources().getColor(R.color.colorTextDisabled));
                mobileCodeButton.setText(getString(R.string.register_get_mobile_code_again) + "(60)");
                mobileCodeSentTime = System.currentTimeMillis();
                mobileCodeButton.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        boolean stop;

                        // the countdown starts once the code request has finished
                        if (requestState == 2) {
                            stop = false;
                            mobileCodeSentTime = System.currentTimeMillis();
                        } else {
                            // Integer division rounds elapsed time down, so 500 ms after the
                            // request ends this shows 60, at 59.5 s it shows 1, and at 60 s it
                            // hits 0 and stops.
                            long seconds = 60 - (System.currentTimeMillis() - mobileCodeSentTime) / 1000;
                            if (seconds <= 0) {
                                stop = true;
                                mobileCodeButton.setEnabled(true);
                                mobileCodeButton.setTextColor(getResources().getColor(R.color.colorAccent));
                                mobileCodeButton.setText(getString(R.string.register_get_mobile_code_again));
                            } else {
                                stop = false;
                                mobileCodeButton.setText(getString(R.string.register_get_mobile_code_again) + "(" + seconds + ")");
                            }
                        }

                        if (!stop) {
                            // Ticking every 250 ms keeps the displayed second within a quarter
                            // second of the real value.
                            mobileCodeButton.postDelayed(this, 250);
                        }
                    }
                }, 250);
                // SendCodeTask's constructor sets requestState to 2 before the first countdown
                // tick at 250 ms, so the count holds at 60 until the reply arrives.
                new SendCodeTask(LoginActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{TextBuilder.of(ServerUrls.url("https://www.game-service.example/game/member/send_sms.php")).append(ServerUrls.baseQuery(GameSettings.getInstance().getChannel())).append("&role=login&mobile=").append(Uri.encode(mobile)).toString(), TextBuilder.of("Cookie: PHPSESSID=").append(sessionId).toString()});
            }
        });

        final EditText mobileCodeInput = (EditText) findViewById(R.id.mobile_code);
        final EditText passwordInput = (EditText) findViewById(R.id.password);
        loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                if (requestState != 0) {
                    DialogHelper.createMessageDialog(LoginActivity.this, getString(R.string.register_error_busy)).show();
                    return;
                }

                if (TextUtils.isEmpty(sessionId)) {
                    fetchSessionIfIdle(LoginActivity.this);
                    return;
                }

                String mobile = mobileInput.getText().toString();
                if (!mobile.matches("^1[0-9]{10}$") && !mobile.matches("^[_a-z0-9-]+(.[_a-z0-9-]+)*@[a-z0-9-]+(.[a-z0-9-]+)*$")) {
                    DialogHelper.createDialog(LoginActivity.this, getString(R.string.register_error_mobile), false).show();
                    return;
                }

                // A hidden field yields an empty value and skips its check, so in password mode
                // mobileCode is empty and in code mode the password is empty.
                String mobileCode = mobileCodeInput.isShown() ? mobileCodeInput.getText().toString() : "";
                if (mobileCodeInput.isShown() && !mobileCode.matches("^[0-9]{6}$")) {
                    DialogHelper.createDialog(LoginActivity.this, getString(R.string.register_error_mobile_code), false).show();
                    return;
                }

                String password = passwordInput.isShown() ? passwordInput.getText().toString() : "";
                // Requires 6 to 20 characters drawn from ASCII letters, digits and the listed
                // punctuation.
                if (passwordInput.isShown() && !password.matches("^[0-9a-zA-Z~!@#$%^&*()_+{}|:\"<>?`\\-=\\[\\]\\\\;',.\\/]{6,20}$")) {
                    DialogHelper.createDialog(LoginActivity.this, getString(R.string.register_error_password), false).show();
                    return;
                }

                // Re-enabled by LoginTask.onPostExecute on every outcome.
                loginButton.setEnabled(false);
                // Both the password and the code go into the query string; the session cookie is
                // the second argument.
                new LoginTask(LoginActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{AppHelpers.appendBoth(TextBuilder.of(ServerUrls.url("https://www.game-service.example/game/member/login_account.php")).append(ServerUrls.baseQuery(GameSettings.getInstance().getChannel())).append("&mobile=").append(Uri.encode(mobile)).append("&password=").append(Uri.encode(password)), "&mobileCode=", mobileCode), TextBuilder.of("Cookie: PHPSESSID=").append(sessionId).toString()});
            }
        });

        // On a new instance sessionId is still null here, so a session fetch starts as soon as the
        // screen is built.
        if (TextUtils.isEmpty(sessionId)) {
            new FetchSessionTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ServerUrls.sessionUrl()});
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts a fetch only when no request is running, but shows the busy message in both cases.
     */
    public static void fetchSessionIfIdle(LoginActivity activity) {
        if (activity.requestState == 0) {
            new FetchSessionTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ServerUrls.sessionUrl()});
        }
        DialogHelper.createMessageDialog(activity, activity.getString(R.string.register_error_busy)).show();
    }

    public static final class FetchSessionTask extends AsyncTask {
        public final LoginActivity activity;

        public FetchSessionTask(LoginActivity activity) {
            this.activity = activity;
            // Set in the constructor, on the caller's thread, so the busy check sees it before the
            // background work begins.
            activity.requestState = 1;
        }

        @Override
        public final Object doInBackground(Object[] args) {
            // Called with null as the second argument, where the other tasks pass the Cookie
            // header.
            return HttpHelper.get(((String[]) args)[0], null);
        }

        @Override
        public final void onPostExecute(Object result) {
            String sessionId = (String) result;

            // The response body is stored as the session id as is; if it is empty, the next tap on
            // either button starts another fetch.
            activity.sessionId = sessionId;
            activity.requestState = 0;
        }
    }

    public static final class SendCodeTask extends AsyncTask {
        public final LoginActivity activity;

        public SendCodeTask(LoginActivity activity) {
            this.activity = activity;
            // While this stays 2, the countdown in the code button handler keeps resetting its
            // start time.
            activity.requestState = 2;
        }

        @Override
        public final Object doInBackground(Object[] args) {
            return HttpHelper.get(((String[]) args)[0], ((String[]) args)[1]);
        }

        @Override
        public final void onPostExecute(Object result) {
            String rawResponse = (String) result;
            AppUtils.logLong(rawResponse);

            // Any empty reply, or one containing "error", counts as failure; the countdown still
            // runs to zero before a resend is allowed.
            if (TextUtils.isEmpty(rawResponse) || rawResponse.contains("error")) {
                DialogHelper.createDialog(activity, activity.getString(R.string.register_error_get_mobile_code), false).show();
            }
            // Cleared on both success and failure so either button can start a new request.
            activity.requestState = 0;
        }
    }

    public static final class LoginTask extends AsyncTask {
        public final AlertDialog progressDialog;
        public final LoginActivity activity;

        public LoginTask(LoginActivity activity) {
            this.activity = activity;
            // Built in the constructor because a dialog must be created on the UI thread, where
            // the task is constructed.
            activity.requestState = 3;
            progressDialog = new AlertDialog.Builder(activity, R.style.CustomProgressDialog).create();
            progressDialog.setView(LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog_view_white, null), 0, 0, 0, 0);
            // Only outside touches are blocked, and onPostExecute dismisses it on every outcome.
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        public final Object doInBackground(Object[] args) {
            return HttpHelper.get(((String[]) args)[0], ((String[]) args)[1]);
        }

        @Override
        public final void onPreExecute() {
            // Runs on the UI thread after executeOnExecutor and before the background request.
            progressDialog.show();
        }

        @Override
        public final void onPostExecute(Object result) {
            String rawResponse = (String) result;
            progressDialog.dismiss();
            AppUtils.logLong(rawResponse);

            // The exact strings are checked first so that known failures get their own message
            // before the generic "error" match below catches them.
            if ("mobile code error".equals(rawResponse)) {
                DialogHelper.createDialog(activity, activity.getString(R.string.register_error_mobile_code), false).show();
            } else if ("mobile error".equals(rawResponse)) {
                DialogHelper.createDialog(activity, activity.getString(R.string.register_error_mobile), false).show();
            } else if ("mobile not registered error".equals(rawResponse)) {
                DialogHelper.createDialog(activity, activity.getString(R.string.login_error_mobile_not_registered), false).show();
            } else if ("password error".equals(rawResponse)) {
                DialogHelper.createDialog(activity, activity.getString(R.string.register_error_password), false).show();
            } else if ("account error".equals(rawResponse)) {
                DialogHelper.createDialog(activity, activity.getString(R.string.login_error_account), false).show();
            } else if (TextUtils.isEmpty(rawResponse) || rawResponse.contains("error")) {
                DialogHelper.createDialog(activity, activity.getString(R.string.register_error), false).show();
            } else {
                // The session that was sent as the cookie becomes the account's session, then the
                // screen closes as if back were pressed.
                AccountManager.getInstance().setSessionId(activity.sessionId);
                activity.onBackPressed();
            }

            // Runs after every branch, so a failed login leaves the screen ready for another try.
            activity.loginButton.setEnabled(true);
            activity.requestState = 0;
        }
    }
}
