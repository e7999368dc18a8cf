/*
 * Stand-in for LeanCloud's feedback screen, which no registry serves: a plain screen titled 反馈.
 */
package com.avos.avoscloud.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ThreadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("反馈");
        TextView title = new TextView(this);
        title.setText(getTitle());
        setContentView(title);
    }
}
