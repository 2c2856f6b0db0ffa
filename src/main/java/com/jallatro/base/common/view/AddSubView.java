/*
 * Provides a quantity field with minus and plus buttons, styled from XML attributes and kept in
 * the double inputValue. Button taps change the value by mStep within mBuyMin, mBuyMax and
 * inventory, while typed text is parsed in the TextWatcher callbacks and capped at inventory. In
 * decimal mode a regex limits the number of decimal places and reverts bad input to the value
 * before the edit. Out-of-range actions raise OnWarnListener callbacks, and value changes go to
 * OnChangeValueListener with mPosition so one listener can serve many rows. setEtInput writes
 * inputValue back into the EditText, which runs the TextWatcher again.
 */
package com.jallatro.base.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.framework.lib.util.NumberOperUtils;
import com.jallatro.base.R;

/**
 * 功能：带“+”、“-”的输入组件
 */

public class AddSubView extends LinearLayout implements View.OnClickListener, TextWatcher {

    /**
     * Double.MAX_VALUE means no limit until setBuyMax is called; both this and inventory are used
     * as upper caps.
     */
    private double mBuyMax = Double.MAX_VALUE;//限购数量
    private double inputValue = 1;
    private double inventory = Double.MAX_VALUE;//库存
    private double mBuyMin = 1;//最小购买数量
    private double mStep = 1;//步长--一次 增加/减少 的数量
    private int mPosition = 0;//输入组件所在的位置
    private boolean isFloat = false;//数字是否为浮点数
    /**
     * Only 1 selects ONE_DECIMAL; any other value falls back to the two-decimal regex.
     */
    private int dotDecmal = 2;//小数点位数

    private EditText etInput;
    private ImageView icPlus;
    private ImageView icMinus;
    private OnWarnListener mOnWarnListener;//提示回调
    private OnChangeValueListener mOnChangeValueListener;//输入框值变化的回调

    /**
     * Matches digits with an optional dot and up to two more digits. For example "12", "12." and
     * "12.34" pass, while "12.345" and ".5" fail.
     */
    public static final String TWO_DECIMAL = "^[0-9]+([.]{0,1}[0-9]{0,2})?$";//正则表达式：最多2位小数点
    public static final String ONE_DECIMAL = "^[0-9]+([.]{0,1}[0-9]{0,1})?$";//正则表达式：最多1位小数点

    public AddSubView(Context context) {
        super(context);
        init(context, null);
    }

    public AddSubView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // Size attributes default to -1, and later steps apply them only when they are positive,
        // so a size that is not set leaves the layout's own value.
        TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.AddSubView);
        boolean editable = typeArray.getBoolean(R.styleable.AddSubView_editable, true);
        int ImageWidth = typeArray.getDimensionPixelSize(R.styleable.AddSubView_ImageWidth, -1);
        int contentWidth = typeArray.getDimensionPixelSize(R.styleable.AddSubView_contentWidth, -1);
        int contentTextSize = typeArray.getDimensionPixelSize(R.styleable.AddSubView_contentTextSize, -1);
        int contentTextColor = typeArray.getColor(R.styleable.AddSubView_contentTextColor, Color.BLACK);
        Drawable background = typeArray.getDrawable(R.styleable.AddSubView_all_background);
        Drawable leftBackground = typeArray.getDrawable(R.styleable.AddSubView_leftBackground);
        Drawable rightBackground = typeArray.getDrawable(R.styleable.AddSubView_rightBackground);
        Drawable contentBackground = typeArray.getDrawable(R.styleable.AddSubView_contentBackground);
        Drawable leftResources = typeArray.getDrawable(R.styleable.AddSubView_leftResources);
        Drawable rightResources = typeArray.getDrawable(R.styleable.AddSubView_rightResources);
        typeArray.recycle();

        // Inflates with this view as the parent and attaches it, so the buttons and field become
        // children of this LinearLayout and findViewById works on them.
        LayoutInflater.from(context).inflate(R.layout.add_sub_layout, this);
        icPlus = (ImageView) findViewById(R.id.ic_plus);
        icMinus = (ImageView) findViewById(R.id.ic_minus);
        etInput = (EditText) findViewById(R.id.et_input);

        etInput.setOnClickListener(this);
        icPlus.setOnClickListener(this);
        icMinus.setOnClickListener(this);
        etInput.addTextChangedListener(this);//输入框数字变化监听

        //设置下面的各个属性的值
        setEditable(editable);
        etInput.setTextColor(contentTextColor);

        if (ImageWidth > 0) {
            // One LayoutParams object is shared by both buttons, giving them the same width and
            // full height.
            LayoutParams textParams = new LayoutParams(ImageWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            icPlus.setLayoutParams(textParams);
            icMinus.setLayoutParams(textParams);
        }

        if (contentWidth > 0) {
            LayoutParams textParams = new LayoutParams(contentWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            etInput.setLayoutParams(textParams);
        }

        if (contentTextColor > 0) {
            etInput.setTextColor(contentTextColor);
        }

        if (contentTextSize > 0) {//文字大小
            etInput.setTextSize(contentTextSize);
        }

        if (background != null) {//AddSubView背景
            setBackgroundDrawable(background);
        }

        if (contentBackground != null) {//输入框背景
            etInput.setBackgroundDrawable(contentBackground);
        }

        if (leftBackground != null) {//左图片背景
            icMinus.setBackgroundDrawable(leftBackground);
        }

        if (rightBackground != null) {//右图片背景
            icPlus.setBackgroundDrawable(rightBackground);
        }

        if (leftResources != null) {//左图片
            icMinus.setImageDrawable(leftResources);
        }

        if (rightResources != null) {//右图片
            icPlus.setImageDrawable(rightResources);
        }

        // When focus leaves, text that does not parse (for example an empty field) resets the
        // value to 1, or to inventory if that is lower. The text is then rewritten from inputValue
        // in either case, so valid text is reformatted, such as "2.50" to "2.5" in decimal mode.
        etInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {//失去焦点时校正输入值
                    try {
                        Double.parseDouble(etInput.getText().toString());
                    } catch (NumberFormatException e) {
                        inputValue = Math.min(1, inventory);
                    }
                    setEtInput();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ic_plus) {
            // The upper bound is the lower of mBuyMax and inventory, and the new value is capped
            // at it. For example, with value 4, step 2, buy max 5 and inventory 10, the result is
            // min(6, 5) = 5.
            if (inputValue < Math.min(mBuyMax, inventory)) {
                inputValue = Math.min(NumberOperUtils.add(inputValue, mStep), Math.min(mBuyMax, inventory));
                setEtInput();
            } else {
                // At the cap, the warning names whichever limit is lower: inventory when it is
                // below mBuyMax, otherwise the purchase limit.
                if (inventory < mBuyMax) {
                    warningForInventory();
                } else {
                    warningForBuyMax();
                }
            }
            // The change listener is notified even when the value did not move and only a warning
            // was raised.
            if (mOnChangeValueListener != null) {
                mOnChangeValueListener.onChangeValue(inputValue, mPosition);
            }
        } else if (id == R.id.ic_minus) {
            // Above mBuyMin, one step is subtracted without further clamping. At or below it, the
            // value drops straight to 0 and the minimum warning fires.
            if (inputValue > mBuyMin) {
                inputValue = NumberOperUtils.sub(inputValue, mStep);
                setEtInput();
            } else {
                inputValue = 0;
                warningForBuyMin();
            }
            if (mOnChangeValueListener != null) {
                mOnChangeValueListener.onChangeValue(inputValue, mPosition);
            }
        } else if (id == R.id.et_input) {
            // Tapping the field puts the cursor after the last character.
            etInput.setSelection(etInput.getText().toString().length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //之前的数字
        try {
            // Keeps the value before the edit so afterTextChanged can restore it. Unparsable old
            // text, such as an empty field, counts as 1.
            beforeValue = Double.parseDouble(s.toString());
        } catch (NumberFormatException e) {
            beforeValue = 1;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private double beforeValue;

    @Override
    public void afterTextChanged(Editable s) {
        if (isFloat) {
            String regex = dotDecmal == 1 ? ONE_DECIMAL : TWO_DECIMAL;//正则表达式约束
            // Empty text is allowed, so the field can be cleared. Any other text that fails the
            // regex is replaced with the saved value, which re-enters this watcher through
            // setText.
            if (!s.toString().matches(regex) && !s.toString().equals("")) {
                inputValue = beforeValue;
                setEtInput();
                etInput.setSelection(etInput.getText().toString().length());
            }
        }
        // Runs in both modes. Text that parses becomes inputValue, capped at inventory, and text
        // that does not parse leaves inputValue unchanged.
        handleInputValue();
        if (mOnChangeValueListener != null) {
            // If the old value was above 1 the listener is always told. Otherwise it is told only
            // when the new value is positive, so a zero after an old value of 1 or less is not
            // reported.
            if (beforeValue > 1) {
                mOnChangeValueListener.onChangeValue(inputValue, mPosition);
            } else {
                if (inputValue > 0) {
                    mOnChangeValueListener.onChangeValue(inputValue, mPosition);
                }
            }
        }
    }

    private void setEtInput() {
        if (isFloat) {
            etInput.setText(Double.toString(inputValue));
        } else {
            // Integer mode truncates through the int cast (2.7 shows as "2"). Decimal mode uses
            // Double.toString, so 2 shows as "2.0".
            etInput.setText("" + (int) inputValue);
        }
        etInput.setSelection(etInput.getText().toString().length());
    }

    private void handleInputValue() {
        try {
            double value = Double.parseDouble(etInput.getText().toString());
            // Typed values above inventory are replaced by inventory, written back and reported.
            // Typed values above mBuyMax or below mBuyMin are accepted here.
            if (value > inventory) {
                inputValue = inventory;
                setEtInput();
                warningForInventory();
            } else {
                inputValue = value;
            }
        } catch (NumberFormatException e) {
        }

    }

    private void warningForBuyMin() {
        if (mOnWarnListener != null) {
            mOnWarnListener.onWarningForBuyMin(mBuyMin);
        }
    }

    private void warningForBuyMax() {
        if (mOnWarnListener != null) {
            mOnWarnListener.onWarningForBuyMax(mBuyMax);
        }
    }

    private void warningForInventory() {
        if (mOnWarnListener != null) {
            mOnWarnListener.onWarningForInventory(inventory);
        }
    }

    public AddSubView setCurrentNumber(int currentNumber) {
        // Capped only at inventory, so set inventory first if both are configured. mBuyMax is not
        // applied here.
        inputValue = Math.min(currentNumber, inventory);
        setEtInput();
        return this;
    }

    public AddSubView setCurrentNumber(double currentNumber) {
        inputValue = Math.min(currentNumber, inventory);
        setEtInput();
        return this;
    }

    public AddSubView setIsFloat(boolean isFloatInput) {
        isFloat = isFloatInput;
        if (isFloat) {
            // Switches the keyboard type. The digit pattern allowed in decimal mode is enforced
            // separately by the regex in afterTextChanged.
            etInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        return this;
    }

    /**
     * 编辑框是否可编辑
     *
     * @param editable true or false
     */
    private void setEditable(boolean editable) {
        if (editable) {
            etInput.setFocusable(true);
            // With editing off, the field cannot take focus or keys, so the value changes only
            // through the buttons or the setters.
            etInput.setKeyListener(new DigitsKeyListener());
        } else {
            etInput.setFocusable(false);
            etInput.setKeyListener(null);
        }
    }

    public AddSubView setInventory(int inventory) {
        // Changing a limit does not re-clamp the current value. The new limit applies from the
        // next tap, edit or setCurrentNumber.
        this.inventory = inventory;
        return this;
    }

    public AddSubView setInventory(float inventory) {
        this.inventory = inventory;
        return this;
    }

    public AddSubView setInventory(double inventory) {
        this.inventory = inventory;
        return this;
    }

    public AddSubView setBuyMax(int buyMax) {
        mBuyMax = buyMax;
        return this;
    }

    public AddSubView setBuyMax(double buyMax) {
        mBuyMax = buyMax;
        return this;
    }

    public double getBuyMax() {
        return mBuyMax;
    }

    public AddSubView setPosition(int position) {
        mPosition = position;
        return this;
    }

    public int getPosition() {
        return mPosition;
    }

    public AddSubView setBuyMin(int buyMin) {
        mBuyMin = buyMin;
        return this;
    }

    public AddSubView setBuyMin(double buyMin) {
        mBuyMin = buyMin;
        return this;
    }

    public double getBuyMin() {
        return mBuyMin;
    }

    public double getInputValue() {
        return inputValue;
    }

    public AddSubView setDotDemical(int dotDecimal) {
        this.dotDecmal = dotDecimal;
        return this;
    }

    public AddSubView setOnWarnListener(OnWarnListener onWarnListener) {
        this.mOnWarnListener = onWarnListener;
        return this;
    }

    public AddSubView setOnChangeValueListener(OnChangeValueListener onChangeValueListener) {
        this.mOnChangeValueListener = onChangeValueListener;
        return this;
    }

    public double getStep() {
        return mStep;
    }

    public AddSubView setStep(double step) {
        this.mStep = step;
        return this;
    }

    /**
     * 购买数量／库存不足时的警告回调
     */
    public interface OnWarnListener {
        void onWarningForBuyMin(double buyMin);

        void onWarningForBuyMax(double buyMax);

        void onWarningForInventory(double inventory);
    }

    /**
     * 输入框值变化的回调
     */
    public interface OnChangeValueListener {
        void onChangeValue(double value, int position);
    }
}
