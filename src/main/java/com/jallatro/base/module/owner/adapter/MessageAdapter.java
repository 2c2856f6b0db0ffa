/*
 * Shows message rows in three layouts, picture with text, picture only and text only, chosen for
 * each message by its contentType. Each layout has its own item provider registered with the
 * adapter, and the view type returned for a message must match one provider's viewType. Picture
 * rows share one set of layout params sized once from the screen width, and tapping a row opens
 * either a web page or an image viewer.
 */
package com.jallatro.base.module.owner.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.framework.lib.adapter.recycler.MultipleItemRvAdapter;
import com.framework.lib.adapter.recycler.provider.BaseItemProvider;
import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.image.ImageLoaderUtil;
import com.framework.lib.util.WindowDispaly;
import com.framework.router.launcher.ARouter;
import com.jallatro.base.R;
import com.jallatro.base.common.ui.WebHtmlActivity;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.module.owner.model.MessageInfoV2;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：消息Adapter
 */
public class MessageAdapter extends MultipleItemRvAdapter<MessageInfoV2, BaseViewHolder> {

   /**
    * Full-width params whose height is half the usable width, shared by every picture view.
    */
   LinearLayout.LayoutParams mImgParams;

    public MessageAdapter(@Nullable List<MessageInfoV2> data) {
        super(data);
        // Usable width is the screen width minus the x60 dimension; for a 1080 px screen where x60
        // resolves to 60 px, the picture height becomes 1020 / 2 = 510 px.
        int imgWidthMaxValue = (WindowDispaly.getWidth() - FrameworkInitializer.getContext().getResources().getDimensionPixelSize(R.dimen.x60));
        mImgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgWidthMaxValue/2);
        finishInitialize();
    }

    // 1：图文，3：图片，其余：文本
    @Override
    protected int getViewType(MessageInfoV2 messageInfoV2) {
        // contentType 1 maps to 1 and 3 maps to 3; every other value, including 0 or 2, falls back
        // to the text layout 2.
        return 1 == messageInfoV2.contentType ? 1 : (3 == messageInfoV2.contentType ? 3 : 2);
    }

    @Override
    public void registerItemProvider() {
        // One provider for each of the view types 1, 3 and 2.
        mProviderDelegate.registerProvider(new ImageTxtMessageItemProvider());
        mProviderDelegate.registerProvider(new ImageMessageItemProvider());
        mProviderDelegate.registerProvider(new TxtMessageItemProvider());
    }

    //图文
    public class ImageTxtMessageItemProvider extends BaseItemProvider<MessageInfoV2, BaseViewHolder> {
        @Override
        public int viewType() {
            return 1;
        }

        @Override
        public int layout() {
            return R.layout.owner_message_pic_txt_item;
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, MessageInfoV2 data, int position) {
            // The description is bound to remark, and its visibility argument is true only when
            // remark is non-empty.
            helper.setText(R.id.title_tv, data.title).setText(R.id.desc_tv, data.remark)
                    .setGone(R.id.desc_tv, !TextUtils.isEmpty(data.remark)).
                    setText(R.id.time_tv, data.createTimeStr);
            ImageView imgIv = (ImageView)helper.getView(R.id.pic_iv);
            // A blank banner hides the picture; otherwise the banner path is appended to the image
            // base URL and loaded with a default icon resource.
            if(!TextUtils.isEmpty(data.banner)) {
                imgIv.setLayoutParams(mImgParams);
                ImageLoaderUtil.load(MessageAdapter.this.getContext(), imgIv, FusionConfig.IMAGE_URL + data.banner, R.drawable.service_icon_default);
                imgIv.setVisibility(View.VISIBLE);
            }else{
                imgIv.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(BaseViewHolder helper, MessageInfoV2 data, int position) {
            // Opens the message in the web page screen with its title, url and content.
            WebHtmlActivity.navigation(MessageAdapter.this.getContext(), data.title, data.url, data.title, data.content);
        }
    }

    //文本
    public class TxtMessageItemProvider extends BaseItemProvider<MessageInfoV2, BaseViewHolder> {
        @Override
        public int viewType() {
            return 2;
        }

        @Override
        public int layout() {
            return R.layout.owner_message_txt_item;
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, MessageInfoV2 data, int position) {
            helper.setText(R.id.content_tv, data.content).setText(R.id.time_tv, data.createTimeStr);
        }
    }

    //图片
    public class ImageMessageItemProvider extends BaseItemProvider<MessageInfoV2, BaseViewHolder> {
        @Override
        public int viewType() {
            return 3;
        }

        @Override
        public int layout() {
            return R.layout.owner_message_pic_item;
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, MessageInfoV2 data, int position) {
            helper.setText(R.id.time_tv, data.createTimeStr);
            ImageView imgIv = (ImageView)helper.getView(R.id.pic_iv);
            imgIv.setLayoutParams(mImgParams);
            ImageLoaderUtil.load(MessageAdapter.this.getContext(), imgIv, FusionConfig.IMAGE_URL + data.banner, R.drawable.service_icon_default);
        }

        @Override
        public void onClick(BaseViewHolder helper, MessageInfoV2 data, int position) {
            // Opens the image viewer route with a one-item list holding the raw banner path, not
            // the base-URL form used for display.
            ArrayList<String> urls = new ArrayList<>();
            urls.add(data.banner);
            ARouter.getInstance().build("/base/common/activity/image_viewer").withStringArrayList("image_list_path", urls).navigation(MessageAdapter.this.getContext());
        }
    }
}
