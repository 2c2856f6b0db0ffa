/*
 * Reads and writes app-wide values in the preferences file named by getFileName: first-run guide
 * flags, the ids of the order, plan, patrol and process currently in use, a saved date and device
 * id, password-edit settings and the privacy-policy consent flag. Each getter reads one key with a
 * fallback (true for the guide flags, false for the canteen tip, an empty string for text values),
 * and the matching setter writes that same key. The consent getter also moves a copy of its flag
 * out of UserInfoPreferences into this file.
 */
package com.jallatro.base.db;

import com.framework.lib.preferences.BaseSharedPreferences;

public class CommonPreferences extends BaseSharedPreferences {

	/**
	 * Changing this name would point every accessor at a new, empty file, so stored values would
	 * no longer be found.
	 */
	private static final String FILE_NAME = "common_data";
	private static final String KEY_NEED_GUIDE = "need_guide";
	/**
	 * Backs the NFC guide accessors, so the stored key text must stay as it is or saved flags
	 * would not be read back.
	 */
	private static final String KEY_NEED_NFD_GUIDE = "need_nfd_guide";
	private static final String KEY_NEED_PENDING_GUIDE = "need_pending_guide";
	public static final String KEY_NEED_PENDING_TAB_GUIDE = "need_pending_tab_guide";
	public static final String KEY_NEED_PENDING_SWITCH_BTN_GUIDE = "need_pending_switch_btn_guide";
	public static final String KEY_NEED_PENDING_SWITCH_CONTENT_GUIDE = "need_pending_switch_content_guide";
	public static final String KEY_NEED_MESSAGE_GUIDE = "need_message_guide";
	public static final String KEY_NEED_MESSAGE_GROUP_GUIDE = "need_message_group_guide";
	private static final String KEY_NOW_PATROL_ID = "now_patrol_id";
	private static final String KEY_NOW_PLAN_ID = "now_plan_detail_id";
	private static final String KEY_NOW_ORDER_BUSI_TYPE = "now_order_busi_type";
	private static final String KEY_NOW_ORDER_ID = "now_order_id";
	private static final String KEY_NOW_ORDER_TRACK_ID = "now_order_track_id";
	private static final String KEY_NOW_ORDER_COMMUNITY_ID = "now_order_community_id";
	private static final String KEY_TODAY_DATE = "key_today_date";
	private static final String KEY_DEVICE_ID = "key_device_id";
	private static final String CANTEEN_TIP_GONE = "canteen_tip_gone";
	private static final String KEY_PROCINSTID = "key_procInstId";
	private static final String EDIT_PWD_ENCRYPT_PUBLIC_KEY = "edit_pwd_encrypt_public_key";
	private static final String NEED_SMS_CODE_FOR_EDIT_PWD = "need_smscode_for_edit_pwd";
	/**
	 * Consent is looked up by this exact key in both this file and UserInfoPreferences, so
	 * changing it resets consent in both places.
	 */
	private static final String IS_AGREE_PRIVACY_POLICY = "is_agree_privacy_policy_v2";

	@Override
	protected String getFileName() {
		return FILE_NAME;
	}

	/**
	 * Hands the class to the inherited getInstance, which builds the object that is returned.
	 */
	public static CommonPreferences getInstance() {
		return getInstance(CommonPreferences.class);
	}

	/**
	 * Defaults to true, so the guide counts as needed until setNeedGuide(false) is stored.
	 */
	public boolean isNeedGuide() {
		return get(KEY_NEED_GUIDE, true);
	}
	
	public void setNeedGuide(boolean need) {
		put(KEY_NEED_GUIDE, need);
	}
	
	public boolean isNeedPendingGuide() {
		return get(KEY_NEED_PENDING_GUIDE, true);
	}

	public boolean isNeedNFCGuide() {
		return get(KEY_NEED_NFD_GUIDE, true);
	}

	public void setNeedPendingGuide(boolean need) {
		put(KEY_NEED_PENDING_GUIDE, need);
	}

	public void setNeedNFCGuide(boolean need) {
		put(KEY_NEED_NFD_GUIDE, need);
	}
	
	public String getOrderId()
	{
		// Returns an empty string when no order id is stored, so callers test for empty rather
		// than null.
		return get(KEY_NOW_ORDER_ID, "");
	}
	
	public void setOrderId(String orderId)
	{
		put(KEY_NOW_ORDER_ID, orderId);
	}

	public String getOrderBusiType()
	{
		return get(KEY_NOW_ORDER_BUSI_TYPE, "");
	}

	public void setOrderBusiType(String orderBusiType)
	{
		put(KEY_NOW_ORDER_BUSI_TYPE, orderBusiType);
	}

	public String getOrderCommunityId()
	{
		return get(KEY_NOW_ORDER_COMMUNITY_ID, "");
	}

	/**
	 * Writes the community-id key, which is separate from the key that setOrderId writes.
	 */
	public void setOrderCommunityId(String orderId)
	{
		put(KEY_NOW_ORDER_COMMUNITY_ID, orderId);
	}

	public String getOrderTrackId()
	{
		return get(KEY_NOW_ORDER_TRACK_ID, "");
	}

	public void setOrderTrackId(String orderId)
	{
		put(KEY_NOW_ORDER_TRACK_ID, orderId);
	}

	public String getPlanDetailId() {
		return get(KEY_NOW_PLAN_ID, "");
	}

	public void setPlanDetailId(String planDetailId) {
		put(KEY_NOW_PLAN_ID, planDetailId);
	}

	public String getPatrolInstId()
	{
		return get(KEY_NOW_PATROL_ID, "");
	}

	public void setPatrolInstId(String patrolInstId)
	{
		put(KEY_NOW_PATROL_ID, patrolInstId);
	}
	
	/**
	 * The date is stored as the given text, with no format check.
	 */
	public void setTodayDate(String todayDate)
	{
		put(KEY_TODAY_DATE, todayDate);
	}
	
	public String getTodayDate()
	{
		return get(KEY_TODAY_DATE, "");
	}
	
	public void setDeviceId(String deviceId)
	{
		put(KEY_DEVICE_ID, deviceId);
	}
	
	public String getDeviceId()
	{
		return get(KEY_DEVICE_ID, "");
	}

    public void setCanteenTipGone(boolean flag) {
        put(CANTEEN_TIP_GONE, flag);
    }

    public boolean isCanteenTipGone() {
        // Defaults to false, so the tip counts as visible until setCanteenTipGone(true) is stored.
        return get(CANTEEN_TIP_GONE, false);
    }

    public void setProcInstId(String procInstId)
    {
    	put(KEY_PROCINSTID, procInstId);
    }
    
    public String getProcInstId()
    {
    	return get(KEY_PROCINSTID, "");
    }

	public String getEditPwdEncryptPublicKey() {
		return get(CommonPreferences.EDIT_PWD_ENCRYPT_PUBLIC_KEY, "");
	}

	public void setEditPwdEncryptPublicKey(String encryptPublicKey) {
		put(CommonPreferences.EDIT_PWD_ENCRYPT_PUBLIC_KEY, encryptPublicKey);
	}

	public boolean isNeedSmsCodeForEditPwd() {
		// The fallback comes from the inherited getBooleanDefault, not from an explicit value as
		// with the guide flags.
		return getBooleanDefault(CommonPreferences.NEED_SMS_CODE_FOR_EDIT_PWD);
	}

	public void setNeedSmsCodeForEditPwd(boolean isNeedSmsCodeForEditPwd) {
		put(CommonPreferences.NEED_SMS_CODE_FOR_EDIT_PWD, isNeedSmsCodeForEditPwd);
	}

	public boolean isAgreePrivacyPolicy() {
		// Migrate a flag previously stored in the user preferences into this file
		if (UserInfoPreferences.getInstance().contains(IS_AGREE_PRIVACY_POLICY)) {
			boolean isAgree = UserInfoPreferences.getInstance().getBooleanDefault(IS_AGREE_PRIVACY_POLICY);
			// The old entry is removed before its value is used, so the move happens only once, on
			// the first call that finds the key.
			UserInfoPreferences.getInstance().remove(IS_AGREE_PRIVACY_POLICY);
			// Only a true value is copied. For example, a stored true is written here and
			// returned, and later calls then read true from this file. A stored false is dropped,
			// and the call falls through to read this file's own value.
			if(isAgree){
				setIsAgreePrivacyPolicy(isAgree);
				return true;
			}
		}
		return getBooleanDefault(IS_AGREE_PRIVACY_POLICY);
	}

	public void setIsAgreePrivacyPolicy(boolean isAgreePrivacyPolicy) {
		put(IS_AGREE_PRIVACY_POLICY, isAgreePrivacyPolicy);
	}

}
