package com.syrarex.kidproject.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the uri a picture picker returns into a file path. Since Android 4.4 the picker returns
 * document uris (external storage, downloads, media), older ones content or file uris; the path
 * is looked up in the media store where the uri does not carry it.
 */
public class PathUtils {

	/**
	 * Created lazily under the class lock. The instance holds no state.
	 */
	private static PathUtils instance;

	private PathUtils() {
	}

	public static synchronized PathUtils getInstance() {
		if (instance == null) {
			instance = new PathUtils();
		}
		return instance;
	}

	/**
	 * @return the file path, or null when the uri names no local file
	 */
	public String getPath(Context context, Uri uri) {
		// Checked before the scheme, since document uris are content uris too.
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// "primary:DCIM/a.jpg"
				String[] split = docId.split(":");
				// Only the primary volume is mapped to a path. Ids of other volumes give null.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
				return null;
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// The text after the four-character "raw:" prefix is returned as the path.
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				Uri contentUri;
				try {
					contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
				} catch (NumberFormatException e) {
					return null;
				}
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// "image:123"
				String[] split = docId.split(":");
				Uri contentUri;
				// Any type other than video or audio is looked up among images.
				if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
			return null;
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			// A plain content uri is queried for its _data column directly.
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * The _data column (file path) of the first row the query finds, or null.
	 */
	private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String column = MediaStore.MediaColumns.DATA;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection,
					selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Throws IllegalArgumentException if the provider has no _data column.
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} finally {
			if (cursor != null) {
				// Runs on the early return as well.
				cursor.close();
			}
		}
		return null;
	}
}
