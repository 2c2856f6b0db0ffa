/*
 * Filters a list of express stations by substring as the user types, and returns the tapped one to
 * the caller. The full list arrives through the expressLatnInfos extra set by
 * startActivityForResult and is read once in initDatas. Each text change rebuilds mDatas from it,
 * and the adapter shows mDatas. A tapped row sets RESULT_OK with an expressLatnInfo extra and
 * closes with a fade.
 */
package com.jallatro.basicservices.module.express.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.express.model.ExpressLatnInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/basicservices/express/activity/search_express_net", name = "快递网点模糊搜索")
public class SearchExpressNetActivity extends BaseActivity {

    /**
     * The caller's onActivityResult matches this code; SelectExpressNetActivity checks against it.
     */
    public static final int REQUEST_CODE = 100;

    private ImageView mBackIv, mForkIv;
    private EditText mInputEt;
    private RecyclerView mRecyclerView;

    /**
     * Holds the current matches and backs the adapter.
     */
    private List<ExpressLatnInfo> mDatas = new ArrayList<>();
    /**
     * The full list passed in by the caller; it is only read, never changed.
     */
    private List<ExpressLatnInfo> mExpressLatnInfos;
    private ExpressNetAdapter mAdapter;

    public static void startActivityForResult(Activity context, List<ExpressLatnInfo> expressLatnInfos) {
        // The list is cast to Serializable to go into the extra, so the List passed in must be
        // serializable at runtime, as an ArrayList is.
        ARouter.getInstance().build("/basicservices/express/activity/search_express_net").withSerializable("expressLatnInfos", (Serializable) expressLatnInfos).navigation(context, REQUEST_CODE);
    }

    @Override
    protected int getSystemBarColor() {
        return R.color.white;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.search_express_net_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mBackIv = (ImageView) findViewById(R.id.back_iv);
        mForkIv = (ImageView) findViewById(R.id.fork_iv);
        mInputEt = (EditText) findViewById(R.id.input_et);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new ExpressNetAdapter(R.layout.search_express_net_view_item, mDatas);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mForkIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInputEt.setText("");
            }
        });
        mInputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes the action only when the key event is Enter. Any other editor action is
                // left to default handling.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Matching is a case-sensitive contains on the station name. For example, with
                // stations named A-Station and B-Station, typing "Station" keeps both and "A"
                // keeps the first. Clearing the text empties the results rather than showing the
                // full list.
                String keyWord = charSequence.toString();
                mDatas.clear();
                if (!TextUtils.isEmpty(keyWord)) {
                    for (ExpressLatnInfo expressLatnInfo : mExpressLatnInfos) {
                        if (expressLatnInfo.expressCompanyName.contains(keyWord)) {
                            mDatas.add(expressLatnInfo);
                        }
                    }
                }
                // The same mDatas instance is passed back each time after being refilled.
                mAdapter.setNewData(mDatas);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void initDatas() {
        // Read here and used only in the text watcher, so the list is in place before the first
        // keystroke.
        mExpressLatnInfos = (List<ExpressLatnInfo>) getIntent().getSerializableExtra("expressLatnInfos");
    }

    /**
     * Every way out, including a row tap, goes through here so the fade transition is applied.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

    class ExpressNetAdapter extends BaseQuickAdapter<ExpressLatnInfo, BaseViewHolder> {

        public ExpressNetAdapter(int layoutResId, @Nullable List<ExpressLatnInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final ExpressLatnInfo item) {
            helper.setText(R.id.net_name, item.expressCompanyName);
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // Returns the station under the expressLatnInfo key, which
                    // SelectExpressNetActivity reads and forwards.
                    intent.putExtra("expressLatnInfo", item);
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }
            });
        }
    }
}
