/*
 * Turns server responses and local-storage requests for the user module into result data, choosing
 * a handler by the request's action id. Network handlers read the "data" member of the raw JSON
 * response and map it into model objects. Many of them also persist those objects through
 * UserInfoPreferences or the menu, message and community database adapters before putting them on
 * the response. Local handlers query those same stores or the cache directories and set result
 * code 0 themselves. The menu sync writes a tree that the later menu queries read back by parent
 * id and url, and the community sync refills the table that the community search reads. The class
 * has no fields, so all shared state lives in those stores.
 */
package com.jallatro.base.module.owner.logic;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.consts.FilePathConst;
import com.framework.lib.log.Logger;
import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.FirstLetterUtils;
import com.framework.lib.util.NumberOperUtils;
import com.framework.view.dialog.model.IdStringInfo;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.base.db.DBHelper;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.home.model.Level2MenuInfo;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.module.home.provider.MenuDbAdapter;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.model.CommunityInfo;
import com.jallatro.base.module.owner.model.ContactInfo;
import com.jallatro.base.module.owner.model.MessageInfo;
import com.jallatro.base.module.owner.model.UserInfo;
import com.jallatro.base.module.owner.provider.CommunityDbAdapter;
import com.jallatro.base.module.owner.provider.MessageDbAdapter;
import com.jallatro.base.thridparty.notice.reddot.NotiyUiInfo;
import com.jallatro.base.thridparty.notice.reddot.RedDotManager;
import com.jallatro.base.utils.OldMenusAdapterUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProcessor extends BaseProcessor
{
	// 静态共有实例
	public static UserProcessor getInstance()
	{
		return BaseProcessor.getInstance(UserProcessor.class);
	}

	@Override
	protected Class<? extends RequestSetting> bindRequestSetting()
	{
		// Binds this processor to UserRequestSetting, whose constants are the action ids compared
		// in processBusiness.
		return UserRequestSetting.class;
	}

	/**
	 * 处理任务子类具体的业务逻辑，由子类实现
	 *
	 * @param request
	 * @param response
	 */
	@Override
	protected void processBusiness(IRequest request, IResponse response)
	{
		// At most one branch runs per request; an action id not listed here leaves the response
		// untouched. The branches from GET_AUTH_COMMUNITY_DB through DELETE_USER_FILL_DATA, and
		// the last two, work on local storage and files rather than network JSON.
		if (request.getActionId() == UserRequestSetting.LOGIN)
		{
			handleLoginData(request, response);
		}
		else if (request.getActionId() == UserRequestSetting.EDIT_OWNER_INFO)
		{
			// The response body is not read here: on success the new icon is taken from the
			// request map that was sent, so the request data must be a HashMap of strings.
			if (response.getResultCode() == 0)
			{
				UserInfoPreferences perferences = UserInfoPreferences.getInstance();
				HashMap<String, String> keyValues = (HashMap<String, String>) request.getRequestData();
				perferences.setIco(keyValues.get("ico"));

			}
		}
		else if (request.getActionId() == UserRequestSetting.CONTACTS)
		{
			handleContactData(request, response);
		}
		else if (request.getActionId() == UserRequestSetting.MESSAGE_CENTER)
		{
			handleMessageData(request, response);
		}
		else if (request.getActionId() == UserRequestSetting.GET_AUTH_COMMUNITY)
		{
			handleCommunityData(request, response);
		}
		else if (request.getActionId() == UserRequestSetting.GET_TEL_CAPTCHAS)
		{
			handleTelCaptchas(request, response);
		}
		else if(request.getActionId() == UserRequestSetting.GET_OWNER_INFO_V2)
		{
			handleGetUserData(request, response);
		}
		else if(request.getActionId() == UserRequestSetting.GET_USER_FEEDBACK_QQGROUP_QRCODE)
		{
			parseUserFeedBackQRCode(request, response);
		}
		else if (request.getActionId() == UserRequestSetting.GET_JPUSH_BTAGS)
		{
			
			handleJpushTags(request, response);
		}
		else if (request.getActionId() == UserRequestSetting.QUERY_STAFF_PENDING_ORDER_NUMS)
		{
			handleStaffPendingOrderNums(request, response);
		}
		else if (request.getActionId() == UserRequestSetting.GET_AUTH_COMMUNITY_DB)
		{
			getCommunityData(request, response);
		}
		else if (request.getActionId() == UserRequestSetting.GET_MAIN_MENU_DB)
		{
			getMenuData(request, response);
		}
		else if (request.getActionId() == UserRequestSetting.MESSAGE_CENTER_DB)
		{
			getMessageData(request, response);
		}
		else if (request.getActionId() == UserRequestSetting.MESSAGE_DEL)
		{
			delMessageData(request, response);
		}
		else if (request.getActionId() == UserRequestSetting.MESSAGE_UPDATE_STATUS)
		{
			updateMessageReadStatu(request, response);
		}
		else if (request.getActionId() == UserRequestSetting.MESSAGE_NOT_READ_NUMS)
		{
			getMessageNotReadNums(request, response);
		}
		else if (request.getActionId() == UserRequestSetting.GET_MENU_BY_URL_DB)
		{
			queryMenuAndChildMenuByUrl(request, response);
		}
		else if(request.getActionId() == UserRequestSetting.GET_MENU_BY_ID_DB)
		{
			queryMenuAndChildMenuById(request, response);
		}
		else if(request.getActionId() == UserRequestSetting.GET_LEVEL2_MENU_BY_ID_DB)
		{
			queryLevel2MenuAndChildMenuById(request, response);
		}
		else if(request.getActionId() == UserRequestSetting.QUERY_LOCAL_CACHE_SIZE)
		{
			queryLocalCacheSize(request, response);
		}
		else if(request.getActionId() == UserRequestSetting.DELETE_LOCAL_CACHE)
		{
			deleteLocalCache(request, response);
		}
		else if(request.getActionId() == UserRequestSetting.DELETE_USER_FILL_DATA)
        {
			deleteUserFillData(request, response);
        }
		else if(request.getActionId() == UserRequestSetting.GET_USER_MENU_V2)
		{
			handleUserMenusV2(request, response);
		}
		else if(request.getActionId() == UserRequestSetting.QUERY_ALL_PENDING_MEUNS)
		{
			queryAllPendingMenus(request, response);
		}
		else if(request.getActionId() == UserRequestSetting.IS_EXIST_ANNUAL_REPORT_MENU)
		{
			isExistAnnualReportMenu(request, response);
		}
	}

	/**
	 * On success stores a fresh UserInfo holding the server's user id plus the typed username and
	 * password, then kills the app's ":webview" process. Request data only gates the parsing; the
	 * credentials come from getOtherData, which must then be a non-null HashMap.
	 */
	private void handleLoginData(IRequest request, IResponse response)
	{
		if(response.getResultCode() == 0)
		{
			String beforeUserId = UserInfoPreferences.getInstance().getUserId();
			UserInfo userInfo = new UserInfo();
			if(request.getRequestData() != null)
			{
				JSONObject dataObj = ((JSONObject)(response.getNetOriginalData())).optJSONObject("data");
				if(dataObj != null)
				{
					userInfo.userId = dataObj.optString("userId");
					// beforeUserId was read before setUserData below overwrites it. For example, a
					// stored "u1" and a returned "u2" clear the cached icon, so a new account does
					// not show the old avatar, while the same id keeps it.
					if(!userInfo.userId.equals(beforeUserId))
					{
						UserInfoPreferences.getInstance().setIco(null);
					}
				}

				HashMap<String, String> otherData = (HashMap<String, String>)request.getOtherData();
				if(otherData.containsKey("username"))
				{
					userInfo.inputAccount = otherData.get("username");
				}

				if(otherData.containsKey("password"))
				{
					userInfo.pwd = otherData.get("password");
				}
			}
			// This runs even when request data is null, passing a UserInfo with no fields assigned
			// here.
			UserInfoPreferences.getInstance().setUserData(userInfo);

			//关闭webview进程
			ActivityManager am = (ActivityManager) FrameworkInitializer.getContext().getSystemService(FrameworkInitializer.getContext().ACTIVITY_SERVICE);
			if(am != null)
			{
                try
				{
					String processName = FrameworkInitializer.getContext().getPackageName()+":webview";
					List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
					for(ActivityManager.RunningAppProcessInfo item : processInfos)
					{
						if(processName.equals(item.processName))
						{
							android.os.Process.killProcess(item.pid);
						}
					}
				}catch(Throwable e)
				{
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Groups contacts from the "data" array into a map keyed by one uppercase initial, or "#". Ids
	 * passed as an ArrayList in the request data mark matching contacts as selected. The result
	 * code is not checked, and a missing or empty array leaves result data unset.
	 */
	private void handleContactData(IRequest request, IResponse response)
	{
		JSONArray dataArr = ((JSONObject)(response.getNetOriginalData())).optJSONArray("data");
		if(dataArr != null && dataArr.length() > 0)
		{
			HashMap<String, ArrayList<ContactInfo>> contactList  = new HashMap<String, ArrayList<ContactInfo>>();

			ArrayList<String> hasSelectedIds = null;
			if(request != null && request.getRequestData() != null)
			{
				if(request.getRequestData() instanceof  ArrayList)
				{
					hasSelectedIds = (ArrayList<String>)request.getRequestData();
				}
			}

			for(int i=0; i<dataArr.length(); i++)
			{
				JSONObject content = dataArr.optJSONObject(i);
				ContactInfo item = new ContactInfo();
				item.contactID = content.optString("userId", "");
				item.name = content.optString("name", "");
				item.organId = content.optString("organId");
				item.phoneNumber = content.optString("tel", "");
				item.organName = content.optString("organName", "");

				String letter = "";
				if(!TextUtils.isEmpty(item.name) && item.name.length() > 0)
				{
					// The isEmpty check already rules out empty names, so substring(0, 1) cannot
					// go out of range. Only that first character is converted by FirstLetterUtils.
					letter = FirstLetterUtils.getFirstLetter(item.name.substring(0, 1));
				}

				if(TextUtils.isEmpty(letter))
				{
					item.firstAlpha = '#';
					letter = "#";
				}
				else
				{
					// The converted letter is cut to one character, uppercased and kept only if it
					// is an ASCII letter. For example, "z" becomes key "Z", while a digit or
					// symbol falls to "#". In every branch firstAlpha equals the map key's
					// character.
					letter = letter.substring(0, 1).toUpperCase();
					if(letter.matches("^[A-Za-z]+$"))
					{
						item.firstAlpha = letter.charAt(0);
					}
					else
					{
						item.firstAlpha = '#';
						letter = "#";
					}
				}

				if(hasSelectedIds != null)
				{
					item.hasSelected = hasSelectedIds.contains(item.contactID);
				}

				// Within each letter, contacts keep the server's order; the HashMap itself gives
				// no order between letters.
				if(contactList.containsKey(letter))
				{
					contactList.get(letter).add(item);
				}
				else
				{
					ArrayList<ContactInfo> contactListItem = new ArrayList<ContactInfo>();
					contactListItem.add(item);
					contactList.put(letter, contactListItem);
				}
			}

			response.setResultData(contactList);
		}
	}

	/**
	 * Maps each entry of "data" to a MessageInfo, for example "userid" to senderId and
	 * "createTime" to updateTime. It batch-inserts the whole list through MessageDbAdapter and
	 * returns that same list. The result code is not checked, and an absent or empty array writes
	 * nothing.
	 */
	private void handleMessageData(IRequest request, IResponse response)
	{
		if(((JSONObject)response.getNetOriginalData()).has("data"))
		{
			JSONArray jsonArr = ((JSONObject)response.getNetOriginalData()).optJSONArray("data");

			if(jsonArr != null && jsonArr.length() > 0)
			{
				ArrayList<MessageInfo> msgData = new ArrayList<MessageInfo>();
				for(int i=0; i<jsonArr.length(); i++)
				{
					MessageInfo item = new MessageInfo();
					JSONObject content = jsonArr.optJSONObject(i);
					item.msgId = content.optString("messageId");
					item.senderId = content.optString("userid");
					item.senderName = content.optString("sender");
					item.senderHeadImg = content.optString("usericon");
					item.title = content.optString("title");
					item.content = content.optString("message");
					item.groupId = content.optString("groupid");
					item.objectId = content.optString("objectid");
					item.isSupervise = content.optInt("isSupervise");
					item.type = content.optString("type");
					item.businessType = content.optInt("businesstype");
					item.updateTime = content.optString("createTime");

					msgData.add(item);
				}

				MessageDbAdapter dbAdapter = MessageDbAdapter.getInstance();
				dbAdapter.batchInsertMessage(msgData);

				response.setResultData(msgData);
			}
		}
	}

	/**
	 * Replaces the local community table with the server list. The table is emptied and the count
	 * reset to 0 before parsing, so a missing or empty "data" array leaves no communities and a
	 * count of 0.
	 */
	private void handleCommunityData(IRequest request, IResponse response)
	{
		CommunityDbAdapter db = CommunityDbAdapter.getInstance();
		db.deleteAll();
		UserInfoPreferences.getInstance().setCommunityCount(0);

		JSONArray dataArr = ((JSONObject)(response.getNetOriginalData())).optJSONArray("data");
		if(dataArr != null && dataArr.length() > 0)
		{
			List<CommunityInfo> datas = new ArrayList<CommunityInfo>();
			for(int i=0; i<dataArr.length(); i++)
			{
				JSONObject content = dataArr.optJSONObject(i);
				CommunityInfo item = new CommunityInfo();

				item.organId = content.optString("organId");
				item.name = content.optString("name");
				item.communityId = content.optString("communityId");
				item.pyName = content.optString("pySname");
				item.pyStart = content.optString("pyStart");

				datas.add(item);
			}
			// For example, three communities returned give a stored count of 3 and three inserted
			// rows, which getCommunityData later searches by name.
			UserInfoPreferences.getInstance().setCommunityCount(datas.size());
			db.batchInsert(datas);

			response.setResultData(datas);
		}
	}

	/**
	 * On success the "data" member is returned as a string for the caller.
	 */
	private void handleTelCaptchas(IRequest request, IResponse response)
	{
		if(response.getResultCode() == 0)
		{
			String code = ((JSONObject)response.getNetOriginalData()).optString("data");
			response.setResultData(code);
		}
	}


	/**
	 * Overlays the profile fields from "data" onto the UserInfo returned by UserInfoPreferences
	 * and saves it. Fields not assigned here keep the values that getUserInfo returned.
	 */
	private void handleGetUserData(IRequest request, IResponse response)
	{
		if(((JSONObject)response.getNetOriginalData()).has("data"))
		{
			JSONObject dataObj = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			if(dataObj != null)
			{
				UserInfo userInfo = UserInfoPreferences.getInstance().getUserInfo();
				userInfo.userId = dataObj.optString("userId");
				userInfo.organId = dataObj.optString("organId");
				userInfo.organName = dataObj.optString("organName");
				userInfo.organType = dataObj.optString("organType");
				userInfo.organCode = dataObj.optString("organCode");
				userInfo.jobCommunity = dataObj.optString("jobCommunity");
				userInfo.jobCommunityName = dataObj.optString("jobCommunityName");
				userInfo.jobNumber = dataObj.optString("jobNumber");
				userInfo.tel = dataObj.optString("tel");
				userInfo.name = dataObj.optString("name");
				userInfo.ico = dataObj.optString("ico");
				userInfo.email = dataObj.optString("email");
				userInfo.sex = dataObj.optString("sex");
				userInfo.token = dataObj.optString("accessToken");
				userInfo.deviceId = dataObj.optString("deviceId");
				userInfo.postName = dataObj.optString("postName");

				UserInfoPreferences.getInstance().setUserData(userInfo);

				// A missing job community, or the value "0", replaces the result code with -100.
				// Only when a community is present is DBHelper.getNewInstance called with the app
				// context.
				if(TextUtils.isEmpty(userInfo.jobCommunity) || "0".equals(userInfo.jobCommunity))
				{
					response.setResultCode(-100);
				}
				else
				{
					DBHelper.getNewInstance(FrameworkInitializer.getContext());
				}
			}
			else
			{
				// This is reached when "data" exists but is not a JSON object; a response without
				// "data" keeps its own code.
				response.setResultCode(-1);
			}

		}
	}

	/**
	 * 获取QQ群反馈二维码
	 */
	private void parseUserFeedBackQRCode(IRequest request, IResponse response)
	{
		// Builds one id/name pair per element of data.result, from "dictionaryId" and "value".
		// Whenever "data" is an object the result is a list, empty if "result" is missing or
		// empty. dataObj is reused as the loop variable once the array has been read.
		if(response.getResultCode() == 0)
		{
			JSONObject dataObj = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
			if(dataObj != null)
			{
				JSONArray resultArr = dataObj.optJSONArray("result");
				List<IdStringInfo> resultData = new ArrayList<IdStringInfo>();
				if(resultArr != null && resultArr.length() > 0)
				{
					for(int i=0; i<resultArr.length(); i++)
					{
						dataObj = resultArr.optJSONObject(i);
						IdStringInfo item = new IdStringInfo();
						item.id = dataObj.optString("dictionaryId");
						item.name = dataObj.optString("value");
						resultData.add(item);
					}
				}

				response.setResultData(resultData);
			}
		}
	}

	/**
	 * 获取极光标签
	 *
	 * @param request
	 * @param response
	 */
	private void handleJpushTags(IRequest request, IResponse response)
	{
		// On success the tags in data.tags are collected into a set, which drops duplicates, and
		// saved. A missing or empty tag array leaves the stored tags as they were. The chained
		// call requires "data" to be an object.
		if(response.getResultCode() == 0)
		{
			JSONArray tagJsonArray = ((JSONObject)response.getNetOriginalData()).optJSONObject("data").optJSONArray("tags");
			if(tagJsonArray != null && tagJsonArray.length() > 0)
			{
				HashSet<String> tagSet = new HashSet<>();
				for(int i=0; i<tagJsonArray.length(); i++)
				{
					tagSet.add(tagJsonArray.optString(i));
				}

				UserInfoPreferences.getInstance().setPushTags(tagSet);
			}
		}
		else
		{
			UserInfoPreferences.getInstance().getPushTags();
		}
	}

	/**
	 * Only the first non-null object in "data" is used. Its userId, "total" as count, workState
	 * and scoreLimit go into a map that becomes the result, then the loop stops. For example,
	 * [null, {"total": 5}] yields count 5, and optInt gives 0 for any absent number.
	 */
	private void handleStaffPendingOrderNums(IRequest request, IResponse response)
	{
		if(response.getResultCode() == 0)
		{
			JSONArray dataArr = ((JSONObject)response.getNetOriginalData()).optJSONArray("data");
			if(dataArr != null && dataArr.length() > 0)
			{
				for(int i=0; i<dataArr.length(); i++)
				{
					JSONObject itemObj = dataArr.optJSONObject(i);
					if(itemObj == null)
					{
						continue;
					}

					HashMap<String, Object> result = new HashMap<String, Object>();
					result.put("userId", itemObj.optString("userId"));
					result.put("count", itemObj.optInt("total"));
					result.put("workState", itemObj.optInt("workState"));
					result.put("scoreLimit", itemObj.optInt("scoreLimit"));
					response.setResultData(result);
					break;
				}
			}
		}
	}

	private void getCommunityData(IRequest request, IResponse response)
	{
		// Searches the stored communities by the request's search string and flags each hit. The
		// result code is always 0, and the data is returned even when null or empty.
		response.setResultCode(0);
		String searchContent = (String)request.getRequestData();
		String curOrganId = UserInfoPreferences.getInstance().getJobCommunityId();
	
		List<CommunityInfo> data = CommunityDbAdapter.getInstance().queryByName(searchContent);
		if(data != null && !data.isEmpty())
		{
			// 标记当前小区及之前选过的小区
			List<String> selectedIds = UserInfoPreferences.getInstance().getSelectedOrganIds();
			for(CommunityInfo item : data)
			{
				// hasSelected marks the community whose organId equals the current job community
				// id.
				if(TextUtils.equals(curOrganId, item.organId))
				{
					item.hasSelected = true;
				}

				if(selectedIds != null && !selectedIds.isEmpty())
				{
					for(String id : selectedIds)
					{
						// The flag is overwritten for each id until a match breaks the loop, so it
						// ends true only if some stored id matches. For example, ids [a, b] with
						// organId b give false, then true.
						item.hasBeSelectedBefored = TextUtils.equals(id, item.organId);
						if(item.hasBeSelectedBefored)
						{
							break;
						}
					}
				}
			}
		}

		response.setResultData(data);
	}

	private void getMenuData(IRequest request, IResponse response)
	{
		// Returns the menu rows in the order queryForSort gives; no network data is read.
		response.setResultCode(0);
		ArrayList<MenuInfo> tmp =  MenuDbAdapter.getInstance().queryForSort();

		response.setResultData(tmp);
	}

	private void getMessageData(IRequest request, IResponse response)
	{
		// Returns every stored message, including the rows written by handleMessageData's batch
		// insert.
		response.setResultCode(0);
		ArrayList<MessageInfo> tmp = MessageDbAdapter.getInstance().queryAll();

		response.setResultData(tmp);
	}

	private void delMessageData(IRequest request, IResponse response)
	{
		// With null request data the result code is left as it was. Otherwise a failed batch
		// delete gives -1 with a description.
		if(request.getRequestData() != null)
		{
			ArrayList<MessageInfo> delData = (ArrayList<MessageInfo>)request.getRequestData();

			boolean result = MessageDbAdapter.getInstance().batchDelete(delData);
			if(result)
			{
				response.setResultCode(0);
			}
			else
			{
				response.setResultCode(-1);
				response.setResultDesc("删除消息失败");
			}
		}
	}

	private void updateMessageReadStatu(IRequest request, IResponse response)
	{
		if(request.getRequestData() != null)
		{
			MessageInfo item = (MessageInfo)request.getRequestData();
			// A return of -1 from updateStatus counts as failure; any other value counts as
			// success.
			int result = MessageDbAdapter.getInstance().updateStatus(item);
			if(result != -1)
			{
				response.setResultCode(0);
			}
			else
			{
				response.setResultCode(-1);
			}
		}
	}

	private void getMessageNotReadNums(IRequest request, IResponse response)
	{
		response.setResultCode(0);
		// The unread count is returned as an Integer.
		int result = MessageDbAdapter.getInstance().getNotReadNums();
		response.setResultData(result);
	}

	private void queryMenuAndChildMenuByUrl(IRequest request, IResponse response)
	{
		// The code is 0 even when the request data is null, in which case no result data is set.
		response.setResultCode(0);
		if(request.getRequestData() != null)
		{
			response.setResultData(MenuDbAdapter.getInstance().queryMenuAndChildMenuByUrl((String)request.getRequestData()));
		}
	}

	private void queryMenuAndChildMenuById(IRequest request, IResponse response)
	{
		response.setResultCode(0);
		if(request.getRequestData() != null)
		{
			// The request data must be an Integer menu id, or the cast throws.
			response.setResultData(MenuDbAdapter.getInstance().queryMenuAndChildMenuById((Integer)request.getRequestData()));
		}
	}

	/**
	 * Builds a flat two-level list under the given parent. Each child group that has children of
	 * its own is added as a header entry (true), followed by those children (false); groups with
	 * no children are skipped. For example, parent 1 with groups A (a1, a2) and B (none) gives [A,
	 * a1, a2]. A null group list sets no result data.
	 */
	private void queryLevel2MenuAndChildMenuById(IRequest request, IResponse response)
	{
		response.setResultCode(0);
		if(request.getRequestData() != null)
		{
			List<Level2MenuInfo> menus = new ArrayList<Level2MenuInfo>();
			int parentId = (Integer)request.getRequestData();
			List<MenuInfo> groups = MenuDbAdapter.getInstance().queryByParentId(parentId);
			if(groups != null)
			{
				for(MenuInfo groupItem : groups)
				{
					List<MenuInfo> childs = MenuDbAdapter.getInstance().queryByParentId(groupItem.menuId);
					if(childs != null && !childs.isEmpty())
					{
						Level2MenuInfo group = new Level2MenuInfo(true, groupItem);
						menus.add(group);

						for(MenuInfo childItem : childs)
						{
							Level2MenuInfo child = new Level2MenuInfo(false, childItem);
							menus.add(child);
						}
					}
				}

				response.setResultData(menus);
			}
		}
	}

	/**
	 * Sums the byte sizes of six cache directories and reports them in megabytes with an "M"
	 * suffix. For example, 3,145,728 bytes is 3,145,728 / 1024 / 1024 = 3.0 before NumberOperUtils
	 * formats it.
	 */
	private void queryLocalCacheSize(IRequest request, IResponse response)
	{
		response.setResultCode(0);

		long beforeTime = 0;

		//apk缓存文件大小
		long apkPathSize = getTotalSizeByDir(new File(FilePathConst.getApkPath()), 0);

		//网络图片缓存文件大小
		long netImagePathSize = getTotalSizeByDir(new File(FilePathConst.getLoadImageCachePath()), 0);

		long logPathSize = getTotalSizeByDir(new File(FilePathConst.getLogPath()), 0);

		// beforeTime is 0 here too, so these directories are measured whole, like the first three.
		long compressImagePathSize = getTotalSizeByDir(new File(FilePathConst.getCompressImageCachePath()), beforeTime);

		//语音文件大小
		long voicePathSize = getTotalSizeByDir(new File(FilePathConst.getAudioPath()), beforeTime);

		//其他文件大小
		long otherFilePathSize = getTotalSizeByDir(new File(FilePathConst.getOtherFilePath()), beforeTime);

		//总计
		long totalSize = apkPathSize + netImagePathSize + voicePathSize + otherFilePathSize + compressImagePathSize + logPathSize;

		//单位换算
		String totalMb = NumberOperUtils.formatDoubleNumber(totalSize/1024.0/1024.0);
		response.setResultData(totalMb + "M");
	}

	/**
	 * Empties the same six directories that queryLocalCacheSize measures, then blanks
	 * template_entry_value in three tables. The database part matches deleteUserFillData.
	 */
	private void deleteLocalCache(IRequest request, IResponse response)
	{
		response.setResultCode(0);

		long beforeTime = 0;

		//apk缓存文件
		deleteFileByDir(new File(FilePathConst.getApkPath()), 0);

		//网络图片缓存文件
		deleteFileByDir(new File(FilePathConst.getLoadImageCachePath()), 0);

		deleteFileByDir(new File(FilePathConst.getLogPath()), 0);
		deleteFileByDir(new File(FilePathConst.getCompressImageCachePath()), beforeTime);
		//audio缓存文件
		deleteFileByDir(new File(FilePathConst.getAudioPath()), beforeTime);

		//其他文件
		deleteFileByDir(new File(FilePathConst.getOtherFilePath()), beforeTime);

		SQLiteDatabase db = DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
		try
		{
			db.beginTransaction();

			//清空templateEntryValue字段
			ContentValues templateEntryValue = new ContentValues();
			templateEntryValue.put("template_entry_value", "");
			db.update("tb_service_entry_info", templateEntryValue, null, null);

			//清空其他服务录入项的templateEntryValue字段
			ContentValues otherTemplateEntryValue = new ContentValues();
			otherTemplateEntryValue.put("template_entry_value", "");
			db.update("tb_other_service_entry_info", otherTemplateEntryValue, null, null);

			//清空orderActionFromInfo的templateEntryValue字段
			ContentValues orderActionFromEntryValue = new ContentValues();
			orderActionFromEntryValue.put("template_entry_value", "");
			db.update("tb_order_action_from_info", orderActionFromEntryValue, null, null);

			// If any update throws, the exception is only logged and setTransactionSuccessful is
			// skipped, so endTransaction rolls back all three updates together.
			db.setTransactionSuccessful();
		}
		catch(Exception E){
			Logger.d(E.getMessage());
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Recursively sums the file lengths under a path. With beforeTime 0 every file counts;
	 * otherwise only files last modified before that millisecond time count. A path that is
	 * neither a file nor a listable directory gives null from listFiles and contributes 0.
	 */
	private long getTotalSizeByDir(File file, long beforeTime)
	{
		long total = 0;
		if(file.isFile())
		{
			if(0 == beforeTime)
			{
				total = file.length();
			}
			else
			{
				long fileModifiedtime = file.lastModified();
				if(fileModifiedtime < beforeTime)
				{
					total = file.length();
				}
			}

		}
		else
		{
			File[] children = file.listFiles();
			total = 0;
			if(children != null && children.length > 0)
			{
				for(File child : children)
				{
					total += getTotalSizeByDir(child, beforeTime);
				}
			}
		}

		return total;
	}

	/**
	 * Recursively deletes the files under a path but never the directories themselves. With
	 * beforeTime 0 each file is deleted; otherwise only files modified before that time are
	 * deleted. For a file, listFiles returns null, so recursion ends there.
	 */
	private void deleteFileByDir(File file, long beforeTime)
	{
		if(file.isFile())
		{
			if(0 == beforeTime)
			{
				file.delete();
			}

			long fileModifiedtime = file.lastModified();
			if(fileModifiedtime < beforeTime)
			{
				file.delete();
			}
		}

		File[] children = file.listFiles();
		if(children != null && children.length > 0)
		{
			for(File child : children)
			{
				deleteFileByDir(child, beforeTime);
			}
		}
	}

	/**
	 * Blanks template_entry_value in every row of the three entry tables in one transaction,
	 * leaving the file caches alone; passing a null where clause to update targets all rows.
	 */
	private void deleteUserFillData(IRequest request, IResponse response)
	{
		response.setResultCode(0);

		SQLiteDatabase db = DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
		try
		{
			db.beginTransaction();

			//清空templateEntryValue字段
			ContentValues templateEntryValue = new ContentValues();
			templateEntryValue.put("template_entry_value", "");
			db.update("tb_service_entry_info", templateEntryValue, null, null);

			//清空其他服务录入项的templateEntryValue字段
			ContentValues otherTemplateEntryValue = new ContentValues();
			otherTemplateEntryValue.put("template_entry_value", "");
			db.update("tb_other_service_entry_info", otherTemplateEntryValue, null, null);

			//清空orderActionFromInfo的templateEntryValue字段
			ContentValues orderActionFromEntryValue = new ContentValues();
			orderActionFromEntryValue.put("template_entry_value", "");
			db.update("tb_order_action_from_info", orderActionFromEntryValue, null, null);

			db.setTransactionSuccessful();
		}
		catch(Exception E){
			Logger.d(E.getMessage());
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Rebuilds the local menu table from the server tree. The table and both menu flags are
	 * cleared first, so the parse below alone decides whether the flags become true again. The
	 * result is true when data.child is non-empty; otherwise the stored password is blanked and
	 * the result is false.
	 */
	private void handleUserMenusV2(IRequest request, IResponse response)
    {
        MenuDbAdapter.getInstance().delete();
        UserInfoPreferences.getInstance().setHasTransBackMenu(false);
        UserInfoPreferences.getInstance().setHasYkzMenu(false);
        JSONObject content = ((JSONObject)(response.getNetOriginalData())).optJSONObject("data");
        if(content != null)
        {
            JSONArray dataArr = content.optJSONArray("child");
            if(dataArr != null && dataArr.length() > 0)
            {
                OldMenusAdapterUtil oldMenusAdapter = new OldMenusAdapterUtil();
                // Only element 0 of data.child is used, and that node itself is not stored. Its
                // children become the level-0 menus, with menuTreeIds starting empty.
                analyzeMenuJsonArrayV2(dataArr.optJSONObject(0).optJSONArray("child"), "", 0, oldMenusAdapter);
                response.setResultData(true);
            }
            else
            {
            	UserInfoPreferences.getInstance().setPwd("");
                response.setResultData(false);
            }
        }
		else
		{
			UserInfoPreferences.getInstance().setPwd("");
			response.setResultData(false);
		}

        // When other data is present it must be a Boolean; true posts a CHANGE_COMMUNITY notice
        // through RedDotManager.
        if(request != null && request.getOtherData() != null && (Boolean)request.getOtherData())
        {
        	// 代表切换了小区
            NotiyUiInfo info = new NotiyUiInfo();
            info.serviceType = "CHANGE_COMMUNITY";
            RedDotManager.notifyNewNotice(info);
        }
    }

    /**
     * Walks the tree depth-first, inserting each menu before its children; a null or empty array
     * ends the recursion. menuTreeIds is the comma-joined path of ids from the top, so ids 10, 25
     * and 31 give "10", "10,25" and "10,25,31". Level-0 menus keep MenuInfo's default
     * parentMenuId, because parentResId is read only at deeper levels.
     */
    private void analyzeMenuJsonArrayV2(JSONArray dataArr, String menuTreeIds, int level, OldMenusAdapterUtil oldMenusAdapter)
    {
        if(dataArr != null && dataArr.length() > 0)
        {
            for(int i=0; i<dataArr.length(); i++)
            {
                JSONObject jsonItem = dataArr.optJSONObject(i);
                MenuInfo menuItem = new MenuInfo();
                menuItem.menuId = jsonItem.optInt("resId");
                menuItem.name = jsonItem.optString("resName");
                menuItem.icon = jsonItem.optString("icon");
                menuItem.linkType = jsonItem.optInt("linkType");
                menuItem.url = jsonItem.optString("url");
                menuItem.resCode = jsonItem.optString("resCode");
                if(level != 0)
                {
                    menuItem.parentMenuId = jsonItem.optInt("parentResId");
                }
                menuItem.orderNo = jsonItem.optInt("orderNo");
                menuItem.callUrl = jsonItem.optString("appPanelUrl");
                menuItem.menuTreeIds = menuTreeIds + (TextUtils.isEmpty(menuTreeIds) ? "" : (",")) + menuItem.menuId;
                menuItem.selectedIcon = jsonItem.optString("icon2");

                if(oldMenusAdapter != null)
                {
                    // The adapter sees the item and its level before the insert, so any change it
                    // makes to the item is what gets stored.
                    oldMenusAdapter.adapter(menuItem, level);
                }

                MenuDbAdapter.getInstance().inser(menuItem);

                // Each flag becomes true only if some menu anywhere in the new tree matches.
                if("RES_YKZ".equals(menuItem.resCode))
                {
                    UserInfoPreferences.getInstance().setHasYkzMenu(true);
                }

                if("/logistics/hospital/activity/back_task".equals(menuItem.url))
                {
                    UserInfoPreferences.getInstance().setHasTransBackMenu(true);
                }

                analyzeMenuJsonArrayV2(jsonItem.optJSONArray("child"), menuItem.menuTreeIds, level+1, oldMenusAdapter);
            }
        }
    }

    /**
     * Returns one pending-work menu per known page url. The urls follow the user's stored order,
     * with any of the seven fixed urls it lacks appended at the end. Urls with no stored menu are
     * dropped.
     */
    private void queryAllPendingMenus(IRequest request, IResponse response)
	{
		response.setResultCode(0);

		List<String> urls = UserInfoPreferences.getInstance().getPendingTypeSort();
		List<String> allUrls = new ArrayList<>(7);
		allUrls.add("/order/order/activity/pending_order_v2");
		allUrls.add("/order/patrol/activity/patrol_order");
		allUrls.add("/order/device/activity/device_order");
		allUrls.add("/order/apply/activity/apply_history");
		allUrls.add("/task/task/activity/my_task");
		allUrls.add("/lease/base/activity/lease_main");
		allUrls.add("/logistics/hospital/activity/hospital_main");

		// 判断本地数据是否为空
		if(urls == null || urls.isEmpty())
		{
			// With no stored order the fixed list's order is used.
			urls = allUrls;
		}
		else
		{
			for(String item : allUrls)
			{
				if(!urls.contains(item))
				{
					urls.add(item);
				}
			}
		}

		List<MenuInfo> result = new ArrayList<>(urls.size());
		for(String url : urls)
		{
			List<MenuInfo> menuInfos = MenuDbAdapter.getInstance().queryByMenuUrl(url);
			if(menuInfos != null && !menuInfos.isEmpty())
			{
				// 梳理代办菜单，筛选出正确的菜单
				MenuInfo resultItem = null;
				// For the approval url only a match whose callUrl is "1" counts, and the url is
				// dropped if none has it. Every other url takes its first match.
				if(TextUtils.equals("/order/apply/activity/apply_history", url))
				{
					for(MenuInfo item : menuInfos)
					{
						if("1".equals(item.callUrl))
						{
							resultItem = item;
							break;
						}
					}
				}
				else
				{
					resultItem = menuInfos.get(0);
				}

				if(resultItem != null)
				{
					// 根据URL地址替换为对应的fragment即可
					if("/order/order/activity/pending_order_v2".equals(url))
					{
						resultItem.url = "/order/order/fragment/pending_order_fragment_v2";
						resultItem.name = "报事报修";
					}
					else if("/order/patrol/activity/patrol_order".equals(url))
					{
						resultItem.url = "/order/patrol/fragment/patrol_order_fragment";
						resultItem.name = "巡更";
					}
					else if("/order/device/activity/device_order".equals(url))
					{
						resultItem.url = "/order/device/fragment/device_order_fragment";
						resultItem.name = "设备";
					}
					else if("/order/apply/activity/apply_history".equals(url))
					{
						resultItem.url = "/order/apply/fragment/apply_history";
						resultItem.name = "审批";
					}
					else if("/task/task/activity/my_task".equals(url))
					{
						resultItem.url = "/task/task/fragment/my_task";
						resultItem.name = "任务管理";
					}
					else if("/lease/base/activity/lease_main".equals(url))
					{
						resultItem.url = "/lease/task/fragment/my_pending_task";
						resultItem.name = "招商租赁";
					}
					else if("/logistics/hospital/activity/hospital_main".equals(url))
					{
						resultItem.url = "/logistics/hospital/fragment/all_tasks_fragment";
						resultItem.name = "医疗运送";
					}

					result.add(resultItem);
				}
			}
		}

		response.setResultData(result);
	}

	/**
	 * 判断数据库中是否存在年度报告菜单
	 *
	 * @param request
	 * @param response
	 */
	private void isExistAnnualReportMenu(IRequest request, IResponse response)
	{
		// Sets the first stored annual-summary menu as result data. Result data stays unset, with
		// code 0, when no such menu exists. It also stays unset when the mobile board menu exists
		// and the current page, given as request data, is the pending_v2 home fragment.
		response.setResultCode(0);
		List<MenuInfo> menuInfos = MenuDbAdapter.getInstance().queryByMenuUrl("/order/order/activity/annual_summary");
		String curPageUrl = (String)request.getRequestData();
		boolean isExistMobileBoard = MenuDbAdapter.getInstance().isExist("/base/statistics/fragment/mobile_board");

		if((isExistMobileBoard && "/base/home/fragment/pending_v2".equals(curPageUrl)) ||
				menuInfos == null || menuInfos.isEmpty())
		{
			return;
		}

		MenuInfo menuInfo = menuInfos.get(0);

		response.setResultData(menuInfo);
	}

	@Override
	protected boolean processHttpFail(IRequest request, IResponse response)
	{
		if(request.getActionId() == UserRequestSetting.GET_JPUSH_BTAGS)
		{
		}

		// The return value is always the base class's decision, for every action id.
		return super.processHttpFail(request, response);
	}
}
