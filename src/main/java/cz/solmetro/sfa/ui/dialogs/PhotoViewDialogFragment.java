/*
 * Shows a stored blob's image in a dialog that closes when the image or the area outside it is
 * tapped. The blob UID is the only argument. onCreateDialog loads the blob through the app DAO,
 * decodes the file at its local path, and puts the bitmap into the inflated view.
 */
package cz.solmetro.sfa.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

import java.util.UUID;

public class PhotoViewDialogFragment extends DialogFragmentBase {

	public static final String EXTRAS_BLOB_ID = "cz.solmetro.sfa.ui.dialogs.PhotoViewDialogFragment.Blob";
	
	private ImageView imgPhoto;
	private UUID _blobId;
	
	/* STATIC CREATORS */

	public static PhotoViewDialogFragment newInstance(Fragment targetFragment, UUID blobId) {
		Bundle args = new Bundle();
		// The UID is stored as Serializable and cast back to UUID in onCreateDialog.
		args.putSerializable(EXTRAS_BLOB_ID, blobId);

		PhotoViewDialogFragment fragment = new PhotoViewDialogFragment();
		fragment.setArguments(args);
		fragment.setTargetFragment(targetFragment, 0);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		_blobId = (UUID) getArguments().getSerializable(EXTRAS_BLOB_ID);
        View view = createView();
        findViews(view);
        imgPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the image closes the viewer.
				PhotoViewDialogFragment.this.dismiss();
			}
		});
		Bitmap bitmap = null;
		// A failure in loading or decoding leaves bitmap null and the view empty. A null blob
		// makes getLocalPath throw, and that is caught here too. Only out-of-memory also shows a
		// toast.
		try {

			Blob blob = SfaApp.getInstance().getDao(Blob.class).load(_blobId);
			bitmap = BitmapFactory.decodeFile(blob.getLocalPath());

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
			ScreenUtils.showToast(getActivity(), "OutOfMemoryError - Failed to load image data");
		}
		imgPhoto.setImageBitmap(bitmap);
        //Building of dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
     
        AlertDialog dialog = builder.create();
        // Lets a tap outside the image close the dialog as well.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private View createView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return inflater.inflate(R.layout.simple_photo_view_fragment, null);
    }

    private void findViews(View view) {
    	imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
    }


	
}
