package unnamed;

/**
 * <code>GameLoop</code> is the thread that updates and
 * repaints the game at a fixed frame time.
 */
public final class GameLoop extends Thread {
    private GameScreen game;
    private static final Gate sleepGate = new Gate( false );
    private final static Gate frameGate = new Gate( false );
	private long elapsed;	
	private long lastFrameTime;
    

    public GameLoop( GameScreen game ) {
        this.game = game;
    }

    public final void run() {

		while( true ) {

	// wait frame
			frameGate.await();
            
			long frameTime = System.currentTimeMillis();
			elapsed = frameTime - lastFrameTime;
	
			if( elapsed >= 40L ) {

				lastFrameTime = frameTime;
	
		// NORMAL UPDATE AND DRAW
	
		// update
				game.update( elapsed );
				frameGate.await();
	
		// close render gate
				sleepGate.reset();
                
		// draw
				game.repaint();
                
		// wait draw to complete befor next frame
				sleepGate.await();
	        
			} else {
		// NORMAL SLEEP
	        
				try {
                    sleepGate.awaitTimeout( 40L - elapsed );
				} catch( Exception e ) {
					 Log.error( "Thread waitTimeForce : " + e );
				}
	        }
		}
	}
    
	public final static Gate getSleepGate() {
		return sleepGate;
	}
    public final static Gate getFrameGate() {    
        return frameGate;
    }    
}
