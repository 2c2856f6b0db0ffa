/*
 * Shows one saved favorite entry in detail and offers forward, edit-transfer and delete actions on
 * it. The entry arrives as a parcelable intent extra. onCreate binds the views, then afterViews
 * parses the entry's JSON content into an IMMessage and picks a display branch from its subtype:
 * image, sticker, rich text, audio, or plain text for anything else. The parsed message is kept in
 * a field so the click handlers and the action sheet built in clickMore can reuse it. A delete
 * from the action sheet returns the deleted ids to the caller as the activity result and then
 * finishes.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drarezo.sticker.core.StickerCore;
import com.drarezo.sticker.emojicon.EmojiconTextView;
import com.drarezo.sticker.model.Sticker;
import com.branoro.adapter.holder.ChatMessageHelper;
import com.branoro.bean.LinkBean;
import com.branoro.bean.MyFavoritesBean;
import com.branoro.bean.SystemBean;
import com.branoro.bean.ToastBean;
import com.branoro.commonui.widget.ActionSheet;
import com.branoro.commonui.widget.MideaLinkMovementMethod;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.glide.IMMessageListener;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.model.ImageSizeInfo;
import com.branoro.rest.IMMessageJsonDeserializer;
import com.branoro.rest.result.MyFavoritesListResult;
import com.branoro.utils.BitmapUtil;
import com.branoro.widget.MideaAudioView;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MyFavoriteDetailActivity extends McBaseActivity {
    /**
     * Intent extra key used by both startForResult and onCreate, so the two must agree for the
     * entry to arrive.
     */
    public static final String FAV_ENTITY_EXTRA="favEntity";
    @BindView(com.branoro.wrap.R.id.head_image)
    ImageView headImage;
    @BindView(com.branoro.wrap.R.id.name)
    TextView name;
    @BindView(R.id.my_fav_date)
    TextView myFavDate;
    @BindView(R.id.my_fav_content)
    TextView myFavContent;
    @BindView(R.id.my_fav_image)
    ImageView myFavImage;
    @BindView(R.id.audio_view)
    MideaAudioView audioView;
    @BindView(R.id.my_fav_source)
    TextView myFavSource;
    @BindView(R.id.my_fav_rich_text)
    LinearLayout myFavRichText;
    /**
     * Registered in afterViews and unregistered in onDestroy, so its lifetime matches the
     * screen's.
     */
    private LinkBean linkBean;
    /**
     * Parsed from the entry's content in afterViews and read again by clickMore and the click
     * handlers, so the menu relies on afterViews having run.
     */
    private IMMessage message;

    private MyFavoritesListResult.FavEntity favEntity;


    private Gson mGson;


    /**
     * After a delete the caller receives RESULT_OK with a "delete_id" string list under the
     * request code passed here.
     */
    public static void startForResult(Activity act, int request,MyFavoritesListResult.FavEntity favEntity) {
        Intent i = new Intent(act, MyFavoriteDetailActivity.class);
        i.putExtra(FAV_ENTITY_EXTRA,favEntity);
        act.startActivityForResult(i, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite_detail);
        ButterKnife.bind(this);
        // afterViews reads this entry at once, so the extra must be present when the activity
        // starts.
        favEntity= getIntent().getParcelableExtra(FAV_ENTITY_EXTRA);
        afterViews();
    }

    private void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.mc_my_favorite_detail));
        // The registered IMMessageJsonDeserializer decodes IMMessage values, so the content string
        // below goes through it rather than through Gson's default field mapping.
        mGson = new GsonBuilder()
                .registerTypeAdapter(IMMessage.class,new IMMessageJsonDeserializer()
                ).create();
        linkBean = LinkBean.newInstance(this);
        linkBean.register();
        GlideUtil.createContactHead(headImage, favEntity.getMip());
        this.name.setText(favEntity.getContentInfo().getFName());
        myFavDate.setText(favEntity.getFavoriteTime());
        // With an empty or null source name, the source line keeps whatever the layout gives it.
        if(!TextUtils.isEmpty(favEntity.getSourceName())){
            myFavSource.setText(getString(R.string.mc_my_favorite_source,favEntity.getSourceName()));
        }
        // The content string holds an IMMessage as JSON, and its subtype selects which view below
        // is shown.
        message = mGson.fromJson(favEntity.getContent(), IMMessage.class);
        switch (message.getMessageSubType()) {
            case MESSAGE_CHAT_IMAGE: {
                myFavImage.setVisibility(View.VISIBLE);
                // serial() runs before the image element is read for sizing just below, so keep
                // this order.
                message.serial();
                // The element's width and height are cast to int, dropping any fraction, and the
                // view is sized before the load starts so the placeholder already takes that
                // space.
                reSizeImageView(myFavImage, new ImageSizeInfo((int) message.getElementImage().width, (int)message.getElementImage().height));
                // The IMMessage itself is the Glide model, and DiskCacheStrategy.DATA caches the
                // fetched source data rather than transformed results.
                GlideApp.with(this).load(message).placeholder(com.branoro.wrap.R.drawable.chat_image_downloading).error(R.drawable.chat_image_download_failed).diskCacheStrategy(DiskCacheStrategy.DATA).into(myFavImage);
                myFavImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer receives a one-item list holding only this message, with the
                        // same message marked as current.
                        ArrayList<IMMessage> messages = new ArrayList<>();
                        messages.add(message);
                        Intent i = new Intent(MyFavoriteDetailActivity.this, PhotoViewerActivity.class);
                        i.putExtra("curMessage", message);
                        i.putExtra("messages", messages);
                        startActivity(i);
                    }
                });
            }
            break;
            case MESSAGE_CHAT_STICKER: {
                myFavImage.setVisibility(View.VISIBLE);
                // Width and height come from the sticker JSON in the message body and size the
                // view before rendering.
                Sticker sticker = Sticker.parseFromJson(message.getBody());
                reSizeImageView(myFavImage, new ImageSizeInfo(sticker.getWidth(),sticker.getHeight()));
                StickerCore.render(myFavImage,sticker);
            }
            break;
            case MESSAGE_CHAT_RICHTEXT:
                myFavRichText.setVisibility(View.VISIBLE);
                renderRichText(message);
                break;
            case MESSAGE_CHAT_AUDIO: {
                // The request targets a 0 by 0 size and is shown in no view; it runs only so the
                // listener can read the file_expire tag from the loaded model.
                GlideApp.with(this).load(message).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        IMMessage message = (IMMessage) model;
                        Object expire = message.getTag(R.id.file_expire);
                        // The tag is a plain Object, so a missing tag counts as not expired and
                        // only a stored true marks the audio expired.
                        if (expire != null && (boolean) expire) {
                            audioView.setExpire(true);
                        } else {
                            audioView.setExpire(false);
                        }
                        // Returning false leaves Glide's normal handling of the result in place.
                        return false;
                    }
                }).into(0, 0);
                // Duration and task id are read from the entry's contentInfo as an ElementAudio,
                // not from the parsed message.
                final IMMessage.ElementAudio audioElement = favEntity.getContentInfo().serialize(IMMessage.ElementAudio.class);
                audioView.setVisibility(View.VISIBLE);
                audioView.setDuration(audioElement.duration);
                audioView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap plays the audio again by its task id.
                        audioView.play(audioElement.taskId);
                    }
                });
            }
            break;
            default: {
                myFavContent.setVisibility(View.VISIBLE);
                // The custom link movement method makes links in the body text respond to taps.
                myFavContent.setMovementMethod(MideaLinkMovementMethod.getInstance());
                myFavContent.setText(favEntity.getContentInfo().getBody());
                myFavContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyFavoriteDetailActivity.this);
                        // The dialog has a single item, so only index 0, copy, is handled.
                        builder.setItems(new CharSequence[]{getString(R.string.vcard_copy)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // The current text of the view is copied, and a toast
                                        // confirms it.
                                        SystemBean.getInstance().copy(getBaseContext(), myFavContent.getText().toString());
                                        ToastBean.getInstance().showToast(R.string.vcard_copy_success);
                                        break;
                                }
                            }
                        });
                        builder.show();
                        // Returning true consumes the long press so no further long-click handling
                        // runs.
                        return true;
                    }
                });
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before afterViews assigned the bean.
        if (linkBean != null) {
            linkBean.unregister();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_fav_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Starts true so a handled more action reports the event as consumed; other items defer to
    	// the superclass.
    	boolean result = true;
        if (item.getItemId() == com.branoro.wrap.R.id.action_more) {
            clickMore();
        }else {
        	result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    void clickMore() {
        final String[] allItems = getResources().getStringArray(R.array.mc_my_favorite_menu);
        String[] items;
        // Common messages get every item in the array; any other subtype gets only items 0 and 2,
        // so the array must hold at least three entries.
        if(message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_COMMON){
           items=allItems;
        }else {
            items= new String[]{allItems[0],allItems[2]};
        }
        ActionSheet.ActionSheetItemClickListener listener = new ActionSheet.ActionSheetItemClickListener() {

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, View v, int index) {
                final TextView item = (TextView) v;
                String itemText = item.getText().toString();
                // Items are matched by text, not position, because the short list shifts indexes:
                // delete is index 1 in the two-item list but allItems[2].
                if(itemText.equals(allItems[0])){
                    ChatMessageHelper.forwardMessage(MyFavoriteDetailActivity.this, message);
                }else if(itemText.equals(allItems[1])){
                     FavouriteEditTransferActivity.start(MyFavoriteDetailActivity.this,message);
                }else if(itemText.equals(allItems[2])){
                    MyFavoritesBean.delete(MyFavoriteDetailActivity.this,
                            Collections.singletonList(favEntity.getId()),
                            new MyFavoritesBean.DelCallback() {
                                @Override
                                public void onResult(Iterator<String> success) {
                                    ArrayList<String> delKeys =new ArrayList<>();
                                    if (success != null) {
                                        while (success.hasNext()) {
                                            delKeys.add(success.next());
                                        }
                                    }
                                    Intent intent=new Intent();
                                    // The id list is an ArrayList of strings, so it travels as a
                                    // serializable extra.
                                    intent.putExtra("delete_id",delKeys);
                                    setResult(RESULT_OK,intent);
                                    finish();
                                }
                            });
                }
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }
        };
        // The sheet closes on an outside touch, and that dismissal does nothing in onDismiss.
        ActionSheet actionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(items)
                .setCancelableOnTouchOutside(true).setListener(listener).build();
        actionSheet.show();
    }


    private void renderRichText(IMMessage originMessage) {
        // serialTaskId runs before the element list is read, so keep this order.
        originMessage.serialTaskId();
        List<IMMessage.ElementRichText> elementRichTextList = originMessage.getElementContents();
        if (elementRichTextList != null) {
            for (IMMessage.ElementRichText elementRichText : elementRichTextList) {
                if (TextUtils.equals(elementRichText.type, "image")) {
                    // Each image element gets its own clone carrying that element's task id, so
                    // the images load separately; an element whose clone is null is skipped.
                    IMMessage message = originMessage.clone();
                    if (message != null) {
                        ImageView imageView = new ImageView(this);
                        // Adjusting view bounds lets the view keep the image's aspect ratio as it
                        // is added to the vertical list.
                        imageView.setAdjustViewBounds(true);
                        myFavRichText.addView(imageView);
                        message.setTaskId(elementRichText.taskId);
                        GlideApp.with(this).load(message).placeholder(com.branoro.wrap.R.drawable.chat_image_downloading).error(R.drawable.chat_image_download_failed).diskCacheStrategy(DiskCacheStrategy.DATA).listener(new IMMessageListener<Drawable>(imageView)).into(imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(MyFavoriteDetailActivity.this, PhotoViewerActivity.class);
                                // The viewer opens on the whole original message, not the
                                // per-image clone.
                                i.putExtra("curMessage", originMessage);
                                ArrayList<IMMessage> list = new ArrayList<IMMessage>(Collections.singletonList(originMessage));
                                i.putExtra("messages", list);
                                startActivity(i);
                            }
                        });
                    }
                } else {
                    // Any element type other than "image" is shown as text, in the order the
                    // elements appear.
                    TextView textView = new EmojiconTextView(this);
                    textView.setText(elementRichText.text);
                    // Phone numbers, web addresses and email addresses are marked as links; with
                    // links not set clickable, taps are handled by the movement method set next.
                    textView.setAutoLinkMask(Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                    textView.setLinksClickable(false);
                    textView.setMovementMethod(MideaLinkMovementMethod.getInstance());
                    myFavRichText.addView(textView);
                }
            }
        }
    }

    /**
     * Sets the view to the exact size given, using DEF_IMAGE_SIZE_INFO when the size is null. A
     * view without layout params gets new RelativeLayout params; otherwise the existing params are
     * changed and set again so the new size is laid out. A null view is ignored.
     */
    private void reSizeImageView(ImageView imageView, ImageSizeInfo imageSizeInfo) {
        if (imageView != null) {
            if (imageSizeInfo == null) {
                imageSizeInfo = BitmapUtil.DEF_IMAGE_SIZE_INFO;
            }
            ViewGroup.LayoutParams lp;
            lp = imageView.getLayoutParams();
            if (lp == null) {
                lp = new RelativeLayout.LayoutParams(imageSizeInfo.getWidth(), imageSizeInfo.getHeight());
            } else {
                lp.width = imageSizeInfo.getWidth();
                lp.height = imageSizeInfo.getHeight();
            }
            imageView.setLayoutParams(lp);
        }
    }
}
