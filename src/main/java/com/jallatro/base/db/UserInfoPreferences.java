/*
 * Stores the signed-in user's profile and per-user settings as key-value pairs in the preferences
 * file named by getFileName, using the put/get methods inherited from BaseSharedPreferences.
 * setUserData writes the whole profile at once, and getUserInfo reads it back, returning an empty
 * string for any missing value. Several settings are stored under keys prefixed with the current
 * user ID, so they depend on USER_ID having been written first and switch when a different user is
 * stored. Lists are flattened to comma-separated strings on write and split again on read.
 */
package com.jallatro.base.db;

import android.text.TextUtils;

import com.framework.lib.preferences.BaseSharedPreferences;
import com.jallatro.base.module.owner.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UserInfoPreferences extends BaseSharedPreferences {
	
	private static final String USER_ID = "userId";

	private static final String ORGAN_ID = "organId";
	private static final String ORGAN_NAME = "organName";
	private static final String ORGAN_TYPE = "organType";
	private static final String ORGAN_CODE = "organCode";
	private static final String JOB_COMMUNITY_ID = "jobCommunityId";
	private static final String JOB_COMMUNITY_NAME = "jobCommunityName";
	private static final String JOB_NUMBER = "jobNumber";
	private static final String TEL = "tel";
	private static final String INPUT_ACCOUNT = "input_account";
	private static final String PWD = "pwd";
	private static final String NAME = "name";
	private static final String ICO = "ico";
	private static final String NICKNAME = "nickname";
	private static final String TOKEN = "token";
	private static final String DEVICE_ID = "device_id";
	private static final String SEX = "sex";
	private static final String EMAIL = "email";
	private static final String COMMUNITY_COUNT = "community_count";
	private static final String POST_NAME = "postName";
	private static final String JPUSH_B_TAGS = "jpush_b_tags";	
	private static final String HAS_YKZ_MENU = "has_ykz_menu";
	private static final String CLICK_SUMMARY_VIEW = "click_summary_view";
	// 是否拥有过户退房功能
	private static final String HAS_TRANS_BACK_MENU = "trans_back_menu";
	private static final String NFC_USE_CONFIG = "nfc_use_config";

	// 上次问候语的时间
	private static final String GREETING_TIME = "greeting_time";

	/**
	 * 当前用户选中的社区ID，最多3个
	 */
	private static final String SELECTED_ORGAN_IDS = "selected_organ_ids";

	/**
	 * 首页待办类型排序
	 */
	private static final String PENDING_TYPE_SORT = "pending_type_sort";

	public UserInfoPreferences(){
		
	}
	/**
	 * Returned by getFileName, so every key in this class lives in this one preferences file.
	 */
	private final String FILE_NAME = "user_data_v2";
	@Override
	protected String getFileName() {
		return FILE_NAME;
	}
	
	/**
	 * Obtains the instance through the base class's class-keyed getInstance instead of the public
	 * constructor.
	 */
	public static UserInfoPreferences getInstance(){
		return getInstance(UserInfoPreferences.class);
	}
	
	/**
	 * Writes every profile field from data in one chained call; data must not be null, since its
	 * fields are read directly. NICKNAME, COMMUNITY_COUNT and the flag and per-user keys are left
	 * untouched.
	 */
	public void setUserData(UserInfo data){
		put(USER_ID, data.userId)
		.put(ORGAN_ID, data.organId)
		.put(ORGAN_NAME, data.organName)
		.put(ORGAN_TYPE, data.organType)
		.put(ORGAN_CODE, data.organCode)
		.put(JOB_COMMUNITY_ID, data.jobCommunity)
		.put(JOB_COMMUNITY_NAME, data.jobCommunityName)
		.put(JOB_NUMBER, data.jobNumber)
		.put(TEL, data.tel)
		.put(INPUT_ACCOUNT, data.inputAccount)
		// the password is not kept in the file (the session's token is): a null removes it
		.put(PWD, null)
		.put(NAME, data.name)
		.put(ICO, data.ico)
		.put(EMAIL, data.email)
		.put(SEX, data.sex)
		.put(TOKEN, data.token)
		.put(DEVICE_ID, data.deviceId)
		.put(POST_NAME, data.postName);
	}
	
	/**
	 * Builds a new UserInfo from the stored values, using "" for any key never written; nickname
	 * and community count are not filled in.
	 */
	public UserInfo getUserInfo(){
		UserInfo info = new UserInfo();
		info.userId = get(USER_ID, "");
		info.organId = get(ORGAN_ID, "");
		info.organName = get(ORGAN_NAME, "");
		info.organType = get(ORGAN_TYPE, "");
		info.organCode = get(ORGAN_CODE, "");
		info.jobCommunity = get(JOB_COMMUNITY_ID, "");
		info.jobCommunityName = get(JOB_COMMUNITY_NAME, "");
		info.jobNumber = get(JOB_NUMBER, "");
		info.tel = get(TEL, "");
		info.pwd = get(PWD, "");
		info.name = get(NAME, "");
		info.inputAccount =get(INPUT_ACCOUNT, "");
		info.ico = get(ICO, "");
		info.email = get(EMAIL, "");
		info.sex = get(SEX, "");
		info.token = get(TOKEN, "");
		info.deviceId = get(DEVICE_ID, "");
		info.postName = get(POST_NAME, "");
		return info;
	}
	
	/**
	 * Fills only account, password and name, leaving every other field of the new UserInfo at its
	 * default.
	 */
	public UserInfo getLoginUserInfo() {
		UserInfo info = new UserInfo();
		info.inputAccount =get(INPUT_ACCOUNT, "");
		info.pwd = get(PWD, "");
		info.name = get(NAME, "");
		return info;
	}
	
	public void setUserId(String data) {
		put(USER_ID, data);
	}
	
	public void setIco(String ico) {
		put(ICO, ico);
	}
	
	public void setNickName(String nickName) {
		put(NICKNAME, nickName);
	}
	public void setName(String name) {
		put(NAME, name);
	}
	
	public String getUserId(){
		return get(USER_ID, "");
	}
	
	public String getName(){
		return get(NAME,"");
	}
	public String getToken() {
		return get(TOKEN, "");
	}

	@Deprecated
	public String getOrganId(){
		return get(ORGAN_ID,"");
	}

	@Deprecated
	public String getOrganName() {
		return get(ORGAN_NAME, "");
	}

	@Deprecated
	public String getOrganCode(){
		return get(ORGAN_CODE,"");
	}

	
	public String getJobCommunityId(){
		return get(JOB_COMMUNITY_ID,"");
	}

    public String getJobCommunityName() {
		return get(JOB_COMMUNITY_NAME, "");
	}

	public String getPostName() {
		return get(POST_NAME,"");
	}
	
	public String getTel(){
		return get(TEL,"");
	}
	
	public String getJobNumber(){
		return get(JOB_NUMBER,"");
	}
	
	public String getInputAccount() {
		return get(INPUT_ACCOUNT, "");
	}
	
	public String getPwd() {
		return get(PWD, "");
	}
	
	public void setPwd(String pwd) {
		put(PWD, pwd);
	}
	
	public String getHeadIcon() {
		return get(ICO, "");
	}
	
	public void setCommunityCount(int communityCount) {
		put(COMMUNITY_COUNT, communityCount);
	}
	
	public int getCommunityCount() {
		// Defaults to 1 when no count has been stored.
		return get(COMMUNITY_COUNT, 1);
	}

	public String getDeviceId() {
		return get(DEVICE_ID, "");
	}
	
	public void setPushTags(Set<String> data){
		// The key joins the tag prefix, user ID and job community ID with no separator, so tags
		// are kept per user and community; e.g. user "12" and community "3" give
		// "jpush_b_tags123".
		put(JPUSH_B_TAGS+getUserId()+getJobCommunityId(),data);
	}
	public Set<String> getPushTags(){
		Set<String> data = get(JPUSH_B_TAGS+getUserId()+getJobCommunityId(),new HashSet<String>(0));
		// An empty stored set is replaced by a new HashSet, so callers get a fresh empty set when
		// nothing is stored.
		if (data.isEmpty()) {
			data = new HashSet<String>();
		}
		return data;
	}
	public boolean hasYkzMenu() {
		return get(HAS_YKZ_MENU, false);
	}
	public void setHasYkzMenu(boolean hasYkzMenu) {
		put(HAS_YKZ_MENU, hasYkzMenu);
	}
	public void setClickSummaryView(boolean isClick){
		put(CLICK_SUMMARY_VIEW, isClick);
	}
	public boolean isClickSummaryView() {
		return get(CLICK_SUMMARY_VIEW, false);
	}

	/**
	 * 设置是否有【过户退房】功能
	 * @param hasTransBack
     */
	public void setHasTransBackMenu(boolean hasTransBack) {
		put(HAS_TRANS_BACK_MENU, hasTransBack);
	}

	/**
	 * 是否有【过户退房】功能
	 * @return
     */
	public boolean hasTransBackMenu() {
		return get(HAS_TRANS_BACK_MENU, false);
	}

	/**
	 * 设置当前用户的nfc功能配置
	 * @param type
     */
	public void setNfcUseConfig(int type){
		// Stored under the user-prefixed key, so each user ID keeps its own value.
		put(getKeyNameAddUserId(NFC_USE_CONFIG), type);
	}

	/**
	 * 获取当前用户的nfc功能配置，默认0
	 * @return
     */
	public int getNfcUseConfig(){
		return get(getKeyNameAddUserId(NFC_USE_CONFIG), 0);
	}

	/**
	 * 上次问候语的时间
	 * @param timestamp
     */
	public void setGreetingTime(long timestamp) {
		put(getKeyNameAddUserId(GREETING_TIME), timestamp);
	}

	/**
	 * 上次问候语的时间
	 * @return
     */
	public Long getGreetingTime() {
		// Read through the base class's long helper, under the same user-prefixed key that
		// setGreetingTime writes.
		return getLongDefault(getKeyNameAddUserId(GREETING_TIME));
	}

	/**
	 * 添加选择的当前用户社区ID
	 * @param id
     */
	public void addSelectedOrganIds(String id) {
		// Keeps a most-recent-first list of at most three ids per user, stored as one
		// comma-separated string.
		String keyName = getKeyNameAddUserId(SELECTED_ORGAN_IDS);
		String ids = get(keyName, "");
		if (!TextUtils.isEmpty(ids)) {
			String[] idArr = ids.split(",");
			// The new id goes in first, followed by the earlier ids in stored order; LinkedHashSet
			// drops duplicates while keeping insertion order.
			Set<String> newIdList = new LinkedHashSet<>(3);
			newIdList.add(id);
			// E.g. stored "a,b,c" plus "d" gives "d,a,b". Stored "a,b,c" plus "b" gives "b,a,c",
			// because the repeated b does not grow the set, so c still fits.
			for (String item : idArr) {
				if (newIdList.size() == 3) {//最多取前3条
					break;
				}
				newIdList.add(item);
			}

			String idStr = TextUtils.join(",", newIdList);
			put(keyName, idStr);
		} else {
			// Nothing is stored yet, so the single id becomes the whole list.
			put(keyName, id);
		}
	}

	/**
	 * 获取当前用户选中的社区ID,最多3个
	 * @return
     */
	public List<String> getSelectedOrganIds() {
		String keyName = getKeyNameAddUserId(SELECTED_ORGAN_IDS);
		String ids = get(keyName, "");
		List<String> list = null;
		if (!TextUtils.isEmpty(ids)) {
			String[] idArr = ids.split(",");
			// Returns null rather than an empty list when nothing is stored. The list from
			// Arrays.asList is fixed-size, so add or remove on it throws
			// UnsupportedOperationException.
			list = Arrays.asList(idArr);
		}

		return list;
	}

	/**
	 * 设置首页待办的类型排序
	 * @param url
     */
	public void setPendingTypeSort(List<String> url){
		String keyName = getKeyNameAddUserId(PENDING_TYPE_SORT);
		if(url!=null && !url.isEmpty()){
			// Joins the items with commas and no trailing comma, e.g. ["a","b"] becomes "a,b". An
			// item that itself contains a comma comes back split in two.
			StringBuilder sb = new StringBuilder();
			for(int i=0; i< url.size(); i++){
				sb.append(url.get(i));
				if(i!=url.size()-1){
					sb.append(",");
				}
			}
			put(keyName, sb.toString());
		}else{
			// A null or empty list stores "", which getPendingTypeSort reads back as null.
			put(keyName,"");
		}
	}

	/**
	 * 获取首页待办的类型排序
	 * @return
     */
	public List<String> getPendingTypeSort(){
		String keyName = getKeyNameAddUserId(PENDING_TYPE_SORT);
		String urls = get(keyName, "");
		ArrayList<String> list = null;
		if(!TextUtils.isEmpty(urls)){
			String[] split = urls.split(",");
			// Copied into an ArrayList so the caller can add or remove items. split drops trailing
			// empty entries, so "a,b," yields [a, b].
			list = new ArrayList<>(Arrays.asList(split));
		}

		return list;
	}

	/** 以userId为key前缀拼接成新的key */
	private String getKeyNameAddUserId(String key) {
		// E.g. user "12" with NFC_USE_CONFIG gives "12_nfc_use_config". Before a user ID is stored
		// the prefix is empty, giving "_nfc_use_config".
		return getUserId() + "_" + key;
	}
}
