/*
 * Drives a 128 by 140 pixel menu system. setMenu clears the list and rebuilds the widgets for one
 * of nineteen menu ids, and layoutItems measures them. update and paint are then called each frame
 * to move the selection or scroll, run soft key actions and draw. Menu ids index per-menu arrays
 * of selection and scroll offset, so each menu keeps its own position while the item list is
 * rebuilt. Soft keys run their actions at once through performAction, while queueAction defers one
 * action to the next update and switches state in between. Mode 0 menus pair each item with an
 * action entry in a parallel vector, and mode 1 menus are read-only scrolling text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
   /**
    * Cleared by action 8 before the SMS call. While it is false, a queued action leaves state at
    * 2, and state 2 waits until activate sets it back.
    */
   private boolean active;
   /**
    * Holds the 1-based rank returned by addScore for the last saved score. Menu 4 colors the row
    * whose rank + 1 equals it, and menu 10 prints it. It starts at -1, so no row matches before a
    * score is added.
    */
   private int highlightIndex = -1;
   /**
    * Static texts read when building menus 6 and 7 and passed to the SMS call. Menu 6 shows each
    * labelN with its valueN only when that label has non-blank text.
    */
   public static String playerName;
   public static String playerTitle;
   public static String playerNote;
   public static String labelOne;
   public static String labelTwo;
   public static String labelThree;
   public static String valueOne;
   public static String valueTwo;
   public static String valueThree;
   public static String serverUrl;
   /**
    * Counts the milliseconds a navigation key has been down, shared by all directions. In mode 0 a
    * fresh press of 32 or 64 sets it to 250, so the first step happens in the same frame and later
    * steps repeat every 250 ms while the key is held.
    */
   private int holdTimer;
   /**
    * 0 is interactive, 1 runs the action stored by queueAction on the next update, and 2 shows the
    * splash screen and waits until active is set again.
    */
   public int state = 0;
   /**
    * Colors of the scroll bar outline and thumb used by paint.
    */
   private static int scrollBorderColor = 16445827;
   private static int scrollThumbColor = 16445827;
   /**
    * Indexes savedPositions, selectedIndices and scrollOffsets, which are all sized 19, so it must
    * stay in 0..18.
    */
   private int menuId;
   /**
    * -1 after resetMenu, 0 for a selectable list whose items pair with entries in actions, 1 for
    * read-only text that scrolls by pixels. addItem and addItemWithParams read it, so each setMenu
    * case sets it before adding items.
    */
   private int mode;
   /**
    * Layout sizes in pixels set by the constructor: margin is the horizontal inset, padding the
    * vertical one, and gap the space between the content and the scroll bar.
    */
   private int margin;
   private int padding;
   private int panelWidth;
   /**
    * Visible content height: the screen height less one bold font line and the top and bottom
    * padding.
    */
   private int viewHeight;
   private int gap;
   /**
    * Width used to wrap text and to center items. resetMenu narrows it for the scroll bar and gap,
    * and layoutItems widens it to panelWidth when everything fits.
    */
   private int contentWidth;
   public int scrollX;
   public int scrollY;
   public int scrollWidth;
   public int scrollHeight;
   /**
    * thumbOffset and thumbSize are pixel values inside the scroll bar rectangle, recomputed by
    * updateScrollBar.
    */
   public int thumbOffset;
   public int thumbSize;
   /**
    * Horizontal center of the content column, passed with anchor to each widget's paint.
    */
   private int contentX;
   /**
    * 17 is Graphics.HCENTER | Graphics.TOP, so items are drawn centered on contentX with their top
    * edge at the computed y.
    */
   private int anchor;
   /**
    * Per-menu count of content pixels scrolled out above the view.
    */
   private int[] scrollOffsets;
   /**
    * Sum of item heights computed by layoutItems. Comparing it with viewHeight decides whether
    * scrolling and the scroll bar are used.
    */
   private int contentHeight;
   private int maxItemWidth;
   /**
    * Widgets of the current menu in display order.
    */
   private Vector items;
   /**
    * int[]{action, param} pairs, one per item in non-mode-1 menus, stored at the same index as the
    * item so that action 1 can look up the selected item's entry.
    */
   private Vector actions;
   private int[] savedPositions;
   /**
    * Per-menu index of the selected item in items.
    */
   private int[] selectedIndices;
   /**
    * Label, action and parameter for the left (0) and right (1) soft keys, all set together by
    * setSoftKey.
    */
   private String[] softKeyLabels;
   private int[] softKeyActions;
   private int[] softKeyParams;
   /**
    * Images used by menu 14, which reads indexes 0 through 9, so the array must hold at least ten
    * before that menu is opened.
    */
   public Image[] icons;
   /**
    * Static painters and sprites shared by every menu and not assigned in this class. setMenu
    * wraps text with textPainter, and paint, update and updateBackground draw or animate the
    * sprites.
    */
   public static ImageFont textPainter;
   public static ImageFont smallTextPainter;
   public static LayoutSprite splashScreen;
   public static LayoutSprite backgroundLayer;
   /**
    * controller supplies settings, scores and game actions; inputHandler reports key state;
    * soundPlayer plays clip 0 as music.
    */
   private GameController controller;
   private GameScreen inputHandler;
   private SoundPlayer soundPlayer;
   /**
    * Action and parameter stored by queueAction and run by update in state 1.
    */
   private int pendingAction;
   private int pendingParam;

   /**
    * Creates the player for the media lists and loads clip 0, zeroes the per-menu arrays, and sets
    * the layout for a 128 by 140 screen. No menu is built here, so setMenu must run before paint,
    * which reads items by the selected index.
    */
   public MenuScreen(GameController controller, GameScreen inputHandler) {
      this.active = true;
      this.controller = controller;
      this.inputHandler = inputHandler;
      this.soundPlayer = new SoundPlayer(MediaResources.mediaPaths, MediaResources.mediaTypes, MediaResources.mediaEnabled);
      this.soundPlayer.loadClip(0);
      this.items = null;
      this.actions = null;
      this.savedPositions = new int[19];
      this.selectedIndices = new int[19];
      this.scrollOffsets = new int[19];

      int index;
      // Nineteen slots, one per menu id 0..18, so every menu starts on its first item with no
      // scroll.
      for(index = 0; index < 19; ++index) {
         this.savedPositions[index] = 0;
         this.selectedIndices[index] = 0;
         this.scrollOffsets[index] = 0;
      }

      // Both soft keys start with an empty label and action -1, so activateSoftKey ignores them.
      this.softKeyLabels = new String[]{"", ""};
      this.softKeyActions = new int[]{-1, -1};
      this.softKeyParams = new int[]{-1, -1};
      this.items = new Vector();
      this.actions = new Vector();
      this.margin = 2;
      this.padding = 2;
      this.scrollWidth = 5;
      this.gap = 2;
      // 124 = 128 - 2 * 2. The scroll bar then sits at x 121, taking the last scrollWidth pixels
      // of the panel.
      this.panelWidth = 128 - this.margin * 2;
      // Leaves one bold font line at the bottom for the soft key labels.
      this.viewHeight = 140 - MediaResources.boldFont.getHeight() - this.padding * 2;
      this.scrollX = this.margin + this.panelWidth - this.scrollWidth;
      this.scrollY = this.padding;
      this.scrollHeight = this.viewHeight;
      this.anchor = 17;
   }

   /**
    * Clears the current items and soft keys, builds the widgets and action pairs of menu menuId,
    * then measures them with layoutItems. Each case sets mode before adding items, because the add
    * methods decide from it whether to record a pair. Any exception while building is logged and
    * the method returns without calling layoutItems, so contentHeight and the scroll bar keep
    * their old values with whatever items were already added.
    */
   public final void setMenu(int menuId) {
      try {
         this.menuId = menuId;
         this.resetMenu();
         switch(this.menuId) {
         case 0:
            this.mode = 0;
            // Resetting the selection here makes the main menu reopen on its first entry; its
            // stored scroll offset is left as it was.
            this.selectedIndices[this.menuId] = 0;
            // The resume entry appears only when there is progress, so every later entry moves up
            // one index when it is missing. Actions stay aligned because each entry adds its own
            // pair.
            if (GameController.hasProgress()) {
               this.addActionItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[1], textPainter, this.contentWidth), MediaResources.plainFont, 2994943), 5);
            }

            // Action 3 starts a new game. The entries after it use action 0, which opens the menu
            // id given as the parameter (4, 1, 2 and 3).
            this.addItemWithParams(new TextBlock(TextWrapper.wrapText(StringTable.strings[18], textPainter, this.contentWidth), MediaResources.plainFont, 2994943), 3, -1);
            this.addItemWithParams(new TextBlock(TextWrapper.wrapText(StringTable.strings[17], textPainter, this.contentWidth), MediaResources.plainFont, 2994943), 0, 4);
            this.addItemWithParams(new TextBlock(TextWrapper.wrapText(StringTable.strings[2], textPainter, this.contentWidth), MediaResources.plainFont, 2994943), 0, 1);
            this.addItemWithParams(new TextBlock(TextWrapper.wrapText(StringTable.strings[3], textPainter, this.contentWidth), MediaResources.plainFont, 2994943), 0, 2);
            this.addItemWithParams(new TextBlock(TextWrapper.wrapText(StringTable.strings[5], textPainter, this.contentWidth), MediaResources.plainFont, 2994943), 0, 3);
            if (serverUrl != null && serverUrl.length() > 0) {
               this.addActionItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[103], textPainter, this.contentWidth), MediaResources.plainFont, 2994943), 17);
            }

            // The left key runs action 1, which is the selected item's own action; the right key
            // opens menu 3.
            this.setSoftKey(0, StringTable.strings[7], 1, -1);
            this.setSoftKey(1, StringTable.strings[5], 0, 3);
            break;
         case 1:
            this.mode = 0;
            this.selectedIndices[this.menuId] = 0;
            // The label shows the current music flag. Choosing it runs action 7, which toggles the
            // flag and rebuilds this menu so the text updates.
            String musicLabel = new StringBuffer().append(StringTable.strings[14]).append(": ").append(this.controller.musicEnabled ? StringTable.strings[15] : StringTable.strings[16]).toString();
            this.addActionItem(new TextBlock(TextWrapper.wrapText(musicLabel, textPainter, this.contentWidth), MediaResources.plainFont, 2994943), 7);
            this.setSoftKey(0, StringTable.strings[12], 1, -1);
            this.setSoftKey(1, StringTable.strings[11], 0, 0);
            break;
         case 2:
            this.mode = 0;
            this.selectedIndices[this.menuId] = 0;
            this.addItemWithParams(new TextBlock(TextWrapper.wrapText(StringTable.strings[50], textPainter, this.contentWidth), MediaResources.plainFont, 2994943), 0, 14);
            this.addItemWithParams(new TextBlock(TextWrapper.wrapText(StringTable.strings[51], textPainter, this.contentWidth), MediaResources.plainFont, 2994943), 0, 12);
            this.setSoftKey(0, StringTable.strings[28], 1, -1);
            this.setSoftKey(1, StringTable.strings[11], 0, 0);
            break;
         case 3:
            // Read-only confirmation: the left key exits through action 2 and the right key
            // returns to menu 0.
            this.mode = 1;
            this.addItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[6], textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.setSoftKey(0, StringTable.strings[8], 2, -1);
            this.setSoftKey(1, StringTable.strings[9], 0, 0);
            break;
         case 4:
            this.mode = 1;
            this.addItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[17], textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            // An 8 by 8 spacer between the title and the score list.
            this.addItem(new NullLayer(8, 8));

            // Lists up to ten scores. The first rank with a score of zero or less ends the loop by
            // setting rank to 10. Example: with highlightIndex 3, rank index 2, shown as "3.",
            // gets the alternate color.
            for(int rank = 0; rank < 10; ++rank) {
               if (this.controller.scores[rank] <= 0) {
                  rank = 10;
               } else if (rank == this.highlightIndex - 1) {
                  this.addItem(new TextBlock(TextWrapper.wrapText(new StringBuffer().append("").append(rank + 1).append(". ").append(this.controller.names[rank]).append(" ").append(this.controller.scores[rank]).toString(), textPainter, this.contentWidth), MediaResources.plainFont, 3266815));
               } else {
                  this.addItem(new TextBlock(TextWrapper.wrapText(new StringBuffer().append("").append(rank + 1).append(". ").append(this.controller.names[rank]).append(" ").append(this.controller.scores[rank]).toString(), textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
               }
            }

            this.setSoftKey(1, StringTable.strings[11], 0, 0);
            break;
         case 5:
            this.selectedIndices[this.menuId] = 0;
            this.scrollOffsets[this.menuId] = 0;
            this.mode = 0;
            // Both selection and scroll offset are reset here. Menus 0, 1 and 2 reset only the
            // selection.
            this.addActionItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[1], textPainter, this.contentWidth), MediaResources.plainFont, 2994943), 5);
            this.addItemWithParams(new TextBlock(TextWrapper.wrapText(StringTable.strings[0], textPainter, this.contentWidth), MediaResources.plainFont, 2994943), 0, 9);
            this.setSoftKey(0, StringTable.strings[7], 1, -1);
            this.setSoftKey(1, StringTable.strings[11], 0, 0);
            break;
         case 6:
            this.mode = 1;
            // Builds one text block from the base message and then one of two branches. When
            // statusText is null or empty it adds the action-8 send option; otherwise it adds the
            // name and title. The note and any labelled values follow. Calling equals on the
            // literal lets a null statusText reach the null test without an exception.
            String infoText = StringTable.strings[19];
            if ("".equals(GameController.statusText) || GameController.statusText == null) {
               infoText = new StringBuffer().append(infoText).append(" ").append(StringTable.strings[20]).toString();
               this.setSoftKey(0, StringTable.strings[25], 8, -1);
               this.setSoftKey(1, StringTable.strings[26], 0, 0);
            } else {
               infoText = new StringBuffer().append(infoText).append(" ").append(StringTable.strings[21]).append(" ").append(playerName).append(" ").append(StringTable.strings[22]).append(" ").append(playerTitle).toString();
               this.setSoftKey(1, StringTable.strings[26], 0, 0);
            }

            infoText = new StringBuffer().append(infoText).append("\n").toString();
            infoText = new StringBuffer().append(infoText).append(StringTable.strings[52]).append(" ").toString();
            infoText = new StringBuffer().append(infoText).append(playerNote).toString();
            // The labelled block and its heading appear only when at least one label has non-blank
            // text, and each line is added only for its own non-blank label.
            if ((labelOne != null && !labelOne.trim().equals("")) || (labelTwo != null && !labelTwo.trim().equals("")) || (labelThree != null && !labelThree.trim().equals(""))) {
               infoText = new StringBuffer().append(infoText).append("\n").append(StringTable.strings[23]).append(" ").append(playerTitle).append("\n").toString();
               if (labelOne != null && !labelOne.trim().equals("")) {
                  infoText = new StringBuffer().append(infoText).append("\n").append(labelOne).append(" : ").append(valueOne).toString();
               }

               if (labelTwo != null && !labelTwo.trim().equals("")) {
                  infoText = new StringBuffer().append(infoText).append("\n").append(labelTwo).append(" : ").append(valueTwo).toString();
               }

               if (labelThree != null && !labelThree.trim().equals("")) {
                  infoText = new StringBuffer().append(infoText).append("\n").append(labelThree).append(" : ").append(valueThree).toString();
               }
            }

            // Added directly rather than through addItem and wrapped at panelWidth. In mode 1 this
            // is equivalent to addItem: no action pair is stored.
            this.items.addElement(new TextBlock(TextWrapper.wrapText(infoText, textPainter, this.panelWidth), MediaResources.plainFont, 2994943));
            break;
         case 7:
            this.mode = 1;
            String sentText = new StringBuffer().append(StringTable.strings[24]).append(" ").append(StringTable.strings[21]).append(" ").append(playerName).append(" ").append(StringTable.strings[22]).append(" ").append(playerTitle).append("\n").toString();
            this.addItem(new TextBlock(TextWrapper.wrapText(sentText, textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.setSoftKey(1, StringTable.strings[26], 0, 0);
            break;
         case 8:
            this.mode = 1;
            this.addItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[27], textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.setSoftKey(1, StringTable.strings[26], 0, 0);
            break;
         // Name entry: two text rows, then a MultiTapField at index 2, which action 14 reads, so
         // this order must stay. Although the mode is 0, paint uses the full-list path for menu 9,
         // and update runs each item's update instead of moving the background.
         case 9:
            this.mode = 0;
            this.selectedIndices[9] = 0;
            this.addItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[43], textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.addItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[46], textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.addItem(new MultiTapField(this.inputHandler, GameController.defaultName, MediaResources.plainFont, 2994943, 250, 12));
            // Only the left soft key is set; paint draws "<< C" in the right slot for this menu.
            this.setSoftKey(0, StringTable.strings[28], 14, -1);
            break;
         case 10:
            this.mode = 1;
            this.addItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[43], textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.addItem(new TextBlock(TextWrapper.wrapText(new StringBuffer().append(StringTable.strings[44]).append(" ").append(this.highlightIndex).append(" ").append(StringTable.strings[45]).toString(), textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.setSoftKey(0, StringTable.strings[28], 0, 4);
            break;
         case 11:
            this.mode = 1;
            this.addItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[42], textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.setSoftKey(0, StringTable.strings[28], 0, 0);
            break;
         case 12:
            this.mode = 1;
            this.addItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[40], textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.setSoftKey(1, StringTable.strings[11], 0, 2);
            break;
         case 13:
            this.mode = 1;
            // In mode 1 addItemWithParams stores no action pair, so this entry behaves like plain
            // text.
            this.addActionItem(new TextBlock(TextWrapper.wrapText("Request error", textPainter, this.contentWidth), MediaResources.plainFont, 2994943), 5);
            this.setSoftKey(1, StringTable.strings[11], 0, 0);
            break;
         case 14:
            this.mode = 1;
            this.addItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[41], textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.addItem(new NullLayer(8, 8));
            // Pairs icons 0..9 with description texts, with 4 by 4 spacers between the groups. The
            // string indexes do not follow icon order.
            this.addItem(new ImageElement(this.icons[0]));
            this.addItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[92], textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.addItem(new NullLayer(4, 4));
            this.addItem(new ImageElement(this.icons[1]));
            this.addItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[93], textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.addItem(new NullLayer(4, 4));
            this.addItem(new ImageElement(this.icons[2]));
            this.addItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[94], textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.addItem(new NullLayer(4, 4));
            this.addItem(new ImageElement(this.icons[3]));
            this.addItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[96], textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.addItem(new NullLayer(4, 4));
            this.addItem(new ImageElement(this.icons[4]));
            this.addItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[101], textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.addItem(new NullLayer(4, 4));
            this.addItem(new ImageElement(this.icons[5]));
            this.addItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[97], textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.addItem(new NullLayer(4, 4));
            this.addItem(new ImageElement(this.icons[6]));
            this.addItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[95], textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.addItem(new NullLayer(4, 4));
            this.addItem(new ImageElement(this.icons[7]));
            this.addItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[98], textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.addItem(new NullLayer(4, 4));
            this.addItem(new ImageElement(this.icons[8]));
            this.addItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[99], textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.addItem(new NullLayer(4, 4));
            this.addItem(new ImageElement(this.icons[9]));
            this.addItem(new TextBlock(TextWrapper.wrapText(StringTable.strings[100], textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.setSoftKey(1, StringTable.strings[11], 0, 2);
            break;
         case 15:
            this.mode = 0;
            this.addItem(new TextBlock(TextWrapper.wrapText("Включить звук?", textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            // Yes and no both run action 6: parameter 1 turns sound and music on, and parameter 2
            // turns them off.
            this.setSoftKey(0, StringTable.strings[8], 6, 1);
            this.setSoftKey(1, StringTable.strings[9], 6, 2);
            break;
         // Menu 16 and unknown ids build nothing; layoutItems still runs with an empty list and
         // mode -1.
         case 16:
         default:
            break;
         case 17:
            this.mode = 0;
            this.selectedIndices[this.menuId] = 0;

            // Twelve entries, each with action 16 and its zero-based level as the parameter;
            // performAction returns at once for action 16.
            for(int level = 0; level < 12; ++level) {
               this.addItemWithParams(new TextBlock(TextWrapper.wrapText(new StringBuffer().append("Level ").append(level + 1).toString(), textPainter, this.contentWidth), MediaResources.plainFont, 2994943), 16, level);
            }

            this.setSoftKey(0, StringTable.strings[7], 1, -1);
            this.setSoftKey(1, StringTable.strings[5], 0, 3);
            break;
         case 18:
            this.mode = 1;
            this.selectedIndices[this.menuId] = 0;
            String url = serverUrl;
            if (url.indexOf("http://") >= 0) {
               url = url.substring(url.indexOf("http://") + "http://".length());
            }

            Log.debugLog(new StringBuffer().append("URL is ").append(url).toString());
            this.addItem(new TextBlock(TextWrapper.wrapText(new StringBuffer().append(StringTable.strings[104]).append(" ").append(url).toString(), textPainter, this.contentWidth), MediaResources.plainFont, 2994943));
            this.setSoftKey(1, StringTable.strings[5], 0, 0);
         }

         // Runs only when the switch finishes without an exception.
         this.layoutItems();
      } catch (Exception exception) {
         Log.debugLog(new StringBuffer().append("GUI::setMenu = ").append(exception).toString());
         return;
      }

   }

   /**
    * Advances the background sprite's animation and moves it 2 pixels right on each call. Once
    * posX halved exceeds 192 (posX above 385), it restarts at x -128. The shift binds after the
    * addition, so y is twice (81 plus the random remainder): a remainder of 5 gives 172.
    */
   public final void updateBackground(long elapsed) {
      MenuScreen.backgroundLayer.update(elapsed);
      MenuScreen.backgroundLayer.setPosition(MenuScreen.backgroundLayer.posX + 2, MenuScreen.backgroundLayer.posY);
      if (MenuScreen.backgroundLayer.posX >> 1 > 192) {
         MenuScreen.backgroundLayer.setPosition(-128, 81 + GameEngine.random.nextInt() % 11 << 1);
      }

   }

   /**
    * Per-frame logic. State 0 animates, moves the selection (mode 0) or scrolls (mode 1) with
    * hold-to-repeat timing, then checks the soft keys. State 1 runs the queued action once and
    * then goes to 0, or to 2 if the action cleared active. State 2 animates the splash and waits
    * for activate.
    */
   public final void update(long elapsed) {
      switch(this.state) {
      case 0:
         // The name entry menu updates its widgets, including the MultiTapField, instead of moving
         // the background.
         if (this.menuId == 9) {
            for(int index = 0; index < this.items.size(); ++index) {
               ((Widget)this.items.elementAt(index)).update(elapsed);
            }
         } else {
            this.updateBackground(elapsed);
         }

         // Priming the timer to the 250 ms threshold makes a fresh press act in this same frame.
         if (this.inputHandler.isKeyPressed(64) || this.inputHandler.isKeyPressed(32)) {
            this.holdTimer = 250;
         }

         switch(this.mode) {
         case 0:
            if (this.items.size() > 0) {
               boolean done;
               // Key 32 steps the selection backward.
               if (this.inputHandler.isKeyHeld(32) || this.inputHandler.isKeyPressed(32)) {
                  this.holdTimer = (int)(this.holdTimer + elapsed);
                  if (this.holdTimer >= 250) {
                     this.holdTimer = 0;
                     this.releaseItem(this.selectedIndices[this.menuId]);
                     // Keeps stepping until it lands on a selectable item, so a run of spacers is
                     // passed over in one step.
                     done = false;

                     while(!done) {
                        int selectable;
                        // When all content fits, the index just wraps from 0 to the last item and
                        // the offset is left alone.
                        if (this.contentHeight <= this.viewHeight) {
                           if (this.selectedIndices[this.menuId] > 0) {
                              --this.selectedIndices[this.menuId];
                           } else {
                              this.selectedIndices[this.menuId] = this.items.size() - 1;
                           }
                        } else if (this.selectedIndices[this.menuId] > 0) {
                           --this.selectedIndices[this.menuId];
                           // The new item's top is the sum of the heights before it. If that top
                           // lies less than one font line below the view top, the view moves to
                           // show it one line down, but never below 0. Example: heights of 20, new
                           // index 3 and font height 12 give a top of 60, so an offset of 80 is
                           // greater than 48 and becomes 48.
                           int top = 0;

                           for(int i = 0; i < this.selectedIndices[this.menuId]; ++i) {
                              top += ((Widget)this.items.elementAt(i)).height;
                           }

                           if (this.scrollOffsets[this.menuId] > top - MediaResources.plainFont.getHeight()) {
                              this.scrollOffsets[this.menuId] = top - MediaResources.plainFont.getHeight();
                              if (this.scrollOffsets[this.menuId] < 0) {
                                 this.scrollOffsets[this.menuId] = 0;
                              }
                           }
                        } else {
                           // Wrapping from the first item to the last scrolls to the end. The
                           // first value exceeds the limit by one font height, so the clamp leaves
                           // contentHeight - viewHeight. Example: 200 + 12 - 120 = 92, which
                           // becomes 80.
                           this.selectedIndices[this.menuId] = this.items.size() - 1;
                           this.scrollOffsets[this.menuId] = this.contentHeight + MediaResources.plainFont.getHeight() - this.viewHeight;
                           if (this.scrollOffsets[this.menuId] > this.contentHeight - this.viewHeight) {
                              this.scrollOffsets[this.menuId] = this.contentHeight - this.viewHeight;
                           }
                        }

                        // spacers are skipped, and so is the first row of the name entry menu
                        if (this.menuId == 9 && this.selectedIndices[this.menuId] < 1) {
                           selectable = 0;
                        } else {
                           selectable = 1;
                        }

                        // An item is accepted only when it is not a NullLayer and the row filter
                        // above allows it. The bitwise and combines the two 0 or 1 flags.
                        done = (selectable & (this.items.elementAt(this.selectedIndices[this.menuId]) instanceof NullLayer ? 0 : 1)) != 0;
                     }

                     // prepareItem and releaseItem bracket the change of selection, and the scroll
                     // bar is recomputed from the new offset.
                     this.prepareItem(this.selectedIndices[this.menuId]);
                     this.updateScrollBar();
                  }
               }

               // Key 64 steps forward, mirroring the backward case.
               if (this.inputHandler.isKeyHeld(64) || this.inputHandler.isKeyPressed(64)) {
                  this.holdTimer = (int)(this.holdTimer + elapsed);
                  if (this.holdTimer >= 250) {
                     this.holdTimer = 0;
                     this.releaseItem(this.selectedIndices[this.menuId]);
                     done = false;

                     while(!done) {
                        int selectable;
                        if (this.contentHeight <= this.viewHeight) {
                           if (this.selectedIndices[this.menuId] < this.items.size() - 1) {
                              ++this.selectedIndices[this.menuId];
                           } else {
                              this.selectedIndices[this.menuId] = 0;
                           }
                        } else if (this.selectedIndices[this.menuId] < this.items.size() - 1) {
                           ++this.selectedIndices[this.menuId];
                           // The new item's bottom is the sum of the heights through it. If that
                           // bottom plus one font line falls below the view, the view moves just
                           // enough, capped at contentHeight - viewHeight. Example: heights of 20,
                           // new index 6, font 12, view 120 and offset 0 give a bottom of 140;
                           // since 120 < 152, the offset becomes 32.
                           int bottom = 0;

                           for(int i = 0; i < this.selectedIndices[this.menuId] + 1; ++i) {
                              bottom += ((Widget)this.items.elementAt(i)).height;
                           }

                           if (this.scrollOffsets[this.menuId] + this.viewHeight < bottom + MediaResources.plainFont.getHeight()) {
                              this.scrollOffsets[this.menuId] = bottom + MediaResources.plainFont.getHeight() - this.viewHeight;
                              if (this.scrollOffsets[this.menuId] > this.contentHeight - this.viewHeight) {
                                 this.scrollOffsets[this.menuId] = this.contentHeight - this.viewHeight;
                              }
                           }
                        } else {
                           // Wrapping past the last item returns to the top with no scroll.
                           this.selectedIndices[this.menuId] = 0;
                           this.scrollOffsets[this.menuId] = 0;
                        }

                        selectable = this.menuId == 9 && this.selectedIndices[this.menuId] < 1 ? 0 : 1;
                        done = (selectable & (this.items.elementAt(this.selectedIndices[this.menuId]) instanceof NullLayer ? 0 : 1)) != 0;
                     }

                     this.prepareItem(this.selectedIndices[this.menuId]);
                     this.updateScrollBar();
                  }
               }
            }
            break;
         case 1:
            // Read-only menus scroll only when the content is taller than the view. Keys 8 and 16
            // move 6 pixels each time 50 ms of hold time builds up.
            if (this.items.size() > 0 && this.contentHeight > this.viewHeight) {
               if (this.inputHandler.isKeyHeld(8) || this.inputHandler.isKeyPressed(8)) {
                  this.holdTimer = (int)(this.holdTimer + elapsed);
                  if (this.holdTimer >= 50) {
                     this.holdTimer = 0;
                     if (this.scrollOffsets[this.menuId] > 0) {
                        this.scrollOffsets[this.menuId] -= 6;
                        if (this.scrollOffsets[this.menuId] < 0) {
                           this.scrollOffsets[this.menuId] = 0;
                        }
                     }

                     this.updateScrollBar();
                  }
               }

               if (this.inputHandler.isKeyHeld(16) || this.inputHandler.isKeyPressed(16)) {
                  this.holdTimer = (int)(this.holdTimer + elapsed);
                  if (this.holdTimer >= 50) {
                     this.holdTimer = 0;
                     // The limit here is contentHeight - 1 - viewHeight, one pixel short of the
                     // end used in mode 0.
                     if (this.scrollOffsets[this.menuId] < this.contentHeight - 1 - this.viewHeight) {
                        this.scrollOffsets[this.menuId] += 6;
                        if (this.scrollOffsets[this.menuId] > this.contentHeight - 1 - this.viewHeight) {
                           this.scrollOffsets[this.menuId] = this.contentHeight - 1 - this.viewHeight;
                        }
                     }

                     this.updateScrollBar();
                  }
               }
            }
         }

         // Keys 1 or 4 fire the left soft key, and 2 or 4194304 fire the right one. They are
         // checked after navigation, so a soft key acts on the selection as moved in this frame.
         if (this.inputHandler.isKeyPressed(1) || this.inputHandler.isKeyPressed(4)) {
            this.activateSoftKey(0);
         }

         if (this.inputHandler.isKeyPressed(2) || this.inputHandler.isKeyPressed(4194304)) {
            this.activateSoftKey(1);
         }
         break;
      case 1:
         // The queued action runs one update after queueAction, so a paint between the two calls
         // shows the state 1 frame. If the action cleared active, as action 8 does, the screen
         // then waits in state 2.
         MenuScreen.splashScreen.update(elapsed);
         this.performAction(this.pendingAction, this.pendingParam);
         if (this.active) {
            this.state = 0;
         } else {
            this.state = 2;
         }
         break;
      case 2:
         MenuScreen.splashScreen.update(elapsed);
         if (this.active) {
            this.state = 0;
         }
      }

   }

   /**
    * Clears the 128 by 140 screen with color 0, then draws by state. In state 0, mode 1 and the
    * name entry menu show every visible item in a clipped scrolling column with a scroll bar.
    * Other menus show the moving background with only the selected item in a bar at the bottom.
    */
   public final void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 128, 140);
      switch(this.state) {
      case 0:
         if (this.mode == 1 || this.menuId == 9) {
            graphics.setClip(this.margin, this.padding, this.contentWidth, this.viewHeight);
            int offset = 0;
            int centering = 0;
            // Content shorter than the view is centered vertically: a view of 120 with content of
            // 80 starts 20 pixels lower.
            if (this.contentHeight < this.viewHeight) {
               centering = (this.viewHeight - this.contentHeight) / 2;
            }

            int top = centering + this.padding;

            for(int index = 0; index < this.items.size(); ++index) {
               Widget widget;
               // Each item's y is its offset in the list minus the scroll. overlaps lets
               // off-screen items skip painting, but offset still grows by every height, so later
               // items keep their places.
               if ((widget = (Widget)this.items.elementAt(index)).overlaps(top + (offset - this.scrollOffsets[this.menuId]), this.padding, this.viewHeight)) {
                  widget.paint(graphics, this.contentX, top + (offset - this.scrollOffsets[this.menuId]), this.anchor);
               }

               offset += widget.height;
            }

            // The clip is reset to the whole screen before the scroll bar and soft keys are drawn,
            // since both lie outside the content area.
            graphics.setClip(0, 0, 128, 140);
            if (this.contentHeight > this.viewHeight) {
               graphics.setColor(MenuScreen.scrollBorderColor);
               graphics.drawRect(this.scrollX, this.scrollY, this.scrollWidth, this.scrollHeight - 1);
               graphics.setColor(MenuScreen.scrollThumbColor);
               // The thumb is drawn 2 pixels inside the outline, with the extent computed by
               // updateScrollBar.
               graphics.fillRect(this.scrollX + 2, this.scrollY + 2 + this.thumbOffset, this.scrollWidth - 3, this.thumbSize);
            }

            graphics.setFont(MediaResources.plainFont);
            graphics.setColor(2994943);
            // The label is compared by reference with the empty literal set by resetMenu.
            if (this.softKeyLabels[0] != "") {
               // Anchors 36 and 40 are BOTTOM | LEFT and BOTTOM | RIGHT, which place the labels in
               // the bottom corners.
               MenuScreen.textPainter.drawText(graphics, this.softKeyLabels[0], 1, 139, 36);
            }

            if (this.softKeyLabels[1] != "") {
               MenuScreen.textPainter.drawText(graphics, this.softKeyLabels[1], 127, 139, 40);
            }

            if (this.menuId == 9) {
               // Drawn in the right soft key spot, where menu 9 sets no label.
               MenuScreen.textPainter.drawText(graphics, "<< C", 127, 139, 40);
            }
         } else {
            GameController.game.drawPanel(graphics, false);
            MenuScreen.backgroundLayer.paint(graphics, 0, 0);
            // The bar starts two plain font lines above the bottom. The black fills mask the
            // screen edges and everything from just above the bar to the bottom.
            int barTop = 140 - MediaResources.plainFont.getHeight() * 2;
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.margin, barTop - this.padding);
            graphics.fillRect(0, 0, 128, this.padding);
            graphics.fillRect(128 - this.margin, 0, 128, barTop - this.padding);
            graphics.fillRect(0, barTop - 2 * this.padding, 128, barTop - this.padding);
            graphics.setColor(0);
            graphics.fillRect(0, barTop - this.padding, 128, 140);
            ((Widget)this.items.elementAt(this.selectedIndices[this.menuId])).paint(graphics, 64, barTop, 17);
            graphics.setColor(16445827);
            if (this.items.size() > 1) {
               // Anchors 20 and 24 are TOP | LEFT and TOP | RIGHT; the arrows appear only when
               // there is more than one item to cycle through.
               graphics.drawChar("<".charAt(0), 2, barTop, 20);
               graphics.drawChar(">".charAt(0), 126, barTop, 24);
            }

            graphics.setFont(MediaResources.plainFont);
            if (this.softKeyLabels[0] != "") {
               MenuScreen.textPainter.drawText(graphics, this.softKeyLabels[0], 1, 139, 36);
            }

            if (this.softKeyLabels[1] != "") {
               MenuScreen.textPainter.drawText(graphics, this.softKeyLabels[1], 127, 139, 40);
            }
         }
         break;
      case 1:
         // Frame shown while a queued action is pending: the same backdrop as the bottom-bar
         // menus, with no item or labels.
         GameController.game.drawPanel(graphics, false);
         MenuScreen.backgroundLayer.paint(graphics, 0, 0);
         int barTop = 140 - MediaResources.plainFont.getHeight() * 2;
         graphics.setColor(0);
         graphics.fillRect(0, 0, this.margin, barTop - this.padding);
         graphics.fillRect(0, 0, 128, this.padding);
         graphics.fillRect(128 - this.margin, 0, 128, barTop - this.padding);
         graphics.fillRect(0, barTop - 2 * this.padding, 128, barTop - this.padding);
         graphics.setColor(0);
         graphics.fillRect(0, barTop - this.padding, 128, 140);
         break;
      case 2:
         // Waiting screen: the message is drawn first in color 0, shifted one pixel right and
         // down, then in the text color, giving a shadow, and the splash sprite is painted after
         // it.
         graphics.setColor(0);
         MenuScreen.textPainter.drawText(graphics, StringTable.strings[10], 65, 140 - MediaResources.plainFont.getHeight() * 2 + 1, 17);
         graphics.setColor(2994943);
         MenuScreen.textPainter.drawText(graphics, StringTable.strings[10], 64, 140 - MediaResources.plainFont.getHeight() * 2, 17);
         MenuScreen.splashScreen.paint(graphics, 0, 0);
      }

   }

   /**
    * Defers an action to the next update instead of running it now; a second call before that
    * update replaces the first.
    */
   public final void queueAction(int action, int param) {
      this.pendingAction = action;
      this.pendingParam = param;
      this.state = 1;
   }

   /**
    * Dispatches an action code with its parameter. 0 opens menu param. 1 runs the selected item's
    * own pair from actions, so it needs a menu whose actions line up with items. 2 to 5 call exit,
    * the start methods and resume on the controller. 6 and 7 change sound settings, 8 starts the
    * SMS send, 14 saves the entered name and score, and 17 branches on the platform. All other
    * codes do nothing.
    */
   private void performAction(int action, int param) {
      switch(action) {
      case 0:
         this.setMenu(param);
         break;
      case 1:
         // Recursion goes one level deep unless the stored pair is itself action 1.
         int[] entry = (int[])this.actions.elementAt(this.selectedIndices[this.menuId]);
         this.performAction(entry[0], entry[1]);
         break;
      case 2:
         this.controller.exit();
         break;
      case 3:
         this.controller.startNewGame(false);
         break;
      case 4:
         this.controller.startNewGame(true);
         break;
      case 5:
         this.controller.resume();
         break;
      case 6:
         Log.debugLog("action");
         // Parameter 1 turns sound and music on and 2 turns them off; music then follows the flag,
         // and GameController.state is set to 3. A parameter of 0 or less only toggles
         // soundEnabled and rebuilds menu 1.
         if (param > 0) {
            if (param == 1) {
               this.controller.soundEnabled = true;
               this.controller.musicEnabled = true;
            }

            if (param == 2) {
               this.controller.soundEnabled = false;
               this.controller.musicEnabled = false;
            }

            if (this.controller.musicEnabled) {
               this.soundPlayer.play(0, -1);
            } else {
               this.soundPlayer.stop(0);
            }

            GameController.state = 3;
         } else {
            this.controller.soundEnabled = !this.controller.soundEnabled;
            this.setMenu(1);
         }
         break;
      case 7:
         // Toggles music, starts or stops clip 0 to match, and rebuilds menu 1 so its label shows
         // the new setting.
         this.controller.musicEnabled = !this.controller.musicEnabled;
         if (this.controller.musicEnabled) {
            this.soundPlayer.play(0, -1);
         } else {
            this.soundPlayer.stop(0);
         }

         this.setMenu(1);
         break;
      case 8:
         // Clearing active makes update move to state 2 and wait. A MenuAction built from this
         // screen is handed to sendSms along with the name and title.
         this.active = false;
         SmsSender.sendSms(new MenuAction(this, 8, 7), playerName, playerTitle);
         break;
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 15:
      default:
         break;
      case 14:
         // Reads the name from item 2 of menu 9, so it relies on that menu's item order. The
         // returned rank then highlights a row in menu 4.
         GameController.defaultName = ((MultiTapField)this.items.elementAt(2)).text;
         this.highlightIndex = this.controller.addScore(GameController.game.score);
         this.setMenu(4);
         break;
      case 16:
         return;
      case 17:
         // The API level is queried only on an emulator. Results 0, 1 and 3 open menu 0, exit, or
         // open menu 13; other results change nothing. On other platforms menu 18 shows the server
         // address.
         if (Platform.isEmulator()) {
            switch(Platform.getApiLevel(this.inputHandler.midlet, serverUrl)) {
            case 0:
               this.setMenu(0);
               break;
            case 1:
               this.inputHandler.exit();
               break;
            case 3:
               this.setMenu(13);
            }
         } else {
            this.setMenu(18);
         }
      }

   }

   private void setSoftKey(int index, String label, int action, int param) {
      this.softKeyLabels[index] = label;
      this.softKeyActions[index] = action;
      this.softKeyParams[index] = param;
   }

   /**
    * A key acts only when its label is not the cleared empty literal and its action is 0 or more.
    */
   private void activateSoftKey(int index) {
      if (this.softKeyLabels[index] != "" && this.softKeyActions[index] >= 0) {
         this.performAction(this.softKeyActions[index], this.softKeyParams[index]);
      }

   }

   /**
    * Scales the offset and the view height into the track, which is scrollHeight - 3 pixels inside
    * the border. Example: track 117, content 240, view 120 and offset 60 give thumbOffset 29 and
    * thumbSize 58 after integer division. With no scrolling, the thumb fills the track.
    */
   private void updateScrollBar() {
      if (this.contentHeight > this.viewHeight) {
         this.thumbOffset = this.scrollOffsets[this.menuId] * (this.scrollHeight - 3) / this.contentHeight;
         this.thumbSize = this.viewHeight * (this.scrollHeight - 3) / this.contentHeight;
      } else {
         this.thumbOffset = 0;
         this.thumbSize = this.scrollHeight - 3;
      }

   }

   // only looks the item up; nothing is prepared for it
   private void prepareItem(int index) {
      this.items.elementAt(index);
   }

   // only looks the item up; nothing is released for it
   private void releaseItem(int index) {
      this.items.elementAt(index);
   }

   /**
    * Starts each build at the narrow width beside the scroll bar, so text is wrapped to fit even
    * if layoutItems later finds no bar is needed. It also empties items and actions, clears both
    * soft keys, and sets mode -1 so each setMenu case must choose a mode.
    */
   private void resetMenu() {
      this.contentWidth = this.panelWidth - this.scrollWidth - this.gap;
      this.scrollX = this.margin + this.panelWidth - this.scrollWidth;
      this.contentX = this.margin + (this.contentWidth >> 1);
      this.items.setSize(0);
      this.actions.setSize(0);
      this.setSoftKey(0, "", -1, -1);
      this.setSoftKey(1, "", -1, -1);
      this.mode = -1;
   }

   /**
    * Sums the item heights into contentHeight and records the widest item. It then picks the
    * content width and center, settles the scroll offset, and refreshes the scroll bar.
    */
   private void layoutItems() {
      this.contentHeight = 0;
      this.maxItemWidth = 0;

      for(int index = 0; index < this.items.size(); ++index) {
         Widget widget;
         this.contentHeight += (widget = (Widget)this.items.elementAt(index)).height;
         if (widget.width > this.maxItemWidth) {
            this.maxItemWidth = widget.width;
         }
      }

      if (this.contentHeight <= this.viewHeight) {
         // Widened only for centering and clipping; text already wrapped at the narrow width is
         // not wrapped again.
         this.contentWidth = this.panelWidth;
      } else {
         this.contentWidth = this.panelWidth - this.scrollWidth - this.gap;
      }

      this.contentX = this.margin + (this.contentWidth >> 1);
      int top;
      int i;
      if (this.mode == 0) {
         if (this.items.size() > 0) {
            this.prepareItem(this.selectedIndices[this.menuId]);
         }

         // In mode 0 only a negative stored offset is recomputed. It places the selected item one
         // font line below the top and clamps to 0..contentHeight - viewHeight. Any other saved
         // offset is kept, so returning to a menu keeps its scroll.
         if (this.scrollOffsets[this.menuId] < 0) {
            if (this.contentHeight > this.viewHeight) {
               top = 0;

               for(i = 0; i < this.selectedIndices[this.menuId]; ++i) {
                  top += ((Widget)this.items.elementAt(i)).height;
               }

               this.scrollOffsets[this.menuId] = top - MediaResources.plainFont.getHeight();
               if (this.scrollOffsets[this.menuId] < 0) {
                  this.scrollOffsets[this.menuId] = 0;
               }

               if (this.scrollOffsets[this.menuId] > this.contentHeight - this.viewHeight) {
                  this.scrollOffsets[this.menuId] = this.contentHeight - this.viewHeight;
               }
            } else {
               this.scrollOffsets[this.menuId] = 0;
            }
         }
      }

      if (this.mode == 1) {
         // Read-only menus always open at the top.
         this.scrollOffsets[this.menuId] = 0;
      }

      this.updateScrollBar();
   }

   /**
    * In list modes it records a -1, -1 pair, so actions keeps one entry per item; in mode 1 only
    * the widget is added.
    */
   private void addItem(Widget widget) {
      if (this.mode != 1) {
         this.addItemWithParams(widget, -1, -1);
      } else {
         this.items.addElement(widget);
      }

   }

   /**
    * Adds an item whose action takes no parameter, recorded as -1.
    */
   private void addActionItem(Widget widget, int action) {
      this.addItemWithParams(widget, action, -1);
   }

   /**
    * Appends the widget and, in any mode other than 1, an {action, param} pair at the same index.
    * The actions vector is recreated if it is null.
    */
   private void addItemWithParams(Widget widget, int action, int param) {
      if (this.mode != 1) {
         if (this.actions == null) {
            this.actions = new Vector();
         }

         int[] pair = new int[]{action, param};
         this.actions.addElement(pair);
      }

      this.items.addElement(widget);
   }

   /**
    * Sets active again, so a screen waiting in state 2 returns to state 0 on its next update.
    */
   public final void activate() {
      this.active = true;
   }
}
