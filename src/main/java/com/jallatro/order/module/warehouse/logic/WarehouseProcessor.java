/*
 * Turns warehouse request results into model objects for callers, choosing a parser by the
 * request's action id. Most branches read the JSONObject held in the response's original network
 * data. The history branch instead parses the request's own data string. Each parser stores its
 * output through setResultData, and branches that find no usable data leave the result data unset.
 * The listed ids map to materiel lists, an order id, a store list or a remaining-count string;
 * other ids get no handling here.
 */
package com.jallatro.order.module.warehouse.logic;

import com.framework.lib.net.RequestSetting;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseProcessor;
import com.jallatro.base.utils.TimeUtil;
import com.jallatro.order.module.warehouse.action.WarehouseSetting;
import com.jallatro.order.module.warehouse.model.MaterielInfo;
import com.jallatro.order.module.warehouse.model.StoreInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 功能描述：物料数据结果处理
 */
public class WarehouseProcessor extends BaseProcessor {

    public static WarehouseProcessor getInstance() {
        return (WarehouseProcessor) getInstance(WarehouseProcessor.class);
    }

    @Override
    protected Class<? extends RequestSetting> bindRequestSetting() {
        return WarehouseSetting.class;
    }

    @Override
    protected void processBusiness(IRequest request, IResponse response) {

        // Ids are grouped by shared parser: five list ids go to handleMaterielListData, and five
        // apply or refund ids go to handleMaterielApply.
        if (request.getActionId() == WarehouseSetting.USE_MATERIEL_HISTORY_DB) {
            //将请求中的物料数据转化成本地数据
            handleUseMaterielHistoryDb(request, response);

        } else if (request.getActionId() == WarehouseSetting.MATERIEL_LIST ||
                request.getActionId() == WarehouseSetting.ASSET_LIST ||
                request.getActionId() == WarehouseSetting.REFUND_ASSET_LIST ||
                request.getActionId() == WarehouseSetting.NORMAL_LIST ||
                request.getActionId() == WarehouseSetting.BROKEN_LIST) {
            //处理物料列表数据
            handleMaterielListData(request, response);
        } else if (request.getActionId() == WarehouseSetting.MATERIEL_APPLY ||
                request.getActionId() == WarehouseSetting.ASSET_APPLY ||
                request.getActionId() == WarehouseSetting.REFUND_NORMAL ||
                request.getActionId() == WarehouseSetting.REFUND_BROKEN ||
                request.getActionId() == WarehouseSetting.REFUND_ASSET) {
            //处理物料、资产申领及退还
            handleMaterielApply(request, response);
        } else if (request.getActionId() == WarehouseSetting.MINE_MATERIEL) {
            //处理我的物料
            handleMyMaterielListData(request, response);
        } else if (request.getActionId() == WarehouseSetting.STORE_LIST) {
            //处理仓库列表
            handleStoreList(request, response);
        } else if (request.getActionId() == WarehouseSetting.MATERIAL_CHECK_RESIDUE_COUNT) {
            //处理申领时的查询物料剩余数量
            if (response.getNetOriginalData() != null) {
                // The remaining count is kept as the raw reCount string, not converted to a
                // number.
                String residueCount = ((JSONObject) response.getNetOriginalData()).optString("reCount");
                response.setResultData(residueCount);
            }
        }
    }

    /**
     * 将请求中的物料数据转化成本地数据
     *
     * @param request
     * @param response
     */
    private void handleUseMaterielHistoryDb(IRequest request, IResponse response) {
        // The code is set to 0 before parsing, so a JSON parse failure still reports code 0 but
        // carries no result data.
        response.setResultCode(0);
        // Input comes from the request data, not the network response, and must be a JSON object
        // string holding a partsItem array.
        String requestData = (String) request.getRequestData();
        try {
            if (requestData == null) {
                requestData = "";
            }
            JSONObject goodsObj = new JSONObject(requestData);
            JSONArray goodsList = goodsObj.optJSONArray("partsItem");
            // A missing or empty partsItem array leaves the result data unset.
            if (goodsList != null && goodsList.length() > 0) {
                ArrayList<MaterielInfo> materielDatas = new ArrayList<MaterielInfo>();
                for (int i = 0; i < goodsList.length(); i++) {
                    MaterielInfo item = new MaterielInfo();
                    // optJSONObject gives null for an entry that is not an object, so every
                    // element must be an object.
                    JSONObject itemObj = goodsList.optJSONObject(i);
                    item.ugRelId = itemObj.optInt("ugRelId");
                    item.sgRelId = itemObj.optInt("sgRelId");
                    item.goodsName = itemObj.optString("goodsName");
                    item.goodsBrand = itemObj.optString("goodsBrand");
                    item.goodsModel = itemObj.optString("goodsModel");
                    item.price = itemObj.optLong("price");
                    // A missing useCount gives 0 chosen, and a missing verificationType gives 1.
                    item.chooseNums = itemObj.optDouble("useCount", 0);
                    item.verificationType = itemObj.optInt("verificationType", 1);
                    item.unit = itemObj.optString("unit");
                    item.useTime = itemObj.optString("useTime");
                    item.goodsCode = itemObj.optString("goodsCode");
                    // price is a long and priceForShow divides it by 100, e.g. 1250 gives 12.5.
                    item.priceForShow = (double) item.price / 100;
                    materielDatas.add(item);
                }
                response.setResultData(materielDatas);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleMaterielListData(IRequest request, IResponse response) {
        // The network data must be a JSONObject. A missing goodsList leaves the result data unset,
        // while an empty one yields an empty list.
        JSONArray goodsList = ((JSONObject) response.getNetOriginalData()).optJSONArray("goodsList");
        if (goodsList != null) {
            ArrayList<MaterielInfo> materielDatas = new ArrayList<MaterielInfo>();
            for (int i = 0; i < goodsList.length(); i++) {
                MaterielInfo item = new MaterielInfo();
                JSONObject content = goodsList.optJSONObject(i);
                item.sgRelId = content.optInt("sgRelId");
                item.ugRelId = content.optInt("ugRelId");
                item.goodsBrand = content.optString("goodsBrand");
                item.goodsModel = content.optString("goodsModel");
                item.goodsName = content.optString("goodsName");
                item.goodsCategory = content.optString("goodsTypeNames");
                // optDouble without a default gives NaN when storeCount or useCount is absent.
                item.storeCount = content.optDouble("storeCount");
                // isFloat is true only for the string "1"; an absent value counts as "0", which
                // gives false.
                item.isFloat = content.optString("isFloat", "0").equals("1");
                item.storeName = content.optString("storeName");
                item.useCount = content.optDouble("useCount");
                item.storeId = content.optInt("storeId");
                item.price = content.optLong("price");
                item.goodsCode = content.optString("goodsCode");
                item.unit = content.optString("unit");
                item.priceForShow = (double) item.price / 100;
                item.useTime = TimeUtil.formatTimeNoSecond(content.optString("useTime"));
                materielDatas.add(item);
            }
            response.setResultData(materielDatas);
        }
    }

    private void handleMaterielApply(IRequest request, IResponse response) {
        // The result is the goodsOrderId integer from goodsOrderInfo, or 0 when that key is
        // missing; a missing goodsOrderInfo leaves the result data unset.
        JSONObject content = ((JSONObject) response.getNetOriginalData()).optJSONObject("goodsOrderInfo");
        if (content != null) {
            int goodsOrderId = content.optInt("goodsOrderId");
            response.setResultData(goodsOrderId);
        }
    }

    private void handleMyMaterielListData(IRequest request, IResponse response) {
        // Unlike handleMaterielListData, an empty goodsList leaves the result data unset here, and
        // the store fields are not read.
        JSONArray goodsList = ((JSONObject) response.getNetOriginalData()).optJSONArray("goodsList");
        if (goodsList != null && goodsList.length() > 0) {
            ArrayList<MaterielInfo> materielDatas = new ArrayList<MaterielInfo>();
            for (int i = 0; i < goodsList.length(); i++) {
                MaterielInfo item = new MaterielInfo();
                JSONObject content = goodsList.optJSONObject(i);
                item.sgRelId = content.optInt("sgRelId");
                item.goodsBrand = content.optString("goodsBrand");
                item.goodsModel = content.optString("goodsModel");
                item.goodsCode = content.optString("goodsCode");
                item.goodsName = content.optString("goodsName");
                item.goodsCategory = content.optString("goodsTypeNames");
                item.isFloat = content.optString("isFloat", "0").equals("1");
                item.price = content.optLong("price");
                item.useCount = content.optDouble("useCount");
                item.useTime = content.optString("useTime");
                item.useTime = TimeUtil.formatTimeNoSecond(item.useTime);
                item.ugRelId = content.optInt("ugRelId");
                item.unit = content.optString("unit");
                // Same price scaling as the other parsers: price 399 shows as 3.99.
                item.priceForShow = (double) item.price / 100;
                materielDatas.add(item);
            }
            response.setResultData(materielDatas);
        }
    }

    private void handleStoreList(IRequest request, IResponse response) {
        // Null network data or a missing or empty storeList leaves the result data unset, and
        // entries that are not objects are skipped.
        if (response.getNetOriginalData() != null) {
            JSONArray data = ((JSONObject) response.getNetOriginalData()).optJSONArray("storeList");
            if (data != null && data.length() > 0) {
                ArrayList<StoreInfo> list = new ArrayList<StoreInfo>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject iObj = data.optJSONObject(i);
                    if (iObj != null) {
                        // One StoreInfo is built per object entry, so the list keeps the JSON
                        // array order minus any skipped entries.
                        StoreInfo item = new StoreInfo();
                        item.storeName = iObj.optString("storeName");
                        // storeId is read as a string here, unlike the integer storeId read into
                        // MaterielInfo.
                        item.storeId = iObj.optString("storeId");
                        item.storeType = iObj.optString("storeType");
                        list.add(item);
                    }
                }
                response.setResultData(list);
            }
        }
    }
}
