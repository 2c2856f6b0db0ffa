/*
 * Collects score results per dispatched user and serialises them into a userScores array plus root
 * totals summed from those users. Each user's score items are split by dataType: regular items go
 * into a scoreItem array, and the rest feed a single other object. The private summing helpers
 * serve both toJsonStr and showContent, so both report the same totals.
 */
package com.framework.template.model.value;

import com.framework.template.model.score.ScoreItem;
import com.framework.template.model.score.UserScoreItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *    描述 ：属性值 - 评分 类型N
 *     {
 * "userScores":[
 * {
 *   "scoreItem":[
 *     {
 *       "scoreName":"...",
 *       "score":"-1"
 *     }
 *   ],
 *   "other":{
 *       "msg":"",
 *       "score":""
 *   },
 *   "userName":"...",
 *   "userId":"...",
 *   "dealClass":"1",
 *   "totalScore":"-1",
 *   "totalItem":"1"
 * }
 * ],
 * "totalScore":"-1",
 * "totalItem":"1"
 * }
 */
 public class AttrValueN implements AttrValue,ShowValue {
    public double totalScore = 0; //积分总和
    public int totalItem = 0; //评分项个数总和
    //派单人员积分
    public ArrayList<UserScoreItem> userScoreItems;
    /**
     * With no users the result is still an object, with totals "0.0" and "0" and an empty
     * userScores array; a JSONException returns null.
     */
    @Override
    public String toJsonStr() {

        JSONObject jsonRootStr = new JSONObject();
        try {
            JSONArray userScoreArr = new JSONArray();

            if(userScoreItems!=null && userScoreItems.size()>0){
                for (UserScoreItem item:userScoreItems){
                    JSONObject itemObj = new JSONObject();
                    itemObj.put("userId", item.userId);
                    itemObj.put("userName", item.userName);
                    itemObj.put("dealClass", Integer.toString(item.dealClass));
                    itemObj.put("dealFlag", Integer.toString(item.dealFlag));
                    // Per-user totals are taken as stored on the item, not recomputed from that
                    // user's score items.
                    itemObj.put("totalScore", Double.toString(item.totalScore));
                    itemObj.put("totalItem", Integer.toString(item.totalItem));

                    JSONArray scoreItemArr = new JSONArray();
                    JSONObject otherObj = new JSONObject();

                    if(item.scoreItems != null && item.scoreItems.size()>0){
                        for (ScoreItem scoreItem : item.scoreItems){
                            JSONObject scoreItemObject = new JSONObject();
                            //dataType=0正常显示数据
                            if(scoreItem.dataType == 0){
                                // Ids of zero or below, including an unset 0, are normalised to
                                // "0".
                                if(scoreItem.scoreDetailId>0){
                                    scoreItemObject.put("scoreDetailId",Integer.toString(scoreItem.scoreDetailId));
                                }else {
                                    scoreItemObject.put("scoreDetailId","0");
                                }
                                scoreItemObject.put("serviceScoreId",scoreItem.serviceScoreId);//服务评分编号
                                scoreItemObject.put("score",Double.toString(scoreItem.score));//积分
                                scoreItemObject.put("scoreName",scoreItem.scoreName);//评分项名称
                                scoreItemObject.put("unit",scoreItem.unit);//单位
                                scoreItemObject.put("useCount",Double.toString(scoreItem.useCount));//数量
                                scoreItemObject.put("scoreDesc",scoreItem.scoreDesc);//备注1
                                scoreItemObject.put("remark",scoreItem.remark);//备注2
                                scoreItemObject.put("unitType",Integer.toString(scoreItem.unitType));
                                scoreItemObject.put("scoreNameDetail",scoreItem.scoreNameDetail);
                                scoreItemArr.put(scoreItemObject);

                            }else {/*其他*/
                                // Each non-regular item overwrites msg and score, so when several
                                // exist only the last one is kept.
                                otherObj.put("msg", scoreItem.scoreName);
                                otherObj.put("score", Double.toString(scoreItem.score));
                            }

                        }
                    }
                    // The scoreItem array is attached even when the user has no regular items, in
                    // which case it is empty.
                    itemObj.put("scoreItem",scoreItemArr);
                    //如果无其他:默认写空值
                    if(otherObj.length() <= 0){
                        // Users without such an item get msg and score as empty strings, which
                        // keeps the shape of the other object fixed.
                        otherObj.put("msg", "");
                        otherObj.put("score", "");
                    }
                    itemObj.put("other",otherObj);

                    userScoreArr.put(itemObj);
                }

            }
            //计算积分总和
            jsonRootStr.put("totalScore",Double.toString(caclTotalScore()));
            //计算评分项个数
            jsonRootStr.put("totalItem",Integer.toString(caclTotalItem()));
            //添加人员积分
            jsonRootStr.put("userScores",userScoreArr);
            // Users scoring 4.5 and 3.0 produce a root totalScore of "7.5", and item counts 2 and
            // 1 give totalItem "3".
            return jsonRootStr.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //计算积分总和
    private double caclTotalScore(){
        // Adds each user's stored totalScore; a null or empty list yields 0.
        double totalScore = 0;
        if(userScoreItems!=null && userScoreItems.size()>0){
            for (UserScoreItem item:userScoreItems){
                totalScore += item.totalScore;
            }
        }
        return totalScore;
    }

    //计算评分项个数
    private int caclTotalItem(){
        // Same walk as caclTotalScore but over the totalItem counts, returning 0 when there are no
        // users.
        int totalItem = 0;
        if(userScoreItems!=null && userScoreItems.size()>0){
            for (UserScoreItem item:userScoreItems){
                totalItem += item.totalItem;
            }
        }
        return totalItem;
    }

    @Override
    public String showContent() {
        String showStr = "";
        if(userScoreItems!=null && userScoreItems.size()>0){
            // Text appears only when at least one score item is counted, so a positive total with
            // zero items still shows blank; 4.5 plus 3.0 formats as 7.5 分 with one decimal.
            if(caclTotalItem()>0){
                showStr = String.format("%.1f",caclTotalScore()) +" 分";
            }
            return showStr;
        }

        return showStr;
    }
}
