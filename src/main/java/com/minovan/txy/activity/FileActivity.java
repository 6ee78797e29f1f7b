/*
 * Lets the user pick a file from external storage and returns its path and name to the caller.
 * mFileNameList is shared state: onRefreshFileList refills it, sortCurrentList orders it and the
 * adapter displays it, always in that order. parentFilePath holds the directory that the next back
 * step will show. Tapping a directory moves down into it, and the three back controls move up
 * until they pass the storage root.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.ProjectApplication;
import com.minovan.txy.adapter.FileAdapter;
import com.minovan.txy.bean.FileInfo;
import com.minovan.txy.utils.FileSortHelper;
import com.minovan.txy.utils.Util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

public class FileActivity extends Activity {
	private ImageView iv_back;
	private RelativeLayout rr_title_back;
	private TextView tv_path;
	private ListView lv_file;
	private FileAdapter fileAdapter;
	/**
	 * Reused for every directory. onRefreshFileList clears and refills this same list, then the
	 * adapter gets it again.
	 */
	private ArrayList<FileInfo> mFileNameList=new ArrayList<FileInfo>();
	/**
	 * The directory the next back step lists. Each back step moves it one level up. For example,
	 * after opening Download it is the storage root; back lists the root and sets it to the root's
	 * parent, and the next back finishes.
	 */
	String parentFilePath=Environment.getExternalStorageDirectory().getPath();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProjectApplication.activitys.add(this);
		setContentView(R.layout.activity_file);
		rr_title_back = (RelativeLayout) findViewById(R.id.rr_title_back);
		tv_path = (TextView) findViewById(R.id.tv_path);
		tv_path.setText(parentFilePath);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		findViewById(R.id.tv_add).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_title_name)).setText("选择上传附件");
		lv_file = (ListView) findViewById(R.id.lv_file);
		fileAdapter = new FileAdapter(this);
		// The adapter is attached empty and receives the sorted list just below.
		lv_file.setAdapter(fileAdapter);
		onRefreshFileList(parentFilePath);
		// Sorting happens before setLists, so the adapter always receives the entries in
		// comparator order.
		this.sortCurrentList(new FileSortHelper());
		fileAdapter.setLists(mFileNameList);
		rr_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Title-bar back lists parentFilePath and then moves it up a level. Once
				// parentFilePath equals the parent of the storage root, the screen closes instead.
				if(!parentFilePath.equals(Environment.getExternalStorageDirectory().getParentFile().getPath())){
					onRefreshFileList(parentFilePath);
					sortCurrentList(new FileSortHelper());
					fileAdapter.setLists(mFileNameList);
					tv_path.setText(parentFilePath);
					parentFilePath=(new File(parentFilePath)).getParentFile().getAbsolutePath();
				}else {
					finish();
				}
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same step as the title-bar back, but at the top it does nothing instead of
				// closing the screen.
				if(!parentFilePath.equals(Environment.getExternalStorageDirectory().getParentFile().getPath())){
					onRefreshFileList(parentFilePath);
					sortCurrentList(new FileSortHelper());
					fileAdapter.setLists(mFileNameList);
					tv_path.setText(parentFilePath);
					parentFilePath=(new File(parentFilePath)).getParentFile().getAbsolutePath();
				}
			}
		});
		lv_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FileInfo tmpInfo=(FileInfo)fileAdapter.getItem(position);
					if(tmpInfo.IsDir){
						// The tapped directory's parent is the directory now shown, so the next
						// back step returns to it.
						parentFilePath=(new File(tmpInfo.filePath)).getParentFile().getAbsolutePath();
						onRefreshFileList(tmpInfo.filePath);
						sortCurrentList(new FileSortHelper());
						fileAdapter.setLists(mFileNameList);
						tv_path.setText(tmpInfo.filePath);
					}else{
							// A file tap ends the picker: the caller gets RESULT_OK with the
							// "filepath" and "filename" extras.
							Intent data=new Intent();
							data.putExtra("filepath", tmpInfo.filePath);
							data.putExtra("filename", tmpInfo.fileName);
							FileActivity.this.setResult(RESULT_OK,data);
							finish();
					}
			}
		});

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// The back key follows the same rule as the title-bar back: go up one level, or finish
			// at the top.
			if(!parentFilePath.equals(Environment.getExternalStorageDirectory().getParentFile().getPath())){
				onRefreshFileList(parentFilePath);
				sortCurrentList(new FileSortHelper());
				fileAdapter.setLists(mFileNameList);
				tv_path.setText(parentFilePath);
				parentFilePath=(new File(parentFilePath)).getParentFile().getAbsolutePath();
			}else{
				finish();
			}
		}
		return false;
	}
	public void sortCurrentList(FileSortHelper sort)
	{
		// Sorts mFileNameList in place. The adapter sees the new order only after setLists is
		// called again.
		Collections.sort(this.mFileNameList, sort.getComparator());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProjectApplication.activitys.remove(this);
	}
	/**
	 * For a missing path or a plain file, it returns false and leaves the current list untouched.
	 * Otherwise it clears the list and rebuilds it, and still returns true when listFiles yields
	 * null, leaving the list empty.
	 */
	public boolean onRefreshFileList(String path) {
		File file = new File(path);
		if(!file.exists()||!file.isDirectory())
		{
			return false;
		}
		ArrayList<FileInfo> fileList = this.mFileNameList;
		fileList.clear();
		
		// directories, plus files with an extension that are not scripts
		FileFilter filter = new FileFilter() {
			public boolean accept(File pathname) 
			{
				if(pathname.isDirectory())
					return true;
				else
				{
					// These are substring tests, so a name such as report.shared.pdf is also left
					// out, and a file without any dot never appears.
					return pathname.getName().contains(".") && !pathname.getName().contains(".bat") && !pathname.getName().contains(".sh");
				}
			}
		};
		File[] files = file.listFiles(filter);
		if(files != null)
		{
			for(File childFile:files)
			{
				String tmp = childFile.getAbsolutePath();
				// The Util checks filter further, and entries for which GetFileInfo gives null are
				// skipped.
				if(Util.isNormalFile(tmp) && Util.shouldShowFile(tmp))
				{
					FileInfo lFileInfo = Util.GetFileInfo(childFile,false);
					if(lFileInfo != null)
					{
						fileList.add(lFileInfo);
					}
				}
			}
		}
		return true;
		
	}

}
