/*
 * Turns a MIME type string into a new ContentTypeInfo through getForContentType. Instances are
 * immutable and are made only there, as the constructor is private.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.R;

/**
 * The list icon of a blob's content type, and whether a thumbnail of the content can be shown
 * (JPEG and PNG).
 */
public class ContentTypeInfo {
	private final int imageResId;
	private final boolean previewable;

	private ContentTypeInfo(int imageResId, boolean previewable) {
		this.imageResId = imageResId;
		this.previewable = previewable;
	}

	public int getImageResId() {
		return imageResId;
	}

	public boolean isPreviewable() {
		return previewable;
	}

	public static ContentTypeInfo getForContentType(String contentType) {
		// Null is checked first because a switch on a null String throws NullPointerException.
		if (contentType == null)
			return new ContentTypeInfo(R.drawable.ic_clip, false);
		// Matching is exact and case-sensitive. A value such as "image/PNG", or "image/jpeg"
		// followed by parameters, falls to the default clip icon with no preview.
		switch (contentType) {
			case "image/jpeg":
			case "image/png":
				return new ContentTypeInfo(R.drawable.ic_list_photo, true);
			case "application/pdf":
				return new ContentTypeInfo(R.drawable.pdf, false);
			case "application/vnd.ms-excel":
			case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
				return new ContentTypeInfo(R.drawable.excel, false);
			case "application/msword":
			case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
				return new ContentTypeInfo(R.drawable.word, false);
			case "application/vnd.ms-powerpoint":
			case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
				return new ContentTypeInfo(R.drawable.powerpoint, false);
			default:
				return new ContentTypeInfo(R.drawable.ic_clip, false);
		}
	}
}
