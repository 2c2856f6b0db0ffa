/*
 * A form section that asks whether a service is paid, through a two-button radio group. Checking
 * "paid" shows a block of three rows (service fees, material fees and total price), each preceded
 * by a divider line; the block is built the first time the group is checked. The view's attrValue
 * is kept as an AttrValueM whose isPaidService flag is set on every toggle. Switching back to free
 * resets that value and clears the rows. In writable mode, the fee rows open selection screens
 * with this view's request code, and the results come back through the two activity-result
 * callbacks, which recompute the total.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.oper.ActOperViewListenerManager;
import com.framework.template.listener.oper.PaidServiceViewListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueM;
import com.framework.template.model.value.ShowValueG;
import com.framework.template.theme.TemplateTheme;

public class CustomPaidServiceView extends ChildLinearLayout implements PaidServiceViewListener {

    /**
     * These rows are created only inside controlContentAreaView, so they are null until the radio
     * group is first checked.
     */
    private TextView mServicesTv;
    private TextView mMaterielTv;
    private TextView mTotalTv;
    /**
     * Divider lines placed above each row; mOneLine also serves as the marker that the block has
     * been built.
     */
    private View mOneLine;
    private View mTwoLine;
    private View mThreeLine;

    public CustomPaidServiceView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        super(context, theme, data);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Any requested padding is discarded, so the view itself stays unpadded; each row box sets
        // its own padding instead.
        super.setPadding(0, 0, 0, 0);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        this.setOrientation(VERTICAL);

        // These locals shadow LinearLayout's VERTICAL constant for the rest of the method;
        // setOrientation above runs before the declaration, so it still gets the orientation
        // value.
        final int VERTICAL = (int) getTheme().getUpDownMarginSize();
        final int HORIZONTAL = (int) getTheme().getLargeMarginSize();
        // Defaults to 0 (free) when no AttrValueM is stored, which checks the left button.
        int is_paid_service = 0;
        if (data.attrValue != null && data.attrValue instanceof AttrValueM) {
            is_paid_service = ((AttrValueM) data.attrValue).isPaidService;
        }

        //付费or免费
        LinearLayout sBox = createNewLinearLayout(this, 0, getTheme().getGravity(), 0, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        sBox.setPadding(HORIZONTAL, VERTICAL, HORIZONTAL, VERTICAL);
        createTitleTvDefault(sBox, getString(R.string.template_is_paid));

        // Each button gets its own drawable instance. Bounds are set explicitly because
        // setCompoundDrawables draws with the drawable's current bounds rather than its intrinsic
        // size.
        Drawable drawable1 = ContextCompat.getDrawable(getContext(), R.drawable.template_radiobutton_selector);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        Drawable drawable2 = ContextCompat.getDrawable(getContext(), R.drawable.template_radiobutton_selector);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());

        RadioGroup paidRg = new RadioGroup(context);
        // The group height is 1.5 times the selector's minimum height; for example, a 40 px
        // drawable gives a 60 px group.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, (int) (drawable1.getMinimumHeight() * 1.5));
        paidRg.setLayoutParams(params);
        paidRg.setOrientation(LinearLayout.HORIZONTAL);

        RadioButton rb = new RadioButton(context);
        rb.setId(R.id.template_left);
        rb.setBackgroundResource(R.color.transparent);
        // Removes the default radio circle; the selector is drawn as the left compound drawable
        // instead.
        rb.setButtonDrawable(null);
        rb.setCompoundDrawables(drawable1, null, null, null);
        rb.setText(getString(R.string.template_not_paid));
        rb.setTextColor(getTheme().getContentColor());
        rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTheme().getContentSize());
        rb.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.x12));
        paidRg.addView(rb);

        rb = new RadioButton(context);
        params = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, (int) (drawable2.getMinimumHeight() * 1.5));

        rb.setLayoutParams(params);
        // The margin is set on the same params object the button already holds, so it applies when
        // the button is added, spacing the second button from the first.
        params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.x60);
        rb.setId(R.id.template_right);
        rb.setBackgroundResource(R.color.transparent);
        rb.setButtonDrawable(null);
        rb.setCompoundDrawables(drawable2, null, null, null);
        rb.setText(getString(R.string.template_need_paid));
        rb.setTextColor(getTheme().getContentColor());
        rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTheme().getContentSize());
        rb.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.x12));
        paidRg.addView(rb);

        sBox.addView(paidRg);

        // The listener is attached before check, so the initial check below already runs
        // controlContentAreaView, building the rows and syncing isPaidService.
        paidRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checking the left (not paid) button hides the block; checking the right (paid)
                // button shows it.
                int visibility = R.id.template_left == checkedId ? GONE : VISIBLE;
                controlContentAreaView(visibility);
            }
        });
        paidRg.check(is_paid_service == 0 ? R.id.template_left : R.id.template_right);
    }

    private void controlContentAreaView(int visibility) {
        // The ShowValueG is captured before a fresh AttrValueM may be created, so a missing value
        // leaves the row texts empty.
        ShowValueG showValueG = null;
        if (getTemplateData().attrValue != null
                && getTemplateData().attrValue instanceof ShowValueG) {
            showValueG = (ShowValueG) getTemplateData().attrValue;
        }
        if (getTemplateData().attrValue == null) {
            getTemplateData().attrValue = new AttrValueM();
        }
        ((AttrValueM) getTemplateData().attrValue).isPaidService = visibility == GONE ? 0 : 1;
        // The three rows and their dividers are built only once; later toggles only change their
        // visibility.
        if (mOneLine == null) {
            final int VERTICAL = (int) getTheme().getUpDownMarginSize();
            final int HORIZONTAL = (int) getTheme().getLargeMarginSize();
            mOneLine = createHorizontalLine(this);
            LinearLayout tBox = createNewLinearLayout(this, 0, getTheme().getGravity(), 0, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            tBox.setPadding(HORIZONTAL, VERTICAL, HORIZONTAL, VERTICAL);
            createTitleTvDefault(tBox);
            mServicesTv = createContentTvDefault(tBox, getMarkedWords(), showValueG != null ? showValueG.showContent() : "",
                    isWritable() ? R.drawable.arrow_btn : 0);
            if (isWritable()) {
                mServicesTv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转至 服务费用选择页面
                        if (getTheme() == null || getTheme().getGoPageInterface() == null) {
                            return;
                        }
                        getTheme().getGoPageInterface().goIntoPaidServiceActivity((Activity) getContext(), isWritable(), (AttrValueM) getViewData().attrValue, getRequestCode());
                    }
                });
                // Registration with ActOperViewListenerManager happens only in writable mode and
                // only on the first build.
                ActOperViewListenerManager.addListener(this);
            }

            mTwoLine = createHorizontalLine(this);

            LinearLayout mBox = createNewLinearLayout(this, 0, getTheme().getGravity(), 0, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            mBox.setPadding(HORIZONTAL, VERTICAL, HORIZONTAL, VERTICAL);
            createTitleTvDefault(mBox, "物料费");

            mMaterielTv = createContentTvDefault(mBox, "请选择物料费用(选填)",
                    showValueG != null ? showValueG.showMaterielContent() : "",
                    isWritable() ? R.drawable.arrow_btn : 0);
            if (isWritable()) {
                mMaterielTv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getTheme() == null || getTheme().getGoPageInterface() == null) {
                            return;
                        }
                        getTheme().getGoPageInterface().goIntoNewMaterielActivity((Activity) getContext(), isWritable(), (AttrValueM) getViewData().attrValue, getRequestCode());
                    }
                });
            }

            mThreeLine = createHorizontalLine(this);

            LinearLayout bBox = createNewLinearLayout(this, 0, getTheme().getGravity(), 0, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            bBox.setPadding(HORIZONTAL, VERTICAL, HORIZONTAL, VERTICAL);
            createTitleTvDefault(bBox, "总价");
            // The total shows "0.00元" when the stored value has no ShowValueG to supply a price.
            mTotalTv = createContentTvDefault(bBox, "",
                    showValueG != null ? showValueG.showTotalPrice() : "0.00元",
                    0);
        }

        // Visibility is applied to each divider and to each row's parent box, so titles hide
        // together with their values.
        mOneLine.setVisibility(visibility);
        mTwoLine.setVisibility(visibility);
        mThreeLine.setVisibility(visibility);
        ((View) mServicesTv.getParent()).setVisibility(visibility);
        ((View) mMaterielTv.getParent()).setVisibility(visibility);
        ((View) mTotalTv.getParent()).setVisibility(visibility);
        // Switching to free resets the stored value and clears the texts, so fees chosen earlier
        // are neither shown nor saved.
        if (visibility == GONE) {
            ((AttrValueM) getTemplateData().attrValue).reset();
            mServicesTv.setText("");
            mMaterielTv.setText("");
            mTotalTv.setText("0.00元");
        }
    }

    /**
     * Fails (returns null after a toast) only when the field is required, the service is paid and
     * there are no service items; material items are not checked. Any other empty input becomes
     * "".
     */
    @Override
    protected String checkUserInputData(String focusChildViewValue) {
        //判断是否为空
        if (isRequired() && 1 == ((AttrValueM) getViewData().attrValue).isPaidService
                && (((AttrValueM) getViewData().attrValue).serviceItemV2s == null
                || ((AttrValueM) getViewData().attrValue).serviceItemV2s.size() <= 0)) {
            T.show(getContext(), getMarkedWords());
            return null;
        } else if (TextUtils.isEmpty(focusChildViewValue)) {
            focusChildViewValue = "";
        }
        return focusChildViewValue;
    }

    @Override
    public String getInputDataForSave() {
        // Returns an empty string unless the value is an AttrValueM.
        String saveData = "";
        if (getViewData().attrValue != null
                && getViewData().attrValue instanceof AttrValueM) {
            saveData = ((AttrValueM) getViewData().attrValue).toJsonStr();
        }
        return saveData;
    }

    /**
     * For a matching request code, only the service items are copied from the result into the
     * stored value. The row text is then refreshed, and amountTotalPrice recomputes the total
     * before it is shown.
     */
    @Override
    public void callBackFromActivityResult(int requestCode, AttrValue localResult) {
        //处理返回的localResult
        if (requestCode == getRequestCode()) {
            ((AttrValueM) getViewData().attrValue).serviceItemV2s = ((AttrValueM) localResult).serviceItemV2s;
            if (getViewData().attrValue != null) {
                mServicesTv.setText(((ShowValueG) getViewData().attrValue).showContent());
                ((AttrValueM) getViewData().attrValue).amountTotalPrice();
                mTotalTv.setText(((ShowValueG) getViewData().attrValue).showTotalPrice());
            } else {
                mServicesTv.setText("");
                mTotalTv.setText("0元");
            }
        }
    }

    /**
     * Same flow for materials: only partsItemV2s is copied, so the service items chosen earlier
     * stay in place while the total is recomputed.
     */
    @Override
    public void callBackMaterielFromActResult(int requestCode, AttrValue localResult) {
        //处理返回的物料费用localResult
        if (requestCode == getRequestCode()) {
            ((AttrValueM) getViewData().attrValue).partsItemV2s = ((AttrValueM) localResult).partsItemV2s;
            if (getViewData().attrValue != null) {
                mMaterielTv.setText(((ShowValueG) getViewData().attrValue).showMaterielContent());
                ((AttrValueM) getViewData().attrValue).amountTotalPrice();
                mTotalTv.setText(((ShowValueG) getViewData().attrValue).showTotalPrice());
            } else {
                mMaterielTv.setText("");
                mTotalTv.setText("0元");
            }
        }
    }

    @Override
    public void callBackFromNetResponse(int requestCode, AttrValue netResult) {

    }

    /**
     * Identifies this field as "paidService"; it sends no request payload and no files.
     */
    @Override
    public String getRequestType() {
        return "paidService";
    }

    @Override
    public Object getRequestData() {
        return null;
    }

    @Override
    public boolean shouldUploadFile() {
        return false;
    }

    @Override
    public TemplateViewInfo getTemplateData() {
        return getViewData();
    }
}
