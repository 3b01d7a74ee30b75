/*
 * Resolves an image Uri from the gallery or picker to a file path. A file Uri gives its path
 * directly. A media-documents Uri is rewritten into a MediaStore images query by its id. Any
 * content Uri is then queried for its DATA column. A null Uri, a failed query or an empty result
 * gives "".
 */
package com.quatevex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriUtil {

	// 相册返回的Uri转为文件路径, 取不到时返回""
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return "";
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String selection = null;
		String[] args = null;
		// 文档选择器返回的图片, 如 content://com.android.providers.media.documents/document/image:12
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// For a document id such as image:12, the part after the colon, 12, becomes the _ID
			// argument.
			args = new String[] { DocumentsContract.getDocumentId(uri).split(":")[1] };
			selection = MediaStore.Images.Media._ID + "=?";
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}
		String path = "";
		// Rewritten document Uris reach this query too, since the MediaStore Uri is itself a
		// content Uri.
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
				if (cursor != null && cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
			} catch (Exception e) {
				// A failed query is only logged, so the method returns the empty path instead of
				// throwing.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return path;
	}
}
