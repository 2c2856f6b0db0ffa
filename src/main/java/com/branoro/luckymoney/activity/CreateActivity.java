/*
 * Screen for composing and paying a lucky-money packet of kind Lucky, Common or Direct. onCreate
 * reads the intent extras, and afterViews builds the greeting popup and the labels for the current
 * kind, then attaches watchers so each edit of the count or amount re-runs check (or check2 for a
 * leader), which keeps quantity, total and sum current and enables or disables the submit button.
 * Submitting goes through handlePay; for Direct it first asks for recipients through a result
 * activity, then generateRed packs the envelope on the server and newHandlePay hands the payment
 * parameters to the wallet over EventBus. The wallet answers with an LmPayEvent, and onEvent uses
 * the newValue stored by newHandlePay to post the chat message, report the result and close the
 * screen.
 */
package com.branoro.luckymoney.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindArray;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.event.WalletPayLuckyMoneyEvent;
import com.branoro.commonui.util.DeviceUtil;
import com.branoro.commonui.util.StatusBarUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.commonui.util.SystemUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.R2;
import com.branoro.luckymoney.adapter.GreetListAdapter;
import com.branoro.luckymoney.bean.LMBean;
import com.branoro.luckymoney.event.LmChatEvent;
import com.branoro.luckymoney.event.LmPayEvent;
import com.branoro.luckymoney.model.GreetInfo;
import com.branoro.luckymoney.model.LMBase;
import com.branoro.luckymoney.model.LMPayResult;
import com.branoro.luckymoney.model.LMRedEnvelopeInfo;
import com.branoro.luckymoney.rest.request.PackRedEnvelopeRequest;
import com.branoro.luckymoney.type.LMType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateActivity extends BaseActivity {

    /**
     * Tag for the log lines written when validation throws.
     */
    private static String TAG = CreateActivity.class.getSimpleName();
    @BindView(R2.id.type1_tv)
    TextView type1_tv;
    @BindView(R2.id.type2_tv)
    TextView type2_tv;
    @BindView(R2.id.type3_tv)
    TextView type3_tv;
    @BindView(R2.id.lm_create_sv)
    ScrollView lm_create_sv;

    /**
     * Kind of packet being created; set from the "type" extra and replaced by clickType1-3, it
     * selects the labels, the limits and how sum is derived.
     */
    LMType type;
    /**
     * When true, change_layout is shown so the user can switch between kinds.
     */
    boolean change;
    @BindView(R2.id.change_layout)
    View change_layout;
    @BindView(R2.id.quantity_layout)
    View quantity_layout;
    @BindView(R2.id.quantity_tv)
    TextView quantity_tv;
    @BindView(R2.id.quantity_et)
    EditText quantity_et;
    @BindView(R2.id.quantity_tips_tv)
    TextView quantity_tips_tv;
    @BindView(R2.id.total_tv)
    TextView total_tv;
    @BindView(R2.id.lm_create_ge_tv)
    TextView lm_create_ge_tv;
    @BindView(R2.id.total_et)
    EditText total_et;
    @BindView(R2.id.lm_create_yuan_tv)
    TextView lm_create_yuan_tv;
    @BindView(R2.id.total_tips_tv)
    TextView total_tips_tv;
    @BindView(R2.id.error_tv)
    TextView error_tv;
    @BindView(R2.id.greeting_et)
    EditText greeting_et;
    @BindView(R2.id.sum_tv)
    TextView sum_tv;
    @BindView(R2.id.summit_btn)
    Button summit_btn;
    @BindView(R2.id.total_iv)
    ImageView total_iv;

    @BindArray(R.array.lm_greeting_type_arr)
    String[] lm_greeting_type_arr;
    @BindArray(R.array.lm_greeting_arr)
    String[] lm_greeting_arr;

    /**
     * Parsed packet count; written by check and check2 and sent in the request.
     */
    private int quantity;
    /**
     * Amount actually paid: for Lucky the entered total, otherwise the per-packet amount times
     * quantity; clickSummit and the request read it.
     */
    private BigDecimal sum;
    /**
     * Value parsed from total_et: the whole amount for Lucky, the amount per packet for Common and
     * Direct.
     */
    private BigDecimal total;
    private String toAppKey;

    @BindString(R.string.lm_common_luckymoney)
    String lm_common_luckymoney;
    @BindString(R.string.lm_directional_luckymoney)
    String lm_directional_luckymoney;
    @BindString(R.string.lm_fightluck_luckymoney)
    String lm_fightluck_luckymoney;
    @BindString(R.string.lm_luckymoney)
    String lm_luckymoney;
    @BindString(R.string.lm_total_money)
    String lm_total_money;
    @BindString(R.string.lm_individual_amount)
    String lm_individual_amount;

    String uid;
    String sid;
    String fName;
    GreetListAdapter greetAdapter;
    private PopupWindow greetPopu;
    /**
     * Group size shown in quantity_tips_tv when positive.
     */
    int limit;
    boolean isSingle;
    boolean isLeader;
    /**
     * Upper bound on quantity for Direct packets, taken from the "members" extra.
     */
    private int groupNum;
    /**
     * Server reply of the last successful pack; onEvent reads its rid, type, message and
     * recipients when the wallet reports back, so it must be set before an LmPayEvent arrives.
     */
    private LMRedEnvelopeInfo newValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_create);
        ButterKnife.bind(this);
        StatusBarUtil.updateStateBar(ContextCompat.getColor(this, R.color.lm_redee), this);
        type = (LMType) getIntent().getSerializableExtra("type");
        change = getIntent().getBooleanExtra("change", false);
        isSingle = getIntent().getBooleanExtra("isSingle", false);
        uid = getIntent().getStringExtra("uid");
        sid = getIntent().getStringExtra("sid");
        toAppKey = getIntent().getStringExtra("toAppKey");
        fName = getIntent().getStringExtra("fName");
        limit = getIntent().getIntExtra("limit", 0);
        isLeader = getIntent().getBooleanExtra("isLeader", false);
        // A missing "members" extra falls back to 10, capping Direct packets at 10.
        groupNum = getIntent().getIntExtra("members", 10);
        afterViews();
    }

    /**
     * Builds the greeting list and popup, resets total and sum to zero, and applies the labels and
     * tips for the current type before attaching the two text watchers. clickType1-3 call it
     * again, so each call rebuilds the popup, puts the first greeting back and adds one more
     * watcher to each field.
     */
    public void afterViews() {
        greetAdapter = new GreetListAdapter(this);
        greetAdapter.clearData();
        // Takes the first five entries of the two parallel arrays, pairing type i with greeting i;
        // both arrays need at least five items.
        for (int i = 0; i < 5; i ++) {
            greetAdapter.addData(new GreetInfo(lm_greeting_type_arr[i], lm_greeting_arr[i]));
        }
        View contentView = View.inflate(this, R.layout.view_greetings_popu, null);
        ListView lm_greet_listview = (ListView) contentView.findViewById(R.id.lm_greet_listview);
        lm_greet_listview.setAdapter(greetAdapter);
        lm_greet_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row copies its greeting into greeting_et and closes the popup.
                GreetInfo tag = (GreetInfo) parent.getItemAtPosition(position);
                if (tag != null) {
                    greeting_et.setText(tag.getName());
                }
                hideChoose();
            }
        });
        TextView lm_greets_cancle = (TextView) contentView.findViewById(R.id.lm_greets_cancle);
        lm_greets_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideChoose();
            }
        });
        // Passing true makes the popup focusable so it takes touches and the back key.
        greetPopu = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        total = new BigDecimal(0);
        sum = new BigDecimal(0);
        // Single chat: the count is fixed at 1 and hidden, so only the amount is typed. The
        // watchers are attached further down, so on the first call setting "1" does not run
        // validation.
        if (isSingle) {
            quantity_layout.setVisibility(View.GONE);
            quantity_et.setText("1");
            total_et.requestFocus();
        }
        greeting_et.setText(lm_greeting_arr[0]);
        getCustomActionBar().setBackImageButton(R.drawable.mc_ic_arrow_left);

        // The label for the current kind is hidden, leaving the other two as switches: type1_tv
        // leads to Lucky, type2_tv to Common, type3_tv to Direct.
        switch (type) {
            case Lucky:
                getCustomActionBar().setTitle(lm_fightluck_luckymoney);
                type1_tv.setVisibility(View.GONE);
                type2_tv.setVisibility(View.VISIBLE);
                type3_tv.setVisibility(View.VISIBLE);
                break;
            case Common:
                getCustomActionBar().setTitle(lm_common_luckymoney);
                type1_tv.setVisibility(View.VISIBLE);
                type2_tv.setVisibility(View.GONE);
                type3_tv.setVisibility(View.VISIBLE);
                break;
            case Direct:
                getCustomActionBar().setTitle(lm_directional_luckymoney);
                type1_tv.setVisibility(View.VISIBLE);
                type2_tv.setVisibility(View.VISIBLE);
                type3_tv.setVisibility(View.GONE);
                break;
        }
        // Lucky asks for a total that is split at random; the other kinds ask for an amount per
        // packet, with a tip naming the 200 cap for Common and 1000 for Direct.
        if (type == LMType.Lucky) {
            total_tv.setText(lm_total_money);
            total_iv.setVisibility(View.VISIBLE);
            total_tips_tv.setText(getString(R.string.lm_everyone_get_one_random));
        } else {
            total_tv.setText(lm_individual_amount);
            total_iv.setVisibility(View.GONE);
            if (type == LMType.Common) {
                total_tips_tv.setText(getString(R.string.lm_amount_each_max200));
            } else if (type == LMType.Direct) {
                total_tips_tv.setText(getString(R.string.lm_amount_each_max1000));
            }
        }
        if (sum.doubleValue() > 0 && quantity > 0) {
            sum_tv.setText("¥" + StringUtil.formatDecimal(sum.doubleValue()));
            if (type == LMType.Lucky) {
                total_et.setText(StringUtil.formatDecimal(sum.doubleValue()));
            } else {
                total_et.setText(StringUtil.formatDecimal(sum.doubleValue() / quantity));
            }
        }
        change_layout.setVisibility(change ? View.VISIBLE : View.GONE);
        // For example, limit 25 fills the group-size placeholder of the format string with 25.
        if (limit > 0) {
            quantity_tips_tv.setVisibility(limit > 0 ? View.VISIBLE : View.GONE);
            quantity_tips_tv.setText(String.format(getString(R.string.lm_group_total_people), limit));
        }
        quantity_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit of the count hides the shown error at once; afterTextChanged then
                // re-runs the full check.
                error_tv.setVisibility(View.GONE);
                error_tv.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Group leaders get the looser check2, everyone else the full check.
                if (isLeader) {
                    check2();
                } else {
                    check();
                }
            }
        });
        total_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Amount edits run the same check as count edits, since sum depends on both.
                if (isLeader) {
                    check2();
                } else {
                    check();
                }
            }
        });
    }

    /**
     * Switches kind, then redoes the labels and validates the current input under the new kind's
     * rules; the two handlers below do the same for Common and Direct.
     */
    @OnClick(R2.id.type1_tv)
    void clickType1( ) {
        type = LMType.Lucky;
        afterViews();
        check();
    }

    @OnClick(R2.id.type2_tv)
    void clickType2( ) {
        type = LMType.Common;
        afterViews();
        check();
    }

    @OnClick(R2.id.type3_tv)
    void clickType3( ) {
        type = LMType.Direct;
        afterViews();
        check();
    }

    /**
     * Hides the keyboard, shows the greeting popup at the bottom and dims the window to 60%; the
     * dismiss listener restores full opacity however the popup closes.
     */
    @OnClick(R2.id.choose_greeting_iv)
    void clickChoose( ) {
        SystemUtil.hideSoftInput(this);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        greetPopu.setBackgroundDrawable(new BitmapDrawable());
        greetPopu.setFocusable(true);
        greetPopu.setOutsideTouchable(true);
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_lm_create, null);
        greetPopu.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.6f);
        greetPopu.setOnDismissListener(new poponDismissListener());
    }

    /**
     * 隐藏底部栏
     */
    void hideChoose() {
        // Dismissing only while showing lets both the list click and the cancel button call this
        // without a second dismiss.
        if (greetPopu != null && greetPopu.isShowing()) {
            greetPopu.dismiss();
        }
    }

    /**
     * Gates on the computed sum: zero or less gives a toast, 5000 or more needs confirmation in a
     * dialog that cannot be cancelled by back or outside taps, e.g. 4999.99 pays directly while
     * 5000 asks first.
     */
    @OnClick(R2.id.summit_btn)
    void clickSummit( ) {
        if (sum.doubleValue() <= 0) {
            Toast.makeText(this, getString(R.string.lm_error_gt_0), Toast.LENGTH_SHORT).show();
        } else if (sum.doubleValue() >= 5000) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.lm_tips_max5000);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handlePay();

                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.setCancelable(false);
            builder.show();
        } else {
            handlePay();
        }
    }

    /**
     * Direct packets first pick recipients in ChooseContactGroupActivity with request code 100,
     * passing the chat id and quantity; onActivityResult then calls generateRed with their ids.
     * Other kinds go straight to generateRed with no ids.
     */
    void handlePay() {
        if (type == LMType.Direct) {
            Intent intent = new Intent(this, ChooseContactGroupActivity.class);
            intent.putExtra("jid", sid);
            intent.putExtra("quantity", quantity);
            intent.putExtra("type", type);
            startActivityForResult(intent, 100);
        } else {
            generateRed("");
        }
    }

    /**
     * Acts on the pack reply: on success it stores the reply in newValue for onEvent and builds
     * the wallet parameters; otherwise it shows the text mapped from the reply code.
     */
    private void newHandlePay(LMRedEnvelopeInfo value) {
        if (value.isSuccess()) {
            newValue = value;
            // New flow asks the server for a pay url and param and posts those to the wallet; old
            // flow posts the packet details to the wallet directly.
            if (LMBean.getInstance(this).useNewPay()) {
                Map<String, String> params = new HashMap<>(5);
                params.put("rid", String.valueOf(value.getData().getRid()));
                params.put("uid", CommonApplication.getApp().getLastUid());
                params.put("ip", DeviceUtil.getLocalIpAddress());
                params.put("imei", DeviceUtil.getIMEI());
                params.put("mac", DeviceUtil.getMacAddres());
                LMBean.getInstance(this).getRestClient().redpackPay(params)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<LMPayResult>() {
                            @Override
                            public void accept(LMPayResult result) throws Exception {
                                LMPayResult.PayResult payResult = result.getData();
                                    // The wallet needs both url and param; if either is missing a
                                    // toast is shown and no event is posted.
                                    if (payResult == null || TextUtils.isEmpty(payResult.getUrl()) || TextUtils.isEmpty(payResult.getParam())) {
                                        Toast.makeText(CreateActivity.this, "支付红包返回参数异常，返回的URL和param参数不能为空", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                TreeMap<String, String> map = new TreeMap<>();
                                map.put("url", result.getData().getUrl());
                                map.put("param", result.getData().getParam());
                                EventBus.getDefault().post(new WalletPayLuckyMoneyEvent(map));
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                // Network or parse errors end here with a toast; nothing is posted
                                // to the wallet.
                                Toast.makeText(CreateActivity.this, "支付红包失败，接口redpackPay返回值为空", Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                TreeMap<String, String> map = new TreeMap<>();
                map.put("packId", String.valueOf(value.getData().getRid()));
                map.put("subject", "测试，暂时固定");
                map.put("type", String.valueOf(value.getData().getType()));
                map.put("message", value.getData().getMessage());
                // Amount in cents, rounded: a totalAmount of 12.34 gives Math.round(1234.0) =
                // 1234, and rounding instead of truncating keeps a float product such as 1233.9999
                // from losing a cent.
                map.put("amount", String.valueOf(Math.round(value.getData().getTotalAmount() * 100)));
                // 86400 seconds, a 24-hour lifetime for the packet in the wallet.
                map.put("timeoutSec", "86400");
                EventBus.getDefault().post(new WalletPayLuckyMoneyEvent(map));
            }
        } else {
            // The reply code is looked up in LMBean's status code map to get the text shown.
            Toast.makeText(this, (CharSequence) LMBean.getInstance(this).getStatuscodeMap().get(value.getCode()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wallet result arrives on the main thread. On success the chat is told to send the packet
     * message, the server is told the payment outcome and the screen finishes; on failure the
     * wallet's error is shown and the screen stays open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LmPayEvent event) {
        if (event.isSuccess()) {
            LmChatEvent lmChatEvent = new LmChatEvent();
            lmChatEvent.setLmType(newValue.getData().getType());
            lmChatEvent.setRid(newValue.getData().getRid());
            lmChatEvent.setMessage(newValue.getData().getMessage());
            lmChatEvent.setReceiveId(sid);
            lmChatEvent.setReceiveUid(uid);
            lmChatEvent.setToAppKey(toAppKey);
            // An empty or null sendee becomes "", so the chat event never carries a null recipient
            // list.
            lmChatEvent.setReveiveIds(TextUtils.isEmpty(newValue.getData().getSendee()) ? "" : newValue.getData().getSendee());
            lmChatEvent.setSendId(application.getMcUser().getUid());
            lmChatEvent.setSendRecordId(newValue.getData().getSendRecordId());
            EventBus.getDefault().post(lmChatEvent);

            // 支付通知接口
            Map<String, String> map = new HashMap<>(4);
            map.put("rid", String.valueOf(newValue.getData().getRid()));
            map.put("payResult", event.getResult());
            map.put("payResultInfo", event.getRetinfo());
            map.put("uid", CommonApplication.getApp().getLastUid());
            // Fire-and-forget report: it runs on a new thread with no observeOn, its callbacks
            // only log, and finish() runs without waiting for it.
            LMBean.getInstance(context).getRestClient().redpackPayResult(map)
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new Consumer<LMBase>() {
                        @Override
                        public void accept(LMBase lmBase) throws Exception {
                            Log.d("MLog", "redpackPayResult: " + lmBase.toJson());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
            finish();
        } else {
            Toast.makeText(this, event.getErrMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows loading, turns the current form into a PackRedEnvelopeRequest and then into LMBean's
     * sorted parameter map, and sends it on the io scheduler; results come back on the main
     * thread, where loading is hidden on both paths before newHandlePay or an error toast.
     */
    void generateRed(String jids) {
        showLoading();
        PackRedEnvelopeRequest request = getPackRedEnvelopeRequest(jids);
        TreeMap<String, String> map = LMBean.getInstance(this).createTreeMap(request);
        LMBean.getInstance(this).getRestClient().packRedEnvelope(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LMRedEnvelopeInfo>() {
                    @Override
                    public void accept(LMRedEnvelopeInfo info) throws Exception {
                        hideLoading();
                        newHandlePay(info);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        Toast.makeText(CreateActivity.this, getString(R.string.lm_generate_fail), Toast.LENGTH_SHORT).show();
                        Log.e("MLog", throwable.getMessage());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 from the recipient picker is handled, and only with RESULT_OK, so
        // cancelling the picker sends nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    String jids = "";
                    if (data.hasExtra("jids")) {
                        // The picked ids go through StringUtil.listToString with ',' as separator;
                        // without a "jids" extra an empty string is sent.
                        jids = StringUtil.listToString(data.getStringArrayExtra("jids"), ',');
                    }
                    generateRed(jids);
                    break;
            }
        }
    }


    /**
     * Every failure path goes through here, so a shown error always disables submit.
     */
    void showError(Integer resid) {
        summit_btn.setEnabled(false);
        error_tv.setVisibility(View.VISIBLE);
        error_tv.setText(getResources().getText(resid));
    }

    /**
     * Resets both rows to black and re-enables submit; check calls it first so each run starts
     * clean, and again at the end once the sum is valid.
     */
    void hideError() {
        quantityLayoutToBlack();
        totalLayoutToBlack();
        summit_btn.setEnabled(true);
        error_tv.setVisibility(View.GONE);
        error_tv.setText("");
    }

    /**
     * Validates in a fixed order, count, count limit, amount present, amount minimum, decimal
     * places, greeting length, per-kind limits, overall sum, stopping at the first failure, which
     * colors the bad row and shows its message. sum_tv is updated only when every step passes.
     * Parse errors such as "abc" are caught at the bottom and just disable submit.
     */
    private void check() {
        try {
            hideError();
            String quantityStr = quantity_et.getText().toString();
            String totalStr = total_et.getText().toString();
            String greetStr = greeting_et.getText().toString().replaceAll("\n", "");
            if (TextUtils.isEmpty(quantityStr)) {
                showError(R.string.lm_error_quantity1);
            } else { // 红包份数至少1个，非定向红包不超过1000
                // Integer.valueOf throws on non-digits or values past Integer.MAX_VALUE; the outer
                // catch turns that into a disabled submit with no message.
                quantity = Integer.valueOf(quantityStr);
                if (quantity <= 0) {
                    quantityLayoutToRed();
                    showError(R.string.lm_error_quantity1);
                } else {
                    if (type == LMType.Direct) { // 定向
                        // Direct packets cannot outnumber the group, e.g. groupNum 10 with
                        // quantity 11 fails; other kinds allow up to 1000.
                        if (quantity > groupNum) {
                            quantityLayoutToRed();
                            showError(R.string.lm_error_max_group_num);
                            return;
                        }
                    } else {
                        if (quantity > 1000) {
                            quantityLayoutToRed();
                            showError(R.string.lm_error_quantity1000);
                            return;
                        }
                    }
                    if (TextUtils.isEmpty(totalStr)) {
                        // No amount yet: submit is disabled but no message is shown.
                        summit_btn.setEnabled(false);
                    } else { // 红包总额
                        // The 0.009 threshold lets 0.01 pass while 0 and 0.00 fail.
                        if (Float.valueOf(totalStr) < 0.009) {
                            totalLayoutToRed();
                            showError(R.string.lm_error_min);
                        } else {
                            // 超过两位小数的金额直接报错，避免第三位小数被进位
                            try {
                                // Rejects more than two decimals instead of letting them round:
                                // "1.234" splits into "1" and "234", length 3, so it fails. A
                                // trailing dot as in "5." splits into just "5", index 1 throws,
                                // and the catch gives the same error.
                                if (isFloat(totalStr) && totalStr.split("\\.")[1].length() > 2) {
                                    showError(R.string.lm_error_min_unit);
                                    totalLayoutToRed();
                                    return;
                                }
                            } catch (Exception e) {
                                showError(R.string.lm_error_min_unit);
                                totalLayoutToRed();
                                return;
                            }
                            // BigDecimal keeps the typed digits exactly, so the products below
                            // avoid float rounding.
                            total = new BigDecimal(totalStr);
                            if (total.doubleValue() < 0.009) {
                                showError(R.string.lm_error_min);
                                totalLayoutToRed();
                            } else {
                                // Length is counted after newlines are removed, so 30 visible
                                // characters spread over several lines pass.
                                if (greetStr.length() > 30) {
                                    showError(R.string.lm_error_maxstr30);
                                } else {
                                    switch (type) {
                                        case Lucky:
                                            // Each Lucky packet must average at least a cent and
                                            // at most 200: total 0.05 over 6 packets averages
                                            // 0.0083 and fails, while 0.06 over 6 gives 0.01 and
                                            // passes.
                                            double average = total.divide(new BigDecimal(quantity), 10, BigDecimal.ROUND_HALF_UP).doubleValue();
                                            if (average < 0.0099) {
                                                totalLayoutToRed();
                                                showError(R.string.lm_error_min);
                                                return;
                                            }
                                            if (average > 200) {
                                                showError(R.string.lm_error_max200);
                                                totalLayoutToRed();
                                                return;
                                            }
                                            sum = total;
                                            break;
                                        // The Common amount is per packet, so sum is amount times
                                        // quantity, e.g. 2.50 × 4 = 10.00. With no break it then
                                        // runs the Direct case too, whose 1000 cap passes for an
                                        // amount already at most 200 and whose product equals the
                                        // one just set.
                                        case Common:
                                            if (total.doubleValue() > 200) {
                                                showError(R.string.lm_error_max200);
                                                totalLayoutToRed();
                                                return;
                                            }
                                            sum = total.multiply(new BigDecimal(quantity));
                                        case Direct:
                                            if (total.doubleValue() > 1000) {
                                                showError(R.string.lm_error_max1000);
                                                totalLayoutToRed();
                                                return;
                                            }
                                            sum = total.multiply(new BigDecimal(quantity));
                                            break;
                                        default:
                                            return;
                                    }
                                    // Cap on the whole packet, e.g. Common 200 × 60 = 12000 fails.
                                    if (sum.doubleValue() > 10000) {
                                        showError(R.string.lm_error_total10000);
                                        totalLayoutToRed();
                                    } else {
                                        sum_tv.setText("¥" + StringUtil.formatDecimal(sum.doubleValue()));
                                        hideError();
                                    }
                                }
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            summit_btn.setEnabled(false);
        }
    }

    /**
     * Leader variant: checks only that the count is present and positive, the amount at least
     * 0.009 and the greeting within 30 characters, with no upper caps. Only Lucky recomputes sum
     * and updates sum_tv; Common and Direct leave both as they were. An empty or non-numeric
     * amount makes new BigDecimal throw, and the catch only logs, leaving submit as hideError set
     * it.
     */
    private void check2() {
        try {
            hideError();
            String quantityStr = quantity_et.getText().toString();
            String totalStr = total_et.getText().toString();
            String greetStr = greeting_et.getText().toString().replaceAll("\n", "");
            if (TextUtils.isEmpty(quantityStr)) {
                showError(R.string.lm_error_quantity1);
            } else {
                quantity = Integer.valueOf(quantityStr);
                if (quantity <= 0) {
                    quantityLayoutToRed();
                    showError(R.string.lm_error_quantity1);
                } else {
                    total = new BigDecimal(totalStr);
                    if (total.doubleValue() < 0.009) {
                        showError(R.string.lm_error_min);
                        totalLayoutToRed();
                    } else {
                        if (greetStr.length() > 30) {
                            showError(R.string.lm_error_maxstr30);
                        } else {
                            switch (type) {
                                case Lucky:
                                    // Same one-cent average floor as check, without the 200 cap.
                                    double average = total.divide(new BigDecimal(quantity), 10, BigDecimal.ROUND_HALF_UP).doubleValue();
                                    if (average < 0.0099) {
                                        totalLayoutToRed();
                                        showError(R.string.lm_error_min);
                                    } else {
                                        sum = total;
                                        sum_tv.setText("¥" + StringUtil.formatDecimal(sum.doubleValue()));
                                        hideError();
                                    }
                                    break;
                                case Common:
                                    break;
                                case Direct:
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * True whenever the text contains a dot, e.g. "3.5" and "5." but not "3"; check uses it before
     * splitting on the dot.
     */
    public boolean isFloat(String str) {
        int index = str.lastIndexOf(".");
        if(index > -1) {
            return true;
        }
        return false;
    }

    /**
     * Marks the count row in the warning color; hideError undoes it through quantityLayoutToBlack.
     */
    private void quantityLayoutToRed() {
        quantity_tv.setTextColor(ContextCompat.getColor(this, R.color.lm_redwarn));
        quantity_et.setTextColor(ContextCompat.getColor(this, R.color.lm_redwarn));
        lm_create_ge_tv.setTextColor(ContextCompat.getColor(this, R.color.lm_redwarn));
    }

    private void quantityLayoutToBlack() {
        quantity_tv.setTextColor(ContextCompat.getColor(this, R.color.black));
        quantity_et.setTextColor(ContextCompat.getColor(this, R.color.black));
        lm_create_ge_tv.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    /**
     * Marks the amount row in the warning color; hideError undoes it through totalLayoutToBlack.
     */
    private void totalLayoutToRed() {
        total_tv.setTextColor(ContextCompat.getColor(this, R.color.lm_redwarn));
        total_et.setTextColor(ContextCompat.getColor(this, R.color.lm_redwarn));
        lm_create_yuan_tv.setTextColor(ContextCompat.getColor(this, R.color.lm_redwarn));
    }

    private void totalLayoutToBlack() {
        total_tv.setTextColor(ContextCompat.getColor(this, R.color.black));
        total_et.setTextColor(ContextCompat.getColor(this, R.color.black));
        lm_create_yuan_tv.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    /**
     * Dims the whole window by setting its alpha between 0 and 1; clickChoose uses 0.6 and the
     * dismiss listener sets 1.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Restores full opacity whenever the greeting popup closes, whether by a pick, cancel or an
     * outside tap.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // popu is dismissed
            backgroundAlpha(1f);
        }
    }

    /**
     * 构造PackRedEnvelope
     */
    private PackRedEnvelopeRequest getPackRedEnvelopeRequest(String jids) {
        // Fills the request from the form: the sender is the logged-in user, received_id is the
        // chat partner uid or "", and received_ids is set only for Direct.
        PackRedEnvelopeRequest request = new PackRedEnvelopeRequest();
        request.setJid(application.getMcUser().getUid());
        if (!TextUtils.isEmpty(uid)) {
            request.setReceived_id(uid);
        } else {
            request.setReceived_id("");
        }
        if (type == LMType.Direct) {
            request.setReceived_ids(jids);
        }
        request.setMessage(greeting_et.getText().toString().trim());
        request.setQuantity(String.valueOf(quantity));
        // total_amount is the BigDecimal text, e.g. 2.50 × 4 gives "10.00".
        request.setTotal_amount(String.valueOf(sum));
        request.setType(String.valueOf(type.getType()));
        // Unit amount is sum over quantity to ten places, half up, then formatted: 10 over 3 is
        // 3.3333333333 before formatDecimal.
        request.setUnit_amount(StringUtil.formatDecimal(sum.divide(new BigDecimal(quantity), 10, BigDecimal.ROUND_HALF_UP).doubleValue()));
        if (isLeader) {
            request.setSrc("mxp");
        } else {
            request.setSrc("");
        }
        // This call overwrites the value just set from isLeader, so the request carries the base
        // app key as src.
        request.setSrc(application.getBaseAppKey());
        request.setAccessToken(application.getMcUser().getAccessToken());
        return request;
    }
}
