/*
 * Shows the signed-in user's frequently used doors as up to six animated tiles in two rows of
 * three, and opens the tapped door through the door API. onCreate registers the activity as the
 * API's result listener, binds the views, builds the door list and posts a delayed message whose
 * handler slides the tiles up one after another. A tap sets the opening flag and starts an open by
 * token or cookie; beforeOpen, updateProgress and afterOpenResult then drive the waving status
 * text, feedback and failure panel. The close button and a successful open both end in the handler
 * finishing the activity with a slide-out transition.
 */
package com.raltero.doorui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.doorui.R;
import com.raltero.doorui.utils.DoorVoicePlayer;
import com.raltero.doorui.utils.WindowDisplay;
import com.raltero.doorui.view.dialog.TwoDCodeDoorDialog;
import com.raltero.doorui.view.others.JumpingSpan;
import com.raltero.doorui.view.others.KickBackAnimator;
import com.raltero.open.door.SegiDoorSystemManager;
import com.raltero.open.door.beans.AccessInfo;
import com.raltero.open.door.beans.DoorInfo;
import com.raltero.open.door.beans.TwoDCodeDoorInfo;
import com.raltero.open.door.enums.DoorCategory;
import com.raltero.open.door.interfaces.OpenResultListener;
import com.raltero.open.door.interfaces.PreferencesManager;
import com.raltero.open.door.interfaces.SegiOpenDoorAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SegiFrequentlyUsedDoorActivity extends AbstractDoorActivity implements OpenResultListener {
    private static final String TAG = SegiFrequentlyUsedDoorActivity.class.getSimpleName();
    private FrameLayout mAdvertContainer;
    private LinearLayout mDoorContainer1;
    private LinearLayout mDoorContainer2;
    private LinearLayout mDoorDetailsContainer1;
    private LinearLayout mDoorDetailsContainer2;
    private LinearLayout mDoorDetailsContainer3;
    private LinearLayout mDoorDetailsContainer4;
    private LinearLayout mDoorDetailsContainer5;
    private LinearLayout mDoorDetailsContainer6;
    private ImageView mDoorImg1;
    private ImageView mDoorImg2;
    private ImageView mDoorImg3;
    private ImageView mDoorImg4;
    private ImageView mDoorImg5;
    private ImageView mDoorImg6;
    private TextView mDoorNameTx1;
    private TextView mDoorNameTx2;
    private TextView mDoorNameTx3;
    private TextView mDoorNameTx4;
    private TextView mDoorNameTx5;
    private TextView mDoorNameTx6;
    private ImageView mCloseImg;
    private TextView mMoreTx;
    private TextView mOpeningDoorTx;
    /**
     * Filled once in init in frequently-used order; entry i feeds tile i+1, and the list size
     * decides how many tiles and rows are filled and which closing tile ends the activity.
     */
    private ArrayList<AccessInfo> accessInfoList = new ArrayList<AccessInfo>();
    private static final int MSG_START_ANIM = 1;
    private static final int MSG_CLOSE_ANIM = 2;
    private static final int MSG_DESTROY = 3;
    /**
     * Set when a tile is tapped and cleared in afterOpenResult, so taps made while an open is
     * pending are ignored.
     */
    private AtomicBoolean mIsOpeningDoor = new AtomicBoolean(false);
    PreferencesManager preferencesManager;

    /**
     * Indexed by tile position; a door whose flag is 0 takes its image from this array, any other
     * flag from unitDoorDrawables.
     */
    private final int[] communityDoorDrawables = {R.drawable.btn_opendoor_img_2, R.drawable.btn_opendoor_img_1,
            R.drawable.btn_opendoor_img_3};
    private final int[] unitDoorDrawables = {R.drawable.btn_opendoor_img_6, R.drawable.btn_opendoor_img_5,
            R.drawable.btn_opendoor_img_4};
    final SegiOpenDoorAPI api = SegiDoorSystemManager.createSegiDoorAPI();
    private View openDoorFailedContainer;
    private View mAlwaysFailedContainer;

    @Override
    public FrameLayout getADView() {
        return mAdvertContainer;
    }

    /**
     * Must run before init, which reads mMoreTx, mCloseImg, the row containers and the tiles bound
     * here; the page background comes from the preference manager.
     */
    protected void initViews() {
        setContentView(R.layout.doorlib_open_door_act);

        preferencesManager = SegiDoorSystemManager.getPreferencesManager();
        int backgroudId = preferencesManager.getFrequentlyUsedDoorBgId();
        findViewById(R.id.content_layout).setBackgroundResource(backgroudId);
        mAdvertContainer = (FrameLayout) findViewById(R.id.advert_container);

        openDoorFailedContainer = findViewById(R.id.open_door_failed_container);
        mOpeningDoorTx = (TextView) findViewById(R.id.tx_opening_door);
        mAlwaysFailedContainer = findViewById(R.id.tx_always_failed_container);
        mAlwaysFailedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The strategy screen gets showRepair true only when this app's package name
                // equals the fixed package name tested below.
                Intent intent = new Intent(SegiFrequentlyUsedDoorActivity.this, OpenDoorStrategyActivity.class);
                intent.putExtra("showRepair", "cn.segi.uhome".equals(getPackageName()));
                startActivity(intent);
            }
        });

        mMoreTx = (TextView) findViewById(R.id.tx_more);
        mMoreTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is limited to this app's own package by both category and setPackage;
                // if starting it throws, the trace is printed and the activity still finishes.
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.raltero.openapi.door.action.ElEVATOR_AND_DOOR_DEVICES");
                    intent.addCategory(getPackageName());
                    intent.setPackage(getPackageName());
                    intent.putExtra("userId", getDoorUserId());
                    intent.putExtra("custId", getmCustId());
                    intent.putExtra("communityId", getCommunityId());
                    intent.putExtra("cookie", getCookies());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        mCloseImg = (ImageView) findViewById(R.id.btn_close);
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row holds three tiles, so up to three doors only the first row is animated
                // out; this mirrors the row choice in the handler's default branch.
                if (accessInfoList.size() <= 3) {
                    closeAnimation(mDoorContainer1, null);
                } else {
                    closeAnimation(mDoorContainer1, mDoorContainer2);
                }
            }
        });

        mDoorContainer1 = (LinearLayout) findViewById(R.id.door_container1);
        mDoorContainer2 = (LinearLayout) findViewById(R.id.door_container2);

        mDoorDetailsContainer1 = (LinearLayout) findViewById(R.id.door_details_container1);
        mDoorDetailsContainer2 = (LinearLayout) findViewById(R.id.door_details_container2);
        mDoorDetailsContainer3 = (LinearLayout) findViewById(R.id.door_details_container3);
        mDoorDetailsContainer4 = (LinearLayout) findViewById(R.id.door_details_container4);
        mDoorDetailsContainer5 = (LinearLayout) findViewById(R.id.door_details_container5);
        mDoorDetailsContainer6 = (LinearLayout) findViewById(R.id.door_details_container6);

        // Each tile gets a third of the screen width after taking off the x40 dimension, with
        // integer division: a 1080 px screen and a 40 px dimension give (1080 - 40) / 3 = 346 px.
        // One params object is shared by all six tiles.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((WindowDisplay.getWidth() - WindowDisplay
                .getDimenSize(this, R.dimen.x40)) / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
        mDoorDetailsContainer1.setLayoutParams(params);
        mDoorDetailsContainer2.setLayoutParams(params);
        mDoorDetailsContainer3.setLayoutParams(params);
        mDoorDetailsContainer4.setLayoutParams(params);
        mDoorDetailsContainer5.setLayoutParams(params);
        mDoorDetailsContainer6.setLayoutParams(params);

        mDoorImg1 = (ImageView) findViewById(R.id.img_door1);
        mDoorImg2 = (ImageView) findViewById(R.id.img_door2);
        mDoorImg3 = (ImageView) findViewById(R.id.img_door3);
        mDoorImg4 = (ImageView) findViewById(R.id.img_door4);
        mDoorImg5 = (ImageView) findViewById(R.id.img_door5);
        mDoorImg6 = (ImageView) findViewById(R.id.img_door6);

        mDoorNameTx1 = (TextView) findViewById(R.id.tx_door_name1);
        mDoorNameTx2 = (TextView) findViewById(R.id.tx_door_name2);
        mDoorNameTx3 = (TextView) findViewById(R.id.tx_door_name3);
        mDoorNameTx4 = (TextView) findViewById(R.id.tx_door_name4);
        mDoorNameTx5 = (TextView) findViewById(R.id.tx_door_name5);
        mDoorNameTx6 = (TextView) findViewById(R.id.tx_door_name6);
    }

    @Override
    public void doorIntentData(String userId, String mCommunityId, String mCookies, String mTokenId) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before any tile can be tapped lets the API deliver beforeOpen and
        // afterOpenResult to this activity; onDestroy undoes it with unRegist.
        api.regist(this);
        initViews();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The API is kept in step with the activity lifecycle here and in onPause.
        api.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        api.onPause();
    }

    private void init() {
        // The outer loop walks the frequent ids so the list keeps their order, and the inner break
        // takes the first door with a matching id. Ids with no matching door are dropped, and a
        // repeated id adds the same door twice. For ids [B, A, X] and doors [A, B] the list
        // becomes [B, A].
        List<String> ids = SegiDoorSystemManager.getDoorManager().getFrequentlyUsedDoorId(this, getDoorUserId(),
                getCommunityId());
        List<AccessInfo> accessInfos = SegiDoorSystemManager.getDoorManager().getDoorList(this, getDoorUserId(),
                getCommunityId());
        for (String id : ids) {
            for (AccessInfo accessInfo : accessInfos) {
                if (id.equals(accessInfo.doorId)) {
                    accessInfoList.add(accessInfo);
                    break;
                }
            }
        }

        mMoreTx.setVisibility(View.VISIBLE);
        mCloseImg.setVisibility(View.VISIBLE);
        initDoorInfo();
        // handled by the default branch, which starts the show animation
        mHandler.sendEmptyMessageDelayed(-1, 500);
    }

    private void initDoorInfo() {
        // The first row shows for one or more doors and the second only from four; with an empty
        // list this code makes neither row visible.
        if (accessInfoList.size() > 0) {
            mDoorContainer1.setVisibility(View.VISIBLE);
        }
        if (accessInfoList.size() > 3) {
            mDoorContainer2.setVisibility(View.VISIBLE);
        }

        // Each branch fills tiles 1 to n for a list of size n, so every tile filled has a matching
        // list entry for the click listener to read.
        if (accessInfoList.size() == 1) {
            setDoorContainerInfo1();
        } else if (accessInfoList.size() == 2) {
            setDoorContainerInfo1();
            setDoorContainerInfo2();
        } else if (accessInfoList.size() == 3) {
            setDoorContainerInfo1();
            setDoorContainerInfo2();
            setDoorContainerInfo3();
        } else if (accessInfoList.size() == 4) {
            setDoorContainerInfo1();
            setDoorContainerInfo2();
            setDoorContainerInfo3();
            setDoorContainerInfo4();
        } else if (accessInfoList.size() == 5) {
            setDoorContainerInfo1();
            setDoorContainerInfo2();
            setDoorContainerInfo3();
            setDoorContainerInfo4();
            setDoorContainerInfo5();
        } else if (accessInfoList.size() == 6) {
            setDoorContainerInfo1();
            setDoorContainerInfo2();
            setDoorContainerInfo3();
            setDoorContainerInfo4();
            setDoorContainerInfo5();
            setDoorContainerInfo6();
        }
    }

    /**
     * Tiles are made INVISIBLE rather than GONE so they keep their place and are still picked up
     * by showAnimation, which stops at the first GONE child and makes each tile visible as it
     * slides in.
     */
    private void setDoorContainerInfo6() {
        mDoorDetailsContainer6.setVisibility(View.INVISIBLE);
        // The position is wrapped onto the three-entry arrays: 5 % 3 = 2, so the sixth tile uses
        // the same image as the third.
        mDoorImg6.setBackgroundResource(accessInfoList.get(5).flag == 0 ? communityDoorDrawables[5
                % communityDoorDrawables.length] : unitDoorDrawables[5 % unitDoorDrawables.length]);
        mDoorNameTx6.setText(accessInfoList.get(5).name);
        mDoorDetailsContainer6.setOnClickListener(clickListener);
    }

    private void setDoorContainerInfo5() {
        mDoorDetailsContainer5.setVisibility(View.INVISIBLE);
        // 4 % 3 = 1, so the fifth tile uses the same image as the second.
        mDoorImg5.setBackgroundResource(accessInfoList.get(4).flag == 0 ? communityDoorDrawables[4
                % communityDoorDrawables.length] : unitDoorDrawables[4 % unitDoorDrawables.length]);
        mDoorNameTx5.setText(accessInfoList.get(4).name);
        mDoorDetailsContainer5.setOnClickListener(clickListener);
    }

    private void setDoorContainerInfo4() {
        mDoorDetailsContainer4.setVisibility(View.INVISIBLE);
        // 3 % 3 = 0, so the fourth tile uses the same image as the first.
        mDoorImg4.setBackgroundResource(accessInfoList.get(3).flag == 0 ? communityDoorDrawables[3
                % communityDoorDrawables.length] : unitDoorDrawables[3 % unitDoorDrawables.length]);
        mDoorNameTx4.setText(accessInfoList.get(3).name);
        mDoorDetailsContainer4.setOnClickListener(clickListener);
    }

    private void setDoorContainerInfo3() {
        mDoorDetailsContainer3.setVisibility(View.INVISIBLE);
        mDoorImg3.setBackgroundResource(accessInfoList.get(2).flag == 0 ? communityDoorDrawables[2]
                : unitDoorDrawables[2]);
        mDoorNameTx3.setText(accessInfoList.get(2).name);
        mDoorDetailsContainer3.setOnClickListener(clickListener);
    }

    private void setDoorContainerInfo2() {
        mDoorDetailsContainer2.setVisibility(View.INVISIBLE);
        mDoorImg2.setBackgroundResource(accessInfoList.get(1).flag == 0 ? communityDoorDrawables[1]
                : unitDoorDrawables[1]);
        mDoorNameTx2.setText(accessInfoList.get(1).name);
        mDoorDetailsContainer2.setOnClickListener(clickListener);
    }

    private void setDoorContainerInfo1() {
        mDoorDetailsContainer1.setVisibility(View.INVISIBLE);
        mDoorImg1.setBackgroundResource(accessInfoList.get(0).flag == 0 ? communityDoorDrawables[0]
                : unitDoorDrawables[0]);
        mDoorNameTx1.setText(accessInfoList.get(0).name);
        mDoorDetailsContainer1.setOnClickListener(clickListener);
    }

    /**
     * Shared by all six tiles; the tapped view's id picks the list entry, tile n reading entry n -
     * 1.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mIsOpeningDoor.get()) { // 正在开门
                return;
            }

            int id = view.getId();
            // Any earlier failure panel is hidden and the opening text shown before the open
            // starts; the flag is set before the call so a second tap is turned away at once.
            openDoorFailedContainer.setVisibility(View.GONE);
            mOpeningDoorTx.setVisibility(View.VISIBLE);
            mIsOpeningDoor.set(true);
            if (id == R.id.door_details_container1) {
                // A service type of 2 opens with the stored token, any other value with the stored
                // cookies; each branch passes this activity as the result listener. The same
                // choice is repeated for every tile below.
                if (SegiDoorSystemManager.getPreferencesManager().getServiceType() == 2)
                    api.openDoorByToken(accessInfoList.get(0).toDoorInfo(), SegiFrequentlyUsedDoorActivity.this,
                            getDoorUserId(), getCommunityId(), SegiDoorSystemManager.getPreferencesManager().getToken());
                else
                    api.openDoorByCookie(accessInfoList.get(0).toDoorInfo(), SegiFrequentlyUsedDoorActivity.this,
                            getDoorUserId(), getCommunityId(), SegiDoorSystemManager.getPreferencesManager().getCookies());

            } else if (id == R.id.door_details_container2) {
                if (SegiDoorSystemManager.getPreferencesManager().getServiceType() == 2)
                    api.openDoorByToken(accessInfoList.get(1).toDoorInfo(), SegiFrequentlyUsedDoorActivity.this,
                            getDoorUserId(), getCommunityId(), SegiDoorSystemManager.getPreferencesManager().getToken());
                else
                    api.openDoorByCookie(accessInfoList.get(1).toDoorInfo(), SegiFrequentlyUsedDoorActivity.this,
                            getDoorUserId(), getCommunityId(), SegiDoorSystemManager.getPreferencesManager().getCookies());

            } else if (id == R.id.door_details_container3) {
                if (SegiDoorSystemManager.getPreferencesManager().getServiceType() == 2)
                    api.openDoorByToken(accessInfoList.get(2).toDoorInfo(), SegiFrequentlyUsedDoorActivity.this,
                            getDoorUserId(), getCommunityId(), SegiDoorSystemManager.getPreferencesManager().getToken());
                else
                    api.openDoorByCookie(accessInfoList.get(2).toDoorInfo(), SegiFrequentlyUsedDoorActivity.this,
                            getDoorUserId(), getCommunityId(), SegiDoorSystemManager.getPreferencesManager().getCookies());
            } else if (id == R.id.door_details_container4) {
                if (SegiDoorSystemManager.getPreferencesManager().getServiceType() == 2)
                    api.openDoorByToken(accessInfoList.get(3).toDoorInfo(), SegiFrequentlyUsedDoorActivity.this,
                            getDoorUserId(), getCommunityId(), SegiDoorSystemManager.getPreferencesManager().getToken());
                else
                    api.openDoorByCookie(accessInfoList.get(3).toDoorInfo(), SegiFrequentlyUsedDoorActivity.this,
                            getDoorUserId(), getCommunityId(), SegiDoorSystemManager.getPreferencesManager().getCookies());
            } else if (id == R.id.door_details_container5) {
                if (SegiDoorSystemManager.getPreferencesManager().getServiceType() == 2)
                    api.openDoorByToken(accessInfoList.get(4).toDoorInfo(), SegiFrequentlyUsedDoorActivity.this,
                            getDoorUserId(), getCommunityId(), SegiDoorSystemManager.getPreferencesManager().getToken());
                else
                    api.openDoorByCookie(accessInfoList.get(4).toDoorInfo(), SegiFrequentlyUsedDoorActivity.this,
                            getDoorUserId(), getCommunityId(), SegiDoorSystemManager.getPreferencesManager().getCookies());
            } else if (id == R.id.door_details_container6) {
                if (SegiDoorSystemManager.getPreferencesManager().getServiceType() == 2)
                    api.openDoorByToken(accessInfoList.get(5).toDoorInfo(), SegiFrequentlyUsedDoorActivity.this,
                            getDoorUserId(), getCommunityId(), SegiDoorSystemManager.getPreferencesManager().getToken());
                else
                    api.openDoorByCookie(accessInfoList.get(5).toDoorInfo(), SegiFrequentlyUsedDoorActivity.this,
                            getDoorUserId(), getCommunityId(), SegiDoorSystemManager.getPreferencesManager().getCookies());
            }
        }
    };


    private void showAnimation(ViewGroup layout) {
        showAnimation(layout, null);
    }

    /**
     * Each visible child gets a MSG_START_ANIM message 50 ms after the one before, stopping at the
     * first GONE child. The second row's delays start after the first row's full child count, so
     * with three children per row the first row starts at 0, 50 and 100 ms and the second at 150,
     * 200 and 250 ms.
     */
    private void showAnimation(ViewGroup layout1, ViewGroup layout2) {
        if (layout2 == null) {
            for (int i = 0; i < layout1.getChildCount(); i++) {
                View view = layout1.getChildAt(i);
                if (view.getVisibility() == View.GONE) {
                    break;
                }
                Message msg = new Message();
                msg.what = MSG_START_ANIM;
                msg.obj = view;
                mHandler.sendMessageDelayed(msg, i * 50);
            }
        } else {
            for (int i = 0; i < layout1.getChildCount(); i++) {
                View view = layout1.getChildAt(i);
                if (view.getVisibility() == View.GONE) {
                    break;
                }
                Message msg = new Message();
                msg.what = MSG_START_ANIM;
                msg.obj = view;
                mHandler.sendMessageDelayed(msg, i * 50);
            }
            for (int i = 0; i < layout2.getChildCount(); i++) {
                View view = layout2.getChildAt(i);
                if (view.getVisibility() == View.GONE) {
                    break;
                }
                Message msg = new Message();
                msg.what = MSG_START_ANIM;
                msg.obj = view;
                mHandler.sendMessageDelayed(msg, (layout1.getChildCount() + i) * 50);
            }
        }
    }

    /**
     * The reverse of showAnimation: the last child leaves first, 30 ms apart, and the second row
     * leaves before the first. arg1 carries the list size and arg2 the tile's index over both
     * rows, the second row adding 3, so MyAnimatorListener can spot the last door's tile. With two
     * rows of three, the second row leaves at 0, 30 and 60 ms and the first at 90, 120 and 150 ms.
     */
    private void closeAnimation(ViewGroup layout1, ViewGroup layout2) {
        if (layout2 == null) {
            for (int i = 0; i < layout1.getChildCount(); i++) {
                View view = layout1.getChildAt(i);
                if (view.getVisibility() == View.GONE) {
                    break;
                }
                // Tiles that are still INVISIBLE are made visible so their slide-out can be seen.
                view.setVisibility(View.VISIBLE);
                final Message msg = Message.obtain();
                msg.what = MSG_CLOSE_ANIM;
                msg.obj = view;
                msg.arg1 = accessInfoList.size();
                msg.arg2 = i;
                mHandler.sendMessageDelayed(msg, (layout1.getChildCount() - i - 1) * 30);
            }
            // This delayed MSG_DESTROY finishes the activity after 400 ms even when no tile's
            // animation end matches the list size.
            mHandler.sendEmptyMessageDelayed(MSG_DESTROY, 400);
        } else {

            for (int i = 0; i < layout2.getChildCount(); i++) {
                View view = layout2.getChildAt(i);
                if (view.getVisibility() == View.GONE) {
                    break;
                }
                view.setVisibility(View.VISIBLE);
                final Message msg = Message.obtain();
                msg.what = MSG_CLOSE_ANIM;
                msg.obj = view;
                msg.arg1 = accessInfoList.size();
                msg.arg2 = i + 3;
                mHandler.sendMessageDelayed(msg, (layout2.getChildCount() - i - 1) * 30);
            }
            for (int i = 0; i < layout1.getChildCount(); i++) {
                View view = layout1.getChildAt(i);
                if (view.getVisibility() == View.GONE) {
                    break;
                }
                view.setVisibility(View.VISIBLE);
                final Message msg = Message.obtain();
                msg.what = MSG_CLOSE_ANIM;
                msg.obj = view;
                msg.arg1 = accessInfoList.size();
                msg.arg2 = i;
                mHandler.sendMessageDelayed(msg, (layout2.getChildCount() + layout1.getChildCount() - i - 1) * 30);
            }
            mHandler.sendEmptyMessageDelayed(MSG_DESTROY, 400);
        }
    }

    /**
     * Built in a field initializer, so it runs on the looper of the thread that creates the
     * activity; it schedules all tile animations and the final finish.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            switch (what) {
                case MSG_START_ANIM:
                    View view = (View) msg.obj;
                    view.setVisibility(View.VISIBLE);
                    // Slides the tile up from 600 px below its place to 0 over 300 ms, with
                    // KickBackAnimator as the evaluator for the motion.
                    ValueAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 600f, 0f);
                    animator.setDuration(300);
                    KickBackAnimator kickBackAnimator = new KickBackAnimator();
                    kickBackAnimator.setDuration(150);
                    animator.setEvaluator(kickBackAnimator);
                    animator.start();
                    break;
                case MSG_CLOSE_ANIM:
                    final View view1 = (View) msg.obj;
                    // Slides the tile 600 px down over 200 ms; the listener added after start
                    // hides the tile when the slide ends.
                    ValueAnimator animator1 = ObjectAnimator.ofFloat(view1, "translationY", 0f, 600f);
                    animator1.setDuration(200);
                    KickBackAnimator kickBackAnimator1 = new KickBackAnimator();
                    kickBackAnimator1.setDuration(100);
                    animator1.setEvaluator(kickBackAnimator1);
                    int size = msg.arg1; // 当前列表的大小
                    int index = msg.arg2;
                    animator1.start();
                    animator1.addListener(new MyAnimatorListener(view1, size, index));
                    break;
                case MSG_DESTROY:
                    // Reached from either close path or the last tile's animation end, and shares
                    // its exit transition with a successful open.
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_bottom);
                    break;
                default:
                    // Handles the -1 message posted by init, choosing one or two rows by the same
                    // three-door threshold as the close button.
                    if (accessInfoList.size() <= 3) {
                        showAnimation(mDoorContainer1);
                    } else {
                        showAnimation(mDoorContainer1, mDoorContainer2);
                    }
                    break;
            }
        }
    };

    /**
     * Hides its tile when the slide-out ends; when index + 1 equals the list size the tile holds
     * the last door, and MSG_DESTROY is posted 50 ms later. With four doors the second row's first
     * tile (arg2 0 + 3 = 3) is the one that triggers it.
     */
    class MyAnimatorListener implements Animator.AnimatorListener {
        private View view;
        private int size;
        private int index;

        public MyAnimatorListener(View view, int size, int index) {
            this.view = view;
            this.size = size;
            this.index = index;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            view.setVisibility(View.INVISIBLE);
            if (size == index + 1) {
                mHandler.sendEmptyMessageDelayed(MSG_DESTROY, 50);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped so queued animations, the -1 start message and delayed
        // finishes do not reach views or call finish after destruction; the API listener is
        // unregistered last.
        mHandler.removeMessages(MSG_DESTROY);
        mHandler.removeMessages(MSG_CLOSE_ANIM);
        mHandler.removeMessages(MSG_START_ANIM);
        mHandler.removeMessages(-1);
        api.unRegist();
        super.onDestroy();
    }

    /**
     * Gives each character of the status text its own JumpingSpan, built from its position and the
     * last index. The listener passed to every span calls this method again, so the wave keeps
     * restarting until afterOpenResult sets the text to GONE, when the check below clears the
     * animation and stops it.
     */
    private void showWavingText(final TextView openingDoorTx) {
        if (openingDoorTx.getVisibility() == View.GONE) {
            openingDoorTx.clearAnimation();
            return;
        }

        // 将字符设置为指定效果
        int loopDuration = 160;
        SpannableStringBuilder sbb = new SpannableStringBuilder(openingDoorTx.getText());
        int startPos = 0;
        int endPos = openingDoorTx.getText().length();
        int interval = 160;
        JumpingSpan[] spans = new JumpingSpan[endPos - startPos];
        for (int pos = startPos; pos < endPos; pos++) {
            JumpingSpan span = new JumpingSpan(openingDoorTx, loopDuration, pos - startPos, interval, 1.0f, endPos - 1,
                    new JumpingSpan.jumpAnimEndListener() {
                        @Override
                        public void animEnd() {
                            showWavingText(openingDoorTx);
                        }
                    });
            sbb.setSpan(span, pos, pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spans[pos - startPos] = span;
        }
        openingDoorTx.setText(sbb);
    }

    public void showOpenSucceedVoiceAndVibrator(boolean needVoice,boolean needVibrator) {
        // Both outputs are gated by the vibration preference; sound also needs needVoice and the
        // voice preference, and vibration needs needVibrator.
        if(preferencesManager.isVibratorOpen()) {
            if(needVoice && preferencesManager.isVoiceOpen()) {
                int openDoorSound = preferencesManager.getOpenDoorSound();
                DoorVoicePlayer.playOpenDoorSucVoice(this,openDoorSound);
            }

            if(needVibrator && preferencesManager.isVibratorOpen()) {
                Vibrator vibrator = getVibrator();
                // Vibrates for 1000 ms.
                vibrator.vibrate(1000);
            }
        }
    }

    @Override
    public void beforeOpen(DoorInfo doorInfo,String message) {
        // The waving text starts only once the API reports the open is starting, not when the tile
        // is tapped.
        showWavingText(mOpeningDoorTx);
    }

    @Override
    public void updateProgress(DoorInfo doorInfo,String msg) {
        // Each progress message from the API is shown as a short toast.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void afterOpenResult(DoorInfo doorInfo,String msg,int result) {
        // Hiding the text here stops showWavingText's restart loop, and clearing the flag lets
        // tiles be tapped again.
        mOpeningDoorTx.setVisibility(View.GONE);
        mIsOpeningDoor.set(false);

        // Result 1 counts as success. Most doors give sound and vibration and close the activity;
        // a 2D-code door gets no feedback and instead shows a dialog that cannot be dismissed by
        // cancelling, leaving the activity open.
        if(result == 1) {
            if(doorInfo.getDoorCategory()!=DoorCategory.UHOME_2DCODE){
                showOpenSucceedVoiceAndVibrator(true,true);
                finish();
                overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_bottom);
            }else {
                showOpenSucceedVoiceAndVibrator(false,false );
                // The door's data is cast to TwoDCodeDoorInfo, relying on the category check above
                // to guarantee that type.
                TwoDCodeDoorDialog mScanDialog = new TwoDCodeDoorDialog(this, ((TwoDCodeDoorInfo) doorInfo.getData()).toCodeString(), doorInfo.getDoorStr());
                mScanDialog.show();
                mScanDialog.setCancelable(false);
            }
            return;
        }
        // Any other result shows the message, reveals the failure panel and enables the link to
        // the open-door strategy screen.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        openDoorFailedContainer.setVisibility(View.VISIBLE);
        mAlwaysFailedContainer.setEnabled(true);
    }
}
