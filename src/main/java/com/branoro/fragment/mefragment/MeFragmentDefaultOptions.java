/*
 * Defines the fixed rows of the "me" screen. Each option pairs an icon and label with its own
 * visibility rule and click action. get() assembles them, with dividers, in display order. The
 * options are static instances, so every list returned by get() holds the same objects.
 */
package com.branoro.fragment.mefragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.branoro.activity.FeedbackActivity;
import com.branoro.activity.MyFavoritesActivity;
import com.branoro.activity.SettingActivity;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.bean.WalletNewBean;
import com.branoro.fragment.MeFragment2;
import com.branoro.map.sdk.MapSDK;
import com.branoro.utils.MailUtil;
import com.solrorix.dc.R;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class MeFragmentDefaultOptions {


    /**
     * Visible only with wallet access. The fragment shows loading before openWallet and hides it
     * only in the OpenCallback result, so loading stays up until that callback runs.
     */
    public static final MeFragmentOption WALLET_OPTIONS = new MeFragmentOption(R.drawable.mc_ic_fountd_wallet, R.string.mc_wlt) {
        @Override
        public boolean visible() {
            return UserAppAccessBean.getInstance().hasWalletAccess();
        }

        @Override
        public void onClick(View v, MeFragmentItem item, MeFragment2 meFragment2) {
            meFragment2.showLoading();
            WalletNewBean.getInstance(meFragment2.getActivity()).openWallet(new WalletNewBean.OpenCallback() {
                @Override
                public void onResult() {
                    meFragment2.hideLoading();
                }
            });
        }
    };


    /**
     * render draws the base icon and label, then adds the unread mail count to the mc_contract
     * TextView. It casts the item view's context to RxAppCompatActivity. A click opens mail only
     * when MapSDK has a current user, otherwise it shows a user-info error toast.
     */
    public static final MeFragmentOption EMAIL_OPTIONS = new MeFragmentOption(R.drawable.mc_ic_email,R.string.nav_menu_mail){
        @Override
        public void render(BaseViewHolder holder, MeFragmentItem item) {
            super.render(holder, item);
            MailUtil.showMailUnreadCount((RxAppCompatActivity) holder.itemView.getContext(),(TextView) holder.getView(R.id.mc_contract));
        }

        @Override
        public boolean visible() {
            return UserAppAccessBean.getInstance().hasEmailAccess();
        }

        @Override
        public void onClick(View v, MeFragmentItem item, MeFragment2 meFragment2) {
            if(MapSDK.getCurrentUser()!=null){
                MailUtil.openMail(meFragment2.getActivity());
            }else{
                ToastBean.getInstance().showToast(R.string.mc_get_user_info_error);
            }
        }
    };


    /**
     * Uses the base visible(), which always returns true.
     */
    public static final MeFragmentOption FAV_OPTIONS = new MeFragmentOption(R.drawable.mc_ic_my_fav,R.string.mc_my_favorites){
        @Override
        public void onClick(View v, MeFragmentItem item, MeFragment2 meFragment2) {
            MyFavoritesActivity.start(meFragment2.getActivity());
        }
    };


    /**
     * Shown only when DifferentBean.showFeedback() returns true.
     */
    public static final MeFragmentOption FEED_BACK_OPTIONS = new MeFragmentOption(R.drawable.mc_ic_feedback, R.string.mc_setting_about_feedback) {
        @Override
        public boolean visible() {
            return DifferentBean.getInstance().showFeedback();
        }

        @Override
        public void onClick(View v, MeFragmentItem item, MeFragment2 meFragment2) {
            meFragment2.startActivity(new Intent(meFragment2.getActivity(),FeedbackActivity.class));
        }
    };

    public static final MeFragmentOption SETTING_OPTIONS = new MeFragmentOption(R.drawable.mc_ic_me_setting,R.string.nav_setting){
        @Override
        public boolean visible() {
            return super.visible();
        }

        @Override
        public void onClick(View v, MeFragmentItem item, MeFragment2 meFragment2) {
            meFragment2.startActivity(new Intent(meFragment2.getActivity(),SettingActivity.class));
        }
    };

    /**
     * A new list is built on each call, but only the two dividers are new objects. The order is
     * divider, wallet, email, favorites, divider, feedback, setting, seven items in all. visible()
     * is not checked here, so hidden options are still in the list.
     */
    public static List<MeFragmentItem> get(){
        List<MeFragmentItem> meFragmentOptionGroups = new ArrayList<>();
        meFragmentOptionGroups.add(new MeFragmentDiv());
        meFragmentOptionGroups.add(WALLET_OPTIONS);
        meFragmentOptionGroups.add(EMAIL_OPTIONS);
        meFragmentOptionGroups.add(FAV_OPTIONS);
        meFragmentOptionGroups.add(new MeFragmentDiv());
        meFragmentOptionGroups.add(FEED_BACK_OPTIONS);
        meFragmentOptionGroups.add(SETTING_OPTIONS);
        return meFragmentOptionGroups;
    }
}
