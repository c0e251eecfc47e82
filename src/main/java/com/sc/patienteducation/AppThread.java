package com.sc.patienteducation;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class AppThread extends Thread {

	private SurfaceHolder holder;
	private AppView myView;
	

	
	private volatile boolean running = false;
	private boolean paused = false;
	long curr=0;
	long prev=0;
	short fps=12;

	public AppThread(SurfaceHolder _holder,  AppView _view) {
		this.myView = _view;
		this.holder = _holder;
	}
	
	public void startRun(boolean _b) { running = _b; }
	public boolean isPaused() { return paused; }
	public short getFrameRate(){return fps;}
	
	
	public void run() {
		
		while(running)
		{
			try
			{
				Canvas c = null;
					curr=System.currentTimeMillis();
					// A frame runs only once more than 1000/fps ms have passed; at fps 12 that is
					// 83 ms, integer division dropping the remainder.
					if (curr-prev>(1000/ fps)){
						try {
							c = holder.lockCanvas();
							synchronized (holder) { //synchronized the below methods
								if (!isPaused()) {
									myView.doUpdate();
									myView.doDraw(c);
								}else{
									try {
										// While paused the thread blocks here holding the canvas
										// lock until something notifies holder.
										holder.wait();
									}catch (InterruptedException e) {
										
									}
								}
							}
						}
						finally {
							// do this in a finally so that if an exception is thrown
							// during the above, we don't leave the Surface in an inconsistent state
							if (c != null) {
								holder.unlockCanvasAndPost(c);
							}
						}
						// Only set after a frame is drawn, so the skip branch measures from the
						// last drawn frame.
						prev=curr;
					}else {
						try {
							// Sleeps out the rest of the frame slot, e.g. 83 - 50 = 33 ms when the
							// last frame was 50 ms ago.
							Thread.sleep((1000/fps)-(curr-prev)); //sleep the thread to save resources
						} catch (Exception e) {
							
						}
					}
		
				
			}catch (Exception e) {
				System.out.println(e.toString());
			}
		}
		
		System.out.println("stop running");
	}
	
}
