/*
 * Runs the application's top-level state machine and its saved data. update and paint both switch
 * on the static state byte: 0 loads the logo, 1 shows it, and 2 loads strings, fonts, the engine,
 * saved data and the menu, then ends in -1, where only the menu runs. State 7 opens targetScreen
 * and moves to 4, and 6 moves to 5, where the engine updates and renders. Settings, the ten-entry
 * score table and the saved level and score live in record 1 of a record store, and the engine's
 * own state lives in a separate record whose id is kept in recordId.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameController
{
    public static String defaultName = "";
    public static String statusText = "";
    /**
     * Id of the record that holds the engine state; written to and read back from record 1, and
     * set in saveTrack to 2 or to the id that addRecord returns.
     */
    private static int recordId;
    /**
     * Shared with the static hasProgress and with game; update sets it at most once per call, so a
     * change made by showScreen, startNewGame or resume takes effect on the next update.
     */
    public static byte state;
    private int elapsedTime;
    private Image transitionImage;
    public Image logoImage;
    public static GameEngine game;
    public MenuScreen menu;
    /**
     * Menu id that the state-7 branch of update applies.
     */
    public int targetScreen;
    private GameScreen canvas;
    public boolean soundEnabled;
    public boolean musicEnabled;
    /**
     * Ten scores kept in descending order by sortScores, parallel with names; they are allocated
     * in state 2 before loadData fills them.
     */
    public int[] scores;
    public String[] names;

    public GameController(GameScreen canvas)
    {
        Crc32.initCrcTable();
        recordId = 0;
        this.canvas = canvas;
        state = 0;
        this.musicEnabled = false;
    }

    public final void update(long time)
    {
        switch (state)
        {
            case 0:
                this.elapsedTime = 0;
                try
                {
                    this.logoImage = Image.createImage("/logo.png");
                }
                catch (Exception e)
                {
                    Log.error("Error loading logo!");
                }
                // Moving to 1 lets the next paint draw the logo, and the loading in state 2 starts
                // only after one more update.
                state = 1;
                break;
            case 1:
                state = 2;
                break;
            case 2:
                this.elapsedTime = (int)(this.elapsedTime + time);
                this.scores = new int[10];
                this.names = new String[10];
                for (int i = 0; i < 10; i++)
                {
                    this.scores[i] = 0;
                    this.names[i] = "";
                }
                try
                {
                    // Strings must load before the first font, whose character set is taken from
                    // strings[90].
                    StringTable.load("/lang/ru.lng");
                }
                catch (Exception e)
                {
                    Log.error("Error loading lng : " + e);
                }
                try
                {
                    MenuScreen.textPainter = new ImageFont("/font1.fnt", 4, 1, StringTable.strings[90]);
                    MenuScreen.smallTextPainter = new ImageFont("/nFont.fnt", 4, 1, "0123456789-");
                }
                catch (Exception e)
                {
                    Log.error("Error loading ImageFont - " + e);
                }
                // The engine is created before loadData because loadData writes game.savedLevel
                // and game.savedScore, and the score arrays above must already exist for it.
                game = new GameEngine(this, this.canvas);
                this.loadData();
                this.menu = new MenuScreen(this, this.canvas);
                game.loadResources();
                this.menu.setMenu(15);
                state = -1;
                break;
            case 3:
                this.elapsedTime = (int)(this.elapsedTime + time);
                // Any update with positive time leaves this state, and setMenu(0) runs on every
                // call here, including the one that switches to 4.
                if (this.elapsedTime >= 1)
                {
                    this.transitionImage = null;
                    state = 4;
                }
                this.menu.setMenu(0);
                break;
            case 4:
                this.menu.update(time);
                break;
            case 5:
                game.update(time);
                break;
            case 7:
                // Applies the screen chosen by showScreen here, inside update, and returns to the
                // normal menu state.
                this.menu.setMenu(this.targetScreen);
                state = 4;
                break;
            case -1:
                this.menu.update(time);
                break;
            default:
                break;
            // A one-tick step set by startNewGame and resume; paint draws nothing for it.
            case 6:
                state = 5;
                break;
            case 8:
                break;
        }
    }

    public final void paint(Graphics g)
    {
        switch (state)
        {
            case 0:
                g.setColor(0);
                // Clears the 128 by 140 screen to black before the logo loads.
                g.fillRect(0, 0, 128, 140);
                break;
            case 1:
                if (this.logoImage != null)
                {
                    // The shift binds after the subtraction, so y is (140 - h) / 2; with anchor 17
                    // (HCENTER | TOP) a 40-pixel logo sits at 64, 50. The reference is dropped
                    // after one draw.
                    g.drawImage(this.logoImage, 64, 140 - this.logoImage.getHeight() >> 1, 17);
                    this.logoImage = null;
                }
                break;
            case 2:
            case 3:
                if (this.transitionImage != null)
                {
                    // Anchor 20 is TOP | LEFT; the image is drawn once and then released.
                    g.drawImage(this.transitionImage, 0, 0, 20);
                    this.transitionImage = null;
                }
                break;
            case 4:
                this.menu.paint(g);
                break;
            case 5:
                game.render(g);
                break;
            case 8:
                // White screen with strings[10] at 64, 70 and anchor 33 (HCENTER | BOTTOM); update
                // itself never leaves state 8.
                g.setColor(16777215);
                g.fillRect(0, 0, 128, 140);
                g.setFont(MediaResources.font);
                g.setColor(0);
                g.drawString(StringTable.strings[10], 64, 70, 33);
                break;
            default:
                break;
            case -1:
                this.menu.paint(g);
                break;
        }
    }

    public final void exit()
    {
        this.canvas.exit();
    }

    public final void startNewGame(boolean showMenu)
    {
        // Starts at level 0 and goes through state 6, so the engine runs from the update after the
        // next one.
        game.startLevel(0);
        state = 6;
    }

    public final void resume()
    {
        // Restarts the level only when the engine has no active round, so an active round
        // continues where it stopped.
        if (!game.active)
        {
            game.restartLevel();
        }
        state = 6;
    }

    public final void showScreen(int screenId)
    {
        // Brings the canvas back if another displayable, such as the error Alert that Log shows,
        // is current.
        if (Display.getDisplay(this.canvas.midlet).getCurrent() != this.canvas)
            Display.getDisplay(this.canvas.midlet).setCurrent(this.canvas);
        state = 7;
        this.targetScreen = screenId;
    }

    /**
     * Writes the engine state only while a round is active, and skips the write when writeState
     * returns false.
     */
    private void saveTrack()
    {
        if (game == null)
        {
            return;
        }
        if (game.active)
        {
            try
            {
                RecordStore store;
                if ((store = RecordStore.openRecordStore("LEBEDKAStorage", true)) != null)
                {
                    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                    DataOutputStream output = new DataOutputStream(byteOut);
                    if (game.writeState(output))
                    {
                        byte[] data = byteOut.toByteArray();
                        try
                        {
                            // setRecord throws when record 2 does not exist yet; the fallback adds
                            // a record and keeps its id instead.
                            store.setRecord(2, data, 0, data.length);
                            recordId = 2;
                        }
                        catch (Exception e)
                        {
                            recordId = store.addRecord(data, 0, data.length);
                        }
                    }
                    Log.debugLog("engine storage is: " + recordId);
                    store.closeRecordStore();
                }
            }
            catch (Exception e)
            {
                Log.error("saveGameTrack() : " + e);
            }
        }
    }

    /**
     * Record layout, which loadData reads back in the same order: sound flag, music flag,
     * recordId, ten name and score pairs, saved level, saved score.
     */
    public final void saveData()
    {
        try
        {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("LEBEDKAStorage", true)) != null)
            {
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream output;
                (output = new DataOutputStream(byteOut)).writeBoolean(this.soundEnabled);
                output.writeBoolean(this.musicEnabled);
                output.writeInt(recordId);
                for (int i = 0; i < 10; i++)
                {
                    output.writeUTF(this.names[i]);
                    output.writeInt(this.scores[i]);
                }
                output.writeInt(game.savedLevel);
                output.writeInt(game.savedScore);
                byte[] data = byteOut.toByteArray();
                // An empty store gets a new record, which is record 1 in a fresh store; otherwise
                // record 1 is overwritten.
                if (store.getNumRecords() == 0)
                {
                    store.addRecord(data, 0, data.length);
                }
                else
                {
                    store.setRecord(1, data, 0, data.length);
                }
                byteOut.close();
                output.close();
                store.closeRecordStore();
            }
        }
        catch (Exception e)
        {
            Log.error("saveGameData() : " + e);
        }
        // The engine state is saved after record 1 is written, so the recordId stored there is the
        // value from before this call.
        this.saveTrack();
    }

    public final void loadData()
    {
        RecordStore store = null;
        try
        {
            if ((store = RecordStore.openRecordStore("LEBEDKAStorage", true)) != null)
            {
                if (store.getNumRecords() > 0)
                {
                    // Reads fields in the exact order saveData writes them; the empty record
                    // created below makes the first read throw and lands in the catch.
                    byte[] data = store.getRecord(1);
                    DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(data));
                    this.soundEnabled = dataIn.readBoolean();
                    this.soundEnabled = false;
                    this.musicEnabled = dataIn.readBoolean();
                    this.soundEnabled = this.musicEnabled;
                    recordId = dataIn.readInt();
                    for (int i = 0; i < 10; i++)
                    {
                        this.names[i] = dataIn.readUTF();
                        this.scores[i] = dataIn.readInt();
                    }
                    game.savedLevel = dataIn.readInt();
                    game.savedScore = dataIn.readInt();
                    store.closeRecordStore();
                }
                else
                {
                    // Creates an empty record 1 so that later saveData calls take the setRecord
                    // path.
                    store.addRecord(null, 0, 0);
                    store.closeRecordStore();
                }
            }
        }
        catch (Exception e)
        {
            Log.error("loadGameData() : " + e);
            try
            {
                if (store != null)
                {
                    store.closeRecordStore(); // an unreadable record left it open
                }
            }
            catch (Exception closeError)
            {
            }
            // Rewrites record 1 from the values held in memory, which are the state-2 defaults
            // when nothing was read.
            this.saveData();
        }
    }

    public final void finishRound()
    {
        // Saves first, and leaves for menu screen 0 only when the engine was the running state.
        this.saveData();
        if (state == 5)
        {
            this.showScreen(0);
        }
    }

    /**
     * Needs game to be set by state 2 of update; true while a round is active or a level was
     * saved.
     */
    public static final boolean hasProgress()
    {
        return game.active || game.savedLevel != 0;
    }

    private void swap(int a, int b)
    {
        int tempScore = this.scores[a];
        String tempName = this.names[a];
        this.scores[a] = this.scores[b];
        this.names[a] = this.names[b];
        this.scores[b] = tempScore;
        this.names[b] = tempName;
    }

    /**
     * Exchange sort into descending order: for each slot i, every later larger score is swapped
     * into it.
     */
    private void sortScores()
    {
        for (int i = 0; i < 9; i++)
        {
            for (int j = i + 1; j < 10; j++)
            {
                if (this.scores[j] > this.scores[i])
                {
                    this.swap(j, i);
                }
            }
        }
    }

    public final boolean isHighScore(int score)
    {
        // Strictly greater, so a score equal to the tenth entry does not qualify; with scores[9] =
        // 30, a score of 30 gives false and 31 gives true.
        if (score > this.scores[9])
        {
            return true;
        }
        return false;
    }

    // returns the place (from 1) that the new entry takes, behind the equal scores already there
    public final int addScore(int score)
    {
        // Example: scores 50, 40, 40, 30 and a new 40 give rank 1 + 3 = 4. Only the first nine
        // slots count, because slot 9 is overwritten next.
        int rank = 1;
        for (int i = 0; i < 9; i++)
        {
            if (this.scores[i] >= score)
            {
                rank++;
            }
        }
        this.scores[9] = score;
        this.names[9] = defaultName;
        this.sortScores();
        return rank;
    }
}
