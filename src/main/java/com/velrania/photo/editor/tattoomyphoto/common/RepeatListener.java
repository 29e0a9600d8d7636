/*
 * Turns a held touch into repeated clicks: the press clicks once right away, then after 350 ms a
 * runnable clicks every 80 ms until up or cancel removes it. The Handler runs on the thread that
 * creates the listener, and the pressed view is kept so each repeat can pass it.
 */
package com.velrania.photo.editor.tattoomyphoto.common;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public final class RepeatListener implements View.OnTouchListener {

    private Handler handler = new Handler();
    
    private final int interval = 80;
    private int duration = 350;

    private Runnable mRunnable;
    private final  View.OnClickListener click;
    private View view;
    
    /**
     * @param clickListener the OnClickListener, that will be called repeatedly
     */
    public RepeatListener(View.OnClickListener clickListener) {
        click = clickListener;
        mRunnable = new RepeatRunnable(this);
    }

    public final boolean onTouch(View v, MotionEvent event) {
    	
        switch(event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            handler.removeCallbacks(mRunnable);
	            handler.postDelayed(mRunnable, duration);
	            view = v;
	            click.onClick(v);
	            break;
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP:
	            handler.removeCallbacks(mRunnable);
	            view = null;
	            break;
	        default:
	            // Other actions, such as moves, return true; down, up and cancel return false.
	            return true;
	    }
	    return false;
    }
    
    class RepeatRunnable implements Runnable {

  	  final RepeatListener listener;
  	  
  	  RepeatRunnable(RepeatListener listener)
  	  {
  		  this.listener = listener;
  	  }

  	  public final void run() {
  	      // Posting the next run before the click keeps the chain going every 80 ms.
  	      listener.handler.postDelayed(this, listener.interval);
  	      listener.click.onClick(listener.view);
  	  }
    }
}
