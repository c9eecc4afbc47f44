/*
 * Shows one presentation step as a zoomable image. The file path comes from the step handed over
 * by setStep or, after recreation, from the saved state. The file is decoded into a Bitmap when
 * the view is built, and that Bitmap is recycled when the view is destroyed. Only the path
 * survives state saving, not the step itself.
 */
package cz.solmetro.sfa.ui.presentation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;

public class ImageFragment extends FragmentBase{

	
	private PresentationActivity.PresentationStep step;
	private String path;
	private Bitmap bmp;
	
	
	public ImageFragment() {
	}
	
	 
		
		
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 
    	// A step set directly wins over saved state; if neither exists, path stays null.
    	if(this.step!=null){
    		this.path = this.step.path;
    	}else if(savedInstanceState != null && savedInstanceState.containsKey("path")){
    		path = savedInstanceState.getString("path");
    	}
    	
    	
    	PhotoView view = (PhotoView)inflater.inflate(R.layout.image_fragment, container,false);
    	
		try {
			 bmp = BitmapFactory.decodeFile(path);
		} catch (Exception e) {
		    e.printStackTrace();
		} catch (OutOfMemoryError e) {
		    e.printStackTrace();
		    ScreenUtils.showToast(getActivity(), "OutOfMemoryError - Failed to load image data");
		}

    	view.setImageBitmap(bmp);
    	
		return view;
    }
    
    public void setStep(PresentationActivity.PresentationStep step)
	{
		this.step= step;
		path = step.path;
	}
    
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	
    	// Recycling frees the pixel memory right away instead of waiting for garbage collection,
    	// and nulling the field drops the reference to the recycled Bitmap.
    	if(bmp!=null){
    		bmp.recycle();
    		bmp = null;
    	}
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("path", path);
	}
}
