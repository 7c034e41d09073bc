/*
 * Sends one picture as an e-mail attachment on an AsyncTask background thread. The mail goes from
 * the configured address to that same address, and only when sending is enabled and both the
 * address and the password are non-empty.
 */
package com.pelrelio.gitai.my.guard.mail;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.pelrelio.gitai.my.guard.R;
import com.pelrelio.gitai.my.guard.util.Reporter;
import com.pelrelio.gitai.my.guard.util.Settings;

public class SendMailAsync extends AsyncTask<String, Void, Void>
{
	private static final String TAG = "SendMailAsync"; 
	Context context;

	private Settings m_settings;

	public SendMailAsync(Context context)
	{
		this.context = context;
		m_settings = new Settings(context);
	}
	
	@Override
	protected Void doInBackground(String... fileNames)
	{
    	// Arguments come from execute() in this order: the file path first, then the file name;
    	// with fewer than two, indexing throws on the background thread.
    	String filePath = fileNames[0];
    	String fileName = fileNames[1];
    	Log.i(TAG, "sendMail");
    	String emailAddress = Settings.getEmailAddress(context);
    	String eMailPassword = m_settings.getEMailPassword();
    	
    	if (m_settings.shouldSendEmail() && !TextUtils.isEmpty(emailAddress) && !TextUtils.isEmpty(eMailPassword))
    	{
	        GMailSender sender = new GMailSender(emailAddress, eMailPassword);
	        // The body is empty, and the boolean that sendMail returns decides whether success or
	        // failure is reported and logged.
	        if (sender.sendMail(context.getString(R.string.app_name) + " App - picture of movement", "", emailAddress, emailAddress, filePath, fileName))
	        {
	        	Reporter.report(context, "send mail success");
	        	Log.i(TAG, "sendMail - success");
	        }
	        else 
	        {
	        	Reporter.report(context, "send mail fail", new Pair<String, Object>("Reason", "N/A"));
	        	Log.i(TAG, "sendMail - failed");
			}
    	}
    	else
    	{
    		Log.i(TAG, "sendMail - sould not send");
		}
    
		return null;
	}
}
