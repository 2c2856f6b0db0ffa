package com.branoro.msmartsdk.access.protocol.lua;

import com.branoro.msmartsdk.common.utils.LogUtils;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个 Lua 运行环境（LuaJ），以栈的方式调用脚本中的全局函数：
 * getGlobal 压入函数，pushString 压入参数，pcall 调用并压入结果，tostring 读取，pop 弹出。
 * 负数下标从栈顶数起，-1 为栈顶。
 */
public class LuaState {

    private static final String TAG = "LuaState";

    private Globals mGlobals;
    private final List<LuaValue> mStack = new ArrayList<>();
    private String mLastError;

    /**
     * 打开标准库
     */
    public void openlibs() {
        mGlobals = JsePlatform.standardGlobals();
    }

    /**
     * 执行一段脚本；出错时返回 false，错误信息由 dumpStack 输出
     */
    public boolean doString(String script) {
        try {
            globals().load(script, "script").call();
            return true;
        } catch (LuaError e) {
            mLastError = e.getMessage();
            return false;
        }
    }

    public void getGlobal(String name) {
        mStack.add(globals().get(name));
    }

    public void pushString(String value) {
        mStack.add(LuaValue.valueOf(value));
    }

    /**
     * 调用栈上 nargs 个参数之下的函数，函数和参数出栈，压入 nresults 个结果（不足补 nil）
     */
    public boolean pcall(int nargs, int nresults) {
        int base = mStack.size() - nargs - 1;
        LuaValue function = mStack.get(base);
        LuaValue[] args = mStack.subList(base + 1, mStack.size()).toArray(new LuaValue[0]);
        mStack.subList(base, mStack.size()).clear();
        try {
            Varargs results = function.invoke(LuaValue.varargsOf(args));
            for (int i = 1; i <= nresults; i++) {
                mStack.add(results.arg(i));
            }
            return true;
        } catch (LuaError e) {
            mLastError = e.getMessage();
            return false;
        }
    }

    /**
     * 下标处的值转为字符串；nil 返回 null
     */
    public String tostring(int index) {
        LuaValue value = mStack.get(index < 0 ? mStack.size() + index : index - 1);
        return value.isnil() ? null : value.tojstring();
    }

    public void pop(int n) {
        mStack.subList(mStack.size() - n, mStack.size()).clear();
    }

    /**
     * 输出最近一次错误和当前栈内容
     */
    public void dumpStack() {
        LogUtils.e(TAG, "lua error: " + mLastError + ", stack: " + mStack);
    }

    private Globals globals() {
        if (mGlobals == null) {
            openlibs();
        }
        return mGlobals;
    }
}
