/*
 * Shows a single-choice list of skip reasons built from a JSON array string, with an 'other' entry
 * always added last that reveals a free-text field. OK takes the free text for the last entry or
 * the chosen reason otherwise, rejects empty content with a toast, passes the content to
 * ChooseReasonListener and dismisses; Cancel only dismisses. mChoosedPosition is shared by the
 * click handler, the OK check and the adapter, which draws the check mark on that row.
 */
package com.jallatro.order.module.patrol.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.dialog.BaseFrameworkDialog;
import com.framework.lib.util.T;
import com.framework.lib.util.WindowDispaly;
import com.framework.view.scroll.DynamicHeightListView;
import com.jallatro.order.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 跳检弹框
 * <p>类名称：ChooseJumpReasonDialog </p>
 */
public class ChooseJumpReasonDialog extends BaseFrameworkDialog implements AdapterView.OnItemClickListener {

    private ArrayList<String> mReasonList;
    /**
     * Starts at the first row; when the JSON gives no reasons that row is the 'other' entry, so
     * free text is required.
     */
    private int mChoosedPosition = 0;
    private ReasonAdapter mReasonAdapter;
    private EditText mFillReason;
    private ChooseReasonListener mChooseReasonListener;
    /**
     * Raw JSON array text that is parsed in initViews; null or empty text yields only the 'other'
     * entry.
     */
    private String mReasonJsonStr;

    public ChooseJumpReasonDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * @param reason 以Json数据传参
     */
    public ChooseJumpReasonDialog(Context context, ChooseReasonListener chooseReasonListener, String reason, boolean isCancelable) {
        super(context, R.style.CustomDialog);
        setCancelable(isCancelable);
        mChooseReasonListener = chooseReasonListener;
        mReasonJsonStr = reason;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.view_patrol_choose_reason_dialog;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        LinearLayout bg = findViewById(R.id.alert_layout);
        // The dialog is three quarters of the screen width, for example 810 px on a 1080 px
        // screen, and the list scrolls beyond a third of the screen height.
        int w = (WindowDispaly.getWidth() * 3) / 4;
        int h = (WindowDispaly.getHeight()) / 3;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.WRAP_CONTENT);
        bg.setLayoutParams(layoutParams);
        mFillReason = findViewById(R.id.fillReason);
        mFillReason.setMovementMethod(ScrollingMovementMethod.getInstance());
        mReasonList = new ArrayList<>();

        if (!TextUtils.isEmpty(mReasonJsonStr)) {
            try {
                JSONArray jsonArray = new JSONArray(mReasonJsonStr);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optString turns each element into text and empty values are skipped; a
                        // string that is not a valid array throws in the constructor and adds
                        // nothing.
                        String reason = jsonArray.optString(i);
                        if (!TextUtils.isEmpty(reason)) {
                            mReasonList.add(reason);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Appended after parsing so it is always at the last index, which OK and onItemClick use
        // to detect the free-text choice.
        mReasonList.add(getContext().getString(R.string.patrol_skip_other_reason));
        DynamicHeightListView listView = findViewById(R.id.reasonList);
        mReasonAdapter = new ReasonAdapter(getContext(), mReasonList, R.layout.single_choice_tv);
        listView.setAdapter(mReasonAdapter);
        listView.setMaxHeight(h);
        listView.setOnItemClickListener(this);

        // With only the 'other' entry, position 0 already selects it, so the text field is shown
        // without a click.
        if (mReasonList != null && mReasonList.size() == 1) {//没有跳检原因的时候，则直接自填
            mFillReason.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = null;
                // Example: two parsed reasons give three rows, and position 2 means free text.
                if (mReasonList.size() - 1 == mChoosedPosition) {
                    content = mFillReason.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        T.show(getContext(), R.string.patrol_skip_reason_empty_tip1);
                        return;
                    }
                } else {
                    if (mReasonList != null && mReasonList.size() > mChoosedPosition) {
                        content = mReasonList.get(mChoosedPosition);
                    }
                    if (TextUtils.isEmpty(content)) {
                        T.show(getContext(), R.string.patrol_skip_reason_empty_tip2);
                        return;
                    }
                }
                if (mChooseReasonListener != null) {
                    mChooseReasonListener.getReasonContent(content);
                }
                dismiss();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initDatas() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions outside the list. Otherwise it shows the text field only for the last
        // row, and rebinds the rows so the check mark moves.
        if (mReasonList != null && mReasonList.size() > position) {
            mChoosedPosition = position;
            if (mReasonList.size() - 1 != position) {
                mFillReason.setVisibility(View.GONE);
            } else {
                mFillReason.setVisibility(View.VISIBLE);
            }
            mReasonAdapter.notifyDataSetChanged();
        }
    }

    class ReasonAdapter extends CommonAdapter<String> {

        public ReasonAdapter(Context context, List<String> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder h, String item, int position) {
            TextView mTvTitle = ((TextView) h.getView(R.id.toast_tv));
            mTvTitle.setText(item);
            ImageView selectIv = ((ImageView) h.getView(R.id.select_iv));
            if (mChoosedPosition == position) {
                selectIv.setVisibility(View.VISIBLE);
            } else {
                selectIv.setVisibility(View.GONE);
            }
        }
    }

    public interface ChooseReasonListener {
        void getReasonContent(String reasonContent);
    }
}
