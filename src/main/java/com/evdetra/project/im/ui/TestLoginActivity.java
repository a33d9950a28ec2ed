/*
 * Collects an id, a name and a department name, then opens IMMainActivity when the button is
 * pressed. Only when all three fields are non-empty does it first clear the stored token and set
 * IMinit's static user id, name and department from the input. Otherwise the activity opens with
 * whatever values IMinit already holds.
 */
package com.evdetra.project.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.chinatelecom.xinjiang.portal.R;
import com.zenronix.core.cache.PreferencesUtils;
import com.evdetra.project.im.IMinit;

@Deprecated
public class TestLoginActivity extends Activity {

    private EditText etId;
    private EditText etName;
    private EditText etDeName;

    private Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_login);
        etId = findViewById(R.id.etId);
        etName = findViewById(R.id.etName);
        etDeName = findViewById(R.id.etDeName);
        btn = findViewById(R.id.btnGo);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = etId.getText().toString();
                String name = etName.getText().toString();
                String deName = etDeName.getText().toString();
                if (id.length() != 0 && name.length() != 0 && deName.length() != 0) {
                    // The stored token is overwritten with an empty string whenever a complete new
                    // identity is entered, before the static fields change.
                    PreferencesUtils.putString(getApplicationContext(), IMinit.TOKEN, "");
                    IMinit.userId = id;
                    IMinit.userName = name;
                    IMinit.departmentName = deName;
                    startActivity(new Intent(getApplicationContext(), IMMainActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), IMMainActivity.class));
                }

            }
        });
    }
}
