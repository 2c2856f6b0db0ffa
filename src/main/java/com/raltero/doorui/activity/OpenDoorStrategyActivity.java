/*
 * Shows the open-door guide screen, with a back button that closes it and an optional repair
 * entry. The repair view is shown only when the launching Intent carries a true "showRepair"
 * extra. Tapping it starts an Activity for an implicit action string; any exception from
 * startActivity, such as no handler being installed, is caught and printed.
 */
package com.raltero.doorui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.raltero.doorui.R;

public class OpenDoorStrategyActivity extends Activity implements View.OnClickListener {

    private Button mBack;

    private boolean isShowSubmitRepair = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initEvents();
        initData();

        // This runs after initViews so the repair view exists. INVISIBLE hides the entry but keeps
        // its layout space.
        isShowSubmitRepair = getIntent().getBooleanExtra("showRepair", false);
        findViewById(R.id.repair).setVisibility(isShowSubmitRepair?View.VISIBLE:View.INVISIBLE);
    }

    protected void initViews() {
        setContentView(R.layout.doorlib_open_door_strategy_act);
        mBack = (Button) findViewById(R.id.LButton);
    }

    protected void initEvents() {
        mBack.setOnClickListener(this);
        findViewById(R.id.repair).setOnClickListener(this);
    }

    protected void initData() {
        // The back button doubles as the screen title, showing the strategy string in the doorlib
        // style.
        mBack.setText(getResources().getString(R.string.open_door_strategy));
        mBack.setTextAppearance(this, R.style.doorlib_Txt_1_R_32);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.LButton) {
            finish();
        } else if (id == R.id.repair) {
            try {
                Intent intent = new Intent("cn.segi.uhome.action.APPOINTMENT_HOME");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
