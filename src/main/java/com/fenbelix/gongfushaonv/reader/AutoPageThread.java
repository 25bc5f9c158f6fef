/*
 * Runs one background loop that animates the reader's page: fling deceleration, page-turn scrolls,
 * timed auto-reading and a minute clock shown in the view. A four-value state field picks what
 * each pass of about 60 ms does. Callers change it through setState, prepareScroll, finishPending
 * and stop, and the loop drops back to STATE_IDLE itself when a motion ends. prepareScroll works
 * out a scroll distance and, in movie mode, splits it into steps that the loop applies one per
 * pass. The loop holds PageView.lock for its whole life, keeping it while it sleeps and while it
 * waits up to 5 s on this object.
 */
package com.fenbelix.gongfushaonv.reader;

import java.util.Calendar;

public final class AutoPageThread implements Runnable
{
	final PageView readerView;
    /**
     * Starts at 0, the value of STATE_FLING, so the loop runs the fling branch until a caller sets
     * another state.
     */
    private int     state;
    /**
     * Scroll amounts for one movie page turn, read from index 11 down to 0; allocated on first use
     * in prepareScroll.
     */
    private int[]   steps;
    /**
     * Next step to apply; -1 means none are left, which the loop takes as the end of the turn.
     */
    private int     stepIndex;
    /**
     * Cleared by stop so the loop exits after its current pass.
     */
    private boolean running;
    /**
     * Milliseconds until the next timed page turn in auto-read mode 1, counted down by every pass
     * and every idle wait.
     */
    public  long    remainingTime;
    /**
     * True only while the loop is inside wait(5000), which tells setState that a notify is needed.
     */
    private boolean waiting;
    
	public AutoPageThread(PageView readerView)
	{
		this.readerView = readerView;
		running = true;
		stepIndex = -1;
		waiting = false;
	}
	
    /**
     * Wakes the run loop out of its 5 s wait so the new state takes effect at once; notify only
     * happens while that wait is in progress. The wait is on this object, which the run loop holds
     * only while it waits, so the caller never waits for the loop.
     */
    public final void setState(int state)
    {
        this.state = state;
        if(waiting)
        {
        	synchronized(this)
        	{
	            try 
	            {
	            	notify();
	            } 
	            catch(Exception e) {}	            
        	}
        }
    }
    
    public final void prepareScroll(boolean forward)
    {
        // While a fling is moving, the call does nothing at all, not even change state.
        if(readerView.flingVelocity == 0)
        {
	        if(forward)
	        {
	        	int height = readerView.pageLayout.pageBounds.height();
	        	// A forward turn moves one page less one line, so the last visible line stays on
	        	// screen.
	        	scrollOffset = height - readerView.pageLayout.lineHeight;            
	            // Shortens the scroll so the line crossing the top edge lands whole. E.g. height
	            // 800, lineHeight 40, scrollOffset 15, fontBottom 5: 760 minus (775 % 40 - 5) gives 750,
	            // and highlightIndex is (750 + 15) / 40 = 19.
	            scrollOffset -= (scrollOffset + (int)readerView.pageLayout.scrollOffset) % readerView.pageLayout.lineHeight
	                    - readerView.pageLayout.fontBottom;
	            readerView.highlightIndex = (int)(scrollOffset + readerView.pageLayout.scrollOffset) / readerView.pageLayout.lineHeight;
	        } 
	        else
	        {
	            // The backward distance is negative: the whole lines in the page, less one. E.g.
	            // height 810, lineHeight 40: 40 - 810 + 10 gives -760, nineteen lines.
	            scrollOffset = readerView.pageLayout.lineHeight - readerView.pageLayout.pageBounds.height()
	                    + readerView.pageLayout.pageBounds.height() % readerView.pageLayout.lineHeight;
	            readerView.highlightIndex = (int)readerView.pageLayout.scrollOffset / readerView.pageLayout.lineHeight;
	        }
	        
	        if(readerView.settings.scrollMovie) 
	        {
	            // Split the scroll into twelve steps: three small lead-in steps, then nine even ones
	            if (steps == null) steps = new int[12];
	            if (forward) 
	            {
	                // The 6 taken off here is paid back by steps 0 to 2 (1 + 2 + 3), so the twelve
	                // steps add up to the full distance.
	                scrollOffset -= 6;
	                steps[2] = 3;
	                steps[1] = 2;
	                steps[0] = 1;
	            } 
	            else 
	            {
	            	scrollOffset += 6;
	            	steps[2] = -3;
	            	steps[1] = -2;
	            	steps[0] = -1;
	            }
	            // The loop applies steps from index 11 down, so the nine even steps come first and
	            // 3, 2, 1 come last. E.g. 750 becomes 744, and 744 / 9 gives 82 remainder 6: 82
	            // eight times, then 88, then 3, 2, 1.
	            steps[3] = scrollOffset / 9;
	            steps[4] = steps[3];
	            steps[5] = steps[3];
	            steps[6] = steps[3];
	            steps[7] = steps[3];
	            steps[8] = steps[3];
	            steps[9] = steps[3];
	            steps[10] = steps[3];
	            // Java's division and remainder both truncate toward zero, so a backward -754
	            // gives -83 with remainder -7, and step 11 is -90; the sum still matches.
	            steps[11] = steps[3] + scrollOffset % 9;
	            stepIndex = 11;	            
	            running = true;
	        }
	        
	        readerView.postInvalidate();
	        // The state is switched last, after the steps and highlight are ready, so the loop's
	        // next pass finds them complete.
	        setState(AutoPageThread.STATE_PAGE_TURN);
        }
    }
    
    /**
     * Returns false only when already in STATE_IDLE, and STATE_AUTO_READ returns true
     * unchanged. A highlight scroll still running has its remaining steps applied in one scrollBy;
     * every other state is forced to STATE_IDLE.
     */
    public final boolean finishPending()
    {
    	boolean finished = false;
    	
    	if(this.state != AutoPageThread.STATE_IDLE)
    	{
	    	if(this.state == AutoPageThread.STATE_PAGE_TURN)
	        {
	            if(this.stepIndex > 0)
	            {
	            	// Draining down to index 0 leaves stepIndex at -1, so the loop sees the turn
	            	// as finished.
	            	int shiftAmount = 0;
	            	while(this.stepIndex >= 0) shiftAmount += this.steps[this.stepIndex--];
	                this.readerView.highlightIndex = -1;
	                this.readerView.pageLayout.scroll(shiftAmount);
	                this.readerView.postInvalidate();
	            }
	        }
	        else if(this.state == AutoPageThread.STATE_AUTO_READ)
	        {
	            return true;
	        }
	    	// A fling or a non-movie turn that reaches here is switched to idle without finishing
	    	// its scroll.
	    	this.readerView.checkAutoScrollProgress();
	        this.state = AutoPageThread.STATE_IDLE;
	        finished = true;
    	}
        return finished;
    }
    
    public final void stop()
    {
        this.running = false;
        // ends a wait at once, so the loop lets go of PageView.lock for the next page turner
        setState(this.state);
    }
    
    @Override
    public final void run()
    {
    	// Each start of the loop resets the countdown to the full auto-read interval.
    	remainingTime  = readerView.settings.autoReadTime;
    	// Clock and remainingTime advance by this amount on every pass, whether or not the pass
    	// did any work.
    	final int timeInterval = 60;
    	try
    	{    		
    		// Thread.sleep keeps the monitor; the wait(5000) below is on this object.
    		synchronized(PageView.lock)
    	   	 	{ 
    	    		// Starts above nextMinute so the first idle pass sets the clock text at
    	    		// once.
    	    		long  clock       = 30000;
    	    		// time left until the next full minute, when the clock text must be refreshed
    	    		long  nextMinute  = 0;
    	    		while(running)
    	    		{	    			
    	                // With flingVelocity at zero this branch only redraws, and the state stays
    	                // STATE_FLING.
    	                if(state == AutoPageThread.STATE_FLING)
    	                {
    	                    if(readerView.flingVelocity != 0)
    	                    {
    	                        readerView.pageLayout.scroll(readerView.flingVelocity);
    	                        readerView.flingVelocity += readerView.scrollStep;
    	                        // scrollStep slows the fling against its direction. E.g. velocity
    	                        // 25, scrollStep -10: it scrolls 25, 15, 5, then velocity -5 gives
    	                        // a product of 50 >= 0 and the fling ends; a product of exactly 0
    	                        // ends it too.
    	                        if(readerView.flingVelocity * readerView.scrollStep >= 0 || readerView.finishPrompted)
    	                        {
    	                        	readerView.checkAutoScrollProgress();
    	                        	readerView.onFlingEnd();
    	                            state = AutoPageThread.STATE_IDLE;
    	                        }
    	                    }
    	                    readerView.postInvalidate();
    	                }
    	                else if(state == AutoPageThread.STATE_PAGE_TURN)
    	                {
    	                    if(readerView.settings.scrollMovie)
    	                    {
    	                        // One step per pass, so a movie turn takes twelve passes and goes
    	                        // idle on the thirteenth.
    	                        if(stepIndex >= 0)
    	                        {
    	                            readerView.pageLayout.scroll(steps[stepIndex--]);
    	                        } 
    	                        else 
    	                        {
    	                        	readerView.highlightIndex = -1;
    	                            state = AutoPageThread.STATE_IDLE;
    	                        }
    	                    } 
    	                    else 
    	                    {
    	                    	// The jump is made only for a positive highlightIndex; the 200 ms
    	                    	// pauses show the marked line before and after the whole
    	                    	// scrollOffset is applied at once.
    	                    	if(readerView.highlightIndex > 0)
    	                        {
    	                            Thread.sleep(200);
    	                            readerView.pageLayout.scroll(scrollOffset); 
    	                            readerView.postInvalidate(); 
    	                            Thread.sleep(200);
    	                            readerView.highlightIndex = -1;
    	                            Thread.sleep(200);
    	                        }
    	                        state = AutoPageThread.STATE_IDLE;
    	                    }
    	                    readerView.postInvalidate();
    	                }
    	                else if(state == AutoPageThread.STATE_AUTO_READ)
    	                {
    	                    if(readerView.settings.autoRead)
    	                    {
    	                        // Mode 1 turns a page each time remainingTime runs out;
    	                        // prepareScroll switches the state to STATE_PAGE_TURN.
    	                        if(readerView.settings.autoReadMode == 1)
    	                        {
    	                            if(remainingTime <= 0)
    	                            {
    	                                prepareScroll(true);
    	                                remainingTime = readerView.settings.autoReadTime;
    	                            }
    	                        }
    	                        else
    	                        {
    	                            // Other modes scroll steadily by a third of autoReadSpeed each
    	                            // pass, e.g. speed 9 moves 3 per pass.
    	                            readerView.pageLayout.scroll(readerView.settings.autoReadSpeed / 3F);
    	                            readerView.postInvalidate();
    	                        }
    	                    	// Drops to idle for one pass so the clock text refreshes, then
    	                    	// returns to auto-read if content is loaded.
    	                    	if(clock > nextMinute)
    	                    	{
    	                    		state = AutoPageThread.STATE_IDLE;
    	                    	}
    	                    }
    	                    else
    	                    {
    	                    	// Turning auto-read off in the settings ends this state on the
    	                    	// next pass.
    	                    	state = AutoPageThread.STATE_IDLE;
    	                    }
    	                }
    	                else if(state == AutoPageThread.STATE_IDLE)
    	                {
    	                	if(clock > nextMinute)
    	                    {
    	                		Calendar cld   = Calendar.getInstance();
    	    	            	// Milliseconds to the next full minute: at 12:34:20 this is 40000,
    	    	            	// and the clock text refreshes once clock counts past it.
    	    	            	nextMinute     = (60 - cld.get(Calendar.SECOND)) * 1000;    	    	            	
    	    	            	// Prefixing "00" and keeping the last two characters pads to two
    	    	            	// digits: hour 7 gives "007", then "07"; minute 45 gives "45".
    	    	            	String min     = "00" + cld.get(Calendar.MINUTE);
    	    	            	readerView.timeText = "00" + cld.get(Calendar.HOUR_OF_DAY); 
    	    	            	readerView.timeText = readerView.timeText.substring(readerView.timeText.length() - 2) 
    	    	            			+ ":" + min.substring(min.length() - 2);
    	    	            	readerView.postInvalidate();
    	                    	// Restarts the count of time since this refresh.
    	                    	clock  = 0;
    	                    }
    	                	
    	                	// Auto-read resumes only once a page is loaded; otherwise the loop
    	                	// waits up to 5 s.
    	                	if(readerView.settings.autoRead && readerView.pageContent.curPage != null )
		                     state = AutoPageThread.STATE_AUTO_READ;
    	                	else
    	                	{
    	                		try 
        	        			{
        	        				synchronized(this)
        	        				{
        	        					waiting = true;
        	                			wait(5000);
        	                			waiting = false;
        	        				}
        	        			}
        	        			catch(Exception e) {}
    	                		// Both counters advance by the full 5000 even when a notify ended
    	                		// the wait sooner.
    	                		clock += 5000;
    	                		remainingTime -= 5000;
    	                	}
    	                }
    	                clock += timeInterval;
    	                // An interrupt during this sleep is swallowed and the loop goes on. The
    	                // sleeps in the non-movie page turn have no such catch, so an interrupt
    	                // there ends run through the outer catch and releases PageView.lock.
    	                try 
    	                {
    	                	remainingTime -= timeInterval;
    	                	Thread.sleep(timeInterval);
    					} 
    	                catch(Exception e) {}
    	    		}
    	    	}
    		}
    	catch(Exception e) {}
    }
    static final int STATE_AUTO_READ = 3;
    static final int STATE_FLING     = 0;
    static final int STATE_PAGE_TURN = 1;
    static final int STATE_IDLE      = 2;
    /**
     * The non-movie turn applies this distance whole; in movie mode prepareScroll leaves it 6
     * nearer zero, the rest being in steps 0 to 2.
     */
    int scrollOffset;
}
