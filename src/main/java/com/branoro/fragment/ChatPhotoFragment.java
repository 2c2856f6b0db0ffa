/*
 * Shows the device's images as a horizontal strip, lets the user pick some and sends each one as a
 * chat image to the session in mSid. Images load from MediaStore through getCursor into the
 * adapter, but only after the read-storage permission is granted. A content observer reloads the
 * strip when the store changes. Selection changes go through refreshView, which updates the send
 * button and the checkbox's size label. The send button and the gallery picker's result both end
 * in sendChatImage, which compresses each file unless originals were chosen.
 */
package com.branoro.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.matisse.Matisse;
import com.drarezo.matisse.MimeType;
import com.branoro.ConnectApplication;
import com.branoro.R;
import com.branoro.activity.ChatActivity;
import com.branoro.adapter.ScrollImageAdapter;
import com.branoro.bean.ChatBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.utils.BitmapUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChatPhotoFragment extends McBaseFragment {
    String mSid;
    String mName;
    String mUid;

    /**
     * Byte sum of the selected files, shown in the checkbox label; calculateSize only adds to it,
     * so it must be zeroed before each recount.
     */
    private long totalSize;

    public ScrollImageAdapter adapter;

    @BindView(com.solrorix.dc.R.id.photo_recycler_view)
    RecyclerView photo_recycler_view;

    @BindView(com.solrorix.dc.R.id.no_pictures)
    TextView no_pictures;

    @BindView(R.id.checkbox)
    public CheckBox checkbox;

    @BindView(com.solrorix.dc.R.id.send_photo)
    Button send_photo;

    @BindView(com.solrorix.dc.R.id.open_gallery)
    TextView open_gallery;

    private ContentObserver contentObserver;
    String nine_photo_select;
    String original_photo;

    /**
     * Projection for getCursor; the adapter reads rows built from these four columns.
     */
    public static final String[] COLUMNS_GRID_MEDIA = {BaseColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED};

    /**
     * Newest-modified images come first in the strip.
     */
    static final String ORDER_GRID_MEDIA = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";

    static final Uri URI_MEDIA = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each key is read only if present, so a missing key leaves the field null and that
            // null later reaches chatImage.
            if (bundle.containsKey("mSid")) {
                mSid = bundle.getString("mSid");
            }
            if (bundle.containsKey("mName")) {
                mName = bundle.getString("mName");
            }
            if (bundle.containsKey("mUid")) {
                mUid = bundle.getString("mUid");
            }
        }

        // Labels are cached here so listeners can reset the checkbox text without looking them up
        // again.
        nine_photo_select = getString(com.solrorix.dc.R.string.nine_photo_select);
        original_photo = getString(com.solrorix.dc.R.string.original_photo);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.solrorix.dc.R.layout.fragment_photo_scroll, container, false);
        ButterKnife.bind(this, rootView);
        // afterViews uses the bound view fields, so it has to run after ButterKnife.bind.
        afterViews();
        return rootView;
    }

    void afterViews() {
        adapter = new ScrollImageAdapter(getContext());
        photo_recycler_view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The decoration sets only the left offset, to zero, so items sit with no left gap.
        photo_recycler_view.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 0;
            }
        });
        photo_recycler_view.setAdapter(adapter);

        // Passes false because the adapter already redraws its own check state; only the button
        // and label need updating.
        adapter.setOnItemCheckChangeListener(new ScrollImageAdapter.OnItemCheckChangeListener() {
            @Override
            public void onCheckChange(View v, int position, boolean isChecked) {
                refreshView(false);
            }
        });
        // Reload the media cursor once changes have been quiet for a second
        contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            // Number of change notifications whose one-second delay has not yet run out.
            int count;

            @Override
            public void onChange(boolean selfChange) {
                // Example: changes at 0 s, 0.3 s and 0.6 s raise count to 3; the delays end at
                // 1.0, 1.3 and 1.6 s, lowering it to 2, 1, then 0, so only the last one reloads.
                count++;
                addDisposable(Flowable.just(count).delay(1, TimeUnit.SECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer o) throws Exception {
                                --count;
                                if (count <= 0) {
                                    RxPermissionsUtils.request(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean granted) throws Exception {
                                            if (granted) {
                                                adapter.swapCursor(getCursor());
                                            }
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            MLog.e(throwable);
                                        }
                                    });
                                    // Resetting here keeps count from going below zero after a
                                    // reload.
                                    count = 0;
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable t) throws Exception {
                                MLog.e(t);
                                // A failed delay still clears the counter, so later changes can
                                // trigger a reload again.
                                count = 0;
                            }
                        }));
            }
        };
        // With notifyForDescendants set to true, changes to single image URIs under the collection
        // also fire; onDestroy unregisters the observer.
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The size is shown only when originals are wanted and something is selected;
                // otherwise the total is cleared and the plain label comes back.
                if (isChecked && adapter.getSelectCount() > 0) {
                    calculateSize();
                } else {
                    totalSize = 0;
                    checkbox.setText(original_photo);
                }
            }
        });
        open_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        send_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPhoto();
            }
        });
        // First load of the strip; if the permission is denied, the adapter gets no cursor and the
        // strip stays empty.
        RxPermissionsUtils.request(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    adapter.swapCursor(getCursor());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });
    }

    /**
     * Returns JPEG, PNG, BMP and GIF rows only, bound to the four ? placeholders in order. It
     * calls getActivity(), so the fragment must still be attached when the permission or observer
     * callbacks run it.
     */
    public Cursor getCursor() {
        return getActivity().getContentResolver().query(URI_MEDIA, COLUMNS_GRID_MEDIA,
                "(" + MediaStore.MediaColumns.MIME_TYPE + "=?" + " or " + MediaStore.MediaColumns.MIME_TYPE + "=?" + " or " + MediaStore.MediaColumns.MIME_TYPE + "=?" + " or " + MediaStore.MediaColumns.MIME_TYPE + "=? " + ") ",
                new String[]{"image/jpeg", "image/png", "image/bmp", "image/gif"}, ORDER_GRID_MEDIA);
    }

    /**
     * Resets the selection, the send label and the checkbox after sending; the adapter is redrawn
     * so check marks disappear.
     */
    public void clearSelected() {
        adapter.clearSelect();
        send_photo.setText(getString(com.branoro.news.R.string.send));
        adapter.notifyDataSetChanged();
        checkbox.setChecked(false);
        checkbox.setText(original_photo);
    }

    /**
     * isNotify true redraws the adapter first. Example: with 3 items selected, send is enabled and
     * labelled with gallery_send_count formatted with 3. totalSize is zeroed before calculateSize
     * because that method accumulates. Errors are logged through their cause.
     */
    private void refreshView(boolean isNotify) {
        try {
            if (isNotify) {
                adapter.notifyDataSetChanged();
            }
            List<String> list = adapter.getSelectImageList();
            if (list.size() > 0) {
                send_photo.setEnabled(true);
                send_photo.setText(String.format(getString(com.solrorix.dc.R.string.gallery_send_count), list.size()));
                totalSize = 0;
                if (checkbox.isChecked()) {
                    calculateSize();
                } else {
                    checkbox.setText(original_photo);
                }
            } else {
                send_photo.setEnabled(false);
                send_photo.setText(getString(com.branoro.news.R.string.send));
                checkbox.setText(original_photo);

            }
        } catch (Exception e) {
            MLog.e(e.getCause());
        }
    }

    /**
     * Adds the length of each selected path that still exists on disk and skips missing files.
     * Example: files of 1,000,000 and 500,000 bytes raise totalSize by 1,500,000, which
     * Formatter.formatFileSize turns into a readable size inside the parentheses.
     */
    private void calculateSize() {
        List<String> list = adapter.getSelectImageList();
        for (String url : list) {
            File file = new File(url);
            if (file.exists())
                totalSize += file.length();
        }
        checkbox.setText(String.format("%s(%s)", original_photo, Formatter.formatFileSize(getContext(), totalSize)));
    }

    /**
     * Request code that onActivityResult matches to the gallery picker's result.
     */
    public static final int REQUEST_CODE_ALBUM = 10;

    /**
     * Opens the Matisse picker for images only, with at most 9 picks and its own original-size
     * option, in portrait; the chosen paths arrive in onActivityResult.
     */
    void openGallery() {
        Matisse.from(this)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .maxSelectable(9)
                .thumbnailScale(0.85f)
                .showSingleMediaType(true)
                .checkOrigin(true)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .forResult(REQUEST_CODE_ALBUM);
    }

    /**
     * Sends each selected path on the calling thread, with the original flag taken from the
     * checkbox. The cast means the host activity must be a ChatActivity, or a ClassCastException
     * is thrown.
     */
    void sendPhoto() {
        List<String> list = adapter.getSelectImageList();
        for (String path : list) {
            if (checkbox.isChecked()) {
                sendChatImage(path, true);
            } else {
                sendChatImage(path, false);
            }
        }
        ((ChatActivity) (getActivity())).hideAll();
        clearSelected();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_ALBUM:
                // Uses the picker's own original flag, not the checkbox. Paths are sent on the io
                // scheduler, so compression runs off the main thread here.
                if (resultCode == Activity.RESULT_OK&&data!=null) {
                    List<String> filePathList = Matisse.obtainPathResult(data);
                    final boolean isOriginal = Matisse.isOriginal(data);
                    addDisposable(Flowable.fromIterable(filePathList)
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String file) {
                            sendChatImage(file, isOriginal);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    }));
                }
                break;
            default:
                break;
        }
        // The super call runs for every request code, not only the album one.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * When the file is not sent as original, the path is replaced by the compressed file that
     * BitmapUtil returns. The app key is looked up for mSid through SidManager.
     */
    void sendChatImage(String filePath, boolean original) {
        if (!original) {
            filePath = BitmapUtil.compressImage(ConnectApplication.getInstance(),filePath);
        }
        ChatBean.getInstance().chatImage(mSid, mUid, filePath, MIMClient.getManager(SidManager.class).getCrossDomainAppkey(mSid));
    }

    /**
     * Unregisters the observer and closes the adapter's current cursor; the finally block makes
     * sure super.onDestroy runs even if cleanup throws.
     */
    @Override
    public void onDestroy() {
        try {
            if (contentObserver != null) {
                mContext.getContentResolver().unregisterContentObserver(contentObserver);
            }
            if (adapter.getCursor() != null)
                adapter.getCursor().close();
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            super.onDestroy();
        }
    }
}
