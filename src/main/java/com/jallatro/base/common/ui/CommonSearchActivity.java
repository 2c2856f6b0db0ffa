/*
 * Search screen opened for a result: the caller hands in earlier text under "extra_data1", the
 * input field is pre-filled with it, and tapping the search button returns the trimmed field text
 * under the same key with RESULT_OK. initBundles stores the extra, initViews binds the views,
 * initEvents wires the listeners, and initDatas fills the field, so initDatas needs mSearchEt
 * already bound by initViews.
 */
package com.jallatro.base.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.KeyboardUtils;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseActivity;

@Route(path = "/base/common/activity/search", name = "公共搜索页面")
public class CommonSearchActivity extends BaseActivity implements View.OnClickListener {

    private String mInputContent;
    private ImageView mBackIv;
    private EditText mSearchEt;
    private Button mSearchBtn;
    private ImageView mDeleteIv;

    /**
     * Opens this screen with requestCode so the caller's onActivityResult gets the searched text;
     * a null historyContent leaves the field empty.
     */
    public static void navigation(Activity context, String historyContent, int requestCode) {
        ARouter.getInstance().build("/base/common/activity/search")
                .withString("extra_data1", historyContent)
                .navigation(context, requestCode);
    }

    @Override
    protected int getSystemBarColor() {
        return R.color.white;
    }

    @Override
    protected void initBundles(Bundle bundle) {
        super.initBundles(bundle);
        // With no bundle, mInputContent stays null and initDatas skips the pre-fill.
        if (bundle != null) {
            mInputContent = bundle.getString("extra_data1");
        }
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.common_filter_search;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mSearchBtn = (Button) findViewById(R.id.search_btn);
        mDeleteIv = (ImageView) findViewById(R.id.delete_iv);
    }

    @Override
    protected void initEvents() {
        mBackIv.setOnClickListener(this);
        mDeleteIv.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        // The delete icon follows focus, so clearing focus in onClick also hides it.
        mSearchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mDeleteIv.setVisibility(View.VISIBLE);
                } else {
                    mDeleteIv.setVisibility(View.GONE);
                }
            }
        });
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text changes the icon; text typed down to empty leaves it as it
                // is until focus is lost.
                if (!TextUtils.isEmpty(s.toString())) {
                    mDeleteIv.setVisibility(View.VISIBLE);
                    mDeleteIv.setImageResource(R.drawable.btn_clear_button_pre);
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        if (!TextUtils.isEmpty(mInputContent)) {
            // setText fires afterTextChanged, which shows the delete icon for the pre-filled text.
            mSearchEt.setText(mInputContent);
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_btn) {
            KeyboardUtils.hideSoftInput(this);
            // Surrounding spaces are dropped, e.g. "  cat " returns "cat"; an empty field still
            // returns RESULT_OK with "".
            String searchText = mSearchEt.getText().toString().trim();
            Intent intent = new Intent();
            intent.putExtra("extra_data1", searchText);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (v.getId() == R.id.delete_iv) {
            // The empty text makes afterTextChanged do nothing, and clearFocus then hides the icon
            // through the focus listener.
            mSearchEt.setText("");
            mSearchEt.clearFocus();
            KeyboardUtils.hideSoftInput(this);
        } else if (v.getId() == R.id.back_iv) {
            // No result is set here, so the caller receives RESULT_CANCELED.
            finish();
            KeyboardUtils.hideSoftInput(this);
        }
    }
}
