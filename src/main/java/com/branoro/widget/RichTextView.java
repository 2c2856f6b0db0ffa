/*
 * Builds this LinearLayout's children from a message's rich elements. Runs of text and remind
 * elements merge into one emoji-capable text view, and each image element becomes a
 * MideaGlideImageView sized from the element's dimensions and loaded with its own task id. render
 * rebuilds the children unless they already belong to the same positive message id, in which case
 * image children only refresh. The long-click and touch listeners set on this view are copied onto
 * each child, and the click listener goes to image children, so listeners should be set before
 * render.
 */
package com.branoro.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarezo.sticker.emojicon.EmojiconTextView;
import com.branoro.activity.MessageReadStateActivity;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.commonui.widget.MideaLinkMovementMethod;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMMessage.ElementRichText;
import com.branoro.model.ImageSizeInfo;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.FontSizeHelper;
import com.branoro.widget.chatpopup.ChatPopupMenu;
import com.solrorix.dc.R;

import java.util.List;

public class RichTextView extends LinearLayout {


    /**
     * Extra width and height added to each image's computed size for its layout params; read once
     * from dimensions and shared by every instance.
     */
    private static int imageEdgeW;
    private static int imageEdgeH;
    /**
     * Text padding and emoji size in pixels, computed together on the first newText call; 0 means
     * not yet computed.
     */
    private static int dp5Px;
    private static int dp24Px;

    /**
     * Kept so render and newImg can hand them to children, since the overrides below store
     * whatever is set on this view.
     */
    private View.OnLongClickListener mOnLongClickListener;
    private View.OnTouchListener mOnTouchListener;
    private View.OnClickListener mOnClickListener;
    /**
     * These defaults stay in place for the one- and two-argument constructors; only the
     * three-argument constructor reads the color resources.
     */
    private int drarezo_chat_text_color_right = Color.WHITE;
    private int drarezo_chat_text_color_left = Color.BLACK;
    private int drarezo_chat_text_color_right_link = Color.WHITE;
    private int drarezo_chat_text_color_left_link = Color.BLUE;
    /**
     * Taken from the message at the start of each rebuild and read by getImageSize.
     */
    private boolean isSender = false;
    /** The id of the message the children were built for. */
    private int renderedId;

    public RichTextView(Context context) {
        super(context);


    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drarezo_chat_text_color_right = context.getResources().getColor(R.color.drarezo_chat_text_color_right);
        drarezo_chat_text_color_left = context.getResources().getColor(R.color.drarezo_chat_text_color_left);
        drarezo_chat_text_color_right_link = context.getResources().getColor(R.color.drarezo_chat_text_color_right_link);
        drarezo_chat_text_color_left_link = context.getResources().getColor(R.color.drarezo_chat_text_color_left_link);
    }

    public void render(IMMessage message) {

        try {
            // Existing children built for this same message (a positive id) count as already
            // rendered. Only image views that have not displayed yet try again, and no children
            // are rebuilt.
            if (getChildCount() > 0 && message.getId() > 0 && message.getId() == renderedId) {
                // Children are left as they are; only image views that have not yet issued a
                // display retry.
                refresh();
            } else {

                // Existing children of another message, or of one with a non-positive id, are
                // cleared so the rebuild below does not append to them.
                if (getChildCount() > 0) {
                    removeAllViews();
                }
                renderedId = message.getId();
                isSender = message.isSender();
                // An empty body adds no children, though the listener loop below still runs over
                // none.
                if (!TextUtils.isEmpty(message.getBody())) {
                    List<ElementRichText> list = message.getElementContents();

                    StringBuilder stringBuilder = new StringBuilder();
                    // Text and remind elements pile up in stringBuilder; an image first flushes
                    // the pending text into a text view, so children keep the element order. For
                    // example, text, image, text, remind yields text view, image view, text view.
                    // Types without a case are skipped.
                    int n = list.size();
                    boolean atAll = false;
                    for (int i = 0; i < n; i++) {
                        ElementRichText elementRichBean = list.get(i);
                        switch (elementRichBean.type) {
                            case "text":
                                stringBuilder.append(elementRichBean.text);
                                break;
                            case "remind":
                                // Only records that a remind element occurred; its text is merged
                                // like plain text.
                                atAll = true;
                                stringBuilder.append(elementRichBean.text);
                                break;
                            case "image":

                                if (stringBuilder.length() > 0) {
                                    View childView = newText(stringBuilder.toString(), message.isSender());
                                    addView(childView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    // Emptied so the next run of text starts fresh.
                                    stringBuilder.delete(0, stringBuilder.length());
                                }
                                View imageChild = newImg(message, elementRichBean);
                                addView(imageChild);
                                break;
                        }
                    }
                    // Flushes the text left after the last image, or all the text if there were no
                    // images.
                    if (stringBuilder.length() > 0) {
                        View childView = newText(stringBuilder.toString(), message.isSender());
                        addView(childView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }

                    if (atAll) {//是否有一个是@群的文本框
                        // Because setOnClickListener is overridden, this listener also becomes
                        // mOnClickListener and is given to image views built by later renders.
                        final String mid = message.getMid();
                        setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //气泡菜单在显示的时候，不打开MessageReadStateActivity
                                if (!ChatPopupMenu.getInstance().isShowing()) {
                                    Intent intent = new Intent(getContext(), MessageReadStateActivity.class);
                                    intent.putExtra("msgId", mid);
                                    // The flag lets the activity start even when getContext() is
                                    // not an Activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getContext().startActivity(intent);
                                }
                            }
                        });
                    }
                }
                // Each rebuild gives every child the long-click and touch listeners currently set
                // on this view; a listener set afterwards is not copied to existing children.
                int n = getChildCount();

                for (int i = 0; i < n; i++) {


                    View childView = getChildAt(i);

                    childView.setOnLongClickListener(mOnLongClickListener);
                    childView.setOnTouchListener(mOnTouchListener);
                }
            }

        } catch (Exception e) {
            // Any failure, a null message included, is only logged, and children added before it
            // stay.
            MLog.e(e);
        }
    }

    /**
     * Each image child reloads only if it has not yet made a display request.
     */
    private void refresh() {
        int len = getChildCount();
        for (int i = 0; i < len; i++) {
            View iv = getChildAt(i);
            if (iv instanceof MideaGlideImageView) {
                ((MideaGlideImageView) iv).refresh();
            }
        }
    }


    public View newText(String str, boolean isSender) {


        if (dp5Px == 0) {
            dp5Px = ScreenUtil.dip2px(getContext(), 5);
            dp24Px = ScreenUtil.dip2px(getContext(), 24);
        }


        EmojiconTextView textView = new EmojiconTextView(getContext());
        textView.setPadding(dp5Px, dp5Px, dp5Px, dp5Px);
        // Overwritten by the final setTextSize call, which uses the configured chat font size in
        // the default unit, scaled pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        // Links are still detected and coloured, but link touches are left to the
        // MideaLinkMovementMethod set next.
        textView.setLinksClickable(false);
        textView.setMovementMethod(MideaLinkMovementMethod.getInstance());
        StringBuilder content = new StringBuilder(str);
        textView.setEmojiconSize(dp24Px);

        if (isSender) {
            textView.setTextColor(drarezo_chat_text_color_right);
        } else {
            textView.setTextColor(drarezo_chat_text_color_left);
        }

        if (isSender) {
            textView.setLinkTextColor(drarezo_chat_text_color_right_link);
        } else {
            textView.setLinkTextColor(drarezo_chat_text_color_left_link);
        }
        textView.setTextSize(FontSizeHelper.getChatFontSize());
        textView.setText(content);
        return textView;
    }

    public View newImg(IMMessage message, ElementRichText elementRichBean) {


        // Read once from dimensions on the first image and then reused by every instance.
        if (imageEdgeW == 0 || imageEdgeH == 0) {
            imageEdgeW = Math.round(getContext().getResources().getDimension(R.dimen.chat_image_edge_w));
            imageEdgeH = Math.round(getContext().getResources().getDimension(R.dimen.chat_image_edge_h));
        }
        String taskId = elementRichBean.taskId;
        MideaGlideImageView imageView = new MideaGlideImageView(getContext());
        // Senders get calcImageSizeTwoThirds and receivers calcImageSize, with the element's width
        // and height truncated to int first.
        ImageSizeInfo info = getImageSize((int) elementRichBean.width, (int) elementRichBean.height);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // A freshly built view has no layout params, so the first branch runs: with info at
        // 200×150 and edges of 20 and 10, the params become 220×160.
        if (params == null) {
            params = new ViewGroup.LayoutParams(info.width + imageEdgeW, info.height + imageEdgeH);
        } else {
            params.width = info.width + imageEdgeW;
            params.height = info.height + imageEdgeH;
        }
        imageView.setLayoutParams(params);
        imageView.setInfo(info);
        imageView.setAdjustViewBounds(true);
        //使用占位符防止高度跳动
        imageView.setImageResource(com.branoro.wrap.R.drawable.chat_image_downloading9);

        //clone一个message单独存储taskId，避免同一消息中的多张图片混乱
        IMMessage imap = message.clone();
        // If clone returns null, the view keeps its placeholder, loads nothing and gets no click
        // listener.
        if (imap != null) {
            // Each image's clone carries its own task id, which is what its listener matches
            // events against.
            imap.setTaskId(taskId);
            imap.setThum(true);
            imageView.load(imap);
            imageView.setOnClickListener(mOnClickListener);
        }
        return imageView;
    }

    private ImageSizeInfo getImageSize(int width, int height) {
        // Relies on isSender having been set by the current render before newImg is called.
        return isSender ? BitmapUtil.calcImageSizeTwoThirds(width, height) : BitmapUtil.calcImageSize(width, height);
    }


    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Each override both applies the listener to this view and stores it for children: render
        // copies the long-click and touch listeners, and newImg uses the click listener.
        super.setOnLongClickListener(l);
        this.mOnLongClickListener = l;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        this.mOnTouchListener = l;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        this.mOnClickListener = l;
    }

    /**
     * Counts only ImageView children before the match, so the result is an index among images: for
     * text, image, text, image, the second image gives 1. Returns -1 when the view is not a child,
     * and a text child gives the number of images before it.
     */
    public int getRichImagePosition(View view) {
        int position = -1;
        int n = getChildCount();
        int k = 0;
        for (int i = 0; i < n; i++) {
            View childAt = getChildAt(i);
            if (childAt.equals(view)) {
                position = k;
                break;
            }
            if (childAt instanceof ImageView) {
                k++;
            }
        }
        return position;
    }
}
