/*
 * Shows one file's type icon and name with a single button that either downloads the file or opens
 * it in another app. initViews reads the FileInfo extra, fills in missing fields, picks an icon
 * and checks for an existing local copy. showDownloadOrOpen records the chosen mode as a Boolean
 * tag on the button, and onClick reads that tag back. Downloads run through DownloadManager under
 * a key built from this activity's hashCode, so the close button and onStop cancel that same task.
 * When a download completes, mNewFileLocalPath points at the saved file and the button switches to
 * open mode.
 */
package com.jallatro.base.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.download.DownloadManager;
import com.framework.download.Progress;
import com.framework.download.listener.DownloadListener;
import com.framework.lib.consts.FilePathConst;
import com.framework.lib.net.cookie.PersistentCookieStore;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.FileUtils;
import com.framework.lib.util.NetworkUtils;
import com.framework.lib.util.StringUtils;
import com.framework.lib.util.UriUtils;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.model.FileInfo;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.view.dialog.JallatroAlertDialog;

import java.io.File;

/**
 * 文件预览界面
 */
@Route(path = "/base/common/activity/perview_file", name = "文件预览")
public class PreviewFileActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * The file being previewed; initViews may fill in its name, showType and logicType, and
     * onProgress may set its size.
     */
    private FileInfo mFileInfo;
    private Button mDownloadOrOpen;
    /**
     * Path handed to the viewer app by the open action; it stays null until a local copy is known.
     */
    private String mNewFileLocalPath;
    private ProgressBar mProgressBar;
    private RelativeLayout mProgressLayout;
    private TextView mProgressTv;

    public static void navigation(Context context, FileInfo fileInfo)
    {
        ARouter.getInstance().build("/base/common/activity/perview_file")
                .withParcelable("extra_data1", fileInfo)
                .navigation(context);
    }

    @Override
    protected int bindLayoutId()
    {
        return R.layout.view_preview_file;
    }

    @Override
    protected void initViews(Bundle saveBundle)
    {
        ImageView typeIv = findViewById(R.id.fileType);
		mDownloadOrOpen = findViewById(R.id.downloadOrOpen);	
		mProgressLayout = findViewById(R.id.progressLayout);
		mProgressBar = findViewById(R.id.progressBar);
		mProgressTv = findViewById(R.id.progressTv);
		TextView title = findViewById(R.id.title);
		title.setMaxEms(15);
		// With no extras or no path, the views keep their layout defaults and no download or open
		// mode is chosen.
		if(getIntent().getExtras()!=null)
		{			
			mFileInfo =  getIntent().getExtras().getParcelable("extra_data1");
			if(mFileInfo!=null && mFileInfo.path!=null) 
			{
				// Missing fields are derived in order: name and showType from the path, then
				// logicType from showType, so logicType depends on showType being filled first.
				if(TextUtils.isEmpty(mFileInfo.name))
				{
					mFileInfo.name = FileUtils.getFileName(mFileInfo.path);
				}
				if(TextUtils.isEmpty(mFileInfo.showType))
				{
					mFileInfo.showType = FileUtils.getFileTypeString(mFileInfo.path);
				}
                if(TextUtils.isEmpty(mFileInfo.logicType))
                {
                    mFileInfo.logicType = FileUtils.getAttachTypeImmediate(mFileInfo.showType);
                }
				title.setText(mFileInfo.name);
				((TextView)findViewById(R.id.fileName)).setText(mFileInfo.name);
				
				// The icon comes from an exact match on logicType; for example "xls" selects the
				// Excel image, and any value outside the six listed falls through to the generic
				// icon.
				if("doc".equals(mFileInfo.logicType))
				{
                    typeIv.setImageResource(R.drawable.img_file_word_180);
				}
				else if("xls".equals(mFileInfo.logicType))
				{
                    typeIv.setImageResource(R.drawable.img_file_excel_180);
				}
				else if("ppt".equals(mFileInfo.logicType))
				{
                    typeIv.setImageResource(R.drawable.img_file_ppt_180);
				}
				else if("pdf".equals(mFileInfo.logicType)) 
				{
                    typeIv.setImageResource(R.drawable.img_file_pdf_180);
				}
				else if("txt".equals(mFileInfo.logicType)) 
				{
                    typeIv.setImageResource(R.drawable.img_file_txt_180);
				}
                else if("picture".equals(mFileInfo.logicType))
                {
                    typeIv.setImageResource(R.drawable.img_file_image_180);
                }
				else 
				{
                    typeIv.setImageResource(R.drawable.img_file_other_180);
				}
				
				//新路径的下载文件
                if (!FileUtils.isLocalFile(mFileInfo.path))
				{
					String localFilePath = FilePathConst.getOtherFilePath() + File.separator + FileUtils.getFileName(mFileInfo.path);
					File localFile = new File(localFilePath);
					if (localFile.exists())
						mNewFileLocalPath = localFilePath;
					showDownloadOrOpen(!localFile.exists());
				}
                else
                {
                    // A local file is opened in place, so no download is offered.
                    mNewFileLocalPath = mFileInfo.path;
                    showDownloadOrOpen(false);
				}
			}
		}
		
    }

	/**
	 * Hides the progress row and shows the button. The mode is kept as a Boolean tag that onClick
	 * casts back. The download label includes the size only when it is known, giving "下载(" plus
	 * showSize's text plus ")".
	 */
	private void showDownloadOrOpen(boolean showDownload)
	{
		if(mFileInfo!=null) 
		{
			mDownloadOrOpen.setVisibility(View.VISIBLE);
			mProgressLayout.setVisibility(View.GONE);
			mDownloadOrOpen.setTag(showDownload);
            if (showDownload)
	        {
	            if (mFileInfo.size > 0)
	            	mDownloadOrOpen.setText("下载("+FileInfo.showSize(mFileInfo.size)+")");
	            else
	            	mDownloadOrOpen.setText("下载");
	        }
            else 
            {
                mDownloadOrOpen.setText("其他应用打开");
            }
		}
	}
    
    @Override
    protected void initEvents()
    {
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        mDownloadOrOpen.setOnClickListener(this);
    }

    @Override
    protected void initDatas()
    {
    }

	@Override
	public void onClick(View v)
	{
		
		// LButton leaves the screen, the action button downloads or opens depending on its tag,
		// and close aborts a running download.
		if(v.getId() == R.id.LButton)
        {
            finish();
        }
        else if (v.getId() == R.id.downloadOrOpen)
        {
            boolean needDownLoad = (Boolean)mDownloadOrOpen.getTag();
            if (needDownLoad)
            {
                // Without Wi-Fi, the user is asked before mobile data is used. Only the positive
                // button starts the download; the negative button does nothing.
                if (!NetworkUtils.isWifiAvailable(this))
				{                                    
                    new JallatroAlertDialog.Builder(this).content("当前未连接wifi，是否使用流量下载文件？")
                                                                                                  .lbtn(R.string.cancel)
                                                                                                  .rbtn("继续下载")
                                                                                                  .listener(new OnDailogListener(){

                                                                                                    @Override
                                                                                                    public void onPositiveButton()
                                                                                                    {
                                                                                                        downloadMethod();
                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onNegativeButton()
                                                                                                    {
                                                                                                    }})
                                                                                                  .build().show();
                }
				else
				{
	                downloadMethod();
				}
            }
			else
			{
				try 
				{
					// The MIME type is derived from showType, the extension-based type string, not
					// from the file's contents.
					String mineType = FileUtils.getMIMEType(mFileInfo.showType);
                    Intent in = new Intent();
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    in.setAction(Intent.ACTION_VIEW);
                    //设置Type
                    in.setDataAndType(UriUtils.getUriForFile(new File(mNewFileLocalPath)), mineType);
                    //7.0问题解决
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    startActivity(in);
				}
				catch (Exception e)
				{
					// Any failure here, including no installed app able to handle the type, ends
					// in a failure message rather than a crash.
					e.printStackTrace();
					show("打开文件失败");
				}
			}
        }
        else if(v.getId() == R.id.close)
        {
        	// Resets the bar and returns to download mode before cancelling, using the same
        	// hashCode key that downloadMethod started the task with.
        	mProgressBar.setProgress(0);
        	showDownloadOrOpen(true);
        	DownloadManager.cancel(String.valueOf(hashCode()));
        }
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Leaving the screen cancels any running download under the same key, so it does not
		// continue after the activity stops.
		DownloadManager.cancel(String.valueOf(hashCode()));
	}
    
    private void downloadMethod()
    {
        // Swaps the button for the progress row while the download runs.
        mDownloadOrOpen.setVisibility(View.GONE);
    	mProgressLayout.setVisibility(View.VISIBLE);
    	
        // With a known size, the row starts at "(0KB/total)"; with an unknown size, the text waits
        // for the first progress callback.
        if (mFileInfo.size > 0)
        	mProgressTv.setText("(0KB/"+FileInfo.showSize(mFileInfo.size)+")");

    	String netUrl;
        // Full http URLs are used as given, and relative paths are appended to
        // FusionConfig.IMAGE_URL.
        if (StringUtils.isHttpUrl(mFileInfo.path))
            netUrl = mFileInfo.path;
        else
        	netUrl = FusionConfig.IMAGE_URL + mFileInfo.path;
        
        // The file is saved in the same directory and under the same name that initViews checks,
        // so the next visit finds it locally. All stored cookies are sent as one Cookie header.
        DownloadManager.getInstance().start(String.valueOf(hashCode()), FileUtils.getFileName(mFileInfo.path), netUrl, FilePathConst.getOtherFilePath(), "Cookie", PersistentCookieStore.getInstance().getAllCookiesStr(), new DownloadListener()
		{
			@Override
			public void onStartOrResume()
			{
				mProgressBar.setMax(100);
			}

			@Override
			public void onDownloadComplete(String filePath)
			{
				// The path reported by the download manager becomes the open target.
				mNewFileLocalPath = filePath;
				showDownloadOrOpen(false);
				show("下载成功");
			}

			@Override
			public void onError(com.framework.download.Error error)
			{
				showDownloadOrOpen(true);
				show("下载文件失败");
			}

			@Override
			public void onProgress(Progress progress)
			{
				// 未知大小时取下载总大小
				if (0==mFileInfo.size)
					mFileInfo.size = progress.totalBytes;
				
                if (mFileInfo.size > 0)
                	mProgressTv.setText(String.format("(%s/%s)", FileInfo.showSize(progress.currentBytes), FileInfo.showSize(progress.totalBytes)));

				// getPercent fills the bar directly because onStartOrResume sets its maximum to
				// 100.
				mProgressBar.setProgress(progress.getPercent());
			}
		});
    }
    
    /**
     * This screen sends no requests of its own; download results arrive through the listener above
     * instead.
     */
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response)
    {

    }
    
}
