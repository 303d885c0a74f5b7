/*
 * Sends a text message through the Samsung SMS classes on a new thread, then calls selectFirst on
 * the MenuAction once SMS.send returns, or selectSecond when SMS is unsupported.
 */
package unnamed;

import com.samsung.util.SM;
import com.samsung.util.SMS;

public final class SmsSender
{
    public static final void sendSms(final MenuAction opt, final String text, final String number)
    {
        // sendSms returns at once, and the MenuAction callback runs later on this thread.
        Thread t = new Thread() {
                public final void run()
                {
                    if (SMS.isSupported())
                    {
                        SM sm;

                        (sm = new SM()).setData(text);
                        sm.setDestAddress(number);
                        SMS.send(sm);

                        opt.selectFirst();
                        return;
                    }
                    opt.selectSecond();
                }
            };

        t.start();
    }
} /* End of SmsSender class */
