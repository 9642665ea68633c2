/*
 * Saves one bitmap as a PNG on external storage on a background thread, with the folder and file
 * name chosen by the save type, and reports the outcome with a toast. onPreExecute shows a
 * progress dialog. doInBackground checks that storage is mounted and has free space, builds the
 * target file, writes it, and returns 0 or one of three error codes. onPostExecute dismisses the
 * dialog and maps the code to a message. Gallery saves are also handed to a media scanner so the
 * file gets indexed.
 */
package com.galrobex.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.galrobex.R;
import com.galrobex.utils.SDCard_Check;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveBitmapTask extends AsyncTask<Bitmap,Void,Integer>{

	protected File savedFile;
	private ProgressDialog progressDialog;
	private Context mContext;
	/**
	 * These codes must stay different from 0, because onPostExecute reports any value it does not
	 * match as a success.
	 */
	private final int ERROR_NO_SD_CARD = 404;
	private final int ERROR_NO_SPACE = 405;
	private final int ERROR_TRY_AGAIN = 406;
	private SAVE_TYPE mSaveType;
	
	public enum SAVE_TYPE{SAVE_IN_GALLERY, SAVE_FOR_SHARE, SAVE_FOR_BACKUP};
	
	public SaveBitmapTask(Context context, SAVE_TYPE mSaveType) {
		this.mContext = context;
		this.mSaveType = mSaveType;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(mContext, "", "Saving Photo...");
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected Integer doInBackground(Bitmap... bitmaps) {
		
		if(SDCard_Check.isSDCardMounted()) {
			if(SDCard_Check.isFreeSpace("/mnt/sdcard")) {
				File folderPath = new File("");
				switch (mSaveType) {
				case SAVE_IN_GALLERY:
					// The gallery folder is named after the app and sits under the external
					// storage root; mkdir creates only this last level.
					folderPath = new File(Environment.getExternalStorageDirectory(),mContext.getString(R.string.app_name));
					if(!folderPath.isDirectory()) {
						folderPath.mkdir();
					}
					break;
				case SAVE_FOR_SHARE:
					folderPath = mContext.getExternalCacheDir();
					break;
				case SAVE_FOR_BACKUP:
					// makes sure the app's external data directory exists
					mContext.getExternalCacheDir();
					String defaultPackageExtPath = "/mnt/sdcard/Android/data/" + mContext.getPackageName();
					folderPath = new File(defaultPackageExtPath,mContext.getString(R.string.app_name));
					if(!folderPath.isDirectory()) {
						folderPath.mkdir();
					}
					break;
				default:
					break;
				}
				
				// Shares always reuse share.png, so each share overwrites the last one. Other
				// saves are named down to the second, so two saves in the same second write the
				// same file.
				if(mSaveType == SAVE_TYPE.SAVE_FOR_SHARE) {
					savedFile =  new File(folderPath, "share.png");
				} else {
					Date date = new Date();
					SimpleDateFormat sf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
					savedFile =  new File(folderPath, sf.format(date) + ".png");
				}
				
				// Only bitmaps[0] is saved. A null bitmap ends as ERROR_TRY_AGAIN.
				if(savedFile != null && bitmaps[0] != null) {
					Log.e("log_tag", "savedFile: "+ savedFile.getAbsolutePath());
					FileOutputStream fos = null;
					try {
						if(savedFile.isFile()) {
							savedFile.createNewFile();	
						}
						// A FileOutputStream opened without append truncates any existing file
						// before the PNG is written.
						fos = new FileOutputStream(savedFile.getAbsoluteFile());
						// PNG is lossless, so the quality value of 100 does not change the output.
						bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.flush();
						fos.close();
						
						if(mSaveType == SAVE_TYPE.SAVE_IN_GALLERY) {
							// The scanner connects on its own and finishes after this method has
							// returned 0; its result is not awaited.
							new SingleMediaScanner(mContext, savedFile);
						}
						return 0;
					} catch (Exception e) {
						Log.e("log_tag", "Error at save image....see log cat...");
						e.printStackTrace();
						try {
							if(fos != null) {
								fos.close();
							}
						} catch (IOException ignored) {}
						return ERROR_TRY_AGAIN;
					}
				} else {
					return ERROR_TRY_AGAIN;
				}
			} else {
				return ERROR_NO_SPACE;
			}
		} else {
			return ERROR_NO_SD_CARD;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		try {
			// Any exception from dismiss is swallowed so the toast still shows.
			progressDialog.dismiss();
		} catch (Exception e) {}
		switch (result) {
		case ERROR_NO_SD_CARD:
			Toast.makeText(mContext, "Please mount SD card.", Toast.LENGTH_LONG).show();
			break;
		case ERROR_NO_SPACE:
			Toast.makeText(mContext, "Please free up some space on SD card.", Toast.LENGTH_LONG).show();
			break;
		case ERROR_TRY_AGAIN:
			Toast.makeText(mContext, "Please try again.", Toast.LENGTH_LONG).show();
			break;

		default:
			Toast.makeText(mContext, "Saved Sucessfully!", Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	/**
	 * The constructor opens the connection. The connected callback starts the scan with a null
	 * MIME type, so the type is inferred from the file extension, and completion of the scan
	 * disconnects.
	 */
	public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
		 
	    private MediaScannerConnection mMs;
	    private File mFile;
	 
	    public SingleMediaScanner(Context context, File f) {
	        mFile = f;
	        mMs = new MediaScannerConnection(context, this);
	        mMs.connect();
	    }
	 
	    @Override
	    public void onMediaScannerConnected() {
	        mMs.scanFile(mFile.getAbsolutePath(), null);
	    }
	 
	    @Override
	    public void onScanCompleted(String path, Uri uri) {
	        mMs.disconnect();
	    }
	 
	}
}
