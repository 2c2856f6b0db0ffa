package com.jallatro.task.module.task.model;

import com.framework.form.model.FileInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class PlanInfo implements Serializable{
	
	public String planId; 					//计划ID
	public String organId; 					//所属组织ID
	public String[] collPersonIds;			//参与人ID
	public String collPersonNames;			//参与人名称
	public String collPostId; 				//参与岗位
	public String collPostName; 			//参与岗位名称
	public String planTitle; 				//计划名称
	public String bussType; 				//事件类型
	public String bussTypeName; 			//事件类型
	public int exePre; 						//周期

	public String chargePostId; 			//负责岗位ID
	public String chargePostName; 			//负责岗位名称
	public String chargePersonId;			//负责人ID
	public String chargePersonName; 		//负责人姓名
	public String checkPostId; 				//审批岗位ID
	public String checkPostName; 			//审批岗位名称
	public String checkPersonId; 			//审批人ID
	public String checkPersonName; 			//审批人名称
	public String beginDate; 				//开始时间
	public String expDate; 					//结束时间
	
	public String remindMinute; 			//提醒时间
	public String remindType; 				//提醒类型
	
	public ArrayList<FileInfo> files;   	//附件图片
	public String remark; 					//计划描述
	
	public String statusCd; 				//指标计划状态
	public int isTop; 						//是否置顶
	public String createBy; 				//创建者
	public String createDate; 				//创建时间
	public String lastUpdateDate; 			//操作时间
	public String createrId; 				//创建者ID
	public String privacyStatus; 			//隐私标记
	
	public int totalTaskCount; 				//任务总数
	public int completeTaskCount; 			//任务完成数
	public int onTimeTaskCount; 			//任务按时完成数
	public int passTaskCount; 				//任务审批通过数
	
	/**
	 * 计算统计数值
	 */
	public String getStatisticRate(int count) {
		String result = "0%";
		if (count > 0 && totalTaskCount > 0) {
			int rate = count * 100 / totalTaskCount;
			if (rate > 100) {
				rate = 100;
			} else if(rate < 0) {
				rate = 0;
			}
			result = rate + "%";
		}
		return result;
	}
}
