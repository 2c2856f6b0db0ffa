/*
 * Renders a star-rating field. In show model 2 it inflates a RatingBar with one star per InitDataA
 * option, and star n stands for the option at index n-1. In show model 1 it only shows the saved
 * value's text. The bar first shows the first option flagged isDefault, and a saved AttrValueA
 * then overrides it. When writable, each touch replaces getViewData().attrValue with a new
 * AttrValueA, and getInputDataForSave turns that into JSON.
 */
package com.framework.template.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.framework.lib.util.T;
import com.framework.template.R;
import com.framework.template.base.ChildLinearLayout;
import com.framework.template.listener.oper.ActOperViewListenerManager;
import com.framework.template.listener.oper.BaseActOperViewListener;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.init.InitDataA;
import com.framework.template.model.value.AttrValue;
import com.framework.template.model.value.AttrValueA;
import com.framework.template.theme.TemplateTheme;

import java.util.ArrayList;

/**
 * 测评
 */
public class CustomEvaluateView extends ChildLinearLayout implements BaseActOperViewListener {
    public CustomEvaluateView(Context context, TemplateTheme theme, TemplateViewInfo info) {
        super(context, theme, info);
    }

    @Override
    public void initView(Context context, TemplateTheme theme, TemplateViewInfo info) {
        // The title is created before the mode branch, so it comes before the bar or the text, and
        // it is the only content for any show model other than 1 or 2.
        createTitleTvDefault();
        // Model 2 always builds the bar; when the field isn't writable, setIsIndicator makes it
        // display-only.
        if (theme.getShowModel() == 2) {
            final LinearLayout mainBox = createNewLinearlayoutDefault(this);
            // attachToRoot is false, so the bar takes mainBox's layout params but is added only at
            // the end, once options are known to exist.
            final RatingBar bar = (RatingBar) LayoutInflater.from(context).inflate(R.layout.template_view_rating_bar, mainBox, false);
            bar.setIsIndicator(isWritable() ? false : true);
            // initData must be a list of InitDataA; the cast is unchecked, and the instanceof test
            // already rejects null.
            if (info.initData != null && info.initData instanceof ArrayList) {
                final ArrayList<InitDataA> alist = (ArrayList<InitDataA>) info.initData;
                if (alist.size() > 0) {
                    // One star per option, e.g. 5 options give a 5-star bar.
                    bar.setNumStars(alist.size());
                    for (int i = 0; i < alist.size(); i++) {
                        // Only the first default counts, because of the break; index i maps to
                        // rating i+1, e.g. a default at index 2 shows 3 stars.
                        if (alist.get(i).isDefault) {
                            bar.setRating(i + 1);
                            // The default is stored as the value only when the field is writable
                            // and no saved AttrValueA exists, so saving without touching the bar
                            // still yields the default option's id.
                            if (isWritable() && !(info.attrValue instanceof AttrValueA)) {
                                AttrValueA defValue = new AttrValueA();
                                defValue.id = alist.get(i).id;
                                defValue.rating = i + 1.0f;
                                getViewData().attrValue = defValue;
                            }
                            break;
                        }
                    }
                    // A saved value wins over the default for display.
                    if (info.attrValue instanceof AttrValueA) {
                        bar.setRating(((AttrValueA) info.attrValue).rating);
                    }
                    if (isWritable()) {
                        // A step of 1 keeps the rating whole, so (int)(rating - 1) below is an
                        // index from 0 to size-1.
                        bar.setStepSize(1.0f);
                        bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                            @Override
                            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                if (alist != null) {
                                    // A rating of 0 is not accepted: the bar is pushed back to one
                                    // star, which re-enters this listener with 1.0 and so stores
                                    // the first option.
                                    if (0.0f != rating) {
                                        AttrValueA aValue = new AttrValueA();
                                        // E.g. rating 3.0 gives index 2.
                                        aValue.id = alist.get((int) (rating - 1.0f)).id;
                                        aValue.rating = rating;
                                        getViewData().attrValue = aValue;
                                    } else {
                                        ratingBar.setRating(1.0f);
                                    }
                                }
                            }
                        });
                    }
                    mainBox.addView(bar);
                    // Registered only when the bar was actually built.
                    ActOperViewListenerManager.addListener(this);
                    return;
                }
                // Reached when the option list is empty; the else below covers initData that is
                // not a list.
                showInitDataEmptyTip();
            } else {
                showInitDataEmptyTip();
            }
        } else if (theme.getShowModel() == 1) {
            if (info.attrValue != null && info.attrValue instanceof AttrValueA) {
                AttrValueA aValue = (AttrValueA) info.attrValue;
                createContentTvDefault(aValue.showContent());
            }
        }
    }

    @Override
    protected String checkUserInputData(String s) {
        // Empty input on a required field shows the hint as a toast and returns null to mark the
        // field invalid; anything else passes through unchanged.
        if (TextUtils.isEmpty(s) && isRequired()) {
            T.show(getContext(), getMarkedWords());
            return null;
        }
        return s;
    }

    @Override
    public String getInputDataForSave() {
        // Nothing is selected until the user touches the bar, a default is applied or a saved
        // value is loaded, so the field saves "".
        if (getViewData().attrValue == null) {
            return "";
        } else {
            // The cast relies on attrValue being an AttrValueA, which is all this view ever
            // stores.
            return ((AttrValueA)getViewData().attrValue).toJsonStr();
        }
    }

    @Override
    public void callBackFromActivityResult(int requestCode, AttrValue localResult) {

    }

    @Override
    public void callBackFromNetResponse(int requestCode, AttrValue netResult) {

    }

    @Override
    public String getRequestType() {
        return "evaluate";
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
        return super.getViewData();
    }
}
