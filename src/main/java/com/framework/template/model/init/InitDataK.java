package com.framework.template.model.init;

public class InitDataK implements InitData {
    public String leave_type_name;// 请假类型名字
    public String leave_start_time;// 请假开始时间
    public String leave_end_time;// 请假结束时间
    public String leave_reason;// 请假原因
    public String leave_id;// 请假 id
    /**
     * isDefault marks the preselected leave entry.
     */
    public boolean isDefault;
}
