/*
 * Shows an image on a receiver right away and, when only a temporary placeholder is given, fetches
 * the real image from a URL in the background and swaps it in. loadAsyncImage and loadAsyncBitmap
 * build a ServiceCaller whose success callback hands the fetched bitmap to the receiver and
 * refreshes an optional adapter. fetchImage wraps that caller in an ImageFetcherJob and queues it
 * on the JobRunnerService with the given Handler. The service keeps no state of its own and
 * exposes itself to in-process clients through LocalBinder.
 */
package com.elrezo.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.widget.BaseAdapter;

import com.elrezo.android.ClientLog;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.receiver.BitmapImageReciever;
import com.elrezo.android.receiver.ImageReceiver;

public class ImageService extends Service {

	private static final String LOG_TAG = "ImageService";

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}
	
    /**
     * Class for clients to access.
     */
    public class LocalBinder extends Binder {
    	/**
    	 * Returns the running service instance itself, so a bound client in the same process can
    	 * call its methods directly.
    	 */
    	public ImageService getService() {
            return ImageService.this;
        }
    }
    
    public static Drawable getLocalDrawable(Context context, String iconID) {
    	// getIdentifier finds the drawable by its resource name and yields 0 when this package has
    	// no such drawable, in which case null is returned; any exception while loading also ends
    	// in null.
    	int resID = context.getResources().getIdentifier(iconID, "drawable", context.getPackageName());
		Drawable icon = null;
    	if(resID != 0){
			try{
				icon = context.getResources().getDrawable(resID);
			}catch (Exception e) {}
    	}
    	return icon;
    }
    
    private static void fetchImage(final String imageUrl, JobRunnerService jobRunnerService, Handler handler, final ServiceCaller caller) {
    	// The job caller's runnable passes the bitmap held by the job caller to caller.success, so
    	// the receiver is updated wherever the job chooses to run that runnable.
    	ImageFetcherJob.MyCaller jobCaller = new ImageFetcherJob.MyCaller(){

			@Override
			public Runnable getRunnable() {
				Runnable runnable = new Runnable() {
					public void run() {
						ClientLog.d(LOG_TAG, "running the caller");
						caller.success(getBitmap());
					}
				};
				return runnable;
			}
    	};
		// With no JobRunnerService nothing is queued and neither success nor failure is ever
		// called, so the receiver keeps whatever image it already has.
		if (jobRunnerService != null) {
			ImageFetcherJob job = new ImageFetcherJob(handler,imageUrl, jobCaller);
			jobRunnerService.handleImageJob(job);
		}
    }
    
    
    public static void loadAsyncImage(Context context, JobRunnerService jobRunnerService, Handler handler, final BaseAdapter adapter, final ImageReceiver imageReceiver, Drawable icon, Drawable temporaryIcon, String imageUrl) {
    	// A non-null icon is shown as is and no fetch starts; otherwise the temporary icon is
    	// required, shown at once, and replaced later if a non-empty URL is fetched.
    	if(icon == null){
    		if(temporaryIcon == null){
    			throw new IllegalArgumentException("Either icon or temporaryIcon must not be null");
    		}
			icon = temporaryIcon;
    			if((imageUrl != null) && !"".equals(imageUrl)){
		    		final String anUrl = imageUrl;
		    		ServiceCaller serviceCaller = new ServiceCaller(){
	
		    			@Override
		    			public void success(Object data) {
		    				ClientLog.d(LOG_TAG, "success from fetchImage");
		    	    		Bitmap bitmap = (Bitmap)data;
		    	    		Drawable bitmapDrawable = new BitmapDrawable(bitmap);
		    	    		
		    	    		ClientLog.d(LOG_TAG, "bitmapDrawable.getIntrinsicHeight() " + bitmapDrawable.getIntrinsicHeight());
		    	    		ClientLog.d(LOG_TAG, "bitmapDrawable.getMinimumHeight() " + bitmapDrawable.getMinimumHeight());
		    	    		// Notifying the adapter makes a list redraw rows that were already
		    	    		// drawn with the placeholder.
		    	    		imageReceiver.setImage(bitmapDrawable);
		    				if (adapter != null) {
		    					adapter.notifyDataSetChanged();
		    				}
		    			}
	
		    			@Override
		    			public void failure(Object data, String errorDecription) {
		    			}  
		    		};    	
		    		fetchImage(anUrl, jobRunnerService, handler, serviceCaller);
    			}    		

			}	        
		imageReceiver.setImage(icon);
    }    

    public static void loadAsyncBitmap(Context context, JobRunnerService jobRunnerService, Handler handler, final BaseAdapter adapter, final BitmapImageReciever imageReceiver, Drawable icon, Drawable temporaryIcon, String imageUrl) {
    	// Unlike loadAsyncImage, nothing is set on the receiver up front: a non-null icon means no
    	// work at all, and with a temporary icon the receiver only gets a Bitmap once the fetch
    	// succeeds.
    	if(icon == null){
    		if(temporaryIcon == null){
    			throw new IllegalArgumentException("Either icon or temporaryIcon must not be null");
    		}else{
	    		if(imageUrl == null || "".equals(imageUrl)){
	    		}else{
		    		final String anUrl = imageUrl;
		    		ServiceCaller serviceCaller = new ServiceCaller(){
	
		    			@Override
		    			public void success(Object data) {
		    				ClientLog.d(LOG_TAG, "success from fetchImage");
		    	    		Bitmap bitmap = (Bitmap)data;
		    	    		Drawable bitmapDrawable = new BitmapDrawable(bitmap);
		    	    		
		    	    		ClientLog.d(LOG_TAG, "bitmapDrawable.getIntrinsicHeight() " + bitmapDrawable.getIntrinsicHeight());
		    	    		ClientLog.d(LOG_TAG, "bitmapDrawable.getMinimumHeight() " + bitmapDrawable.getMinimumHeight());
		    	    		// The receiver gets the raw Bitmap; the BitmapDrawable above is built
		    	    		// only for the size logging.
		    	    		imageReceiver.setImage(bitmap);
		    				if (adapter != null) {
		    					adapter.notifyDataSetChanged();
		    				}
		    			}
	
		    			@Override
		    			public void failure(Object data, String errorDecription) {
		    			}  
		    		};    	

		    		fetchImage(anUrl, jobRunnerService, handler, serviceCaller);
	    		}    		
			}	        
    	}
    }    
	
	private final IBinder mBinder = new LocalBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

}
