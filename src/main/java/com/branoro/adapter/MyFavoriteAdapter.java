/*
 * Shows a user's favorited chat messages in a RecyclerView, one row per FavEntity in mData.
 * getItemViewType maps each entry's message type and subtype to a row kind, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder fills it. Binding decodes the entry's JSON
 * content into IMMessage or element objects through the shared Gson and loads pictures and audio
 * through Glide with the message itself as the model. State shared across rows is the edit-mode
 * flag and the set of selected entry ids: binding reads them, and row clicks, select-all and
 * removal change them. setData must run before addData, because addData appends to the existing
 * list.
 */
package com.branoro.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.drarezo.sticker.core.StickerCore;
import com.drarezo.sticker.model.Sticker;
import com.branoro.adapter.holder.MyFavoriteHolder;
import com.branoro.adapter.holder.MyFavoriteImageHolder;
import com.branoro.adapter.holder.MyFavoriteOtherHolder;
import com.branoro.adapter.holder.MyFavoriteTxtHolder;
import com.branoro.adapter.holder.MyFavoriteVoiceHolder;
import com.branoro.glide.GlideApp;
import com.branoro.glide.GlideUtil;
import com.branoro.glide.IMMessageFetcher;
import com.branoro.glide.IMMessageListener;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.model.MyFavoriteInfo;
import com.branoro.model.ImageSizeInfo;
import com.branoro.rest.IMMessageJsonDeserializer;
import com.branoro.rest.result.MyFavoritesListResult;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.FileUtil;
import com.branoro.widget.GroupDividerItemDecoration;
import com.branoro.widget.MideaAudioView;
import com.solrorix.dc.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MyFavoriteAdapter extends RecyclerView.Adapter<MyFavoriteHolder> {

    private static final int TYPE_TXT = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VOICE = 2;
    /**
     * Rich text has no layout of its own: onCreateViewHolder sends it to the text layout, and
     * onBindViewHolder tells the two apart by calling getItemViewType again.
     */
    private static final int TYPE_RICH_TEXT = 3;
    private static final int TYPE_OTHER = 4;
    private List<MyFavoritesListResult.FavEntity> mData;
    /**
     * One Gson instance with the IMMessage deserializer registered, used both for whole favorite
     * contents and for element bodies in serialize.
     */
    private Gson mGson = new GsonBuilder().registerTypeAdapter(IMMessage.class, new IMMessageJsonDeserializer()).create();
    private SidManager mSidManager = MIMClient.getManager(SidManager.class);
    /**
     * Selected entries are kept by entity id, not by position, so the checks still match after
     * rows are removed or rebound; setEditMode empties the set.
     */
    private Set<String> selectedIds = new HashSet<>();
    private boolean isEditMode;

    private OnImageClickListener onImageClickListener;
    private OnVoiceClickListener onVoiceClickListener;
    private OnItemClickListener onItemClickListener;

    @Override
    public MyFavoriteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyFavoriteHolder holder = null;
        switch (viewType) {
            case TYPE_OTHER:
                holder = new MyFavoriteOtherHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_adapter_my_favorite_other, parent, false));
                break;
            case TYPE_IMAGE:
                holder = new MyFavoriteImageHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_adapter_my_favorite_image, parent, false));
                break;
            case TYPE_VOICE:
                holder = new MyFavoriteVoiceHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_adapter_my_favorite_voice, parent, false));
                break;
            // The default branch covers both TYPE_TXT and TYPE_RICH_TEXT, and also any unknown
            // view type.
            default:
                holder = new MyFavoriteTxtHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_adapter_my_favorite_txt, parent, false));
                break;
        }
        return holder;
    }

    /**
     * 填充数据到 Holder 中
     */
    @Override
    public void onBindViewHolder(MyFavoriteHolder holder, int position) {
        // A null entry is left unbound but still gets its divider type set at the end of the
        // method.
        final MyFavoritesListResult.FavEntity favEntity = mData.get(position);
        if (favEntity != null) {
            //头像
            GlideUtil.createContactHead(holder.myFavImage, favEntity.getMip());
            //收藏日期
            holder.myFavDate.setText(favEntity.getFavoriteTime());

            MyFavoriteInfo myFavoriteInfo = favEntity.getContentInfo();
            //收藏类型
            if (myFavoriteInfo != null) {
                //发送人名
                holder.myFavUserName.setText(myFavoriteInfo.getFName());
                // The holder class chosen in onCreateViewHolder decides which branch fills the
                // row, so this chain follows getItemViewType.
                if (holder instanceof MyFavoriteImageHolder) {
                    final MyFavoriteImageHolder vh = (MyFavoriteImageHolder) holder;
                    // The content is parsed again on every bind, giving a fresh IMMessage each
                    // time.
                    final IMMessage message = mGson.fromJson(favEntity.getContent(), IMMessage.class);
                    if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_STICKER) {
                        // Reuses a Sticker already stored in the message's tag and parses the
                        // message body only when none is stored, then stores the result for later
                        // lookups.
                        Sticker sticker = (Sticker) message.getTag(com.branoro.wrap.R.id.sticker_image);

                        if (sticker == null) {
                            sticker = Sticker.parseFromJson(message.getBody());
                            message.setTag(com.branoro.wrap.R.id.sticker_image, sticker);
                        }
                        // The view is sized from the sticker's own width and height before
                        // rendering, so a recycled holder never keeps the size of an earlier row.
                        reSizeImageView(vh.img, new ImageSizeInfo(sticker.getWidth(), sticker.getHeight()));
                        StickerCore.render(vh.img, sticker);
                        // Clears any image click listener left from a normal image row that used
                        // this holder before, so stickers cannot be opened.
                        vh.img.setOnClickListener(null);
                        vh.img.setClickable(false);
                    } else {
                        // Sets the thumbnail flag and calls serial() before the element image size
                        // is read and before the message is handed to Glide as the load model.
                        message.setThum(true);
                        message.serial();
                        reSizeImageView(vh.img, new ImageSizeInfo((int) message.getElementImage().width, (int) message.getElementImage().height));
                        // Glide takes the IMMessage itself as the model; RESOURCE disk caching
                        // stores only the decoded result, not the source data.
                        GlideApp.with(vh.itemView.getContext())
                                .load(message)
                                .placeholder(com.branoro.wrap.R.drawable.chat_image_downloading)
                                .error(R.drawable.chat_image_download_failed)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .listener(new IMMessageListener<Drawable>(vh.img))
                                .into(vh.img);
                        vh.img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onImageClickListener != null) {
                                    onImageClickListener.onItemClick(message);
                                }
                            }
                        });
                    }


                } else if (holder instanceof MyFavoriteVoiceHolder) {
                    final MyFavoriteVoiceHolder vh = (MyFavoriteVoiceHolder) holder;
                    // The audio element is parsed once and cached on the MyFavoriteInfo by
                    // serialize, so rebinding the same entry reuses it.
                    final IMMessage.ElementAudio audioElement = serialize(myFavoriteInfo, IMMessage.ElementAudio.class);
                    vh.audioView.setDuration(audioElement.duration);
                    IMMessage message = mGson.fromJson(favEntity.getContent(), IMMessage.class);
                    // No view displays this request; submit(0, 0) only starts a fetch so the
                    // listener can tell whether the audio file has expired and update the audio
                    // view.
                    GlideApp.with(vh.itemView.getContext())
                            .load(message)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    boolean isExpire = false;
                                    // Only the first cause is checked; any other failure leaves
                                    // the expire flag as it was and returns false, so Glide's
                                    // default failure handling still runs.
                                    if (e != null && e.getCauses() != null && !e.getCauses().isEmpty() && e.getCauses().get(0) instanceof IMMessageFetcher.FileExpireException) {
                                        isExpire = true;
                                        vh.audioView.setExpire(isExpire);
                                    }
                                    return isExpire;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // A successful load clears any expired state left on this
                                    // recycled view by an earlier row.
                                    vh.audioView.setExpire(false);
                                    return false;
                                }
                            }).submit(0, 0);
                    // With no voice listener set, a tap plays the audio directly by its task id;
                    // with one set, the listener decides what happens.
                    vh.audioView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onVoiceClickListener != null) {
                                onVoiceClickListener.onItemClick(vh.audioView, audioElement);
                            } else {
                                vh.audioView.play(audioElement.taskId);
                            }
                        }
                    });

                } else if (holder instanceof MyFavoriteOtherHolder) {
                    final MyFavoriteOtherHolder vh = (MyFavoriteOtherHolder) holder;
                    // The cases handled here are the five subtypes that getItemViewType maps to
                    // TYPE_OTHER; any other subtype reaching this holder throws
                    // IllegalArgumentException.
                    MessageType.SubType subType = MessageType.SubType.getSubType(myFavoriteInfo.getType(), myFavoriteInfo.getSubType());
                    switch (subType) {
                        case MESSAGE_CHAT_FILE:
                            IMMessage.ElementFile fileElement = serialize(myFavoriteInfo, IMMessage.ElementFile.class);
                            // The icon is chosen from the file name's extension, and the size is
                            // shown as formatted text, for example a byte count turned into a
                            // readable unit.
                            vh.myFavTopIcon.setImageResource(FileUtil.getFileIcon(FileUtil.getExtFromFilename(fileElement.fName)));
                            vh.myFavTitle.setText(fileElement.fName);
                            vh.myFavSubtitle.setText(FileUtil.formatFileSize(fileElement.fSize));
                            break;
                        case MESSAGE_CHAT_LOCATION:
                            IMMessage.ElementLocation locationElement = serialize(myFavoriteInfo, IMMessage.ElementLocation.class);
                            vh.myFavTopIcon.setImageResource(R.drawable.mc_ic_location);
                            vh.myFavTitle.setText(locationElement.desc);
                            vh.myFavSubtitle.setText(R.string.chat_activity_position);
                            break;
                        case MESSAGE_CHAT_RED_PACKET:
                            vh.myFavTopIcon.setImageResource(R.drawable.ic_red_packet_message);
                            break;
                        case MESSAGE_CHAT_CLOUD_DISK:
                            vh.myFavTopIcon.setImageResource(R.drawable.ic_chat_add_cloud);
                            break;
                        case MESSAGE_CHAT_SHARE:
                            IMMessage.ElementShareInfo shareInfoElement = serialize(myFavoriteInfo, IMMessage.ElementShareInfo.class);
                            // The share thumbnail is loaded from its image URL, with the link icon
                            // used both while loading and on failure.
                            GlideApp.with(vh.itemView.getContext())
                                    .load(shareInfoElement.imageUrl)
                                    .placeholder(R.drawable.mc_ic_link)
                                    .error(R.drawable.mc_ic_link)
                                    .into(vh.myFavTopIcon);
                            vh.myFavTitle.setText(shareInfoElement.title);
                            vh.myFavSubtitle.setText(shareInfoElement.subTitle);
                            break;
                        default:
                            throw new IllegalArgumentException("Type is not support");
                    }
                } else {
                    final MyFavoriteTxtHolder vh = (MyFavoriteTxtHolder) holder;

                    // The source label is shown only when the favorite came from a group chat
                    // session; any other or unknown session type hides it.
                    SidType sidType = mSidManager.getType(myFavoriteInfo.getSId());
                    vh.myFavFrom.setVisibility(sidType != null && sidType == SidType.GROUPCHAT
                            ? View.VISIBLE : View.GONE);
                    vh.myFavContent.setText(myFavoriteInfo.getBody());
                    vh.myFavFrom.setText(favEntity.getSourceName());
                    // Visibility is reset for plain text because a holder may come back from a
                    // rich text row that hid the content and showed the image.
                    vh.myFavImg.setVisibility(View.GONE);
                    vh.myFavContent.setVisibility(View.VISIBLE);

                    // For rich text only the first element of the parsed list decides the row: an
                    // image element shows a picture, anything else shows its text.
                    if (getItemViewType(position) == TYPE_RICH_TEXT) {
                        IMMessage message = mGson.fromJson(favEntity.getContent(), IMMessage.class);
                        Type type = new TypeToken<List<IMMessage.ElementRichText>>() {
                        }.getType();
                        List<IMMessage.ElementRichText> elementRichTextList = (List<IMMessage.ElementRichText>) myFavoriteInfo.serialize(type);
                        if (elementRichTextList != null && !elementRichTextList.isEmpty() && elementRichTextList.get(0) != null) {
                            if (TextUtils.equals(elementRichTextList.get(0).type, "image")) {
                                // Image-first rich text hides both text views and loads the whole
                                // message through Glide, just as image rows do.
                                vh.myFavImg.setVisibility(View.VISIBLE);
                                vh.myFavContent.setVisibility(View.GONE);
                                vh.myFavFrom.setVisibility(View.GONE);
                                GlideApp.with(vh.itemView.getContext())
                                        .load(message)
                                        .placeholder(com.branoro.wrap.R.drawable.chat_image_downloading)
                                        .error(R.drawable.chat_image_download_failed)
                                        .into(vh.myFavImg);

                                vh.myFavImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (onImageClickListener != null) {
                                            onImageClickListener.onItemClick(message);
                                        }
                                    }
                                });
                            } else {
                                vh.myFavImg.setVisibility(View.GONE);
                                vh.myFavContent.setVisibility(View.VISIBLE);
                                vh.myFavFrom.setVisibility(View.VISIBLE);
                                vh.myFavContent.setText(elementRichTextList.get(0).text);
                            }
                        }
                    }
                }
            }

            // In edit mode the bottom area with the checkbox is shown; the checkbox itself is made
            // unclickable so every toggle goes through the row click below.
            holder.bottomWrapper.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            holder.checkbox.setClickable(false);
            // The check state comes from selectedIds, which keeps it right after the row is
            // recycled or the list is refreshed.
            holder.checkbox.setChecked(selectedIds.contains(favEntity.getId()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEditMode) {
                        // The checkbox is flipped first and the id set is then updated to match
                        // it; the item listener is called in both modes and is told which mode
                        // applies.
                        holder.checkbox.setChecked(!holder.checkbox.isChecked());
                        if (holder.checkbox.isChecked()) {
                            selectedIds.add(favEntity.getId());
                        } else {
                            selectedIds.remove(favEntity.getId());
                        }
                    }
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, favEntity, isEditMode);
                    }
                }
            });
        }

        // The last row gets a FULL divider and every other row a BEGIN divider; for example, with
        // 3 items only position 2 is FULL.
        if (position + 1 == getItemCount()) {
            holder.mType = GroupDividerItemDecoration.Type.FULL;
        } else {
            holder.mType = GroupDividerItemDecoration.Type.BEGIN;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // The entry and its content info are read without null checks here, unlike in
        // onBindViewHolder, so every entry must have both.
        MyFavoritesListResult.FavEntity entity = mData.get(position);
        MyFavoriteInfo myFavoriteInfo = entity.getContentInfo();
        MessageType.SubType subType = MessageType.SubType.getSubType(myFavoriteInfo.getType(), myFavoriteInfo.getSubType());
        switch (subType) {
            case MESSAGE_CHAT_STICKER:
            case MESSAGE_CHAT_IMAGE:
                viewType = TYPE_IMAGE;
                break;
            case MESSAGE_CHAT_AUDIO:
                viewType = TYPE_VOICE;
                break;
            case MESSAGE_CHAT_FILE:
            case MESSAGE_CHAT_LOCATION:
            case MESSAGE_CHAT_RED_PACKET:
            case MESSAGE_CHAT_CLOUD_DISK:
            case MESSAGE_CHAT_SHARE:
                viewType = TYPE_OTHER;
                break;
            case MESSAGE_CHAT_RICHTEXT:
                viewType = TYPE_RICH_TEXT;
                break;
            default:
                viewType = TYPE_TXT;
        }
        return viewType;
    }

    /**
     * 获取数据个数
     */
    @Override
    public int getItemCount() {
        // A list that has never been set counts as empty.
        return mData != null ? mData.size() : 0;
    }

    /**
     * Parses the body into the requested class only on first use and caches it on the info; later
     * calls return the cached element cast to whatever class is asked for.
     */
    private <T> T serialize(MyFavoriteInfo info, Class<T> clz) {
        if (info.getElement() == null) {
            info.setElement(mGson.fromJson(info.getBody(), clz));
        }
        return (T) info.getElement();
    }

    /**
     * Replaces the list reference without notifying the RecyclerView; call notifyDataChanged
     * afterwards to redraw.
     */
    public void setData(List<MyFavoritesListResult.FavEntity> data) {
        mData = data;
    }

    /**
     * Appends after the current end and notifies only the new range: with 20 rows and 10 added,
     * rows 20 to 29 are inserted. The list must already be set, and empty or null input does
     * nothing.
     */
    public void addData(List<MyFavoritesListResult.FavEntity> data) {
        if (data != null && !data.isEmpty()) {
            int index = mData.size();
            mData.addAll(data);
            notifyItemRangeInserted(index, data.size());
        }
    }

    public List<MyFavoritesListResult.FavEntity> getData() {
        return mData;
    }

    /**
     * Returns the id of the last entry, or null when the list is missing or empty.
     */
    public String getLastId() {
        return mData != null && !mData.isEmpty() ? mData.get(mData.size() - 1).getId() : null;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    /**
     * Every switch, on or off, drops the current selection; no redraw happens here.
     */
    public void setEditMode(boolean editMode) {
        selectedIds.clear();
        isEditMode = editMode;
    }

    /**
     * Returns a copy, so callers can change it without affecting the selection.
     */
    public List<String> getSelectedIds() {
        return new ArrayList<>(selectedIds);
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    /**
     * For each given id, the first entry with that id is removed from the list and the id is
     * dropped from the selection; ids with no match are skipped. One full refresh follows, not
     * per-item notifications.
     */
    public void notifyItemRemoved(Iterator<String> iterator) {
        while (iterator.hasNext()) {
            String id = iterator.next();
            Iterator<MyFavoritesListResult.FavEntity> entityIterator = mData.iterator();
            while (entityIterator.hasNext()) {
                MyFavoritesListResult.FavEntity favEntity = entityIterator.next();
                if (favEntity != null && TextUtils.equals(id, favEntity.getId())) {
                    entityIterator.remove();
                    selectedIds.remove(id);
                    break;
                }
            }
        }
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Compares counts only: with 5 rows and 5 selected ids it returns true, and with nothing
     * selected it always returns false.
     */
    public boolean isSelectAll() {
        return selectedIds.size() != 0 && getItemCount() == selectedIds.size();
    }

    /**
     * Toggles the selection: if everything is selected it clears it; otherwise it selects every
     * non-null entry that has a non-empty id, then redraws all rows.
     */
    public void handleSelectAll() {
        if (isSelectAll()) {
            selectedIds.clear();
        } else if (mData != null) {
            for (MyFavoritesListResult.FavEntity entity : mData) {
                if (entity != null && !TextUtils.isEmpty(entity.getId())) {
                    selectedIds.add(entity.getId());
                }
            }
        }
        notifyDataChanged();
    }

    /**
     * Parses the content of each selected entry into a new IMMessage, keeping the order of the
     * list rather than the order of selection.
     */
    public ArrayList<IMMessage> getSelectMessages() {
        ArrayList<IMMessage> messages = new ArrayList<>();
        for (MyFavoritesListResult.FavEntity entity : mData) {
            if (selectedIds.contains(entity.getId())) {
                messages.add(mGson.fromJson(entity.getContent(), IMMessage.class));
            }
        }
        return messages;
    }

    /**
     * A missing size falls back to the default image size; the existing layout params are cast to
     * RelativeLayout params, so the image view must sit in a RelativeLayout.
     */
    private void reSizeImageView(ImageView imageView, ImageSizeInfo info) {
        if (imageView != null) {
            if (info == null) {
                info = BitmapUtil.DEF_IMAGE_SIZE_INFO;
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            if (lp == null) {
                lp = new RelativeLayout.LayoutParams(info.getWidth(), info.getHeight());
            } else {
                lp.width = info.getWidth();
                lp.height = info.getHeight();
            }
            imageView.setLayoutParams(lp);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnVoiceClickListener(OnVoiceClickListener onVoiceClickListener) {
        this.onVoiceClickListener = onVoiceClickListener;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.onImageClickListener = listener;
    }

    /**
     * Called on every row tap, after any edit-mode checkbox toggle, with the entry and the current
     * mode.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, MyFavoritesListResult.FavEntity entity, boolean isEditMode);
    }

    /**
     * Receives voice taps in place of the built-in playback, with the row's audio view and its
     * parsed audio element.
     */
    public interface OnVoiceClickListener {
        void onItemClick(MideaAudioView v, IMMessage.ElementAudio audioElement);
    }

    /**
     * Receives taps on image rows and image-first rich text rows, with the message parsed for that
     * bind.
     */
    public interface OnImageClickListener {
        void onItemClick(IMMessage message);
    }
}
