/*
 * Stores the app's pictures in Google Drive and tracks which ones the user has not viewed.
 * storeToDrive writes a rotated JPEG into the Drive file whose id Settings holds under LAST_FILE,
 * then names it with a timestamp if motion was detected, or LAST_FILE if not. After that,
 * checkAndCreatFile finds or creates the LAST_FILE file in today's folder, so the next store has a
 * target. Unread state lives in _unreadFiles, which maps folder titles to file titles.
 * updateUnreadFiles rebuilds it, addUnreadFiles adds to it, and getTotalUnRead sums it. Drive
 * calls use await() and block, so they run on worker threads.
 */
package com.pelrelio.gitai.my.guard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Contents;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.pelrelio.gitai.my.guard.OnBoardingActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DriveUtil
{

	/**
	 * Serves both as the Settings key for the encoded DriveId of the current write target and as
	 * that file's Drive title.
	 */
	public static final String LAST_FILE = "Last File";
	/**
	 * Marks a picture as unviewed in its description. isFileViewed treats any other description as
	 * viewed, and setViewed replaces it with "Viewed".
	 */
	private static final String NOT_VIEWED = "Not Viewed";
	/**
	 * Gives today's day, month and year joined by underscores. storeToDrive uses this as the
	 * Settings key that holds the id of today's folder.
	 */
	public static final SimpleDateFormat sdfDate = new SimpleDateFormat("dd_MM_yyyy");
	
	/**
	 * Stays null until updateUnreadFiles first runs. Both getTotalUnRead methods count a null map
	 * as zero.
	 */
	public static HashMap<String, Set<String>> _unreadFiles;
	private static GoogleApiClient _googleApiClient;
	private static long _lastStoreTime = 0;

	public static GoogleApiClient getGoogleApiClient()
	{
		return _googleApiClient;
	}

	public static void setGoogleApiClient(GoogleApiClient googleApiClient)
	{
		_googleApiClient = googleApiClient;
	}
	
	/**
	 * True when a frame exists and more than 120000 ms (two minutes) have passed since the last
	 * store. A motion store resets the time to 0, so the next frame qualifies at once.
	 */
	public static boolean needToStoreCurrent(Bitmap curr) {
		return curr != null && (System.currentTimeMillis() - _lastStoreTime) > (1000*60*2); 
	}

	public static String getDailyFolderName() {

		return sdfDate.format(new Date());
	
	}
	
	/**
	 * Returns immediately and does the work on a new thread. onFinish runs in finally whether the
	 * store succeeds, the file fails to open, or something throws; a throwable is only printed.
	 * The LAST_FILE id and today's folder id are read from Settings, so they must already have
	 * been saved.
	 */
	public static void storeToDrive(final Context context, final Bitmap bitmapToStore, final Runnable onFinish, final Boolean motionDetected)
	{
		Log.i("storeToDrive", "storeToDrive called");
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Log.i("storeToDrive", "storeToDrive started");
					DriveId fileId = DriveId.decodeFromString(Settings.getString(context, LAST_FILE, null));
					DriveFile file = Drive.DriveApi.getFile(OnBoardingActivity.getGoogleApiClient(), fileId);
					DriveApi.ContentsResult result = file.openContents(OnBoardingActivity.getGoogleApiClient(), DriveFile.MODE_WRITE_ONLY, null).await();
					if (result.getStatus().isSuccess())
					{

						// rotate the image and write it to the drive file contents
						Matrix matrix = new Matrix();

						// Rotates by 90 degrees, so the output has width and height swapped:
						// 640x480 becomes 480x640.
						matrix.postRotate(90);

						Bitmap bitmap = Bitmap.createBitmap(bitmapToStore, 0, 0, bitmapToStore.getWidth(), bitmapToStore.getHeight(), matrix, true);

						SimpleDateFormat sdfDate = new SimpleDateFormat("dd_MM_yyyy___HH_mm_ss");
						String dateString = sdfDate.format(new Date());
						// Frames without motion get the timestamp drawn on them and keep the
						// LAST_FILE title, so the same file is overwritten each time. Motion
						// frames keep the timestamp as their title, which removes them from the
						// LAST_FILE lookup and keeps them as separate files.
						if (!motionDetected)
						{
							bitmap = ImageUtils.drawTextToBitmap(context, bitmap, dateString);
							dateString = LAST_FILE;
						}
						Contents contents = result.getContents();
						OutputStream os = contents.getOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
						os.close();
						MetadataChangeSet changeSet = new MetadataChangeSet.Builder()//
								.setDescription(NOT_VIEWED)//
								.setTitle(dateString)//
								.setMimeType("image/jpg")//
								.setStarred(false)
								.build();
						Status status = file.commitAndCloseContents(OnBoardingActivity.getGoogleApiClient(), contents, changeSet).await();
						// A failed commit throws into the catch, which skips the folder step and
						// the counters. onFinish still runs.
						if (!status.isSuccess())
							throw new IOException(status.getStatusMessage());
						String dailyFolderName = DriveUtil.getDailyFolderName();
						DriveId folderId = DriveId.decodeFromString(Settings.getString(context, dailyFolderName, null));
						DriveFolder folder = Drive.DriveApi.getFolder(OnBoardingActivity.getGoogleApiClient(), folderId);
						// After a motion frame has been renamed, no LAST_FILE file is left, so
						// this creates a new one in today's folder and saves its id for the next
						// call.
						checkAndCreatFile(context, OnBoardingActivity.getGoogleApiClient(), folder);
						if (motionDetected)
						{
							DriveUtil.addUnreadFiles(context, dailyFolderName, dateString);
							Reporter.getInstance(context).getPeople().increment("storeToDriveMotion", 1);
						}
						Reporter.getInstance(context).getPeople().increment("storeToDrive", 1);
						_lastStoreTime = motionDetected ? 0 : System.currentTimeMillis();
					}
					else
					{
						String error = "Could not open drive file";
						Reporter.report(context, "Guarding/Toast", new Pair<String, Object>("Error", error));
						Reporter.report(context, "toast - " + error);
						showToast(context, error);
					}
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				} finally
				{
					onFinish.run();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Adds the title only when the folder is already a key from the last rebuild. In either case
	 * it recounts, which refreshes the badge and the reported count.
	 */
	protected static void addUnreadFiles(Context context, String dailyFolderName, String dateString)
	{
		Set<String> set = _unreadFiles.get(dailyFolderName);
		if(set != null)
		{
			set.add(dateString);
		}
		
		getTotalUnRead(context);
	}


	/**
	 * Sums the set sizes over all folders: {a:[x,y], b:[z]} gives 3. The total is then sent to the
	 * launcher badge and to Reporter as UnReadFilesCount.
	 */
	public static int getTotalUnRead(Context context)
	{
		int res = 0;
		if(_unreadFiles != null)
		{
			Set<String> keySet = _unreadFiles.keySet();
			for(String folderName : keySet)
			{
				res += getTotalUnRead(folderName);
			}
		}
		setBadgeSamsung(context, res);
		Reporter.getInstance(context).getPeople().set("UnReadFilesCount", res);
		return res;
	}

	
	/**
	 * Gives the size of one folder's set, or 0 when the map or the folder entry is missing.
	 */
	public static int getTotalUnRead(String folderName)
	{
		int res = 0;
		if(_unreadFiles != null)
		{
			Set<String> set = _unreadFiles.get(folderName);
			if(set != null)
			{
				res = set.size();
			}
		}
		return res;
	}
	
	/**
	 * Takes the first non-folder, non-trashed child titled LAST_FILE. If none
	 * is found, it creates an empty one. In both cases the id is saved under LAST_FILE for
	 * storeToDrive.
	 */
	public static DriveFile checkAndCreatFile(Context context, GoogleApiClient apiClient, DriveFolder folder) 
	{
		boolean isFound = false;
		DriveId fileDriveId = null;
		// Blocks until the listing returns. The scan stops at the first match, and the buffer is
		// closed afterwards.
		DriveApi.MetadataBufferResult rootChildren = folder.listChildren(apiClient).await();
		MetadataBuffer metadataBuffer = rootChildren.getMetadataBuffer();
		for(Metadata metadata : metadataBuffer)
		{
			if(!metadata.isFolder() && LAST_FILE.equals(metadata.getTitle()) && !metadata.isTrashed())
			{
				isFound = true;
				fileDriveId = metadata.getDriveId();
				break;
			}
		}
		metadataBuffer.close();
		if(!isFound)
		{
			// The new file starts with empty contents and a NOT_VIEWED description, but
			// isFileViewed still counts it as viewed because of its LAST_FILE title.
			DriveApi.ContentsResult contentsResult = Drive.DriveApi.newContents(apiClient).await();
			MetadataChangeSet changeSetCreateFile = new MetadataChangeSet.Builder()
					.setTitle(LAST_FILE)
					.setMimeType("image/jpg")
					.setDescription(NOT_VIEWED)
					.setStarred(false).build();
			DriveFolder.DriveFileResult driveFileResult = folder
					.createFile(apiClient, changeSetCreateFile, contentsResult.getContents()).await();
			fileDriveId = driveFileResult.getDriveFile().getDriveId();
		}
		Settings.setString(context, LAST_FILE, fileDriveId.encodeToString());
		return Drive.DriveApi.getFile(apiClient, fileDriveId);
		
	}
	
	/**
	 * Returns the first non-trashed child folder titled folderName and creates it if there is
	 * none. Its encoded id is saved in Settings under folderName. If the listing or the creation
	 * fails, it reports the status, shows a toast and returns null.
	 */
	public static DriveFolder checkAndCreatFolder(Activity context, GoogleApiClient apiClient, DriveFolder driveRootFolder, String folderName) 
	{
		DriveFolder folder = null;
		DriveId folderDriveId = null;
		DriveApi.MetadataBufferResult rootChildren = driveRootFolder.listChildren(apiClient).await();
		if(rootChildren.getStatus().isSuccess())
		{
			MetadataBuffer metadataBuffer = rootChildren.getMetadataBuffer();
			for(Metadata metadata : metadataBuffer)
			{
				if(metadata.isFolder() && folderName.equals(metadata.getTitle()) && !metadata.isTrashed())
				{
					folderDriveId = metadata.getDriveId();
					break;
				}
			}
			metadataBuffer.close();
			if(folderDriveId == null)
			{
				MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
						.setTitle(folderName).build();
				DriveFolder.DriveFolderResult driveFolderResult = driveRootFolder.createFolder(apiClient, changeSet).await();
				if(driveFolderResult.getStatus().isSuccess())
				{
					folderDriveId = driveFolderResult.getDriveFolder().getDriveId();
					
				}else
				{
					Reporter.report(context, "Toast - could not create folder", 
							new Pair<String, Object>("msg", driveFolderResult.getStatus().getStatusMessage()),
							new Pair<String, Object>("has resolution", driveFolderResult.getStatus().getResolution() != null));
					showToast(context, "could not create folder");
				}
				
			}
			if(folderDriveId != null)
			{
				Settings.setString(context, folderName, folderDriveId.encodeToString());
				folder = Drive.DriveApi.getFolder(apiClient, folderDriveId);
			}
		}
		else
		{
			Reporter.report(context, "Toast - could not get Root folder", 
					new Pair<String, Object>("msg", rootChildren.getStatus().getStatusMessage()),
					new Pair<String, Object>("has resolution", rootChildren.getStatus().getResolution() != null));
			showToast(context, "could not get Root folder");
		}
		return folder;
		
	}
	
	/**
	 * Rebuilds _unreadFiles from scratch with one entry for each non-trashed subfolder. Each entry
	 * holds the titles of files that are not viewed and not named LAST_FILE. Titles that Settings
	 * lists as read for that folder are then removed.
	 */
	public static void updateUnreadFiles(Activity context, GoogleApiClient apiClient, DriveFolder driveRootFolder)
	{
		
		DriveApi.MetadataBufferResult rootChildren = driveRootFolder.listChildren(apiClient).await();
		HashMap<String, Set<String>> readFiles = Settings.getReadFiles(context);
		
		// The map is replaced before the listing is checked, so a failed root listing leaves it
		// empty and every count reads 0.
		_unreadFiles = new HashMap<String, Set<String>>();
		if(rootChildren.getStatus().isSuccess())
		{
			MetadataBuffer metadataBuffer = rootChildren.getMetadataBuffer();
			for(Metadata metadata : metadataBuffer)
			{
				if(metadata.isFolder() && !metadata.isTrashed())
				{
					Set<String> set = new HashSet<String>();
					_unreadFiles.put(metadata.getTitle(), set);
					
					DriveId folderDriveId = metadata.getDriveId();
					DriveFolder internalFolder = Drive.DriveApi.getFolder(apiClient, folderDriveId);
					DriveApi.MetadataBufferResult internalChildren = internalFolder.listChildren(apiClient).await();
					MetadataBuffer internalMetadataBuffer = internalChildren.getMetadataBuffer();
					for(Metadata internalMetadata : internalMetadataBuffer)
					{
						boolean viewed = isFileViewed(internalMetadata);
						if(!viewed && !LAST_FILE.equals(internalMetadata.getTitle()))
						{
							set.add(internalMetadata.getTitle());
						}
					}
					internalMetadataBuffer.close();
				}
			}
			metadataBuffer.close();
		}
		
		Set<String> keySet = readFiles.keySet();
		for(String folderName : keySet)
		{
			Set<String> readFilesFolder = readFiles.get(folderName);
			Set<String> allFilesFolder = _unreadFiles.get(folderName);
			// Folders that appear in the read list but have no matching Drive folder are skipped.
			if(allFilesFolder != null && readFilesFolder != null)
			{
				allFilesFolder.removeAll(readFilesFolder);
			}
		}
	}

	/**
	 * Counts as viewed any description other than NOT_VIEWED, null included, and any file titled
	 * LAST_FILE whatever its description.
	 */
	public static boolean isFileViewed(Metadata metadata)
	{
		return ! NOT_VIEWED.equals(metadata.getDescription()) || LAST_FILE.equals(metadata.getTitle());
	}

	/**
	 * Callers run on worker threads, so the toast is posted to the main looper, where a Toast can
	 * be shown.
	 */
	private static void showToast(final Context context, final String msg) {
		
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    public void run()
		    {
		        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		    }
		});
		
		
	}
	
	/**
	 * Sends a badge-count broadcast that names this package and its launcher activity. Nothing is
	 * sent when no launcher activity is found.
	 */
	private static void setBadgeSamsung(Context context, int count) {
	    String launcherClassName = getLauncherClassName(context);    
	    if(launcherClassName == null){
	        return;
	    }
	    Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
	    intent.putExtra("badge_count", count);
	    intent.putExtra("badge_count_package_name", context.getPackageName());
	    intent.putExtra("badge_count_class_name", launcherClassName);
	    context.sendBroadcast(intent);
	}

	/**
	* @return launcher TopActivity name
	*/
	public static String getLauncherClassName(Context context) {

	    // Returns the first launcher activity whose package matches this app, ignoring case, or
	    // null if there is none.
	    PackageManager pm = context.getPackageManager();

	    //create the intent with a default start activity for the application
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);

	    //all applications with a launcher intent
	    List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

	    for (ResolveInfo resolveInfo : resolveInfos) {
	        String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
	        if (pkgName.equalsIgnoreCase(context.getPackageName())) {
	            return resolveInfo.activityInfo.name;
	        }
	    }
	    return null;
	}

	/**
	 * On a new thread, sets the file's description to Viewed so that isFileViewed counts it as
	 * viewed. It then finds or creates the MY_GUARD_FOLDER folder under the Drive root and
	 * rebuilds _unreadFiles from it.
	 */
	public static void setViewed(final Activity context, final DriveId fileId) 
	{
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				
				DriveFile file = Drive.DriveApi.getFile(OnBoardingActivity.getGoogleApiClient(), fileId);
				
				GoogleApiClient apiClient = getGoogleApiClient();
				MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setDescription("Viewed").build();
				file.updateMetadata(apiClient, changeSet).await();
				DriveFolder folder = checkAndCreatFolder(context, apiClient, 
						Drive.DriveApi.getRootFolder(apiClient), OnBoardingActivity.MY_GUARD_FOLDER);
				// null after a toast if the listing or the creation failed
				if (folder != null)
					updateUnreadFiles(context, apiClient, folder);
				
			}
		};
		new Thread(runnable).start();
	}
	
	
}
