/*
 * Shows one owner's details, which arrive in an Intent, and lets the user call the owner or start
 * an order for them. start() puts the OwnerInfoEntity under "extra_data1". initDatas reads it back
 * into mOwnerInfoEntity and fills the views. Both click handlers set in initEvents read that same
 * field. Empty texts show "--". The gender row is hidden for company customers, and the arrears
 * row is made visible only when the fee is nonzero.
 */
package com.jallatro.basicservices.module.user.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.permission.PermissionUtils;
import com.framework.router.launcher.ARouter;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.module.owner.model.OwnerInfoEntity;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.user.util.CustomerTextUtil;

public class CustomerInfoDetailsActivity extends BaseActivity {
    private TextView mTitleTv;
    private TextView mPersonTypeTv;
    private TextView mSexTv;
    private TextView mNameTv;
    private TextView mPhoneTv;
    private TextView mAddressTv;
    private TextView mTypeTv;
    private TextView mMoneyTv;
    private Button mCreateOderBtn;
    private LinearLayout mMoneyLl;
    private LinearLayout mSexLl;

    /**
     * Assigned only in initDatas from the Intent extra. It is read by the phone dialog and by the
     * order button.
     */
    private OwnerInfoEntity mOwnerInfoEntity;

    public static void start(Context context, OwnerInfoEntity ownerInfoEntity) {
        Intent starter = new Intent(context, CustomerInfoDetailsActivity.class);
        // The key must match the one read in initDatas.
        starter.putExtra("extra_data1", ownerInfoEntity);
        context.startActivity(starter);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.customer_info_details_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        mTitleTv = findViewById(R.id.title);
        mMoneyLl = findViewById(R.id.money_ll);
        mSexLl = findViewById(R.id.sex_ll);
        mAddressTv = findViewById(R.id.address_tv);
        mTypeTv = findViewById(R.id.type_tv);
        mPhoneTv = findViewById(R.id.phone_tv);
        mPersonTypeTv = findViewById(R.id.person_type_tv);
        mSexTv = findViewById(R.id.sex_tv);
        mNameTv = findViewById(R.id.name_tv);
        mMoneyTv = findViewById(R.id.money_tv);
        mCreateOderBtn = findViewById(R.id.create_order_btn);

        mTitleTv.setText(R.string.owner_details);

        createLoadingDialog(false, R.string.data_searching);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CALL_PHONE is requested before the confirm dialog appears. If it is denied,
                // nothing happens.
                PermissionUtils.permission("android.permission.CALL_PHONE").callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        // The dialog shows the formatted phone, while the call itself uses the raw
                        // custPhone.
                        new JallatroAlertDialog.Builder(CustomerInfoDetailsActivity.this)
                                .content(findString(R.string.call_phone) + mOwnerInfoEntity.custPhoneForShow)
                                .lbtn(R.string.cancel)
                                .rbtn(R.string.ok)
                                .listener(new OnDailogListener() {
                                    @SuppressLint("MissingPermission")
                                    @Override
                                    public void onPositiveButton() {
                                        // ACTION_CALL dials directly instead of opening the
                                        // dialer, which is why CALL_PHONE is requested first. The
                                        // lint check is suppressed because permission was granted
                                        // before this dialog could open.
                                        Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mOwnerInfoEntity.custPhone));
                                        startActivity(in);
                                    }

                                    @Override
                                    public void onNegativeButton() {

                                    }
                                }).build().show();
                    }

                    @Override
                    public void onDenied() {

                    }
                }).request();
            }
        });

        mCreateOderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order template receives the title under "extra_menu_name" and the owner
                // under "extra_data2". DirectCreateOrderActivity sends the same keys.
                ARouter.getInstance().build("/order/order/activity/instead_user_template")
                        .withString("extra_menu_name", findString(R.string.order_input_title))
                        .withSerializable("extra_data2", mOwnerInfoEntity)
                        .navigation(CustomerInfoDetailsActivity.this);
            }
        });
    }

    @Override
    protected void initDatas() {
        mOwnerInfoEntity = (OwnerInfoEntity) getIntent().getSerializableExtra("extra_data1");

        setText(mNameTv, mOwnerInfoEntity.custName);
        // Company customers are detected by comparing CustomerTextUtil's display text with the
        // company_customer string. Their gender row is hidden, and the gender text is left unset.
        if (findString(R.string.company_customer).equals(CustomerTextUtil.getPersonType(mOwnerInfoEntity.personType))) {
            mSexLl.setVisibility(View.GONE);
        } else {
            setText(mSexTv, CustomerTextUtil.getGender(mOwnerInfoEntity.custGender));
        }
        setText(mPhoneTv, mOwnerInfoEntity.custPhoneForShow);
        setText(mPersonTypeTv, CustomerTextUtil.getPersonType(mOwnerInfoEntity.personType));
        setText(mTypeTv, CustomerTextUtil.getCustType(mOwnerInfoEntity.custType));
        setText(mAddressTv, mOwnerInfoEntity.houseName);

        // custArrearageFee must be numeric text, because parseDouble throws otherwise. Unlike the
        // house models, no division by 100 happens here; the string is shown as stored, followed
        // by the unit. A fee such as "0.00" parses to 0 and leaves the row untouched.
        if (Double.parseDouble(mOwnerInfoEntity.custArrearageFee) != 0) {
            mMoneyLl.setVisibility(View.VISIBLE);
            setText(mMoneyTv, mOwnerInfoEntity.custArrearageFee + findString(R.string.yuan_unit));
        }

    }

    /**
     * Null or empty content shows "--" instead of a blank field.
     */
    private void setText(TextView textView, String content) {
        if (TextUtils.isEmpty(content)) {
            textView.setText("--");
        } else {
            textView.setText(content);
        }
    }

    /**
     * No request results are handled here.
     */
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }
}
