/*
 * Shows a step as a thumbnail with its file name, and tapping the thumbnail asks another app to
 * open the file through an intent from PresentationUtils. The step is set by the pager adapter and
 * saved as a Parcelable, so a recreated fragment reads it back from the saved state.
 */
package cz.solmetro.sfa.ui.presentation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.utils.PresentationUtils;

public class ThumbnailFragment extends FragmentBase{

	private PresentationActivity.PresentationStep step;
	private static final String stepBundle = "cz.solmetro.sfa.ui.presentation.ThumbnailFragment.step";
	
	
	public ThumbnailFragment() {
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	
    	// A step set directly takes precedence; the saved copy is used only after recreation.
    	if(this.step==null && savedInstanceState != null && savedInstanceState.containsKey(stepBundle)){
    		step = savedInstanceState.getParcelable(stepBundle);
    	}    	
    	
    	View view =(View) inflater.inflate(R.layout.thumbnail_fragment, container,false);
    	
    	ImageView picture =(ImageView)view.findViewById(R.id.imgPicture);
    	
    	picture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					Intent i = PresentationUtils.getIntentByType(step, step.path);
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					ScreenUtils.showToast(getActivity(), R.string.application_not_found_error_message);

				}				
			}
		});	

    	TextView txtTitle = (TextView)view.findViewById(R.id.lblTitle);
    	txtTitle.setText(step.fileName);
    	
		
    	PresentationUtils.setThumbnailImageByType(picture, step.getPresentationItemType(), step.path);
    	
		return view;
    }
    
    public void setStep(PresentationActivity.PresentationStep step)
	{
		this.step= step;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Nothing is saved when no step was set.
		if(this.step!=null)outState.putParcelable(stepBundle, this.step );
	}
    
}
