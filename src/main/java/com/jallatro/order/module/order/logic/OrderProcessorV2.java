/*
 * Serves the order module's request actions from one processor, split into two kinds of handler.
 * Local handlers read or write the order cache through the *DbAdapter singletons and set the
 * result code themselves; these are mostly the _DB action ids plus the save and JSON-parsing
 * actions. Network handlers run once a server reply is in the response. They check its result
 * code, turn the JSON into models and often replace cached rows. The two kinds meet in the cache:
 * base info, submitted forms, track lists, action forms and service templates are stored raw by
 * network handlers and parsed later by local handlers, so a local query returns nothing until its
 * network counterpart has stored data. Drafts typed into entry and action forms are saved into
 * those same rows, and pending-order red points and counts are kept in step through RedDotManager
 * and OrderOperUtil.
 */
package com.jallatro.order.module.order.logic;

import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.NumberOperUtils;
import com.framework.template.model.CommonInputDataInfo;
import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.other.MaterielItemV2;
import com.framework.template.model.other.ServiceItemV2;
import com.framework.template.model.score.ScoreItem;
import com.framework.template.model.value.AttrValueA;
import com.framework.template.model.value.AttrValueB;
import com.framework.template.model.value.AttrValueM;
import com.framework.template.util.AnalyzeTemplateUtil;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.base.common.model.TypeInfo;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.owner.model.CommunityAreaInfo;
import com.jallatro.base.thridparty.notice.reddot.NotiyUiInfo;
import com.jallatro.base.thridparty.notice.reddot.RedDotManager;
import com.jallatro.base.utils.TimeUtil;
import com.jallatro.order.R;
import com.jallatro.order.module.device.model.DeviceInfo;
import com.jallatro.order.module.device.provider.DeviceDbAdapter;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.model.DictInfo;
import com.jallatro.order.module.order.model.HangTrackinfo;
import com.jallatro.order.module.order.model.OrderBaseInfoV2;
import com.jallatro.order.module.order.model.OrderInfoV2;
import com.jallatro.order.module.order.model.OrderPayMethodInfo;
import com.jallatro.order.module.order.model.OrderSreeningEntity;
import com.jallatro.order.module.order.model.OrderStatusTypeInfo;
import com.jallatro.order.module.order.model.OrderTrackInfoNew;
import com.jallatro.order.module.order.model.OrganInfo;
import com.jallatro.order.module.order.model.OrganPostsInfo;
import com.jallatro.order.module.order.model.PaidMaterielTypeInfo;
import com.jallatro.order.module.order.model.PaidServicesTypeInfo;
import com.jallatro.order.module.order.model.ReservePeriodInfo;
import com.jallatro.order.module.order.model.ScoreOrderInfo;
import com.jallatro.order.module.order.model.ScoreOrderReportDetailInfo;
import com.jallatro.order.module.order.model.ScoreTypeInfo;
import com.jallatro.order.module.order.model.ServiceSubTemplateInfoV2;
import com.jallatro.order.module.order.model.ServiceTemplateInfoV2;
import com.jallatro.order.module.order.model.Track;
import com.jallatro.order.module.order.model.WarpOrderActionFromInfoV2;
import com.jallatro.order.module.order.model.WarpOrderBaseInfoV2;
import com.jallatro.order.module.order.model.WarpOrderEntryInfoV2;
import com.jallatro.order.module.order.model.WarpOrderSubmitInfoV2;
import com.jallatro.order.module.order.model.WarpOrderTrackInfoV2;
import com.jallatro.order.module.order.model.WarpOtherServiceEntryInfo;
import com.jallatro.order.module.order.model.WarpServiceTemplateInfoV2;
import com.jallatro.order.module.order.provider.OrderActionFromDbAdapterV2;
import com.jallatro.order.module.order.provider.OrderBackLogDbAdapterV2;
import com.jallatro.order.module.order.provider.OrderBaseInfoDbAdapterV2;
import com.jallatro.order.module.order.provider.OrderEntryInfoDbAdapterV2;
import com.jallatro.order.module.order.provider.OrderServiceTemplateDbAdapterV2;
import com.jallatro.order.module.order.provider.OrderStatusTypeDbAdapter;
import com.jallatro.order.module.order.provider.OrderSubmitInfoDbAdapterV2;
import com.jallatro.order.module.order.provider.OrderTrackInfoDbAdapterV2;
import com.jallatro.order.module.order.provider.OtherServiceEntryInfoDbAdapter;
import com.jallatro.order.module.order.provider.UploadDbAdapter;
import com.jallatro.order.module.order.util.OrderOperUtil;
import com.jallatro.order.module.patrol.model.PatrolInspectCriteriaInfo;
import com.jallatro.order.module.patrol.model.PatrolRouteDetailInfo;
import com.jallatro.order.module.patrol.model.PatrolSpotItem;
import com.jallatro.order.module.patrol.provider.PatrolDbAdapter;
import com.jallatro.order.module.patrol.service.TimingTaskService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state of its own; everything a handler needs comes from the request, the
 * response or the shared adapters and preferences, so handlers can run for different orders
 * without interfering through fields.
 */
public class OrderProcessorV2 extends BaseProcessor {
    public static int ORDER_BE_DEALED_CODE = 10004;
	
    /**
     * Delegates to the base-class lookup keyed by this class and casts the result, so callers get
     * the shared processor instead of creating one.
     */
    public static OrderProcessorV2 getInstance(){
        return (OrderProcessorV2)getInstance(OrderProcessorV2.class);
    }
    
    /**
     * Binds the processor to OrderRequestSetting, whose action-id constants are the values
     * processBusiness compares against.
     */
    @Override
    protected Class<? extends RequestSetting> bindRequestSetting() {
        return OrderRequestSetting.class;
    }
    
    /**
     * Picks one handler per action id by comparing against each constant in turn; the first match
     * wins and an id with no branch leaves the response untouched. A new action therefore needs
     * both a constant in OrderRequestSetting and a branch here. A few handlers serve two ids,
     * which is why some conditions are joined with ||.
     */
    @Override
    protected void processBusiness(IRequest request, IResponse response) {
        if (request.getActionId() == OrderRequestSetting.QUERY_PENDING_ORDER_DB) {
            queryPendingOrderDb(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_PENDING_TYPE_DB) {
            queryPendingTypeDb(request, response);
        } else if (request.getActionId() == OrderRequestSetting.UPDATE_ORDER_CACHESTATUS_DB) {
            updateOrderCacheStatusDb(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_SERVICE_LIST_DB) {
            queryServiceListDb(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_SERV_FORMLIST_DB) {
            queryServFormListDb(request, response);
        } else if (request.getActionId() == OrderRequestSetting.SAVE_USER_DATA_FOR_INPUT) {
            saveUserDataForInput(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_TRACK_LIST_DB) {
        	handleQueryTrackListDB(request, response);
        } else if (request.getActionId() == OrderRequestSetting.UPDATE_ORDER_REDPOINT_DB) {
        	handleUpdateOrderRedPointDb(request, response);
        } else if (request.getActionId() == OrderRequestSetting.ORDER_BASE_INFO_DB) {
        	handleOrderBaseInfoDb(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_ORDER_DETAIL_DB) {
            handleQueryOrderDetailDb(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_ACTION_LIST_DB) {
            handleQueryActionListDb(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_ACTION_FORM_DB) {
            handleQueryActionFormDb(request, response);
        } else if (request.getActionId() == OrderRequestSetting.SAVE_USER_DATA_FOR_HANDLE) {
            saveUserDataForHandle(request, response);
        } else if (request.getActionId() == OrderRequestSetting.HANDLE_TEMPLATE_JSON_DATA) {
            handleTemplateJsonData(request, response);
        } else if (request.getActionId() == OrderRequestSetting.OTHER_SERVICE_FORM_DB) {
            handleOtherServiceFormDb(request, response);
        }  else if (request.getActionId() == OrderRequestSetting.SAVE_USERDATA_FOR_OTHER_SERVICE) {
            handleSaveUserDataForOther(request, response);
        }  else if (request.getActionId() == OrderRequestSetting.QUERY_PAY_DETAIL_LIST_DB) {
            handlePayDetailListDB(request, response);
        } else if (request.getActionId() == OrderRequestSetting.HANDLE_FEE_FROM_TRACK) {
            handleFeeFromTrack(request, response);
        } else if(request.getActionId() == OrderRequestSetting.QUERY_PENDING_ORDER) {
        	handlePendingOrder(request, response);
        } else if(request.getActionId() == OrderRequestSetting.QUERY_PENDING_ONE_ORDER) {
        	handlePendingOneOrder(request, response);
        } else if(request.getActionId() == OrderRequestSetting.QUERY_ALL_ORDER_LIST) {
        	handleQueryAllOrderList(request, response);
        } else if(request.getActionId() == OrderRequestSetting.NOTIFY_ORDER_LIST) {
        	handleNotifyOrderList(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_HANDLE_ORDER_LIST) {
            handleQueryHandleOrderList(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_ORDER_TYPE_LIST) {
            handleQueryOrderTypeList(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_SEARCH_ORDER_STATUS_LIST
        		|| request.getActionId() == OrderRequestSetting.QUERY_HANDLE_ORDER_STATUS_LIST) {
            // Search and handle status lists are parsed alike: pairs of resultCode and resultName
            // placed after a leading "全部" entry.
            handleQueryStatusList(request, response);
        } else if (request.getActionId() == OrderRequestSetting.GET_HOUSE_LIST) {
            handleGetHouseList(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_ORDER_BASE_INFO) {
            handleOrderBaseInfo(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_ORDER_DETAIL) {
            handleQueryOrderDetail(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_TRACK_LIST) {
            handleQueryTrackList(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_ACTION_FORMS) {
            handleQueryActionForms(request, response);
        } else if (request.getActionId() == OrderRequestSetting.HANDLE_ORDER
                || request.getActionId() == OrderRequestSetting.TRANSFER_ORDER) {
            // Handling and transferring share one cleanup that deletes every cached record kept
            // for the order once the server accepts the call.
            handleOrder(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_SERVICE_LIST) {
            handleQueryServiceList(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_SERV_FORMLIST
                || request.getActionId() == OrderRequestSetting.QUERY_SERV_FORMLIST_BY_DIFID) {
            // Both form-list variants store under templateInstId; the handler reads that key from
            // a JSON string or a HashMap, whichever the request carries.
            handleQueryServiceFormList(request, response);
        } else if (request.getActionId() == OrderRequestSetting.SUBMIT_ORDER) {
            handleSubmitOrder(request, response);
        } else if (request.getActionId() == OrderRequestSetting.BATCH_GET_ACTION_FORMS) {
            handleBatchGetActionForms(request, response);
        } else if (request.getActionId() == OrderRequestSetting.BATCH_GET_ORDER_BASE_INFO) {
            handleBatchGetOrderBaseInfo(request, response);
        } else if (request.getActionId() == OrderRequestSetting.BATCH_GET_ORDER_DETAIL) {
            handleBatchGetOrderDetail(request, response);
        } else if (request.getActionId() == OrderRequestSetting.BATCH_GET_TRACK_LIST) {
            handleBatchGetTrackList(request, response);
        } else if (request.getActionId() == OrderRequestSetting.AGENT_QUERY_SERVICE_LIST) {
            handleAgentQueryServiceList(request, response);
        } else if (request.getActionId() == OrderRequestSetting.AGENT_QUERY_SERV_FORMLIST) {
            handleAgentQueryServiceFormList(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_DICT_LIST) {
            handleQueryDictList(request, response);
        } else if (request.getActionId() == OrderRequestSetting.TEAMWORK_HANDLE_FINISH) {
            handleTeamWorkHandleFinish(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_DEVICE_REPORT_TEMPLATE) {
            handleQueryDeviceReportTemplate(request, response);
        } else if (request.getActionId() == OrderRequestSetting.GET_BESPEAK_OPTION) {
            handleGetBespeakOption(request, response);
        } else if (request.getActionId() == OrderRequestSetting.SWITCH_BUSI_TYPE) {
            handleSwitchBusiType(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_PAID_SERVICE_LIST) {
            handleQueryPaidServiceList(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_MATERIEL_LIST) {
            handleQueryMaterielList(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_PAY_DETAIL_LIST) {
            handleQueryPayDetailList(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_PAY_METHOD_LIST) {
            handleQueryPayMethodList(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_ORDER_PAY_STATUS) {
            handleQueryOrderPayStatus(request, response);
        }  else if (request.getActionId() == OrderRequestSetting.CREATE_PAY_QRCODE) {
            handleCreatePayQrcode(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_AREA_LIST) {
            handleQueryAreaList(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_SCORE_LIST) {
            handleScoreServiceList(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_USER_SCORE_ORDER_LIST) {
            handleUserScoreOrderList(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_USER_SCORE_ORDER_DETAIL) {
            handleUserScoreOrderDetail(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_USER_SCORE_ORDER_TOTAL) {
            handleUserScoreOrderTotal(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_ALL_ORGAN_INFO_BY_ORGANID) {
            handleAllOrganInfoByOrganId(request, response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_ORGAN_POSTS) {
            handleOragnPosts(request,response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_HANG_TRACK_INFO) {
            handleHangTrackInfo(request,response);
        } else if (request.getActionId() == OrderRequestSetting.QUERY_PENDING_ORDER_STATUS) {
			queryPendingOrderStataus(request, response);
		} else if(request.getActionId() == OrderRequestSetting.QUERY_PENDING_ORDER_STATUS_DB) {
			queryPendingOrderStatusDb(request, response);
		} else if(request.getActionId() == OrderRequestSetting.QUERY_PENDING_ORDER_TYPE_DB) {
			queryPendingOrderTypeDb(request, response);
		} else if(request.getActionId() == OrderRequestSetting.QUERY_PENDING_ORDER_BY_FILTER_DB) {
			queryPendingOrderByFilterBb(request, response);
		}
    }

	/**
	 * Returns pending orders from the local backlog cache, filtered by the "type" and "typeId"
	 * strings of the request map. The code is set to 0 before the null check, so a missing map
	 * still reports success, only with no data.
	 */
	private void queryPendingOrderDb(IRequest request, IResponse response) {
		response.setResultCode(0);
		@SuppressWarnings("unchecked")
		Map<String, String> params = (Map<String, String>)request.getRequestData();
        if (null == params) {
            return;
        }

		// The two filters are passed to the adapter as they are, including null when a key is
		// absent.
		String type = params.get("type");
		String typeId = params.get("typeId");
		ArrayList<OrderInfoV2> data = OrderBackLogDbAdapterV2.getInstance().query(type, typeId);
		response.setResultData(data);
	}
	
	/**
	 * Builds a map from each of the literal type values 1 and 2 to the screening entries the
	 * backlog adapter returns for it, so the caller gets both lists from one request.
	 */
	private void queryPendingTypeDb(IRequest request, IResponse response) {
		response.setResultCode(0);
        // Keys in the result map are these same integers, so a caller looks lists up with 1 or 2.
        int[] types = {1, 2};
        Map<Integer, ArrayList<OrderSreeningEntity>> map = new HashMap<>();
        for (int i = 0; i < types.length; i++) {
        	map.put(types[i], OrderBackLogDbAdapterV2.getInstance().queryOrderTypeList(types[i]));
        }
        response.setResultData(map);
	}
	
	/**
	 * Writes a cache flag onto the listed pending orders. Unlike the other local handlers it
	 * starts at -1 and turns to 0 only when the adapter reports success, so a request with no data
	 * stays a failure.
	 */
	private void updateOrderCacheStatusDb(IRequest request, IResponse response) {
		// -1 marks failure until the update below succeeds.
		response.setResultCode(-1);
        if (null != request.getRequestData()) {
        	@SuppressWarnings("unchecked")
    		Map<String, String> requestData = (Map<String, String>)request.getRequestData();
        	String orderIds = "";
        	String cache = "";
        	if (null != requestData) {
        		orderIds = requestData.get("serviceOrderIds");
        		cache = requestData.get("cache");
        	}
        	// serviceOrderIds travels as a single string and is handed to the adapter unchanged,
        	// so its separator format is whatever updateOrderCacheStatus expects.
        	boolean isOk = OrderBackLogDbAdapterV2.getInstance().updateOrderCacheStatus(orderIds, cache);
    		if (isOk) {
    			response.setResultCode(0);
    		}
        }
	}
	
	/**
	 * Rebuilds the service-template list from cache rows written by handleQueryServiceList, each
	 * row holding one template's raw JSON. The busiType array becomes the sub-template list.
	 * Unlike commonHandleServiceList, no single business type is pre-chosen here. An empty cache
	 * leaves the result unset.
	 */
	private void queryServiceListDb(IRequest request, IResponse response) {
		response.setResultCode(0);
		List<WarpServiceTemplateInfoV2> dataList = OrderServiceTemplateDbAdapterV2.getInstance().queryAll();
		if (null != dataList && dataList.size() > 0) {
			ArrayList<ServiceTemplateInfoV2> serviceList = new ArrayList<>();
			try {
				for (WarpServiceTemplateInfoV2 item : dataList) {
					// A JSONException in any row jumps to the catch below, after the loop, so one
					// bad row means no list is delivered at all, not a shorter list.
					JSONObject iObj = new JSONObject(item.serviceTemplateListJsonInfo);
					ServiceTemplateInfoV2 serviceItem = new ServiceTemplateInfoV2();
					serviceItem.templateInstId = iObj.optString("templateInstId");
					serviceItem.templateDifId = iObj.optString("templateDifId");
					serviceItem.aliasName = iObj.optString("aliasName");
					serviceItem.aliasIcon = iObj.optString("aliasIcon");
					serviceItem.templateId = iObj.optString("templateId");
					serviceItem.templateName = iObj.optString("templateName");
					serviceItem.isBespeak = iObj.optInt("isBespeak");
                    serviceItem.categoryId = iObj.optInt("categoryId");
					JSONArray busiTypeArr = iObj.optJSONArray("busiType");
					if (null != busiTypeArr && busiTypeArr.length() > 0) {
						serviceItem.subTemplateInfoV2s = new ArrayList<>();
						for (int i = 0; i < busiTypeArr.length(); i++) {
							JSONObject bObj = busiTypeArr.optJSONObject(i);
							if (null != bObj) {
								ServiceSubTemplateInfoV2 subItem = new ServiceSubTemplateInfoV2();
								subItem.busiName = bObj.optString("busiName");
								subItem.busiCode = bObj.optString("busiCode");
								subItem.busiTypeId = bObj.optString("busiTypeId");	
								serviceItem.subTemplateInfoV2s.add(subItem);
							}
						}
					}
					serviceList.add(serviceItem);
				}
				// Result data is set only after every row parsed.
				response.setResultData(serviceList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the entry form for a service template: the cached template body, the user's saved
	 * draft and any still-valid booking choices. The response map may hold busiTypeId,
	 * bespeakDate, bespeakTimes and formList. Any key can be missing, so callers must check each
	 * one.
	 */
	private void queryServFormListDb(IRequest request, IResponse response) {
		response.setResultCode(0);
        if (null == request.getRequestData()) {
            return;
        }
	    
	    @SuppressWarnings("unchecked")
        HashMap<String,String> requestData =(HashMap<String,String>)request.getRequestData();
        String templateInstId = requestData.get("templateInstId");
        
		if (TextUtils.isEmpty(templateInstId)) {
			return;
		}
		
		// The template body comes from the row handleQueryServiceFormList stores; without it there
		// is nothing to render and no result is set.
		WarpOrderEntryInfoV2 templateInfo = OrderEntryInfoDbAdapterV2.getInstance().queryOneByTemplateInstId(templateInstId);
		if (null == templateInfo || TextUtils.isEmpty(templateInfo.templateDetailJson)) {
		    return;
		}
		
		// With an instId the draft lives under "templateInstId-instId", the same key
		// saveUserDataForInput writes. Only its entry values and selections are laid over the base
		// template; the template body itself still comes from the plain row.
		String instId = requestData.get("instId");
        if (!TextUtils.isEmpty(instId)) {
            // Example: templateInstId "T" and instId "9" make the lookup key "T-9".
            templateInstId += "-" + instId;
            WarpOrderEntryInfoV2 rectify = OrderEntryInfoDbAdapterV2.getInstance().queryOneByTemplateInstId(templateInstId);
            if (null != rectify) {
                templateInfo.templateEntryValueJson = rectify.templateEntryValueJson;
                templateInfo.selectedBusiTypeId = rectify.selectedBusiTypeId;
                templateInfo.selectedDate = rectify.selectedDate;
                templateInfo.selectedTimes = rectify.selectedTimes;
            }
        }
		
		Map<String, Object> responseData = new HashMap<>();
		// A blank stored business type is left out, so the caller falls back to its own default.
		if (!TextUtils.isEmpty(templateInfo.selectedBusiTypeId)) {
			responseData.put("busiTypeId", templateInfo.selectedBusiTypeId);
		}
		long selectedDateStamp = 0;
		// A booked date is offered again only if its timestamp is not earlier than now; a past
		// date is dropped.
		if (!TextUtils.isEmpty(templateInfo.selectedDate)) {
			long currentStamp = TimeUtil.getCurrentTimeStamps();
			selectedDateStamp =TimeUtil.strToTimestamps(templateInfo.selectedDate);
			if (selectedDateStamp >= currentStamp) {
				responseData.put("bespeakDate", templateInfo.selectedDate);
			}
		}
		// The time slot depends on bespeakDate having survived the check above, so a past date
		// also drops its slot.
		if (!TextUtils.isEmpty(templateInfo.selectedTimes) && responseData.containsKey("bespeakDate")) {
			try {
				JSONObject bespeakTimesObj = new JSONObject(templateInfo.selectedTimes);
				ReservePeriodInfo timeInfo = new ReservePeriodInfo();
				timeInfo.startTime = bespeakTimesObj.optLong("startTime");
				timeInfo.endTime = bespeakTimesObj.optLong("endTime");
				// endTime is an offset added to the day's timestamp and compared with
				// System.currentTimeMillis, so both are handled as milliseconds. Example: a day
				// stamp D and an endTime of 64,800,000 keep the slot until D + 64,800,000.
				long endTime = selectedDateStamp + timeInfo.endTime;
				if (System.currentTimeMillis() <= endTime) {
					timeInfo.code = bespeakTimesObj.optString("code");
					timeInfo.name = bespeakTimesObj.optString("name");
					responseData.put("bespeakTimes", timeInfo);
				}
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}
		try {
            // Stored entry values are applied over the template widgets; an empty draft passes
            // null, so only template defaults show.
            ArrayList<TemplateViewInfo> templateList = AnalyzeTemplateUtil.parsedViewJson(
                    new JSONArray(templateInfo.templateDetailJson), 
                    TextUtils.isEmpty(templateInfo.templateEntryValueJson) ? null : new JSONArray(templateInfo.templateEntryValueJson));
            // When the request names equipment, the equipment widget and the two text widgets with
            // matching attrCodes are filled from the request.
            if (requestData.containsKey("equipment") && templateList != null) {// 巡检设备表单
                String equipment = requestData.get("equipment");
                String equipmentName = requestData.get("equipmentName");
                String equipmentPositon = requestData.get("equipmentPositon");
                for (TemplateViewInfo info : templateList) {
                    if ("equipment".equals(info.widgetType)) {
                        // The equipment id is only filled when the widget holds no id yet, so a
                        // value saved in the draft is kept; an existing value is read as
                        // AttrValueA.
                        if (info.attrValue == null || TextUtils.isEmpty(((AttrValueA)info.attrValue).id)) {
                            info.attrValue = new AttrValueA(equipment);
                        }
                    } else if ("text".equals(info.widgetType) && !TextUtils.isEmpty(info.attrCode)) {
                        // The text fields are always overwritten with the request's values, unlike
                        // the equipment id above.
                        if ("equipmentName".equals(info.attrCode)) {// 设备描述
                            info.attrValue = new AttrValueA(equipmentName);
                        } else if ("equipmentPositon".equals(info.attrCode)) {// 存放位置
                            info.attrValue = new AttrValueA(equipmentPositon);
                        }
                    }
                }
            }
            responseData.put("formList", templateList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		// The map is set even when template parsing failed, so a caller can get the booking keys
		// without formList.
		response.setResultData(responseData);
	}
	
	/**
	 * Saves what the user typed into a service entry form as a draft, along with the chosen
	 * business type, booking date and slot. It is keyed like queryServFormListDb, so that handler
	 * can restore it. The insert-or-update keeps one row per key.
	 */
	private void saveUserDataForInput(IRequest request, IResponse response) {
		response.setResultCode(0);
        if (null == request.getRequestData()) {
            return;
        }
	    
	    @SuppressWarnings("unchecked")
        Map<String, Object> requestData = (Map<String, Object>)request.getRequestData();
        String templateInstId = (String)requestData.get("templateInstId");
        String busiTypeId = (String)requestData.get("busiTypeId");
        String selectedDate = (String)requestData.get("bespeakDate");
        String bespeakTimesCode = (String)requestData.get("bespeakTimesCode");
        String instId = (String)requestData.get("instId");
        
		@SuppressWarnings("unchecked")
		List<CommonInputDataInfo> datas = (List<CommonInputDataInfo>)requestData.get("formList");
		// The typed widgets are serialized before the key check; a null array is stored as an
		// empty string, which the reader treats as no draft.
		JSONArray dataArr = AnalyzeTemplateUtil.handleUserInputDataForJson(datas);
		
		// Without a template id there is no key to save under, so nothing is written.
		if (TextUtils.isEmpty(templateInstId)) {
			return;
		}
		WarpOrderEntryInfoV2 value =  new WarpOrderEntryInfoV2();
		// The "-instId" suffix keeps a draft for one instance apart from the plain template draft.
		if (TextUtils.isEmpty(instId)) {
            value.templateInstId = templateInstId;
        } else {
            value.templateInstId = templateInstId + "-" + instId;
        }
		value.selectedBusiTypeId = busiTypeId;
		value.templateEntryValueJson = (dataArr == null ? "" : dataArr.toString());
		value.selectedDate = selectedDate;
		// The slot is stored as given; queryServFormListDb later parses it as a JSON object with
		// startTime, endTime, code and name, and quietly skips it if it is not.
		value.selectedTimes = bespeakTimesCode;
		
		// Existence is checked on the same key that was just built, so drafts with and without
		// instId never overwrite each other.
		if (OrderEntryInfoDbAdapterV2.getInstance().isExistByInstid(value.templateInstId)) {
			OrderEntryInfoDbAdapterV2.getInstance().updateTemplateDetailByInstid(value);
		} else {
			OrderEntryInfoDbAdapterV2.getInstance().insert(value);
		}
	}
	
	/**
	 * Turns the cached track JSON of one order into a flat list of Track rows for a timeline: each
	 * node row is followed by its task rows. Dates arrive as millisecond strings and are shown as
	 * MM-dd and HH:mm. The hasLine flags tell the view where a connecting line is drawn below a
	 * row.
	 */
	private void handleQueryTrackListDB(IRequest request, IResponse response) {
	    response.setResultCode(0);
        String orderId = (String) request.getRequestData();
        // The request data is the plain order id string; the cache row is written by
        // handleQueryTrackList or handleBatchGetTrackList.
        WarpOrderTrackInfoV2 infoV2 = OrderTrackInfoDbAdapterV2.getInstance().queryOne(orderId);
        if (null == infoV2 || TextUtils.isEmpty(infoV2.orderTrackInfo)) {
            return;
        }
        
        SimpleDateFormat sdfMinute = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdfDay = new SimpleDateFormat("MM-dd");
        SimpleDateFormat ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            JSONArray dataArr = new JSONArray(infoV2.orderTrackInfo);
            ArrayList<OrderTrackInfoNew> trackInfoNewList = new ArrayList<OrderTrackInfoNew>();
            if (null != dataArr && dataArr.length() > 0) {
            	for (int i = 0; i < dataArr.length(); i++) {
                    OrderTrackInfoNew trackInfoNew = OrderTrackInfoNew.fromJson(dataArr.optJSONObject(i));
                    // A node is hidden only when all three match: trackCode NODE_DS_RECALL,
                    // trackStatus "1" and opUserType "2"; any other node is kept.
                    if (trackInfoNew == null || !"NODE_DS_RECALL".equals(trackInfoNew.trackCode) || !"1".equals(trackInfoNew.trackStatus)
                            || !"2".equals(trackInfoNew.opUserType)) {
                        trackInfoNewList.add(trackInfoNew);
                    }
                }
            }
            
            ArrayList<Track> tracks = new ArrayList<>();
            for (int i = 0; i < trackInfoNewList.size(); i++) {
            	OrderTrackInfoNew trackInfoNew = trackInfoNewList.get(i);
                Track track = new Track();
                // Node rows carry group type "track" and task rows "task", so the view can style
                // the two kinds apart.
                track.trackGroupType = "track";
                track.trackType = trackInfoNew.trackCode;
                track.trackTypeName = trackInfoNew.trackName;
                track.trackTime = trackInfoNew.createDate;
                // createDate goes through Long.valueOf, so it must hold epoch milliseconds as
                // digits.
                if (!TextUtils.isEmpty(trackInfoNew.createDate)) {
	                track.trackTimeDays = sdfDay.format(new Date(Long.valueOf(trackInfoNew.createDate)));
	                track.trackTimeMinutes = sdfMinute.format(new Date(Long.valueOf(trackInfoNew.createDate)));
                }
	            track.trackInfoNew = trackInfoNew;

	            // The node row is added before its tasks so the flat list keeps node-then-tasks
	            // order.
	            tracks.add(track);
	            // 当前节点的任务大小
	            if (trackInfoNew.tasks.size() > 0) {
	            	//在追踪行下增加各种任务
                    for (int j = 0; j < trackInfoNew.tasks.size(); j++) {
                        Track task = new Track();
                        task.trackGroupType = "task";
                        task.trackType = trackInfoNew.tasks.get(j).taskCode;
                        task.trackTypeName = trackInfoNew.tasks.get(j).taskName;
                        task.trackTime = trackInfoNew.tasks.get(j).handleDate;
                        if (!TextUtils.isEmpty(trackInfoNew.tasks.get(j).handleDate)) {
	                        task.trackTimeDays = sdfDay.format(new Date(Long.valueOf(trackInfoNew.tasks.get(j).handleDate)));
	                        task.trackTimeMinutes = sdfMinute.format(new Date(Long.valueOf(trackInfoNew.tasks.get(j).handleDate)));
                        }
                        // Only the detail block that matches the task code is copied onto the row;
                        // other tasks carry just code, name and time.
                        if ("ACTION_SUP".equals(trackInfoNew.tasks.get(j).taskCode)) { // 督办
                        	task.supinfo = trackInfoNew.tasks.get(j).supinfo;
                        } else if ("ACTION_FORWARD".equals(trackInfoNew.tasks.get(j).taskCode)) { // 转派
                        	task.rotateinfo = trackInfoNew.tasks.get(j).rotateinfo;
                        } else if ("ACTION_HANG".equals(trackInfoNew.tasks.get(j).taskCode)) { // 挂起
                        	// hanginfo is the same object held by the task, so rewriting its times
                        	// here also changes them inside trackInfoNew. Each time field is
                        	// turned from millisecond digits into yyyy-MM-dd HH:mm.
                        	task.hanginfo = trackInfoNew.tasks.get(j).hanginfo;
                            if (task.hanginfo != null) {
                                if (!TextUtils.isEmpty(task.hanginfo.factRelieveHang)) {
                                	task.hanginfo.factRelieveHang = ymdhm.format(new Date(Long.valueOf( task.hanginfo.factRelieveHang )));
                                }
                                if (!TextUtils.isEmpty(task.hanginfo.planrelievetime)) {
                                	task.hanginfo.planrelievetime = ymdhm.format(new Date(Long.valueOf( task.hanginfo.planrelievetime )));
                                }
                                if (!TextUtils.isEmpty(task.hanginfo.hangtime)) {
                                	task.hanginfo.hangtime = ymdhm.format(new Date(Long.valueOf( task.hanginfo.hangtime )));
                                }
                                if (!TextUtils.isEmpty(task.hanginfo.hangCheckDate)) {
                                	task.hanginfo.hangCheckDate = ymdhm.format(new Date(Long.valueOf( task.hanginfo.hangCheckDate )));
                                }
                            }
                        } else if ("ACTION_FORCE_CLOSE".equals(trackInfoNew.tasks.get(j).taskCode)) { // 强制终止
                            task.closeinfo = trackInfoNew.tasks.get(j).closeinfo;
                        } else if ("ACTION_COMMENT".equals(trackInfoNew.tasks.get(j).taskCode)) { // 批注
                            task.comment = trackInfoNew.tasks.get(j).comment;
                        }  else if ("ACTION_URGENT".equals(trackInfoNew.tasks.get(j).taskCode)) { // 处理时效
                            task.urgentinfo = trackInfoNew.tasks.get(j).urgentinfo;
                        }else if ("ACTION_NOTIFY".equals(trackInfoNew.tasks.get(j).taskCode)
                                || "ACTION_NOTIFY_OLD".equals(trackInfoNew.tasks.get(j).taskCode)) { // 短信通知
                        	task.notifyMsgInfo = trackInfoNew.tasks.get(j).notifyMsgInfo;
                            // A notify task with no message is left out of the list. If it was the
                            // node's last task, the line flag moves to the row added last, since
                            // that row now closes the group.
                            if (task.notifyMsgInfo == null) {
                                if (j == trackInfoNew.tasks.size() - 1) {
                                    if (tracks.size() > 0)
                                        tracks.get(tracks.size() - 1).hasLine = 1;
                                }
                                continue;
                            }
                        }
	                    // Within a node only the last task gets hasLine 1 and earlier ones 0.
	                    // Example: tasks t1, t2 give t1=0 and t2=1.
	                    if (j == trackInfoNew.tasks.size() - 1) {
	                        task.hasLine = 1;
	                    } else {
	                        task.hasLine = 0;
	                    }
	                    tracks.add(task);
                    }
	            } else {
	            	//如果没有任务,则在当前追踪下增加一条线
	                track.hasLine = 1;
	            }
            }
            // The very last row never draws a line below it, whatever the loop set.
            if (!tracks.isEmpty()) {
                tracks.get(tracks.size() - 1).hasLine = 0;
            }
            response.setResultData(tracks);
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Clears the red point of one cached pending order and tells RedDotManager so badge counts
	 * update. Nothing is written or notified when the order is not cached or its point is already
	 * clear.
	 */
	private void handleUpdateOrderRedPointDb(IRequest request, IResponse response) {
		response.setResultCode(0);
        String orderId = (String) request.getRequestData();
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        OrderInfoV2 orderInfo = OrderBackLogDbAdapterV2.getInstance().queryOne(orderId);
        // The check avoids a database write and a notice when nothing changes.
        if (null != orderInfo && orderInfo.hasRedPoint) {
            orderInfo.hasRedPoint = false;
            OrderBackLogDbAdapterV2.getInstance().updateRedPoint(orderInfo);
            // The notice type "pending_order_local" carries the order id in serviceId.
            NotiyUiInfo info = new NotiyUiInfo("pending_order_local");
            info.serviceId = orderId;
            RedDotManager.notifyNewNoticeForOrder(info);
        }
	}
	
	/**
	 * Loads one order's cached base info, stored by handleOrderBaseInfo or
	 * handleBatchGetOrderBaseInfo, into an OrderBaseInfoV2. On the way it records this order as
	 * the current one in CommonPreferences.
	 */
	private void handleOrderBaseInfoDb(IRequest request, IResponse response) {
		response.setResultCode(0);
        String orderId = (String) request.getRequestData();
        if (TextUtils.isEmpty(orderId)) {
            return;
        }

        WarpOrderBaseInfoV2 dbInfo = OrderBaseInfoDbAdapterV2.getInstance().queryOne(orderId);
        if (null != dbInfo) {
        	OrderBaseInfoV2 baseInfo = new OrderBaseInfoV2();
        	baseInfo.serviceOrderId = dbInfo.orderId;
        	baseInfo.organId = dbInfo.organId;
        	baseInfo.categoryId = dbInfo.categoryId;
        	baseInfo.templateType = dbInfo.orderTemplateType;
        	baseInfo.busiTypeCode = dbInfo.orderBusiType;
        	baseInfo.trackId = dbInfo.orderTrackId;
        	// The preferences are written before the stored JSON is parsed, so they are updated
        	// even when parsing fails.
        	CommonPreferences.getInstance().setOrderId(baseInfo.serviceOrderId);
        	CommonPreferences.getInstance().setOrderCommunityId(baseInfo.organId);
        	CommonPreferences.getInstance().setOrderBusiType(baseInfo.busiTypeCode);
        	CommonPreferences.getInstance().setOrderTrackId(baseInfo.trackId);
        	
            try {
                // The rest of the fields come from the full server JSON kept in the row. If
                // parsing fails, the result still carries the column fields set above.
                JSONObject baseObj = new JSONObject(dbInfo.orderBaseInfo);
                baseInfo.resultCodeName = baseObj.optString("resultCodeName");
                baseInfo.busiTypeName = baseObj.optString("busiTypeName");
                baseInfo.urgentLevel = baseObj.optInt("urgentLevel");
                baseInfo.supflag = baseObj.optInt("supflag");
                baseInfo.suptype = baseObj.optString("suptype");
        		
                baseInfo.houseInfo = baseObj.optString("houseInfo");
                baseInfo.houseId = baseObj.optString("houseId");
                baseInfo.organName = baseObj.optString("organName");
                baseInfo.transportTypeId = baseObj.optInt("transportTypeId");
                baseInfo.contactName = baseObj.optString("contactName");
                baseInfo.contactTel = baseObj.optString("contactTel");
                baseInfo.resultCode = baseObj.optString("resultCode");
                baseInfo.templateInstName = baseObj.optString("templateInstName");
                // createDate is formatted without year or seconds for display.
                baseInfo.createDate = TimeUtil.formatTimeNoYearNoSecond(baseObj.optLong("createDate"));
                baseInfo.companyName = baseObj.optString("companyName");
                baseInfo.hangStatus = baseObj.optInt("hangStatus");
                baseInfo.dealClass = baseObj.optInt("dealClass");
                baseInfo.overTimeConf = baseObj.optString("overTimeConf");
                baseInfo.trackBeginTime = baseObj.optLong("trackBeginTime");
                baseInfo.hangConsumeTime = baseObj.optInt("hangConsumeTime");
                baseInfo.scoreFlag = baseObj.optInt("scoreFlag");
                baseInfo.noteName = baseObj.optString("noteName");
                baseInfo.hangTrackFlag = baseObj.optInt("hangTrackFlag");
                baseInfo.otherSystem = baseObj.optInt("otherSystem");
            } catch (Exception e) {
                e.printStackTrace();
            }
            response.setResultData(baseInfo);
        }
	}
	
	/**
	 * Reads the submitted form saved for an order by handleQueryOrderDetail or
	 * handleBatchGetOrderDetail and parses it without entry values, since submitted content is
	 * already in the form JSON.
	 */
	private void handleQueryOrderDetailDb(IRequest request, IResponse response) {
		response.setResultCode(0);
        String orderId = (String)request.getRequestData();
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        WarpOrderSubmitInfoV2 submitInfo = OrderSubmitInfoDbAdapterV2.getInstance().queryOne(orderId);
        if (null == submitInfo || TextUtils.isEmpty(submitInfo.orderSubmitInfo)) {
            return;
        }
        try {
            // The single-argument parse applies no draft values, unlike the entry and action form
            // readers.
            ArrayList<TemplateViewInfo> templateViewInfos = AnalyzeTemplateUtil.parsedViewJson(new JSONArray(submitInfo.orderSubmitInfo));
            response.setResultData(templateViewInfos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Returns the cached action rows of one order as stored by the action-form handlers, without
	 * parsing their forms. The request data must be a HashMap; its serviceOrderId is required.
	 */
	private void handleQueryActionListDb(IRequest request, IResponse response) {
		response.setResultCode(0);
		@SuppressWarnings("unchecked")
        HashMap<String, String> requestData = (HashMap<String, String>)request.getRequestData();
		// requestData is used without a null check, so the caller must always pass the map.
		String orderId = requestData.get("serviceOrderId");
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        List<WarpOrderActionFromInfoV2> actionList = OrderActionFromDbAdapterV2.getInstance().queryActionListByOrderId(orderId);
        response.setResultData(actionList);
	}
	
	/**
	 * Builds one action's form for an order from its cached template plus any draft the user
	 * saved. Needs both serviceOrderId and actionCode; with either missing, or no cached form, no
	 * result is set.
	 */
	private void handleQueryActionFormDb(IRequest request, IResponse response) {
		response.setResultCode(0);
        if (null == request.getRequestData()) {
            return;
        }
        @SuppressWarnings("unchecked")
        HashMap<String,String> requestData = (HashMap<String,String>)request.getRequestData();
        String serviceOrderId = requestData.get("serviceOrderId");
        String actionCode = requestData.get("actionCode");
        String scoreFlag = requestData.get("scoreFlag");
        if (TextUtils.isEmpty(serviceOrderId) || TextUtils.isEmpty(actionCode)) {
            return;
        }
        WarpOrderActionFromInfoV2 formInfo = OrderActionFromDbAdapterV2.getInstance().queryFormByAction(serviceOrderId, actionCode);
        if (null == formInfo || TextUtils.isEmpty(formInfo.templateFromList)) {
            return;
        }
        try {
            // Draft values saved by saveUserDataForHandle are laid over the form; an empty draft
            // passes null.
            ArrayList<TemplateViewInfo> templateList = AnalyzeTemplateUtil.parsedViewJson(new JSONArray(formInfo.templateFromList),
                    TextUtils.isEmpty(formInfo.templateEntryValue) ? null : new JSONArray(formInfo.templateEntryValue));
            // For ACTION_FORWARD with a scoreFlag above zero, the first handler_radio widget is
            // flagged through otherData. scoreFlag goes through Integer.valueOf only after the
            // actionCode check passes, so it must be numeric for forward actions.
            if("ACTION_FORWARD".equals(actionCode) && Integer.valueOf(scoreFlag) > 0 && templateList != null && !templateList.isEmpty()) {
            	for(TemplateViewInfo item : templateList) {
            		if("handler_radio".equals(item.widgetType)) {
            			item.otherData = true;
            			break;
            		}
            	}
            }
            response.setResultData(templateList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Saves what the user typed into an action form as a draft on the cached action row, so
	 * handleQueryActionFormDb can restore it. An empty form list writes nothing.
	 */
	private void saveUserDataForHandle(IRequest request, IResponse response) {
	    response.setResultCode(0);
        if (null == request.getRequestData()) {
            return;
        }
        @SuppressWarnings("unchecked")
        HashMap<String, Object> requestData = (HashMap<String, Object>)request.getRequestData();
        String serviceOrderId = (String)requestData.get("serviceOrderId");
        String actionCode = (String)requestData.get("actionCode");
        
        @SuppressWarnings("unchecked")
        List<CommonInputDataInfo> datas = (List<CommonInputDataInfo>)requestData.get("formList");
        
        // An empty list is skipped on purpose, so opening and leaving a form without input does
        // not wipe an earlier draft.
        if (TextUtils.isEmpty(serviceOrderId) || TextUtils.isEmpty(actionCode) || null == datas || datas.size() <= 0) {
            return;
        }
        WarpOrderActionFromInfoV2 updateInfo = new WarpOrderActionFromInfoV2();
        updateInfo.orderId = serviceOrderId;
        updateInfo.actionCode = actionCode;
        updateInfo.templateEntryValue = AnalyzeTemplateUtil.handleUserInputDataForJson(datas).toString();
        
        // This goes through updateUserEntryInfo, not an insert, so it relies on the action row
        // already having been stored by the action-form handlers.
        OrderActionFromDbAdapterV2.getInstance().updateUserEntryInfo(updateInfo);
	}
	
	/**
	 * Parses a template JSON string handed in by the caller into view models; nothing is read from
	 * or written to the cache.
	 */
	private void handleTemplateJsonData(IRequest request, IResponse response) {
	    response.setResultCode(0);
        if (null == request.getRequestData()) {
            return;
        }
        
        try {
            JSONArray requestJson = new JSONArray((String)request.getRequestData());
            response.setResultData(AnalyzeTemplateUtil.parsedViewJson(requestJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Returns an extra form kept in the other-service cache, looked up by logicId and type. These
	 * are the patrol-spot and device forms that handleBatchGetActionForms stores, with draft
	 * values laid over them.
	 */
	private void handleOtherServiceFormDb(IRequest request, IResponse response) {
	    response.setResultCode(0);
        Object requestData = request.getRequestData();

        try {
            if (null != requestData) { 
                // logicId is "patrolInstId#spotInstId" for type "patrol" and equipmentDtInstId for
                // type "device", matching how the rows were written.
                HashMap<String,String> paramsData =(HashMap<String,String>)request.getRequestData();
                String type = paramsData.get("type");
                String logicId = paramsData.get("logicId");
                String canDeal = paramsData.get("canDeal");
                WarpOtherServiceEntryInfo info = OtherServiceEntryInfoDbAdapter.getInstance().queryOneByLogicId(logicId, type);
                if (info != null && !TextUtils.isEmpty(info.templateFromList)) {
                    // The third argument is true only when canDeal is exactly "0"; a null or any
                    // other value gives false.
                    response.setResultData(AnalyzeTemplateUtil.parsedViewJson(
                			new JSONArray(info.templateFromList),
                			TextUtils.isEmpty(info.templateEntryValue) ? null : new JSONArray(info.templateEntryValue),
            				"0".equals(canDeal), false));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	    
	}
	
	/**
	 * Saves the user's entries for a patrol-spot or device form onto the row found by logicId and
	 * type. An empty list writes nothing.
	 */
	private void handleSaveUserDataForOther(IRequest request, IResponse response) {
	    response.setResultCode(0);
	    if (null == request.getRequestData()) {
	        return;
	    }
	    
	    @SuppressWarnings("unchecked")
        HashMap<String, Object> requestData = (HashMap<String, Object>)request.getRequestData();
	    @SuppressWarnings("unchecked")
        List<CommonInputDataInfo> userData = (List<CommonInputDataInfo>)requestData.get("userData");
	    
	    // Same rule as the action draft: an empty input keeps the earlier draft.
	    if (null == userData || userData.size() <= 0) {
	        return;
	    }
	    
	    WarpOtherServiceEntryInfo info = new WarpOtherServiceEntryInfo();
	    JSONArray userDataJson = AnalyzeTemplateUtil.handleUserInputDataForJson(userData);
	    // A null serialization leaves the stored value as it was.
	    if (null != userDataJson) {
	        info.templateEntryValue = userDataJson.toString();
	        info.logicId = (String)requestData.get("logicId");
	        info.logicType = (String)requestData.get("type");
	        
	        OtherServiceEntryInfoDbAdapter.getInstance().updateEntryValueByLogic(info);
	    }
	}
	
	/**
	 * Parses a stored fee JSON string into an AttrValueM for display. totalFee is taken as given,
	 * unlike handleFeeFromTrack, which adds it up itself.
	 */
	private void handlePayDetailListDB(IRequest request, IResponse response) {
        response.setResultCode(0);
        if (null == request.getRequestData()) {
            return;
        }
        String jsonData = (String)request.getRequestData();
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            AttrValueM attrValueM = new AttrValueM();
            // optDouble gives NaN when totalFee is absent.
            attrValueM.totalFee = jsonObject.optDouble("totalFee");
            attrValueM.isPaidService = jsonObject.optInt("isPaidService");
            JSONArray serviceArr = jsonObject.optJSONArray("serviceItem");
            if (null != serviceArr && serviceArr.length() > 0) {
                attrValueM.serviceItemV2s = new ArrayList<ServiceItemV2>();
                for (int i = 0; i < serviceArr.length(); i++) {
                    JSONObject itemObj =  serviceArr.optJSONObject(i);
                    if (null != itemObj) {
                        ServiceItemV2 itemInfo = new ServiceItemV2(itemObj);
                        attrValueM.serviceItemV2s.add(itemInfo);
                    }
                }
            }
            JSONArray partsArr = jsonObject.optJSONArray("partsItem");
            if (null != partsArr && partsArr.length() > 0) {
                attrValueM.partsItemV2s = new ArrayList<MaterielItemV2>();
                for (int i = 0; i < partsArr.length(); i++) {
                    JSONObject itemObj =  partsArr.optJSONObject(i);
                    if (null != itemObj) {
                        MaterielItemV2 itemInfo = new MaterielItemV2(itemObj);
                        attrValueM.partsItemV2s.add(itemInfo);
                    }
                }
            }
            // "other" entries are free-text charges; each becomes a custom service or material
            // with a count of 1. dataType 1 marks them as custom, going by the code comment below.
            JSONArray otherArr = jsonObject.optJSONArray("other");
            if (null != otherArr && otherArr.length() > 0) {
            	for (int i = 0; i < otherArr.length(); i++) {
                    JSONObject otherObj =  otherArr.optJSONObject(i);
                    if (null != otherObj) {
                    	// Only types 1 and 2 are used: 1 adds a service and 2 a material. Any
                    	// other type is ignored. The lists are created only when needed, so they
                    	// stay null with nothing to hold.
                    	int type = otherObj.optInt("type");
                        if (1 == type) {
                            ServiceItemV2 otherInfo = new ServiceItemV2();
                            otherInfo.dataType = 1;
                            otherInfo.useCount = 1.0f;
                            otherInfo.serviceName = otherObj.optString("msg");
                            otherInfo.price = otherObj.optLong("price");
                            if (null == attrValueM.serviceItemV2s) {
                                attrValueM.serviceItemV2s = new ArrayList<>();
                            }
                            attrValueM.serviceItemV2s.add(otherInfo);
                        } else if (2 == type) {
                            MaterielItemV2 otherInfo = new MaterielItemV2();
                            otherInfo.dataType = 1;//1表示自定义服务或者耗材
                            otherInfo.useCount = 1.0f;
                            otherInfo.type = 1;
                            otherInfo.goodsName = otherObj.optString("msg");
                            otherInfo.price = otherObj.optLong("price");
                            if (null == attrValueM.partsItemV2s) {
                                attrValueM.partsItemV2s = new ArrayList<>();
                            }
                            attrValueM.partsItemV2s.add(otherInfo);
                        }
                    }
                }
            }
         
            response.setResultData(attrValueM);
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Builds fee data from a track's fee JSON and works out totalFee from the items instead of
	 * trusting a stored total. Each item's useCount times price goes through NumberOperUtils.mul.
	 * Example: a service at 50 with useCount 2 plus a type-0 part at 30 with useCount 1 gives 130.
	 * A part with type 2 and verificationType 1 adds nothing.
	 */
	private void handleFeeFromTrack(IRequest request, IResponse response) {
		response.setResultCode(0);
        if (null == request.getRequestData()) {
            return;
        }
        String jsonData = (String)request.getRequestData();
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            AttrValueM attrValueM = new AttrValueM();
            JSONArray serviceArr = jsonObject.optJSONArray("serviceItem");
            double totalPrice = 0d;
            if (null != serviceArr && serviceArr.length() > 0) {
                attrValueM.serviceItemV2s = new ArrayList<ServiceItemV2>();
                for (int i = 0; i < serviceArr.length(); i++) {
                    JSONObject itemObj =  serviceArr.optJSONObject(i);
                    if (null != itemObj) {
                        ServiceItemV2 itemInfo = new ServiceItemV2(itemObj);
                        // A "pirce" key, when present, replaces the price the item read for
                        // itself; optLong drops any fraction.
                        if (itemObj.has("pirce")) {
                            itemInfo.price = itemObj.optLong("pirce");
                        }
                        // A missing useCount counts as 1, so a bare item adds its price once.
                        if (!itemObj.has("useCount")) {
                            itemInfo.useCount = 1.0f;
                        }
                        // Float.equals compares the bit patterns, so this does catch NaN and
                        // resets it to 1. Without it NaN would spread into totalPrice.
                        if (Float.valueOf(itemInfo.useCount).equals(Float.NaN)) {
                            itemInfo.useCount = 1.0f;
                        }
                        // Service type 0 maps to dataType 1; any other type, or none, maps to
                        // dataType 0.
                        if (itemObj.has("type")) {
	                        if (itemObj.optInt("type") == 0) {
		                        itemInfo.dataType = 1;
	                        } else {
		                        itemInfo.dataType = 0;
	                        }
                        } else {
		                    itemInfo.dataType = 0;
                        }
                        // Every kept service item adds to the total, whatever its type.
                        totalPrice = totalPrice + NumberOperUtils.mul((double)itemInfo.useCount, (double)itemInfo.price);
                        attrValueM.serviceItemV2s.add(itemInfo);
                    }
                }
            }
            JSONArray partsArr = jsonObject.optJSONArray("partsItem");
            if (null != partsArr && partsArr.length() > 0) {
                attrValueM.partsItemV2s = new ArrayList<MaterielItemV2>();
                for (int i = 0; i < partsArr.length(); i++) {
                    JSONObject itemObj =  partsArr.optJSONObject(i);
                    if (null != itemObj) {
                        MaterielItemV2 itemInfo = new MaterielItemV2(itemObj);
                        // Part types are normalized: 2 stays 2 with dataType 0; any other value
                        // becomes type 1, with dataType 1 only when it was 0. Example: type 0
                        // becomes type 1 with dataType 1, and type 3 becomes type 1 with dataType
                        // 0.
                        if (itemObj.has("type")) {
                        	itemInfo.type = itemObj.optInt("type");
                            if (2 == itemInfo.type) {
                                itemInfo.dataType = 0;
                            } else {
                            	if (itemInfo.type == 0) {
		                            itemInfo.dataType = 1;
	                            } else {
		                            itemInfo.dataType = 0;
	                            }
                                itemInfo.type = 1;
                            }
                        } else {
                            // A part without a type counts as type 2 with dataType 0.
                            itemInfo.type = 2;
                            itemInfo.dataType = 0;
                        }
                        // Parts count toward the total only when verificationType is 2 or the
                        // normalized type is 1; type-2 parts with any other verificationType are
                        // listed but not charged.
                        if (2 == itemInfo.verificationType || 1 == itemInfo.type) {
                            totalPrice = totalPrice + NumberOperUtils.mul((double)itemInfo.useCount, (double)itemInfo.price);
                        }
                        attrValueM.partsItemV2s.add(itemInfo);
                    }
                }
            }
            // The computed sum replaces totalFee, so the result matches the items listed.
            attrValueM.totalFee = totalPrice;
            response.setResultData(attrValueM);
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Maps the "data" array of a successful reply to CommunityAreaInfo entries holding id and
	 * name. An empty array still sets an empty list, while a missing array sets nothing.
	 */
	private void handleQueryAreaList(IRequest request, IResponse response) {
	    if (response.getResultCode() == 0) {
            JSONArray dataArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
            if (dataArr == null) {
                return;
            }
	        List<CommunityAreaInfo> areaList = new ArrayList<CommunityAreaInfo>();
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject itemObj = dataArr.optJSONObject(i);
                if (null != itemObj) {
                    CommunityAreaInfo itemInfo = new CommunityAreaInfo();
                    itemInfo.areaId = itemObj.optString("areaId");
                    itemInfo.areaName = itemObj.optString("areaName");

                    areaList.add(itemInfo);
                }
            }
            response.setResultData(areaList);
        }
	}
	
	/**
	 * Turns the paid-service catalog into a two-level tree of catalogs and sub-catalogs, each with
	 * service items. A custom entry is appended at the end. A top catalog is kept when it has any
	 * sub-catalogs, even if none of them holds items. With no paidService data at all, the method
	 * returns before the custom entry is added.
	 */
	private void handleQueryPaidServiceList(IRequest request, IResponse response) {
		if (response.getResultCode() != 0) {
			return;
		}
		JSONObject dataObj = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
		if (dataObj == null) {
			return;
		}
		JSONArray paidServiceArr = dataObj.optJSONArray("paidService");
		if (null == paidServiceArr || paidServiceArr.length() <= 0) {
			return;
		}
		ArrayList<PaidServicesTypeInfo> servicesTypeInfos = new ArrayList<PaidServicesTypeInfo>();
		int size = paidServiceArr.length();
		for (int i = 0; i < size; i++) {
			JSONObject typeObj = paidServiceArr.optJSONObject(i);
			if (null != typeObj) {
				JSONArray subCatalogArr = typeObj.optJSONArray("subCatalog");
				// A top catalog with no sub-catalog array is skipped entirely.
				if (null != subCatalogArr && subCatalogArr.length() > 0) {
				    PaidServicesTypeInfo item = new PaidServicesTypeInfo();
					item.catalogName = typeObj.optString("catalogName");
					item.childItems = new ArrayList<PaidServicesTypeInfo>();
					for (int j = 0; j < subCatalogArr.length(); j++) {
						JSONObject subObj = subCatalogArr.optJSONObject(j);
						if (null != subObj) {
						    PaidServicesTypeInfo childItem = new PaidServicesTypeInfo();
							childItem.catalogName = subObj.optString("catalogName");
							childItem.serviceItemV2s = new ArrayList<ServiceItemV2>();
							JSONArray serviceArr = subObj.optJSONArray("items");
							if (null != serviceArr && serviceArr.length() > 0) {
								for (int k = 0; k < serviceArr.length(); k++) {
									JSONObject serviceObj = serviceArr.optJSONObject(k);
									if (null != serviceObj) {
									    ServiceItemV2 serviceItemV2 = new ServiceItemV2(serviceObj);
									    // Items get a full path name for display: catalog "A",
									    // sub-catalog "B" and service "C" give "A-B-C".
									    serviceItemV2.serviceNameDetail = item.catalogName + "-" + childItem.catalogName + "-" + serviceItemV2.serviceName;
										childItem.serviceItemV2s.add(serviceItemV2);
									}
								}
								// A sub-catalog joins its parent only when it has an items array
								// with entries.
								item.childItems.add(childItem);
							}
						}
					}
					servicesTypeInfos.add(item);
				}
			}
		}
		
		//添加自定义服务项
		PaidServicesTypeInfo customItem = new PaidServicesTypeInfo();
		// dataType 1 marks the trailing entry the user fills in by hand, with its label taken from
		// resources.
		customItem.dataType = 1;
		customItem.catalogName = FrameworkInitializer.getContext().getResources().getString(R.string.order_custom_service);
		servicesTypeInfos.add(customItem);
		
		response.setResultData(servicesTypeInfos);
	}
	
	/**
	 * Turns the material catalog into the same two-level tree. The reply's single "type" is
	 * stamped on every node and item. For type 1, items get full path names and a custom entry is
	 * appended. For any other type, items get verificationType 1 and no custom entry is added.
	 */
	private void handleQueryMaterielList(IRequest request, IResponse response) {
	    if (response.getResultCode() != 0) {
            return;
        }
        JSONObject dataObj = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
        if (dataObj == null) {
            return;
        }
        // A missing type reads as 0, which takes the non-1 path below.
        int type = dataObj.optInt("type");
        JSONArray goodsArr = dataObj.optJSONArray("goods");
        if (null == goodsArr || goodsArr.length() <= 0) {
            return;
        }
        ArrayList<PaidMaterielTypeInfo> materielTypeInfos = new ArrayList<PaidMaterielTypeInfo>();
        int size = goodsArr.length();
        for (int i = 0; i < size; i++) {
            JSONObject typeObj = goodsArr.optJSONObject(i);
            if (null != typeObj) {
                JSONArray subCatalogArr = typeObj.optJSONArray("subCatalog");
                if (null != subCatalogArr && subCatalogArr.length() > 0) {
                    PaidMaterielTypeInfo item = new PaidMaterielTypeInfo();
                    item.type = type;
                    item.catalogName = typeObj.optString("catalogName");
                    item.childItems = new ArrayList<PaidMaterielTypeInfo>();
                    for (int j = 0; j < subCatalogArr.length(); j++) {
                        JSONObject subObj = subCatalogArr.optJSONObject(j);
                        if (null != subObj) {
                            PaidMaterielTypeInfo childItem = new PaidMaterielTypeInfo();
                            childItem.type = type;
                            childItem.catalogName = subObj.optString("catalogName");
                            childItem.partsItemV2s = new ArrayList<MaterielItemV2>();
                            JSONArray serviceArr = subObj.optJSONArray("items");
                            if (null != serviceArr && serviceArr.length() > 0) {
                                for (int k = 0; k < serviceArr.length(); k++) {
                                    JSONObject serviceObj = serviceArr.optJSONObject(k);
                                    if (null != serviceObj) {
                                        MaterielItemV2 serviceItemV2 = new MaterielItemV2(serviceObj);
                                        serviceItemV2.type = type;
                                        // Only type-1 lists get the "catalog-sub-catalog-goods"
                                        // detail name; the others keep their plain goods names.
                                        if (1 == type) {
                                        	serviceItemV2.goodsNameDetail = item.catalogName + "-" + childItem.catalogName + "-" + serviceItemV2.goodsName;
                                        } else {
                                        	serviceItemV2.verificationType = 1;
                                        }
                                        childItem.partsItemV2s.add(serviceItemV2);
                                    }
                                }
                                item.childItems.add(childItem);
                            }
                        }
                    }
                    materielTypeInfos.add(item);
                }
            }
        }
        
        // The custom entry is added only for type 1, so other lists offer no free-text material.
        if (1 == type) {
        	PaidMaterielTypeInfo customItem = new PaidMaterielTypeInfo();
        	customItem.dataType = 1;
            customItem.catalogName = FrameworkInitializer.getContext().getResources().getString(R.string.order_custom_service);
            materielTypeInfos.add(customItem);
        }
        response.setResultData(materielTypeInfos);
    }
	
	/**
	 * Flattens the pay detail of an order into one AttrValueM with material and service lists. The
	 * catalog name is folded into each item's detail name. The result is set only when at least
	 * one catalog object was present. Both lists are always created, so a set result never holds a
	 * null list.
	 */
	private void handleQueryPayDetailList(IRequest request, IResponse response) {
		if (response.getResultCode() != 0) {
			return;
		}
		JSONObject dataObj = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
		if (dataObj == null) {
			return;
		}
		AttrValueM payDetailInfo = new AttrValueM();
		payDetailInfo.totalFee = dataObj.optDouble("totalFee");
		JSONArray materielsArr = dataObj.optJSONArray("materiels");
		payDetailInfo.partsItemV2s = new ArrayList<MaterielItemV2>();
		// hasData turns true for any catalog object, even one whose inner list is empty.
		boolean hasData = false;
		if (null != materielsArr && materielsArr.length() > 0) {
			for (int i = 0; i < materielsArr.length(); i++) {
				JSONObject itemObj = materielsArr.optJSONObject(i);
				if (null != itemObj) {
					hasData = true;
					String catalogName = itemObj.optString("catalogName");
					int type = itemObj.optInt("type");
					JSONArray goodsArr = itemObj.optJSONArray("goodsList");
					if (null != goodsArr && goodsArr.length() > 0) {
						for (int j = 0; j < goodsArr.length(); j++) {
							JSONObject materielObj = goodsArr.optJSONObject(j);
							if (null != materielObj) {
								MaterielItemV2 materielItemV2 = new MaterielItemV2(materielObj);
								// Materials from a type-0 catalog become custom entries: dataType
								// 1, type 1. Other catalogs pass their type to the item.
								if (type == 0) {
									materielItemV2.dataType = 1;
									materielItemV2.type = 1;
								} else {
									materielItemV2.type = type;
								}
								// Example: catalog "A" and goods "G" give "A-G"; an empty catalog
								// name gives just "G".
								materielItemV2.goodsNameDetail = TextUtils.isEmpty(catalogName) ? materielItemV2.goodsName : catalogName + "-" + materielItemV2.goodsName;
								payDetailInfo.partsItemV2s.add(materielItemV2);
							}
						}
					}
				}
			}
		}
		JSONArray payServicesArr = dataObj.optJSONArray("payServices");
		payDetailInfo.serviceItemV2s = new ArrayList<ServiceItemV2>();
		if (null != payServicesArr && payServicesArr.length() > 0) {
			for (int i = 0; i < payServicesArr.length(); i++) {
				JSONObject itemObj = payServicesArr.optJSONObject(i);
				if (null != itemObj) {
					hasData = true;
					String catalogName = itemObj.optString("catalogName");
					int type = itemObj.optInt("type");
					JSONArray serviceArr = itemObj.optJSONArray("serviceList");
					if (null != serviceArr && serviceArr.length() > 0) {
						for (int j = 0; j < serviceArr.length(); j++) {
							JSONObject materielObj = serviceArr.optJSONObject(j);
							if (null != materielObj) {
								ServiceItemV2 serviceItemV2 = new ServiceItemV2(materielObj);
								// A service in a catalog without a name is marked custom with
								// dataType 1.
								if (TextUtils.isEmpty(catalogName)) {
									serviceItemV2.dataType = 1;
								}
								// Here the detail name depends on the catalog type, not on whether
								// the name is empty: type 0 shows the bare service name, any other
								// type prefixes the catalog.
								serviceItemV2.serviceNameDetail = type == 0 ? serviceItemV2.serviceName : catalogName + "-" + serviceItemV2.serviceName;
								payDetailInfo.serviceItemV2s.add(serviceItemV2);
							}
						}
					}
				}
			}
		}
		// With no catalog objects at all the result stays unset, which callers can take as no pay
		// detail.
		if (hasData) {
			response.setResultData(payDetailInfo);
		}
	}
	
	/**
	 * Keeps only the CACHE, MERGE and WEIXIN methods from the reply, in server order, each paired
	 * with its drawable. Other codes are dropped. The list is set even if it ends up empty.
	 */
	private void handleQueryPayMethodList(IRequest request, IResponse response) {
		if (response.getResultCode() != 0) {
			return;
		}
		JSONObject dataObj = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
		if (dataObj == null) {
			return;
		}
		JSONArray methodsArr = dataObj.optJSONArray("methods");
		if (null == methodsArr || methodsArr.length() <= 0) {
			return;
		}
		ArrayList<OrderPayMethodInfo> payMethods = new ArrayList<OrderPayMethodInfo>();
		for (int i = 0; i < methodsArr.length(); i++) {
			JSONObject itemObj = methodsArr.optJSONObject(i);
			if (null != itemObj) {
				// The method code is read from the "alaisName" key as spelled there.
				String payMethodCode = itemObj.optString("alaisName");
				// Codes outside these three are left out, so a new server method shows up only
				// after it is added here with an icon.
				if ("CACHE".equals(payMethodCode) || "MERGE".equals(payMethodCode) || "WEIXIN".equals(payMethodCode)) {
					OrderPayMethodInfo item = new OrderPayMethodInfo();
					item.payMethodCode = payMethodCode;
					item.name = itemObj.optString("name");
					if ("CACHE".equals(payMethodCode)) {
						item.icon = R.drawable.img_xainjin_pay;
					} else if ("MERGE".equals(payMethodCode)) {
						item.icon = R.drawable.img_guazhang_pay;
					} else if ("WEIXIN".equals(payMethodCode)) {
						item.icon = R.drawable.img_wechat_pay;
					}
					payMethods.add(item);
				}
			}
		}
		response.setResultData(payMethods);
	}
	
	/**
	 * Reduces the payment state to a boolean: true only when payFlag is 1. A missing data object
	 * or payFlag gives false.
	 */
	private void handleQueryOrderPayStatus(IRequest request, IResponse response) {
		if (response.getResultCode() != 0) {
			return;
		}
		JSONObject dataObj = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
		if (dataObj == null) {
			response.setResultData(false);
		} else {
			int payFlag = dataObj.optInt("payFlag");
			// optInt gives 0 for a missing payFlag, which counts as not paid.
			response.setResultData(1 == payFlag);
		}
	}
	
	/**
	 * The reply's "data" is the QR image address as a plain string; optString gives an empty
	 * string when it is missing.
	 */
	private void handleCreatePayQrcode(IRequest request, IResponse response) {
		if (response.getResultCode() != 0) {
			return;
		}
		String qrImgUrl =((JSONObject) response.getNetOriginalData()).optString("data");
		response.setResultData(qrImgUrl);
	}
	
	/**
	 * On success, returns the business type id the caller asked to switch to, read back from the
	 * request JSON because the reply is not used.
	 */
	private void handleSwitchBusiType(IRequest request, IResponse response) {
		if (response.getResultCode() != 0) {
			return;
		}
		try {
			// The request data must be a JSON string; a parse error leaves the result unset.
			JSONObject updateObj = new JSONObject((String)request.getRequestData());
			String busiTypeId = updateObj.optString("busiTypeId");
			response.setResultData(busiTypeId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the booking slot options: each entry's value becomes its code, and bespeakStart and
	 * bespeakEnd become the start and end times. An element that is not an object makes the method
	 * return before setting any list.
	 */
	private void handleGetBespeakOption(IRequest request, IResponse response) {
		if (response.getResultCode() != 0) {
			return;
		}
		JSONArray dataArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
		if (null == dataArr || dataArr.length() <= 0) {
			return;
		}
		ArrayList<ReservePeriodInfo> dictList = new ArrayList<ReservePeriodInfo>();
		for (int i = 0; i < dataArr.length(); i++) {
			JSONObject iObj = dataArr.optJSONObject(i);
			// This returns from the whole method, not just the loop, so one bad element drops all
			// the slots read so far.
			if (null == iObj) {
				return;
			}
			ReservePeriodInfo item = new ReservePeriodInfo();
			item.name = iObj.optString("name");
			// The slot code comes from "value", not "code".
			item.code = iObj.optString("value");
			item.startTime = iObj.optLong("bespeakStart");
			item.endTime = iObj.optLong("bespeakEnd");
			dictList.add(item);
		}
		response.setResultData(dictList);
	}
	
	/**
	 * Builds a name-and-code dictionary list. Like the slot list, one element that is not an
	 * object ends the method with no result set.
	 */
	private void handleQueryDictList(IRequest request, IResponse response) {
		if (response.getResultCode() != 0) {
			return;
		}
		JSONArray dataArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
		if (null == dataArr || dataArr.length() <= 0) {
			return;
		}
		ArrayList<DictInfo> dictList = new ArrayList<DictInfo>();
		for (int i = 0; i < dataArr.length(); i++) {
			JSONObject iObj = dataArr.optJSONObject(i);
			if (null == iObj) {
				return;
			}
			DictInfo item = new DictInfo();
			item.name = iObj.optString("name");
			item.code = iObj.optString("code");
			dictList.add(item);
		}
		response.setResultData(dictList);
	}
	
	/**处理待办工单*/
	private void handlePendingOrder(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
		    // The flagged ids are read before the delete below, since the delete would lose them.
		    List<String> cacheIds = OrderBackLogDbAdapterV2.getInstance().queryCacheOrders();
		    List<String> hasRedPointIds = OrderBackLogDbAdapterV2.getInstance().queryHasRedPointOrders();
		    // otherData holds an Integer category; with none, or 0, every PENDING row is cleared,
		    // otherwise only that category is.
		    int categoryId = request.getOtherData() == null ? 0 : (Integer)request.getOtherData();
		    if (categoryId == 0) {
		        OrderBackLogDbAdapterV2.getInstance().deleteAllBySourceType("PENDING");
		    } else {
		        OrderBackLogDbAdapterV2.getInstance().deleteAllByCategoryId(categoryId);
		    }
			// Rows were already deleted, so a success with an empty or missing list leaves the
			// cache empty for that scope.
			JSONObject dataObj = ((JSONObject) response.getNetOriginalData()).optJSONObject("data");
			if(dataObj != null) {
			    JSONArray resultArr = dataObj.optJSONArray("resultList");
                if(resultArr != null && resultArr.length() > 0) {
                    ArrayList<OrderInfoV2> orderList =  new ArrayList<OrderInfoV2>();
                    int resultAttLength = resultArr.length();
                    for(int i = 0; i < resultAttLength; i++) {
                        JSONObject iObj = resultArr.optJSONObject(i);
                        if(iObj != null) {
                            OrderInfoV2 itemOrder = new OrderInfoV2(iObj);
                            // Flags carry over by serviceOrderId. Example: with A flagged before
                            // and the server returning A and B, A keeps its red point and B starts
                            // without one.
                            itemOrder.hasRedPoint = hasRedPointIds != null && hasRedPointIds.size() != 0 
                            		&& hasRedPointIds.contains(itemOrder.serviceOrderId);
                            itemOrder.hasCache = cacheIds != null && cacheIds.size() != 0 
                            		&& cacheIds.contains(itemOrder.serviceOrderId);
                            orderList.add(itemOrder);
                        }
                    }
                    // The list is handed to the caller before the batch insert; both hold the same
                    // objects.
                    response.setResultData(orderList);
                    OrderBackLogDbAdapterV2.getInstance().batchInsert(orderList);
                }
                OrderBackLogDbAdapterV2.getInstance().queryHasRedPointOrders();
			}
		}
		// Runs on failure too, so the shown count is refreshed from whatever the cache holds.
		OrderOperUtil.notifyPendingOrderNums();
	}
	
	/**处理单个待办工单*/
	private void handlePendingOneOrder(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
		    JSONObject dataObj = ((JSONObject) response.getNetOriginalData()).optJSONObject("data");
		    if(dataObj != null) {
		        JSONArray resultArr = dataObj.optJSONArray("resultList");
		        if(resultArr != null && resultArr.length() > 0) {
		            // Only the first entry is used, even if the server sends more.
		            OrderInfoV2 orderInfo = new OrderInfoV2(resultArr.optJSONObject(0));
		            orderInfo.hasRedPoint = true;
		            orderInfo.hasCache = false;
		            if(OrderBackLogDbAdapterV2.getInstance().isExist(orderInfo.serviceOrderId)) {
		                OrderBackLogDbAdapterV2.getInstance().updateOne(orderInfo);
		            } else {
		                OrderBackLogDbAdapterV2.getInstance().insert(orderInfo);
		            }
		            OrderOperUtil.notifyPendingOrderNums();
		            return;
		        }
		        
		    }
		    

			// Reached when the reply holds no order: the request data is a JSONObject here, not a
			// string, and its serviceOrderId is removed from the pending cache.
			if (request.getRequestData() != null) {
				String serviceOrderId = ((JSONObject) request.getRequestData()).optString("serviceOrderId");
				OrderBackLogDbAdapterV2.getInstance().deleteByOrderId(serviceOrderId);
			}
			OrderOperUtil.notifyPendingOrderNums();
		}
	}
	
	/**处理全部工单**/
	private void handleQueryAllOrderList(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			JSONObject dataObj = ((JSONObject) response.getNetOriginalData()).optJSONObject("data");
			if(dataObj != null) {
				JSONArray resultArr = dataObj.optJSONArray("resultList");
				if(resultArr != null && resultArr.length() > 0) {
					ArrayList<OrderInfoV2> orderList = new ArrayList<OrderInfoV2>();
					for(int i = 0; i < resultArr.length(); i++) {
						JSONObject iObj = resultArr.optJSONObject(i);
						if(iObj != null) {
							OrderInfoV2 item = new OrderInfoV2();
							item.serviceOrderId = iObj.optString("serviceOrderId");
							item.trackId = iObj.optString("trackId");
							item.contactName = iObj.optString("contactName");
							item.contactTel = iObj.optString("contactTel");
							item.templateName = iObj.optString("templateName");
							item.templateInstName = iObj.optString("templateInstName");
							item.busiTypeName = iObj.optString("busiTypeName");
							item.organId = iObj.optString("organId");
							item.organName = iObj.optString("organName");
							item.houseInfo = iObj.optString("houseInfo");
							item.chanel = iObj.optInt("chanel");
                            item.remark = iObj.optString("remark");
                            item.evalue = iObj.optString("evalue");
							item.resultCode = iObj.optString("resultCode");
							// Here the status name comes from "resultName", while the notify list
							// reads "resultCodeName".
							item.resultCodeName = iObj.optString("resultName");
							item.supflag = iObj.optInt("supflag");
							item.suptype = iObj.optString("suptype");
							// Supervisor keys are singular here; the handle-order list reads the
							// plural "superviseUserIds" and "superviseUserNames".
							item.superviseUserIds = iObj.optString("superviseUserId");
							item.superviseUserNames = iObj.optString("superviseUserName");
							item.urgentLevel = iObj.optInt("urgentLevel");
							item.categoryId = iObj.optInt("categoryId");
							item.hangStatus = iObj.optInt("hangStatus");
                            item.scoreFlag = iObj.optInt("scoreFlag");
                            item.hangTrackFlag = iObj.optInt("hangTrackFlag");
							item.createTime = TimeUtil.formatTimeForOrder(iObj.optLong("createTime"));
							// HTML line breaks in the remark become newlines so plain text views
							// show them.
							if(!TextUtils.isEmpty(item.remark) && item.remark.contains("<br>")) {
								item.remark = item.remark.replace("<br>", "\n");
							}
							item.otherSystem = iObj.optInt("otherSystem");
							orderList.add(item);
						}
					}
					response.setResultData(orderList);
				}
			}
		}
	}
	
	/**处理抄送工单**/
	private void handleNotifyOrderList(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			boolean hasRedDot = false;
			JSONObject dataObj = ((JSONObject) response.getNetOriginalData()).optJSONObject("data");
			if(dataObj != null) {
				JSONArray resultArr = dataObj.optJSONArray("resultList");
				if(resultArr != null && resultArr.length() > 0) {
					ArrayList<OrderInfoV2> orderList = new ArrayList<OrderInfoV2>();
					for(int i = 0; i < resultArr.length(); i++) {
						JSONObject iObj = resultArr.optJSONObject(i);
						if(iObj != null) {
							OrderInfoV2 item = new OrderInfoV2();
							item.serviceOrderId = iObj.optString("serviceOrderId");
							item.trackId = iObj.optString("trackId");
							item.contactName = iObj.optString("contactName");
							item.contactTel = iObj.optString("contactTel");
							item.templateName = iObj.optString("templateName");
							item.templateInstName = iObj.optString("templateInstName");
							item.busiTypeName = iObj.optString("busiTypeName");
							item.organId = iObj.optString("organId");
							item.organName = iObj.optString("organName");
							item.houseInfo = iObj.optString("houseInfo");
							item.chanel = iObj.optInt("chanel");
                            item.remark = iObj.optString("remark");
                            item.evalue = iObj.optString("evalue");
							item.resultCode = iObj.optString("resultCode");
							// Status name key differs from the all-orders and handle-order lists.
							item.resultCodeName = iObj.optString("resultCodeName");
							item.supflag = iObj.optInt("supflag");
							item.suptype = iObj.optString("suptype");
							item.superviseUserIds = iObj.optString("superviseUserId");
							item.superviseUserNames = iObj.optString("superviseUserName");
							item.urgentLevel = iObj.optInt("urgentLevel");
							item.categoryId = iObj.optInt("categoryId");
                            item.createTime = TimeUtil.formatTimeForOrder(iObj.optLong("createTime"));
                            item.hangStatus = iObj.optInt("hangStatus");
							if(!TextUtils.isEmpty(item.remark) && item.remark.contains("<br>")) {
								item.remark = item.remark.replace("<br>", "\n");
							}
							item.otherSystem = iObj.optInt("otherSystem");
							orderList.add(item);
							if(!hasRedDot) {
								hasRedDot = item.hasRedPoint;
							}
						}
					}
					response.setResultData(orderList);
				}
			}
		}
	}
	
	/**处理派发中工单**/
	private void handleQueryHandleOrderList(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			JSONObject dataObj = ((JSONObject) response.getNetOriginalData()).optJSONObject("data");
			if(dataObj != null) {
				JSONArray resultArr = dataObj.optJSONArray("resultList");
				if(resultArr != null && resultArr.length() > 0) {
					ArrayList<OrderInfoV2> orderList = new ArrayList<OrderInfoV2>();
					for(int i = 0; i < resultArr.length(); i++) {
						JSONObject iObj = resultArr.optJSONObject(i);
						if(iObj != null) {
							OrderInfoV2 item = new OrderInfoV2();
							item.serviceOrderId = iObj.optString("serviceOrderId");
							item.trackId = iObj.optString("trackId");
							item.contactName = iObj.optString("contactName");
							item.contactTel = iObj.optString("contactTel");
							item.templateName = iObj.optString("templateName");
							item.templateInstName = iObj.optString("templateInstName");
							item.busiTypeName = iObj.optString("busiTypeName");
							item.organId = iObj.optString("organId");
							item.organName = iObj.optString("organName");
							item.houseInfo = iObj.optString("houseInfo");
							item.chanel = iObj.optInt("chanel");
                            item.remark = iObj.optString("remark");
                            item.evalue = iObj.optString("evalue");
							item.resultCode = iObj.optString("resultCode");
							item.resultCodeName = iObj.optString("resultName");
							item.supflag = iObj.optInt("supflag");
							item.suptype = iObj.optString("suptype");
							// Plural keys here, unlike the other two list handlers.
							item.superviseUserIds = iObj.optString("superviseUserIds");
							item.superviseUserNames = iObj.optString("superviseUserNames");
							item.urgentLevel = iObj.optInt("urgentLevel");
							item.categoryId = iObj.optInt("categoryId");
							item.hangStatus = iObj.optInt("hangStatus");
                            item.createTime = TimeUtil.formatTimeForOrder(iObj.optLong("createTime"));
							// canCancel is kept as the server's string, with no conversion.
							item.canCancel = iObj.optString("canCancel");
							item.hangTrackFlag = iObj.optInt("hangTrackFlag");

							if(!TextUtils.isEmpty(item.remark) && item.remark.contains("<br>")) {
								item.remark = item.remark.replace("<br>", "\n");
							}

							item.otherSystem = iObj.optInt("otherSystem");
							orderList.add(item);
						}
					}
					response.setResultData(orderList);
				}
			}
		}
	}
	
	/**
	 * Builds a two-level filter tree of templates and their business types. A checked "全部" root
	 * and a checked "全部" child under every template let the user pick all. Templates repeated in
	 * the reply are merged by templateId: only the first is used.
	 */
	private void handleQueryOrderTypeList(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			JSONArray dataArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
			if(dataArr != null && dataArr.length() > 0) {
				ArrayList<TypeInfo> typeList = new ArrayList<TypeInfo>();
				// The root's empty value is also what a blank templateId would match, so a
				// template with no id is folded into the root and skipped.
				TypeInfo allItem = new TypeInfo();
				allItem.value = "";
				allItem.name = "全部";
				allItem.isChecked = true;
				allItem.childTypes = new ArrayList<TypeInfo>();
				TypeInfo childAllItem = new TypeInfo("全部", "");
				childAllItem.isChecked = true;
				allItem.childTypes.add(childAllItem);
				typeList.add(allItem);
				
				for(int i = 0; i < dataArr.length(); i++) {
					JSONObject iObj = dataArr.optJSONObject(i);
					if(iObj != null) {
						String templateId = iObj.optString("templateId");
						TypeInfo item = null;
						// Linear search over the nodes built so far; it finds earlier copies of
						// the same templateId.
						for(TypeInfo item2 : typeList) {
							if(templateId.equals(item2.value)) {
								item = item2;
								break;
							}
						}
						// A node is built only for a new templateId, so a repeat's busiTypes are
						// never read. Example: two entries for template "T" keep only the first
						// one's business types.
						if(item == null) {
							item = new TypeInfo();
							item.value = templateId;
							item.name = iObj.optString("templateName");
							item.childTypes = new ArrayList<TypeInfo>();
							TypeInfo childAll = new TypeInfo("全部", "");
							childAll.isChecked = true;
							item.childTypes.add(childAll);
							
							// Each business type becomes a child with busiName as its label and
							// busiTypeId as its value, after the "全部" child.
							JSONArray busiTypes = iObj.optJSONArray("busiTypes");
							if(busiTypes != null && busiTypes.length() > 0) {
								for(int j = 0; j < busiTypes.length(); j++) {
									JSONObject cjson = busiTypes.optJSONObject(j);
									TypeInfo childItem = new TypeInfo(cjson.optString("busiName"), cjson.optString("busiTypeId"));
									item.childTypes.add(childItem);
								}
							}
							typeList.add(item);
						}
					}
				}
				response.setResultData(typeList);
			}
		}
	}
	
	/**
	 * Builds a flat status filter: a checked "全部" entry with an empty value, then one entry per
	 * resultCode and resultName pair in server order.
	 */
	private void handleQueryStatusList(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			JSONArray dataArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
			if(dataArr != null && dataArr.length() > 0) {
				ArrayList<TypeInfo> typeList = new ArrayList<TypeInfo>();
				TypeInfo allItem = new TypeInfo();
				allItem.value = "";
				allItem.name = "全部";
				allItem.isChecked = true;
				typeList.add(allItem);
				
				for(int i = 0; i < dataArr.length(); i++) {
					JSONObject iObj = dataArr.optJSONObject(i);
					if(iObj != null) {
						TypeInfo item = new TypeInfo();
						item.value = iObj.optString("resultCode");
						item.name = iObj.optString("resultName");
						typeList.add(item);
					}
				}
				response.setResultData(typeList);
			}
		}
	}
	
	/**
	 * Maps houses to screening entries, with houseId as the id and houseName as the name; an empty
	 * reply leaves the result unset.
	 */
	private void handleGetHouseList(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			JSONArray dataArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
			if(dataArr != null && dataArr.length() > 0) {
				ArrayList<OrderSreeningEntity> dataList = new ArrayList<OrderSreeningEntity>();
				for(int i = 0; i < dataArr.length(); i++) {
					JSONObject iObj = dataArr.optJSONObject(i);
					if(iObj != null) {
						OrderSreeningEntity item = new OrderSreeningEntity();
						item.id = iObj.optString("houseId");
						item.name = iObj.optString("houseName");
						dataList.add(item);
					}
				}
				response.setResultData(dataList);
			}
		}
	}
	
	/**
	 * Caches one order's base info: the indexed columns plus the whole data object as JSON, which
	 * handleOrderBaseInfoDb parses later. No result data is set, so callers read it back through
	 * the local action.
	 */
	private void handleOrderBaseInfo(IRequest request, IResponse response) {
		if(response.getResultCode() == 0 && response.getNetOriginalData() != null) {
			JSONObject dataObj = ((JSONObject) response.getNetOriginalData()).optJSONObject("data");
			if(dataObj != null) {
				WarpOrderBaseInfoV2 info = new WarpOrderBaseInfoV2();
				info.orderId = dataObj.optString("serviceOrderId");
				info.organId = dataObj.optString("organId");
				info.categoryId = dataObj.optInt("categoryId");
				info.orderTemplateType = dataObj.optString("templateType");
				info.orderBusiType = dataObj.optString("busiTypeCode");
				info.orderTrackId = dataObj.optString("trackId");
				// Keeping the full JSON lets handleOrderBaseInfoDb read fields that have no column
				// of their own.
				info.orderBaseInfo = dataObj.toString();
				
				// Delete then insert keeps one row per order id.
				OrderBaseInfoDbAdapterV2.getInstance().deleteBaseInfoByOrderId(info.orderId);
				OrderBaseInfoDbAdapterV2.getInstance().insert(info);
			}
		}
	}
	
	/**
	 * Caches an order's submitted form JSON under the serviceOrderId taken from the request
	 * HashMap, for handleQueryOrderDetailDb to parse later.
	 */
	private void handleQueryOrderDetail(IRequest request, IResponse response) {
		if(response.getResultCode() == 0 && request.getRequestData() != null && response.getNetOriginalData() != null) {
			String serviceOrderId = (String) ((HashMap<?,?>) request.getRequestData()).get("serviceOrderId");
			if(TextUtils.isEmpty(serviceOrderId)) {
				// A success with no order id is turned into a failure code, since there is no key
				// to cache under.
				response.setResultCode(-1);
				return;
			}
			
			JSONArray dataArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
			if(dataArr != null && dataArr.length() > 0) {
				WarpOrderSubmitInfoV2 submitInfo = new WarpOrderSubmitInfoV2();
				submitInfo.orderId = serviceOrderId;
				// The raw array is stored as text; an empty reply leaves any older cached copy in
				// place.
				submitInfo.orderSubmitInfo = dataArr.toString();
				OrderSubmitInfoDbAdapterV2.getInstance().deleteSubmitInfoByOrderId(serviceOrderId);
				OrderSubmitInfoDbAdapterV2.getInstance().insert(submitInfo);
			}
		}
	}
	
	/**
	 * Caches an order's track array as text under the request's serviceOrderId, replacing the
	 * older copy, for handleQueryTrackListDB to turn into timeline rows.
	 */
	private void handleQueryTrackList(IRequest request, IResponse response) {
		if(response.getResultCode() == 0 && response.getNetOriginalData() != null) {
			JSONArray dataArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
			if(dataArr != null && dataArr.length() > 0) {
				WarpOrderTrackInfoV2 orderTrackInfoV2 = new WarpOrderTrackInfoV2();
				// The request data must be a HashMap here; the id is not checked for emptiness
				// before use.
				orderTrackInfoV2.orderId = (String) ((HashMap<?,?>) request.getRequestData()).get("serviceOrderId");
				orderTrackInfoV2.orderTrackInfo = dataArr.toString();
				
				OrderTrackInfoDbAdapterV2.getInstance().deleteTrackInfoByOrderId(orderTrackInfoV2.orderId);
				OrderTrackInfoDbAdapterV2.getInstance().insert(orderTrackInfoV2);
			}
		}
	}
	
	/**
	 * Replaces an order's cached action forms with the server's list. Drafts are kept while the
	 * order stays on the same track step. Example: cached rows on track T1 with a draft for
	 * ACTION_X and a reply for T1 copy the draft into the new ACTION_X row; a reply for T2 drops
	 * it.
	 */
	private void handleQueryActionForms(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			JSONObject content = ((JSONObject) response.getNetOriginalData()).optJSONObject("data");
			if(content != null && request.getRequestData() != null) {
				String serviceOrderId = null;
				String trackId = null;
				try {
					// The order id comes from the request JSON string and the track id from the
					// reply; without both the cache is left alone.
					serviceOrderId = new JSONObject((String) request.getRequestData()).optString("serviceOrderId");
					trackId = content.optString("trackId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(TextUtils.isEmpty(serviceOrderId) || TextUtils.isEmpty(trackId)) {
					return;
				}
				
				// The first cached row's trackId stands for the whole set; a different id means
				// the order moved on, so old rows and their drafts are discarded.
				List<WarpOrderActionFromInfoV2> oldFormList = OrderActionFromDbAdapterV2.getInstance().queryFormByOrderId(serviceOrderId);
				if(oldFormList != null && oldFormList.size() > 0 && !trackId.equals(oldFormList.get(0).trackId)) {
					OrderActionFromDbAdapterV2.getInstance().deleteActionFromByOrderId(serviceOrderId);
					oldFormList.clear();
				}
				
				JSONArray dataArr = content.optJSONArray("actionList");
				if(dataArr != null && dataArr.length() > 0) {
					ArrayList<WarpOrderActionFromInfoV2> dataList = new ArrayList<WarpOrderActionFromInfoV2>();
					for(int i = 0; i < dataArr.length(); i++) {
						JSONObject iObj = dataArr.optJSONObject(i);
						if(iObj != null) {
							WarpOrderActionFromInfoV2 formInfoV2 = new WarpOrderActionFromInfoV2();
							formInfoV2.orderId = serviceOrderId;
							formInfoV2.trackId = trackId;
							formInfoV2.actionCode = iObj.optString("actionCode");
							formInfoV2.actionName = iObj.optString("actionName");
							formInfoV2.actionType = iObj.optString("actionType");
							formInfoV2.templateFromList = iObj.optString("formList");
							
							try {
								formInfoV2.writableNums = AnalyzeTemplateUtil.parsedWritableNum(new JSONArray(formInfoV2.templateFromList));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// Drafts are matched by actionCode, so an action renamed or removed by
							// the server loses its draft.
							if(oldFormList != null && oldFormList.size() > 0) {
								for(WarpOrderActionFromInfoV2 oldItem : oldFormList) {
									if(formInfoV2.actionCode.equals(oldItem.actionCode)) {
										formInfoV2.templateEntryValue = oldItem.templateEntryValue;
										break;
									}
								}
							}
							dataList.add(formInfoV2);
						}
					}
					// The full replace happens only when the reply has actions; an empty
					// actionList leaves the cached rows, unless the track change above already
					// removed them.
					OrderActionFromDbAdapterV2.getInstance().deleteActionFromByOrderId(serviceOrderId);
					OrderActionFromDbAdapterV2.getInstance().batchInsert(dataList);
				}
			}
		}
	}
	
	/**
	 * After a handle or transfer succeeds, removes everything cached for the order: base info,
	 * submitted form, action forms, track, extra forms and, by category, device plans or patrol
	 * data. Any exception is logged and ends the cleanup at that point.
	 */
	private void handleOrder(IRequest request, IResponse response) {
		if(response.getResultCode() == 0 && request.getRequestData() != null) {
			try {
				String serviceOrderId = new JSONObject((String)request.getRequestData()).optString("serviceOrderId");
				if(!TextUtils.isEmpty(serviceOrderId)) {
					// The base row is read before it is deleted because its categoryId decides
					// which extra cleanup runs below.
					WarpOrderBaseInfoV2 baseInfo = OrderBaseInfoDbAdapterV2.getInstance().queryOne(serviceOrderId);
					OrderBaseInfoDbAdapterV2.getInstance().deleteBaseInfoByOrderId(serviceOrderId);
					OrderSubmitInfoDbAdapterV2.getInstance().deleteSubmitInfoByOrderId(serviceOrderId);
					OrderActionFromDbAdapterV2.getInstance().deleteActionFromByOrderId(serviceOrderId);
					OrderTrackInfoDbAdapterV2.getInstance().deleteTrackInfoByOrderId(serviceOrderId);
					OtherServiceEntryInfoDbAdapter.getInstance().deleteByOrderId(serviceOrderId);
					// With no cached base row the category is unknown, so both the device and the
					// patrol cleanup run.
					if(baseInfo == null || 4 == baseInfo.categoryId) {//设备工单
						DeviceDbAdapter.getInstance().deleteForPlan(serviceOrderId);
					}
					if(baseInfo == null || 6 == baseInfo.categoryId) {//巡检工单
						PatrolDbAdapter dbAdapter = PatrolDbAdapter.getInstance();
						// The patrol detail is read before deleteAll so its patrolInstId is still
						// there to cancel the timed task.
						PatrolRouteDetailInfo detailInfo = dbAdapter.queryForDetailByOrderId(serviceOrderId);
						dbAdapter.deleteAll(serviceOrderId);
						if(detailInfo != null) {
							TimingTaskService.removeTask(detailInfo.patrolInstId);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles the service template list. For the user's own job community the raw templates
	 * replace the cache and the wrappers are returned. For another organ they are parsed into
	 * ServiceTemplateInfoV2 and nothing is cached. The result type differs between the two
	 * branches, so callers must expect either list.
	 */
	private void handleQueryServiceList(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			JSONArray dataArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
			if(dataArr != null && dataArr.length() > 0) {
				ArrayList<WarpServiceTemplateInfoV2> serviceList = new ArrayList<WarpServiceTemplateInfoV2>();
				for(int i = 0; i < dataArr.length(); i++) {
					JSONObject iObj = dataArr.optJSONObject(i);
					if(iObj != null) {
						WarpServiceTemplateInfoV2 item = new WarpServiceTemplateInfoV2();
						item.templateInstId = iObj.optString("templateInstId");
						// The raw object is kept whole so queryServiceListDb can rebuild every
						// field offline.
						item.serviceTemplateListJsonInfo = iObj.toString();
						serviceList.add(item);
					}
				}
				
				JSONObject object;
				try {
					object = new JSONObject((String)request.getRequestData());
				} catch (JSONException e1) {
					e1.printStackTrace();
					return;
				}
				// The request data must be a JSON string; if it cannot be parsed, the method
				// returns with no cache change and no result.
				String requestOrganId = object.optString("organId");
				// Only the user's own community is cached, so an empty reply there clears the
				// cache and returns an empty wrapper list.
				if(UserInfoPreferences.getInstance().getJobCommunityId().equals(requestOrganId)) {
					OrderServiceTemplateDbAdapterV2.getInstance().deleteAll();
					OrderServiceTemplateDbAdapterV2.getInstance().batchInsert(serviceList);
					response.setResultData(serviceList);
				} else if(serviceList.size() > 0) {
					ArrayList<ServiceTemplateInfoV2> serviceItemList = new ArrayList<ServiceTemplateInfoV2>();
					try {
						for (WarpServiceTemplateInfoV2 item : serviceList) {
							JSONObject iObj = new JSONObject(item.serviceTemplateListJsonInfo);
							ServiceTemplateInfoV2 serviceItem = new ServiceTemplateInfoV2();
							serviceItem.templateInstId = iObj.optString("templateInstId");
							serviceItem.templateDifId = iObj.optString("templateDifId");
							serviceItem.aliasName = iObj.optString("aliasName");
							serviceItem.aliasIcon = iObj.optString("aliasIcon");
							serviceItem.templateId = iObj.optString("templateId");
							serviceItem.templateName = iObj.optString("templateName");
							serviceItem.isBespeak = iObj.optInt("isBespeak");
							serviceItem.categoryId = iObj.optInt("categoryId");
							JSONArray busiTypeArr = iObj.optJSONArray("busiType");
							if (null != busiTypeArr && busiTypeArr.length() > 0) {
								serviceItem.subTemplateInfoV2s = new ArrayList<ServiceSubTemplateInfoV2>();
								for (int i = 0; i < busiTypeArr.length(); i++) {
									JSONObject bObj = busiTypeArr.optJSONObject(i);
									if (null != bObj) {
										ServiceSubTemplateInfoV2 subItem = new ServiceSubTemplateInfoV2();
										subItem.busiName = bObj.optString("busiName");
										subItem.busiCode = bObj.optString("busiCode");
										subItem.busiTypeId = bObj.optString("busiTypeId");
										serviceItem.subTemplateInfoV2s.add(subItem);
									}
								}
							}
							serviceItemList.add(serviceItem);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					response.setResultData(serviceItemList);
				}
			}
		}
	}
	
	/**
	 * Stores a service template's form JSON under its templateInstId as the body that
	 * queryServFormListDb reads. The id is read from either a JSON string or a HashMap request.
	 * The row is updated when present and inserted otherwise.
	 */
	private void handleQueryServiceFormList(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			if(request.getRequestData() != null) {
				String templateInstId = null;
				try {
					// Both request shapes are accepted because two action ids route here and build
					// their requests differently.
					if(request.getRequestData() instanceof String) {
						templateInstId = new JSONObject((String)request.getRequestData()).optString("templateInstId");
					} else if(request.getRequestData() instanceof HashMap<?, ?>) {
						templateInstId = (String) ((HashMap<?, ?>) request.getRequestData()).get("templateInstId");
					}
					if(!TextUtils.isEmpty(templateInstId)) {
						JSONArray dataArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
						WarpOrderEntryInfoV2 templateInfoV2 = new WarpOrderEntryInfoV2();
						templateInfoV2.templateInstId = templateInstId;
						// A missing data array is stored as an empty string, which
						// queryServFormListDb treats as no template.
						templateInfoV2.templateDetailJson = dataArr == null ? "" : dataArr.toString();

						if(OrderEntryInfoDbAdapterV2.getInstance().isExistByInstid(templateInstId)) {
							OrderEntryInfoDbAdapterV2.getInstance().updateTemplateDetailByInstid(templateInfoV2);
						} else {
							OrderEntryInfoDbAdapterV2.getInstance().insert(templateInfoV2);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns the new serviceOrderId after a submit and then updates the entry row of the
	 * submitted template. The update record carries only templateInstId, the plain key, not the
	 * "-instId" variant a draft may have used.
	 */
	private void handleSubmitOrder(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			if(response.getNetOriginalData() != null) {
				JSONObject content = ((JSONObject) response.getNetOriginalData()).optJSONObject("data");
				if(content != null) {
					// optString gives an empty string if the reply has no id.
					response.setResultData(content.optString("serviceOrderId"));
				}
			}
			if(request.getRequestData() != null) {
				try {
					// The request data must be a JSON string here; any failure is logged without
					// touching the result.
					String templateInstId = new JSONObject((String)request.getRequestData()).optString("templateInstId");
					if(!TextUtils.isEmpty(templateInstId)) {
						WarpOrderEntryInfoV2 updateData = new WarpOrderEntryInfoV2();
						updateData.templateInstId = templateInstId;
						OrderEntryInfoDbAdapterV2.getInstance().updateEntryValueByInstid(updateData);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
    /**
     * Refreshes the offline data for a batch of orders. For each order it first removes the cached
     * action forms, extra forms and upload records, then stores the new actions. Patrol routes and
     * their spots are stored when present, and the device plan with any device forms is rebuilt.
     * The deletes come before the inserts so a refresh replaces rows instead of adding copies.
     */
    private void handleBatchGetActionForms(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			JSONArray dataArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
			if(dataArr != null && dataArr.length() > 0) {
				for(int i = 0; i < dataArr.length(); i++) {
					JSONObject iObj = dataArr.optJSONObject(i);
					if(iObj != null) {
						String serviceOrderId = iObj.optString("serviceOrderId");
						String trackId = iObj.optString("trackId");
						
						// All three deletes run for every order in the reply, even one with no
						// actions, so uploads not yet sent for it are dropped.
						OrderActionFromDbAdapterV2.getInstance().deleteActionFromByOrderId(serviceOrderId);
						OtherServiceEntryInfoDbAdapter.getInstance().deleteByOrderId(serviceOrderId);
                        UploadDbAdapter.getInstance().deleteAll(serviceOrderId);
						
						JSONArray actionListJson = iObj.optJSONArray("actions");
						if(actionListJson != null && actionListJson.length() > 0) {
							ArrayList<WarpOrderActionFromInfoV2> dataList = new ArrayList<WarpOrderActionFromInfoV2>();
							for(int j = 0; j < actionListJson.length(); j++) {
								JSONObject jObj = actionListJson.optJSONObject(j);
								if(jObj != null) {
									WarpOrderActionFromInfoV2 item = new WarpOrderActionFromInfoV2();
									item.orderId = serviceOrderId;
									item.trackId = trackId;
									item.actionCode = jObj.optString("actionCode");
									item.actionName = jObj.optString("actionName");
									item.actionType = jObj.optString("actionType");
									item.templateFromList = jObj.optString("formList");
									try {
										item.writableNums = AnalyzeTemplateUtil.parsedWritableNum(new JSONArray(item.templateFromList));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									dataList.add(item);
								}
							}
							if(dataList.size() > 0) {
								OrderActionFromDbAdapterV2.getInstance().batchInsert(dataList);
							}
						}
						
						// Patrol data is cleared only when the reply has a patrol object; without
						// one, the cached route stays.
						JSONObject patrolJson = iObj.optJSONObject("patrolList");
						if(patrolJson != null) {
							PatrolDbAdapter.getInstance().deleteAll(serviceOrderId);
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							PatrolRouteDetailInfo detailInfo = new PatrolRouteDetailInfo();
							detailInfo.orderId = serviceOrderId;
							detailInfo.patrolInstId = patrolJson.optString("patrolInstId");
							detailInfo.ordered = patrolJson.optInt("ordered");
							detailInfo.routeName = patrolJson.optString("routeName");
							detailInfo.startTime = patrolJson.optString("scheduleStartTime");
							detailInfo.endTime = patrolJson.optString("scheduleEndTime");
							detailInfo.serverTime = patrolJson.optLong("serverTime");
							detailInfo.valveValue = patrolJson.optLong("valveValue");
							detailInfo.organId = patrolJson.optString("organId");
							detailInfo.timeLimit = Integer.toString(patrolJson.optInt("timeLimit"));
							
							//统一时间格式
							try {
								// The times are parsed and formatted again with the same pattern,
								// which pads short fields and drops anything after the minutes,
								// such as seconds. If the start time fails to parse, neither value
								// is changed.
								Date formatDate = format.parse(detailInfo.startTime);
								detailInfo.startTime = format.format(formatDate);
								formatDate = format.parse(detailInfo.endTime);
								detailInfo.endTime = format.format(formatDate);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							detailInfo.jumpReasonList = patrolJson.optString("jumpReasonList");
							detailInfo.uploadFlag = patrolJson.optInt("uploadFlag");
                            detailInfo.uploadIntervalTime = patrolJson.optInt("uploadIntervalTime");
                            // When the server gives no force-close time, the end time just
                            // normalized is used.
                            detailInfo.forceCloseTime = patrolJson.optString("forceCloseTime", detailInfo.endTime);
							PatrolDbAdapter.getInstance().inserForDetail(detailInfo);
							
							JSONArray spotsArray = patrolJson.optJSONArray("spots");
							if(spotsArray != null && spotsArray.length() > 0) {
								SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								ArrayList<PatrolSpotItem> spotsData = new ArrayList<PatrolSpotItem>();
								ArrayList<WarpOtherServiceEntryInfo> spotsFormList = new ArrayList<WarpOtherServiceEntryInfo>();
								for(int j = 0; j < spotsArray.length(); j++) {
									JSONObject spotObj = spotsArray.optJSONObject(j);
									if(spotObj != null) {
										PatrolSpotItem spotItem = new PatrolSpotItem();
										spotItem.orderId = serviceOrderId;
										// Each spot carries the route's patrolInstId so spots can
										// be found by route as well as by order.
										spotItem.patrolInstId = detailInfo.patrolInstId;
										spotItem.positionName = spotObj.optString("location");
										spotItem.spotInstId = spotObj.optString("spotInstId");
										spotItem.spotSeq = spotObj.optInt("spotSeq");
										spotItem.spotName = spotObj.optString("spotName");
										spotItem.status = spotObj.optInt("spotStatus");
										spotItem.checkStatus = spotObj.optInt("checkStatus");
										spotItem.mac = spotObj.optString("mac");
										spotItem.major = spotObj.optString("major");
										spotItem.minor = spotObj.optString("minor");
										spotItem.checkType = spotObj.optInt("checkType");
										spotItem.scheduleStartTime = spotObj.optString("scheduleStartTime");
										spotItem.scheduleEndTime = spotObj.optString("scheduleEndTime");
										spotItem.userStartTime = spotObj.optString("startTime");
										spotItem.userEndTime = spotObj.optString("endTime");
                                        spotItem.needPhoto = spotObj.optInt("needPhoto") == 1;
                                        spotItem.photoPath = spotObj.optString("photoPath");
                                        spotItem.jumpReason = spotObj.optString("jumpReason");
										spotItem.jumpStatus = spotObj.optInt("jumpStatus");
										spotItem.standardPic = spotObj.optString("standardPic");
										spotItem.jumpOperateTime = spotObj.optString("jumpOperateTime");
										try {
											if(!TextUtils.isEmpty(spotItem.userStartTime)) {
												Date formatDate = format1.parse(spotItem.userStartTime);
												spotItem.userStartTime = format1.format(formatDate);
											}
											if(!TextUtils.isEmpty(spotItem.userEndTime)) {
												Date formatDate = format1.parse(spotItem.userEndTime);
												spotItem.userEndTime = format1.format(formatDate);
											}
										} catch (ParseException e) {
											e.printStackTrace();
										}
										
										// The criteria are kept twice: as raw text in instructions
										// and as parsed objects in spotSumInfo.
										JSONArray spotSumInfoArr = spotObj.optJSONArray("spotSumInfo");
										if(spotSumInfoArr != null) {
											spotItem.instructions = spotSumInfoArr.toString();
											spotItem.spotSumInfo = new ArrayList<PatrolInspectCriteriaInfo>();
											for(int k = 0; k < spotSumInfoArr.length(); k++) {
												JSONObject content = spotSumInfoArr.optJSONObject(k);
												if(content != null) {
													spotItem.spotSumInfo.add(new PatrolInspectCriteriaInfo(content));
												}
											}
										}
										spotsData.add(spotItem);
										
										WarpOtherServiceEntryInfo itemForm = new WarpOtherServiceEntryInfo();
										itemForm.orderId = serviceOrderId;
										itemForm.logicType = "patrol";
										// Spot forms use the key "patrolInstId#spotInstId" with
										// type "patrol", which handleOtherServiceFormDb and
										// handleSaveUserDataForOther look up by.
										itemForm.logicId = detailInfo.patrolInstId + "#" + spotItem.spotInstId;
										itemForm.templateFromList = spotObj.optString("formList");
										spotsFormList.add(itemForm);
									}
								}
								PatrolDbAdapter.getInstance().batchInsertForSpot(spotsData);
								OtherServiceEntryInfoDbAdapter.getInstance().batchInsert(spotsFormList);
							}
						}
						
                        // Device forms arrive as a separate id-to-form list, so it is indexed
                        // first to attach each device's form in the loop below.
                        HashMap<String, String> otherFormList = null;
						JSONArray otherFormArr = iObj.optJSONArray("otherFormList");
						if(otherFormArr != null && otherFormArr.length() > 0) {
							otherFormList = new HashMap<String, String>();
							for(int j = 0; j < otherFormArr.length(); j++) {
								JSONObject otherFormObj = otherFormArr.optJSONObject(j);
								if(otherFormObj != null) {
									otherFormList.put(otherFormObj.optString("id"), otherFormObj.optString("form"));
								}
							}
						}

						JSONArray deviceArr = iObj.optJSONArray("deviceList");
						// The device plan is cleared even when the reply has no device list, so an
						// order without devices ends up with none cached.
						DeviceDbAdapter.getInstance().deleteForPlan(serviceOrderId); //删除该工单下的所有设备
						if(deviceArr != null && deviceArr.length() > 0) {
							ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
							ArrayList<WarpOtherServiceEntryInfo> deviceFormList = new ArrayList<WarpOtherServiceEntryInfo>();
							for(int j = 0; j < deviceArr.length(); j++) {
								JSONObject deviceObj = deviceArr.optJSONObject(j);
								if(deviceObj != null) {
									DeviceInfo item = new DeviceInfo();
									item.orderId = serviceOrderId;
									item.planDetailId = deviceObj.optString("planDetailId");
									item.equipmentDtInstId = deviceObj.optString("equipmentDtInstId");
									item.equipmentInstId = deviceObj.optString("equipmentInstId");
									item.code = deviceObj.optString("equipmentInstCode");
									item.name = deviceObj.optString("equipmentInstName2");
									item.address = deviceObj.optString("position_name");
									item.dealTime = deviceObj.optString("dtActualTime");
									item.detailDelFlag = deviceObj.optInt("detailDelFlag");
									item.buildId = deviceObj.optInt("buildId");
									item.unitId = deviceObj.optInt("unitId");
									item.floor = deviceObj.optInt("floorNo");
									item.houseId = deviceObj.optInt("houseId");
									item.checkFlag = deviceObj.optInt("checkFlag");
									item.checkType = deviceObj.optInt("checkType");
									item.checkTime = deviceObj.optString("checkTime");
									item.mac = deviceObj.optString("mac");
									item.major = deviceObj.optString("major");
									item.minor = deviceObj.optString("minor");
									item.photoFlag = deviceObj.optInt("photoFlag");
									item.batchFlag = deviceObj.optInt("batchFlag");
                                    item.upEquipmentInstId = deviceObj.optString("upEquipmentInstId");
                                    item.equipmentTypeCode = deviceObj.optString("equipmentTypeCode");
									// For equipmentTypeCode "5000" the device is set as its own
									// upper device.
									if("5000".equals(item.equipmentTypeCode)) {
										item.upEquipmentInstId = item.equipmentInstId;
									}
                                   
                                    //上级设备id为0时视为没有上级设备
									if("0".equals(item.upEquipmentInstId)) {
										item.upEquipmentInstId = null;
									}
									deviceList.add(item);
									
									// A device form is stored only when the form list has an entry
									// for this device's equipmentDtInstId, keyed by that id with
									// type "device".
									if(otherFormList != null && otherFormList.containsKey(item.equipmentDtInstId)) {
										WarpOtherServiceEntryInfo itemForm = new WarpOtherServiceEntryInfo();
										itemForm.logicId = item.equipmentDtInstId;
										itemForm.logicType = "device";
										itemForm.orderId = serviceOrderId;
										itemForm.templateFromList = otherFormList.get(item.equipmentDtInstId);
										deviceFormList.add(itemForm);
									}
								}
							}
                            if(otherFormList != null) {
                                otherFormList.clear();
                            }
							// Devices and their forms are written in two batches after the loop.
							DeviceDbAdapter.getInstance().batchInsertForPlan(deviceList);
							OtherServiceEntryInfoDbAdapter.getInstance().batchInsert(deviceFormList);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Caches base info for many orders at once, in the same row layout as handleOrderBaseInfo.
	 */
	private void handleBatchGetOrderBaseInfo(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			JSONArray dataArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
			if(dataArr != null && dataArr.length() > 0) {
				ArrayList<WarpOrderBaseInfoV2> dataList = new ArrayList<WarpOrderBaseInfoV2>();
				for(int i = 0; i < dataArr.length(); i++) {
					JSONObject iObj = dataArr.optJSONObject(i);
					if(iObj != null) {
						WarpOrderBaseInfoV2 info = new WarpOrderBaseInfoV2();
						info.orderId = iObj.optString("serviceOrderId");
						info.organId = iObj.optString("organId");
						info.categoryId = iObj.optInt("categoryId");
						info.orderTemplateType = iObj.optString("templateType");
						info.orderBusiType = iObj.optString("busiTypeCode");
						info.orderTrackId = iObj.optString("trackId");
						info.orderBaseInfo = iObj.toString();
						dataList.add(info);
						// Deletes run inside the loop and the insert once after it, so two entries
						// with the same serviceOrderId both end up inserted.
						OrderBaseInfoDbAdapterV2.getInstance().deleteBaseInfoByOrderId(info.orderId);
					}
				}
				if(dataList.size() > 0) {
					OrderBaseInfoDbAdapterV2.getInstance().batchInsert(dataList);
				}
			}
		}
	}
	
	/**
	 * Caches the submitted form of many orders, keeping each order's formList text for
	 * handleQueryOrderDetailDb.
	 */
	private void handleBatchGetOrderDetail(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			JSONArray dataArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
			if(dataArr != null && dataArr.length() > 0) {
				ArrayList<WarpOrderSubmitInfoV2> dataList = new ArrayList<WarpOrderSubmitInfoV2>();
				for(int i = 0; i < dataArr.length(); i++) {
					JSONObject iObj = dataArr.optJSONObject(i);
					if(iObj != null) {
						WarpOrderSubmitInfoV2 info = new WarpOrderSubmitInfoV2();
						info.orderId = iObj.optString("serviceOrderId");
						// optString on an array value returns its JSON text, which the local
						// reader parses back into an array.
						info.orderSubmitInfo = iObj.optString("formList");
						dataList.add(info);
						OrderSubmitInfoDbAdapterV2.getInstance().deleteSubmitInfoByOrderId(info.orderId);
					}
				}
				if(dataList.size() > 0) {
					OrderSubmitInfoDbAdapterV2.getInstance().batchInsert(dataList);
				}
			}
		}
	}
	
	/**
	 * Caches the track list of many orders in the layout handleQueryTrackListDB reads.
	 */
	private void handleBatchGetTrackList(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			JSONArray dataArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
			if(dataArr != null && dataArr.length() > 0) {
				ArrayList<WarpOrderTrackInfoV2> dataList = new ArrayList<WarpOrderTrackInfoV2>();
				for(int i = 0; i < dataArr.length(); i++) {
					JSONObject iObj = dataArr.optJSONObject(i);
					if(iObj != null) {
						WarpOrderTrackInfoV2 info = new WarpOrderTrackInfoV2();
						info.orderId = iObj.optString("serviceOrderId");
						// trackInfos is stored as the array's JSON text, matching what the
						// single-order handler stores.
						info.orderTrackInfo = iObj.optString("trackInfos");
						dataList.add(info);
						OrderTrackInfoDbAdapterV2.getInstance().deleteTrackInfoByOrderId(info.orderId);
					}
				}
				if(dataList.size() > 0) {
					OrderTrackInfoDbAdapterV2.getInstance().batchInsert(dataList);
				}
			}
		}
	}
	
	/**
	 * Builds the agent's service list through commonHandleServiceList, without caching, so each
	 * template may come with its single business type pre-chosen.
	 */
	private void handleAgentQueryServiceList(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			JSONArray dataArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
			if(dataArr != null && dataArr.length() > 0) {
				int length = dataArr.length();
				ArrayList<ServiceTemplateInfoV2> serviceList = new ArrayList<ServiceTemplateInfoV2>();
				for(int i = 0; i < length; i++) {
					JSONObject iObj = dataArr.optJSONObject(i);
					if(iObj != null) {
						serviceList.add(commonHandleServiceList(iObj));
					}
				}
				response.setResultData(serviceList);
			}
		}
	}
	
	/**
	 * Builds one ServiceTemplateInfoV2 from a template JSON object, shared by the agent list and
	 * the device report template. When the template has exactly one business type, that type is
	 * pre-selected so the user need not choose.
	 */
	public static ServiceTemplateInfoV2 commonHandleServiceList(JSONObject iObj) {
		ServiceTemplateInfoV2 iItem = new ServiceTemplateInfoV2();
		iItem.templateInstId = iObj.optString("templateInstId");
		iItem.templateDifId = iObj.optString("templateDifId");
		iItem.aliasName = iObj.optString("aliasName");
		iItem.aliasIcon = iObj.optString("aliasIcon");
		iItem.templateId = iObj.optString("templateId");
		iItem.templateName = iObj.optString("templateName");
		iItem.isBespeak = iObj.optInt("isBespeak");
		iItem.categoryId = iObj.optInt("categoryId");
		
		JSONArray busiTypeArr = iObj.optJSONArray("busiType");
		if(busiTypeArr != null) {
			int busiTypeCount = busiTypeArr.length();
			if(busiTypeCount > 0) {
				iItem.subTemplateInfoV2s = new ArrayList<ServiceSubTemplateInfoV2>();
				for(int j = 0; j < busiTypeCount; j++) {
					JSONObject jObj = busiTypeArr.optJSONObject(j);
					if(jObj != null) {
						ServiceSubTemplateInfoV2 subItem = new ServiceSubTemplateInfoV2();
						subItem.busiName = jObj.optString("busiName");
						subItem.busiCode = jObj.optString("busiCode");
						subItem.busiTypeId = jObj.optString("busiTypeId");
						iItem.subTemplateInfoV2s.add(subItem);
						// Pre-selection needs an array of length one whose element is an object.
						// Example: [X] selects X, while [X, Y] or [not-an-object] leaves
						// hasChoosedBusiType unset.
						if(1 == busiTypeCount && j == 0) {
							iItem.hasChoosedBusiType = subItem;
						}
					}
				}
			}
		}
		
		return iItem;
	}
	
	/**
	 * Parses the agent's service form and fills the first radiohouse widget with the house named
	 * in the request, so the form opens with that house chosen.
	 */
	private void handleAgentQueryServiceFormList(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			JSONArray jsonArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
			if(jsonArr != null && jsonArr.length() > 0) {
				ArrayList<TemplateViewInfo> templateViewInfos = AnalyzeTemplateUtil.parsedViewJson(jsonArr);
				if(templateViewInfos != null) {
					for(TemplateViewInfo item : templateViewInfos) {
						// Only the first radiohouse widget is filled; the loop stops there.
						if(item.widgetType.equals("radiohouse")) {
							AttrValueB bValue = new AttrValueB();
							try {
								JSONObject requestJson = new JSONObject((String)request.getRequestData());
								bValue.id = requestJson.optString("local_houseId");
								bValue.value = requestJson.optString("local_houseInfo");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// If the request JSON fails to parse, the widget still gets an empty
							// AttrValueB.
							item.attrValue = bValue;
							break;
						}
					}
					response.setResultData(templateViewInfos);
				}
			}
		}
	}
	
	/**
	 * Returns the reply's "data" as a boolean; optBoolean gives false when it is missing.
	 */
	private void handleTeamWorkHandleFinish(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			response.setResultData(((JSONObject) response.getNetOriginalData()).optBoolean("data"));
		}
	}
	
	/**
	 * The device report template has the same shape as a service template, so the shared builder
	 * is reused.
	 */
	private void handleQueryDeviceReportTemplate(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			JSONObject dataObj = ((JSONObject) response.getNetOriginalData()).optJSONObject("data");
			if(dataObj != null) {
				response.setResultData(commonHandleServiceList(dataObj));
			}
		}
	}
	
	/**
	 * Builds the score catalog as the same two-level tree as the paid services, with ScoreItem
	 * leaves, and appends a custom entry at the end. As there, a reply with no scoreService array
	 * returns before the custom entry is added.
	 */
	private void handleScoreServiceList(IRequest request, IResponse response) {
        if (response.getResultCode() != 0) {
            return;
        }
        JSONObject dataObj = ((JSONObject)response.getNetOriginalData()).optJSONObject("data");
        if (dataObj == null) {
            return;
        }
        JSONArray paidServiceArr = dataObj.optJSONArray("scoreService");
        if (null == paidServiceArr || paidServiceArr.length() <= 0) {
            return;
        }
        ArrayList<ScoreTypeInfo> scoreTypeInfos = new ArrayList<ScoreTypeInfo>();
        int size = paidServiceArr.length();
        for (int i = 0; i < size; i++) {
            JSONObject typeObj = paidServiceArr.optJSONObject(i);
            if (null != typeObj) {
                JSONArray subCatalogArr = typeObj.optJSONArray("subCatalog");
                if (null != subCatalogArr && subCatalogArr.length() > 0) {
                    ScoreTypeInfo item = new ScoreTypeInfo();
                    item.catalogName = typeObj.optString("catalogName");
                    item.childItems = new ArrayList<ScoreTypeInfo>();
                    for (int j = 0; j < subCatalogArr.length(); j++) {
                        JSONObject subObj = subCatalogArr.optJSONObject(j);
                        if (null != subObj) {
                            ScoreTypeInfo childItem = new ScoreTypeInfo();
                            childItem.catalogName = subObj.optString("catalogName");
                            childItem.scoreItems = new ArrayList<ScoreItem>();
                            JSONArray serviceArr = subObj.optJSONArray("items");
                            if (null != serviceArr && serviceArr.length() > 0) {
                                for (int k = 0; k < serviceArr.length(); k++) {
                                    JSONObject serviceObj = serviceArr.optJSONObject(k);
                                    if (null != serviceObj) {
                                        ScoreItem scoreItem = new ScoreItem(serviceObj);
                                        // Example: catalog "A", sub-catalog "B" and score "S" give
                                        // the detail name "A-B-S".
                                        scoreItem.scoreNameDetail = item.catalogName + "-" + childItem.catalogName + "-" + scoreItem.scoreName;
                                        childItem.scoreItems.add(scoreItem);
                                    }
                                }
                                item.childItems.add(childItem);
                            }
                        }
                    }
                    scoreTypeInfos.add(item);
                }
            }
        }
        
        //添加自定义服务项
        ScoreTypeInfo custScoreTypeInfo = new ScoreTypeInfo();
        // dataType 1 marks the manual entry, labelled with the same resource string as the custom
        // paid service.
        custScoreTypeInfo.dataType = 1;
        custScoreTypeInfo.catalogName = FrameworkInitializer.getContext().getResources().getString(R.string.order_custom_service);
        scoreTypeInfos.add(custScoreTypeInfo);
        
        response.setResultData(scoreTypeInfos);
    }
	
	/**
	 * Maps the user's scored orders into ScoreOrderInfo entries, keeping createTime and statScore
	 * as the server's strings with no formatting.
	 */
	private void handleUserScoreOrderList(IRequest request, IResponse response) {
        if(response.getResultCode() == 0) {
            JSONObject dataObj = ((JSONObject) response.getNetOriginalData()).optJSONObject("data");
            if(dataObj != null) {
                JSONArray resultArr = dataObj.optJSONArray("resultList");
                if(resultArr != null && resultArr.length() > 0) {
                    List<ScoreOrderInfo> resultData = new ArrayList<ScoreOrderInfo>();
                    for(int i = 0; i < resultArr.length(); i++) {
                        JSONObject itemObj = resultArr.optJSONObject(i);
                        if(itemObj != null) {
                            ScoreOrderInfo itemInfo = new ScoreOrderInfo();
                            itemInfo.serviceOrderId = itemObj.optString("serviceOrderId");
                            itemInfo.organId = itemObj.optString("organId");
                            itemInfo.userId = itemObj.optString("userId");
                            itemInfo.templateName = itemObj.optString("templateName");
                            itemInfo.createTime = itemObj.optString("createTime");
                            itemInfo.resultCodeName = itemObj.optString("resultCodeName");
                            itemInfo.statScore = itemObj.optString("statScore");
                            resultData.add(itemInfo);
                        }
                    }
                    response.setResultData(resultData);
                }
            }
        }
    }
	
	/**
	 * Builds a score report for one order: summary fields, then nodes, each with its score
	 * details. Every text field goes through setDefaultValue so empty values are shown the same
	 * way.
	 */
	private void handleUserScoreOrderDetail(IRequest request, IResponse response) {
        if(response.getResultCode() == 0) {
            JSONObject dataObj = ((JSONObject) response.getNetOriginalData()).optJSONObject("data");
            if(dataObj != null) {
                ScoreOrderReportDetailInfo resultData = new ScoreOrderReportDetailInfo();
                resultData.serviceOrderId = dataObj.optString("serviceOrderId");
                resultData.templateName = dataObj.optString("templateName");
                resultData.resultCode = dataObj.optString("resultCode");
                // The raw resultCode is copied as it is, while its display name gets the default.
                resultData.resultCodeName = ScoreOrderReportDetailInfo.setDefaultValue(dataObj.optString("resultCodeName"));
                resultData.evalueRatio = ScoreOrderReportDetailInfo.setDefaultValue(dataObj.optString("evalueRatio"));
                resultData.reviewScoreTotal = ScoreOrderReportDetailInfo.setDefaultValue(dataObj.optString("reviewScoreTotal"));
                JSONArray nodeInstArr = dataObj.optJSONArray("nodeInstList");
                if(nodeInstArr != null && nodeInstArr.length() > 0) {
                    resultData.nodeInstList= new ArrayList<ScoreOrderReportDetailInfo.NodeInstInfo>();
                    for(int i = 0; i < nodeInstArr.length(); i++) {
                        JSONObject nodeObj = nodeInstArr.optJSONObject(i);
                        if(nodeObj != null) {
                            ScoreOrderReportDetailInfo.NodeInstInfo nodeItem = new ScoreOrderReportDetailInfo.NodeInstInfo();
                            nodeItem.nodeInstName = ScoreOrderReportDetailInfo.setDefaultValue(nodeObj.optString("nodeInstName"));
                            nodeItem.supflagRatio = ScoreOrderReportDetailInfo.setDefaultValue(nodeObj.optString("supflagRatio"));
                            nodeItem.statScore = ScoreOrderReportDetailInfo.setDefaultValue(nodeObj.optString("statScore"));
                            JSONArray scoreDetailArr = nodeObj.optJSONArray("scoreDetailList");
                            if(scoreDetailArr != null && scoreDetailArr.length() > 0) {
                                nodeItem.scoreDetailList = new ArrayList<ScoreOrderReportDetailInfo.NodeInstInfo.ScoreDetailInfo>();
                                for (int j = 0; j < scoreDetailArr.length(); j++) {
                                    JSONObject scoreObj = scoreDetailArr.optJSONObject(j);
                                    if(scoreObj != null) {
                                        ScoreOrderReportDetailInfo.NodeInstInfo.ScoreDetailInfo scoreDetailItem = new ScoreOrderReportDetailInfo.NodeInstInfo.ScoreDetailInfo();
                                        scoreDetailItem.catalogName = ScoreOrderReportDetailInfo.setDefaultValue(scoreObj.optString("catalogName"));
                                        scoreDetailItem.scoreName = ScoreOrderReportDetailInfo.setDefaultValue(scoreObj.optString("scoreName"));
                                        scoreDetailItem.score = ScoreOrderReportDetailInfo.setDefaultValue(scoreObj.optString("score"));
                                        scoreDetailItem.useCount = ScoreOrderReportDetailInfo.setDefaultValue(scoreObj.optString("useCount"));
                                        scoreDetailItem.applyScore = ScoreOrderReportDetailInfo.setDefaultValue(scoreObj.optString("applyScore"));
                                        scoreDetailItem.reviewScore = ScoreOrderReportDetailInfo.setDefaultValue(scoreObj.optString("reviewScore"));
                                        scoreDetailItem.reviewUseCount = ScoreOrderReportDetailInfo.setDefaultValue(scoreObj.optString("reviewUseCount"));
                                        nodeItem.scoreDetailList.add(scoreDetailItem);
                                    }
                                }
                                // A node joins the report only when it has score details, so nodes
                                // without them are left out.
                                resultData.nodeInstList.add(nodeItem);
                            }
                        }
                    }
                }
                response.setResultData(resultData);
            }
        }
    }
	
	/**
	 * Returns the score total and the order count as strings in a two-key map.
	 */
	private void handleUserScoreOrderTotal(IRequest request, IResponse response) {
        if(response.getResultCode() == 0) {
            JSONObject dataObj = ((JSONObject) response.getNetOriginalData()).optJSONObject("data");
            if(dataObj != null) {
                String scoreTotal = dataObj.optString("scoreTotal");
                String serviceOrderNum = dataObj.optString("serviceOrderNum");
                HashMap<String, String> resultData = new HashMap<String, String>();
                resultData.put("scoreTotal", scoreTotal);
                resultData.put("serviceOrderNum", serviceOrderNum);
                response.setResultData(resultData);
            }
        }
    }
	
	/**
	 * Builds the organ tree from the first element of the reply's array, with every nested level
	 * filled by the recursive helper.
	 */
	private void handleAllOrganInfoByOrganId(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			JSONArray dataArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
			if(dataArr == null || dataArr.length() == 0) {
				return;
			}
			
			JSONObject rootObj = dataArr.optJSONObject(0);
			OrganInfo result = new OrganInfo();
			result.organId = rootObj.optString("organId");
			result.organName = rootObj.optString("organName");
			// Children are attached straight to the root result, so the whole tree is built before
			// it is set as result data.
			handleAllOrganInfoByOrganId2(rootObj.optJSONArray("children"), result);
			
			response.setResultData(result);
		}
	}
	
	/**
	 * Adds each child under its parent, depth first, recursing once per nesting level of the JSON.
	 * Leaves keep a null children list, since the list is created only when a child is added.
	 */
	private void handleAllOrganInfoByOrganId2(JSONArray dataArr, OrganInfo parent) {
		if(dataArr == null || dataArr.length() == 0) {
			return;
		}
		int length = dataArr.length();
		// childCount is the raw array length, counted before any entry is checked.
		parent.childCount = length;
		JSONObject itemObj;
		OrganInfo item;
		for(int i = 0; i < length; i++) {
			itemObj = dataArr.optJSONObject(i);
			// A non-object entry ends this level, so later siblings are skipped. Example: [a,
			// null, b] gives childCount 3 but children only [a].
			if(itemObj == null) {
				return;
			}
			if(parent.children == null) {
				parent.children = new ArrayList<OrganInfo>();
			}
			item = new OrganInfo();
			item.organId = itemObj.optString("organId");
			item.organName = itemObj.optString("organName");
			parent.children.add(item);
			
			handleAllOrganInfoByOrganId2(itemObj.optJSONArray("children"), item);
		}
	}
	
	/**
	 * Flattens organ posts already in the result data into a two-level list. Each post comes at
	 * level 0, followed by its sub-posts at level 1. For a top organ, a level-1 copy of each post
	 * is inserted before its sub-posts.
	 */
	private void handleOragnPosts(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			// otherData must be a Boolean; unboxing a missing value would fail.
			boolean isTopOrgan = (Boolean)request.getOtherData();
			List<OrganPostsInfo> postsInfos = (List<OrganPostsInfo>) response.getResultData();
			List<OrganPostsInfo> newPostsInfos = new ArrayList<OrganPostsInfo>();
			if(postsInfos == null || postsInfos.isEmpty()) {
				return;
			}
			for(OrganPostsInfo item : postsInfos) {
				item.level = 0; 
				newPostsInfos.add(item);
				if(isTopOrgan) { //添加顶级节点
					// Example: a top organ with post P and sub-posts S1, S2 gives P(0), copy of
					// P(1), S1(1), S2(1).
					OrganPostsInfo newItem = new OrganPostsInfo(item);
					newItem.level = 1;
					newPostsInfos.add(newItem);
				} 
				if(item.subPosts != null && !item.subPosts.isEmpty()) { 
					for(OrganPostsInfo subItem : item.subPosts) { 
						subItem.level = 1; 
						newPostsInfos.add(subItem);
					}
				}
			}
			
			response.setResultData(newPostsInfos);
			// The old list is emptied after the new one replaces it; the post objects live on in
			// the new list.
			postsInfos.clear();
		}
	}

    /**
     * Maps the hang follow-up records into HangTrackinfo entries with photo lists and formatted
     * times.
     */
    private void handleHangTrackInfo(IRequest request, IResponse response) {
        if(response.getResultCode() == 0 && response.getNetOriginalData() != null) {
            JSONArray dataArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
            if(dataArr != null && dataArr.length() != 0) {
            	List<HangTrackinfo> responseData = new ArrayList<HangTrackinfo>();
                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject itemObj = dataArr.optJSONObject(i);
                    if (itemObj != null) {
                        HangTrackinfo item = new HangTrackinfo();
                        item.userName = itemObj.optString("userName");
                        item.status = itemObj.optInt("status");
                        item.trackContent = itemObj.optString("trackContent");
                        JSONArray photoArr = null;
                        try {
                            // photos is itself a JSON array held in a string. A missing key gives
                            // an empty string, which fails to parse and is logged, leaving the
                            // item with no photo list.
                            photoArr = new JSONArray(itemObj.optString("photos"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (photoArr != null && photoArr.length() > 0) {
                            item.photos = new ArrayList<String>();
                            for(int j = 0; j < photoArr.length(); j++) {
                                item.photos.add(photoArr.optString(j));
                            }
                        }
                        // createTime is shown as a date only, updateTime without year or seconds.
                        item.createTime = TimeUtil.formatTimeYMD(itemObj.optLong("createTime"));
                        item.updateTime = TimeUtil.formatTimeNoYearNoSecond(itemObj.optLong("updateTime"));
						responseData.add(item);
                    }
                }
                response.setResultData(responseData);
            }
        }
    }
    
    /**
     * Replaces the cached status types with the server's list. Any success clears the table, so a
     * reply without data leaves it empty.
     */
    private void queryPendingOrderStataus(IRequest request, IResponse response) {
		if(response.getResultCode() == 0) {
			// Cleared before the data check, so stale statuses do not survive a successful but
			// empty reply.
			OrderStatusTypeDbAdapter.getInstance().deleteAll();
			if(response.getNetOriginalData() != null) {
				JSONArray dataArr = ((JSONObject) response.getNetOriginalData()).optJSONArray("data");
				if(dataArr != null && dataArr.length() != 0) {
					List<OrderStatusTypeInfo> statusTypeInfos = new ArrayList<OrderStatusTypeInfo>();
					for(int i = 0; i < dataArr.length(); i++) {
						JSONObject object = dataArr.optJSONObject(i);
						if(object != null) {
							statusTypeInfos.add(new OrderStatusTypeInfo(object));
						}
					}
					
					// The batch insert runs only when at least one status object was read.
					if(!statusTypeInfos.isEmpty()) {
						OrderStatusTypeDbAdapter.getInstance().deleteAll();
						OrderStatusTypeDbAdapter.getInstance().batchInsert(statusTypeInfos);
					}
				}
			}
		}
	}
    
    /**
     * Builds the status filter from the cached status types, led by a synthetic "all" entry. Four
     * statuses are left out unless fromType is 1. Each remaining status gets a red point from the
     * backlog, and "all" shows one when any other entry has one.
     */
    private void queryPendingOrderStatusDb(IRequest request, IResponse response) {
		response.setResultCode(0);

		int fromType = (Integer)request.getRequestData();
		List<OrderStatusTypeInfo> result = new ArrayList<OrderStatusTypeInfo>();
		// resultCode "all" is the value queryPendingOrderByFilterBb turns back into no filter.
		OrderStatusTypeInfo allItem = new OrderStatusTypeInfo();
		allItem.resultCode = "all";
		allItem.resultCodeName = "全部";
		allItem.hasSelected = true;
		result.add(allItem);
		
		List<OrderStatusTypeInfo> tmp = OrderStatusTypeDbAdapter.getInstance().queryAll();
		if(tmp != null && !tmp.isEmpty()) {
			result.addAll(tmp);
		}
		
		boolean hasRedPoint = false;
		int index = 0;
		Iterator<OrderStatusTypeInfo> it = result.iterator();
		OrderStatusTypeInfo item;
		while(it.hasNext()) {
			item = it.next();
			// The counter skips the first element, the synthetic "all" entry, which is handled
			// after the loop.
			if(1 == ++index) {
				continue;
			}
			// Example: with fromType 2, NODE_DS_HANG and NOTIFY_ORDER are removed; with fromType 1
			// they stay.
			if(fromType != 1 
					&& (TextUtils.equals(item.resultCode, "NODE_DS_EVLUATE")
							|| TextUtils.equals(item.resultCode, "NODE_DS_RECALL")
							|| TextUtils.equals(item.resultCode, "NODE_DS_HANG")
							|| TextUtils.equals(item.resultCode, "NOTIFY_ORDER"))) {
			    it.remove();
			    continue;
			}
			// NOTIFY_ORDER keeps the red point it already had and gets no backlog lookup.
			if (!TextUtils.equals(item.resultCode, "NOTIFY_ORDER")) {
    			item.hasRedPoint = OrderBackLogDbAdapterV2.getInstance().isRedPointByResultCode(item.resultCode, fromType);
			}
			if(item.hasRedPoint) {
				hasRedPoint = true;
			}
		}
		// "all" is always at index 0, so its red point is the OR of every remaining entry.
		result.get(0).hasRedPoint = hasRedPoint;
		
		response.setResultData(result);
	}
    
    /**
     * Returns the cached order types for one category; the request data must be an Integer.
     */
    private void queryPendingOrderTypeDb(IRequest request, IResponse response) {
		response.setResultCode(0);

		int fromType = (Integer)request.getRequestData();
		response.setResultData(OrderBackLogDbAdapterV2.getInstance().queryOrderTypeListByCategoryId(fromType));
	}
    
    /**
     * Queries cached pending orders by status, template difference ids and form type, where the
     * "all" values from the filters mean no filter.
     */
    private void queryPendingOrderByFilterBb(IRequest request, IResponse response) {
		response.setResultCode(0);

		@SuppressWarnings("unchecked")
		HashMap<String, Object> requestData = (HashMap<String, Object>)request.getRequestData();
		String resultCode = (String)requestData.get("resultCode");
		@SuppressWarnings("unchecked")
		List<String> templateDifId = (List<String>)requestData.get("templateDifId");
		// formType is unboxed from the map, so the key must be present.
		int formType = (Integer)requestData.get("formType");
		
		// "all" is the code of the synthetic entry from queryPendingOrderStatusDb; passing null
		// lets the adapter skip the status filter.
		if("all".equals(resultCode)) {
			resultCode = null;
		}
		// A list whose first element is "全部" means every template, so it is replaced by null; only
		// the first element is checked.
		if(templateDifId != null && !templateDifId.isEmpty() && "全部".equals(templateDifId.get(0))) {
			templateDifId = null;
		}
		
		response.setResultData(OrderBackLogDbAdapterV2.getInstance().queryByStatusAndCategoryId(resultCode, templateDifId, formType));
	}
}
