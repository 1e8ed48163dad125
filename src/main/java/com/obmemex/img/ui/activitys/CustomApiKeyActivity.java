/*
 * Lets the user store or clear a pair of custom Unsplash credentials in Hawk under two fixed keys.
 * onCreate fills in both fields only when both keys hold non-empty values. The save click writes
 * or deletes the two keys as a pair and then closes the screen.
 */
package com.obmemex.img.ui.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.hawk.Hawk;
import com.obmemex.img.R;
import com.obmemex.img.utils.LocaleUtils;
import com.tendcloud.tenddata.TCAgent;

/**
 * Screen to enter or clear a custom Unsplash app id and secret kept in Hawk.
 */
public class CustomApiKeyActivity extends AppCompatActivity {

    /**
     * ButterKnife.bind in onCreate fills these fields; they stay null until then.
     */
    @BindView(R.id.custom_api_key_close)
    AppCompatImageButton mCustomApiKeyClose;
    @BindView(R.id.custom_api_key_edit_text)
    EditText mCustomApiKeyEditText;
    @BindView(R.id.custom_api_secret_edit_text)
    EditText mCustomApiSecretEditText;
    @BindView(R.id.custom_api_key_save_btn)
    Button mCustomApiKeySaveBtn;

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getName());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtils.loadLocale(this);
        setContentView(R.layout.activity_custom_api_key);
        // Must follow setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);

        // A stored id without a secret, or a secret without an id, leaves both fields empty.
        if (!TextUtils.isEmpty(Hawk.get("CUSTOM_UNSPLASH_APP_ID", "")) &&
                !TextUtils.isEmpty(Hawk.get("CUSTOM_UNSPLASH_SECRET", ""))){
            mCustomApiKeyEditText.setText(Hawk.get("CUSTOM_UNSPLASH_APP_ID", ""));
            mCustomApiSecretEditText.setText(Hawk.get("CUSTOM_UNSPLASH_SECRET", ""));
        }
    }

    @OnClick({R.id.custom_api_key_close, R.id.custom_api_key_save_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.custom_api_key_close:
                supportFinishAfterTransition();
                break;
            case R.id.custom_api_key_save_btn:
                String app_id = mCustomApiKeyEditText.getText().toString().trim();
                String secret = mCustomApiSecretEditText.getText().toString().trim();
                // Saving needs both trimmed fields. If either is blank, such as an id with an
                // empty secret, both keys are deleted, so a half-filled form clears the stored
                // pair.
                if (!TextUtils.isEmpty(app_id) && !TextUtils.isEmpty(secret)) {
                    Hawk.put("CUSTOM_UNSPLASH_APP_ID", app_id);
                    Hawk.put("CUSTOM_UNSPLASH_SECRET", secret);
                    Toast.makeText(getApplicationContext(), getString(R.string.filled_out), Toast.LENGTH_LONG).show();
                } else {
                    Hawk.delete("CUSTOM_UNSPLASH_APP_ID");
                    Hawk.delete("CUSTOM_UNSPLASH_SECRET");
                    Toast.makeText(getApplicationContext(), getString(R.string.not_filled), Toast.LENGTH_LONG).show();
                }
                // In both cases the screen closes 80 ms later on the button's queue.
                mCustomApiKeySaveBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        supportFinishAfterTransition();
                    }
                }, 80);
                break;
        }
    }
}
