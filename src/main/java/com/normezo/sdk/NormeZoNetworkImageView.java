package com.normezo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Image view that loads its image from a URL.
 * Once the image is set, a fade in animation is added.
 *
 */
public final class NormeZoNetworkImageView extends com.normezo.net.image.RemoteImageView {

    /**
     * Passes null attributes, so the view is built as if declared with no XML attributes.
     */
    public NormeZoNetworkImageView(Context context) {
        super(context, null);
    }
    
    public NormeZoNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
    
    public NormeZoNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }    
    
    // ==============  image loading calls are wrapped so that errors are only logged
    
    @Override
    protected void loadImageIfNecessary(boolean isInLayoutPass) {
    	try {
    		super.loadImageIfNecessary(isInLayoutPass);    		
    	} catch (Throwable t) {
    		TRLogger.innerErrorLog(t);
    	}
    }    
    
    public void loadUrl(String url, int defaultImageResId) {
        try {
            // load through the SDK's image loader
	        SdkCore.getInstance().getImageLoader().loadImage(url, defaultImageResId, this);
        } catch (Throwable t) {
	        /*
	         *  In case of a failure, log the error and still set the default image.
	         */
	        setDefaultImageResId(defaultImageResId);
    		TRLogger.innerErrorLog(t);
    	}
    }
    
	/**
	 * Each new bitmap restarts a 150 ms fade, including when the same view is reused for another
	 * URL.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);		
		
		final AnimFadeIn anim = new AnimFadeIn(this);
        anim.setDuration(150);
        setAnimation(anim);
	}	

	/**
	 * Fades the image from partly transparent to opaque over the animation's duration.
	 */
	class AnimFadeIn extends Animation {

		private WeakReference<View> viewWrapper;
		
	    AnimFadeIn(View view) {
	        // weak reference to the view - the animation does nothing once the view is gone
	        this.viewWrapper = new WeakReference<View>(view);
	    }

	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {    	
	    	try {
	    		// make sure the view is still there
		        if ((viewWrapper == null) || (viewWrapper.get() == null))
		            return;
		        else {
			        ((ImageView)viewWrapper.get()).setAlpha(100 + (Math.round(155 * interpolatedTime)));	        	        
			        viewWrapper.get().requestLayout();
			        viewWrapper.get().getParent().requestLayout();
		        }
	    	} catch (Throwable e) {
	    		TRLogger.innerErrorLog(e);    		
	    	}
	    }
	}
}
