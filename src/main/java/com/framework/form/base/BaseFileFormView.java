/*
 * Abstract form field that shows a title, an upload icon in normal mode (mViewModel 0), and a
 * vertical list of file rows, each tagged with its FileInfo. Files arrive through coverFileList,
 * updateFileValue (collapsed mode 1 only) and onChooseClick, and all of them go through
 * addFileView. addFileView creates the list container on first use. The view keeps two running
 * records: a count of local files still to upload, and the server ids of removed remote files.
 * getRequestData, getNetFileId, getDeletedFileIds and shouldUploadFile read those records and the
 * row tags back. Subclasses supply chooseFile and callBackFromActivityResult.
 */
package com.framework.form.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.form.R;
import com.framework.form.listener.OnChoosedListener;
import com.framework.form.model.FileInfo;
import com.framework.lib.util.FileUtils;
import com.framework.view.dialog.SelectPicTypePopupWindow;

import java.util.ArrayList;

public abstract class BaseFileFormView extends BaseTitleFormView implements OnChoosedListener,View.OnClickListener{

	protected SelectPicTypePopupWindow mPopupWindow;
	private LinearLayout mFileLayout;
	/**
	 * Goes up by one for each local file row added and down by one when a local row is deleted. It
	 * is reset to 0 only when coverFileList clears existing rows.
	 */
	private int shouldUploadNums;//需要上传到服务器的附件的数量
	/**
	 * Created on the first deletion of a non-local row and holds each removed row's netFileId.
	 * coverFileList does not reset it.
	 */
	private ArrayList<String> mDeletedFileIds;//删除掉了的文件的id
	/**
	 * Default of 30086, which setRequestCode can replace.
	 */
	protected int mAddRequestCode=30086;
	
	public BaseFileFormView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
	}
	
	public BaseFileFormView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void initParams(Context context, AttributeSet attrs) {
		super.initParams(context, attrs);
	}

	@Override
	protected void initTitleTv(Context context) {
		// With an empty title no title, required sign or divider is added, and the rest of the
		// layout loses the form_title anchor.
		if(!TextUtils.isEmpty(mTitleTxtContent)){
			RelativeLayout.LayoutParams params=null;
			// Collapsed horizontal mode lets the title height wrap its content; every other case
			// fixes it at the x88 dimension.
			if(1==mViewModel&&mOrientation==LinearLayout.HORIZONTAL){//只有横向显示才会有收起模式,如果是收起模式，标题宽度直接铺满
				params = new RelativeLayout.LayoutParams(mTitleWidth, LayoutParams.WRAP_CONTENT);
			}else{
				params = new RelativeLayout.LayoutParams(mTitleWidth, getResources().getDimensionPixelOffset(R.dimen.x88));
			}
			params.addRule(RelativeLayout.BELOW,R.id.form_top_line);
			// The sign takes mPaddingLR of width and the title shrinks by the same amount, so the
			// total stays mTitleWidth. For example, 200 wide with mPaddingLR 30 gives a 30 px sign
			// and a 170 px title.
			if(mHasRequiredSign){//需要显示必填标记
				mRequiredSign=new TextView(context);
				mRequiredSign.setText("*");
				mRequiredSign.setTextColor(getResources().getColor(R.color.red));
				RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(mPaddingLR, LayoutParams.WRAP_CONTENT);
				rp.addRule(RelativeLayout.BELOW,R.id.form_top_line);
				mRequiredSign.setLayoutParams(rp);
				mRequiredSign.setPadding(0,mPaddingT, 0, mPaddingB);
				mRequiredSign.setId(R.id.form_requird_sign);
				mRequiredSign.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTitleTxtSize);
				mRequiredSign.setGravity(Gravity.CENTER);
				addView(mRequiredSign);
				// INVISIBLE keeps the sign's width when the field is optional, so the title's
				// start stays put whether or not the field is required.
				mRequiredSign.setVisibility(mIsRequired?VISIBLE:View.INVISIBLE);//一般情况不能设置gone!gone了会导致相对布局错乱
				params.addRule(RelativeLayout.RIGHT_OF,R.id.form_requird_sign);//与必填号标记右对齐
				params.width-=mPaddingLR;
			}
			mTitleTv=new TextView(context);
			mTitleTv.setId(R.id.form_title);
			// The left padding is dropped when the sign is present, because the sign already fills
			// that space.
			mTitleTv.setPadding(mHasRequiredSign?0:mPaddingLR, mPaddingT, mTitlePaddingRight, mPaddingB);
			mTitleTv.setLayoutParams(params);
			mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTitleTxtSize);
			mTitleTv.setTextColor(mTitleTxtColor);
			mTitleTv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			mTitleTv.setText(mTitleTxtContent);
			addView(mTitleTv);
			
			// The divider under the title is drawn only in vertical orientation and only when a
			// positive line height is set.
			if(LinearLayout.VERTICAL==mOrientation&&mMiddleLineHeight>0){//画一条分隔线
				params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mMiddleLineHeight);
				params.addRule(RelativeLayout.BELOW,R.id.form_title);
				View line=new View(context);
				line.setId(R.id.form_middle_line);
				line.setBackgroundColor(mMiddleLineColor);
				line.setLayoutParams(params);
				addView(line);
			}
		}
	}

	@Override
	protected void initContentTv(Context context) {
		//可能不需要显示内容字段，根据值域控件状态
		if(0==mViewModel){//常态，展示输入控件
	    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    	params.addRule(RelativeLayout.RIGHT_OF, R.id.form_title);
			params.addRule(RelativeLayout.BELOW,R.id.form_top_line);
	    	LinearLayout layout=new LinearLayout(getContext());
			layout.setLayoutParams(params);
			ImageView imageView = new ImageView(getContext());
			imageView.setMinimumHeight(getContext().getResources().getDimensionPixelOffset(R.dimen.x88));
			imageView.setEnabled(true);
			imageView.setScaleType(ScaleType.CENTER);
			imageView.setOnTouchListener(null);
			imageView.setImageResource(R.drawable.img_upload_file_tp);
			layout.addView(imageView);
			// Taps on the icon's container go to this view's onClick.
			layout.setOnClickListener(this);
	        addView(layout);
		}
	}
	
	/**
	 * 填充文件列表
	 * @param list
	 */
	public void coverFileList(ArrayList<FileInfo> list) { 
		// Existing rows are removed and the upload count reset only when there are rows. Deleted
		// ids from earlier edits are kept.
		if(mFileLayout!=null&&mFileLayout.getChildCount()>0){
			mFileLayout.removeAllViews();
			shouldUploadNums=0;
		} 
		// A null or empty list leaves the field empty after clearing.
		if(list!=null&&list.size()>0){
			for (FileInfo fileInfo : list) {
				addFileView(fileInfo);
			} 
		}
	}
	
	/**
	 * 更新值域内容，仅收起模式下填充文件列表
	 */
	public void updateFileValue(ArrayList<FileInfo> files){
		// Rows are appended only in collapsed mode, and nothing is cleared first, so calling this
		// twice with the same list shows each file twice. In normal mode the call does nothing.
		if(files!=null&&files.size()>0){
			if(1==mViewModel){//收起模式
				for (FileInfo fileInfo : files) {
					addFileView(fileInfo);
				}
				return;
			} 
		}
	}

	@Override
	protected Object getUserInputData() { 
		// Files are reported through getRequestData, getNetFileId and getDeletedFileIds rather
		// than as generic input data.
		return null;
	}
	
	@Override
	protected boolean isEmpty() { 
		// Reports non-empty regardless of how many files are listed.
		return false;
	}
	
	/**
	 * Text updates have no effect, because this field renders files rather than a content text
	 * view.
	 */
	@Override
	protected void updateContentTvTxtValue(CharSequence content) {
	}
	
	@Override
	protected void updateContentTvTxtValue(CharSequence formatTxt,Object obj) {
	}

	public int getContentLengthLimit() {
		// Fixed at 5, independent of the current file count.
		return 5;
	}

	/**
	 * Called with the tapped row view, whose tag is that row's FileInfo.
	 */
	protected abstract void chooseFile(View v);
	
	protected int getAllFileNums(){
		// Counts rows in the list, or returns 0 before the list container exists.
		return mFileLayout!=null?mFileLayout.getChildCount():0;
	}

	/**添加一个文件条目，mFileLayout为空时先创建文件列表布局
	 * @param fileInfo
	 */
	protected void addFileView(FileInfo fileInfo) {
		// The container must exist before the row is appended, so it is created lazily on the
		// first file.
		if (mFileLayout== null) addFileLayout();
		// Local files are counted here, before the row is built, so the count matches the rows
		// that getRequestData will return.
		if (FileUtils.isLocalFile(fileInfo.path)) shouldUploadNums++;//本地文件 
		LinearLayout outSideLayout=new LinearLayout(getContext());
		outSideLayout.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.x88));
		LinearLayout.LayoutParams outSideParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Vertical orientation uses white rows with no gap; horizontal uses common_bg2 rows with
		// an x10 bottom margin between them.
		if(LinearLayout.VERTICAL==mOrientation){
			outSideLayout.setBackgroundColor(getResources().getColor(R.color.white));
		}else{
			outSideParam.bottomMargin=getResources().getDimensionPixelSize(R.dimen.x10);
			outSideLayout.setBackgroundColor(getResources().getColor(R.color.common_bg2));
		} 
		outSideLayout.setLayoutParams(outSideParam);
		// The tag carries the FileInfo that the delete handler, getRequestData and getNetFileId
		// read back.
		outSideLayout.setTag(fileInfo);
		outSideLayout.setOrientation(LinearLayout.HORIZONTAL);
		outSideLayout.setGravity(Gravity.CENTER_VERTICAL);
		outSideLayout.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View view) {
				chooseFile(view);
			}
		});
		
		ImageView fileIcon = new ImageView(getContext()); 
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// In collapsed horizontal mode a left margin stops the icon from touching the grey row's
		// edge.
		if(1==mViewModel&&mOrientation==LinearLayout.HORIZONTAL){//只有横向显示才会有收起模式
			lParams.leftMargin=getResources().getDimensionPixelSize(R.dimen.x10);
		}
		lParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.x20); 
		fileIcon.setLayoutParams(lParams); 
		// The icon is chosen from logicType; a null or unlisted type falls through to the generic
		// icon, because the literal's equals returns false for null.
		if("doc".equals(fileInfo.logicType)){
			fileIcon.setImageResource(R.drawable.img_file_word_60);
		}else if("xls".equals(fileInfo.logicType)){
			fileIcon.setImageResource(R.drawable.img_file_excel_60);
		}else if("ppt".equals(fileInfo.logicType)){
			fileIcon.setImageResource(R.drawable.img_file_ppt_60);
		}else if("pdf".equals(fileInfo.logicType)){
			fileIcon.setImageResource(R.drawable.img_file_pdf_60);
		}else if("txt".equals(fileInfo.logicType)){
			fileIcon.setImageResource(R.drawable.img_file_txt_60);
		}else if("picture".equals(fileInfo.logicType)){
			fileIcon.setImageResource(R.drawable.img_file_image_60);
		}else{
			fileIcon.setImageResource(R.drawable.img_file_other_60);
		}
		outSideLayout.addView(fileIcon);
		
		RelativeLayout tempRelative = new RelativeLayout(getContext()); 
		// Zero width with weight 1 makes this block take the row width left over after the icon.
		tempRelative.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,1.0f));
		outSideLayout.addView(tempRelative);
		
		if (getAllFileNums()>0) {
		}
		
		// The delete button exists only in normal mode, so collapsed rows cannot be removed.
		if (mViewModel==0) {//常态显示
			ImageView deleteImg = new ImageView(getContext());
			deleteImg.setPadding(getResources().getDimensionPixelOffset(R.dimen.x30), 0, getResources().getDimensionPixelOffset(R.dimen.x30), 0);
			deleteImg.setId(R.id.form_delete_iv);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.CENTER_VERTICAL);
			// -1 equals RelativeLayout.TRUE, so this pins the button to the right edge.
			param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
			deleteImg.setLayoutParams(param);
			deleteImg.setImageResource(R.drawable.btn_close_small_red);
			deleteImg.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View view) {
					// The button sits inside tempRelative, which sits inside the tagged row, so
					// two getParent steps reach the FileInfo. Changing that nesting breaks the
					// cast.
					View parentView = (View) view.getParent().getParent();
					FileInfo fileInfo2=(FileInfo) parentView.getTag();
					// Deleting a local file only lowers the upload count. Deleting a remote file
					// records its netFileId so getDeletedFileIds can report it.
					if(FileUtils.isLocalFile(fileInfo2.path)){
						shouldUploadNums--;
					}else{
						if(mDeletedFileIds==null){
							mDeletedFileIds=new ArrayList<>();
						}
						mDeletedFileIds.add(fileInfo2.netFileId);
					}
					mFileLayout.removeView(parentView);
				}
			});
			tempRelative.addView(deleteImg);
		}
		TextView textView = new TextView(getContext());
		textView.setId(R.id.form_file_name);
		RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// In normal mode the name spans from the left edge to the delete button. Middle ellipsis
		// on one line keeps both the start and the end of a long name visible.
		if(mViewModel==0){ 
			tParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
			tParams.addRule(RelativeLayout.LEFT_OF,R.id.form_delete_iv);
		}
		tParams.topMargin=getResources().getDimensionPixelOffset(R.dimen.x3);
		tParams.bottomMargin=getResources().getDimensionPixelOffset(R.dimen.x3);
		textView.setMaxLines(1);
		textView.setEllipsize(TruncateAt.MIDDLE);
		textView.setLayoutParams(tParams);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.x24));
		textView.setTextColor(getResources().getColor(R.color.gray1));
		textView.setText(fileInfo.name);
		tempRelative.addView(textView);
		
		//增加文件大小属性
		if(fileInfo.size!=-1){
			TextView sizeTxt = new TextView(getContext());
			RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			sizeParams.addRule(RelativeLayout.BELOW,R.id.form_file_name);
			sizeParams.bottomMargin=0;
			sizeTxt.setLayoutParams(sizeParams);
			sizeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.x22));
			sizeTxt.setTextColor(getResources().getColor(R.color.gray3));
			sizeTxt.setText(FileInfo.showSize(fileInfo.size));
			tempRelative.addView(sizeTxt);
		} 
		// The row is appended only after all its children are built, so getChildCount changes once
		// per file.
		mFileLayout.addView(outSideLayout);
	}
	
	private void addFileLayout() {
		mFileLayout = new LinearLayout(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// In horizontal layout the list sits right of the title. Here mOrientation is HORIZONTAL
		// (0), so 1==mOrientation is false and the left padding is mPaddingLR only when there is
		// no title, otherwise 0.
		if(mOrientation==LinearLayout.HORIZONTAL){//横向水平布局
			params.addRule(RelativeLayout.RIGHT_OF,R.id.form_title);
			params.addRule(RelativeLayout.BELOW,R.id.form_top_line);
			mFileLayout.setPadding(1==mOrientation|(TextUtils.isEmpty(mTitleTxtContent))?mPaddingLR:0, mPaddingT,mPaddingLR,mPaddingB);
		} else{//垂直显示，标题文字，文字内容等高
			// Vertical layout adds a 1 px line under the title and stacks the list beneath it.
			RelativeLayout.LayoutParams linenParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			linenParams.addRule(RelativeLayout.BELOW,R.id.form_title);
			View bottomline=new View(getContext());
			bottomline.setId(R.id.form_bottom_line);
			bottomline.setBackgroundColor(getResources().getColor(R.color.common_line2));
			bottomline.setLayoutParams(linenParams);
			addView(bottomline);
			params.addRule(RelativeLayout.BELOW,R.id.form_bottom_line);
			mFileLayout.setPadding(mPaddingLR,0,0, 0);
		}
		mFileLayout.setLayoutParams(params);
		// Rows always stack vertically, whichever orientation the field uses.
		mFileLayout.setOrientation(LinearLayout.VERTICAL);
		addView(mFileLayout);
	}
	
	/**
	 * 返回本地文件地址
	 * @return
	 */
	public ArrayList<String> getRequestData(){
		// Returns the paths of local files in row order, or an empty list when there are no rows.
		ArrayList<String> dataList = new ArrayList<>();
		if(mFileLayout!=null){
			for (int i=0;i<mFileLayout.getChildCount();i++) {
				LinearLayout v = (LinearLayout) mFileLayout.getChildAt(i);
				// Rows without a FileInfo tag are skipped.
				if (v.getTag()!=null) {
					FileInfo info = (FileInfo) v.getTag();
					if (FileUtils.isLocalFile(info.path)) dataList.add(info.path); 
				} 
			}
		}
		return dataList;
	}
	
	public boolean shouldUploadFile(){
		// True while at least one local file added since the last clear has not been deleted.
		return shouldUploadNums>0;
	}

	@Override
	public void onChooseClick(ArrayList<FileInfo> fileArray) {
		// Chosen files are appended after existing rows, with no check for duplicates.
		if(fileArray!=null&&fileArray.size()>0){
			for (FileInfo fileInfo : fileArray) {
				addFileView(fileInfo);
			} 
		} 
	}
	
	public ArrayList<String> getNetFileId(){
		ArrayList<String> dataList = new ArrayList<>();
		// Returns an empty list before any file has been shown.
		if(mFileLayout==null){
			return dataList;
		}
		for (int i=0;i<mFileLayout.getChildCount();i++) {
			LinearLayout v = (LinearLayout) mFileLayout.getChildAt(i);
			if (v.getTag()!=null) {
				FileInfo info = (FileInfo) v.getTag();
				// Only rows with a non-empty netFileId are included, in row order.
				if (!TextUtils.isEmpty(info.netFileId)) dataList.add(info.netFileId); 
			} 
		}
		return dataList;
	}
	
	/**
	 * 获取被删除的附件id，
	 * @return
	 */
	public String getDeletedFileIds(){
		// Joins the removed ids with commas and drops the trailing one: ["a","b"] gives "a,b".
		// With no deletions it returns an empty string.
		StringBuilder stb = new StringBuilder();
		if(mDeletedFileIds!=null){
			for(String id:mDeletedFileIds){
				stb.append(id).append(",");
			}
			if(stb.length()>0){
				return stb.substring(0,stb.length()-1);
			}
		}
		return stb.toString();
	}
	
	public int getFileCount(){
		// Same count as getAllFileNums, exposed publicly.
		return mFileLayout!=null?mFileLayout.getChildCount():0;
	}

	public void setRequestCode(int code){
		this.mAddRequestCode=code;
	}
	
	public int getRequestCode(){
		return mAddRequestCode;
	}
	
	/**
	 * Subclasses turn activity results into FileInfo entries for the list.
	 */
	public abstract void callBackFromActivityResult(int requestCode, int resultCode, Intent data); 
	
}
