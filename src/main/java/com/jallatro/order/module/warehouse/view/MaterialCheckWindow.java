/*
 * A popup for editing one stock-check line: purchase price, selling price, counted quantity and
 * supplier. It edits a CheckMaterialInfo object passed in by the caller. When sgRelId is empty,
 * both price fields are shown, take up to four decimals, and position chooses which field gets
 * focus. Otherwise the price section is hidden and the count field gets focus. Tapping the
 * supplier row copies the typed values into the object, closes the window and opens
 * SupplierListActivity with that object. Save checks every field and only then writes the values
 * back and notifies OnSaveClickListener.
 */
package com.jallatro.order.module.warehouse.view;

import android.app.Activity;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.lib.util.KeyboardUtils;
import com.framework.lib.util.T;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.model.MaterialCheckDetailInfo;
import com.jallatro.order.module.warehouse.ui.SupplierListActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述: 盘点编辑窗口
 */
public class MaterialCheckWindow extends BasePopupWindowV2 {

    private Activity mContext;
    /**
     * This is the caller's object, not a copy; the supplier and save handlers write the field text
     * straight into it.
     */
    private MaterialCheckDetailInfo.CheckMaterialInfo mCurrentCheckMaterialInfo;
    /**
     * Chooses the initially focused field: 0 purchase price, 1 selling price, 2 count. Other
     * values focus none of them, and the value is ignored when sgRelId is set.
     */
    private int mPosition;

    private RelativeLayout mSupplierRl;     //供应商选择
    private TextView mSaveTv;
    private EditText mCheckCountEt;         //盘点数量
    private EditText mInputPriceEt;         //采购价
    private EditText mOutputPriceEt;        //销售价
    private TextView mSupplierTv;           //供应商

    public OnSaveClickListener mOnSaveClickListener;

    public MaterialCheckWindow(Activity context, MaterialCheckDetailInfo.CheckMaterialInfo currentCheckMaterialInfo, int position) {
        super(context);
        mContext = context;
        mCurrentCheckMaterialInfo = currentCheckMaterialInfo;
        mPosition = position;
        init();
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        adjustInputMethod(true);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.material_check_window_layout;
    }

    @Override
    protected void initViews() {
        mSupplierRl = (RelativeLayout) findViewById(R.id.supplier_rl);
        LinearLayout middleLl = (LinearLayout) findViewById(R.id.middle_ll);
        TextView nameTv = (TextView) findViewById(R.id.name_tv);
        mSaveTv = (TextView) findViewById(R.id.save_tv);
        mCheckCountEt = (EditText) findViewById(R.id.check_count_et);
        mInputPriceEt = (EditText) findViewById(R.id.input_price_et);
        mOutputPriceEt = (EditText) findViewById(R.id.output_price_et);
        mSupplierTv = (TextView) findViewById(R.id.supplier_tv);

        // Fields are filled only for non-empty model values (see setText), so empty values leave
        // the layout's own text in place.
        setText(nameTv, mCurrentCheckMaterialInfo.goodsInstName);
        setText(mInputPriceEt, mCurrentCheckMaterialInfo.price);
        setText(mOutputPriceEt, mCurrentCheckMaterialInfo.sellPrice);
        setText(mCheckCountEt, mCurrentCheckMaterialInfo.realCount);
        setText(mSupplierTv, mCurrentCheckMaterialInfo.supplierName);

        // isFloat is a string here, and only "1" allows decimal counts, limited to two places and
        // seven characters.
        if ("1".equals(mCurrentCheckMaterialInfo.isFloat)) {
            mCheckCountEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mCheckCountEt.setFilters(new InputFilter[]{new EditInputFilter(2), new InputFilter.LengthFilter(7)});
        } else {
            mCheckCountEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            mCheckCountEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        }

        if (TextUtils.isEmpty(mCurrentCheckMaterialInfo.sgRelId)) {
            if (mPosition == 0) {
                mInputPriceEt.setFocusable(true);
                mInputPriceEt.requestFocus();
            } else if (mPosition == 1) {
                mOutputPriceEt.setFocusable(true);
                mOutputPriceEt.requestFocus();
            } else if (mPosition == 2) {
                mCheckCountEt.setFocusable(true);
                mCheckCountEt.requestFocus();
            }
            mInputPriceEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // Prices allow four decimals within twelve characters; for example, "123.4567" is
            // accepted but a fifth decimal is rejected.
            mInputPriceEt.setFilters(new InputFilter[]{new EditInputFilter(4), new InputFilter.LengthFilter(12)});
            mOutputPriceEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mOutputPriceEt.setFilters(new InputFilter[]{new EditInputFilter(4), new InputFilter.LengthFilter(12)});
        } else {
            // When sgRelId is set, the price fields keep the layout's input settings and get no
            // filter.
            middleLl.setVisibility(View.GONE);

            mCheckCountEt.setFocusable(true);
            mCheckCountEt.requestFocus();
        }
    }

    @Override
    protected void initEvents() {
        mSupplierRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The window closes at once. The field values are read 100 ms later, from the
                // views this instance still holds.
                dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String inputPrice = mInputPriceEt.getText().toString().trim();
                        String outputPrice = mOutputPriceEt.getText().toString().trim();
                        String checkCount = mCheckCountEt.getText().toString().trim();

                        // The typed values are written into the shared object before the supplier
                        // screen opens, so they are carried along with it.
                        mCurrentCheckMaterialInfo.price = inputPrice;
                        mCurrentCheckMaterialInfo.sellPrice = outputPrice;
                        mCurrentCheckMaterialInfo.realCount = checkCount;

                        SupplierListActivity.start(mContext, mCurrentCheckMaterialInfo);
                    }
                }, 100);
            }
        });

        mSaveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The supplier name is read from the TextView, not from the model, so whatever the
                // view shows counts as a chosen supplier.
                String inputPrice = mInputPriceEt.getText().toString().trim();
                String outputPrice = mOutputPriceEt.getText().toString().trim();
                String supplierName = mSupplierTv.getText().toString().trim();
                String checkCount = mCheckCountEt.getText().toString().trim();

                // The checks run in order and stop at the first empty field, showing its toast;
                // nothing is written to the model unless all four fields are filled.
                if (TextUtils.isEmpty(inputPrice)) {
                    T.show(mContext, R.string.please_input_price);
                } else if (TextUtils.isEmpty(outputPrice)) {
                    T.show(mContext, R.string.please_input_price);
                } else if (TextUtils.isEmpty(supplierName)) {
                    T.show(mContext, R.string.please_select_supplier);
                } else if (TextUtils.isEmpty(checkCount)) {
                    T.show(mContext, R.string.please_input_count);
                } else {
                    mCurrentCheckMaterialInfo.price = inputPrice;
                    mCurrentCheckMaterialInfo.sellPrice = outputPrice;
                    mCurrentCheckMaterialInfo.realCount = checkCount;
                    if (mOnSaveClickListener != null) {
                        // The window stays open here; this handler does not dismiss it after save.
                        mOnSaveClickListener.saveClick(mCurrentCheckMaterialInfo);
                    }
                }
            }
        });
    }

    @Override
    protected void initDatas() {

    }

    public void showAtBottom() {
        showWindow();
        // Raises the keyboard 100 ms after the window is shown, so it opens for the field focused
        // in initViews.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.toggleSoftInput();
            }
        }, 100);
    }

    /**
     * Skips null or empty text so a missing model value never overwrites the view's existing text.
     */
    private void setText(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    public void setOnSaveClickListener(OnSaveClickListener onSaveClickListener) {
        mOnSaveClickListener = onSaveClickListener;
    }

    public interface OnSaveClickListener {
        public void saveClick(MaterialCheckDetailInfo.CheckMaterialInfo mCurrentCheckMaterialInfo);
    }

    /**
     * Same rules as the quantity filter, but the number of decimal places is set per field.
     * pointerLength counts the point plus the digits after it: with 2, a digit typed after the
     * point of "1.23" is rejected; with 4, the same happens for "1.2345".
     */
    class EditInputFilter implements InputFilter {
        Pattern p = Pattern.compile("([0-9]|\\.)*");
        private int pointerLength;
        private static final double MAX_VALUE = 9999999;
        private static final String POINTER = ".";

        public EditInputFilter(int length) {
            pointerLength = length;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence destText;
            String sourceText = source.toString();
            String destText1 = dest.toString();

            if (TextUtils.isEmpty(sourceText)) {
                //删除首位时若剩下的以小数点开头，则补0
                destText = (dstart == 0 && destText1.indexOf(POINTER) == 1) ? "0" : "";
                return destText;
            } else {
                Matcher m = p.matcher(source);
                if (destText1.contains(POINTER)) {
                    //已经输入小数点的情况下，只能输入数字
                    if (!m.matches()) {
                        return "";
                    }
                    //已有小数点时不能再输入小数点
                    if (POINTER.equals(sourceText)) {
                        return "";
                    }
                    //验证小数位精度是否正确:
                    //1.获取小数点的位置
                    int index = destText1.indexOf(POINTER);
                    //2.获取小数点及其后面的位数
                    int length = destText1.trim().length() - index;
                    //3.如果小数位已达到限制,并且当前光标在小数点之后
                    if (length > pointerLength && dstart > index) {
                        // Rejects only inserts after the point, so digits can still be added
                        // before it, for example turning "1.25" into "41.25".
                        return "";
                    }
                } else {
                    //没有小数点的情况下，只能输入数字,小数点可以输入
                    if (!m.matches()) {
                        return "";
                    } else {
                        if (POINTER.equals(sourceText) && dstart == 0) {//小数点首位输入时前面补0
                            // A leading "." is replaced by "0.", so the text never starts with a
                            // point.
                            return "0.";
                        }

                    }
                }
                //验证输入金额的大小
                String s1 = destText1.substring(0, dstart);
                String s2 = destText1.substring(dend, destText1.length());
                destText = s1 + sourceText + s2;

                // The candidate is the current text with the source in place of dstart..dend. Above
                // MAX_VALUE the replaced range is returned as it was, so the edit has no effect.
                double sumText;
                try {
                    // A candidate that still fails to parse, such as "1.2.3", is rejected.
                    sumText = Double.parseDouble(destText.toString());
                } catch (NumberFormatException e) {
                    return "";
                }
                if (sumText > MAX_VALUE) {
                    return dest.subSequence(dstart, dend);
                }
                return null;
            }
        }
    }

}
