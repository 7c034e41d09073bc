/*
 * Binds Drive metadata entries to list rows. Folders show a folder icon and an unread count; files
 * show a thumbnail loaded through a shared DrawableManager. Tapping a row either opens the same
 * list activity one folder deeper or opens ShowFileActivity with the item's list position. The
 * row's delete icon hands a blocking rename job to the activity's updateList, and any failure from
 * that job is reported and shown as a toast on the UI thread through onFailedToDelete. The
 * activity given to the constructor is the one used for every launch, toast and finish.
 */
package com.pelrelio.gitai.my.guard.files;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Contents;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.widget.DataBufferAdapter;
import com.pelrelio.gitai.my.guard.OnBoardingActivity;
import com.pelrelio.gitai.my.guard.R;
import com.pelrelio.gitai.my.guard.util.DriveUtil;
import com.pelrelio.gitai.my.guard.util.Reporter;

import java.text.SimpleDateFormat;

public class ResultsAdapter extends DataBufferAdapter<Metadata> {

    /**
     * Static, so each new adapter replaces the instance that every other adapter sees; getView
     * uses it to load file thumbnails.
     */
    public static DrawableManager _drawableManager;
    /**
     * The owning activity, used to start child activities, show toasts and finish when binding
     * fails.
     */
    ListFilesInFolderActivity _context;
    /**
     * Only read and written through setList and getList; getView takes its items from the base
     * adapter's getItem instead.
     */
    private MetadataBuffer _metadataBuffer;

    public ResultsAdapter(ListFilesInFolderActivity context) {
        super(context, R.layout.list_item);
        _context = context;
        _drawableManager = new DrawableManager(context);
    }

    /**
     * Builds a job that opens the file read-write and commits its unchanged contents together with
     * a metadata change, then gives the job to the activity's updateList to run. Every failure
     * path ends in onFailedToDelete: an unsuccessful open, an unsuccessful commit or any thrown
     * error. Success reports nothing here.
     */
    public static void deleteFile(final ListFilesInFolderActivity context, final Metadata metadata){
        final GoogleApiClient googleApiClient = DriveUtil.getGoogleApiClient();

        // Files are "deleted" by renaming them to "deleted"
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Reporter.report(context, "monitor/delete file");
                    DriveId driveId = metadata.getDriveId();
                    DriveFile driveFile = Drive.DriveApi.getFile(googleApiClient, driveId);
                    // await() blocks until the open finishes; the contents must be open before
                    // commitAndCloseContents can carry the metadata change with them.
                    DriveApi.ContentsResult contentsResult = driveFile.openContents(googleApiClient, DriveFile.MODE_READ_WRITE, null).await();
                    if (contentsResult.getStatus().isSuccess())
                    {
                        Contents contents = contentsResult.getContents();
                        MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder().setTitle("deleted").build();
                        Status status = driveFile.commitAndCloseContents(googleApiClient, contents, metadataChangeSet).await();
                        String statusMessage = status.getStatusMessage();
                        // Kept only for the failure report, telling whether the status offered a
                        // resolution.
                        boolean hasResolution = status.getStatus().getResolution() != null;
                        if ( ! status.isSuccess())
                        {
                            onFailedToDelete(context, statusMessage, hasResolution);
                        }
                    }
                    else
                    {
                        onFailedToDelete(context, contentsResult.getStatus().getStatusMessage(), contentsResult.getStatus().getResolution() != null);
                    }
                } catch (Throwable t) {
                    // A thrown error carries no status, so hasResolution is reported as false.
                    onFailedToDelete(context, t.getMessage(), false);
                }
            }
        };


        context.updateList(runnable);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Any exception while binding is logged, reported and shown as a toast, and it ends the
        // activity; the possibly half-bound row is still returned.
        try {
            Holder holder;
            // Recycled rows keep their child views in a Holder tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.list_item, null);

                holder = new Holder();
                holder.leftImage = (ImageView) convertView.findViewById(R.id.imageView2);
                holder.name = (TextView) convertView.findViewById(R.id.itemName);
                holder.unread = (TextView) convertView.findViewById(R.id.unread);
                holder.deleteImage = (ImageView) convertView.findViewById(R.id.deleteImage);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            GoogleApiClient googleApiClient = OnBoardingActivity.getGoogleApiClient();
            final Metadata metadata = getItem(position);
            SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm:ss");

            String name = metadata.getTitle();
            // Only the item titled DriveUtil.LAST_FILE gets its modified time appended. For
            // example, if it was modified at 14:05:09, the row shows that title followed by "
            // (14:05:09)".
            if (name.equals(DriveUtil.LAST_FILE))
                name += " (" + sdfDate.format(metadata.getModifiedDate()) + ")";
            holder.name.setText(name);

            DriveId driveId = metadata.getDriveId();
            Drive.DriveApi.getFile(googleApiClient, driveId);

            // The image view is tagged with the id of the item it now shows, as ShowFileActivity
            // also does before calling fetchDrawableOnThread.
            holder.leftImage.setTag(metadata.getDriveId());

            if (metadata.isFolder()) {
                // The folder's unread count is looked up by its displayed name, and the badge is
                // hidden when the count is zero or less.
                int totalUnRead = DriveUtil.getTotalUnRead(name);
                holder.unread.setVisibility(totalUnRead > 0 ? View.VISIBLE : View.GONE);
                holder.unread.setText("" + totalUnRead);
                holder.deleteImage.setVisibility(View.GONE);
                holder.leftImage.setImageResource(R.drawable.folder_icon);
            } else {
                // For files the badge holds blank text and stays visible only until DriveUtil
                // reports the file viewed.
                boolean viewed = DriveUtil.isFileViewed(metadata);
                holder.unread.setVisibility(viewed ? View.GONE : View.VISIBLE);
                holder.unread.setText(" ");
                holder.deleteImage.setVisibility(View.VISIBLE);
                _drawableManager.fetchDrawableOnThread(metadata.getDriveId(), holder.leftImage);
            }

            // The listener is set again on every bind, so a recycled row deletes the item it
            // currently shows rather than the one it was inflated for.
            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFile(_context, metadata);
                }
            });

            // Row clicks are rebound with this bind's metadata and position for the same reason.
            initOnClick(convertView, metadata, position);
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            Reporter.report(getContext(), "toast - " + e.getMessage());
            Toast.makeText(_context, e.getMessage(), Toast.LENGTH_LONG).show();
            _context.finish();
        }

        return convertView;

    }

    /**
     * Folders open in a new list; files open in the viewer along with their position.
     */
    private void initOnClick(View convertView, final Metadata metadata, final int position)
    {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (metadata.isFolder())
                {
                    showFolder(metadata);
                }
                else
                {
                    Reporter.report(_context, "monitor/show file");
                    showImage(_context, metadata, position);
                }
            }
        });
    }

    private void showFolder(Metadata metadata)
    {
        Reporter.report(_context, "monitor/show folder");
        // The child's path is the current FOLDER_EXTRA, then a backslash, then the folder title;
        // for example, current path A and folder B give A\B.
        String folder = _context.getIntent().getStringExtra(ListFilesInFolderActivity.FOLDER_EXTRA);
        Intent intent = ListFilesInFolderActivity.getCreationIntent(_context, metadata.getTitle(), folder + "\\" + metadata.getTitle(), metadata.getDriveId());
        _context.startActivityForResult(intent, ListFilesInFolderActivity.SHOW_FOLDER_REQUEST);
    }

    /**
     * Passes the item to ShowFileActivity as extras that the viewer reads back: the encoded
     * DriveId, the title, the list index, and the modified time formatted as HH:mm:ss.
     * ShowFileActivity returns its own launch intent as the result data, so these extras come back
     * with RESULT_MOVE_NEXT, RESULT_MOVE_PREV or RESULT_DELETE.
     */
    public static void showImage(Activity context, Metadata metadata, int index) {
        Intent intent = new Intent(context, ShowFileActivity.class);
        intent.putExtra("DriveId", metadata.getDriveId().encodeToString());
        intent.putExtra("Title", metadata.getTitle());
        intent.putExtra("index", index);
        SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm:ss");

        intent.putExtra("date", sdfDate.format(metadata.getModifiedDate()));
        context.startActivityForResult(intent, ListFilesInFolderActivity.SHOW_FILE_REQUEST);
    }

    /**
     * Posts its work to the UI thread, so callers on other threads, such as the delete job, can
     * use it to report a failure and show a toast.
     */
    public static void onFailedToDelete(final Activity context, final String statusMessage, final boolean hasResulotion)
    {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Pair<String, Object> pair1 = new Pair<String, Object>("status msg", statusMessage);
                Pair<String, Object> pair2 = new Pair<String, Object>("has resolution", hasResulotion);
                Reporter.report(context, "toast - " + statusMessage);
                Reporter.report(context, "monitor/delete file failed", pair1, pair2);
                Toast.makeText(context, "Delete failed: " + statusMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Stores the buffer for getList; getView does not read it.
     */
    public void setList(MetadataBuffer list) {
        _metadataBuffer = list;
    }

    public MetadataBuffer getList() {
        return _metadataBuffer;
    }

    /**
     * Caches one row's child views; one instance is stored as each row's tag.
     */
    public static class Holder {
        public ImageView leftImage;
        public TextView name;
        public TextView unread;
        public ImageView deleteImage;
    }
}
