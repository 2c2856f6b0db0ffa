/*
 * Lets the user start creating a group either by picking contacts or by picking a department. Both
 * choices open a chooser for result under one request code. When that chooser returns OK, its uid
 * JSON and group name are routed by the "from" extra read in onCreate: either posted as an
 * EventBus event or handed back as this activity's own result. The activity then finishes, and
 * ThemeAspect applies the theme after each onCreate.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.UserAppAccessBean;
import com.branoro.event.ConstantsCreateGroupEvent;
import com.branoro.event.MessageCreateGroupEvent;
import com.branoro.type.OrganizationActionType;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.ThemeAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

public class CreateGroupActivity extends McBaseActivity
{

    /**
     * Static join-point description for onCreate. It is built once in the static initializer and
     * handed to ThemeAspect on every creation.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    String create_group;

    @BindView(R.id.group_by_contact)
    View group_by_contact;

    @BindView(R.id.group_by_department)
    View group_by_department;

    private static final int RQC_CREATE_GROUP = 1085;

    /**
     * Caller tag from the "from" extra. It is null when the extra is absent, which selects the
     * pass-through branch in onActivityResult.
     */
    private String from;

    static
    {
        ajc$preClinit();
    }

    private static void ajc$preClinit()
    {
        Factory factory = new Factory("CreateGroupActivity.java", CreateGroupActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.branoro.activity.CreateGroupActivity", "android.os.Bundle",
                        "savedInstanceState", "", "void"), 36);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The join point is captured before any work, so the finally block can pass it on even if
        // creation throws.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, savedInstanceState);
        try
        {
            super.onCreate(savedInstanceState);
            // The layout must be set before ButterKnife.bind, which finds both option views in it.
            // create_group is read before afterView uses it as the title.
            setContentView(R.layout.activity_organization_group_chooser);
            ButterKnife.bind(this);
            create_group = getString(R.string.create_group);
            from = getIntent().getStringExtra("from");
            afterView();
        } finally
        {
            // Applies the activity theme once creation has finished
            ThemeAspect.aspectOf().setActivityTheme(point);
        }
    }

    void afterView()
    {
        getCustomActionBar().setTitle(create_group);
        getCustomActionBar().showBottomLine(true);

        // The department option is hidden only when the user has plain group access but lacks
        // group-with-department access. In every other combination it stays visible.
        if (!UserAppAccessBean.getInstance().hasGroupWithDepartAccess()
                && UserAppAccessBean.getInstance().hasGroupAccess())
        {
            group_by_department.setVisibility(View.GONE);
        }

        group_by_contact.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickGroupByContact();
            }
        });
        group_by_department.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickGroupByDepartment();
            }
        });
    }

    void clickGroupByContact()
    {
        // Opens the contact chooser in multi-select mode with the create-group action. Its result
        // returns under RQC_CREATE_GROUP, the same code the department chooser uses.
        startActivityForResult(
                ContactChooserActivity.intent(this)
                        .isSingle(false)
                        .actionType(OrganizationActionType.CREATE_GROUP)
                        .isChoonse(true)
                        .get(),
                RQC_CREATE_GROUP
        );
    }

    void clickGroupByDepartment()
    {
        Intent intent = new Intent(context, OrganizationDeptChooserActivity.class);
        startActivityForResult(intent, RQC_CREATE_GROUP);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case RQC_CREATE_GROUP:
                // Any other result code, such as a cancel, leaves this screen open.
                if (resultCode == Activity.RESULT_OK)
                {
                    String json = null;
                    String name = null;
                    if (data != null)
                    {
                        json = data.getStringExtra("uids_identifier_json");
                        name = data.getStringExtra("group_name");
                    }

                    // TextUtils.equals accepts null, so a missing "from" falls through to the else
                    // branch, which returns the chooser's data unchanged to the caller. The
                    // activity finishes in all three branches.
                    if (TextUtils.equals("MESSAGE", from))
                    {
                        EventBus.getDefault().post(new MessageCreateGroupEvent(json, name));
                    } else if (TextUtils.equals("CONSTANTS", from))
                    {
                        EventBus.getDefault().post(new ConstantsCreateGroupEvent(json, name));
                    } else
                    {
                        setResult(Activity.RESULT_OK, data);
                    }
                    finish();
                }

                break;
        }
    }

}
