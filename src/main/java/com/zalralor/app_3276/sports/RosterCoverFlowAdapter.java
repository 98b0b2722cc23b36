/*
 * Supplies cover flow views for roster rows, each a RelativeLayout whose child 0 is the headshot
 * and child 1 is a frame overlay, as makeView adds them. getView starts an asynchronous
 * BitmapManager load with two hooks. preCacheRunnable downscales the bitmap to
 * CoverFlow.DEFAULT_SIZE. imageFinished sizes the container and image to fit fitInX and fitInY,
 * then draws the shared frame over them.
 */
package com.zalralor.app_3276.sports;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalralor.app_3276.R;
import com.zalralor.coverflow.AbstractCoverFlowAdapter;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;

public class RosterCoverFlowAdapter extends AbstractCoverFlowAdapter {
	public static final String TAG = RosterCoverFlowAdapter.class.getSimpleName();

    /**
     * Loaded once by initDrawables and shared by every row's frame view.
     */
    private BitmapDrawable frame;
    
    public RosterCoverFlowAdapter(Activity act) {
    	super(act);
    	initDrawables();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	RelativeLayout rl = (RelativeLayout) convertView;

        // A reused view keeps its previous layout params until imageFinished replaces them.
        if (rl == null)
        	rl = makeView();
        
    	// A final copy so the imageFinished runnable can capture the layout.
    	final RelativeLayout rl_ = rl;
    	String url = items.get(position).getValue(R.string.K_HEADSHOT);
   	
        // The load targets child 0, the headshot ImageView.
        final BitmapManager.Parameters params = new BitmapManager.Parameters(url, rl.getChildAt(0));
        params.scaleType = null;
        params.preCacheRunnable = new Runnable() {
        	public void run() {
        		sizeProfileImage(params);
        	}
    	};
                
        params.imageFinished = new Runnable() {
        	public void run() {
        		Bitmap bm = params.bitmap;
        		
        		// With no bitmap, the row gets no new size and no frame.
        		if (bm != null) {
	        		Point size = UrlUtils.calculateMaxFit(bm.getWidth(), bm.getHeight(), fitInX, fitInY);
	        		
		    		// The container is padded beyond the fitted image, so a 100x150 fit becomes
		    		// 100+pix(25) by 150+pix(20).
		    		int containerX = size.x + Utils.pix(25),
		        		containerY = size.y + Utils.pix(20);
		    		
		    		rl_.setLayoutParams(new CoverFlow.LayoutParams(containerX, containerY));
	
		    		ImageView imageView = (ImageView) rl_.getChildAt(0);
		    		RelativeLayout.LayoutParams imageViewLp = new RelativeLayout.LayoutParams(size.x, size.y);
		    		// Centering splits the padding evenly around the image, leaving a margin for
		    		// the frame.
		    		imageViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		    		imageView.setLayoutParams(imageViewLp);
		    		
		    		ImageView frameView = (ImageView) rl_.getChildAt(1);
		    		frameView.setImageDrawable(frame);
		    		// The frame is stretched over the whole container, not just the image.
		    		frameView.setLayoutParams(new RelativeLayout.LayoutParams(containerX, containerY));
        		}
        	}
    	};

        bitmapMgr.loadBitmap(params);
        
        return rl;
    }
    
    private RelativeLayout makeView() {
    	RelativeLayout rl = new RelativeLayout(activity);

    	ImageView profileView = new ImageView(activity);
    	rl.addView(profileView);

    	ImageView frameView = new ImageView(activity);
    	rl.addView(frameView);

        return rl;
    }

	private void sizeProfileImage(BitmapManager.Parameters params) {
		if (params.bitmap != null) {
    		Point size = UrlUtils.calculateMaxFit(params.bitmap.getWidth(), params.bitmap.getHeight(), CoverFlow.DEFAULT_SIZE.x, CoverFlow.DEFAULT_SIZE.y);

    		Bitmap bm = GraphicsHelper.getScaledBitmap(params.bitmap, size.x, size.y);
    		// The original bitmap is recycled once the scaled copy exists, so only the scaled one
    		// stays in params.
    		params.bitmap.recycle();
    		params.bitmap = bm;
    	}
	}
	
	private void initDrawables() {
		frame = (BitmapDrawable) App.get().getResources().getDrawable(R.drawable.roster_frame);
	}
}
