/*
 * Lets the user type feedback and send it, together with the current shop id, through
 * UserHttp.addFeedback. The save button stays unclickable until the text field holds something.
 * After a successful send, result code 1 goes back to the caller and the screen closes.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.UserHttp;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class AdviseActivity extends Activity implements View.OnClickListener {
    private ImageView iv_advise_back;
    private EditText ed_advise_advise;
    private RelativeLayout rl_advise_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);
        }
        setContentView(R.layout.activity_advise);
        initView();
        initEvent();
    }

    /**
     * Sets or clears only the translucent-status bit, keeping the window's other flags.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initView() {
        iv_advise_back = (ImageView) findViewById(R.id.iv_advise_back);
        ed_advise_advise = (EditText) findViewById(R.id.ed_advise_advise);
        rl_advise_save = (RelativeLayout) findViewById(R.id.rl_advise_save);
    }

    private void initEvent() {
        iv_advise_back.setOnClickListener(this);
        rl_advise_save.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so save must be disabled after its listener
        // is attached; the watcher below then toggles it.
        rl_advise_save.setClickable(false);
        ed_advise_advise.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even only spaces, enables save and colors it orange;
                // clearing the field disables it again with dark gray.
                if (!s.toString().equals("")) {
                    rl_advise_save.setClickable(true);
                    rl_advise_save.setBackgroundColor(getResources().getColor(R.color.Orange));
                } else {
                    rl_advise_save.setClickable(false);
                    rl_advise_save.setBackgroundColor(getResources().getColor(R.color.dark_gray));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_advise_back:
                finish();
                break;
            case R.id.rl_advise_save:
                addFeedback();
                break;
            default:
                break;
        }
    }

    private void addFeedback() {
        // The text is read at tap time; it is non-empty because save becomes clickable only after
        // the watcher has seen text.
        String content = ed_advise_advise.getText().toString();
        UserHttp.addFeedback(CustomApp.shopId, content, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                // super.result runs first for every code; only code 0 sets result 1 with an empty
                // Intent and finishes.
                super.result(code, result);
                if (code == 0) {
                    Intent intent = new Intent();
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and reports the key as handled; any other key goes to the
        // default handling.
        boolean b = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                b = true;
                break;
        }
        return b ? b : super.onKeyDown(keyCode, event);
    }
}
