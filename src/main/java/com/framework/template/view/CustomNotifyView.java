/*
 * A form field for choosing people to notify: a tappable row shows the current choice, and once
 * something is chosen an advice box appears whose text is saved with it. Tapping the row opens the
 * contacts screen through the theme's page interface when there is neither initial data nor a
 * value; otherwise it opens a HandlerNotifyWindow that reports back through onChooseClick.
 * Contacts results arrive in callBackFromActivityResult, filtered by request code. initView
 * registers the view with ActOperViewListenerManager. On save, the advice text is copied into the
 * AttrValueP, which is then serialized to JSON.
 */
package com.framework.template.view;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.OnChoosedListener;
import com.framework.template.listener.oper.ActOperViewListenerManager;
import com.framework.template.listener.oper.BaseActOperViewListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueC;
import com.framework.template.model.value.AttrValueP;
import com.framework.template.model.value.ShowValue;
import com.framework.template.popup.HandlerNotifyWindow;
import com.framework.template.theme.TemplateTheme;

import java.util.ArrayList;

public class CustomNotifyView extends ChildLinearLayout implements OnChoosedListener, View.OnClickListener, BaseActOperViewListener {

    /**
     * Shows the chosen value's showContent text and opens the chooser when tapped.
     */
    private TextView mChooseTv;
    /**
     * Holds only the latest popup; each new tap dismisses the previous one before creating
     * another.
     */
    private HandlerNotifyWindow mHandlerCheckboxWindow;
    private EditText mEdTxt;

    public CustomNotifyView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        super(context, theme, data);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo data) {
        this.setOrientation(VERTICAL);
        LinearLayout mBox = createNewLinearLayout(this, 0, getTheme().getGravity(), 0, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        createTitleTvDefault(mBox);

        // The initial row text comes from the saved value only when it implements ShowValue;
        // otherwise the row starts empty.
        mChooseTv = createContentTvDefault(mBox, getMarkedWords(),
                data.attrValue != null && data.attrValue instanceof ShowValue ? ((ShowValue) data.attrValue).showContent() : "",
                R.drawable.arrow_btn);

        //手工输入
        mEdTxt = createInputEtDefault(
                this,
                "请输入抄送意见",
                "");
        mEdTxt.setMinHeight(getTheme().getSize(R.dimen.x240));
        if (data != null) {
            InputFilter[] filters = new InputFilter[1];
            // Caps typed advice at data.contentLengthLimit characters; setFilters replaces the
            // whole filter array instead of adding to it.
            filters[0] = new InputFilter.LengthFilter(data.contentLengthLimit);
            mEdTxt.setFilters(filters);
        }
        mEdTxt.setPadding(
                0,
                getTheme().getSize(R.dimen.x30),
                0,
                0);

        // An existing value shows the advice box, prefilled with any saved inputAdvice.
        if (data.attrValue != null && data.attrValue instanceof ShowValue) {
            isShowEditTxt(true);
            if (data.attrValue instanceof AttrValueP) {
                // Only AttrValueP carries inputAdvice, so other ShowValue types show an empty box.
                mEdTxt.setText(((AttrValueP) data.attrValue).inputAdvice);
            }
        } else {
            isShowEditTxt(false);
        }

        mChooseTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no initial data and no value, the row reuses this view's onClick with a
                // null view, which leads to the contacts screen; otherwise the popup gets this
                // view as its OnChoosedListener.
                if (getViewData().initData == null && getViewData().attrValue == null) {
                    CustomNotifyView.this.onClick(null);
                } else {
                    if (mHandlerCheckboxWindow != null) {
                        mHandlerCheckboxWindow.dismiss();
                    }
                    mHandlerCheckboxWindow = new HandlerNotifyWindow(getContext(), CustomNotifyView.this, getViewData(), null);
                    mHandlerCheckboxWindow.showWindow();
                }
            }
        });

        ActOperViewListenerManager.addListener(this);
    }

    /**
     * Hiding also clears the text, so a hidden box always saves an empty advice string.
     */
    private void isShowEditTxt(boolean b) {
        mEdTxt.setVisibility(b ? VISIBLE : GONE);
        if (!b) {
            mEdTxt.setText("");
        }
    }

    @Override
    protected String checkUserInputData(String focusChildViewValue) {
        // Returning null marks the input as failed and shows the marked words as a toast, but only
        // when the value is empty and the field is required.
        if (TextUtils.isEmpty(focusChildViewValue) && isRequired()) {
            T.show(getContext(), getMarkedWords());
            return null;
        } else {
            return focusChildViewValue;
        }
    }

    @Override
    public String getInputDataForSave() {
        // Returns an empty string unless the value is an AttrValueP; the advice is written into it
        // first so toJsonStr includes it.
        String saveData = "";
        if (getViewData().attrValue != null) {
            if (getViewData().attrValue instanceof AttrValueP) {
                if (mEdTxt != null) {
                    ((AttrValueP) getViewData().attrValue).inputAdvice = mEdTxt.getText().toString();
                }
                saveData = ((AttrValueP) getViewData().attrValue).toJsonStr();
            }
        }
        return saveData;
    }

    @Override
    public void onChooseClick(AttrValue attrValue) {
        // A null choice clears the row and hides the advice box; a non-null choice is cast to
        // ShowValue for its text.
        getViewData().attrValue = attrValue;
        mChooseTv.setText(attrValue != null ? ((ShowValue) attrValue).showContent() : "");
        if (attrValue != null) {
            isShowEditTxt(true);
        } else {
            isShowEditTxt(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (getTheme() == null || getTheme().getGoPageInterface() == null) {
            return;
        }
        // A tap on a view with id look_user_tv opens a user page with that view's String tag; any
        // other call, including the null from the row listener, opens contacts.
        if (v != null && R.id.look_user_tv == v.getId()) {
            getTheme().getGoPageInterface().goIntoLookPostUserActivity((Activity) getContext(), (String) v.getTag());
            return;
        }
        // Passes already-chosen contacts to the contacts screen, or null when the value is not an
        // AttrValueP.
        ArrayList<AttrValueC> selectedNum = null;
        if (getViewData().attrValue != null && (getViewData().attrValue instanceof AttrValueP)) {
            selectedNum = ((AttrValueP) getViewData().attrValue).values;
        }
        getTheme().getGoPageInterface().goIntoContactsActivity((Activity) getContext(), getTitle(), selectedNum, false, getViewData(), getRequestCode());
    }

    @Override
    public void callBackFromActivityResult(int requestCode, AttrValue localResult) {
        // Results carrying another view's request code are ignored.
        if (requestCode == getRequestCode()) {
            if (localResult != null) {
                this.getViewData().attrValue = localResult;
                // Because attrValue is now non-null, performClick takes the popup branch: any open
                // window is dismissed and a new HandlerNotifyWindow opens for the returned value.
                mChooseTv.performClick();
                mChooseTv.setText(((ShowValue) getViewData().attrValue).showContent());
                isShowEditTxt(true);
            } else {
                // An empty result clears the choice, hides the advice box and closes any open
                // popup.
                this.getViewData().attrValue = null;
                mChooseTv.setText("");
                isShowEditTxt(false);
                if (mHandlerCheckboxWindow != null) {
                    mHandlerCheckboxWindow.dismiss();
                }
            }
        }
    }

    @Override
    public void callBackFromNetResponse(int requestCode, AttrValue netResult) {

    }

    /**
     * Identifies this field as "notify"; it sends no request payload and no files.
     */
    @Override
    public String getRequestType() {
        return "notify";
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
