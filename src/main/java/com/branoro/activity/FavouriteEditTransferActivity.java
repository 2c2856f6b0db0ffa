/*
 * Edits the text of a favourited chat message and forwards it. start passes the message as a
 * serializable extra. onCreate puts its body into an editable field and wires the custom action
 * bar's cancel and forward buttons. Forwarding writes the edited text back into the message and
 * opens the forward screen for result; an OK result then returns to the favourites list. Leaving
 * by back or by cancel asks for confirmation first.
 */
package com.branoro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.adapter.holder.ChatMessageHelper;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.wrap.R;
import com.solrorix.dc.aop.ThemeAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 文字收藏编辑转发界面
 */

public class FavouriteEditTransferActivity extends McBaseActivity
{
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    @BindView(R.id.content)
    EditText content;

    /**
     * The message received through start. Its body is overwritten with the edited text when
     * forwarding.
     */
    IMMessage message;

    static
    {
        ajc$preClinit();
    }

    private static void ajc$preClinit()
    {
        Factory factory = new Factory("FavouriteEditTransferActivity.java", FavouriteEditTransferActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.branoro.activity.FavouriteEditTransferActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 46);
    }

    /**
     * The caller must pass a non-null message, because onCreate reads its body without a check.
     */
    public static void start(Activity activity, IMMessage message)
    {
        Intent intent = new Intent(activity, FavouriteEditTransferActivity.class);
        intent.putExtra("favEntity", message);
        activity.startActivity(intent);
    }

    /**
     * Supplies the action bar layout holding the cancel and forward buttons that onCreate looks
     * up.
     */
    @Override
    public int getCustomActionBarLayout()
    {
        return com.solrorix.dc.R.layout.layout_edit_transfer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, savedInstanceState);
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(com.solrorix.dc.R.layout.activity_favourite_edit_transfer);
            ButterKnife.bind(this);

            message = (IMMessage) getIntent().getSerializableExtra("favEntity");
            // Clearing the field and then appending fills it with exactly the message body.
            content.setText(null);
            content.append(message.getBody());
            getCustomActionBar().getActionBarView().findViewById(R.id.action_cancel).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Cancel hides the keyboard and goes through onBackPressed, so it asks the
                    // same confirmation as the back key.
                    SystemUtil.hideSoftInput(FavouriteEditTransferActivity.this);
                    onBackPressed();
                }
            });

            getCustomActionBar().getActionBarView().findViewById(com.solrorix.dc.R.id.action_transfer).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SystemUtil.hideSoftInput(FavouriteEditTransferActivity.this);
                    // The edited text replaces the body on the same message object before the
                    // forward intent is built from it.
                    message.setBody(content.getText().toString()); // 内容可编辑
                    Intent intent = ChatMessageHelper.forwardMessageIntent(FavouriteEditTransferActivity.this, message, true);
                    startActivityForResult(intent, 1);
                }
            });
        } finally
        {
            // Applies the activity theme once creation has finished
            ThemeAspect.aspectOf().setActivityTheme(point);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back leaves only after the user confirms. Yes calls the base onBackPressed, and the
        // negative button just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(com.solrorix.dc.R.string.mc_cancel_edit_tips)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        FavouriteEditTransferActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK is handled here, though this screen starts only code 1.
        // The two flags bring an existing favourites screen in the task to the top and close the
        // screens above it, rather than stacking a new copy.
        if (resultCode == Activity.RESULT_OK)
        {
            Intent intent = new Intent(this, MyFavoritesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }
}
