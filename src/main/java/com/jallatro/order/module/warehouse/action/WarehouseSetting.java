/*
 * Defines integer ids for the warehouse module's requests and maps each id to request settings in
 * build. Every id that build recognises posts a form to the same
 * warehouse-admin-api/storeApi/service.json endpoint. The material category, check plan, check
 * detail and supplier ids also pass a model class to dataType, while the rest set no data type
 * here. Callers pick a request by passing one of these ids, with its parameters, to the
 * constructor.
 */
package com.jallatro.order.module.warehouse.action;

import com.framework.lib.net.RequestSetting;
import com.jallatro.order.module.warehouse.model.MaterialCategoryInfo;
import com.jallatro.order.module.warehouse.model.MaterialCheckDetailInfo;
import com.jallatro.order.module.warehouse.model.MaterialCheckPlanInfo;
import com.jallatro.order.module.warehouse.model.SupplierInfo;

/**
 * @Description 仓库模块配置类
 * 
 */
public class WarehouseSetting  extends RequestSetting{

	//物料申领 物料列表
	public final static int MATERIEL_LIST = id();
    //物料申请
    public final static int MATERIEL_APPLY = id();
	//物料领用 我的物料
    public final static int MINE_MATERIEL = id();
    /** 申请购买 */
    public final static int APPLY_PURCHASE = id();
    //申领单->从报修单提交申领单时，获取使用中物料列表
    public final static int USE_MATERIEL_HISTORY_DB=id();
	
    //资产领用 资产列表
    public final static int ASSET_LIST = id();
    //申请单
    public final static int ASSET_APPLY = id();
    
    //申请单
    public final static int NORMAL_LIST = id();
    /**
     * Each constant takes its value from the inherited id() when the class initialises. build
     * tells requests apart only by comparing against these values, so they must all differ from
     * one another.
     */
    public final static int BROKEN_LIST = id();
    public final static int REFUND_ASSET_LIST = id();
    
    //退料单
    public final static int REFUND_NORMAL = id();
    public final static int REFUND_BROKEN = id();
    public final static int REFUND_ASSET = id();
    /** 库存列表 */
    public final static int STORE_LIST = id();
    
    /**
     * Category request; unlike the untyped list ids above, build pairs it with
     * MaterialCategoryInfo as its data type.
     */
    public final static int MATERIAL_CATEGORY = id();
    
    /**物料盘点计划列表**/
    public final static int WAREHOUSE_CHECK_PLAN = id();
    
    /**物料盘点详情**/
    public final static int MATERIAL_CHECK_DETAIL = id();
    
    /**供应商**/
    public final static int MATERIAL_SUPPLIER = id();
    
    /**获取物料盘点 结存数量 和 实盘数量**/
    public final static int MATERIAL_CHECK_RESIDUE_COUNT = id();
    
    /**保存每次盘点的单个数据**/
    public final static int SAVE_SINGLE_MATERIAL_CHECK_INFO = id();
    
    /**物料盘点提交**/
    public final static int MATERIAL_CHECK_SUBMIT = id();
	/**
	 * The id and params are handed straight to RequestSetting; this class keeps no fields of its
	 * own.
	 */
	public WarehouseSetting(int httpRequestId, Object requestParams) {
		super(httpRequestId, requestParams);
	}

	
	@Override
	public void build(int httpRequestId, Object requestParams) {
        // Requests in this group share one untyped form post. The chain that follows starts with a
        // separate if rather than else if, so it is still checked after this block runs. It
        // changes nothing for these ids only because their values differ from the four typed ids.
        // An id matched by neither chain gets no url from this method.
        if(httpRequestId == MATERIEL_LIST||httpRequestId == ASSET_LIST||httpRequestId == MATERIEL_APPLY||
        		httpRequestId == ASSET_APPLY||httpRequestId == NORMAL_LIST||httpRequestId == BROKEN_LIST||
        		httpRequestId == REFUND_NORMAL||httpRequestId == REFUND_BROKEN||httpRequestId == REFUND_ASSET||
        		httpRequestId == REFUND_ASSET_LIST||httpRequestId == MINE_MATERIEL||httpRequestId == APPLY_PURCHASE||
        		httpRequestId == STORE_LIST || httpRequestId == SAVE_SINGLE_MATERIAL_CHECK_INFO || httpRequestId == MATERIAL_CHECK_SUBMIT || httpRequestId == MATERIAL_CHECK_RESIDUE_COUNT) {
			url("warehouse-admin-api/storeApi/service.json").postForm();
		} if (httpRequestId == MATERIAL_CATEGORY) {
            // The four typed requests use the same endpoint as above and differ only in the model
            // class handed to dataType.
            url("warehouse-admin-api/storeApi/service.json").postForm().dataType(MaterialCategoryInfo.class);
		} else if (httpRequestId == WAREHOUSE_CHECK_PLAN) {
			url("warehouse-admin-api/storeApi/service.json").postForm().dataType(MaterialCheckPlanInfo.class);
		} else if (httpRequestId == MATERIAL_CHECK_DETAIL) {
			url("warehouse-admin-api/storeApi/service.json").postForm().dataType(MaterialCheckDetailInfo.class);
		} else if (httpRequestId == MATERIAL_SUPPLIER) {
			url("warehouse-admin-api/storeApi/service.json").postForm().dataType(SupplierInfo.class);
		}
		
	}

}
