/*
 * Answers per-build feature questions from one shared instance. Most switches return a fixed
 * value. The two watermark switches defer to UserAppAccessBean's access flags. showCocoTask builds
 * an AspectJ join point and returns whatever CustomAspect decides for it.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.res.Resources;

import com.branoro.commonui.CommonApplication;
import com.solrorix.dc.aop.CustomAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.runtime.reflect.Factory;

/**
 * 工程差异化存储管理
 *
 */
public class DifferentBean {
    /**
     * Evaluated when the eager singleton is built during class initialisation, so
     * CommonApplication.getApp() must already return a non-null application before DifferentBean
     * is first used.
     */
    private Context context = CommonApplication.getApp().getBaseContext();
    private Resources resources = context.getResources();
    private String packageName = context.getPackageName();

    private static final JoinPoint.StaticPart SHOW_COCO_TASK_PART;

    // join point description handed to the aspect
    static {
        // Describes the execution of showCocoTask, with no parameters and a boolean result.
        // showCocoTask passes this description to the aspect.
        Factory factory = new Factory("DifferentBean.java", DifferentBean.class);
        SHOW_COCO_TASK_PART = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showCocoTask",
                "com.branoro.bean.DifferentBean", "", "", "", "boolean"), 128);
    }

    /**
     * Static initialisers run in textual order, so SHOW_COCO_TASK_PART is ready before this single
     * instance is created.
     */
    private static DifferentBean diffBean = new DifferentBean();

    private DifferentBean() {
    }

    public static DifferentBean getInstance() {
        return diffBean;
    }

    /**
     * 意见反馈
     *
     * @return 是否展示意见反馈对话框
     */
    public boolean showFeedback() {
        return true;
    }

    /**
     * 动态旋转屏幕
     *
     * @return 是否开启动态旋转屏幕
     */
    public boolean adjustScreenOrientation() {
        return false;
    }

    /**
     * 图片正常展示大图
     *
     * @return 是否正常展示大图
     */
    @Pointcut
    public boolean showBigImage() {
        return false;
    }

    /**
     * 语音文件重听
     *
     * @return 语音文件重听
     */
    public boolean replayAudio() {
        return true;
    }

    /**
     * 群文件支持多用户转发
     *
     * @return 群文件支持多用户转发
     */
    public boolean supportForwardMultiUser() {
        return false;
    }

    /**
     * 是否支持指纹
     * 对应指纹专区权限开关应配合一起，实现指纹专区隐藏的跟开关
     *
     * @return 是否支持指纹
     */
    public boolean supportFingerprint() {
        return false;
    }

    /**
     * 企业注册机构水印
     */
    public boolean showOrgWaterMark() {
        // Tracks the current user's access rights rather than a per-build constant; showDocMark
        // below does the same.
        return UserAppAccessBean.getInstance().hasOrgWaterMark();
    }

    /**
     * 企业注册文档水印
     */
    public boolean showDocMark() {
        return UserAppAccessBean.getInstance().hasDocWaterMark();
    }

    /**
     * 支持扫一扫
     */
    public boolean showScan() {
        return true;
    }

    /**
     * 群文件支持企业微盘转存
     *
     * @return 群文件支持企业微盘转存
     */
    public boolean supportGroupShareFile() {
        return false;
    }

    /**
     * 是否默认根据登录背景色进行状态栏黑白切换处理
     * 返回值由 ThemeAspect 的 around 通知决定
     *
     * @return false: 不进行处理, true: 进行处理
     */
    public boolean changeStatusBarLightMode() {
        return false;
    }

    /**
     * 使用cocolib任务列表方式
     * 返回值由 CustomAspect 的 around 通知决定
     */
    public boolean showCocoTask() {
        // Uses this as both the executing object and the target. The join point is cast to
        // ProceedingJoinPoint, and the aspect's weaveToShowCocoTask supplies the returned value.
        JoinPoint point = Factory.makeJP(SHOW_COCO_TASK_PART, this, this);
        try {
            return CustomAspect.aspectOf().weaveToShowCocoTask((ProceedingJoinPoint) point);
        } catch (Throwable throwable) {
            // Any Throwable, checked ones included, is rethrown wrapped in RuntimeException, so
            // the method keeps a plain boolean signature without a throws clause.
            throw new RuntimeException(throwable);
        }
    }

    private static boolean showCocoTask_aroundBody0(DifferentBean bean) {
        return false;
    }

    public boolean openIdmToken() {
        return false;
    }
}
