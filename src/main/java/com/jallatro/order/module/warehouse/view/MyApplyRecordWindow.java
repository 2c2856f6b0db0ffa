/*
 * A small dropdown for choosing which kind of record list to show: apply, refund or scrap. The
 * type passed in at construction is highlighted, and a tap on a row reports that row's type code
 * to OnRecordTypeListener and closes the dropdown. show anchors the window to a view with fixed
 * offsets and turns the caller's arrow icon upside down; onDismiss turns it back.
 */
package com.jallatro.order.module.warehouse.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;

/**
 * 描述: 我的领用记录中选择记录类型窗口
 */
public class MyApplyRecordWindow extends BasePopupWindowV2 {

    /**
     * The apply type is two codes joined by a comma, "GD_WXSL,GD_ZCLY". It stays a compile-time
     * constant, so it can serve as a switch case label.
     */
    public static final String TYPE_APPLY_RECORD = "GD_WXSL" + "," + "GD_ZCLY";
    public static final String TYPE_REFUND_RECORD = "GD_ZCGH";
    public static final String TYPE_SCRAP_RECORD = "GD_CCPTK";

    private TextView mApplyRecordTv;    //领用记录
    private TextView mRefundRecordTv;   //归还记录
    private TextView mScrapRecordTv;    //报废/退库记录

    private Activity mContext;
    private String mRecordType;
    private OnRecordTypeListener mListener;
    /**
     * The arrow is owned by the caller's layout; this window only animates its rotation.
     */
    private ImageView mArrowIv;

    public MyApplyRecordWindow(Activity context, String recordType, ImageView arrowIv) {
        super(context);
        mContext = context;
        mRecordType = recordType;
        mArrowIv = arrowIv;
        init();
    }

    @Override
    protected int bindAnimationOrRes() {
        return R.style.CustomDialog;
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        // The size comes from fixed dimension resources, not from the content.
        setWidth(findDimension(R.dimen.x240));
        setHeight(findDimension(R.dimen.x278));
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.my_apply_record_widow_layout;
    }

    @Override
    protected void initViews() {
        mApplyRecordTv = (TextView) findViewById(R.id.apply_record_tv);
        mRefundRecordTv = (TextView) findViewById(R.id.refund_record_tv);
        mScrapRecordTv = (TextView) findViewById(R.id.scrap_record_tv);

        // The type must equal one of the constants exactly; a null, empty or unknown type
        // highlights no row.
        if (!TextUtils.isEmpty(mRecordType)) {
            switch (mRecordType) {
                case TYPE_APPLY_RECORD:
                    mApplyRecordTv.setSelected(true);
                    break;
                case TYPE_REFUND_RECORD:
                    mRefundRecordTv.setSelected(true);
                    break;
                case TYPE_SCRAP_RECORD:
                    mScrapRecordTv.setSelected(true);
                    break;
            }
        }
    }

    @Override
    protected void initEvents() {
        mApplyRecordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // The listener receives the combined string, not one of its two codes.
                    mListener.onSelectRecordType(TYPE_APPLY_RECORD);
                }
                dismiss();
            }
        });

        mRefundRecordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onSelectRecordType(TYPE_REFUND_RECORD);
                }
                dismiss();
            }
        });

        mScrapRecordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onSelectRecordType(TYPE_SCRAP_RECORD);
                }
                dismiss();
            }
        });
    }

    @Override
    protected void initDatas() {
    }

    @Override
    public void onDismiss() {
        // Rotates the arrow from -180 back to 0 on every dismiss, including after a row tap,
        // matching the rotation in show.
        super.onDismiss();
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(mArrowIv, "rotation", new float[]{
                -180f, 0f});
        rotationAnim.start();
    }

    public void show(View view) {
        showWindow(view);
        // The offsets are applied after the window has been shown.
        offsetX(findDimension(R.dimen.x_40));
        offsetY(findDimension(R.dimen.x12));

        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(mArrowIv, "rotation", new float[]{
                0f, -180f});
        rotationAnim.start();
    }

    public void setOnRecordTypeListener(OnRecordTypeListener listener) {
        mListener = listener;
    }

    public interface OnRecordTypeListener {
        public void onSelectRecordType(String recordType);
    }
}
