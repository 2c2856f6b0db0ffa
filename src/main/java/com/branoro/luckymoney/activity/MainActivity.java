/*
 * Hub screen that turns button taps into launches of other screens. Three create buttons open
 * CreateActivity, each putting a different LMType under the "type" extra, and one of them also
 * sets "isLeader". The other buttons open the sent list, the received list or the introduction,
 * either directly or through an action sheet. ButterKnife fills the button field, the two label
 * strings and the click handlers, and the activity keeps no state between taps.
 */
package com.branoro.luckymoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.util.StatusBarUtil;
import com.branoro.commonui.widget.ActionSheet;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.R2;
import com.branoro.luckymoney.type.LMType;

public class MainActivity extends BaseActivity {


    @BindView(R2.id.lm_main_button_leader)
    Button lm_main_button_leader;
    @BindString(R2.string.lm_my_received_luckymoney)
    String lm_my_received_luckymoney;
    @BindString(R2.string.lm_my_send_luckymoney)
    String lm_my_send_luckymoney;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate, so the flag already holds while the base class's
        // onCreate runs.
        noActionBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_main);
        // Binding must follow setContentView, because the views it looks up exist only once the
        // layout is inflated.
        ButterKnife.bind(this);
        // Tints the status bar with the same lm_redee colour that ReceivedActivity uses for its
        // bar.
        StatusBarUtil.updateStateBar(getResources().getColor(R.color.lm_redee), this);
    }


    @OnClick(R2.id.lm_main_back)
    void clickBack(){
        finish();
    }

    @OnClick(R2.id.lm_main_my_luckymoney)
    void clickMy(){
        // The index follows the order given to setOtherButtonTitles: 0 is the sent title and 1 is
        // the received title. Any other index is ignored, and dismissing or cancelling does
        // nothing.
        ActionSheet.ActionSheetListener actionSheetListener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                switch (index) {
                    case 0://发出的红包
                        startActivity(new Intent(MainActivity.this, SendedActivity.class));
                        break;
                    case 1://收到的红包
                        startActivity(new Intent(MainActivity.this, ReceivedActivity.class));
                        break;
                }
            }
        };

        // The cancel button is not one of the indexed other buttons, and a touch outside the sheet
        // also closes it without a callback choice.
        ActionSheet actionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(lm_my_send_luckymoney, lm_my_received_luckymoney)
                .setCancelableOnTouchOutside(true)
                .setListener(actionSheetListener).build();
        actionSheet.show();
    }

    @OnClick(R2.id.lm_main_button_fightluck)
    void clickFight(){
        Intent intent = new Intent(this, CreateActivity.class);
        // LMType travels as a Serializable extra under "type", the same key PackActivity reads
        // with getSerializableExtra.
        intent.putExtra("type", LMType.Lucky);
        startActivity(intent);
    }

    @OnClick(R2.id.lm_main_button_common)
    void clickCommon(){
        Intent intent = new Intent(this, CreateActivity.class);
        intent.putExtra("type", LMType.Common);
        startActivity(intent);
    }

    @OnClick(R2.id.lm_main_button_directional)
    void clickDir(){
        Intent intent = new Intent(this, CreateActivity.class);
        intent.putExtra("type", LMType.Direct);
        startActivity(intent);
    }

    @OnClick(R2.id.lm_main_directional_luckymoney_introduction)
    void clickDirIntroduction(){
        Intent intent = new Intent(this, IntroduceActivity.class);
        startActivity(intent);
    }

    @OnClick(R2.id.lm_main_button_leader)
    void clickLeader(){
        Intent intent = new Intent(this, CreateActivity.class);
        intent.putExtra("type", LMType.Lucky);
        // Same launch as clickFight plus "isLeader" true; PackActivity reads this key with a
        // default of false.
        intent.putExtra("isLeader", true);
        startActivity(intent);
    }

    @OnClick(R2.id.lm_main_my_send_luckymoney)
    void clickMySend(){
        // Reaches the same screen as index 0 of the action sheet opened by clickMy.
        startActivity(new Intent(this, SendedActivity.class));
    }

    @OnClick(R2.id.lm_main_my_received_luckymoney)
    void clickMyReceive(){
        startActivity(new Intent(this, ReceivedActivity.class));
    }

}
