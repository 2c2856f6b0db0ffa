/*
 * Modal alert showing a fixed unfinished-check message with one confirm button that only closes
 * it.
 */
package com.jallatro.order.module.warehouse.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.dialog.BaseFrameworkDialog;
import com.jallatro.order.R;

public class UnfinishedCheckDialog extends BaseFrameworkDialog
{
    private TextView mConfirmTv;

    public UnfinishedCheckDialog(@NonNull Context context)
    {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected int bindLayoutId()
    {
        return R.layout.unfinished_check_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        TextView alertContentTv = (TextView) findViewById(R.id.alert_content_tv);
        mConfirmTv = (TextView) findViewById(R.id.confirm_tv);

        // The message always comes from unfinished_check_alert, replacing whatever text the layout
        // holds.
        alertContentTv.setText(R.string.unfinished_check_alert);
    }

    @Override
    protected void initEvents()
    {
        mConfirmTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Closing is the button's only effect; nothing is reported back to the caller.
                dismiss();
            }
        });
    }

    @Override
    protected void initDatas()
    {

    }
}
