/*
 * Crash screen driven by a CustomActivityOnCrash config carried in its intent. The config decides
 * whether the main button restarts or closes the app, whether error details can be viewed, and
 * which image is shown. The details dialog and copyErrorToClipboard both read the same error text
 * from the intent. Page visits and button taps are reported to TCAgent.
 */
package com.obmemex.img.ui.activitys;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.obmemex.img.R;
import com.obmemex.img.utils.LocaleUtils;
import com.tendcloud.tenddata.TCAgent;

/**
 * @describe 软件崩溃异常页面
 */
public class CrashErrorActivity extends AppCompatActivity {

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume, so each visible span is reported as one page view.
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
        // Runs before setContentView, so the layout is inflated after it.
        LocaleUtils.loadLocale(this);
        setContentView(R.layout.crash_error_activity);

        Button restartButton = (Button) findViewById(R.id.crash_error_activity_restart_button);

        final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());

        // Restarting needs both the flag and a target activity class; otherwise the button keeps
        // its layout text and closes the app.
        if (config.isShowRestartButton() && config.getRestartActivityClass() != null) {
            restartButton.setText(R.string.customactivityoncrash_error_activity_restart_app);
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(getApplicationContext(),getString(R.string.customactivityoncrash_error_activity_restart_app));
                    CustomActivityOnCrash.restartApplication(CrashErrorActivity.this, config);
                }
            });
        } else {
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomActivityOnCrash.closeApplication(CrashErrorActivity.this, config);
                }
            });
        }

        Button moreInfoButton = (Button) findViewById(R.id.crash_error_activity_more_info_button);

        // When details are turned off, the button is removed from the layout with GONE instead of
        // being left idle.
        if (config.isShowErrorDetails()) {
            moreInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(getApplicationContext(),getString(R.string.customactivityoncrash_error_activity_error_details));
                    // A null listener on the close button just dismisses the dialog; the neutral
                    // button copies the details and confirms with a toast.
                    AlertDialog dialog = new AlertDialog.Builder(CrashErrorActivity.this)
                            .setTitle(R.string.customactivityoncrash_error_activity_error_details_title)
                            .setMessage(CustomActivityOnCrash.getAllErrorDetailsFromIntent(CrashErrorActivity.this, getIntent()))
                            .setPositiveButton(R.string.customactivityoncrash_error_activity_error_details_close, null)
                            .setNeutralButton(R.string.customactivityoncrash_error_activity_error_details_copy,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            copyErrorToClipboard();
                                            Toast.makeText(CrashErrorActivity.this,R.string.customactivityoncrash_error_activity_error_details_copied, Toast.LENGTH_SHORT).show();
                                        }
                                    })
                            .show();
                    // The message view exists only after show(). The size is in pixels, as
                    // getDimension returns it.
                    TextView textView = (TextView)dialog.findViewById(android.R.id.message);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.customactivityoncrash_error_activity_error_details_text_size));
                }
            });
        } else {
            moreInfoButton.setVisibility(View.GONE);
        }

        Integer drawableResourceId = config.getErrorDrawable();

        ImageView errorImageView = (ImageView) findViewById(R.id.crash_error_activity_image);
        // A null id keeps whatever image the layout defines.
        if (drawableResourceId != null) {
            errorImageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), drawableResourceId, getTheme()));
        }
    }

    private void copyErrorToClipboard() {
        // Reads the error text again from the intent; it is the same text the dialog showed.
        String errorInformation = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent());

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.customactivityoncrash_error_activity_error_details_clipboard_label) ,errorInformation);
        // getSystemService can return null; then nothing is copied, though the caller still shows
        // its toast.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }

}
