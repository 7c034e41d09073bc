/*
 * Starts the sharing flows for the app. doShareAppWithFriend asks Branch for a short link tagged
 * with the app version, builds an HTML anchor from it and passes it to shareApp, which assembles
 * subject and body from string resources. sendHTMLEmail then opens a chooser with the text
 * converted from HTML. olfShare is a simpler plain-text share with a store link built from the
 * package name.
 */
package com.pelrelio.gitai.my.guard.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Html;

import com.pelrelio.gitai.my.guard.BaseActivity;
import com.pelrelio.gitai.my.guard.R;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.ArrayList;

public class ShareManager {
	public static void olfShare(BaseActivity context) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent
				.putExtra(
						Intent.EXTRA_SUBJECT,
						"I want to tell you about this app '" + "My guard"
								+ "' I'm using");
		sharingIntent.putExtra(Intent.EXTRA_TEXT,
				"Here's the link:\n " + "https://market.android.com/details?id="
						+ context.getPackageName());
		context.startActivity(Intent.createChooser(sharingIntent, "Tell using:"));
	}
	/**
	 * The link is created asynchronously; sharing happens only inside the callback, once Branch
	 * answers.
	 */
	public static void doShareAppWithFriend(final BaseActivity context) {
		String ver = getVersion(context);
		ArrayList<String> tags = new ArrayList<String>();
		tags.add(ver);
		tags.add("main share");
		Branch branch = Branch.getInstance(context.getApplicationContext());
		branch.getShortUrl(tags, "text_message", "share", "", null,
				new Branch.BranchLinkCreateListener() {
					@Override
					public void onLinkCreate(String url, BranchError error) {
						String anchor;
						// Both branches build the same anchor; only the URL differs, with a fixed
						// fallback when Branch reports an error.
						if (error == null) {
							anchor = "<a href = \"" + url + "\"><b>"
									+ "MyGuard" + "</b></a>";
							shareApp(context, anchor, url);
						} else {
							url = "http://goo.gl/Mv2WCf";
							anchor = "<a href = \"" + url + "\"><b>"
									+ "MyGuard" + "</b></a>";
							shareApp(context, anchor, url);
						}
					}
				});

	}

	/**
	 * Subject is the first resource string plus the URL; the body places the anchor twice among
	 * the other resource strings with HTML line breaks.
	 */
	private static void shareApp(final BaseActivity context, String anchor, String url) {
		String subject = context.getResources().getString(R.string.email_share_1)
				+ " " + url;
		String body = context.getResources().getString(R.string.email_share_2)
				+ "<br><br> ";
		String p2 = context.getResources().getString(R.string.email_share_3);
		String p3 = context.getResources().getString(R.string.email_share_4);
		String p4 = context.getResources().getString(R.string.email_share_5);
		body += p2 + anchor + p3 + "<br><br>";
		body += p4 + "<br>";

		body += anchor + "<br><br>";
		// A null recipient leaves the address field empty so the user picks it in the mail app.
		sendHTMLEmail(context, null, subject, body);
	}

	

	/**
	 * Returns an empty string when the package info can't be read.
	 */
	public static String getVersion(BaseActivity context) {
		String version = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	public static void sendHTMLEmail(BaseActivity activity, String to, String subject,
			String body) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		if (to != null)
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { to });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		// Html.fromHtml turns the markup into styled text, so the anchor appears as a bold link
		// where the app supports it.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				Html.fromHtml(body));
		activity.startActivity(Intent.createChooser(emailIntent,
				"Send mail..."));
	}

}
