package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.branoro.choose.fragment.ChooseDepartFragment;
import com.branoro.choose.view.ChooseNodeActivityView;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.utils.FragmentUtil;
import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The department chooser pages open (action "<package>.DepartChooseActivity", extra "limit", from
 * OrganizationPlugin and ConnectUserPlugin): ChooseDepartFragment walks the directory, and OK
 * answers the chosen departments as "choose_depart", a JSON array of OrganizationDepart.
 */
public class DepartChooseActivity extends McBaseActivity implements ChooseNodeActivityView {

    private Button btOk;

    private ChooseDepartFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_dept_chooser);
        findViewById(R.id.selected).setVisibility(View.GONE);
        btOk = findViewById(R.id.ok);
        fragment = new ChooseDepartFragment();
        Bundle args = new Bundle();
        args.putInt(ChooseDepartFragment.EXTRA_LIMIT, getIntent().getIntExtra(ChooseDepartFragment.EXTRA_LIMIT, 0));
        fragment.setArguments(args);
        FragmentUtil.replaceFragment(getSupportFragmentManager(), fragment, R.id.container);
        refreshChoose();
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<OrganizationDepart> departs = new ArrayList<>();
                for (OrganizationNode node : fragment.getChooseNodes()) {
                    if (node instanceof OrganizationDepart) {
                        departs.add((OrganizationDepart) node);
                    }
                }
                setResult(RESULT_OK, new Intent().putExtra("choose_depart", new Gson().toJson(departs)));
                finish();
            }
        });
    }

    @Override
    public void refreshChoose() {
        int size = fragment.isAdded() ? fragment.getChooseNodes().size() : 0;
        getCustomActionBar().setTitle(getString(R.string.dept_chooser, size));
        btOk.setEnabled(size > 0);
    }

    @Override
    public void onBackPressed() {
        // up one department first, out once at the top
        if (!fragment.isAdded() || !fragment.preOrgan()) {
            super.onBackPressed();
        }
    }
}
