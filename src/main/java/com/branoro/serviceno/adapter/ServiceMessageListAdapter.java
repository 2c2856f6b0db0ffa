/*
 * Renders a mixed list of chat and pushed news messages in a RecyclerView. getItemViewType picks
 * one of five layouts from the push type, the sender and the pushType string. onBindViewHolder
 * then draws a shared timestamp header and hands off to the text, image, single-news or multi-news
 * renderer. mDatas holds the messages; every addAll, addData and clearData call rebuilds imgUrls
 * and imgPosMap, so tapping an image can open a viewer with all chat images and the tapped one's
 * index. News clicks post an EventBus event carrying curSubscribeInfo; single-news clicks also
 * mark the push read in the database on an io thread and then redraw that row.
 */
package com.branoro.serviceno.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.commonui.widget.MideaLinkMovementMethod;
import com.branoro.serviceno.R;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.dao.ServicePushDao;
import com.branoro.serviceno.event.ServiceOpenContentDcEvent;
import com.branoro.serviceno.event.ServiceOpenContentEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.serviceno.type.ChatPopupMenuType;
import com.branoro.serviceno.util.TimeUtil;
import com.branoro.serviceno.widget.LinearListView;
import com.branoro.serviceno.widget.chatpopup.ChatPopupMenu;
import com.branoro.serviceno.widget.chatpopup.PopupListAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds ServicePushInfo rows to ServiceChatViewHolder. Image taps read curSubscribeInfo's sid, so
 * setCurSubscribeInfo must be called before such a tap.
 */
public class ServiceMessageListAdapter extends RecyclerView.Adapter<ServiceChatViewHolder> {
    /**
     * When true, every row shows a full timestamp formatted by sdf1, instead of a relative time
     * shown only where the gap to the previous row exceeds one minute.
     */
    public boolean isHistory = false;
    private List<ServicePushInfo> mDatas = new ArrayList<>();
    private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private Context context;
    /**
     * Used by click listeners to start activities without holding the Activity strongly. The
     * constructor casts context to Activity, so passing any other Context throws
     * ClassCastException.
     */
    private WeakReference<Activity> weak;
    /**
     * Holds the URL (the message content) of every CHAT "img" message, in list order; it is
     * rebuilt by refreshImgUrls after each mutation.
     */
    private ArrayList<String> imgUrls = new ArrayList<>();
    /**
     * Maps an adapter position to an index into imgUrls. For example, images at positions 2 and 5
     * give {2→0, 5→1}; positions with no entry read as 0.
     */
    private SparseIntArray imgPosMap = new SparseIntArray();
    private ServiceInfo curSubscribeInfo;
    /**
     * Height given to the cover image of an invalid news row.
     */
    private int imageHeight;
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; TO is also
     * the fallback layout for unknown ids.
     */
    private final static int LAYOUT_TYPE_TO = 0;
    private final static int LAYOUT_TYPE_FROM = 1;
    private final static int LAYOUT_TYPE_SINGLE = 2;
    private final static int LAYOUT_TYPE_MULT = 3;
    private final static int LAYOUT_TYPE_IMG_FROM = 4;
    private Locale curLocale = Locale.SIMPLIFIED_CHINESE;
    /**
     * This field is static, so every adapter instance shares it, and each constructor call
     * overwrites it with the current screen's value.
     */
    private static int maxWidth = 0;

    public ServiceMessageListAdapter(Context context) {
        this.context = context;
        // Display width minus 50dp, divided by 1.8. For example, a 1080px screen where 50dp is
        // 150px gives 930 / 1.8, which is 516px.
        this.imageHeight = (int) ((ScreenUtil.getDisplayWidth(context) - ScreenUtil.dip2px(context, 50)) / 1.8);
        weak = new WeakReference<>((Activity) context);
        maxWidth = ScreenUtil.getDisplayWidth(context)
                - ScreenUtil.dip2px(context, 123.5f);//从[消息内容]距屏幕左边到[头像]距屏幕右边
        // The locale is read once here, so a later language change only affects getContent and
        // getCurrentMsgList after a new adapter is built.
        curLocale = CommonApplication.getAppContext().getResources().getConfiguration().locale;
    }

    public void setCurSubscribeInfo(ServiceInfo curSubscribeInfo) {
        this.curSubscribeInfo = curSubscribeInfo;
    }

    @Override
    @NonNull
    public ServiceChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView;
        switch (viewType) {
            case LAYOUT_TYPE_FROM:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sn_view_chat_message_from, null);
                break;
            case LAYOUT_TYPE_SINGLE:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_service_chat_news_item, null);
                break;
            case LAYOUT_TYPE_MULT:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_service_chat_mult_item, null);
                break;
            case LAYOUT_TYPE_IMG_FROM:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sn_view_chat_message_img_from, null);
                break;
            default:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sn_view_chat_message_to, null);
                break;
        }
        // Without these params the row would not stretch to the RecyclerView width, because
        // inflation ran without a parent.
        convertView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ServiceChatViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceChatViewHolder holder, final int position) {
        final ServicePushInfo message = getItem(position);
        if (message != null) {
            // Runs for every row type, so chat and news rows share the same timestamp rules.
            showDateView(holder.datetimeView, position, message);
            final ServiceInfo subscribe = message.getSubscribe();
            // CHAT rows are routed on the pushType string; an unknown or empty value shows a
            // fallback text and is logged instead of throwing.
            if (message.getEPushType() == ServicePushInfo.PushType.CHAT) {
                //单独处理聊天消息,聊天消息没有标题
                String pushType = message.getPushType();
                if (!TextUtils.isEmpty(pushType)) {
                    switch (pushType) {
                        case "text":
                            renderText(holder, message, subscribe);
                            break;
                        case "img":
                            renderImg(holder, message, position);
                            break;
                        // An imgtext chat message reuses the single-news renderer, with its first
                        // localized entry.
                        case "imgtext":
                            handleNewsData(message, holder, position);
                            break;
                        default:
                            renderText(holder, "暂不支持的消息格式,请升级客户端");
                            MLog.e("暂不支持的消息格式,请升级客户端 pushType : " + message.getPushType());
                            break;
                    }
                } else {
                    renderText(holder, "[ERROR]pushType不应为空");
                    MLog.e("pushType : " + message.getPushType());
                }

                // Sent messages show the current user's avatar. Received ones show the
                // subscription icon, circle-cropped, and tapping it opens the detail screen for
                // that sid.
                if (message.isSend()) {
                    try {
                        CommonApplication application = CommonApplication.getAppContext();
                        application.loadHeadImage(holder.imageView, application.getLastUid(), application.getLastName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (subscribe != null && holder.imageView != null) {
                        Glide.with(CommonApplication.getAppContext())
                                .load(subscribe.getIcon())
                                .apply(new RequestOptions().placeholder(R.drawable.default_head)
                                        .circleCrop()).into(holder.imageView);
                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The Activity may already be collected; in that case the tap does
                                // nothing.
                                if (weak.get() != null) {
                                    Intent sn = new Intent();
                                    sn.putExtra("sid", subscribe.getSid());
                                    // The target activity is named by a string, so this class
                                    // needs no compile-time reference to it.
                                    sn.setClassName(CommonApplication.getAppContext().
                                            getPackageName(), "com.branoro.serviceno.ServiceDetailActivity");
                                    weak.get().startActivity(sn);
                                }
                            }
                        });
                    }
                }
            } else if (message.getEPushType() == ServicePushInfo.PushType.MULTI) {
                hanldeMultData(message, holder, position);
            } else {
                handleNewsData(message, holder, position);
            }

        }
    }

    /**
     * The message content is the image URL. GIFs load as animations with DATA disk caching and
     * keep the view's current size. Other images resize the view height to keep the picture's
     * aspect ratio. Both use a rounded-corner transformation with radius 55 and margin 0 on all
     * corners.
     */
    private void renderImg(ServiceChatViewHolder holder, ServicePushInfo message, final int position) {
        if (holder.iv_message_image != null) {
            final String url = message.getContent();
            // The content must be non-null here, since endsWith is called on it directly.
            if (url.endsWith("gif")) {
                Glide.with(CommonApplication.getAppContext()).asGif().load(message.getContent())
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)
                                .placeholder(R.drawable.chat_image_downloading9)
                                .transform(new RoundedCornersTransformation(55, 0,
                                        RoundedCornersTransformation.CornerType.ALL)))
                        .into(holder.iv_message_image);
            } else {
                Glide.with(CommonApplication.getAppContext()).load(message.getContent())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.chat_image_downloading9)
                                .transform(new RoundedCornersTransformation(55, 0,
                                        RoundedCornersTransformation.CornerType.ALL)))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e,
                                                        Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide carry on with its normal failure
                                // handling.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The width is clamped to maxWidth, the horizontal padding is
                                // subtracted, and the height is scaled by the same ratio. Example:
                                // a 1200x800 image with maxWidth 800 and 10px padding per side
                                // gives vw 780, scale 0.65 and vh 520, so the view height is 540.
                                // A 300x200 image gives vw 280 and vh 187.
                                if (holder.iv_message_image != null) {
                                    ViewGroup.LayoutParams params = holder.iv_message_image.getLayoutParams();
                                    int w = resource.getIntrinsicWidth();
                                    //按图片比例动态设置view的高度
                                    int vw = (w > maxWidth ? maxWidth : w) -
                                            holder.iv_message_image.getPaddingLeft() -
                                            holder.iv_message_image.getPaddingRight();
                                    float scale = (float) vw / (float) w;
                                    int vh = Math.round(resource.getIntrinsicHeight() * scale);
                                    MLog.i("SML:image(" + w + "," + resource.getIntrinsicHeight() + ")," +
                                            "maxWidth(" + maxWidth + "),padding(" +
                                            holder.iv_message_image.getPaddingLeft() + "," +
                                            holder.iv_message_image.getPaddingTop() + "," +
                                            holder.iv_message_image.getPaddingRight() + "," +
                                            holder.iv_message_image.getPaddingBottom() + ")," +
                                            "view(" + vw + "," + vh + ")");
                                    params.height = holder.iv_message_image.getPaddingTop() + vh +
                                            holder.iv_message_image.getPaddingBottom();
                                    holder.iv_message_image.setLayoutParams(params);
                                }
                                // Returning false still lets Glide place the drawable into the
                                // ImageView.
                                return false;
                            }
                        }).into(holder.iv_message_image);
            }
            // Opens the viewer through an implicit action built from the package name, passing
            // every chat image URL. The index is looked up from getAdapterPosition at tap time, so
            // it stays correct after later inserts that rebuilt imgPosMap.
            holder.iv_message_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (weak.get() != null) {
                        Intent intent = new Intent(CommonApplication.getAppContext().getPackageName() + ".PicViewerActivity");
                        String[] urls = new String[imgUrls.size()];
                        imgUrls.toArray(urls);
                        intent.putExtra("urls", urls);
                        intent.putExtra("url_pos", imgPosMap.get(holder.getAdapterPosition()));
                        // The watermark extra is added only when the watermark map has an entry
                        // for the current subscription's sid.
                        Boolean showWaterMark = ServiceBean.getInstance().getWaterMarkMap().get(curSubscribeInfo.getSid());
                        if (showWaterMark != null) {
                            intent.putExtra("showWaterMark", showWaterMark);
                        }
                        weak.get().startActivity(intent);

                    }
                }
            });
        }
    }

    /**
     * Plain fallback text. messageView is null-checked because not every layout has it.
     */
    private void renderText(ServiceChatViewHolder holder, String s) {
        if (holder.messageView != null) {
            holder.messageView.setText(s);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void renderText(final ServiceChatViewHolder holder, final ServicePushInfo message, ServiceInfo subscribe) {
        String content = getContent(message);
        if (content == null) {
            content = "";
        }
        //由于我们需要解析换行符,在htmlFormat要特殊处理模式,并且message里的""需要处理 replace("\"", "'")
        final String mestr = content.replace("\n", "<br>").replace("\"", "'");
        holder.messageView.setText(Html.fromHtml(mestr));
        holder.messageView.setMovementMethod(MideaLinkMovementMethod.getInstance());
        // Sent bubbles use white link text; received bubbles use the fixed colour below.
        if (message.isSend()) {
            holder.messageView.setLinkTextColor(Color.WHITE);
        } else {
            holder.messageView.setLinkTextColor(Color.parseColor("#3DA5FE"));
        }
        final String chatContentCopyTag = holder.messageView.getContext().getString(R.string.service_chat_show_copy);
        if (chatContentCopyTag.equals("true")) {
            // Captured once at bind time from the rendered Spanned, so a copy gets the visible
            // text without HTML tags.
            final String text = holder.messageView.getText().toString();
            // On ACTION_DOWN this stores the raw X and the screen Y of the view's top edge (rawY
            // minus the local y) in shared fields, which later place the popup. It returns false
            // so the long press still fires.
            holder.messageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mClickRawX = event.getRawX();
                            mClickRawY = event.getRawY() - event.getY();
                            break;
                    }
                    return false;
                }
            });
            // Shows a popup with only COPY at the last recorded touch point. Returning true
            // consumes the long press.
            holder.messageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    List<ChatPopupMenuType> list = new ArrayList<>();
                    list.add(ChatPopupMenuType.COPY);
                    ChatPopupMenu.getInstance().show(view.getContext(), view,
                            list, new PopupListAdapter.OnPopupListClickListener() {
                                @Override
                                public void onPopupListItemClick(View contextView, int contextPosition,
                                                                 View view, ChatPopupMenuType type) {
                                    switch (type) {
                                        case COPY:
                                            ClipboardManager cmb = (ClipboardManager) view.getContext()
                                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                                            // Puts the text on the clipboard as plain text with no
                                            // label.
                                            cmb.setPrimaryClip(ClipData.newPlainText(null, text));
                                            break;
                                    }
                                }
                            }, mClickRawX, mClickRawY);
                    return true;
                }
            });
        }
    }

    /**
     * Chooses the content by exact locale match. The Japanese or US English variant is used only
     * when it is non-empty, otherwise the default content. For example, Locale.UK does not equal
     * Locale.US, so it gets the default content.
     */
    private String getContent(ServicePushInfo message) {
        String showContent = message.getContent();
        if (curLocale.equals(Locale.JAPAN)) {
            if (!TextUtils.isEmpty(message.getContentJp())) {
                showContent = message.getContentJp();
            }
        } else if (curLocale.equals(Locale.US)) {
            if (!TextUtils.isEmpty(message.getContentEn())) {
                showContent = message.getContentEn();
            }
        } else {
            showContent = message.getContent();
        }
        return showContent;
    }

    @Override
    public int getItemViewType(int position) {
        ServicePushInfo message = getItem(position);
        int viewType;
        assert message != null;
        //1.自己就是to
        //2.别人有可能是img也有可能是from
        //3.单条图文,多条图文

        //判断哪个对象
        switch (message.getEPushType()) {
            case CHAT:
                viewType = message.isSend() ? LAYOUT_TYPE_TO : (TextUtils.
                        equals("img", message.getPushType()) ? LAYOUT_TYPE_IMG_FROM : LAYOUT_TYPE_FROM);
                break;
            case NEWS:
                viewType = LAYOUT_TYPE_SINGLE;
                break;
            case MULTI:
                viewType = LAYOUT_TYPE_MULT;
                break;
            default:
                viewType = message.isSend() ? LAYOUT_TYPE_TO : (TextUtils.
                        equals("img", message.getPushType()) ? LAYOUT_TYPE_IMG_FROM : LAYOUT_TYPE_FROM);
                break;
        }
        return viewType;
    }

    /**
     * Sets the header above each row. Any exception, such as a missing pushTime, is printed, and
     * the recycled view keeps its previous state.
     */
    private void showDateView(TextView datetimeView, int position, ServicePushInfo curMessage) {
        try {
            if (isHistory) {
                //单独设置历史记录的时间区域
                datetimeView.setText(sdf1.format(curMessage.getPushTime().getTime()));
                datetimeView.setVisibility(View.VISIBLE);
            } else {
                // The header is shown only when the absolute gap to the previous row exceeds 60000
                // ms. Example: previous 10:00:00 and current 10:00:59 is hidden, while 10:01:01 is
                // shown; the first row always shows it.
                if (position > 0) {
                    ServicePushInfo pre = getItem(position - 1);
                    long time_sub = curMessage.getPushTime().getTime() - pre.getPushTime().getTime();
                    boolean moreThan1Min = Math.abs(time_sub) > 1000 * 60 ? true : false;
                    if (moreThan1Min) {
                        datetimeView.setVisibility(View.VISIBLE);
                        datetimeView.setText(TimeUtil.transformMessageTime(
                                CommonApplication.getAppContext(), curMessage.getPushTime().getTime()));
                    } else {
                        datetimeView.setVisibility(View.GONE);
                    }
                } else {
                    datetimeView.setVisibility(View.VISIBLE);
                    datetimeView.setText(TimeUtil.transformMessageTime(
                            CommonApplication.getAppContext(), curMessage.getPushTime().getTime()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first entry of the localized message list. The finally block makes refreshNews run
     * even when the list is empty or the lookup throws; then info is null and the invalid-message
     * card is drawn.
     */
    private void handleNewsData(final ServicePushInfo message, final ServiceChatViewHolder holder, int pos) {
        ServiceMessageInfo info = null;
        try {
            Collection<ServiceMessageInfo> lists = message.getCurrentMsgList(curLocale);
            if (lists != null && !lists.isEmpty()) {
                info = lists.iterator().next();
            }
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            refreshNews(message, info, holder, pos);
        }
    }

    /**
     * Same pattern for multi-news; lists stays null if the lookup throws and is still passed on.
     */
    private void hanldeMultData(final ServicePushInfo message, final ServiceChatViewHolder holder, int pos) {
        Collection<ServiceMessageInfo> lists = null;
        try {
            lists = message.getCurrentMsgList(curLocale);
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            refreshMult(message, lists, holder, pos);
        }
    }

    /**
     * The summary is shown when it is non-blank. Otherwise, if openType is 1, the sn_only_pc
     * string is shown, and in all other cases the intro is hidden.
     */
    private void refreshNews(final ServicePushInfo message, final ServiceMessageInfo info,
                             ServiceChatViewHolder holder, int pos) {
        if (info != null) {
            holder.news_title_tv.setText(info.getTitle());
            if (!TextUtils.isEmpty(info.getSummary()) && !TextUtils.isEmpty(info.getSummary().trim())) {
                holder.news_intro_tv.setText(info.getSummary());
                holder.news_intro_tv.setVisibility(View.VISIBLE);
                holder.news_intro_tv.setLinkTextColor(Color.parseColor("#3DA5FE"));
            } else if (info.getOpenType() == 1) {
                holder.news_intro_tv.setText(R.string.sn_only_pc);
                holder.news_intro_tv.setVisibility(View.VISIBLE);
            } else {
                holder.news_intro_tv.setVisibility(View.GONE);
            }
            // A tap posts the open event for this entry and marks the whole push as read.
            holder.news_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickMsg(info);
                    updatePushReadState(message);
                }
            });
            // The cover image is hidden when imgurlB is empty.
            if (TextUtils.isEmpty(info.getImgurlB())) {
                holder.news_face_iv.setVisibility(View.GONE);
            } else {
                holder.news_face_iv.setVisibility(View.VISIBLE);
                Glide.with(CommonApplication.getAppContext()).load(info.getImgurlB())
                        .apply(new RequestOptions().placeholder(R.drawable.ic_picture))
                        .into(holder.news_face_iv);
            }
            // Only pushes with a source type get the detail label and clickable links, including
            // phone numbers.
            if (!TextUtils.isEmpty(message.getSourceType())) {
                //单条图文消息带来源的显示「阅读原文」
                if (holder.link_detail_tv != null) {
                    holder.link_detail_tv.setText(R.string.service_read_detail);
                }

                if (holder.news_intro_tv != null) {
                    holder.news_intro_tv.setAutoLinkMask(Linkify.EMAIL_ADDRESSES
                            | Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
                    holder.news_intro_tv.setMovementMethod(MideaLinkMovementMethod.getInstance());
                }
            } else {
                //无来源时只标记链接文字,不响应链接点击
                holder.news_intro_tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                holder.news_intro_tv.setMovementMethod(null);
            }
            holder.showJumpDetail(info, message);
        } else {
            if (holder.news_title_tv != null) {
                holder.news_title_tv.setText("无效消息");
            }
            if (holder.news_intro_tv != null) {
                holder.news_intro_tv.setText("无效消息");
            }
            if (holder.news_face_iv != null) {
                // A width of -1 is MATCH_PARENT; the height is the imageHeight computed in the
                // constructor.
                holder.news_face_iv.setLayoutParams(new LinearLayout.LayoutParams(-1, imageHeight));
                holder.news_face_iv.setImageResource(R.drawable.ic_picture);
            }
            holder.showJumpDetail(null, null);
        }
    }

    /**
     * 推送点击置为已读，更新推送消息的已读状态
     */
    @SuppressLint("CheckResult")
    private void updatePushReadState(final ServicePushInfo message) {
        try {
            Observable.just(message)
                    .map(new Function<ServicePushInfo, ServicePushInfo>() {
                        @Override
                        public ServicePushInfo apply(ServicePushInfo servicePushInfo) throws Exception {
                            // With a null pid the database is left untouched, but the item is
                            // still emitted, so the row is still redrawn.
                            if (message.getPid() != null) {
                                ServicePushDao servicePushDao = new ServicePushDao(CommonApplication.getAppContext());
                                UpdateBuilder<ServicePushInfo, Integer> updateBuilder = servicePushDao.getDao().updateBuilder();
                                updateBuilder.updateColumnValue("isRead", true);
                                updateBuilder.where().eq("pid", message.getPid());
                                int result = updateBuilder.update();
                                MLog.i("updatePushReadState result = " + result);
                                servicePushInfo.setRead(true);
                            }
                            return servicePushInfo;
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ServicePushInfo>() {
                        @Override
                        public void accept(ServicePushInfo servicePushInfo) throws Exception {
                            if (mDatas != null) {
                                int pos = mDatas.lastIndexOf(servicePushInfo);
                                notifyItemChanged(pos);
                            }
                        }
                    });
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * A new ServiceMessageMultAdapter is built on each bind. Item taps post the open event for the
     * tapped entry but, unlike single news, do not update the read state.
     */
    private void refreshMult(final ServicePushInfo message, Collection<ServiceMessageInfo> lists, ServiceChatViewHolder holder, int pos) {
        ServiceMessageMultAdapter multAdapter = new ServiceMessageMultAdapter(CommonApplication.getAppContext());
        multAdapter.setData(lists);
        holder.mult_listview.setAdapter(multAdapter);
        holder.mult_listview.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                ServiceMessageInfo item = (ServiceMessageInfo) parent.getAdapter().getItem(position);
                clickMsg(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Returns null when position is at or beyond the list size.
     */
    private ServicePushInfo getItem(int position) {
        return (mDatas != null && position < mDatas.size()) ? mDatas.get(position) : null;
    }

    /**
     * Empties the list without notifying the RecyclerView or rebuilding the image index, unlike
     * clearData.
     */
    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
    }

    /**
     * Skips null items and items whose pushId is already in the list or earlier in the batch, then
     * inserts the rest. mDatas is replaced by a new list here.
     */
    public synchronized void addAll(int location, List<ServicePushInfo> list) {
        List<ServicePushInfo> fresh = new ArrayList<>();
        for (ServicePushInfo item : removeDuplicate(list)) {
            if (!contain(item)) {
                fresh.add(item);
            }
        }
        mDatas.addAll(location, fresh);
        // First occurrences win, so existing entries take precedence. Null entries are dropped
        // because contain reports null as present.
        mDatas = removeDuplicate(mDatas);
        refreshImgUrls();
        notifyItemRangeInserted(location, fresh.size());
    }

    /**
     * Appends everything, removes duplicates, and derives the inserted count from the size change.
     * Example: 10 items plus 4 new, one of which repeats an existing pushId, leaves 13, so 3 are
     * reported inserted at 10. The earlier copy is kept, so the range stays contiguous.
     */
    public synchronized void addAll(List<ServicePushInfo> list) {
        int location = mDatas.size();
        mDatas.addAll(list);
        mDatas = removeDuplicate(mDatas);
        refreshImgUrls();
        notifyItemRangeInserted(location, mDatas.size() - location);
    }

    /**
     * Null items and items whose pushId is already listed are ignored, and nothing is notified for
     * them.
     */
    public synchronized void addData(int location, ServicePushInfo item) {
        if (!contain(item)) {
            mDatas.add(location, item);
            refreshImgUrls();
            notifyItemInserted(location);
        }
    }

    public synchronized void addData(ServicePushInfo item) {
        if (!contain(item)) {
            mDatas.add(item);
            refreshImgUrls();
            notifyItemInserted(mDatas.size() - 1);
        }
    }

    /**
     * Notifies only when something was removed; the image index is rebuilt in every case.
     */
    public synchronized void clearData() {
        if (mDatas != null && mDatas.size() > 0) {
            mDatas.clear();
            notifyDataSetChanged();
        }
        refreshImgUrls();
    }

    /**
     * Returns the live list. The addAll methods replace mDatas with a new list, so a reference
     * taken earlier stops reflecting later changes.
     */
    public List<ServicePushInfo> getData() {
        return mDatas;
    }

    /**
     * Walks mDatas in order and records each CHAT "img" item's URL with its position, so the
     * viewer index matches the order on screen.
     */
    private void refreshImgUrls() {
        imgUrls.clear();
        imgPosMap.clear();
        if (mDatas != null) {
            for (int pos = 0; pos < mDatas.size(); pos++) {
                ServicePushInfo item = mDatas.get(pos);
                if (item != null
                        && item.getEPushType() == ServicePushInfo.PushType.CHAT
                        && !TextUtils.isEmpty(item.getPushType())
                        && "img".equals(item.getPushType())) {
                    imgUrls.add(item.getContent());
                    int index = imgUrls.size() - 1;
                    imgPosMap.put(pos, index);
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Apps whose package names start with the two prefixes below receive
     * ServiceOpenContentDcEvent; all others receive ServiceOpenContentEvent. Both carry the entry
     * and curSubscribeInfo.
     */
    private void clickMsg(final ServiceMessageInfo info) {
        // 采用EventBus的订阅发布方式
        String packageName = context.getPackageName();
        if (packageName.startsWith("com.solrorix.dc") || packageName.startsWith("com.solrorix.wy")) {
            EventBus.getDefault().post(new ServiceOpenContentDcEvent(info, curSubscribeInfo));
        } else {
            EventBus.getDefault().post(new ServiceOpenContentEvent(info, curSubscribeInfo));
        }
    }

    private boolean contain(ServicePushInfo push) {
        return contain(push, mDatas);
    }

    /**
     * Null counts as present, so callers skip it. A pushId of 0 or -1 never counts as present. Any
     * other id is found by a linear scan, which makes removeDuplicate quadratic in the list size.
     */
    private boolean contain(ServicePushInfo push, List<ServicePushInfo> data) {
        if (push == null) {
            return true; //返回已经  contained
        } else if (push.getPushId() == 0 || push.getPushId() == -1) {
            return false;
        }
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getPushId() == push.getPushId()) {
                return true;
            }
        }
        return false;
    }

    // 按pushId去重,保留首次出现的元素
    private List<ServicePushInfo> removeDuplicate(List<ServicePushInfo> data) {
        List<ServicePushInfo> temp = new ArrayList<>(data.size());
        for (int i = 0; i < data.size(); i++) {
            if (!contain(data.get(i), temp)) {
                temp.add(data.get(i));
            }
        }
        return temp;
    }

    /**
     * Shared by every row: written by the touch listener on ACTION_DOWN and read by the long-press
     * popup, so the most recent touch decides where the popup appears.
     */
    private float mClickRawX, mClickRawY;
}
