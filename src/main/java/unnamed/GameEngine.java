/*
 * Runs a round-based drop-and-catch game on a 128x140 area. A hand hangs on a line from a fixed
 * pivot and swings back and forth. On a key press it extends until it meets a moving figure or
 * leaves the screen, then reels back and scores what it carries. loadResources must run first,
 * because every image array and sprite is built there. startLevel or restartLevel then picks a
 * level, and setupLevel fills the per-level item tables. The host calls update and render each
 * frame; both dispatch on the byte state, which only update advances. Item positions are kept in
 * half-pixel units and shifted by one to get screen pixels.
 */
package unnamed;

import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine
{

	/**
	 * Supplies the menu icon array, the high-score check and screen switching.
	 */
	private GameController host;

	/**
	 * Polled for keys. Key 4 advances most states, and keys 1 and 2 go to screen 0 from any state.
	 */
	private GameScreen canvas;

	/**
	 * Copied into the second column of several slot tables when loadResources runs. setupLevel
	 * later changes the field but not the tables already filled.
	 */
	private int baseY;

	/**
	 * Angle in steps of 5 that swingHand keeps between 0 and 180.
	 */
	private int swingAngle;

	private boolean swingForward;

	/**
	 * Distance from the pivot to the hand, read by updateHand. 20 is the resting length at which
	 * retraction stops.
	 */
	private int power;

	/**
	 * Static, so the constructor's assignment applies to every instance. It is the per-frame
	 * growth while dropping and the per-frame shrink while retracting empty-handed.
	 */
	private static int powerStep = 4;

	private Image[] handImages;

	private int handX;

	private int handY;

	/**
	 * Static catch radius in pixels, used on both axes by checkCatch. The constructor replaces the
	 * initial 10 with 4.
	 */
	private static int tolerance = 10;

	/**
	 * Screen point the hand's line is drawn to; loadResources sets it to 64,23.
	 */
	public int pivotX;

	public int pivotY;

	/**
	 * Four panel images that drawPanel stacks from the top, with index 3 resting on the bottom
	 * edge.
	 */
	public ImageHolder[] panelParts;

	public boolean active;

	/**
	 * Drives update and render: 0 swinging, 1 dropping, 2 retracting empty, 3 retracting with a
	 * catch, 4 timer reset, 5 level-passed scoreboard, 6 level intro, 7 failed, 8 transient while
	 * a level is set up, 9 game finished, 10 splash after a scored catch.
	 */
	private byte state;

	private int level;

	/**
	 * Running total. Passing a level keeps it, so scoreTarget is compared with the whole game's
	 * total; only startLevel zeroes it.
	 */
	public int score;

	private int scoreTarget;

	/**
	 * Whole seconds left, recomputed by updateTimer and shown in the HUD.
	 */
	private long secondsLeft;

	/**
	 * Milliseconds played in the current level, summed from the update deltas.
	 */
	private long elapsed;

	private long levelTime;

	/**
	 * Length of items, itemKinds and itemSides for the current level.
	 */
	public int itemCount;

	/**
	 * Catches of kinds 0 to 2 still needed. Reaching zero ends the level when the player leaves
	 * the splash state.
	 */
	private int itemsLeft;

	private LayoutSprite[] items;

	/**
	 * Kind of each item, 0 to 9. The kind picks the frames, the entry in pointValues and the
	 * splash.
	 */
	private int[] itemKinds;

	/**
	 * 0 moves the item left and 1 moves it right.
	 */
	private int[] itemSides;

	/**
	 * Points per kind, indexed like itemKinds; several kinds subtract.
	 */
	private int[] pointValues;

	/**
	 * Catches of kinds 0, 1 and 2 made in this level, shown on the scoreboard.
	 */
	private int[] kindCounts;

	/**
	 * One figure for each counted kind, drawn beside the scoreboard lines.
	 */
	private LayoutSprite[] scoreBoardFigures;

	private Image[] hudImages;

	private int scrollSpeed;

	/**
	 * Replacement sprites for kind 0 catches, one per side. After a kind 0 hit, the catcher is
	 * carried and drawn instead of the item.
	 */
	private LayoutSprite[] catchers;

	/**
	 * Indexed by kind. Slot 7 is never filled, but kind 7 catches return to state 0 instead of
	 * state 10, so the splash code never reads that slot.
	 */
	private LayoutSprite[] splashes;

	private Image[] splash0;

	private Image[] splash1;

	private Image[] splash2;

	private Image[] splash3;

	private Image[] splash4;

	private Image[] splash5;

	private Image[] splash6;

	private Image[] girlShortRight;

	private Image[] splash8;

	private Image[] splash9;

	private int[][] splashSlots1;

	private int[][] splashSlots2;

	private int[][] splashSlots3;

	public Image carpetImage;

	/**
	 * Figure at the pivot. Its alternate flag is set while a catch is held, and drawHand uses it
	 * to choose hand frame 0.
	 */
	private AnimatedSprite man;

	public Image[] manImages;

	private int[][] manSlots;

	private int[][] manSlotsSlow;

	private int[][] walkSlots;

	private int[][] walkSlots5;

	private int[][] girl0Slots;

	private int[][] catcherSlots;

	private int[][] canSlots;

	private Image[] girl0Right;

	private Image[] girl0Left;

	private Image[] girl1Right;

	private Image[] girl1Left;

	private Image[] girl2Right;

	private Image[] girl2Left;

	private Image[] eagleRight;

	private Image[] eagleLeft;

	private Image[] mentRight;

	private Image[] mentLeft;

	private Image[] dogRight;

	private Image[] dogLeft;

	private Image[] babkaRight;

	private Image[] babkaLeft;

	private Image[] canFrames;

	private Image[] kinRight;

	private Image[] kinLeft;

	private Image[] bogatyrRight;

	private Image[] bogatyrLeft;

	private Image[] cGirlRight;

	private Image[] cGirlLeft;

	/**
	 * Index into items of the last catch, -1 until the first one. States 3 and 10 index items with
	 * it, so it must be set before they are entered.
	 */
	private int hitIndex;

	/**
	 * Level and score that restartLevel resumes from. Both are zero after startLevel or a failed
	 * level.
	 */
	public int savedLevel;

	public int savedScore;

	/**
	 * Scratch string reused by the drawing methods.
	 */
	private String text;

	public static Random random = new Random(System.currentTimeMillis());

	/**
	 * Stores the collaborators and defaults. The image arrays and sprites stay null until
	 * loadResources runs.
	 */
	public GameEngine(GameController host, GameScreen canvas)
	{
		savedScore = 0;
		savedLevel = 0;
		hitIndex = -1;
		baseY = 120;
		itemCount = 5;
		this.host = host;
		this.canvas = canvas;
		active = false;
		state = 0;
		// Both static tunables are reset here, which overrides their initializers for the whole
		// class.
		powerStep = 4;
		tolerance = 4; 
	}

	/**
	 * Allocates every frame array and slot table, loads the images, then builds the sprites. A
	 * failing load is only logged and skips the loads after it, but the sprite constructors below
	 * still run with whatever the arrays hold.
	 */
	public final void loadResources()
	{
		// icons[k] shows the figure for item kind k, the same numbering that setupLevel and
		// pointValues use.
		host.menu.icons = new Image[10];
		handImages = new Image[2];
		hudImages = new Image[2];
		girl0Right = new Image[5];
		girl0Left = new Image[5];
		girl1Right = new Image[4];
		girl1Left = new Image[4];
		girl2Right = new Image[4];
		girl2Left = new Image[4];
		eagleRight = new Image[4];
		eagleLeft = new Image[4];
		mentRight = new Image[4];
		mentLeft = new Image[4];
		dogRight = new Image[5];
		dogLeft = new Image[5];
		babkaRight = new Image[4];
		babkaLeft = new Image[4];
		canFrames = new Image[1];
		kinRight = new Image[4];
		kinLeft = new Image[4];
		bogatyrRight = new Image[4];
		bogatyrLeft = new Image[4];
		walkSlots = new int[4][2];
		walkSlots5 = new int[5][2];
		girl0Slots = new int[5][2];
		catcherSlots = new int[4][2];
		canSlots = new int[1][2];
		pointValues = new int[10];
		cGirlRight = new Image[4];
		cGirlLeft = new Image[4];
		kindCounts = new int[3];
		// For example, a kind 1 catch adds 60 and a kind 8 catch removes 150.
		pointValues[0] = 150;
		pointValues[1] = 60;
		pointValues[2] = 30;
		pointValues[3] = -50;
		pointValues[4] = -25;
		pointValues[5] = -15;
		pointValues[6] = -40;
		pointValues[7] = 5;
		pointValues[8] = -150;
		pointValues[9] = 0;
		splashes = new LayoutSprite[10];
		scoreBoardFigures = new LayoutSprite[3];
		catchers = new LayoutSprite[2];
		splash0 = new Image[2];
		splash1 = new Image[2];
		splash2 = new Image[2];
		splash3 = new Image[2];
		splash4 = new Image[2];
		splash5 = new Image[2];
		splash6 = new Image[2];
		girlShortRight = new Image[2];
		splash8 = new Image[2];
		splash9 = new Image[3];
		splashSlots1 = new int[2][2];
		splashSlots2 = new int[2][2];
		splashSlots3 = new int[3][2];
		manImages = new Image[3];
		manSlots = new int[3][2];
		manSlotsSlow = new int[3][2];
		try
		{
			hudImages[0] = Image.createImage("/gfx/flag.png");
			hudImages[1] = Image.createImage("/gfx/clocks.png");
			host.menu.icons[0] = Image.createImage("/gfx/c_girl_0r_0.png");
			host.menu.icons[1] = Image.createImage("/gfx/girl_1r_3.png");
			host.menu.icons[2] = Image.createImage("/gfx/girl_2r_1.png");
			host.menu.icons[3] = Image.createImage("/gfx/eagle_3r_02.png");
			host.menu.icons[4] = Image.createImage("/gfx/ment_4r_01.png");
			host.menu.icons[5] = Image.createImage("/gfx/dog_5r_04.png");
			host.menu.icons[6] = Image.createImage("/gfx/babka_6r_01.png");
			host.menu.icons[7] = Image.createImage("/gfx/can.png");
			host.menu.icons[8] = Image.createImage("/gfx/kin_8r_01.png");
			host.menu.icons[9] = Image.createImage("/gfx/bogatyr_9r_01.png");
			// Each slot row holds a frame index and a second value. The walk tables get baseY, and
			// the catcher table gets 750.
			for(int i = 0; i < 4; i++)
			{
				girl1Right[i] = Image.createImage((new StringBuffer("/gfx/girl_1r_")).append(i).append(".png").toString());
				girl1Left[i] = Image.createImage((new StringBuffer("/gfx/girl_1l_")).append(i).append(".png").toString());
				girl2Right[i] = Image.createImage((new StringBuffer("/gfx/girl_2r_")).append(i).append(".png").toString());
				girl2Left[i] = Image.createImage((new StringBuffer("/gfx/girl_2l_")).append(i).append(".png").toString());
				// These file names are numbered from 1, so frame i loads file i + 1. The girl and
				// c_girl sets number from 0.
				eagleRight[i] = Image.createImage((new StringBuffer("/gfx/eagle_3r_0")).append(i + 1).append(".png").toString());
				eagleLeft[i] = Image.createImage((new StringBuffer("/gfx/eagle_3l_0")).append(i + 1).append(".png").toString());
				mentRight[i] = Image.createImage((new StringBuffer("/gfx/ment_4r_0")).append(i + 1).append(".png").toString());
				mentLeft[i] = Image.createImage((new StringBuffer("/gfx/ment_4l_0")).append(i + 1).append(".png").toString());
				babkaRight[i] = Image.createImage((new StringBuffer("/gfx/babka_6r_0")).append(i + 1).append(".png").toString());
				babkaLeft[i] = Image.createImage((new StringBuffer("/gfx/babka_6l_")).append(i + 1).append(".png").toString());
				kinRight[i] = Image.createImage((new StringBuffer("/gfx/kin_8r_0")).append(i + 1).append(".png").toString());
				kinLeft[i] = Image.createImage((new StringBuffer("/gfx/kin_8l_0")).append(i + 1).append(".png").toString());
				bogatyrRight[i] = Image.createImage((new StringBuffer("/gfx/bogatyr_9r_0")).append(i + 1).append(".png").toString());
				bogatyrLeft[i] = Image.createImage((new StringBuffer("/gfx/bogatyr_9l_0")).append(i + 1).append(".png").toString());
				cGirlRight[i] = Image.createImage((new StringBuffer("/gfx/c_girl_0r_")).append(i).append(".png").toString());
				cGirlLeft[i] = Image.createImage((new StringBuffer("/gfx/c_girl_0l_")).append(i).append(".png").toString());
				walkSlots[i][0] = i;
				walkSlots[i][1] = baseY;
				catcherSlots[i][0] = i;
				catcherSlots[i][1] = 750;
			}

			for(int i = 0; i < 5; i++)
			{
				dogRight[i] = Image.createImage((new StringBuffer("/gfx/dog_5r_0")).append(i + 1).append(".png").toString());
				dogLeft[i] = Image.createImage((new StringBuffer("/gfx/dog_5l_0")).append(i + 1).append(".png").toString());
				girl0Right[i] = Image.createImage((new StringBuffer("/gfx/girl_0r_")).append(i).append(".png").toString());
				girl0Left[i] = Image.createImage((new StringBuffer("/gfx/girl_0l_")).append(i).append(".png").toString());
				walkSlots5[i][0] = i;
				walkSlots5[i][1] = baseY;
				girl0Slots[i][0] = i;
			}

			// Frame 0 of the kind 0 walk gets 1500 instead of baseY.
			girl0Slots[0][1] = 1500;
			girl0Slots[1][1] = baseY;
			girl0Slots[2][1] = baseY;
			girl0Slots[3][1] = baseY;
			girl0Slots[4][1] = baseY;
			canSlots[0][0] = 0;
			canSlots[0][1] = baseY;
			canFrames[0] = Image.createImage("/gfx/can.png");
			for(int i = 0; i < 2; i++)
			{
				splash0[i] = Image.createImage((new StringBuffer("/gfx/ffck_0_0")).append(i + 1).append(".png").toString());
				splash1[i] = Image.createImage((new StringBuffer("/gfx/ffck_1_0")).append(i + 1).append(".png").toString());
				splash2[i] = Image.createImage((new StringBuffer("/gfx/ffck_2_0")).append(i + 1).append(".png").toString());
				girlShortRight[i] = Image.createImage((new StringBuffer("/gfx/girl_0r_")).append(i).append(".png").toString());
				splashSlots1[i][0] = i;
				splashSlots1[i][1] = baseY;
			}

			for(int i = 0; i < 2; i++)
			{
				splash3[i] = Image.createImage((new StringBuffer("/gfx/ffck_3_0")).append(i + 1).append(".png").toString());
				splash4[i] = Image.createImage((new StringBuffer("/gfx/ffck_4_0")).append(i + 1).append(".png").toString());
				splash5[i] = Image.createImage((new StringBuffer("/gfx/ffck_5_0")).append(i + 1).append(".png").toString());
				splash6[i] = Image.createImage((new StringBuffer("/gfx/ffck_6_0")).append(i + 1).append(".png").toString());
				splash8[i] = Image.createImage((new StringBuffer("/gfx/ffck_8_0")).append(i + 1).append(".png").toString());
				splashSlots2[i][0] = i;
				splashSlots2[i][1] = baseY;
			}

			for(int i = 0; i < 3; i++)
			{
				splash9[i] = Image.createImage((new StringBuffer("/gfx/ffck_9_0")).append(i + 1).append(".png").toString());
				splashSlots3[i][0] = i;
				splashSlots3[i][1] = baseY;
			}

			handImages[0] = Image.createImage("/gfx/hand_0.png");
			handImages[1] = Image.createImage("/gfx/hand_1.png");
			// Ids 0 to 3 become panelParts in this order, which drawPanel relies on.
			PanelBuilder panel = new PanelBuilder();
			panel.addId(0);
			panel.addId(1);
			panel.addId(2);
			panel.addId(3);
			panelParts = panel.loadImages();
			for(int i = 0; i < 3; i++)
			{
				manImages[i] = Image.createImage((new StringBuffer("/gfx/man_")).append(i).append(".png").toString());
				manSlots[i][0] = i;
				manSlots[i][1] = baseY;
				manSlotsSlow[i][0] = i;
				manSlotsSlow[i][1] = 750;
			}

			carpetImage = Image.createImage("/gfx/carpet.png");
		}
		catch(Exception e)
		{
			Log.debugLog((new StringBuffer("Engine::uploadResources = ")).append(e).toString());
		}
		// Set after the try, so the pivot is valid even if an image failed to load.
		pivotX = 64;
		pivotY = 23;
		man = new AnimatedSprite(this, manImages, manSlots, manSlotsSlow);
		// The fourth argument is the item index for level items and a negative marker for these
		// other sprites.
		scoreBoardFigures[0] = new LayoutSprite(this, cGirlRight, walkSlots, -1, 1, 0);
		scoreBoardFigures[1] = new LayoutSprite(this, girl1Right, walkSlots, -1, 1, 1);
		scoreBoardFigures[2] = new LayoutSprite(this, girl2Right, walkSlots, -1, 1, 2);
		MenuScreen.splashScreen = new LayoutSprite(this, girl2Right, walkSlots, -3, 1, 2);
		MenuScreen.backgroundLayer = new LayoutSprite(this, girl2Right, walkSlots, -3, 1, 2);
		// Index 0 uses left frames and index 1 right frames, matching itemSides, so
		// catchers[item.side] faces the same way as the item.
		catchers[0] = new LayoutSprite(this, cGirlLeft, catcherSlots, -1, 0, 0);
		catchers[1] = new LayoutSprite(this, cGirlRight, catcherSlots, -1, 1, 0);
		// Splash slot k belongs to item kind k; slot 7 is left empty.
		splashes[0] = new LayoutSprite(this, splash0, splashSlots1, -2, 1, 0);
		splashes[1] = new LayoutSprite(this, splash1, splashSlots1, -2, 1, 1);
		splashes[2] = new LayoutSprite(this, splash2, splashSlots1, -2, 1, 2);
		splashes[3] = new LayoutSprite(this, splash3, splashSlots2, -2, 1, 3);
		splashes[4] = new LayoutSprite(this, splash4, splashSlots2, -2, 1, 4);
		splashes[5] = new LayoutSprite(this, splash5, splashSlots2, -2, 1, 5);
		splashes[6] = new LayoutSprite(this, splash6, splashSlots2, -2, 1, 6);
		splashes[8] = new LayoutSprite(this, splash8, splashSlots2, -2, 1, 8);
		splashes[9] = new LayoutSprite(this, splash9, splashSlots3, -2, 1, 9);
	}

	/**
	 * Begins a game. cont 0 restarts at level 1, and any other value keeps the current level.
	 * Score is zeroed either way, and the method ends in the intro state 6 after setupLevel.
	 */
	public final void startLevel(int cont)
	{
		savedScore = 0;
		savedLevel = 0;
		state = 8;
		if(cont == 0)
			level = 1;
		active = true;
		swingAngle = 0;
		swingForward = true;
		power = 20;
		score = 0;
		elapsed = 0L;
		state = 6;
		man.alternate = false;
		setupLevel();
	}

	/**
	 * Resumes from savedLevel and savedScore as left by the last passed level. State stays 8 while
	 * setupLevel runs and becomes 6 afterwards.
	 */
	public final void restartLevel()
	{
		state = 8;
		level = savedLevel;
		score = savedScore;
		active = true;
		swingAngle = 0;
		swingForward = true;
		power = 20;
		man.alternate = false;
		setupLevel();
		state = 6;
	}

	/**
	 * Runs when time runs out or the last needed item is delivered. Below the target, it clears
	 * saved progress and enters the failure state 7. Otherwise it advances the level, saves level
	 * and score, resets the swing and sets up the next level behind the scoreboard state 5.
	 * Example: level 2 ends with a total of 250 against 200, so level 3 is built and savedScore
	 * becomes 250.
	 */
	public final void endLevel()
	{
		if(score < scoreTarget)
		{
			savedScore = 0;
			savedLevel = 0;
			state = 7;
		} else
		{
			level++;
			savedLevel = level;
			savedScore = score;
			active = true;
			state = 5;
			swingAngle = 0;
			swingForward = true;
			power = 20;
			// Zeroed so the next level's timer starts fresh; updateTimer then shows the new
			// level's full time.
			elapsed = 0L;
			man.alternate = false;
			setupLevel();
		}
	}

	/**
	 * Sets the item count, time limit, target and item kinds for the level, then builds one sprite
	 * per item. A level with no case keeps the previous values, including itemKinds, so itemCount
	 * and the arrays stay the same length. Levels 5 and 10 have a 20-second limit and a target of
	 * 0.
	 */
	private void setupLevel()
	{
		scrollSpeed = 1;
		switch(level)
		{
		case 3:
			itemCount = 5;
			itemsLeft = 4;
			baseY = 80;
			levelTime = 60000L;
			scoreTarget = 400;
			itemKinds = new int[itemCount];
			itemKinds[0] = 1;
			itemKinds[1] = 1;
			itemKinds[2] = 2;
			itemKinds[3] = 1;
			itemKinds[4] = 4;
			break;

		case 1:
			itemCount = 5;
			itemsLeft = 4;
			baseY = 120;
			levelTime = 60000L;
			scoreTarget = 100;
			itemKinds = new int[itemCount];
			itemKinds[0] = 1;
			itemKinds[1] = 1;
			itemKinds[2] = 6;
			itemKinds[3] = 1;
			itemKinds[4] = 1;
			break;

		case 2:
			itemCount = 5;
			itemsLeft = 3;
			baseY = 80;
			levelTime = 60000L;
			scoreTarget = 200;
			itemKinds = new int[itemCount];
			itemKinds[0] = 1;
			itemKinds[1] = 1;
			itemKinds[2] = 1;
			itemKinds[3] = 4;
			itemKinds[4] = 4;
			break;

		case 4:
			itemCount = 5;
			itemsLeft = 3;
			baseY = 80;
			levelTime = 60000L;
			scoreTarget = 600;
			itemKinds = new int[itemCount];
			itemKinds[0] = 1;
			itemKinds[1] = 1;
			itemKinds[2] = 2;
			itemKinds[3] = 3;
			itemKinds[4] = 4;
			break;

		case 5:
			itemCount = 12;
			itemsLeft = 10;
			baseY = 40;
			levelTime = 20000L;
			scoreTarget = 0;
			itemKinds = new int[itemCount];
			itemKinds[0] = 2;
			itemKinds[1] = 2;
			itemKinds[2] = 7;
			itemKinds[3] = 1;
			itemKinds[4] = 2;
			itemKinds[5] = 2;
			itemKinds[6] = 1;
			itemKinds[7] = 1;
			itemKinds[8] = 2;
			itemKinds[9] = 7;
			itemKinds[10] = 2;
			itemKinds[11] = 2;
			break;

		case 6:
			itemCount = 5;
			itemsLeft = 3;
			baseY = 80;
			levelTime = 60000L;
			scoreTarget = 1000;
			itemKinds = new int[itemCount];
			itemKinds[0] = 0;
			itemKinds[1] = 1;
			itemKinds[2] = 2;
			itemKinds[3] = 3;
			itemKinds[4] = 3;
			break;

		case 7:
			itemCount = 6;
			itemsLeft = 4;
			baseY = 80;
			levelTime = 60000L;
			scoreTarget = 1300;
			itemKinds = new int[itemCount];
			itemKinds[0] = 0;
			itemKinds[1] = 1;
			itemKinds[2] = 2;
			itemKinds[3] = 3;
			itemKinds[4] = 5;
			itemKinds[5] = 0;
			break;

		case 8:
			itemCount = 9;
			itemsLeft = 4;
			baseY = 80;
			levelTime = 60000L;
			scoreTarget = 1600;
			itemKinds = new int[itemCount];
			itemKinds[0] = 0;
			itemKinds[1] = 0;
			itemKinds[2] = 0;
			itemKinds[3] = 0;
			itemKinds[4] = 3;
			itemKinds[5] = 8;
			itemKinds[6] = 3;
			itemKinds[7] = 9;
			itemKinds[8] = 8;
			break;

		case 9:
			itemCount = 9;
			itemsLeft = 4;
			baseY = 80;
			levelTime = 60000L;
			scoreTarget = 1900;
			itemKinds = new int[itemCount];
			itemKinds[0] = 0;
			itemKinds[1] = 1;
			itemKinds[2] = 2;
			itemKinds[3] = 8;
			itemKinds[4] = 9;
			itemKinds[5] = 3;
			itemKinds[6] = 3;
			itemKinds[7] = 5;
			itemKinds[8] = 0;
			break;

		case 10:
			itemCount = 12;
			itemsLeft = 8;
			baseY = 40;
			levelTime = 20000L;
			scoreTarget = 0;
			itemKinds = new int[itemCount];
			itemKinds[0] = 0;
			itemKinds[1] = 0;
			itemKinds[2] = 7;
			itemKinds[3] = 7;
			itemKinds[4] = 2;
			itemKinds[5] = 2;
			itemKinds[6] = 2;
			itemKinds[7] = 2;
			itemKinds[8] = 7;
			itemKinds[9] = 7;
			itemKinds[10] = 0;
			itemKinds[11] = 0;
			break;

		case 11:
			itemCount = 10;
			itemsLeft = 3;
			baseY = 80;
			levelTime = 60000L;
			scoreTarget = 2200;
			itemKinds = new int[itemCount];
			itemKinds[0] = 0;
			itemKinds[1] = 1;
			itemKinds[2] = 2;
			itemKinds[3] = 3;
			itemKinds[4] = 3;
			itemKinds[5] = 8;
			itemKinds[6] = 7;
			itemKinds[7] = 9;
			itemKinds[8] = 8;
			itemKinds[9] = 3;
			break;

		case 12:
			itemCount = 10;
			itemsLeft = 3;
			baseY = 80;
			levelTime = 60000L;
			scoreTarget = 2500;
			itemKinds = new int[itemCount];
			itemKinds[0] = 0;
			itemKinds[1] = 1;
			itemKinds[2] = 2;
			itemKinds[3] = 3;
			itemKinds[4] = 3;
			itemKinds[5] = 8;
			itemKinds[6] = 8;
			itemKinds[7] = 9;
			itemKinds[8] = 7;
			itemKinds[9] = 5;
			break;

		case 200: 
			itemCount = 8;
			itemsLeft = 7;
			baseY = 80;
			levelTime = 40000L;
			scoreTarget = 0;
			itemKinds = new int[itemCount];
			itemKinds[0] = 0;
			itemKinds[1] = 1;
			itemKinds[2] = 2;
			itemKinds[3] = 7;
			itemKinds[4] = 2;
			itemKinds[5] = 2;
			itemKinds[6] = 1;
			itemKinds[7] = 0;
			break;
		}
		// Even indices walk left and odd ones walk right. Example: item 2 of level 1 (kind 6) gets
		// side 0 and the babka left frames.
		itemSides = new int[itemCount];
		items = new LayoutSprite[itemCount];
		for(int i = 0; i < itemCount; i++)
		{
			itemSides[i] = i % 2;
			// Kind 0 figures start at frame i % 5 so they do not animate in step.
			if(itemKinds[i] == 0 && itemSides[i] == 1)
			{
				items[i] = new LayoutSprite(this, girl0Right, girl0Slots, i, 1, itemKinds[i]);
				items[i].frameIndex = i % 5;
			}
			if(itemKinds[i] == 0 && itemSides[i] == 0)
			{
				items[i] = new LayoutSprite(this, girl0Left, girl0Slots, i, 0, itemKinds[i]);
				items[i].frameIndex = i % 5;
			}
			if(itemKinds[i] == 1 && itemSides[i] == 1)
				items[i] = new LayoutSprite(this, girl1Right, walkSlots, i, 1, itemKinds[i]);
			if(itemKinds[i] == 1 && itemSides[i] == 0)
				items[i] = new LayoutSprite(this, girl1Left, walkSlots, i, 0, itemKinds[i]);
			if(itemKinds[i] == 2 && itemSides[i] == 1)
				items[i] = new LayoutSprite(this, girl2Right, walkSlots, i, 1, itemKinds[i]);
			if(itemKinds[i] == 2 && itemSides[i] == 0)
				items[i] = new LayoutSprite(this, girl2Left, walkSlots, i, 0, itemKinds[i]);
			if(itemKinds[i] == 3 && itemSides[i] == 1)
				items[i] = new LayoutSprite(this, eagleRight, walkSlots, i, 1, itemKinds[i]);
			if(itemKinds[i] == 3 && itemSides[i] == 0)
				items[i] = new LayoutSprite(this, eagleLeft, walkSlots, i, 0, itemKinds[i]);
			if(itemKinds[i] == 4 && itemSides[i] == 1)
				items[i] = new LayoutSprite(this, mentRight, walkSlots, i, 1, itemKinds[i]);
			if(itemKinds[i] == 4 && itemSides[i] == 0)
				items[i] = new LayoutSprite(this, mentLeft, walkSlots, i, 0, itemKinds[i]);
			if(itemKinds[i] == 5 && itemSides[i] == 1)
				items[i] = new LayoutSprite(this, dogRight, walkSlots, i, 1, itemKinds[i]);
			if(itemKinds[i] == 5 && itemSides[i] == 0)
				items[i] = new LayoutSprite(this, dogLeft, walkSlots, i, 0, itemKinds[i]);
			if(itemKinds[i] == 6 && itemSides[i] == 1)
				items[i] = new LayoutSprite(this, babkaRight, walkSlots, i, 1, itemKinds[i]);
			if(itemKinds[i] == 6 && itemSides[i] == 0)
				items[i] = new LayoutSprite(this, babkaLeft, walkSlots, i, 0, itemKinds[i]);
			// The can uses one frame and the same table on both sides, and updateItems never moves
			// kind 7.
			if(itemKinds[i] == 7 && itemSides[i] == 1)
				items[i] = new LayoutSprite(this, canFrames, canSlots, i, 1, itemKinds[i]);
			if(itemKinds[i] == 7 && itemSides[i] == 0)
				items[i] = new LayoutSprite(this, canFrames, canSlots, i, 0, itemKinds[i]);
			if(itemKinds[i] == 8 && itemSides[i] == 1)
				items[i] = new LayoutSprite(this, kinRight, walkSlots, i, 1, itemKinds[i]);
			if(itemKinds[i] == 8 && itemSides[i] == 0)
				items[i] = new LayoutSprite(this, kinLeft, walkSlots, i, 0, itemKinds[i]);
			if(itemKinds[i] == 9 && itemSides[i] == 1)
				items[i] = new LayoutSprite(this, bogatyrRight, walkSlots, i, 1, itemKinds[i]);
			if(itemKinds[i] == 9 && itemSides[i] == 0)
				items[i] = new LayoutSprite(this, bogatyrLeft, walkSlots, i, 0, itemKinds[i]);
		}

	}

	/**
	 * Writes nothing to the stream and returns true.
	 */
	public final boolean writeState(DataOutputStream dos)
	{
		return true;
	}

	/**
	 * Tests each live, uncaught item against the hand, and the first match in index order wins.
	 * Horizontally it compares the hand centre with the item centre in pixels; vertically it
	 * compares the item's y with 140 - handY. Both gaps must be under tolerance. Example: handX 50
	 * with a 10-wide hand gives 55, and an item at posX 100 (50 px) that is 12 wide has centre 56,
	 * a gap of 1.
	 */
	private boolean checkCatch()
	{
		for(int i = 0; i < itemCount; i++)
			if(items[i].active && !items[i].finished && Math.abs(handX + handImages[1].getWidth() / 2 - ((items[i].posX >> 1) + items[i].frameWidth / 2)) < tolerance && Math.abs((items[i].posY >> 1) - (140 - handY)) < tolerance)
			{
				if(items[i].kind > 0)
				{
					items[i].finished = true;
					hitIndex = i;
					man.alternate = true;
					return true;
				}
				// A kind 0 catch also moves that side's catcher onto the item, so the catcher is
				// what gets carried and drawn.
				if(items[i].kind == 0)
				{
					items[i].finished = true;
					hitIndex = i;
					man.alternate = true;
					catchers[items[i].side].setPosition(items[i].posX, items[i].posY);
					return true;
				}
			}

		return false;
	}

	private void updateHand()
	{
		// Each offset is power times the table value divided by 1000000. For example, power 40
		// with a table value of 500000 gives 20 pixels.
		long offX = (power * TrigTables.cosine(swingAngle)) / 1000000L;
		long offY = (power * TrigTables.sine(swingAngle)) / 1000000L;
		// handX is the hand's left edge, centred on the offset point. handY is its bottom edge,
		// because every drawImage here uses anchor 36, bottom-left.
		handX = pivotX + (int)offX - handImages[1].getWidth() / 2;
		handY = pivotY + (int)offY + handImages[1].getHeight();
	}

	/**
	 * Turns around within one call at each end. From 175 going forward it reaches 180, flips, and
	 * steps back to 175. From 5 going back it reaches 0 and flips, so 180 is never kept for a
	 * frame.
	 */
	private void swingHand()
	{
		if(swingForward && swingAngle < 180)
			swingAngle += 5;
		if(swingAngle >= 180)
			swingForward = false;
		if(!swingForward && swingAngle > 0)
			swingAngle -= 5;
		if(swingAngle <= 0)
			swingForward = true;
		updateHand();
	}

	private void updateDrop()
	{
		updateHand();
		// Off screen means the hand's bottom is below row 140 or more than half its width lies
		// past either side.
		boolean offScreen = !(handY <= 140 && handX >= 0 - handImages[0].getWidth() / 2 && handX <= 128 - handImages[0].getWidth() / 2);
		if(offScreen)
		{
			// One last catch check runs before giving up, so an item at the very edge still
			// counts.
			if(checkCatch())
				state = 3;
			else
				state = 2;
		} else
		if(checkCatch())
			state = 3;
		else
			power += powerStep;
	}

	/**
	 * Reels the hand back, and lastItem < 0 means the hand is empty. Empty-handed, power shrinks
	 * by powerStep until it reaches 20, then swinging resumes. With a catch, power shrinks by 2
	 * per frame (1 for a kind 7 can) while the item follows the hand; at 20 the item is scored and
	 * removed. Example: a catch at power 60 takes 20 frames to reel in, a can 40.
	 */
	private void resolveDrop(int lastItem)
	{
		if(state != 8)
			updateHand();
		if(lastItem < 0 || state == 8)
			if(power <= 20 )
			{
				state = 0;
				return;
			} else
			{
				power -= powerStep;
				return;
			}
		if(power > 20)
		{
			if(items[lastItem].kind != 7)
				power -= 2;
			else
				power--;
			// The shift binds looser than minus, so the whole x expression and 140 - handY are
			// doubled into half-pixel units. Kinds 0 and 2 are centred under the hand; the other
			// kinds align with handX.
			if(items[lastItem].kind == 0)
				catchers[items[lastItem].side].setPosition((handX + handImages[0].getWidth() / 2) - catchers[items[lastItem].side].frameWidth / 2 << 1, 140 - handY << 1);
			if(items[lastItem].kind == 1)
				items[lastItem].setPosition(handX << 1, 140 - handY << 1);
			if(items[lastItem].kind == 2)
				items[lastItem].setPosition((handX + handImages[0].getWidth() / 2) - items[lastItem].frameWidth / 2 << 1, 140 - handY << 1);
			if(items[lastItem].kind == 3)
				items[lastItem].setPosition(handX << 1, 140 - handY << 1);
			if(items[lastItem].kind > 3)
				items[lastItem].setPosition(handX << 1, 140 - handY << 1);
		} else
		{
			man.alternate = false;
			items[lastItem].active = false;
			// Example: delivering a kind 3 item subtracts 50.
			score += pointValues[items[lastItem].kind];
			// Only kinds 0 to 2 fit in kindCounts and count towards itemsLeft.
			if(items[lastItem].kind < 3)
			{
				kindCounts[items[lastItem].kind]++;
				itemsLeft--;
			}
			// A can skips the splash, which also keeps drawSplash away from the empty splashes[7].
			if(items[lastItem].kind != 7)
				state = 10;
			else
				state = 0;
		}
	}

	/**
	 * Advances each item's animation and moves it scrollSpeed half-pixels per frame, right for
	 * side 1 and left for side 0. Items leaving the screen wrap to the far side, except kind 9,
	 * which is deactivated. Kind 7 never moves.
	 */
	private void updateItems(long delta)
	{
		for(int i = 0; i < itemCount; i++)
		{
			items[i].advance(delta);
			if(items[i].side == 1 && items[i].kind != 7)
			{
				items[i].setPosition(items[i].posX + scrollSpeed, items[i].posY);
				// Items moving right restart at -32 px (-64 half-units) once they pass 128 px.
				if(items[i].posX >> 1 > 128 && items[i].kind != 9)
					items[i].setPosition(-64, items[i].posY);
				if(items[i].posX >> 1 > 128 && items[i].kind == 9)
					items[i].active = false;
				// After a full loop of its frames, a kind 0 figure jumps ahead by three quarters
				// of frame 3's width. A 20-px frame, for example, moves it 15 px, which is 30
				// half-units.
				if(items[i].kind == 0 && items[i].frameIndex == 0 && items[i].looped)
					items[i].setPosition(items[i].posX + ((items[i].frames[3].getWidth() * 3) / 4 << 1), items[i].posY);
			}
			if(items[i].side == 0 && items[i].kind != 7)
			{
				items[i].setPosition(items[i].posX - scrollSpeed, items[i].posY);
				// Items moving left restart at 160 px once they pass -32 px. Kind 9 travels on to
				// -128 px before it is dropped.
				if(items[i].posX >> 1 < -32 && items[i].kind != 9)
					items[i].setPosition(320, items[i].posY);
				if(items[i].posX >> 1 < -128 && items[i].kind == 9)
					items[i].active = false;
				if(items[i].kind == 0 && items[i].frameIndex == 0 && items[i].looped)
					items[i].setPosition(items[i].posX - ((items[i].frames[3].getWidth() * 3) / 4 << 1), items[i].posY);
			}
		}
		// The state test comes first, so a hitIndex of -1 is never used as an index.
		if(state == 3 && items[hitIndex].kind == 0)
			catchers[items[hitIndex].side].update(delta);

	}

	private void updateMan(long delta)
	{
		man.update(delta);
	}

	/**
	 * Once the level time has passed, level 12 finishes the game (state 9), and levels below 12 or
	 * from 200 go through endLevel; other levels keep running. secondsLeft uses integer division,
	 * so 60000 - 59500 shows 0, and it can go negative after a level 12 timeout.
	 */
	private void updateTimer(long delta)
	{
		elapsed += delta;
		if(elapsed > levelTime)
			if(level == 12)
				state = 9;
			else
			if(level < 12 || level >= 200)
			{
				state = 8;
				endLevel();
			}
		secondsLeft = (levelTime - elapsed) / 1000L;
	}

	private void updateScoreBoard(long delta)
	{
		for(int i = 0; i < 3; i++)
			scoreBoardFigures[i].update(delta);

	}

	/**
	 * Kind 9's three-frame splash stops on frame 2, while other splashes keep animating.
	 */
	private void updateSplash(long delta)
	{
		if(items[hitIndex].kind != 9)
			splashes[items[hitIndex].kind].update(delta);
		if(items[hitIndex].kind == 9 && splashes[items[hitIndex].kind].frameIndex < 2)
			splashes[items[hitIndex].kind].update(delta);
	}

	/**
	 * Advances one frame of delta milliseconds according to the state. Any exception is logged and
	 * swallowed, so a failure mid-frame keeps whatever was already updated.
	 */
	public final void update(long delta)
	{
		try
		{
			switch(state)
			{
			case 0:
				swingHand();
				updateItems(delta);
				updateTimer(delta);
				// The drop starts on the next frame. Power keeps its resting value of 20 from the
				// last retraction.
				if(canvas.isKeyPressed(4))
					state = 1;
				break;

			case 1:
				updateMan(delta);
				updateItems(delta);
				updateDrop();
				updateTimer(delta);
				break;

			case 2:
				updateMan(delta);
				updateItems(delta);
				// An empty hand reels back at powerStep per frame and returns to state 0.
				resolveDrop(-1);
				updateTimer(delta);
				break;

			case 3:
				updateMan(delta);
				updateItems(delta);
				resolveDrop(hitIndex);
				updateTimer(delta);
				break;

			case 4:
				// Restarts the clock for the level that endLevel already built, then shows its
				// intro.
				elapsed = 0L;
				secondsLeft = levelTime / 1000L;
				state = 6;
				break;

			case 5:
				updateScoreBoard(delta);
				updateMan(delta);
				if(canvas.isKeyPressed(4))
					state = 4;
				break;

			case 6:
				if(canvas.isKeyPressed(4))
				{
					// Counts are cleared only here, so the scoreboard after a level shows that
					// level's catches alone.
					for(int i = 0; i < 3; i++)
						kindCounts[i] = 0;

					state = 0;
				}
				break;

			case 7:
				if(canvas.isKeyPressed(4))
				{
					active = false;
					state = 0;
					// Goes to screen 9 when the score qualifies as a high score, otherwise to
					// screen 11.
					if(host.isHighScore(score))
						host.showScreen(9);
					else
						host.showScreen(11);
				}
				break;

			case 9:
				// active is cleared as soon as this state is entered, before any key is pressed.
				active = false;
				if(canvas.isKeyPressed(4))
				{
					state = 0;
					if(host.isHighScore(score))
						host.showScreen(9);
					else
						host.showScreen(11);
				}
				break;

			case 10:
				updateItems(delta);
				updateSplash(delta);
				// A kind 9 catch never counts towards itemsLeft, and its splash always leads to
				// the failure state 7.
				if(canvas.isKeyPressed(4) && items[hitIndex].kind != 9)
				{
					// With items still needed, the round resumes. At zero, level 12 ends the game
					// and the other listed levels call endLevel; levels 13 to 199 match neither
					// condition and remain in state 10.
					if(itemsLeft > 0)
						state = 0;
					if(itemsLeft == 0 && level == 12)
						state = 9;
					if(itemsLeft == 0 && (level < 12 || level >= 200))
					{
						state = 8;
						endLevel();
					}
				}
				if(canvas.isKeyPressed(4) && items[hitIndex].kind == 9)
					state = 7;
				break;

			default:
				break;
			}
			// Checked after the state step in every state, including the ones that ignore key 4.
			if(canvas.isKeyPressed(1) || canvas.isKeyPressed(2))
				host.showScreen(0);
		}
		catch(Exception e)
		{
			Log.debugLog((new StringBuffer("Engine::update = ")).append(e).toString());
		}
	}

	/**
	 * With bottom-left anchors, parts 0 to 2 stack from the top, each ending at the running sum of
	 * the heights, and part 3 ends on the bottom edge at 140. When requested, the carpet is placed
	 * relative to the pivot.
	 */
	public final void drawPanel(Graphics g, boolean withCarpet)
	{
		g.drawImage(panelParts[0].image, 0, panelParts[0].image.getHeight(), 36);
		g.drawImage(panelParts[1].image, 0, panelParts[0].image.getHeight() + panelParts[1].image.getHeight(), 36);
		g.drawImage(panelParts[2].image, 0, panelParts[0].image.getHeight() + panelParts[1].image.getHeight() + panelParts[2].image.getHeight(), 36);
		g.drawImage(panelParts[3].image, 0, 140, 36);
		if(withCarpet)
			g.drawImage(carpetImage, pivotX - (carpetImage.getWidth() * 2) / 3, pivotY + carpetImage.getHeight() / 2, 36);
	}

	/**
	 * Draws the line from the top of the hand to the pivot, then the hand itself. Frame 0 is used
	 * while holding a catch and frame 1 otherwise, each with its own line attachment point.
	 */
	private void drawHand(Graphics g)
	{
		g.setColor(0);
		if(man.alternate)
		{
			g.drawLine(handX + handImages[0].getWidth() / 2, handY - handImages[0].getHeight(), pivotX, pivotY);
			g.drawImage(handImages[0], handX, handY, 36);
		} else
		{
			g.drawLine(handX + (handImages[1].getWidth() * 2) / 5, handY - handImages[1].getHeight(), pivotX, pivotY);
			g.drawImage(handImages[1], handX, handY, 36);
		}
	}

	private void drawItems(Graphics g)
	{
		// Finished items are skipped here, because drawCatch paints the caught one at its carried
		// position.
		for(int i = 0; i < itemCount; i++)
			if(!items[i].finished && items[i].active)
				items[i].paint(g, 0, 0);

	}

	private void drawMan(Graphics g)
	{
		man.paint(g, 0, 0);
	}

	/**
	 * Paints the caught item, or for kind 0 the catcher that replaced it. Only reached in state 3,
	 * after hitIndex is set.
	 */
	private void drawCatch(Graphics g)
	{
		if(items[hitIndex].kind != 0)
			items[hitIndex].paint(g, 0, 0);
		else
			catchers[items[hitIndex].side].paint(g, 0, 0);
	}

	/**
	 * Draws the score beside the flag at the top left and the time right-aligned in a field as
	 * wide as "999". Times under 10 get a leading space, so 7 becomes " 7".
	 */
	private void drawHud(Graphics g)
	{
		g.setColor(0);
		text =(new StringBuffer()).append("").append(score).toString();
		g.drawImage(hudImages[0], hudImages[0].getWidth() / 2 + 2, hudImages[0].getHeight() + 3, 36);
		MenuScreen.smallTextPainter.drawText(g, text, hudImages[0].getWidth() * 2, MenuScreen.smallTextPainter.height + 3, 36);
		text =(new StringBuffer()).append("").append(secondsLeft).toString();
		if(secondsLeft < 10L)
			text = (new StringBuffer(" ")).append(text).toString();
		g.drawImage(hudImages[1], 128 - MenuScreen.smallTextPainter.measureWidth("999") - (hudImages[1].getWidth() * 3) / 2, hudImages[1].getHeight() + 3, 36);
		MenuScreen.smallTextPainter.drawText(g, text, 128 - MenuScreen.smallTextPainter.measureWidth("999"), MenuScreen.smallTextPainter.height + 3, 36);
	}

	/**
	 * Writes one line for each of kinds 0 to 2 with the count and the count times its points. For
	 * example, three kind 1 catches show "  x 3 = 180".
	 */
	private void drawScoreBoard(Graphics g)
	{
		for(int i = 0; i < 3; i++)
			scoreBoardFigures[i].paint(g, 0, 0);

		text =(new StringBuffer()).append("  x ").append(kindCounts[0]).append(" = ").append(kindCounts[0] * pointValues[0]).toString();
		MenuScreen.textPainter.drawText(g, text, 64 + MenuScreen.textPainter.charWidth(' '), 46 + girl0Right[0].getHeight(), 36);
		text =(new StringBuffer()).append("  x ").append(kindCounts[1]).append(" = ").append(kindCounts[1] * pointValues[1]).toString();
		MenuScreen.textPainter.drawText(g, text, 64 + MenuScreen.textPainter.charWidth(' '), 70 + girl0Right[1].getHeight(), 36);
		text =(new StringBuffer()).append("  x ").append(kindCounts[2]).append(" = ").append(kindCounts[2] * pointValues[2]).toString();
		MenuScreen.textPainter.drawText(g, text, 64 + MenuScreen.textPainter.charWidth(' '), 93 + girl0Right[2].getHeight(), 36);
	}

	private void drawSplash(Graphics g)
	{
		// Indexed by the kind of the last catch; only reached in state 10.
		splashes[items[hitIndex].kind].paint(g, 0, 0);
	}

	/**
	 * Clears the 128x140 area to black, then paints according to the state. In play states the
	 * hand is drawn last so it covers the items, and states 4 and 8 show only the cleared area.
	 * Exceptions are logged, leaving the frame partly drawn.
	 */
	public final void render(Graphics g)
	{
		g.setClip(0, 0, 128, 140);
		g.setColor(0);
		g.fillRect(0, 0, 128, 140);
		try
		{
			switch(state)
			{
			case 0:
				drawPanel(g, true);
				drawMan(g);
				drawHud(g);
				drawItems(g);
				drawHand(g);
				break;

			case 1:
				drawPanel(g, true);
				drawMan(g);
				drawHud(g);
				drawItems(g);
				drawHand(g);
				break;

			case 2:
				drawPanel(g, true);
				drawMan(g);
				drawHud(g);
				drawItems(g);
				drawHand(g);
				break;

			case 3:
				drawPanel(g, true);
				drawMan(g);
				drawHud(g);
				drawItems(g);
				drawCatch(g);
				drawHand(g);
				break;

			case 5:
				g.setColor(0);
				text = StringTable.strings[86];
				MenuScreen.textPainter.drawText(g, text, 64 - MenuScreen.textPainter.measureWidth(text) / 2, 23, 36);
				text = (new StringBuffer(String.valueOf(StringTable.strings[75]))).append(":").append(score).append(" ").append(StringTable.strings[76]).toString();
				{
					// Wrapped lines are bottom-anchored starting at 140 - height, so a two-line
					// text ends exactly on the bottom edge.
					String[] wrapped = TextWrapper.wrapText(text, MenuScreen.textPainter, 128);
					for(int i = 0; i < wrapped.length; i++)
						MenuScreen.textPainter.drawText(g, wrapped[i], 64 - MenuScreen.textPainter.measureWidth(wrapped[i]) / 2, 140 + (i - 1) * MenuScreen.textPainter.height, 36);

				}
				drawScoreBoard(g);
				break;

			case 6:
				g.setColor(0);
				int lines = 0;
				// Levels divisible by 5 show a fixed title and no target, and from level 200 no
				// title at all. In both cases lines stays 0, so the time line sits one text row
				// below 46.
				if(level % 5 != 0)
				{
					text = (new StringBuffer(String.valueOf(StringTable.strings[83]))).append(" ").append(level).toString();
					MenuScreen.textPainter.drawText(g, text, 64 - MenuScreen.textPainter.measureWidth(text) / 2, 46, 36);
					text = (new StringBuffer(String.valueOf(StringTable.strings[84]))).append(" ").append(scoreTarget).append(" ").append(StringTable.strings[76]).toString();
					String[] wrapped = TextWrapper.wrapText(text, MenuScreen.textPainter, 128);
					lines = wrapped.length;
					for(int i = 0; i < wrapped.length; i++)
						MenuScreen.textPainter.drawText(g, wrapped[i], 64 - MenuScreen.textPainter.measureWidth(wrapped[i]) / 2, 46 + MenuScreen.textPainter.height * (i + 1), 36);

				} else
				if(level < 200)
				{
					text = (new StringBuffer("\u0411\u041E\u041D\u0423\u0421 \u0423\u0420\u041E\u0412\u0415\u041D\u042C")).append("!").toString();
					MenuScreen.textPainter.drawText(g, text, 64 - MenuScreen.textPainter.measureWidth(text) / 2, 46, 36);
				}
				text = (new StringBuffer(String.valueOf(StringTable.strings[85]))).append(" ").append(levelTime / 1000L).append(" ").append(StringTable.strings[102]).toString();
				// Example: a target text wrapped to two lines puts the time line at 46 plus three
				// text heights.
				MenuScreen.textPainter.drawText(g, text, 64 - MenuScreen.textPainter.measureWidth(text) / 2, 46 + (lines + 1) * MenuScreen.textPainter.height, 36);
				break;

			case 7:
				g.setColor(0);
				text = StringTable.strings[88];
				MenuScreen.textPainter.drawText(g, text, 64 - MenuScreen.textPainter.measureWidth(text) / 2, 46, 36);
				text = StringTable.strings[89];
				MenuScreen.textPainter.drawText(g, text, 64 - MenuScreen.textPainter.measureWidth(text) / 2, 46 + MenuScreen.textPainter.height, 36);
				break;

			case 9:
				g.setColor(0);
				text = StringTable.strings[49];
				MenuScreen.textPainter.drawText(g, text, 64 - MenuScreen.textPainter.measureWidth(text) / 2, 46, 36);
				text = (new StringBuffer(String.valueOf(StringTable.strings[75]))).append(":").append(score).append(" ").append(StringTable.strings[76]).toString();
				MenuScreen.textPainter.drawText(g, text, 64 - MenuScreen.textPainter.measureWidth(text) / 2, 46 + MenuScreen.textPainter.height, 36);
				break;

			case 10:
				drawPanel(g, true);
				drawHud(g);
				drawItems(g);
				drawSplash(g);
				break;

			default:
				break;
			}
		}
		catch(Exception e)
		{
			Log.debugLog((new StringBuffer("Engine::render = ")).append(e).toString());
		}
	}

}
