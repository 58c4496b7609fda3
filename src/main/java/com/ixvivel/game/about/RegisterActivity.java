/*
 * An Android screen that registers an account, or resets a password when started with the "reset"
 * extra, using a mobile number or email, a six-digit code and a password. On creation it requests
 * a server session unless one is already held, and stores the raw response as the session id. The
 * code button sends an SMS request and the submit button sends the registration, each carrying
 * that id as a PHPSESSID cookie. Each AsyncTask sets the shared taskState in its constructor, and
 * a task that reaches onPostExecute sets it back to idle. Both buttons refuse to start anything
 * unless the state is idle, so only one request runs at a time.
 */
package com.ixvivel.game.about;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivel.game.BaseActivity;
import com.ixvivel.game.R;
import com.ixvivel.game.util.AccountManager;
import com.ixvivel.game.util.AppUtils;
import com.ixvivel.game.util.GameSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.core.HttpHelper;
import app.core.ServerUrls;
import ui.DialogHelper;

public class RegisterActivity extends BaseActivity {

    /**
     * Read from the "reset" intent extra. It switches the title and the submit label, and it is
     * sent as reset=1 or reset=0 in the registration query.
     */
    public boolean isReset = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_register);

        Intent intent = getIntent();
        isReset = intent.getBooleanExtra("reset", false);

        enableBackNavigation();
        setTitle(isReset ? R.string.reset_password : R.string.register);
        setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final EditText mobile = (EditText) findViewById(R.id.mobile);

        final TextView getMobileCode = (TextView) findViewById(R.id.get_mobile_code);
        // Kept in a field so that the countdown Runnable can update this view after onCreate
        // returns.
        this.getMobileCodeView = getMobileCode;
        getMobileCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View focus = getCurrentFocus();
                if(focus != null) {
                    inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // A session, SMS or registration request is still pending, so the tap is refused
                // with the busy dialog.
                if (taskState != RegisterActivity.TASK_IDLE) {
                    Context context = RegisterActivity.this;
                    DialogHelper.createDialog(context, context.getString(R.string.register_error_busy)).show();
                    return;
                }

                // With no session id there is no cookie to send, so a session request is started
                // instead and the user has to tap again once it completes.
                if(TextUtils.isEmpty(sessionId)) {
                    fetchSessionIfIdle(RegisterActivity.this);
                    return;
                }

                String mobileNumber = mobile.getText().toString();
                // Accepts either an 11-digit number starting with 1, such as 13800000000, or a
                // lowercase address of the form name@host.
                if(!mobileNumber.matches("^1[0-9]{10}$") && !mobileNumber.matches("^[_a-z0-9-]+(.[_a-z0-9-]+)*@[a-z0-9-]+(.[a-z0-9-]+)*$")) {
                    Context context = RegisterActivity.this;
                    DialogHelper.createDialog(context, context.getString(R.string.register_error_mobile), false).show();
                    return;
                }

                // The button stays disabled until the countdown below reaches zero, so at most one
                // code request can be made per 60-second window.
                getMobileCodeView.setEnabled(false);
                getMobileCodeView.setTextColor(getResources().getColor(R.color.colorTextDisabled));
                getMobileCodeView.setText(getString(R.string.register_get_mobile_code_again) + "(" + FETCH_NEW_CODE_AFTER_SECONDS + ")");

                lastCodeSentTime = System.currentTimeMillis();
                // Countdown until a new code may be requested; it restarts while the SMS request is still running.
                getMobileCodeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean finished = false;
                        if(taskState == TASK_SMS_CODE) {
                            lastCodeSentTime = System.currentTimeMillis();
                        } else {
                            long currentTime = System.currentTimeMillis();
                            // Whole seconds left, using integer division. For example, 12300 ms
                            // after the send gives 60 - 12 = 48, shown as "(48)". At 60000 ms the
                            // result reaches 0, which re-enables the button and stops the
                            // reposting.
                            long seconds = FETCH_NEW_CODE_AFTER_SECONDS - (currentTime - lastCodeSentTime) / 1000;
                            if(seconds <= 0) {
                                finished = true;
                                getMobileCodeView.setEnabled(true);
                                getMobileCodeView.setTextColor(getResources().getColor(R.color.colorAccent));
                                getMobileCodeView.setText(getString(R.string.register_get_mobile_code_again));
                            } else {
                                getMobileCodeView.setText(getString(R.string.register_get_mobile_code_again) + "(" + seconds + ")");
                            }
                        }

                        if(!finished) {
                            // The Runnable reposts itself every 250 ms until the countdown
                            // finishes, so the label refreshes several times per second.
                            getMobileCodeView.postDelayed(this, 250);
                        }
                    }
                }, 250);

                String sessionId = RegisterActivity.this.sessionId;
                String url = ServerUrls.url("https://www.gameservice.example/game/member/send_sms.php") + ServerUrls.baseQuery(GameSettings.getInstance().getChannel())
                        + "&role=reg" + "&mobile=" + encodeParam(mobileNumber);

                // The second argument is passed to HttpHelper.get as a header, which ties this
                // request to the session obtained by SessionTask.
                new SmsCodeTask(RegisterActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, "Cookie: PHPSESSID=" + sessionId);
            }
        });

        final EditText mobileCode = (EditText) findViewById(R.id.mobile_code);
        final EditText password = (EditText) findViewById(R.id.password);
        final EditText passwordAgain = (EditText) findViewById(R.id.password_again);

        final TextView register = (TextView) findViewById(R.id.register);
        // Stored so that RegisterTask can re-enable the button once the server has answered.
        this.registerView = register;
        if (isReset) {
            register.setText(R.string.reset_password_s);
        }
        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View focus = getCurrentFocus();
                if(focus != null) {
                    inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                if(taskState != RegisterActivity.TASK_IDLE) {
                    Context context = RegisterActivity.this;
                    DialogHelper.createDialog(context, context.getString(R.string.register_error_busy)).show();
                    return;
                }

                if(TextUtils.isEmpty(RegisterActivity.this.sessionId)) {
                    fetchSessionIfIdle(RegisterActivity.this);
                    return;
                }

                String mobileNumber = mobile.getText().toString();
                if(!mobileNumber.matches("^1[0-9]{10}$") && !mobileNumber.matches("^[_a-z0-9-]+(.[_a-z0-9-]+)*@[a-z0-9-]+(.[a-z0-9-]+)*$")) {
                    Context context = RegisterActivity.this;
                    DialogHelper.createDialog(context, context.getString(R.string.register_error_mobile), false).show();
                    return;
                }

                String mCode = mobileCode.getText().toString();
                // Exactly six digits are required. This is also why mCode is appended to the URL
                // below without encoding.
                if(!mCode.matches("^[0-9]{6}$")) {
                    Context context = RegisterActivity.this;
                    DialogHelper.createDialog(context, context.getString(R.string.register_error_mobile_code), false).show();
                    return;
                }

                String p = password.getText().toString();
                // Six to twenty characters, drawn only from ASCII letters, digits and the listed
                // punctuation; spaces and non-ASCII characters fail the match.
                if(!p.matches("^[0-9a-zA-Z~!@#$%^&*()_+{}|:\"<>?`\\-=\\[\\]\\\\;',.\\/]{6,20}$")) {
                    Context context = RegisterActivity.this;
                    DialogHelper.createDialog(context, context.getString(R.string.register_error_password), false).show();
                    return;
                }

                String pa = passwordAgain.getText().toString();
                if(!pa.equals(p)) {
                    Context context = RegisterActivity.this;
                    DialogHelper.createDialog(context, context.getString(R.string.register_error_password_again), false).show();
                    return;
                }

                // Disabled here and re-enabled at the end of RegisterTask.onPostExecute, whatever
                // the server replied.
                register.setEnabled(false);
                String sessionId = RegisterActivity.this.sessionId;
                // The password and the mobile or email value are URL-encoded, because symbols such
                // as '&' or '#' that the password pattern allows would otherwise split or truncate
                // the query.
                String url = ServerUrls.url("https://www.gameservice.example/game/member/reg_account.php") + ServerUrls.baseQuery(GameSettings.getInstance().getChannel())
                        + "&mobile=" + encodeParam(mobileNumber) + "&password=" + encodeParam(p) + "&repeatPassword=" + encodeParam(pa) + "&mobileCode=" + mCode + "&reset=" + (isReset ? 1 : 0);

                new RegisterTask(RegisterActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, "Cookie: PHPSESSID=" + sessionId);
            }
        });

        // sessionId starts as null in each new instance, so a session is requested every time the
        // screen is created.
        if(TextUtils.isEmpty(sessionId)) {
            new SessionTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ServerUrls.memberSessionUrl());
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    public static void fetchSessionIfIdle(RegisterActivity activity) {
        // A session request is started only when no task is running. The busy dialog below is
        // shown afterwards whether or not a request was started.
        if (activity.taskState == RegisterActivity.TASK_IDLE) {
            new SessionTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ServerUrls.memberSessionUrl());
        }

        Context context = activity;
        DialogHelper.createDialog(context, context.getString(R.string.register_error_busy)).show();
    }

    // Query values may contain characters such as '&', '#' or '%' that must not break the URL.
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the charset is rejected, the raw value is returned and goes into the URL
            // unencoded.
            return value;
        }
    }

    public String sessionId = null;
    public TextView getMobileCodeView;
    public TextView registerView;

    public long lastCodeSentTime = 0;

    // One of the TASK_* values below; only one request runs at a time.
    public int taskState = TASK_IDLE;

    /**
     * Values for taskState. Each task constructor sets its own value, and onPostExecute sets the
     * state back to TASK_IDLE.
     */
    private static final int TASK_IDLE = 0;
    private static final int TASK_SESSION = 1;
    private static final int TASK_SMS_CODE = 2;
    private static final int TASK_REGISTER = 3;

    /**
     * Length of the lockout between code requests. It is also the number shown on the button until
     * the first countdown tick replaces it.
     */
    private static final int FETCH_NEW_CODE_AFTER_SECONDS = 60;

    public static final class SmsCodeTask extends AsyncTask<String, Void, String> {
        public final RegisterActivity owner;

        public SmsCodeTask(RegisterActivity owner) {
            this.owner = owner;
            // The state is set in the constructor, on the UI thread, before execution starts. This
            // makes the busy check and the countdown see the request immediately.
            owner.taskState = TASK_SMS_CODE;
        }

        @Override
        public final String doInBackground(String... params) {
            String url = params[0];
            String header = params[1];
            String responseBuffer = HttpHelper.get(url, header);
            return responseBuffer;
        }

        @Override
        public final void onPostExecute(String result) {
            AppUtils.logLong(result);
            // An empty body, or any body containing "error", counts as a failed send. Any other
            // text is treated as success and produces no dialog.
            if(TextUtils.isEmpty(result) || result.contains("error")) {
                Context context = owner;
                DialogHelper.createDialog(context, context.getString(R.string.register_error_get_mobile_code), false).show();
            }

            // Moving back to idle lets the countdown Runnable stop resetting lastCodeSentTime, so
            // the 60 seconds are counted from the response.
            owner.taskState = TASK_IDLE;
        }
    }

    public static final class SessionTask extends AsyncTask<String, Void, String> {
        public final RegisterActivity owner;

        public SessionTask(RegisterActivity owner) {
            this.owner = owner;
            owner.taskState = TASK_SESSION;
        }

        @Override
        public final String doInBackground(String... params) {
            String url = params[0];
            return HttpHelper.get(url, null);
        }

        @Override
        public final void onPostExecute(String result) {
            AppUtils.logLong(result);

            // The whole response body becomes the session id. An empty or null body leaves
            // TextUtils.isEmpty true, so the next button tap asks for a session again.
            owner.sessionId = result;
            owner.taskState = TASK_IDLE;
        }
    }

    public static final class RegisterTask extends AsyncTask<String, Void, String> {
        public final RegisterActivity owner;
        public final AlertDialog progressDialog;

        public RegisterTask(RegisterActivity owner) {
            this.owner = owner;
            owner.taskState = TASK_REGISTER;

            // The progress dialog is built in the constructor on the UI thread and shown in
            // onPreExecute, before the background request starts. It cannot be dismissed by
            // touching outside it.
            progressDialog = new AlertDialog.Builder(owner, R.style.CustomProgressDialog).create();
            View progressView = LayoutInflater.from(owner).inflate(R.layout.custom_progress_dialog_view_white, null);
            progressDialog.setView(progressView, 0, 0, 0, 0);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        public final void onPreExecute() {
            progressDialog.show();
        }

        @Override
        public final String doInBackground(String... params) {
            String url = params[0];
            String header = params[1];
            return HttpHelper.get(url, header);
        }

        @Override
        public final void onPostExecute(String result) {
            progressDialog.dismiss();
            AppUtils.logLong(result);
            // Exact server replies are checked before the generic contains("error") branch.
            // Otherwise a reply such as "mobile code error" would only produce the generic
            // register_error message.
            if("mobile code error".equals(result)) {
                Context context = owner;
                DialogHelper.createDialog(context, context.getString(R.string.register_error_mobile_code), false).show();
            } else if ("mobile error".equals(result)) {
                Context context = owner;
                DialogHelper.createDialog(context, context.getString(R.string.register_error_mobile), false).show();
            } else if ("mobile registered error".equals(result)) {
                Context context = owner;
                DialogHelper.createDialog(context, context.getString(R.string.register_error_mobile_registered), false).show();
            } else if ("mobile not registered error".equals(result)) {
                Context context = owner;
                DialogHelper.createDialog(context, context.getString(R.string.login_error_mobile_not_registered), false).show();
            } else if ("password error".equals(result)) {
                Context context = owner;
                DialogHelper.createDialog(context, context.getString(R.string.register_error_password), false).show();
            } else if ("repeat password error".equals(result)) {
                Context context = owner;
                DialogHelper.createDialog(context, context.getString(R.string.register_error_password_again), false).show();
            } else if(TextUtils.isEmpty(result) || result.contains("error")) {
                Context context = owner;
                DialogHelper.createDialog(context, context.getString(R.string.register_error), false).show();
            } else {
                // Any non-empty reply without "error" counts as success. The session id used for
                // the request is handed to AccountManager, and the screen is closed.
                AccountManager.getInstance().setSessionId(owner.sessionId);
                owner.onBackPressed();
            }

            // This runs on every outcome, so after a failure the user can correct the fields and
            // submit again.
            owner.registerView.setEnabled(true);
            owner.taskState = TASK_IDLE;
        }
    }

    public static final int DEFAULT_INDEX = 0;
}
