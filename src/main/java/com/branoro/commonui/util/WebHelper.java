/*
 * Builds and launches Intents for in-app web page activities. The static factories choose the
 * target activity by class name, by default the ModuleWebActivity class, and wrap the Intent in a
 * Builder. Each Builder setter writes one extra under the public key constants and returns the
 * same Builder for chaining. start hands the Intent to the stored Context, and get returns it for
 * callers that launch it themselves. Factories that take a plain Context add
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a non-Activity
 * context.
 */
package com.branoro.commonui.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;

/**
 * fileName：WebHelper <br>
 * for:web 启动Helper <br>
 *
 */

public class WebHelper {

    /**
     * 公共Extra
     */
    public static final String TITLE_EXTRA              = "title";//Title显示
    /**
     * Receivers look up extras by these exact strings, so changing a value breaks any receiver
     * that uses the literal rather than the constant.
     */
    public static final String URL_EXTRA                = "url";//http地址extra
    public static final String CONTENT_EXTRA                = "content";//内容
    public static final String IMAGE_URL_EXTRA                = "imageUrl";//图片地址
    public static final String DEF_TITLE_EXTRA          = "defTitle";
    public static final String H5FILE_EXTRA             = "h5File";
    /** 是否需要检查更新   datatype-Boolean */
    public static final String UPDATE_CHECK             = "updateCheck";
    public static final String FROM_EXTRA               = "from";
    public static final String IDENTIFIER_EXTRA         = "identifier";
    public static final String FULL_SCREEN_EXTRA        = "fullScreen";
    public static final String SHARE_RANGE_EXTRA        = "shareRange";
    public static final String SID_EXTRA        = "sid";
    public static final String SHOW_WATER_MARK        = "showWaterMark";//是否显示水印
    public static final String IS_FROM_CHAIN_WORK_EXTRA        = "isFromChainWork";


    /**
     * 控制网页是否可以分享
     */
    public static final String SHARE_FLAG_EXTRA        = "shareFlag";
    public static final String SHARE_PAGE_TITLE_EXTRA        = "sharePageTitle";

    /** H5 钱包信息*/
    public static final String H5_WALLET_INFO_EXTRA     = "h5WalletInfo";
    /** H5 UserAgent控制信息*/
    public static final String AGENT_EXTRA     = "userAgent";//UserAgentType

    public static final String EXTRA_H5_CALLBACK_FUNCTION= "H5CallBackFunction";
    public static final String MIDEA_PAY= "mideaPay";

    /**
     * Identifier values that callers may pass to Builder.identifier; the Builder does not check
     * what it is given against them.
     */
    public static final String IDENTIFIER_MAIL = "com.branoro.mideaemail";
    public static final String IDENTIFIER_SCHEDULE = "com.branoro.mip.schedule";
    public static final String IDENTIFIER_TASK = "com.branoro.msd.taskManagerNew";
    public static final String IDENTIFIER_TODO = "com.branoro.mip.todo";


    /**
     * Target activities are named by string, so the class is resolved only when the Intent starts.
     * A renamed or missing activity therefore fails at start() with ActivityNotFoundException, not
     * at compile time.
     */
    private static final String MODULE_WEB_CLASS = "com.branoro.activity.ModuleWebActivity";
    private static final String Out_Ccs_MODULE_WEB_CLASS = "com.branoro.activity.OutCcsModuleWebActivity";

    /**
     * 创建模板 intent
     */

    public static Builder intentOutCcs(Activity activity) {
        // Same as intent(Activity), but targets the OutCcs web activity. No task flag is added,
        // because an Activity can start activities in its own task.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, Out_Ccs_MODULE_WEB_CLASS));
        return new Builder(activity, intent);
    }

    /**
     * 创建模板 intent
     */

    public static Builder intent(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, MODULE_WEB_CLASS));
        return new Builder(activity, intent);
    }

    /**
     * 创建模板 intent
     */

    public static Builder intent(Context context) {
        // The flag lets a non-Activity context, such as an Application or Service, start the
        // activity. A later flags(...) call replaces it, because setFlags overwrites rather than
        // adds.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, MODULE_WEB_CLASS));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return new Builder(context, intent);
    }
    /**
     * 创建模板 intent
     */

    public static Builder intent(Activity activity, String activityClassName) {
        // Lets the caller name any activity class while keeping the Builder's extras.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, activityClassName));
        return new Builder(activity, intent);
    }

    /**
     * 创建模板 intent
     */

    public static Builder intent(Context context, String activityClassName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, activityClassName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return new Builder(context, intent);
    }

    /**
     * Intent 构建器
     */
    public static class Builder {
        /**
         * Used only by start(). It is either an Activity or a Context whose Intent carries the
         * new-task flag.
         */
        private Context context;

        private Intent intent;

        private String identify;


        public Builder(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        /**
         * Enums such as From and UserAgentType are Serializable, so they go into the Intent
         * through the Serializable overload of putExtra.
         */
        public Builder from(From from){
            intent.putExtra(FROM_EXTRA, from);
            return this;
        }
        public Builder h5File(String h5File){
            intent.putExtra(H5FILE_EXTRA, h5File);
            return this;
        }
        /**
         * Stores the value both in the extras and in the Builder's identify field.
         */
        public Builder identifier(String identifier){
            this.identify = identifier;
            intent.putExtra(IDENTIFIER_EXTRA, identifier);
            return this;
        }
        public Builder updateCheck(boolean updateCheck){
            intent.putExtra(UPDATE_CHECK, updateCheck);
            return this;
        }
        /**
         * Replaces all flags, including the FLAG_ACTIVITY_NEW_TASK set by the Context factories.
         * To keep it, include it again, for example flags(Intent.FLAG_ACTIVITY_NEW_TASK |
         * Intent.FLAG_ACTIVITY_CLEAR_TOP).
         */
        public Builder flags(int flags){
            intent.setFlags(flags);
            return this;
        }
        public Builder url(String url) {
            intent.putExtra(URL_EXTRA, url);
            return this;
        }
        public Builder title(String title) {
            intent.putExtra(TITLE_EXTRA, title);
            return this;
        }
        public Builder content(String content) {
            intent.putExtra(CONTENT_EXTRA, content);
            return this;
        }
        public Builder imageUrl(String imageUrl) {
            intent.putExtra(IMAGE_URL_EXTRA, imageUrl);
            return this;
        }

        public Builder defTitle(String defTitle){
            intent.putExtra(DEF_TITLE_EXTRA,defTitle);
            return this;
        }


        /**
         * Stored as a primitive int extra.
         */
        public Builder shareRange(int shareRange){
            intent.putExtra(SHARE_RANGE_EXTRA,shareRange);
            return this;
        }

        /**
         * Because the parameter is a boxed Integer, Java picks the Serializable overload of
         * putExtra, and passing null stores a null extra instead of failing.
         */
        public Builder sid(Integer sid){
            intent.putExtra(SID_EXTRA,sid);
            return this;
        }

        public Builder showWaterMark(boolean showWaterMark){
            intent.putExtra(SHOW_WATER_MARK,showWaterMark);
            return this;
        }


        public Builder isFromChainWork(boolean isFromChainWork){
            intent.putExtra(IS_FROM_CHAIN_WORK_EXTRA,isFromChainWork);
            return this;
        }

        /**
         * Stored as a boolean; a receiver that reads this key with a default gets that default
         * when shareFlag was never called.
         */
        public Builder shareFlag(boolean flag){
            intent.putExtra(SHARE_FLAG_EXTRA, flag);
            return this;
        }

        public Builder sharePageTitle(String title){
            intent.putExtra(SHARE_PAGE_TITLE_EXTRA, title);
            return this;
        }

        public Builder h5WalletInfo(H5WalletInfo info){
            intent.putExtra(H5_WALLET_INFO_EXTRA, info);
            return this;
        }
        public Builder userAgent(UserAgentType agent){
            intent.putExtra(AGENT_EXTRA, agent);
            return this;
        }

        public Builder mideaPay(boolean isPay){
            intent.putExtra(MIDEA_PAY, isPay);
            return this;
        }

        /**
         * Starts whatever component the factory set. With a plain Context and no new-task flag,
         * for example after flags(0), Android rejects this call.
         */
        public void start() {
            context.startActivity(intent);
        }

        /**
         * Returns the Builder's own Intent, so later Builder calls still change what the caller
         * holds.
         */
        public Intent get() {
            return intent;
        }

        /**
         * Only ever writes true; the Builder has no way to store false under this key.
         */
        public Builder fullscreen() {
            intent.putExtra(FULL_SCREEN_EXTRA, true);
            return this;
        }

    }

}
