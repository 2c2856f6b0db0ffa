/*
 * Binds each authorized community to a row that shows its name and a radio image, and registers
 * the row layout for the base adapter's child-click callback. Until a caller sets a choice, the
 * checked row is the one whose organ id matches the admin user info stored as JSON in ConfigBean.
 * After setChoosed, only the item that is the same object as the choice is checked.
 */
package com.solrorix.dc.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.branoro.bean.ConfigBean;
import com.branoro.rest.bean.DcAuthCommunity;
import com.branoro.rest.bean.SigeAdminUserInfo;
import com.solrorix.dc.R;

import java.util.List;

public class DcChooseCommunityAdapter extends BaseQuickAdapter<DcAuthCommunity, BaseViewHolder> {

    private DcAuthCommunity choosed;

    public DcChooseCommunityAdapter(@Nullable List<DcAuthCommunity> data) {
        super(R.layout.dc_view_item_choose_community, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DcAuthCommunity item) {
        helper.setText(R.id.name, item.getName());
        helper.addOnClickListener(R.id.item_layout);
        // The stored user info is read and parsed again for every bound row. With nothing stored,
        // Gson yields null, so every row shows unchecked until a choice is set.
        String sigeUserInfoStr = ConfigBean.getInstance().get("user_dc_sige_user_info");
        Gson gson = new Gson();
        SigeAdminUserInfo userInfo = gson.fromJson(sigeUserInfoStr, SigeAdminUserInfo.class);
        //单位，如果选择的社区是默认社区则设为选中
        if (choosed == null && userInfo != null) {
            // Both ids go through string concatenation so they compare as text whatever their
            // types; a null id becomes the text "null".
            String organId = userInfo.getOrganId() + "";
            helper.setImageResource(R.id.state, TextUtils.equals("" +
                    item.getOrganId(), organId ) ? R.drawable.dc_radio_checked : R.drawable.dc_radio_unchecked);
        } else {
            // This compares references, so the choice must be an object taken from this adapter's
            // own data, not an equal copy.
            helper.setImageResource(R.id.state, choosed == item? R.drawable.dc_radio_checked : R.drawable.dc_radio_unchecked);
        }
    }

    public DcAuthCommunity getChoosed() {
        return choosed;
    }

    /**
     * This only stores the choice, so callers must trigger a refresh for rows to redraw with it.
     */
    public void setChoosed(DcAuthCommunity choosed) {
        this.choosed = choosed;
    }
}
