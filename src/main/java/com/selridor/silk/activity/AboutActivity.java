/*
 * Builds the about screen. It shows a fixed version label and wires one row to open a bundled
 * disclaimer page in WebViewActivity and another to start an email chooser for feedback. It also
 * gives the developer-options row a listener that opens DeveloperActivity, then hides that row.
 */
package com.selridor.silk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.selridor.silk.R;
import com.selridor.silk.list.BaseActivity;
import com.selridor.silk.util.AndroidUtils;
import com.selridor.silk.util.Logger;

public class AboutActivity extends BaseActivity {
    /**
     * Builds a mailto SENDTO intent with a fixed subject and wraps it in a chooser. Any exception
     * from building or starting it is logged and answered with a dialog, so the screen stays up.
     */
    private void sendFeedbackEmail() {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@app.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
            startActivity(Intent.createChooser(intent, getString(R.string.please_choose_email_app)));
        } catch (Exception e) {
            Logger.logError("fail to send email error = %s", e);
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.email_send_fail_hint)
                    .show();
        }
    }

    private void openDisclaimer() {
        WebViewActivity.start(getContext(), "file:///android_asset/app_statement.html");
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
        setToolbarTitle(R.string.about);

        TextView version = findViewById(R.id.version);
        version.setText(String.format("v%s", "1.2.5"));
        // Tapping the version only prints the channel to standard output.
        version.setOnClickListener(v -> System.out.println("current channel is " + AndroidUtils.getChannel(this)));

        TextView developerOptions = findViewById(R.id.developer_options);
        developerOptions.setOnClickListener(v -> AndroidUtils.startActivity(getContext(), DeveloperActivity.class));

        findViewById(R.id.disclaimer).setOnClickListener(v -> openDisclaimer());
        findViewById(R.id.feedback).setOnClickListener(v -> sendFeedbackEmail());

        developerOptions.setVisibility(View.GONE);
    }
}
