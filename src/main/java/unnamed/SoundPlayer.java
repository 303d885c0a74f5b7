/*
 * Wraps one AudioClip per sound path, indexed in parallel with paths, typeIndex and enabled. Every
 * method checks enabled[idx] first, and the clip array exists only when AudioClip reports support,
 * so disabled entries never touch it.
 */
package unnamed;

import com.samsung.util.AudioClip;

public final class SoundPlayer
{
    private static final int[] typeIds =
    {
        1
    };

    private String[] paths;
    private int[] typeIndex;
    private boolean[] enabled;

    private int count;
    private AudioClip[] clips;

    public SoundPlayer(String[] paths, int[] typeIndex, boolean[] enabled)
    {
        this.paths = paths;
        this.typeIndex = typeIndex;
        this.enabled = enabled;
        this.count = this.paths.length;

        if (AudioClip.isSupported())
        {
            this.clips = new AudioClip[this.count];
        }
        else
        {
            for (int i = 0; i < this.count; i++)
            {
                // Writes into the array the caller passed, so the caller sees these flags cleared.
                this.enabled[i] = false;
            }
        }
    }

    /**
     * Replaces any earlier clip for the index, and returns true whether or not a clip was made.
     */
    public final boolean loadClip(int idx)
    {
        if (this.enabled[idx])
        {
            if (this.clips[idx] != null)
            {
                this.unload(idx);
            }

            // typeIndex[idx] selects an entry of typeIds, so it must be 0 here.
            this.clips[idx] = new AudioClip(typeIds[this.typeIndex[idx]], this.paths[idx]);
        }

        return true;
    }

    public final void play(int idx, int loop)
    {
        if (this.enabled[idx])
        {
            // A loop count of 0 is played once.
            if (loop == 0)
            {
                loop = 1;
            }

            this.clips[idx].play(loop, 5);
        }
    }

    public final void stop(int idx)
    {
        if (this.enabled[idx])
        {
            this.clips[idx].stop();
        }
    }

    public final void unload(int idx)
    {
        if (this.enabled[idx])
        {
            this.stop(idx);
            this.clips[idx] = null;
        }
    }

    public static final int typeOf(String type)
    {
        if ("mmf".equals(type))
        {
            return 0;
        }

        return -1;
    }
}
