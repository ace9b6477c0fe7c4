/*
 * Collects a suggestion and an email address and sends them as feedback. The send button disables
 * itself and calls submitFeedback. That method re-enables the button only when a field is empty or
 * the address fails the pattern. Otherwise it sends through DataLoader, logs a trimmed copy to
 * analytics, shows a success toast and closes. The back view, the back key and a finished submit
 * all leave through returnToPreviousPage.
 */
package com.ralrilor.app.ivideo.ui.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ToastUtils;

import app.data.loader.DataLoader;
import app.cache.network.listener.RetryListener;
import app.ui.listener.FeedbackTextWatcher;

import app.cache.config.DownloadConfig;
import app.download.task.Analytics;

import com.ifun.download.video.R;

import java.util.regex.Pattern;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    public TextView sendButton;
    public TextView residueWordsView;
    public EditText suggestEdit;
    public EditText contactEdit;

    public void submitFeedback(final String suggest, final String contact) {
        try {
            // Both fields must be non-empty after the caller trims them. A failure re-enables the
            // button so the user can retry.
            if (TextUtils.isEmpty(suggest) || TextUtils.isEmpty(contact)) {
                ToastUtils.showLong(R.string.input_not_empty);
                sendButton.setEnabled(true);
                return;
            }
            String rule = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            if (!Pattern.matches(rule, contact)) {
                ToastUtils.showLong(R.string.problem_feedback_email_error);
                sendButton.setEnabled(true);
                return;
            }
            // A failed request only logs an analytics event. The success toast and the close below
            // do not depend on this callback.
            DataLoader.sendFeedback(suggest, contact, new RetryListener() {
                @Override
                public void onError() {
                    Analytics.logEvent(FeedbackActivity.this, "feedback_request_failed");
                }
            });
            Bundle bundle = new Bundle();
            // Values under 100 characters are logged whole, and longer ones are cut to their first
            // 95. A 120-character message is logged as 95 characters.
            String newSuggest = suggest == null || TextUtils.isEmpty(suggest) ? suggest : (suggest.length() < 100 ? suggest
                    : suggest.substring(0, 95));
            String newEmail = contact == null || TextUtils.isEmpty(contact) ? contact : (contact.length() < 100 ? contact
                    : contact.substring(0, 95));
            bundle.putString("message", newSuggest);
            bundle.putString("email", newEmail);
            Analytics.logEvent(this, "button_feedback_sumbit", bundle);
        } catch (Exception e) {
        }
        // Reached after a send, and also after any exception in the block above, which is
        // swallowed. Only the two validation failures skip it.
        ToastUtils.showShort(R.string.feedback_success);
        returnToPreviousPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.setStatusBarLightMode(this, true);
        setContentView(R.layout.problem_feedback_activity);
        LinearLayout titleLayout = findViewById(R.id.ll_title);
        findViewById(R.id.ll_back).setOnClickListener(this);
        TextView title = findViewById(R.id.tv_problem_feedback);
        suggestEdit = findViewById(R.id.ed_suggest);
        contactEdit = findViewById(R.id.ed_contact);
        sendButton = findViewById(R.id.bt_send_feedback);
        sendButton.setOnClickListener(this);
        LinearLayout layout_content = findViewById(R.id.problem_rl_content);
        residueWordsView = findViewById(R.id.tv_residue_words);
        suggestEdit.addTextChangedListener(new FeedbackTextWatcher(this));
        if (DownloadConfig.isLogin) {
            findViewById(R.id.iv_youtube).setVisibility(View.VISIBLE);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        // An Application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to
        // start an activity from it.
        if ((context instanceof Application)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_send_feedback:
                // Disabled first to block repeat taps; submitFeedback turns it back on only for
                // rejected input.
                sendButton.setEnabled(false);
                String id = suggestEdit.getText().toString().trim();
                String email = contactEdit.getText().toString().trim();
                submitFeedback(id, email);
                break;
            case R.id.ll_back:
                returnToPreviousPage();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            returnToPreviousPage();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Sets result code 1 and a page extra naming this screen, then finishes.
     */
    public final void returnToPreviousPage() {
        Intent intent = new Intent();
        intent.putExtra("page", "FeedbackActivity");
        setResult(1, intent);
        finish();
    }

}
