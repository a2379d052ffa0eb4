package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.block;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.call.AppUtils;
import app.call.ContactLookup;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.CallMasterApp;

import java.lang.ref.WeakReference;

/**
 * Looks up the contact id for a name in the background and shows that contact's photo in the
 * holder's avatar image, only if the holder still shows the same row.
 */
public class FlagLoadTask extends AsyncTask<String, Void, String> {

	public WeakReference<Context> contextRef;
	public ContactSearchAdapter.ContactViewHolder holder;
	public int requestId;

	public FlagLoadTask(Context context, ContactSearchAdapter.ContactViewHolder holder, int requestId)
	{
		this.contextRef = new WeakReference<>(context);
		this.holder = holder;
		this.requestId = requestId;
	}

    @Override
    public String doInBackground(String... args) {
		// Expects the contact's name as the first argument. An empty or null name yields null, and
		// nothing is shown.
		String name = args[0];
		String contactId = null;

        if(!TextUtils.isEmpty(name)) {
			// Held weakly so a pending task does not keep an activity alive; the app context is
			// used if it was collected.
			Context context = contextRef.get();
			if(context == null) {
				context = CallMasterApp.getAppContext();
			}
            if(context != null) {
				contactId = ContactLookup.getContactId(context, name);
			}
        }

		return contactId;
    }

	@Override
	public void onPostExecute(String contactId) {
		ImageView avatarImage = holder.avatarImage;
		if(avatarImage == null) {
			return;
		}
        if(!TextUtils.isEmpty(contactId)) {
			// Holders are recycled; a result for a row the holder no longer shows is discarded.
			if(holder.position == requestId) {
				ImageLoader.getInstance().displayImage(contactId, avatarImage, AppUtils.getSampledOptions());
			}

        }
	}
}
