/*
 * Turns one step of a work-order track, given as JSON, into a tree of plain objects with public
 * fields. Every nested type has a static fromJson that returns null for null input, and the outer
 * fromJson drives them: scalar fields first, then the current and next handlers, form variables,
 * teamworks and tasks. Each task in turn parses its close, supervision, transfer, hang, comment,
 * urge and notify records. Materiels, pay services and score services stay raw JSON, and separate
 * Materiel, PayService and ScoreService classes parse price and score records; Variable alone also
 * writes itself back to JSON.
 */
package com.jallatro.order.module.order.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled by fromJson; status, overtime and charge codes are kept as the strings the
 * input gives, not as numbers.
 */
public class OrderTrackInfoNew {
    public String trackId;
    public String trackCode;
    public String actionCode;
    public String trackName;
    public String createDate;
    public String handleDate;
    public String trackStatus;          //状态  1:待处理   9:结束

    /**
     * Handlers of this step and of the next one, filled in input order.
     */
    public ArrayList<ProcessPerson> currentUser;
    public ArrayList<ProcessPerson> nextUser;
    public ArrayList<Variable> variables;
    public ArrayList<Teamwork> teamworks;

    /**
     * Not parsed here: optJSONArray and optJSONObject leave these null when the key is missing or
     * holds a value of another type.
     */
    public JSONArray materiels;
    public JSONArray payServices;
    public JSONObject scoreServices;
    public String dealAdvise;
    public String evalue;
    public String isAgree;
    public String nextTrackCode;

    public String nextTrackName;
    public String overType;         //超时标识  1 未超时 0 超时
    public String opUserType;       //操作人类型  0:前台, 1:后台
    public String overTimeflag;      //处理是否超时标志  1 未超时 0 超时
    public String charge;              //是否收费  1 收费 0 不收费
    public ArrayList<Task> tasks;

    /**
     * Starts every list empty so fromJson can append without null checks; the three raw JSON
     * fields start null and keep that value when the input lacks them.
     */
    public OrderTrackInfoNew(){
        this.currentUser = new ArrayList<>();
        this.nextUser = new ArrayList<>();
        this.variables = new ArrayList<>();
        this.teamworks = new ArrayList<>();
        this.materiels = null;
        this.payServices = null;
        this.scoreServices = null;
        this.tasks = new ArrayList<>();
    }

    /**
     * Returns null only for a null argument; otherwise even an empty object yields an instance.
     * optString never returns null, so every scalar field is a string afterwards, an empty one for
     * a missing key unless a default is given below.
     */
    public static OrderTrackInfoNew fromJson(JSONObject json){
        OrderTrackInfoNew trackInfo = null;
        if(json != null){
            trackInfo = new OrderTrackInfoNew();
            trackInfo.trackId = json.optString("trackId");
            trackInfo.trackCode = json.optString("trackCode");
            trackInfo.actionCode = json.optString("actionCode");
            trackInfo.trackName = json.optString("trackName");
            trackInfo.createDate = json.optString("createDate");
            trackInfo.handleDate = json.optString("handleDate");
            trackInfo.trackStatus = json.optString("trackStatus");
            trackInfo.overType = json.optString("overType");
            trackInfo.nextTrackCode = json.optString("nextTrackCode");
            trackInfo.nextTrackName = json.optString("nextTrackName");
            trackInfo.dealAdvise = json.optString("dealAdvise");
            // Missing keys get explicit defaults here: evalue and charge become "0" and opUserType
            // "1", so by the field comments an absent charge reads as free and an absent operator
            // type as back office.
            trackInfo.evalue = json.optString("evalue","0");
            trackInfo.isAgree = json.optString("isAgree");
            trackInfo.opUserType = json.optString("opUserType","1");
            trackInfo.overTimeflag = json.optString("overTimeflag");
            trackInfo.charge = json.optString("charge","0");
            // Each element goes through ProcessPerson.fromJson; optJSONObject yields null for an
            // element that is not an object, and that null is added as is, so currentUser can hold
            // null entries.
            JSONArray processArray = json.optJSONArray("currentUser");
            if(processArray != null && processArray.length() > 0){
                for(int i = 0; i < processArray.length(); i++){
                    trackInfo.currentUser.add(ProcessPerson.fromJson(processArray.optJSONObject(i)));
                }
            }
            // nextUser reuses the local and follows the same rule, null entries included.
            processArray = json.optJSONArray("nextUser");
            if(processArray != null && processArray.length() > 0){
                for(int i = 0; i < processArray.length(); i++){
                    trackInfo.nextUser.add(ProcessPerson.fromJson(processArray.optJSONObject(i)));
                }
            }
            // Variables keep the input order; null elements are kept the same way as above.
            JSONArray varArray = json.optJSONArray("variables");
            if(varArray != null && varArray.length() > 0){
                for(int i = 0; i < varArray.length(); i++){
                    trackInfo.variables.add(Variable.fromJson(varArray.optJSONObject(i)));
                }
            }

            // Each teamwork parses its own teamworkVariables with Variable.fromJson, so the
            // null-entry rule holds one level down as well.
            JSONArray teamWorksArray = json.optJSONArray("teamworks");
            if(teamWorksArray != null && teamWorksArray.length() > 0){
                for(int i = 0; i < teamWorksArray.length(); i++){
                    trackInfo.teamworks.add(Teamwork.fromJson(teamWorksArray.optJSONObject(i)));
                }
            }
            trackInfo.materiels = json.optJSONArray("materiels");
            trackInfo.payServices = json.optJSONArray("payServices");

            trackInfo.scoreServices = json.optJSONObject("scoreServices");

            // Unlike the lists above, a task that parses to null is dropped, so every entry in
            // tasks is non-null; for example [{}, "x"] gives one task.
            JSONArray taskArray = json.optJSONArray("tasks");
            if(taskArray != null && taskArray.length() > 0){
                for(int i = 0; i < taskArray.length(); i++){
                    Task task = Task.fromJson(taskArray.optJSONObject(i));
                    if(task != null)
                    {
                        trackInfo.tasks.add(task);
                    }
                }
            }
        }
        return trackInfo;
    }

    /**
     * One handling person, used for both currentUser and nextUser; every field is copied as a
     * string with optString.
     */
    public static class ProcessPerson{
        public String userId;
        public String userName;
        public String postId;
        public String userType;//是否为本物业

        public String postName;

        public static ProcessPerson fromJson(JSONObject json){
            ProcessPerson processPerson = null;
            if(json != null){
                processPerson = new ProcessPerson();
                processPerson.userId = json.optString("userId");
                processPerson.userName = json.optString("userName");
                processPerson.userType = json.optString("userType");
                processPerson.postId = json.optString("postId");
                processPerson.postName = json.optString("postName");
            }
            return processPerson;
        }
    }

    /**
     * A form field record; Comment.fromJson also builds one by hand to wrap a photo, setting only
     * title, widgetType and attrValue.
     */
    public static class Variable{
        public String title;
        public String widgetType;
        public String attrValueType;
        public String initData;
        public String attrValue;

        /**
         * Copies the five form fields with optString, so none is null after parsing.
         */
        public static Variable fromJson(JSONObject json){
            Variable variable = null;
            if(json != null){
                variable = new Variable();
                variable.title = json.optString("title");
                variable.widgetType = json.optString("widgetType");
                variable.attrValueType = json.optString("attrValueType");
                variable.initData = json.optString("initData");
                variable.attrValue = json.optString("attrValue");
            }
            return variable;
        }

        /**
         * Writes the five fields plus a fixed readable flag of 1. JSONObject.put with a null value
         * removes the key, so the photo Variable built in Comment.fromJson comes out without
         * attrValueType and initData, while one from fromJson carries every key, with empty
         * strings where the input had none.
         */
        public JSONObject toJson(){
            JSONObject json = new JSONObject();
            try {
                json.put("title",title);
                json.put("widgetType",widgetType);
                json.put("attrValueType",attrValueType);
                json.put("initData",initData);
                json.put("attrValue",attrValue);
                json.put("readable",1);               // 只读属性  1: 是
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * A teamwork entry holding its own variable list, created empty in the constructor so fromJson
     * can append.
     */
    public static class Teamwork{
        public String teamworkName;
        public String teamworkRemark;
        public ArrayList<Variable> teamworkVariables;

        public Teamwork(){
            this.teamworkVariables = new ArrayList<>();
        }

        /**
         * Returns null for null input; a teamwork without teamworkVariables keeps its empty list.
         */
        public static Teamwork fromJson(JSONObject json){
            Teamwork teamwork = null;
            if(json != null){
                teamwork = new Teamwork();
                teamwork.teamworkName = json.optString("teamworkName");
                teamwork.teamworkRemark = json.optString("teamworkRemark");
                JSONArray arrary = json.optJSONArray("teamworkVariables");
                if(arrary != null && arrary.length() > 0){
                    for(int i = 0; i < arrary.length(); i++){
                        teamwork.teamworkVariables.add(Variable.fromJson(arrary.optJSONObject(i)));
                    }
                }
            }
            return teamwork;
        }
    }

    /**
     * Builds one material item from a JSON object; like PayService and ScoreService it is
     * Serializable, so instances can go through Java serialization.
     */
    public static class Materiel implements Serializable{
        public String goodsName;
        public String goodsBrand;
        public String goodsModel;
        public long price;            //单价(分)
        public String useCount;       //领用数量

        public static Materiel fromJson(JSONObject json){
            Materiel materiel = null;
            if(json != null){
                materiel = new Materiel();
                materiel.goodsName = json.optString("goodsName");
                materiel.goodsBrand = json.optString("goodsBrand");
                materiel.goodsModel = json.optString("goodsModel");
                // A missing or non-numeric price gives 0; by the field comment the value is in
                // fen, so 1250 stands for 12.50.
                materiel.price = json.optLong("price",0);
                materiel.useCount = json.optString("useCount");
            }
            return materiel;
        }
    }

    /**
     * Builds one paid service from a JSON object.
     */
    public static class PayService implements Serializable{
        public String serviceName;      //服务名称
        public long price;              //单价(分)

        public static PayService fromJson(JSONObject json){
            PayService service = null;
            if(json != null){
                service = new PayService();
                // The price key is tried first; when it is missing or not numeric, the value under
                // pirce is used, and 0 when neither yields a number. For {"pirce":500} price is
                // 500; for {"price":300,"pirce":500} it is 300.
                service.price = json.optLong("price", json.optLong("pirce",0));
                service.serviceName = json.optString("serviceName");
            }
            return service;
        }
    }

    /**
     * Builds a score record from a JSON object, keeping only totalScore.
     */
    public static class ScoreService implements Serializable{
        public double score;

        public static ScoreService fromJson(JSONObject json){
            ScoreService service = null;
            if(json != null){
                service = new ScoreService();
                // optDouble returns NaN, not 0, when totalScore is missing or not numeric, so an
                // absent total leaves score as NaN.
                service.score = json.optDouble("totalScore");
            }
            return service;
        }
    }

    /**
     * One action on the track step, holding up to seven info records.
     */
    public static class Task{
        public String handleDate;
        public String taskCode;
        public String taskName;
        public Closeinfo closeinfo;
        public Supinfo supinfo;
        public Rotateinfo rotateinfo;
        public Hanginfo hanginfo;
        public Comment comment;
        public Urgentinfo urgentinfo;
        public NotifyMsgInfo notifyMsgInfo;

        /**
         * handleDate, taskCode and taskName are copied as strings; each nested parser then
         * receives optJSONObject's result, which is null for a missing or non-object key, and
         * returns that null, so readers must check each info record.
         */
        public static Task fromJson(JSONObject json){
            Task task = null;
            if (json != null){
                task = new Task();
                task.handleDate = json.optString("handleDate");
                task.taskCode = json.optString("taskCode");
                task.taskName = json.optString("taskName");
                task.closeinfo = Closeinfo.fromJson(json.optJSONObject("closeinfo"));
                task.supinfo = Supinfo.fromJson(json.optJSONObject("supinfo"));
                task.rotateinfo = Rotateinfo.fromJson(json.optJSONObject("rotateinfo"));
                task.hanginfo = Hanginfo.fromJson(json.optJSONObject("hanginfo"));
                task.comment = Comment.fromJson(json.optJSONObject("comment"));
                task.urgentinfo = Urgentinfo.fromJson(json.optJSONObject("urgentinfo"));
                // The input key is notifyMsg, not the field name, and this parser can return null
                // even when the key is present.
                task.notifyMsgInfo = NotifyMsgInfo.fromJson(json.optJSONObject("notifyMsg"));
            }
            return task;
        }

        public static class Urgentinfo{
            public String userId;           // 催办人ID
            public String userName;         // 催办人姓名
            public String userType;         // 人员类型
            public String createTime;       // 催办时间
            public String discussion;       // 意见

            /**
             * Copies the five urge fields as strings; createTime stays text and is not parsed.
             */
            public static Urgentinfo fromJson(JSONObject json){
                Urgentinfo urgentinfo = null;
                if(json != null){
                    urgentinfo = new Urgentinfo();
                    urgentinfo.userId = json.optString("userId");
                    urgentinfo.userName = json.optString("userName");
                    urgentinfo.userType = json.optString("userType");
                    urgentinfo.createTime = json.optString("createTime");
                    urgentinfo.discussion = json.optString("discussion");
                }
                return urgentinfo;
            }
        }

        public static class Comment{
            public String commentId;        // 追记ID
            public String userId;           // 追记人ID
            public String userName;         // 追记人姓名
            public String createTime;       // 追记时间
            public String discussion;       // 追记意见
            public String parId;            // 父追记ID
            public Variable uploadPhoto; //追记图片

            public static Comment fromJson(JSONObject json){
                Comment comment = null;

                if(json != null){
                    comment = new Comment();
                    comment.commentId = json.optString("commentId");
                    comment.userId = json.optString("userId");
                    comment.userName = json.optString("userName");
                    comment.createTime = json.optString("createTime");
                    comment.discussion = json.optString("discussion");
                    comment.parId = json.optString("parId");
                    // uploadPhoto arrives as one string; a non-empty value is wrapped in a
                    // Variable with the fixed title 追记图片 and widgetType photo, so it has the same
                    // shape as a form field, while an empty or absent value leaves uploadPhoto
                    // null.
                    String photoString = json.optString("uploadPhoto");
                    if (!TextUtils.isEmpty(photoString)){
                        comment.uploadPhoto = new Variable();
                        comment.uploadPhoto.title = "追记图片";
                        comment.uploadPhoto.widgetType = "photo";
                        comment.uploadPhoto.attrValue = photoString;
                    }
                }
                return comment;
            }
        }

        public static class Hanginfo{
            public String userId;               // 挂起人ID
            public String userName;        // 挂起人姓名
            public String hangtime;        // 挂起时间(yyyy-MM-dd HH:mm:ss)
            public String planrelievetime; // 挂起计划解挂时间(yyyy-MM-dd HH:mm:ss)
            public String hangremark;      // 挂起原因
            public String hangStatus;      // 挂起状态（0:解挂未审核,1:申请挂起未审核,2:解挂审核通过,3:挂起审核通过，4:解挂审核不通过,5:挂起审核不通过）
            public String factRelieveHang; // 实际解挂时间
            public String reviewAdvise;    // 审核意见
            public String checkUserId;     // 审核人ID
            public String checkUserName;   // 挂起审核人姓名
            public String hangCheckDate;   // 挂起审核时间

            /**
             * Copies all hang fields as strings; times stay in the text format named by the field
             * comments, and hangStatus has no default, so a missing status is an empty string, not
             * one of the codes.
             */
            public static Hanginfo fromJson(JSONObject json){
                Hanginfo hanginfo = null;
                if (json != null){
                    hanginfo = new Hanginfo();
                    hanginfo.userId = json.optString("userId");
                    hanginfo.userName = json.optString("userName");
                    hanginfo.hangtime = json.optString("hangtime");
                    hanginfo.planrelievetime = json.optString("planrelievetime");
                    hanginfo.hangremark = json.optString("hangremark");
                    hanginfo.hangStatus = json.optString("hangStatus");
                    hanginfo.factRelieveHang = json.optString("factRelieveHang");
                    hanginfo.reviewAdvise = json.optString("reviewAdvise");
                    hanginfo.checkUserId = json.optString("checkUserId");
                    hanginfo.checkUserName = json.optString("checkUserName");
                    hanginfo.hangCheckDate = json.optString("hangCheckDate");
                }
                return hanginfo;
            }
        }

        public static class Rotateinfo{
            public String requserId;            // 转单申请人ID
            public String requserName;     // 转单申请人姓名
            public String createDate;           // 转单申请时间
            public String remark;               // 转单申请说明
            public String taruserId;            // 转单目标人ID

            /**
             * Copies the transfer request fields as strings, with no defaults.
             */
            public static Rotateinfo fromJson(JSONObject json){
                Rotateinfo rotateinfo = null;
                if (json != null ){
                    rotateinfo = new Rotateinfo();
                    rotateinfo.requserId = json.optString("requserId");
                    rotateinfo.requserName = json.optString("requserName");
                    rotateinfo.createDate = json.optString("createDate");
                    rotateinfo.remark = json.optString("remark");
                    rotateinfo.taruserId = json.optString("taruserId");
                }
                return rotateinfo;
            }
        }

        public static class Supinfo{
            public String supuserId;            // 督办人ID
            public String supuserName;          // 督办人姓名
            public String suptime;              // 督办时间
            public String supremark;            // 督办意见
            public String supflag;              // 督办状态（0：未督办， 1：已督办）
            public String supretype;            // 督办返回状态(0:未返回, 1:已返回给督办人, 2:已返回给开单人)
            public String taruserId;            // 目标人ID
            public String taruserName;          // 目标人姓名

            public static Supinfo fromJson(JSONObject json){
                Supinfo supinfo = null;
                if (json != null){
                    supinfo = new Supinfo();
                    supinfo.supuserId = json.optString("supuserId");
                    supinfo.supuserName = json.optString("supuserName");
                    supinfo.suptime = json.optString("suptime");
                    supinfo.supremark = json.optString("supremark");
                    // supflag and supretype fall back to "0", which the field comments define as
                    // not supervised and not returned.
                    supinfo.supflag = json.optString("supflag", "0");
                    supinfo.supretype = json.optString("supretype", "0");
                    supinfo.taruserId = json.optString("taruserId");
                    supinfo.taruserName = json.optString("taruserName");
                }
                return supinfo;
            }
        }

        public static class Closeinfo{
            public String userId;           // 关闭人id
            public String userName;         // 关闭人姓名
            public String closeTime;        // 关单时间
            public String closeRemark;      // 关单说明
            public String checkUserId;      // 审核人ID
            public String checkUserName;    // 审核人姓名
            public String checkTime;        // 审核时间
            public String checkRemark;      // 审核说明
            public String closeStatus;      // 关单状态（1：待审核 2：审核通过  3：审核不通过）

            public static Closeinfo fromJson(JSONObject json){
                Closeinfo closeinfo = null;
                if (json != null){
                    closeinfo = new Closeinfo();
                    closeinfo.userId = json.optString("userId");
                    closeinfo.userName = json.optString("userName");
                    closeinfo.closeTime = json.optString("closeTime");
                    closeinfo.closeRemark = json.optString("closeRemark");
                    closeinfo.checkUserId = json.optString("checkUserId");
                    closeinfo.checkUserName = json.optString("checkUserName");
                    closeinfo.checkTime = json.optString("checkTime");
                    closeinfo.checkRemark = json.optString("checkRemark");
                    // closeStatus has no default, so a missing status is an empty string rather
                    // than one of the codes 1 to 3.
                    closeinfo.closeStatus = json.optString("closeStatus");
                }
                return closeinfo;
            }
        }

        public static  class NotifyMsgInfo{
            /**
             * Names taken from the users array, joined into one string.
             */
            public String userNames;
            public String notifyRemark;

            public static NotifyMsgInfo fromJson(JSONObject json){
                NotifyMsgInfo notifyMsgInfo = null;
                if (json != null){
                    JSONArray msgArray;
                    try {
                        // users is read as a string and then parsed, so it may be JSON array text
                        // or a real array, which optString turns into text. A missing key gives an
                        // empty string, which the JSONArray constructor rejects with a
                        // JSONException.
                        msgArray = new JSONArray(json.optString("users"));
                        if(msgArray != null && msgArray.length() > 0){
                            notifyMsgInfo = new NotifyMsgInfo();
                            StringBuilder userNames = new StringBuilder();
                            JSONObject user;
                            int arrayLength = msgArray.length();
                            for (int i = 0 ; i < arrayLength; i++){
                                // Elements that are not objects come back null and are skipped.
                                user = msgArray.optJSONObject(i);
                                if (user != null){
                                    String value = user.optString("value");
                                    // The separator goes between non-empty names and uses a
                                    // full-width comma, so [a, b] gives "a，b".
                                    if (!TextUtils.isEmpty(value)){
                                        if (userNames.length() > 0){
                                            userNames.append("，");
                                        }
                                        userNames.append(value);
                                    }
                                }

                            }
                            notifyMsgInfo.userNames = userNames.toString();
                            // No non-empty name means no record: [{"value":""},{}] returns null.
                            // notifyRemark is read only when at least one name exists.
                            if (TextUtils.isEmpty(notifyMsgInfo.userNames)){
                                notifyMsgInfo = null;
                            }else {
                                notifyMsgInfo.notifyRemark = json.optString("notifyRemark");
                            }
                        }
                    } catch (JSONException e) {
                        // Only the JSONArray constructor throws, before any instance exists, so a
                        // parse failure always returns null.
                        e.printStackTrace();
                    }
                }
                return notifyMsgInfo;
            }
        }
    }
}
