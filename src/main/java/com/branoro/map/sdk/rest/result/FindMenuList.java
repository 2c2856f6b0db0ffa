/*
 * Plain data holder for one discovery menu entry: group, localized names, link, icon address,
 * ordering value and a task-count address with a counter. It has no logic, and every field stays
 * null or 0 until its setter is called, so ordering by seq treats unset entries as 0.
 */
package com.branoro.map.sdk.rest.result;

public class FindMenuList {
    private String findMenuGroup;//发现功能分组

    private String findMenuName;//发现功能名称

    private String findMenuNameEn;//发现功能英文名称

    private String hrefContent;//发现功能链接

    private String icon;//发现功能icon地址

    private int seq;//发现功能顺序

    /**
     * The address is stored as given; nothing in this class requests it or links it to tastCount.
     */
    private String taskCountUrl;

    /**
     * Plain int that defaults to 0 until setTastCount is called; it is never derived from
     * taskCountUrl here.
     */
    private int tastCount;


    public void setFindMenuGroup(String findMenuGroup){
        this.findMenuGroup = findMenuGroup;
    }
    public String getFindMenuGroup(){
        return this.findMenuGroup;
    }
    public void setFindMenuName(String findMenuName){
        this.findMenuName = findMenuName;
    }
    public String getFindMenuName(){
        return this.findMenuName;
    }

    public String getFindMenuNameEn() {
        return findMenuNameEn;
    }

    public void setFindMenuNameEn(String findMenuNameEn) {
        this.findMenuNameEn = findMenuNameEn;
    }

    public void setHrefContent(String hrefContent){
        this.hrefContent = hrefContent;
    }
    public String getHrefContent(){
        return this.hrefContent;
    }
    public void setIcon(String icon){
        this.icon = icon;
    }
    public String getIcon(){
        return this.icon;
    }
    public void setSeq(int seq){
        this.seq = seq;
    }
    public int getSeq(){
        return this.seq;
    }

    public String getTaskCountUrl() {
        return taskCountUrl;
    }

    public void setTaskCountUrl(String taskCountUrl) {
        this.taskCountUrl = taskCountUrl;
    }

    public int getTastCount() {
        return tastCount;
    }

    public void setTastCount(int tastCount) {
        this.tastCount = tastCount;
    }
}
