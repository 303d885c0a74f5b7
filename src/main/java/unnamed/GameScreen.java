package unnamed;

import javax.microedition.lcdui.Graphics;

import ru.lanvetia.lebedka.MIDlet;

/**
 * The game canvas: collects key input and passes updates
 * and painting on to the <code>GameController</code>.
 * Also keeps a link to the MIDlet.
 */

public final class GameScreen extends CommandCanvas {
	
    public MIDlet midlet;
    
	private GameController controller;
	private Gate renderGate;
	private Gate updateGate;

	/** Holds keys pressed during the time between <code>update</code> calls. */
	private int		pressedKeys;
	
	/** Holds keys released during the time between <code>update</code> calls. */
	private int		releasedKeys;
	
	/** Holds current key states. */
	private int		heldKeys;
	
	/** Holds keys pressed & released during the last call to <code>update</code>. */
	private int 	pressedThisFrame;
	private int 	releasedThisFrame;
	
	/** Used for detecting &quot;pseudo-buttons&quot;. */
	private boolean pendingRelease;
	private int 	lastKey;

    public GameScreen( MIDlet midlet ) {
        this.midlet = midlet;
        controller = new GameController( this );

        renderGate   = GameLoop.getSleepGate();
        updateGate   = GameLoop.getFrameGate();        
        pendingRelease = false;
    }
    
    
    /**
     * Records a key press.
     */
    public final synchronized void keyPressed( int keyCode ) {       

		pressedKeys |= KeyConstants.toKeyMask( keyCode );
    }

    /**
     * Ignores key repeats.
     * 
     * @param keyCode
     */
    public final void keyRepeated (int keyCode) {
    }

    /**
     * Records a key release.
     */
    public final synchronized void keyReleased( int keyCode ) {

		releasedKeys |= KeyConstants.toKeyMask( keyCode );
    }
    
    
    /**
     * Updates the display once on each frame.
     * 
     * @param gc
     */

    public final void paint( Graphics gc ) {
		controller.paint( gc );
		renderGate.signal();
    }

    /**
     * Keys collected on the event thread are read and cleared under one lock, so no press is lost
     * in between.
     */
    public final void update( long frameTime ) {
		// keys come from another thread: they are taken and cleared in one step
		synchronized( this ) {
			pressedThisFrame = pressedKeys;
			releasedThisFrame = releasedKeys;
			// A release wins over a press. A key pressed and released between two updates shows in
			// pressedThisFrame but is not held.
			heldKeys = (heldKeys | pressedThisFrame) & ~releasedThisFrame;
			pressedKeys = releasedKeys = 0;
		}

		controller.update( frameTime );

		// Queuing the release only after the controller has run means a command key normally
		// appears pressed in one update and released in the next.
		synchronized( this ) {
			if( pendingRelease ) {
				keyReleased( lastKey );
				pendingRelease = false;
			}
		}
    }

    /**
     * Stops the frame updates and finishes the round when the app becomes hidden.
     */
    
    public final void hideNotify() {
        Log.debugLog( "hideNotify" );
        // Updates stop before the round is finished.
        updateGate.reset();
		controller.finishRound();		
    }

    /**
     * Resumes the frame updates when the app becomes visible.
     */

    public final void showNotify() {
        Log.debugLog( "showNotify" );
        updateGate.signal();
    }

    /**
     * The argument is tested as a bit mask against KeyConstants.toKeyMask values. The result holds
     * only until the next update.
     */
    public final boolean isKeyPressed( int keyCode ) {		
		if( ( pressedThisFrame & keyCode ) != 0 ) {
			return true;
		}

		return false;
		}

	public final boolean isKeyHeld( int keyCode ) {
        if( ( heldKeys & keyCode ) != 0 ) {
            return true;
		}

		return false;
	}    

    public final void onDestroy() {
        if( controller != null ) {            
           Log.debugLog( "Canvas::onDestroyApp" );
           controller.saveData();
        }
    }

    public final void exit() {
        midlet.destroyApp( false );
    }
    
    /** Simulates a press of <code>key</code>, released on the next update. */
    public final synchronized void onCommand(int key) {
        // An unreleased previous command key is released at once, so it never stays held.
        if( pendingRelease ) {
            keyReleased( lastKey );
        }

        keyPressed( key );
        lastKey = key;
        pendingRelease = true;
    }
}
