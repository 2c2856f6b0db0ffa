/*
 * Holds one order query filter option with its id, label, selection state and red-dot count. The
 * three constants serve as option ids. The constructors set only the id, the name and optionally
 * isChecked, so num starts at 0 and isAddRedPoint starts false.
 */
package com.jallatro.order.module.order.model;

/** 
 * 类描述：订单查询筛选项实体类
 */  

public class OrderSreeningEntity {
	
	public String name;
	public String id;
	public boolean isChecked;
	public boolean isAddRedPoint;//是否添加了底下的红点，用于待处理和待接单，都有消息时，只有一个红点显示
	public int num;//初始化为0，不显示，有值的时候显示待处理或者待接单的红点

	
	public static final String ORDERTYPE_ALL = "全部"; // 全部
	public static final String ORDERTYPE_DJD = "ordertype_djd"; // 待接单
	public static final String ORDERTYPE_DCL = "ordertype_dcl"; // 待处理

	public OrderSreeningEntity(){}
	
	public OrderSreeningEntity(String id, String name,
			boolean isChecked) {
		super();
		this.id = id;
		this.name = name;
		this.isChecked = isChecked;
	}
	
	/**
	 * Leaves isChecked false.
	 */
	public OrderSreeningEntity(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}
	
}
