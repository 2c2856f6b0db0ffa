/*
 * Runs a dial pad. Digit, "#" and "*" keys insert a character at the cursor of one number field.
 * The delete key removes the character before the cursor, and a long press clears the field. The
 * system keyboard is kept from opening on that field, so only the on-screen keys edit it. The call
 * key first checks the number with isMobileNO, then shows an action sheet. That sheet either
 * places the call through CallBean's line, with a loading indicator for two seconds, or hands the
 * number to AppUtil's normal call action.
 */
package com.branoro.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.CallBean;
import com.branoro.bean.ToastBean;
import com.branoro.utils.AppUtil;
import com.branoro.widget.ActionSheet;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.ThemeAspect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DialerActivity extends McBaseActivity
{
    /**
     * Join-point description for onCreate. It is prepared in the static initializer and used by
     * ThemeAspect after every creation.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    /**
     * The only number entry. Every key handler reads and rewrites its text and its cursor
     * position.
     */
    @BindView(R.id.phone_num)
    EditText phone_num;

    static
    {
        ajc$preClinit();
    }

    private static void ajc$preClinit()
    {
        Factory factory = new Factory("DialerActivity.java", DialerActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.branoro.activity.DialerActivity", "android.os.Bundle",
                        "savedInstanceState", "", "void"), 38);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, savedInstanceState);
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_dialer2);
            ButterKnife.bind(this);

            // This must run after bind, since it needs phone_num to be set.
            hideSoftInputMethod(phone_num);
            getCustomActionBar().setTitle(getString(R.string.dialer_keybod));
            // The watcher's three callbacks are empty, so it changes nothing about the text.
            phone_num.addTextChangedListener(new TextWatcher()
            {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {

                }
            });

            View view_dialNum0 = findViewById(R.id.dialNum0);
            View view_dialNum1 = findViewById(R.id.dialNum1);
            View view_dialNum2 = findViewById(R.id.dialNum2);
            View view_dialNum3 = findViewById(R.id.dialNum3);
            View view_dialNum4 = findViewById(R.id.dialNum4);
            View view_dialNum5 = findViewById(R.id.dialNum5);
            View view_dialNum6 = findViewById(R.id.dialNum6);
            View view_dialNum7 = findViewById(R.id.dialNum7);
            View view_dialNum8 = findViewById(R.id.dialNum8);
            View view_dialNum9 = findViewById(R.id.dialNum9);

            View view_dialj = findViewById(R.id.dialj);
            View view_dialx = findViewById(R.id.dialx);

            View view_iv_delete = findViewById(R.id.iv_delete);
            View view_iv_call_begin = findViewById(R.id.iv_call_begin);

            // Each key is wired only if its view exists in the layout, so a layout lacking some
            // key still loads without a crash.
            if (view_dialNum0 != null)
            {
                view_dialNum0.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialNum0();
                    }
                });
            }

            if (view_dialNum1 != null)
            {
                view_dialNum1.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialNum1();
                    }
                });
            }

            if (view_dialNum2 != null)
            {
                view_dialNum2.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialNum2();
                    }
                });
            }

            if (view_dialNum3 != null)
            {
                view_dialNum3.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialNum3();
                    }
                });
            }

            if (view_dialNum4 != null)
            {
                view_dialNum4.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialNum4();
                    }
                });
            }

            if (view_dialNum5 != null)
            {
                view_dialNum5.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialNum5();
                    }
                });
            }

            if (view_dialNum6 != null)
            {
                view_dialNum6.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialNum6();
                    }
                });
            }

            if (view_dialNum7 != null)
            {
                view_dialNum7.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialNum7();
                    }
                });
            }

            if (view_dialNum8 != null)
            {
                view_dialNum8.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialNum8();
                    }
                });
            }

            if (view_dialNum9 != null)
            {
                view_dialNum9.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialNum9();
                    }
                });
            }

            if (view_dialj != null)
            {
                view_dialj.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialj();
                    }
                });
            }

            if (view_dialx != null)
            {
                view_dialx.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialx();
                    }
                });
            }

            if (view_iv_delete != null)
            {
                view_iv_delete.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        delete();
                    }
                });
                // Returning true consumes the long press, so a plain click, and with it a single
                // delete, is not also delivered after clearing.
                view_iv_delete.setOnLongClickListener(new OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View view)
                    {
                        longDelete();
                        return true;
                    }
                });
            }

            if (view_iv_call_begin != null)
            {
                view_iv_call_begin.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        callBegin();
                    }
                });
            }
        } finally
        {
            // Applies the activity theme once creation has finished
            ThemeAspect.aspectOf().setActivityTheme(point);
        }
    }

    /**
     * Keeps the on-screen keyboard from appearing for ed while leaving the field focusable for the
     * dial pad.
     */
    public void hideSoftInputMethod(EditText ed)
    {
        // Keeps the keyboard hidden whenever this window gets focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        String methodName = null;
        // SDK 16 and up use setShowSoftInputOnFocus; SDK 14 and 15 use setSoftInputShownOnFocus.
        // Either is called by reflection with false. Below 14 no name is set, and the field gets
        // TYPE_NULL input instead.
        if (Build.VERSION.SDK_INT >= 16)
        {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14)
        {
            methodName = "setSoftInputShownOnFocus";
        }

        if (methodName == null)
        {
            ed.setInputType(InputType.TYPE_NULL);
        } else
        {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try
            {
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(ed, false);
            } catch (NoSuchMethodException e)
            {
                ed.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            } catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts whole strings made only of digits, in one of two forms. The first is 11 digits
     * starting with 13, 14, 15, 17 or 18, such as "13812345678". The second is any run of 9 to 13
     * digits (2 to 5, then 7 to 8), such as "123456789" or "02112345678". Text with "#" or "*"
     * never matches.
     */
    public static boolean isMobileNO(String mobiles)
    {
        Pattern p1 = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
        Matcher m1 = p1.matcher(mobiles);// 手机号
        Pattern p2 = Pattern.compile("\\d{2,5}\\d{7,8}");
        Matcher m2 = p2.matcher(mobiles);// 固定电话
        return m1.matches() || m2.matches();
    }

    /**
     * Sheet indexes follow list order: index 0 is the special line and index 1 the normal line.
     * Cancel is a separate button and places no call.
     */
    void beginCallWay(final String tel)
    {
        List<String> list = new ArrayList<>();
        list.add(0, getString(R.string.special_line));
        list.add(1, getString(R.string.normal_line));

        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener()
        {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index, ActionSheet.ActionItem actionItem)
            {
                if (index == 0)
                {
                    // Loading is shown before telCall and hidden after a fixed two seconds,
                    // however the call turns out.
                    showLoading(false);
                    CallBean.getInstance().telCall(tel, "");
                    delayHideLoading();
                } else
                {
                    AppUtil.doCallAction(tel, context);
                }
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel)
            {
            }
        };
        ActionSheet sheet = ActionSheet.createBuilder(context, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(list.toArray(new String[]{}))
                .setCancelableOnTouchOutside(true)
                .setListener(listener)
                .build();
        sheet.show();
    }

    void delayHideLoading()
    {
        // The Handler binds to the calling thread's looper, here the main thread, so hideLoading
        // runs there 2000 ms later.
        Handler handler = new Handler();
        handler.postDelayed(
                new Runnable()
                {
                    public void run()
                    {
                        hideLoading();
                    }
                }, 2000);
    }

    private void input(String str)
    {
        // c is the cursor position, and the new character is placed between the text before it and
        // the text after it.
        int c = phone_num.getSelectionStart();
        String p = phone_num.getText().toString();

        // A key inserts only while the text has at most 12 characters, so the field can reach 13.
        // For example, 12 characters become 13, and then further keys are ignored.
        if(p.length() <= 12)
        {
            // Example: text "123" with the cursor at 1 and str "9" becomes "1" + "9" + "23" =
            // "1923". The cursor moves to 2, just after the new digit.
            phone_num.setText(p.substring(0, c) + str + p.substring(phone_num.getSelectionStart(), p.length()));
            phone_num.setSelection(c + 1, c + 1);
        }

    }

    /**
     * Each key handler from here on passes exactly one character to input.
     */
    void dialNum0()
    {
        input("0");
    }

    void dialNum1()
    {
        input("1");
    }

    void dialNum2()
    {
        input("2");
    }

    void dialNum3()
    {
        input("3");
    }

    void dialNum4()
    {
        input("4");
    }

    void dialNum5()
    {
        input("5");
    }

    void dialNum6()
    {
        input("6");
    }

    void dialNum7()
    {
        input("7");
    }

    void dialNum8()
    {
        input("8");
    }

    void dialNum9()
    {
        input("9");
    }

    void dialj()
    {
        input("#");
    }

    void dialx()
    {
        input("*");
    }

    void delete()
    {
        // With the cursor at 0 there is nothing before it, so nothing is removed.
        int c = phone_num.getSelectionStart();
        if (c > 0)
        {
            String p = phone_num.getText().toString();
            // Drops the character before the cursor. For example, "1923" with the cursor at 2
            // becomes "1" + "23" = "123", and the cursor moves to 1.
            phone_num.setText(p.substring(0, c - 1) + p.substring(phone_num.getSelectionStart(), p.length()));
            phone_num.setSelection(c - 1, c - 1);
        }
    }

    void longDelete()
    {
        // Clears the whole number in one step. It is reached from the long press on the delete
        // key.
        phone_num.setText("");
    }

    /**
     * Empty text, and text failing isMobileNO, each show a toast and start no call. Only a number
     * that passes opens the line choice.
     */
    void callBegin()
    {
        String telStr = phone_num.getText().toString();
        if (telStr.length() > 0)
        {
            if (isMobileNO(telStr))
            {
                beginCallWay(telStr);
            } else
            {
                ToastBean.getInstance().showToast("号码不正确");
            }
        } else
        {
            ToastBean.getInstance().showToast("号码不能为空");
        }
    }

}
