/*
 * Serialises review scores per user into a userScores array with root totals, in the same shape as
 * the score type but without an other object, since every score item is written together with its
 * review fields. The private helpers sum the per-user totals and are shared by toJsonStr and
 * showContent.
 */
package com.framework.template.model.value;

import com.framework.template.model.score.ReviewUserScoreItem;
import com.framework.template.model.score.ScoreItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *    描述 ：属性值 - 评价 类型O
 *      {
 *          "userScores":[
 *          {
 *            "scoreItem":[
 *            {
 *              "scoreName":"...",
 *              "score":"-1"
 *            }
 *            ],
 *            "userName":"...",
 *            "userId":"...",
 *            "dealClass":"1",
 *            "totalScore":"-1",
 *            "totalItem":"1"
 *          }
 *          ],
 *          "totalScore":"-1",
 *          "totalItem":"1"
 *       }
 **/

public class AttrValueO implements AttrValue,ShowValue {
    public double totalScore = 0; //积分总和
    public int totalItem = 0; //评分项个数总和
    //派单人员积分
    public ArrayList<ReviewUserScoreItem> reviewUserScoreItems;

    /**
     * An unset or empty list still yields an object with zero totals and an empty userScores
     * array; a JSONException anywhere returns null.
     */
    @Override
    public String toJsonStr() {
        try {
            JSONObject jsonStr = new JSONObject();
            JSONArray partsArr = new JSONArray();
            // Users are written in list order, each as one object.
            if(reviewUserScoreItems != null && reviewUserScoreItems.size()>0){
                for (ReviewUserScoreItem item:reviewUserScoreItems){
                    JSONObject itemObj = new JSONObject();
                    // Per-user fields are copied as stored, with numbers converted to strings;
                    // scoreOrderId and the user id go in unchanged.
                    itemObj.put("dealClass",Integer.toString(item.dealClass));
                    itemObj.put("scoreOrderId",item.scoreOrderId);
                    itemObj.put("totalItem",Integer.toString(item.totalItem));
                    itemObj.put("totalScore",Double.toString(item.totalScore));
                    itemObj.put("userId",item.userId);
                    itemObj.put("userName",item.userName);

                    JSONArray scoreItemArr = new JSONArray();
                    // There is no dataType check here, so every score item lands in scoreItem.
                    if(item.scoreItems!=null && item.scoreItems.size()>0){
                        for (ScoreItem scoreItem:item.scoreItems){
                            JSONObject scoreItemObject = new JSONObject();

                            // Non-positive ids, including an unset 0, are sent as "0".
                            if(scoreItem.scoreDetailId>0){
                                scoreItemObject.put("scoreDetailId",Integer.toString(scoreItem.scoreDetailId));
                            }else {
                                scoreItemObject.put("scoreDetailId","0");
                            }
                            scoreItemObject.put("serviceScoreId",scoreItem.serviceScoreId);//服务评分编号
                            scoreItemObject.put("score",Double.toString(scoreItem.score));//积分
                            scoreItemObject.put("scoreType",scoreItem.scoreType);//评分类型
                            scoreItemObject.put("catalogName",scoreItem.catalogName);//目录名称
                            scoreItemObject.put("scoreName",scoreItem.scoreName);//评分项名称
                            scoreItemObject.put("unit",scoreItem.unit);//单位
                            scoreItemObject.put("useCount",Double.toString(scoreItem.useCount));//数量
                            scoreItemObject.put("scoreDesc",scoreItem.scoreDesc);//备注1
                            scoreItemObject.put("remark",scoreItem.remark);//备注2
                            // Review values are written beside the original score and useCount
                            // rather than replacing them, each as a Double string, so 2 becomes
                            // "2.0".
                            scoreItemObject.put("revScore",Double.toString(scoreItem.revScore));//评分积分
                            scoreItemObject.put("revUseCount",Double.toString(scoreItem.revUseCount));//评分数量
                            scoreItemArr.put(scoreItemObject);
                        }
                    }
                    // The scoreItem array is attached even when it is empty.
                    itemObj.put("scoreItem",scoreItemArr);

                    partsArr.put(itemObj);
                }

            }
            //计算积分总和
            jsonStr.put("totalScore",Double.toString(caclTotalScore()));
            //计算评分项个数
            jsonStr.put("totalItem",Integer.toString(caclTotalItem()));
            //添加人员积分
            jsonStr.put("userScores",partsArr);
            // Root totals are summed from the users, so totalScore values 2.5 and 4.0 across two
            // users write "6.5".
            return jsonStr.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String showContent() {
        String showStr = "";
        if(reviewUserScoreItems!=null && reviewUserScoreItems.size()>0){
            // Blank unless at least one item is counted; a total of 6.5 then shows as 6.5 分,
            // formatted to one decimal.
            if(caclTotalItem()>0){
                showStr = String.format("%.1f",caclTotalScore()) +" 分";
            }
        }
        return showStr;
    }

    //计算积分总和
    private double caclTotalScore(){
        // This local sum shadows the field; each user's stored totalScore is added, giving 0 when
        // there are no users.
        double totalScore = 0;

        if(reviewUserScoreItems!=null && reviewUserScoreItems.size()>0){
            for (ReviewUserScoreItem item:reviewUserScoreItems){
                totalScore += item.totalScore;
            }
        }
        return totalScore;
    }

    //计算评分项个数
    private int caclTotalItem(){
        // Counts come from each user's stored totalItem rather than from the size of its
        // scoreItems list.
        int totalItem = 0;

        if(reviewUserScoreItems!=null && reviewUserScoreItems.size()>0){
            for (ReviewUserScoreItem item:reviewUserScoreItems){
                totalItem += item.totalItem;
            }
        }
        return totalItem;
    }
}
