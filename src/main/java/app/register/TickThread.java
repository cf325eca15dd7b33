/*
 * Background thread that wakes every 500 ms, counts ticks and adds one to seconds on every second
 * tick; another thread stops it with waitForStop, which clears running and then polls every 100 ms
 * until run sets stopped as it exits.
 */
package app.register;

import android.os.Handler;

import com.brarevio.neptune15.app.AppClass;

//=============================================================================
public class TickThread extends Thread
{
	public AppClass app = null;
	public Handler handler = null;
	public volatile boolean running = false;
	public volatile boolean stopped = false;
	public int intervalMs = 500;
	public int tickCount = 0;
	/**
	 * Computed once from intervalMs when the object is built (1000 / 500 = 2); a later change to
	 * intervalMs does not update it.
	 */
	public int ticksPerSecond = (1000 / this.intervalMs);
	public int seconds = 0;

	//-------------------------------------------------------------------------
	public TickThread(AppClass app, Handler handler)
	{
		this.app = app;
		this.handler = handler;
	}
	
	//-------------------------------------------------------------------------
	public void waitForStop()
	{
		// Only run sets stopped, so this must be called after the thread has started, or the loop
		// never ends.
		this.stopped = false;
		this.running = false;
		while(!this.stopped)
		{
			try
			{
				Thread.sleep(100);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	//-------------------------------------------------------------------------
	@Override
	public void run()
	{
		this.running = true;
		while(this.running)
		{
			try
			{
				Thread.sleep(this.intervalMs);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
			this.tickCount++;
			if(this.tickCount % this.ticksPerSecond == 0)
			{
				this.seconds++;
			}
			// 1000 is a multiple of 2, so after the wrap to 0 seconds still grows on every second
			// tick.
			if(this.tickCount >= 1000) // loop limit
				this.tickCount = 0;
		}
		this.stopped = true;
		super.run();
	}

}
