/*
 * Static error and debug output, set up once by init.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Log
{
    private static boolean debug = false;
    private static MIDlet midlet = null;
    private static int timeout;

    private Log()
    {
    }

    public static final void init(MIDlet midlet, boolean debug, int timeout)
    {
        Log.midlet = midlet;
        Log.debug = debug;
        Log.timeout = timeout;
    }

    /**
     * Debug mode prints and returns; otherwise an Alert titled Error! shows the message for
     * timeout on the MIDlet's display, and with no MIDlet the message is thrown as a
     * RuntimeException.
     */
    public static final void error(String strerr)
    {
        if (debug)
        {
            System.out.println(strerr);
            return;
        }
        if (midlet != null)
        {
            Alert alert;
            (alert = new Alert("Error!", strerr, null, null)).setTimeout(timeout);
            Display display = Display.getDisplay(midlet);
            display.setCurrent(alert);
            return;
        }

        throw new RuntimeException(strerr);
    }

    /**
     * Prints only in debug mode.
     */
    public static final void debugLog(String str)
    {
        if (debug)
        {
            System.out.println(str);
        }
    }
}
