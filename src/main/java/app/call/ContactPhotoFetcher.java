/*
 * Image downloader that serves non-network requests from contact photos: the request string is
 * taken as a contact id and appended to the contacts content URI. AppUtils.getImageLoader installs
 * it as the loader's downloader.
 */
package app.call;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class ContactPhotoFetcher extends BaseImageDownloader {
    public Context context;

    public ContactPhotoFetcher(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public InputStream getStreamFromOtherSource(String url, Object model)
            throws IOException {
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(url));
        // Opens the contact's photo stream through the content resolver; the result is passed back
        // to the image loader as is, including when it is null.
        InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(
                this.context.getContentResolver(), uri);
        return photoDataStream;
    }

}
