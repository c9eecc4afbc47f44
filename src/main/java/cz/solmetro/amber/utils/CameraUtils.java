/*
 * Starts the system camera to take a photo that is written into a given file, and computes a
 * scaled size that fits within limits. The file is shared with the camera app through a
 * FileProvider content URI with read and write grants. An optional object id rides along in the
 * intent.
 */
package cz.solmetro.amber.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.Application;

import java.io.File;

public final class CameraUtils {
	public static final String EXTRA_OBJECT_ID = "cz.solmetro.amber.utils.CameraUtils.ObjectId";
	public static final int NO_OBJECT = -1;

	public static void startPhotoActivity(Activity activityForResult, File file, int requestCode, int objectId) {
		activityForResult.startActivityForResult(getIntent(file, objectId), requestCode);
	}

	public static void startPhotoActivity(Fragment fragmentForResult, File file, int requestCode, int objectId) {
		fragmentForResult.startActivityForResult(getIntent(file, objectId), requestCode);
	}

	/**
	 * Shrinks to the width limit first, then to the height limit, keeping the ratio; e.g.
	 * 3000×4000 into 1600×1600 gives 1600×2133, then 1200×1600. Sizes already within both limits
	 * come back unchanged, and nothing is enlarged.
	 */
	public static Size getRatioSize(Size originalSize, Size desiredSize) {
		int width = originalSize.getWidth();
		int height = originalSize.getHeight();
		double origAspectRatio = (double) width / height;

		if (width > desiredSize.getWidth()) {
			width = desiredSize.getWidth();
			height = (int) (width / origAspectRatio);
		}

		if (height > desiredSize.getHeight()) {
			origAspectRatio = (double) width / height;
			height = desiredSize.getHeight();
			width = (int) (height * origAspectRatio);
		}

		return new Size(width, height);
	}

	private static Intent getIntent(File file, int objectId) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The authority is the package name plus .fileprovider and must match a FileProvider the
		// app declares.
		Uri photoURI = FileProvider.getUriForFile(Application.getInstance().getApplicationContext(),
				Application.getInstance().getApplicationContext().getPackageName() + ".fileprovider",
				file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				photoURI);

		// NO_OBJECT leaves the extra out entirely.
		if (objectId != NO_OBJECT) {
			intent.putExtra(EXTRA_OBJECT_ID, objectId);
		}

		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
				Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		return intent;
	}
}
