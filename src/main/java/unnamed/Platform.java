package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * <code>Platform</code> reports platform features.
 */

public final class Platform {

	/**
	 * @return the API level; always 2.
	 */
	 
	public static final int getApiLevel (MIDlet midlet, String prefix) {
		return 2;
	}

	/**
	 * @return whether the code is running on an emulator; always false.
	 */
    
	public static final boolean isEmulator() {
		return false;		
	}

}
