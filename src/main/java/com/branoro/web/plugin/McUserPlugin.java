/*
 * Extends ConnectUserPlugin so that the user JSON built by customUser also gets a "communityId",
 * taken from the admin user held by CustomAspect.
 */
package com.branoro.web.plugin;

import com.branoro.common.sdk.log.MLog;
import com.branoro.rest.bean.SigeAdminUserInfo;
import com.solrorix.dc.aop.CustomAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

/***
 * 新增microdata微格机构id
 */
public class McUserPlugin extends ConnectUserPlugin{

    @Override
    protected void customUser(JSONObject j) {
        // Builds a join point for this call with j as its only argument, and hands it to
        // customUserAdvice.
        JoinPoint joinPoint = Factory.makeJP(customUserStaticPart, this, this, j);
        McUserPlugin.customUserAdvice(this, j, joinPoint, CustomAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    private static final void customUserBody(McUserPlugin o, JSONObject j, JoinPoint joinPoint) {}

    private static final void customUserAdvice(McUserPlugin object, JSONObject j, JoinPoint thisJoinPoint, CustomAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        // This is the same object as j, so the put below changes the caller's JSON directly.
        JSONObject jo = (JSONObject) proceedingJoinPoint.getArgs()[0];
        try {
            SigeAdminUserInfo admin = aspect.getUserInfo();
            // The job community is joined with "" so it is stored as a string. Any exception is
            // logged, and the JSON is left without the key.
            jo.put("communityId", admin.getJobCommunity()+"");
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    private static JoinPoint.StaticPart customUserStaticPart;

    static {
        ajc$preClinit();
    }

    /**
     * Runs once from the static block and describes customUser's signature for the join point
     * built in customUser.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("McUserPlugin.java", McUserPlugin.class);
        customUserStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("4", "customUser", "com.branoro.web.plugin.McUserPlugin", "org.json.JSONObject", "json", "", "void"), 19);
    }

}
