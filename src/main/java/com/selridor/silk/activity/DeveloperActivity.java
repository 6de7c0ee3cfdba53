/*
 * Builds a developer screen as a vertical list of tappable text rows, each running one test
 * action. The actions upload and download a file through the storage client, show a toast, show a
 * loading dialog and trigger a deliberate crash for the crash reporter.
 */
package com.selridor.silk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.selridor.silk.R;
import com.selridor.silk.list.BaseActivity;
import com.selridor.silk.provider.http.ApiManager;
import com.selridor.silk.widget.LoadingDialog;
import com.selridor.silk.widget.ToastUtil;

import java.io.File;

public class DeveloperActivity extends BaseActivity {
    private LinearLayout container;

    private void addItem(String text, View.OnClickListener listener) {
        // Inflates with attachToRoot false so the row gets the container's layout params, then
        // adds it by hand after setting its listener and text.
        TextView textView = (TextView) getLayoutInflater().inflate(R.layout.view_simple_text_item, container, false);
        textView.setOnClickListener(listener);
        textView.setText(text);
        container.addView(textView);
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_developer);

        container = findViewById(R.id.linear_layout);

        addItem("测试上传文件功能", (View view) -> {
            File file = new File(getExternalCacheDir(), "test_upload.png");
            ApiManager.getInstance()
                    .getOssStorage()
                    .uploadFile(file.getName(), file.getAbsolutePath())
                    .subscribe();
        });

        addItem("测试下载文件功能", (View view) -> {
            // Downloads the object named after the file the upload row sends into a separate file
            // in the external cache, so the two rows together test a round trip.
            File file = new File(getExternalCacheDir(), "test_download_file");
            ApiManager.getInstance()
                    .getOssStorage()
                    .downloadFile("test_upload.png", file)
                    .subscribe();
        });

        addItem("测试Toast", view -> ToastUtil.showMessage("test toast msg"));

        addItem("测试Loading", view -> new LoadingDialog(this, true).show());

        addItem("测试崩溃上报", view -> CrashReport.testJavaCrash());
    }
}
