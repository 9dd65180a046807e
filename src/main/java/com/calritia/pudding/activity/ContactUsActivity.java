/*
 * Contact page showing a phone number and a WeChat ID. The copy button puts the WeChat ID text on
 * the clipboard and confirms with a short toast. init underlines the phone number, and the back
 * row closes the page.
 */
package com.calritia.pudding.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calritia.pudding.R;
import com.calritia.pudding.base.BaseActivity;
import com.calritia.pudding.utils.ClipboardUtils;
import com.calritia.pudding.utils.ToasUtils;

public class ContactUsActivity extends BaseActivity {
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_tel)
    TextView tvTel;
    @BindView(R.id.tv_wxCode)
    TextView tvWxCode;
    @BindView(R.id.bt_copy)
    Button btCopy;

    @Override
    protected int getContentId() {
        return R.layout.activity_contact_us;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @BindView fields stay null until this call, so it has to come before any use of
        // tvTel or tvWxCode.
        ButterKnife.bind(this);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // setFlags replaces all paint flags with the underline flag alone, which is why
        // anti-aliasing is turned back on in the next line.
        tvTel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvTel.getPaint().setAntiAlias(true);//抗锯齿
    }

    @OnClick({R.id.rl_back, R.id.bt_copy})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.bt_copy:
                // Copies whatever text the WeChat view shows at the time of the tap.
                ClipboardUtils.copyText(tvWxCode.getText().toString());
                ToasUtils.toastShort(this, "微信号已复制到剪切板");
                break;
        }
    }
}
