/*
 * Shows a single captured image from Drive, marks it viewed, and lets the user share it or go back
 * to the caller with a request to delete it or move to the next or previous item. Navigation and
 * delete take no action here: each sets a result code with the launching intent as data and
 * finishes, so the caller gets back the DriveId, Title, index and date extras it sent. Sharing
 * first asks for a short tracking link, then copies the cached image to external storage and opens
 * a send chooser with the link in the text.
 */
package com.pelrelio.gitai.my.guard.files;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.drive.DriveId;
import com.pelrelio.gitai.my.guard.BaseActivity;
import com.pelrelio.gitai.my.guard.R;
import com.pelrelio.gitai.my.guard.util.DriveUtil;
import com.pelrelio.gitai.my.guard.util.Reporter;
import com.pelrelio.gitai.my.guard.util.ShareManager;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class ShowFileActivity extends BaseActivity {

    /**
     * Custom result codes. None equals RESULT_OK (-1) or RESULT_CANCELED (0), so the caller can
     * tell them apart from a plain back press.
     */
    public static final int RESULT_MOVE_NEXT = 2;
    public static final int RESULT_MOVE_PREV = 3;
    public static final int RESULT_DELETE = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_file);

        setTitle(getIntent().getStringExtra("Title"));

        ImageView image = (ImageView) findViewById(R.id.imageView);

        TextView dateView = (TextView) findViewById(R.id.dateText);
        dateView.setText(getIntent().getStringExtra("date"));
        // The date text is filled in but kept hidden.
        dateView.setVisibility(View.GONE);

        DriveId driveId = DriveId.decodeFromString(getIntent().getStringExtra("DriveId"));
        // The view is tagged with the id before the fetch, as in ResultsAdapter.getView.
        image.setTag(driveId);
        new DrawableManager(this).fetchDrawableOnThread(driveId, image);

        // Opening the file counts as viewing it; the list hides a file's unread badge once
        // DriveUtil reports it viewed.
        DriveUtil.setViewed(this, driveId);

        initArrows();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.show_file_menu, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        // Delete only returns the launching intent with RESULT_DELETE; the caller does the actual
        // deletion.
        if (R.id.MenuDelete == item.getItemId())
        {
            Reporter.report(this, "monitor/show file/delete");
            setResult(RESULT_DELETE, getIntent());
            finish();
        }
        else if (R.id.MenuShare==item.getItemId()){
            Reporter.report(this, "monitor/show file/share");
            shareFile();
        }

        // Every item still goes through the base handling, including after finish() has been
        // called.
        return super.onMenuItemSelected(featureId, item);
    }

    private void shareFile()
    {
        // The link is tagged with the app version and a fixed "file share" label.
        String version = ShareManager.getVersion(this);
        ArrayList<String> tags = new ArrayList<>();
        tags.add(version);
        tags.add("file share");
        Branch branch = Branch.getInstance(getApplicationContext());
        // The listener runs once the link request completes. On error, a fixed fallback anchor is
        // shared instead, so sharing goes ahead either way.
        branch.getShortUrl(tags, "text_message", "share", "", null, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    doShare(url);
                }
                else
                {
                    String fallbackUrl = "http://goo.gl/24JnHF";
                    String dowloadLink = "<a href = \"" + fallbackUrl + "\"><b>here</b></a>";

                    doShare(dowloadLink);
                }
            }
        });
    }

    /**
     * The image comes from DrawableManager's local file for this id and is copied to external
     * storage as Title.png; for example, a title of cam1 gives cam1.png at the storage root. The
     * attachment URI points to that copy.
     */
    private void doShare(String dowloadLink)
    {
        DriveId driveId = DriveId.decodeFromString(getIntent().getStringExtra("DriveId"));
        File srcFile = new DrawableManager(this).getFile(driveId);
        String extStorageDirectory = Environment.getExternalStorageDirectory()
                .toString();
        String pathToMyAttachedFile = extStorageDirectory + "/" + getIntent().getStringExtra("Title") + ".png";
        File file = new File(pathToMyAttachedFile);
        Uri uri = Uri.fromFile(file);


        FileChannel src = null;
        FileChannel dst = null;
        try {
            src = new FileInputStream(srcFile).getChannel();
            dst = new FileOutputStream(file).getChannel();
            // transferFrom copies src.size() bytes into the new file, starting at position 0.
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
            Intent emailIntent = new Intent(
                    android.content.Intent.ACTION_SEND);
            emailIntent.setType("image/*");
            // The link is appended directly after the fixed message, and the same link also ends
            // the body text.
            String message = "My Guard Image Capture - check it out" +
                    dowloadLink;
            emailIntent
                    .putExtra(Intent.EXTRA_SUBJECT, message);
            emailIntent
                    .putExtra(
                            Intent.EXTRA_TEXT,
                            "My Guard Image Capture Attahced, Download app from " + dowloadLink);

            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(emailIntent,
                    "Share Image"));

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            Toast.makeText(this, "Could not share the picture", Toast.LENGTH_LONG).show();
        }
    }

    private void initArrows()
    {
        initOnClick(R.id.nextTextView, RESULT_MOVE_NEXT);
        initOnClick(R.id.prevTextView, RESULT_MOVE_PREV);
    }

    /**
     * Both arrows share this handler; the report label is "next" for RESULT_MOVE_NEXT and "prev"
     * for any other code.
     */
    private void initOnClick(int viewId, final int result)
    {
        View view = findViewById(viewId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Reporter.report(ShowFileActivity.this, "monitor/show file/" + (result==RESULT_MOVE_NEXT? "next" : "prev"));
                setResult(result, getIntent());
                finish();
            }
        });
    }
}
