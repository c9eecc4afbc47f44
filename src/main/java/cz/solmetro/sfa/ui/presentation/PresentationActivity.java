/*
 * Full-screen pager that plays the items of a presentation or opens a single stored file. onCreate
 * reads an id and a source kind from the intent extras. initSteps then turns the database records
 * into PresentationStep values, and the pager adapter picks a video, image or thumbnail fragment
 * for each step. PresentationStep is the shared value object: it is filled here, handed to each
 * fragment and written to a Parcel so fragments can restore it. The static startPresentation
 * helpers build the intent this activity expects.
 */
package cz.solmetro.sfa.ui.presentation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationItem;
import cz.solmetro.sfa.entities.PresentationItemType;
import cz.solmetro.sfa.utils.PresentationUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PresentationActivity extends FragmentActivityBase {

	
	// ***** Vars *****
	private List<PresentationStep> steps;
	private UUID presentationId;
	/**
	 * Key for the UUID extra; startPresentation stores the id under it and onCreate reads it back.
	 */
	public static final String EXTRA_PRESENTATION_ID = "cz.solmetro.sfa.ui.presentation.PresentationActivity.PresentationId";
	/**
	 * Source kind from the "dbObject" extra: 0 loads a Presentation and its items, 1 loads a
	 * single Blob, and any other value leaves steps empty.
	 */
	private int databaseObjectType = 0;
	
	
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
 
        // Window features must be requested before setContentView installs the content, hence this
        // order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
         
        setContentView(R.layout.presentation_activity);
        
        Bundle extras = getIntent().getExtras();        
        // Extras must be present here; both startPresentation helpers put the id and "dbObject".
        if (extras.containsKey(EXTRA_PRESENTATION_ID))
            presentationId = (UUID)extras.getSerializable(EXTRA_PRESENTATION_ID);
    	
        if (extras.containsKey("dbObject"))
            databaseObjectType = extras.getInt("dbObject");
        
        // Steps must be built before the adapter is created, because the adapter keeps this same
        // list reference.
        initSteps();
         
        ViewPager pager = (ViewPager)findViewById(R.id.pager);
		PresentationActivity.PresentationSlideShowAdapter adapter = new PresentationActivity.PresentationSlideShowAdapter(getSupportFragmentManager(), steps);       		
        pager.setAdapter(adapter);
                 
    }
    
    public String getMimeType(String url) 
    {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type;
    }	
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean res = false;
 
		// Exceptions raised while a child view handles the touch are printed and the event is
		// reported as handled, so the activity keeps running.
		try{
			res = super.dispatchTouchEvent(ev);
		}catch(Exception ex){
			ex.printStackTrace();
			res = true;
		}
 
		return res;
	}    
	
	
	private void initSteps()
	{
		steps = new ArrayList<PresentationStep>();
		
		 
		

		
		try {
			
			if(databaseObjectType ==0){
			
				 Presentation presentation;		
					presentation = SfaApp.getInstance().getDao(Presentation.class).load(presentationId);
				
				    
				 // Only active items that have a content blob become steps, in item position
				 // order; the flag matching the item's type is set.
				 for(PresentationItem item : presentation.getItemsSortedByPosition())
					{
						if ((item.getState().equals(EntityState.Active))&&(item.getContentBlob()!=null)){
							
							PresentationStep step = new PresentationStep();
							step.path = item.getLocalPath();
							
							Blob itemBlob = item.getContentBlob();
							step.fileName= itemBlob != null ? itemBlob.getOriginalName() : "";
							
							step.title=item.getComment();
							step.orientation=-1;
							
							step.isVideo =item.getType().equals(PresentationItemType.VIDEO); 
							step.isPpt =item.getType().equals(PresentationItemType.PPT); 
							step.isPdf =item.getType().equals(PresentationItemType.PDF); 
							step.isExcel =item.getType().equals(PresentationItemType.EXCEL); 
							step.isWord =item.getType().equals(PresentationItemType.WORD); 
							step.isImage = item.getType().equals(PresentationItemType.IMAGE); 
							
							steps.add(step);
						} 
					}
				 
			}
			else if (databaseObjectType ==1){
				
				Blob blob;		
				blob = SfaApp.getInstance().getDao(Blob.class).load(presentationId);
				
				PresentationStep step = new PresentationStep();
				step.path = blob.getLocalPath();

				
				
				step.fileName= blob.getOriginalName();
				step.title=blob.getDescription();
				step.orientation=-1;
				
				// For a single blob, the content type string decides the flags. No image or video
				// flag is set here, so an image blob ends with all flags false, maps to NOT_SET
				// and is shown by ImageFragment.
				step.isVideo =false; 
				step.isPpt =blob.getContentType().equals("application/vnd.ms-powerpoint")|| blob.getContentType().equals("application/vnd.openxmlformats-officedocument.presentationml.presentation"); 
				step.isPdf =blob.getContentType().equals("application/pdf"); 
				step.isExcel =blob.getContentType().equals("application/vnd.ms-excel")|| blob.getContentType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"); 
				step.isWord =blob.getContentType().equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
							||blob.getContentType().equals("application/msword"); 
				
				// If some installed app can handle the file, it is opened there and this activity
				// finishes; only otherwise is the blob shown as a single page.
				Intent i = PresentationUtils.getIntentByType(step, blob);
				
				if ((i != null && i.resolveActivity(getPackageManager()) != null)){
					
					startActivity(i);
					finish();
					return;
					
				}
				
				steps.add(step);
				
			}
			
			
			} catch (SQLException e) {
				e.printStackTrace();
				// Loading failures show a generic error and close the activity.
				Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_LONG).show();
				finish();
			}

			
		
		
	}
	

	
	
	/**
	 * Opens a presentation by its id, as source kind 0.
	 */
	public static void startPresentation(Context context, UUID presentationId)
	{
	
		Intent intent = new Intent(context, PresentationActivity.class);
		intent.putExtra(PresentationActivity.EXTRA_PRESENTATION_ID, presentationId);
		intent.putExtra("dbObject", 0);
		context.startActivity(intent);			
	}
	
	
	/**
	 * type is the source kind described on databaseObjectType; id must be a presentation id for 0
	 * or a blob id for 1.
	 */
	public static void startPresentation(Context context, UUID id, int type)
	{
		Intent intent = new Intent(context, PresentationActivity.class);
		intent.putExtra(PresentationActivity.EXTRA_PRESENTATION_ID, id);
		intent.putExtra("dbObject", type);
		context.startActivity(intent);			
	}	
	
	
 
	// ***** Pager Adapter *****
    public static class PresentationSlideShowAdapter extends FragmentStatePagerAdapter 
    {
       	
    	
    	/**
    	 * Shared with the activity; getCount follows its current size.
    	 */
    	private List<PresentationStep> steps;
    	
        public PresentationSlideShowAdapter(FragmentManager fm, List<PresentationStep> steps) {
            super(fm);
            this.steps = steps;
        }
 
        @Override
        public int getCount() {
            return steps.size();
        }
 
        /**
         * Video is checked first. Image and NOT_SET steps use the zoomable ImageFragment, and
         * everything else, for example a PDF step, gets ThumbnailFragment. Each fragment receives
         * its step before it is attached. FragmentStatePagerAdapter restores saved fragments
         * without calling getItem, so those fragments must rebuild their state from their own
         * saved bundle.
         */
        @Override
        public Fragment getItem(int position)
        {
            PresentationStep step = steps.get(position);
     
            
  
        	if (step.isVideo) {
        		
        			VideoFragment fragment = new VideoFragment();
        			fragment.setStep(step);
        			return fragment;
			}
        	
        	if (EqualUtils.areEqual(step.getPresentationItemType(), PresentationItemType.IMAGE) || EqualUtils.areEqual(step.getPresentationItemType(), PresentationItemType.NOT_SET)) {
        		
        		ImageFragment fragment = new ImageFragment();
        		fragment.setStep(step);
        		return fragment;
			}
        	
        	ThumbnailFragment fragment = new ThumbnailFragment();
        	fragment.setStep(step);
        	return fragment;
            
        }
    }	
	
    /**
     * Value describing one page: file path, display name, title, an orientation value (-1 when
     * built here) and type flags, of which initSteps sets at most one.
     */
    public static class PresentationStep implements Parcelable
	{
		public String path;
		public String fileName;
		public String title;
		public int orientation;
		public boolean isVideo;
		public boolean isPpt;
		public boolean isPdf;
		public boolean isExcel;
		public boolean isWord;
		public boolean isImage;
		
		public PresentationStep()
		{		
			
		}
		
		/**
		 * Flags are tested in a fixed order, so if several were set the first match wins: isVideo
		 * and isPdf both true yield VIDEO. With none set, the result is NOT_SET.
		 */
		public PresentationItemType getPresentationItemType()
		{
			if(isVideo)
				return PresentationItemType.VIDEO;
			if(isPpt)
				return PresentationItemType.PPT;
			if(isPdf)
				return PresentationItemType.PDF;
			if(isExcel)
				return PresentationItemType.EXCEL;
			if(isWord)
				return PresentationItemType.WORD;
			if(isImage)
				return PresentationItemType.IMAGE;
			
			return PresentationItemType.NOT_SET;
		}
	   


		
		/**
		 * Reads the fields in exactly the order writeToParcel writes them; each boolean travels as
		 * one byte, with non-zero meaning true.
		 */
		public PresentationStep(Parcel in) {
			  path = in.readString();
			  fileName = in.readString();
			  title = in.readString();
			  orientation= in.readInt();
			  isVideo = in.readByte() != 0;
			  isPpt = in.readByte() != 0;  
			  isPdf = in.readByte() != 0;  
			  isExcel = in.readByte() != 0;  
			  isWord = in.readByte() != 0;  
			  isImage = in.readByte() != 0;  
		}	
		
		/**
		 * Required by Parcelable so that Bundle.getParcelable can rebuild steps.
		 */
		public static final Parcelable.Creator<PresentationStep> CREATOR = new Creator<PresentationStep>() {
			
		   @Override
		   public PresentationStep[] newArray(int size) {
		     return new PresentationStep[size];
		   }
		   
		   @Override
		   public PresentationStep createFromParcel(Parcel parcel) {
		     return new PresentationStep(parcel);
		   }		   
		};
		
		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Any field added to the class must be written here and read in the Parcel constructor at
		 * the same position.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			  
			  
			  dest.writeString(path);
			  dest.writeString(fileName);
			  dest.writeString(title);
			  dest.writeInt(orientation);
			  dest.writeByte((byte) (isVideo ? 1 : 0));
			  dest.writeByte((byte) (isPpt ? 1 : 0));  
			  dest.writeByte((byte) (isPdf ? 1 : 0));  
			  dest.writeByte((byte) (isExcel ? 1 : 0)); 
			  dest.writeByte((byte) (isWord ? 1 : 0));  
			  dest.writeByte((byte) (isImage ? 1 : 0));  
		}		

		
	}
}
