/*
 * Keeps, separately for each user, the patrol tasks that still wait for upload under three keys
 * that every mutator updates together: a set of JSON strings built by NeedUploadPatrolInfo.toJson,
 * a comma-joined string of their patrolInstId values, and the largest uploadIntervalTime among
 * them. Readers turn each stored string back into an object through the NeedUploadPatrolInfo
 * string constructor and match tasks by patrolInstId. hasTask and getAllTaskStr look only at the
 * id string, so it must stay in step with the set.
 */
package com.jallatro.order.module.patrol.db;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.framework.lib.preferences.BaseSharedPreferences;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.module.patrol.model.NeedUploadPatrolInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 保存未上传的巡更信息
 */
@SuppressLint("ApplySharedPref")
public class PatrolTrackPerferences extends BaseSharedPreferences{
	
	/*
	 * 文件名：need_upload_patrol_ + 用户id
	 * 数据存储形式：
	 * 	1、all_task_data（Set）
	 * 		由NeedUploadPatrolInfo对象生成的json组成的Set，记录本地未上传的巡更任务信息
	 * 	2、max_interval_time（int）
	 * 		所有任务中最大的上传间隔时间
	 * 	3、patrolinst_ids
	 * 		存储所有任务的id以逗号分隔的字符串
	 */
	private static final String FILE_NAME = "need_upload_patrol_";
	private static final String KEY_ALL_TASK_DATA = "all_task_data";
	private static final String KEY_MAX_INTERVAL_TIME = "max_interval_time";
	private static final String KEY_PATROLINST_IDS = "patrolinst_ids";

	@Override
	protected String getFileName() {
		// The name ends with the user id current when it is asked for, so each user id gets its
		// own store.
		return FILE_NAME + UserInfoPreferences.getInstance().getUserId();
	}

	public static PatrolTrackPerferences getInstance() 
	{
        // Shared instance from the base class lookup by class; the cast holds because the same
        // class is passed in.
        return (PatrolTrackPerferences) getInstance(PatrolTrackPerferences.class);
    }

	/**
	 * 保存全部任务，并记录其中最大的上传间隔时间
	 * @param needUploadPatrolInfo
	 * @return
	 */
	public PatrolTrackPerferences addAllTask(List<NeedUploadPatrolInfo> needUploadPatrolInfo)
	{
		// Replaces all three keys with the list's content rather than merging; a null or empty
		// list writes nothing. Example: tasks a(5), b(15), c(10) store ids "a,b,c" and max 15.
		int intervalTime = 0;
		if(needUploadPatrolInfo != null && needUploadPatrolInfo.size()>0){
			
			Set<String> alltaskdats = new HashSet<String>();
			StringBuilder idstr = new StringBuilder();
			int total = needUploadPatrolInfo.size();
			int i=0;
			for(NeedUploadPatrolInfo mNeedUploadPatrolInfo:needUploadPatrolInfo){
				alltaskdats.add(mNeedUploadPatrolInfo.toJson());
				idstr.append(mNeedUploadPatrolInfo.patrolInstId);
				// A comma follows every id except the last, found by comparing the running index
				// with the list size.
				if(i!= total -1){
					idstr.append(",");
				}
				if(mNeedUploadPatrolInfo.uploadIntervalTime>intervalTime){
					intervalTime = mNeedUploadPatrolInfo.uploadIntervalTime;
				}
				i++;
			}
			put(KEY_ALL_TASK_DATA,alltaskdats)
										.put(KEY_MAX_INTERVAL_TIME, intervalTime)
										.put(KEY_PATROLINST_IDS,idstr.length()>0?idstr.toString():null);
			
		}
		
		return this;
	}
	
	/**
	 * 添加单个任务（已存在则不重复添加），并更新最大的上传间隔时间
	 * @param needUploadPatrolInfo
	 * @return
	 */
	public PatrolTrackPerferences addOneTask(NeedUploadPatrolInfo needUploadPatrolInfo)
	{
		int oneTaskTime = 0;
		
		NeedUploadPatrolInfo compareUploadInfo;
		boolean has = false;
		
		// Current set and id string are read first so the new task can be checked against them and
		// appended.
		Set<String> alltaskdats = getSetDefault(KEY_ALL_TASK_DATA);
		String ids = getStringDefault(KEY_PATROLINST_IDS);
		
		if(alltaskdats != null && alltaskdats.size()>0){
			
			for(String str:alltaskdats){
				// Each stored entry is parsed again just to compare ids; the argument and its
				// patrolInstId must be non-null once any entry exists.
				compareUploadInfo = new NeedUploadPatrolInfo(str);
				if(needUploadPatrolInfo.patrolInstId.equals(compareUploadInfo.patrolInstId)){
					has = true;
					break;
				}
			}
		}
		
		// Starts from the stored maximum, so adding a task can only raise it.
		oneTaskTime = getMaxIntervalTime();

		if(!has){
			if(alltaskdats == null){
				alltaskdats = new HashSet<String>();
			}
			alltaskdats.add(needUploadPatrolInfo.toJson());
			// Example: stored "a,b" plus task c gives "a,b,c"; with nothing stored the id is used
			// alone.
			if(TextUtils.isEmpty(ids)){
				ids = needUploadPatrolInfo.patrolInstId;
			}else{
				ids = ids + ","+needUploadPatrolInfo.patrolInstId;
			}
			if(needUploadPatrolInfo.uploadIntervalTime > oneTaskTime){
				oneTaskTime = needUploadPatrolInfo.uploadIntervalTime;
			}
		}
		// All three keys are written even when the task was already present, in which case the
		// values read earlier go back unchanged.
		put(KEY_ALL_TASK_DATA, alltaskdats).put(KEY_MAX_INTERVAL_TIME, oneTaskTime).put(KEY_PATROLINST_IDS, ids);
		
		return this;
	}
	
	public PatrolTrackPerferences removeAllTask()
	{
		// Clears the set and id string and resets the maximum to 0, after which hasTask reports
		// false.
		put(KEY_ALL_TASK_DATA, null).put(KEY_MAX_INTERVAL_TIME, 0).put(KEY_PATROLINST_IDS, null);
		return this;
	}
	
	public boolean removeOneTask(String patrolInstId)
	{
		// Returns true when at least one entry with the id was dropped; every matching entry is
		// removed.
		Set<String> alltaskdats = getSetDefault(KEY_ALL_TASK_DATA);
		NeedUploadPatrolInfo needUploadPatrolInfo;
		boolean remove = false;
		StringBuilder idstr =new StringBuilder();
		
		if(alltaskdats != null && alltaskdats.size()>0){
			
			// The maximum is rebuilt from the remaining entries only, since the removed one may
			// have held it.
			int oneTaskTime = 0;
			Iterator<String> mTaskIterator = alltaskdats.iterator();
			while (mTaskIterator.hasNext()) {
				needUploadPatrolInfo = new NeedUploadPatrolInfo(mTaskIterator.next());
				if(patrolInstId.equals(needUploadPatrolInfo.patrolInstId)){
					remove = true;
					mTaskIterator.remove();
				}else{
					// Each kept id gets a trailing comma that is cut off after the loop. Example:
					// a(5), b(20), c(10) minus b gives "a,c" and max 10, in the set's iteration
					// order.
					idstr.append(needUploadPatrolInfo.patrolInstId).append(",");
					if(needUploadPatrolInfo.uploadIntervalTime > oneTaskTime){
						oneTaskTime = needUploadPatrolInfo.uploadIntervalTime;
					}
				}
			}
			
			int length = idstr.length();
			if(length>0){
				idstr= idstr.delete(length-1, length);
			}
			
			// Nothing is written when no entry matched.
			if(remove){
				put(KEY_ALL_TASK_DATA,alltaskdats)
											.put(KEY_MAX_INTERVAL_TIME, oneTaskTime)
											.put(KEY_PATROLINST_IDS,idstr.length()>0?idstr.toString():null);
			}
		}
		
		return remove;
	}
	
	public boolean hasTask(){
		// Tests the id string, not the set.
		String id_str = getStringDefault(KEY_PATROLINST_IDS);
		return !TextUtils.isEmpty(id_str);
	}
	
	public List<NeedUploadPatrolInfo> getAllTask()
	{
		// Returns null, not an empty list, when nothing is stored; order follows set iteration.
		Set<String> alltaskdats = getSetDefault(KEY_ALL_TASK_DATA);
		List<NeedUploadPatrolInfo> taskInfos = null;
		if(alltaskdats != null && alltaskdats.size()>0){
			taskInfos = new ArrayList<NeedUploadPatrolInfo>();
			for(String str:alltaskdats){
				taskInfos.add(new NeedUploadPatrolInfo(str));
			}
		}
		
		return taskInfos;
	}
	
	public String getAllTaskStr(){
		return getStringDefault(KEY_PATROLINST_IDS);
	}
	
	public NeedUploadPatrolInfo getOneTask(String patrolInstId)
	{
		// Returns the first entry whose id matches, or null; patrolInstId must be non-null when
		// entries exist.
		Set<String> alltaskdats = getSetDefault(KEY_ALL_TASK_DATA);
		if(alltaskdats != null && alltaskdats.size()>0){
			for(String str:alltaskdats){
				NeedUploadPatrolInfo mNeedUploadPatrolInfo = new NeedUploadPatrolInfo(str);
				if(patrolInstId.equals(mNeedUploadPatrolInfo.patrolInstId)){
					return mNeedUploadPatrolInfo;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 更新任务最大的时间间隔
	 * @param oneTaskTime
	 * @return
	 */
	public PatrolTrackPerferences updateMaxIntervalTime(int oneTaskTime)
	{
		// Overwrites the stored maximum directly without checking the stored tasks.
		put(KEY_MAX_INTERVAL_TIME, oneTaskTime);
		return this;
	}
	
	/**
	 * 获取所有任务中最大的上传间隔时间
	 * @return
	 */
	public int getMaxIntervalTime(){
		// 0 when no maximum was ever stored.
		return get(KEY_MAX_INTERVAL_TIME, 0);
	}
	
}
