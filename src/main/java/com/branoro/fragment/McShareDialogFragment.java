package com.branoro.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrorix.dc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The share sheet at the bottom of a screen: one row per share target given (by default the
 * colleagues in the app, WeChat Moments, WeChat, QQ and QZone) and a cancel row. A tap on a target
 * closes the sheet and tells the listener which one was chosen.
 */
public class McShareDialogFragment extends AppCompatDialogFragment {

    public enum Type {
        Mission(R.string.share_to_mission),
        Moments(R.string.share_to_pyq),
        WeChat(R.string.share_to_wx),
        QQ(R.string.share_to_qq),
        QZone(R.string.share_to_qzone),
        Save(R.string.share_to_save);

        final int label;

        Type(int label) {
            this.label = label;
        }
    }

    public interface OnShareListener {
        void onShare(Type type);
    }

    private static final String ARG_TYPES = "types";

    private OnShareListener onShareListener;

    public static McShareDialogFragment newInstance() {
        return newInstance(Type.Mission, Type.Moments, Type.WeChat, Type.QQ, Type.QZone);
    }

    public static McShareDialogFragment newInstance(Type... types) {
        McShareDialogFragment fragment = new McShareDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPES, new ArrayList<>(Arrays.asList(types)));
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnShareListener(OnShareListener onShareListener) {
        this.onShareListener = onShareListener;
    }

    /** Shown allowing state loss, like McDialogFragment. */
    public void show(FragmentManager manager) {
        manager.beginTransaction().add(this, getClass().getSimpleName()).commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mc_share_dialog, null);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.share_container);
        for (final Type type : types()) {
            TextView item = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_mc_share_item, container, false);
            item.setText(type.label);
            item.setTag(type);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                    if (onShareListener != null) {
                        onShareListener.onShare(type);
                    }
                }
            });
            container.addView(item);
        }
        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @SuppressWarnings("unchecked")
    private List<Type> types() {
        List<Type> types = getArguments() == null ? null : (List<Type>) getArguments().getSerializable(ARG_TYPES);
        return types == null ? new ArrayList<Type>() : types;
    }
}
