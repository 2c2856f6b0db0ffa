/*
 * Screen that asks the server for the verification code sent to a phone number and displays it.
 * Tapping get sends the entered number as "tel" through UserProcessor with the GET_TEL_CAPTCHAS
 * setting and shows the loading dialog. onProcessSuccessResult then hides the dialog, shows the
 * server's description, and writes the returned code into mContent.
 */
package com.jallatro.base.module.tools;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.logic.UserProcessor;

import java.util.HashMap;

@Route(name = "xxx", path = "/base/tools/activity/show_tel_captchase")
public class ShowTelCaptchasActivity extends BaseActivity implements View.OnClickListener {


    TextView mContent;
    EditText mInput;

    @Override
    protected int bindLayoutId() {
        return R.layout.tools_tel_captchas;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText("获取验证码");
        mContent = (TextView) findViewById(R.id.content);
        mInput = (EditText) findViewById(R.id.input);
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.get).setOnClickListener(this);
        findViewById(R.id.LButton).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.get) {


            String input = mInput.getText().toString();

            // An empty field sends nothing and shows the input's hint as the prompt instead.
            // mContent is cleared before each request so an old code does not stay visible while a
            // new one loads.
            if (!TextUtils.isEmpty(input)) {
                mContent.setText("");
                showLoadingDialog();
                HashMap<String, String> args = new HashMap<>();
                args.put("tel", input);
                processNetAction(UserProcessor.getInstance(), UserRequestSetting.GET_TEL_CAPTCHAS, args);
            } else {
                show(mInput.getHint().toString());
            }


        } else if (id == R.id.LButton) {
            finish();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();

        show(response.getResultDesc());

        // The description is shown for every response, but the code is displayed only when the
        // result code is 0 and data is present. The data must be a String, because any other type
        // fails the cast.
        if (response.getResultCode() == 0 && response.getResultData() != null) {
            String vCode = (String) response.getResultData();
            mContent.setText(vCode);
        }
    }
}
