package com.drarezo.sticker.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarezo.sticker.R;
import com.drarezo.sticker.core.StickerCore;
import com.drarezo.sticker.database.StickerDaoFactory;
import com.drarezo.sticker.emojicon.Emoticon;
import com.drarezo.sticker.emojicon.emoji.Emojicon;
import com.drarezo.sticker.model.Sticker;
import com.drarezo.sticker.model.StickerPackage;
import com.branoro.common.sdk.log.MLog;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The chat's sticker panel: the emoji pages, a page per downloaded sticker package, and the store
 * of the packages the sticker server offers (each downloaded with StickerDownloadFragment). A tab
 * bar below switches between them. A tap on an item goes to the listener (null for the delete key).
 */
public class StickerFragment extends RxFragment {

    private static final String ARG_APP_KEY = "appKey";
    private static final int EMOJI_PER_PAGE = 20;
    private static final int EMOJI_COLUMNS = 7;
    private static final int STICKER_COLUMNS = 4;

    private FrameLayout content;
    private LinearLayout tabs;
    private StickerAdapter.OnItemClickListener onItemClickListener;
    /** The tab shown: -1 emoji, -2 store, else the index of a downloaded package. */
    private int current = -1;
    private List<String> packageIds = new ArrayList<>();

    public static StickerFragment newInstance(String appKey) {
        StickerFragment fragment = new StickerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_APP_KEY, appKey);
        fragment.setArguments(args);
        return fragment;
    }

    /** Deletes the character (or the whole emoji) before the cursor. */
    public static void backspace(EditText editText) {
        editText.dispatchKeyEvent(new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL));
    }

    /** Types the emoticon at the cursor, in place of any selected text. */
    public static void input(EditText editText, Emoticon emoticon) {
        if (editText == null || emoticon == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        Editable text = editText.getText();
        if (start < 0) {
            text.append(emoticon.value());
        } else {
            text.replace(Math.min(start, end), Math.max(start, end), emoticon.value(), 0, emoticon.value().length());
        }
    }

    public void setOnItemClickListener(StickerAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        StickerCore.getInstance(getContext());
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);
        content = view.findViewById(R.id.sticker_content);
        tabs = view.findViewById(R.id.sticker_tabs);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reload();
    }

    /** Reads the downloaded packages again and shows the tab bar and the current tab. */
    void reload() {
        packageIds = StickerDaoFactory.getStickerDao(getContext()).queryPackageIds();
        if (current >= packageIds.size()) {
            current = -1;
        }
        tabs.removeAllViews();
        addTab(Emojicon.all().get(0), -1);
        for (int i = 0; i < packageIds.size(); i++) {
            List<Sticker> stickers = StickerDaoFactory.getStickerDao(getContext()).queryByPackage(packageIds.get(i));
            addTab(stickers.isEmpty() ? null : stickers.get(0), i);
        }
        TextView store = new TextView(getContext());
        store.setText(R.string.sticker_store);
        store.setPadding(16, 0, 16, 0);
        store.setGravity(android.view.Gravity.CENTER);
        tabs.addView(store, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(-2);
            }
        });
        show(current);
    }

    private void addTab(Object icon, final int index) {
        ImageView tab = new ImageView(getContext());
        int size = getResources().getDisplayMetrics().densityDpi / 4;
        tab.setPadding(8, 4, 8, 4);
        Glide.with(this).load(icon instanceof Sticker ? (((Sticker) icon).getSmallPicUrl() == null ? null
                : new File(((Sticker) icon).getSmallPicUrl())) : icon).into(tab);
        tabs.addView(tab, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(index);
            }
        });
    }

    void show(int tab) {
        current = tab;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            int index = i == tabs.getChildCount() - 1 ? -2 : i - 1;
            tabs.getChildAt(i).setBackgroundColor(index == tab
                    ? ContextCompat.getColor(getContext(), R.color.sticker_tab_selected) : 0);
        }
        removeDownloads();
        content.removeAllViews();
        if (tab == -1) {
            content.addView(emojiPager());
        } else if (tab == -2) {
            content.addView(store());
        } else {
            List<Sticker> stickers = StickerDaoFactory.getStickerDao(getContext()).queryByPackage(packageIds.get(tab));
            content.addView(grid(stickers, STICKER_COLUMNS));
        }
    }

    private View emojiPager() {
        final List<Emojicon> emoji = Emojicon.all();
        ViewPager pager = new ViewPager(getContext());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return (emoji.size() + EMOJI_PER_PAGE - 1) / EMOJI_PER_PAGE;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                int from = position * EMOJI_PER_PAGE;
                View page = grid(new ArrayList<>(emoji.subList(from, Math.min(emoji.size(), from + EMOJI_PER_PAGE))), EMOJI_COLUMNS);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        return pager;
    }

    private <T extends com.drarezo.sticker.model.StickerImageRender> View grid(List<T> items, int columns) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
        StickerAdapter<T> adapter = new StickerAdapter<>(items);
        adapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public <I> void onItemClick(I item) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /** The packages of the sticker server not downloaded yet, each with its download button. */
    private View store() {
        final ScrollView scrollView = new ScrollView(getContext());
        final LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        StickerCore.getInstance(getContext())
                .getPackages(getArguments() == null ? null : getArguments().getString(ARG_APP_KEY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<StickerPackage>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<List<StickerPackage>>() {
                    @Override
                    public void accept(List<StickerPackage> packages) {
                        if (current == -2 && scrollView.getParent() == content) {
                            showStore(list, packages);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        MLog.e(throwable);
                        if (current == -2) {
                            list.addView(message(R.string.sticker_store_failed));
                        }
                    }
                });
        return scrollView;
    }

    private void showStore(LinearLayout list, List<StickerPackage> packages) {
        boolean any = false;
        for (StickerPackage stickerPackage : packages) {
            if (packageIds.contains(stickerPackage.getId())) {
                continue;
            }
            any = true;
            FrameLayout holder = new FrameLayout(getContext());
            holder.setId(View.generateViewId());
            list.addView(holder);
            getChildFragmentManager().beginTransaction()
                    .add(holder.getId(), StickerDownloadFragment.newInstance(stickerPackage, new StickerDownloadFragment.OnDownloadFinishListener() {
                        @Override
                        public void onFinished() {
                            if (isAdded()) {
                                reload();
                            }
                        }
                    }))
                    .commitAllowingStateLoss();
        }
        if (!any) {
            list.addView(message(R.string.sticker_store_empty));
        }
    }

    private TextView message(int resId) {
        TextView text = new TextView(getContext());
        text.setText(resId);
        text.setPadding(16, 16, 16, 16);
        return text;
    }

    /** Drops the store's download fragments (their views go with the tab). */
    private void removeDownloads() {
        for (android.support.v4.app.Fragment child : getChildFragmentManager().getFragments()) {
            getChildFragmentManager().beginTransaction().remove(child).commitAllowingStateLoss();
        }
    }
}
