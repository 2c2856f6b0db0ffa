/*
 * Lets the user type a customer's name and phone and start an order without first looking the
 * customer up. One start overload pre-fills both fields from Intent extras, and the other opens
 * them blank. On submit, the trimmed phone must be 4 to 20 characters long. It is then wrapped in
 * a new OwnerInfoEntity with its display form and routed to the order template under the same keys
 * CustomerInfoDetailsActivity uses.
 */
package com.jallatro.basicservices.module.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.module.owner.model.OwnerInfoEntity;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.util.VariantUtil;

public class DirectCreateOrderActivity extends BaseActivity {
    private TextView mSubmitTv;

    private Button mBackBtn;
    private EditText mNameEt;
    private EditText mPhoneEt;

    /**
     * Sets the "phone" and "name" extras that initDatas reads to pre-fill the fields.
     */
    public static void start(Context context,String cusPhone,String cusName) {
        Intent starter = new Intent(context, DirectCreateOrderActivity.class);
        starter.putExtra("phone", cusPhone);
        starter.putExtra("name", cusName);
        context.startActivity(starter);
    }
    /**
     * No extras are set, so both fields start empty.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, DirectCreateOrderActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.direct_create_order_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView titleTv = findViewById(R.id.title);
        mBackBtn = findViewById(R.id.LButton);
        mNameEt = findViewById(R.id.name_et);
        mPhoneEt = findViewById(R.id.phone_et);
        mSubmitTv = findViewById(R.id.submit_tv);

        titleTv.setText(R.string.owner_details);

        createLoadingDialog(false, R.string.data_searching);
    }

    @Override
    protected void initEvents() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both inputs are trimmed. The name may stay empty; only the phone is validated.
                String name = mNameEt.getText().toString().trim();
                String phone = mPhoneEt.getText().toString().trim();

                // An empty phone and a phone of the wrong length show the same reminder. Length
                // counts characters after trimming, so "123" is rejected and "1234" passes; digits
                // are not checked.
                if (TextUtils.isEmpty(phone)) {
                    show(R.string.input_phone_reminder);
                } else if (phone.length() < 4 || phone.length() > 20) {
                    show(R.string.input_phone_reminder);
                } else {

                    OwnerInfoEntity ownerInfoEntity = new OwnerInfoEntity();
                    ownerInfoEntity.custPhone = phone;
                    ownerInfoEntity.custName = name;
                    // Only the name, phone and display phone are set. Every other owner field
                    // keeps its default.
                    ownerInfoEntity.custPhoneForShow = VariantUtil.changePhoneFormat(phone);

                    // The Bundle carries the same "extra_menu_name" and "extra_data2" pair that
                    // CustomerInfoDetailsActivity sends.
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_menu_name", findString(R.string.order_input_title));
                    bundle.putSerializable("extra_data2", ownerInfoEntity);
                    ARouter.getInstance().build("/order/order/activity/instead_user_template").with(bundle).navigation(DirectCreateOrderActivity.this);
                }
            }
        });
    }

    @Override
    protected void initDatas() {

        String phone = getIntent().getStringExtra("phone");
        String name = getIntent().getStringExtra("name");
        // A null or empty extra leaves the field as it is, so the plain start() gives blank
        // fields.
        if(!TextUtils.isEmpty(phone)){
            mPhoneEt.setText(phone);
        }
        if(!TextUtils.isEmpty(name)){
            mNameEt.setText(name);
        }

    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }
}
