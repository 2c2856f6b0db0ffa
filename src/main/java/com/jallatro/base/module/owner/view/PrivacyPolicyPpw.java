/*
 * Centered popup that lists privacy-policy headings under a bold header and waits for the user's
 * choice. The list is a RecyclerView fed a fixed set of seven strings, with a header TextView
 * built in code and added through the adapter. The two link labels open WebHtmlActivity pages, and
 * refusing only shows a custom toast. Agreeing records the choice in CommonPreferences and closes
 * the popup, which back press and outside touches cannot close.
 */
package com.jallatro.base.module.owner.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseNetPopupWindowV2;
import com.jallatro.base.common.ui.WebHtmlActivity;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.utils.HandleUrlArgsUtil;

import java.util.ArrayList;
import java.util.List;

public class PrivacyPolicyPpw extends BaseNetPopupWindowV2 implements View.OnClickListener {
    private RecyclerView mRecyclerView;

    public PrivacyPolicyPpw(Context context) {
        super(context);
        init();
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        // Caps the height at 70% of the screen; for a 1920 px screen, (int) 1344.0 gives 1344 px,
        // and the list scrolls within that.
        setMaxHeight((int) (getScreenHeight() * 0.7));
        gravity(Gravity.CENTER);
        // With back and outside dismissal turned off, the agree button is the only path in this
        // class that closes the popup.
        backPressEnable(false);
        outSideDismissEnable(false);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.owner_privacy_policy_ppw;
    }

    @Override
    protected int bindAnimationOrRes() {
        return 0;
    }


    @Override
    protected void initViews() {
        mRecyclerView = findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.privacy_policy_tv).setOnClickListener(this);
        findViewById(R.id.user_protocol_tv).setOnClickListener(this);
        findViewById(R.id.not_agree_tv).setOnClickListener(this);
        findViewById(R.id.agree_tv).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        List<String> contentList = new ArrayList<>();
        contentList.add("软件服务内容");
        contentList.add("软件的下载、安装、更新");
        contentList.add("我们可能收集的信息");
        contentList.add("我们如何收集信息和使用信息");
        contentList.add("我们如何储存和保护信息");
        contentList.add("您的权利和义务条款");
        contentList.add("用户行为规范等");
        PrivacyPolicyAdapter adapter = new PrivacyPolicyAdapter(contentList);

        TextView headerTv = new TextView(getContext());
        // WRAP_CONTENT params with a bottom margin set the header apart from the first heading.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = findDimension(R.dimen.x8);
        headerTv.setLayoutParams(params);
        headerTv.setText(R.string.owner_privacy_policy_tip);
        // findDimension gives pixels here, since it is also assigned to the int bottomMargin, so
        // the size is set in COMPLEX_UNIT_PX to avoid scaling it a second time.
        headerTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,findDimension(R.dimen.x28));
        // Fake bold thickens the strokes on the paint instead of switching typeface.
        headerTv.getPaint().setFakeBoldText(true);
        headerTv.setTextColor(findColor(R.color.gray1));

        // The header is added before binding, so it sits at position 0 above the seven headings.
        adapter.addHeaderView(headerTv);
        adapter.bindToRecyclerView(mRecyclerView);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.privacy_policy_tv == id) {
            WebHtmlActivity.navigation(getContext(),findString(R.string.regulations3), HandleUrlArgsUtil.addWebPlatformCodeForUrl(""));
        } else if (R.id.user_protocol_tv == id) {
            WebHtmlActivity.navigation(getContext(),findString(R.string.regulations2),HandleUrlArgsUtil.addWebPlatformCodeForUrl(""));
        } else if (R.id.not_agree_tv == id) {
            // Refusing shows a centered toast with a custom layout and leaves the popup open.
            Toast toast = new Toast(getContext());
            toast.setView(LayoutInflater.from(getContext()).inflate(R.layout.owner_privacy_policy_toast,null));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        } else if (R.id.agree_tv == id) {
            // Saves the agreement flag, then closes the popup.
            CommonPreferences.getInstance().setIsAgreePrivacyPolicy(true);
            dismiss();
        }

    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

    /**
     * Binds each heading string into content_tv of owner_privacy_policy_item.
     */
    class PrivacyPolicyAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

        public PrivacyPolicyAdapter(@Nullable List<String> data) {
            super(R.layout.owner_privacy_policy_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.content_tv,item);
        }
    }
}
