/*
 * Lets the user write one group-assistant message and hands it, with its receivers, to the rest of
 * the app through an EventBus post. onCreate reads the receivers from the intent. A history launch
 * with names shows them as given; otherwise getOrganizationUser parses the uid JSON, looks up each
 * nickname and builds the name line and count. The send menu item runs collectToSend, which checks
 * the text and emoji count, picks the uid source and calls sendMessage. sendMessage reads the name
 * line and text, posts a GroupAssistantEvent and closes the screen.
 */
package com.branoro.assistant.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branoro.assistant.R;
import com.branoro.assistant.event.GroupAssistantEvent;
import com.branoro.assistant.rest.result.SupplierResult;
import com.branoro.commonui.activity.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GroupMessageSendActivity extends BaseActivity {

    private SupplierResult supplierResult;

    /**
     * Intent keys read in onCreate; the uid list extra holds a JSON array of SupplierResult.Data.
     */
    public static final String EXTRA_UID_LIST = "uids";
    public static final String EXTRA_FROM = "isFromHistory";
    public static final String EXTRA_HISTORY_UID_LIST = "historyUids";
    public static final String EXTRA_HISTORY_NAME_LIST = "historyNames";
    private static final int MAX_TIME_RECORD = 59 * 1000;
    /**
     * Most DynamicDrawableSpan emoji allowed in one message; also passed to String.format with
     * tipEmojiToolong.
     */
    private static final int EMOJI_COUNT_MAX = 20;
    private static final int WORD_COUNT_MAX = 500;

    @BindView(com.solrorix.dc.R.style.BaseInputViewWriteHStyle)
    TextView tv_num;
    @BindView(com.solrorix.dc.R.style.BaseInputViewReadStyle)
    TextView namesText;
    @BindString(R.string.tip_chat_word_toolong)
    String tipChatWordToolong;
    @BindString(R.string.tip_emoji_toolong)
    String tipEmojiToolong;
    @BindView(R.style.Base_TextAppearance_Widget_AppCompat_Toolbar_Title)
    EditText editInputText;
    String uidJson;
    String historyUids;
    String historyNames;
    boolean isFromHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message_send);
        ButterKnife.bind(this);
        getCustomActionBar().setTitle(getString(R.string.group_assistant_content));
        uidJson = getIntent().getStringExtra(EXTRA_UID_LIST);
        isFromHistory = getIntent().getBooleanExtra(EXTRA_FROM, false);
        historyUids = getIntent().getStringExtra(EXTRA_HISTORY_UID_LIST);
        historyNames = getIntent().getStringExtra(EXTRA_HISTORY_NAME_LIST);
        // Example: history names "A、B、C" split on 、 give a receiver count of 3.
        if (isFromHistory && !TextUtils.isEmpty(historyNames)){
            namesText.setText(historyNames);
            tv_num.setText(getString(R.string.group_assistant_receiver_count, historyNames.split("、").length));
        }else {
            // Also taken on a history launch whose names are empty, which sets supplierResult and
            // so sends to uidJson.
            getOrganizationUser();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            collectToSend();
        }

        return super.onOptionsItemSelected(item);
    }

    private void getOrganizationUser() {
        Type type = new TypeToken<ArrayList<SupplierResult.Data>>() {
        }.getType();
        Gson gson = new Gson();
        // Gson builds one Data per element of the JSON array.
        ArrayList<SupplierResult.Data> result = gson.fromJson(uidJson, type);
        for (int i = 0; i < result.size(); i++) {
            // Each name from the JSON is replaced by the app's nickname for that uid.
            result.get(i).setName(application.getNickName(result.get(i).getUid()));
        }
        supplierResult = new SupplierResult();
        supplierResult.setResult(result);
        if (supplierResult != null) {
            ArrayList<SupplierResult.Data> result1 = supplierResult.getResult();
            String name = "";
            if (result1 != null) {
                // Joins names with 、 and no trailing separator: [A, B, C] gives "A、B、C" and a
                // count of 3.
                for (int i = 0; i < result1.size(); i++) {
                    String userName = result1.get(i).getName();
                    if (i == result1.size() - 1) {
                        name = name + userName;
                    } else {
                        name = name + userName + "、";
                    }
                }
            }
            namesText.setText(name);
            tv_num.setText(getString(R.string.group_assistant_receiver_count, supplierResult.getResult().size()));
        }
    }




    private void collectToSend() {
        Editable editable = editInputText.getText();
        // Emoji are counted as DynamicDrawableSpan instances across the whole text.
        DynamicDrawableSpan[] emotions = editable.getSpans(0, editable.length(), DynamicDrawableSpan.class);
        // The check uses the raw length, so text of only spaces passes and is sent as an empty
        // string after the trim in sendMessage.
        if (editable.length() <= 0) {
            Toast.makeText(this, R.string.assistant_content_cannot_empty, Toast.LENGTH_SHORT).show();
        } else if (emotions.length > EMOJI_COUNT_MAX) {
            Toast.makeText(this, String.format(tipEmojiToolong, EMOJI_COUNT_MAX), Toast.LENGTH_SHORT).show();
        } else {
            // supplierResult is set only when getOrganizationUser ran, so uidJson wins over
            // historyUids; with neither present nothing is posted, yet the text is still cleared.
            if (supplierResult != null){
                sendMessage(uidJson);
            }else if (historyUids != null && historyUids.length()>0){
                sendMessage(historyUids);
            }
            // Clearing comes after sendMessage because that method reads the text itself; finish()
            // there does not stop this line from running.
            editInputText.setText("");
        }
    }

    long lastChatTime = 0;
    private void sendMessage(String uidJson) {
        // Creation time is epoch milliseconds as a decimal string.
        String createTime = String.valueOf(System.currentTimeMillis());
        // Receivers come from the shown name line, not rebuilt from the uid data.
        String receivers = namesText.getText().toString().trim();
        String content = editInputText.getText().toString().trim();

        GroupAssistantEvent event = new GroupAssistantEvent();
        event.setContent(content);
        event.setUids(uidJson);
        event.setCreateTime(createTime);
        event.setNames(receivers);
        // No result goes back to a calling activity; subscribers get all send data from this
        // event, then finish() closes the screen.
        EventBus.getDefault().post(event);
        finish();
    }
}
