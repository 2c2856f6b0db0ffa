package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solrorix.dc.R;

/**
 * A search box for a list that the caller filters itself: the text typed is handed back as the
 * "result" extra (GroupCallActivity filters its members by it; an empty text restores the list).
 */
public class CommonSearchActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_search);
        getCustomActionBar().setTitle(getString(R.string.search));
        final EditText searchEt = (EditText) findViewById(R.id.search_et);
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("result", searchEt.getText().toString().trim());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
