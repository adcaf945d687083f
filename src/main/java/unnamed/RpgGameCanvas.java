/*
 * Runs a tile-map role-playing game on a 176x208 full-screen canvas. The constructor loads images,
 * cuts the tiles, and starts a fresh or saved game. It then starts a thread whose loop moves the
 * hero from held-key flags and repaints about every 30 ms. paint draws the map, NPCs, hero, dialog
 * box and pop-up menu itself when mode is 1. Walking into a nonzero mapGrid cell calls
 * triggerEvent, which opens dialogs, loads another map or starts a battle. Reading a dialog to its
 * end calls advanceStory, which moves storyStep on. The game is saved to and restored from a
 * record store as one 33-byte record.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import src.RpgMidlet;

/**
 * Full-screen canvas that runs the map, menu, dialog and story logic on its own thread and hands
 * the other screens to battleScreen and itemMenu according to mode.
 */
public final class RpgGameCanvas
  extends Canvas
  implements Runnable
{
  /**
   * Screen selector: 1 map, 3 battleScreen, 4 status page, 5 inventory, 6 shop, 51 waits for any
   * key to leave, 55 drops battleScreen.
   */
  public byte mode;
  /**
   * The five entries are drawn in this order and indexed by menuCursor. keyPressed maps 0 to the
   * status page, 1 to inventory, 2 to save, 3 to closing the menu and 4 to returning to the menu
   * screen.
   */
  public static String[] menuLabels = { "属性", "物品", "保存", "继续", "菜单" };
  /**
   * Number of the loaded map, which names the resource /res/map<id>.map. setupEvents picks NPCs by
   * it, and it is saved in byte 14.
   */
  public byte mapId;
  /**
   * loadMap does not touch this; each map switch sets it to the new mapId right after loading. So
   * when an exit code fires it names the map the hero is standing on, and the exit uses it to
   * choose the arrival cell.
   */
  public byte prevMapId;
  /**
   * Map size in tiles, read as the first two bytes of the map file. The pixel size is these values
   * times 16.
   */
  public byte mapWidth;
  public byte mapHeight;
  /**
   * Scratch cell coordinates that moveHero recomputes before each probe.
   */
  public int tileCol = 0;
  public int tileRow = 0;
  /**
   * Visible tile window computed by drawMap. The first values are clamped at 0 and the last at the
   * map size.
   */
  public int firstTileCol = 0;
  public int firstTileRow = 0;
  public int lastTileCol = 0;
  public int lastTileRow = 0;
  /**
   * Pixel offset of the camera inside the first visible tile. drawMap translates by it and
   * drawNpcs and drawHero add it back.
   */
  public int shiftX = 0;
  public int shiftY = 0;
  /**
   * Bottom layer, width*height bytes in row-major order (index col + row*width). 0 is empty, 1-100
   * is tile id-1, and above 100 is drawn mirrored.
   */
  public static byte[] tileIds;
  /**
   * Second layer from the map file, in the same flat order. moveHero reads it through getTile
   * layer 2 for its side checks.
   */
  public byte[] overlayIds;
  /**
   * Event layer indexed [col][row]. 0 is walkable; a nonzero value blocks movement and is passed
   * to triggerEvent. setupEvents and the exits overwrite cells from the file.
   */
  public static byte[][] mapGrid;
  /**
   * One row per NPC: column, row, frame index in the npc strip, and event code. It is null on maps
   * without NPCs.
   */
  public byte[][] eventTable;
  /**
   * Four one-byte flags, saved in bytes 26-29. Codes 20 and 12 set flags 0 and 1, and advanceStory
   * turns a set flag into the shop screen.
   */
  public byte[][] npcFlags;
  /**
   * Story progress, 0 to 24. triggerEvent and advanceStory both test it and move it forward.
   */
  public byte storyStep;
  /**
   * Raised at the start of loadMap and lowered at its end; while it is set paint shows only the
   * loading text.
   */
  public boolean loading;
  /**
   * While set, run does not walk the hero and paint calls drawDialog every frame.
   */
  public boolean dialogOpen;
  /**
   * While set, up and down move menuCursor, and most NPC dialogs in triggerEvent are not shown.
   */
  public boolean menuOpen;
  /**
   * Choose the dialog frame in drawDialog: dialogTop uses the two-line frame at the base position,
   * dialogSide a one-line frame 40 px to the right, and neither a two-line frame 40 px lower.
   */
  public boolean dialogSide;
  public boolean dialogTop;
  public String dialogText;
  /**
   * Number of '~' in dialogText. Paging stops once dialogLine reaches it.
   */
  public byte dialogSeparators;
  /**
   * 1-based index of the '~' after which the current page starts; each page turn adds 2.
   */
  public byte dialogLine;
  public byte menuCursor;
  /**
   * Box origin. paint sets 58,50 for the menu and drawDialog overwrites it with 3,115 when a
   * dialog is drawn.
   */
  public byte dialogX;
  public byte dialogY;
  public static Random random;
  /**
   * Held-key flags, set in keyPressed and cleared in keyReleased. drawDialog also clears
   * actionHeld when it uses a press.
   */
  public boolean keyLeftHeld;
  public boolean keyRightHeld;
  public boolean keyUpHeld;
  public boolean keyDownHeld;
  public boolean actionHeld;
  public boolean softRightHeld;
  /**
   * Map pixel position of the top-left corner of the hero's 20x30 frame.
   */
  public int heroX;
  public int heroY;
  public int cameraX;
  public int cameraY;
  /**
   * 1 up, 2 down, 3 left, 4 right.
   */
  public byte heroDir;
  /**
   * Index of a 20-px frame in the hero strip: 0-2 up, 3-5 down, 6-8 left, 9-11 right.
   */
  public byte walkFrame;
  /**
   * Counts walk calls so the frame changes on every second call.
   */
  public byte frameTick;
  /**
   * Counts repaints while battleScreen is in mode 2, 4 or 5; keyPressed ignores keys until it
   * passes 10.
   */
  public long inputCooldown;
  /**
   * Saved mostly as low bytes; only exp and gold keep a high byte in the record.
   */
  public short exp;
  public short expNext;
  public short gold;
  public byte level;
  public byte attack;
  public byte defense;
  public short hp;
  public short maxHp;
  public short mp;
  public short maxMp;
  public byte weaponId;
  public byte armorId;
  /**
   * Kept from the latest paint call; drawStatus draws through it rather than through its parameter.
   */
  public static Graphics screen;
  /**
   * Horizontal tile strip, dropped once sliceTiles has cut it.
   */
  public Image mapImage;
  /**
   * 80 tiles of 16x16. Tile id n (1-80) in tileIds is drawn from entry n-1.
   */
  public static Image[] tileImages;
  /**
   * Loaded only when mode 51 is first painted.
   */
  public Image blackImage;
  public DirectGraphics directGraphics;
  /**
   * mapBuffer holds the whole map drawn once by loadMap, so drawMap only has to blit it.
   */
  public Graphics mapGraphics;
  public Image mapBuffer;
  /**
   * Strips of 20-px-wide frames. A frame is shown by clipping to a 20x30 window and shifting the
   * strip left.
   */
  public static Image heroImage;
  public static Image npcImage;
  public BattleScreen battleScreen;
  public ItemMenu itemMenu;
  /**
   * run loops while this is non-null.
   */
  public Thread gameThread;
  /**
   * Holds the frame start time, then the elapsed time of that frame.
   */
  public long frameStart;

  /**
   * Loads images and tiles, builds both sub-screens, then restores the save or starts new. It sets
   * mode 1 and starts the thread last, so run never sees a half-built state.
   */
  public RpgGameCanvas()
  {
    setFullScreenMode(true);
    this.mapImage = loadImage("map");
    heroImage = loadImage("hero");
    npcImage = loadImage("npc");
    // Must run while mapImage is still set, because sliceTiles cuts from it and then clears it.
    sliceTiles();
    // Both screens must exist before newGame or continueGame, which write into itemMenu's count
    // arrays.
    this.battleScreen = new BattleScreen(this);
    this.itemMenu = new ItemMenu(this);
    random = new Random(System.currentTimeMillis());
    // A failed or empty save falls back to newGame inside continueGame.
    if (RpgMidlet.continueSaved) {
      continueGame();
    }
    else {
      newGame();
    }
    this.mode = 1;
    this.gameThread = new Thread(this);
    this.gameThread.start();
  }

  // Cuts the 16x16 tiles out of the horizontal tile strip.
  private void sliceTiles()
  {
    tileImages = new Image[80];
    for (int i = 0; i < 80; i++)
      tileImages[i] = Image.createImage(this.mapImage, i << 4, 0, 16, 16, 0);
    this.mapImage = null;
  }

  /**
   * Sets the opening dialog, starting stats and starting items, then loads map 1.
   */
  private void newGame()
  {
    this.dialogTop = false;
    // dialogTop false draws this hero line in the lower frame.
    showDialog("~克鲁斯：~我在哪里？我好像是~被雷击中了然后就在~这里了。唉…还是四~处转转打听一下吧…~");
    // Pixel position on cell (14, 11), since 224/16 = 14 and 176/16 = 11.
    this.heroX = 224;
    this.heroY = 176;
    this.expNext = 5;
    this.exp = 0;
    this.heroDir = 2;
    this.walkFrame = 3;
    this.gold = 50;
    this.weaponId = 1;
    this.armorId = 1;
    this.level = 1;
    this.mp = 50;
    this.maxMp = 50;
    this.hp = 100;
    this.maxHp = 100;
    this.defense = 2;
    this.attack = 52;
    // Zeroes the count slot of all four weapons and armors and gives three of each of the two
    // potions.
    for (int i = 0; i < 4; i++)
    {
      this.itemMenu.weaponCounts[i][0] = 0;
      this.itemMenu.armorCounts[i][0] = 0;
      if (i < 2)
        this.itemMenu.potionCounts[i][0] = 3;
    }
    // Only the first weapon and armor slots start owned.
    this.itemMenu.weaponCounts[0][0] = 1;
    this.itemMenu.armorCounts[0][0] = 1;
    try
    {
      // Map 1 needs neither storyStep nor npcFlags in setupEvents, so it can load before they are
      // set below.
      loadMap(1);
    }
    catch (Exception e)
    {
      System.out.println("load map is Error.");
    }
    // Marks map 1 as current so exit code 41 places the hero at map 2's top.
    this.prevMapId = this.mapId;
    this.storyStep = 0;
    // A fresh 4x1 array, already zero; the loop writes the zeros explicitly.
    this.npcFlags = new byte[4][1];
    for (int j = 0; j < this.npcFlags.length; j++)
      this.npcFlags[j][0] = 0;
  }

  /**
   * loadGame returns false when there is no record or reading throws, and then a new game replaces
   * whatever it had set.
   */
  private void continueGame()
  {
    if (!loadGame())
      newGame();
  }

  // Places the NPCs of the current map: column, row, sprite frame and event code.
  private void setupEvents()
  {
    // The switch reads storyStep on maps 5 and 7. Maps without a case, such as 4 and 6, keep
    // eventTable null.
    if (this.eventTable != null)
      this.eventTable = null;
    switch (this.mapId)
    {
    case 1:
      // Each NPC writes its code into its own cell and the cell above, matching the 30-px-tall
      // sprite drawn 15 px above its cell. The first NPC sits at (24,5) with frame 7, so cells
      // [24][5] and [24][4] call triggerEvent(10).
      this.eventTable = new byte[5][4];
      this.eventTable[0][0] = 24;
      this.eventTable[0][1] = 5;
      this.eventTable[0][2] = 7;
      this.eventTable[0][3] = 10;
      mapGrid[24][5] = 10;
      mapGrid[24][4] = 10;

      this.eventTable[1][0] = 3;
      this.eventTable[1][1] = 5;
      this.eventTable[1][2] = 2;
      this.eventTable[1][3] = 11;
      mapGrid[3][5] = 11;
      mapGrid[3][4] = 11;

      this.eventTable[2][0] = 21;
      this.eventTable[2][1] = 15;
      this.eventTable[2][2] = 1;
      this.eventTable[2][3] = 12;
      mapGrid[21][14] = 12;
      mapGrid[21][15] = 12;

      this.eventTable[3][0] = 6;
      this.eventTable[3][1] = 19;
      this.eventTable[3][2] = 0;
      this.eventTable[3][3] = 13;
      mapGrid[6][19] = 13;
      mapGrid[6][18] = 13;

      this.eventTable[4][0] = 17;
      this.eventTable[4][1] = 24;
      this.eventTable[4][2] = 2;
      this.eventTable[4][3] = 14;
      mapGrid[17][24] = 14;
      mapGrid[17][23] = 14;
      break;
    case 2:
      this.eventTable = new byte[1][4];

      this.eventTable[0][0] = 6;
      this.eventTable[0][1] = 14;
      this.eventTable[0][2] = 4;
      this.eventTable[0][3] = 15;

      mapGrid[6][14] = 15;
      mapGrid[6][13] = 15;
      break;
    case 3:
      this.eventTable = new byte[5][4];
      this.eventTable[0][0] = 4;
      this.eventTable[0][1] = 6;
      this.eventTable[0][2] = 5;
      this.eventTable[0][3] = 16;
      mapGrid[4][6] = 16;
      mapGrid[4][5] = 16;

      this.eventTable[1][0] = 14;
      this.eventTable[1][1] = 6;
      this.eventTable[1][2] = 3;
      this.eventTable[1][3] = 17;
      mapGrid[14][6] = 17;
      mapGrid[14][5] = 17;

      this.eventTable[2][0] = 7;
      this.eventTable[2][1] = 16;
      this.eventTable[2][2] = 7;
      this.eventTable[2][3] = 18;
      mapGrid[7][16] = 18;
      mapGrid[7][15] = 18;

      this.eventTable[3][0] = 23;
      this.eventTable[3][1] = 21;
      this.eventTable[3][2] = 7;
      this.eventTable[3][3] = 19;
      mapGrid[23][21] = 19;
      mapGrid[23][20] = 19;

      this.eventTable[4][0] = 24;
      this.eventTable[4][1] = 2;
      this.eventTable[4][2] = 1;
      this.eventTable[4][3] = 20;
      mapGrid[24][2] = 20;
      mapGrid[24][1] = 20;
      break;

    case 5:
      // The map 5 NPC with code 21 exists only at step 13.
      if (this.storyStep == 13) {
        this.eventTable = new byte[1][4];
        this.eventTable[0][0] = 21;
        this.eventTable[0][1] = 13;
        this.eventTable[0][2] = 6;
        this.eventTable[0][3] = 21;

        mapGrid[21][13] = 21;
        mapGrid[21][12] = 21;
      } else {
        this.eventTable = null;
      }
      break;
      case 7:
          // The map 7 NPC with code 22 exists only at step 18.
          if(storyStep==18)
          {
              eventTable = new byte[1][4];
              eventTable[0][0] = 7;
              eventTable[0][1] = 17;
              eventTable[0][2] = 6;
              eventTable[0][3] = 22;
              mapGrid[7][17] = 22;
              mapGrid[7][16] = 22;
          }
          else
          {
               eventTable=null;
          }
         break;
    }

  }

  /**
   * Synchronized with loadMap, so a paint never runs while the map arrays and buffer are replaced.
   */
  public final synchronized void paint(Graphics graphics)
  {
    // Paint acts as the clock for the key cooldown during those battleScreen modes.
    if ((this.mode == 3) && (this.battleScreen != null) && ((this.battleScreen.mode == 4) || (this.battleScreen.mode == 5) || (this.battleScreen.mode == 2)))
      this.inputCooldown += 1L;
    // Captured on every paint, so drawStatus draws on this paint's Graphics.
    screen = graphics;
    // Set by loadMap, so the loading screen shows while a map is being built.
    if (this.loading)
    {
      graphics.setColor(0);
      graphics.setClip(0, 0, 176, 208);
      graphics.fillRect(0, 0, 176, 208);
      graphics.setColor(16777215);
      graphics.drawString("装载中...", 88, 90, Graphics.TOP | Graphics.HCENTER);
    }
    else
    {
      switch (this.mode)
      {
      case 1:
        // Menu position. drawDialog overwrites it, but the menu only opens while no dialog is
        // showing.
        this.dialogX = 58;
        this.dialogY = 50;
        drawMap(graphics);
        if (this.dialogOpen)
          drawDialog(graphics);
        // Without the menu, the map and any dialog are the whole frame.
        if (!this.menuOpen)
          return;

        // Sized for two characters by five rows, one row per label, with a 4-px margin on each
        // side.
        drawFrame(graphics, this.dialogX, this.dialogY, MenuScreen.charWidth * 2 + 8, MenuScreen.fontHeight * 5 + 8);
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(16777215);
        graphics.setFont(MenuScreen.font);
        // The colour is reset after each label so only the cursor row changes.
        for (int i = 0; i < menuLabels.length; i++)
        {
          if (this.menuCursor == i)
            graphics.setColor(16711680);
          // The selected label alone is drawn in red.
          graphics.drawString(menuLabels[i], this.dialogX + 4, this.dialogY + 4 + i * MenuScreen.fontHeight, Graphics.TOP | Graphics.LEFT);
          graphics.setColor(16777215);
        }

        graphics.drawString("确定", 3, 205, Graphics.BOTTOM | Graphics.LEFT);
        break;
      case 3:
        this.battleScreen.paint(graphics);
        break;
      case 4:
        drawStatus();
        break;
      case 5:
        this.itemMenu.paintInventory(graphics);
        break;
      case 6:
        this.itemMenu.paintShop(graphics);
        break;
      case 51:
        // compactMenu is cleared before the black screen so a later battle does not start with it
        // set.
        if (BattleScreen.compactMenu)
          BattleScreen.compactMenu = false;
        if (this.blackImage == null) {
          this.blackImage = loadImage("black");
        }
        graphics.drawImage(this.blackImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        break;
      case 55:
        // keyPressed checks battleScreen for null before reading its mode.
        this.battleScreen = null;
        break;
      }
    }
  }
  /**
   * Each frame walks the hero one step from the held flags, requests a repaint, then sleeps out
   * the rest of 30 ms.
   */
  public final void run() {
    // returnToMenu clears gameThread, which ends the loop.
    while (this.gameThread != null) {
      this.frameStart = System.currentTimeMillis();

      // Only one direction moves per frame, in the order left, right, up, down; the first held key
      // wins.
      if ((this.mode == 1) && (!this.dialogOpen) && (!this.menuOpen))
        if (this.keyLeftHeld)
        {
          this.heroDir = 3;
          moveHero();
          animateWalk();
        }
        else if (this.keyRightHeld)
        {
          this.heroDir = 4;
          moveHero();
          animateWalk();
        }
        else if (this.keyUpHeld)
        {
          this.heroDir = 1;
          moveHero();
          animateWalk();
        }
        else if (this.keyDownHeld)
        {
          this.heroDir = 2;
          moveHero();
          animateWalk();
        }
        else
          switch (this.heroDir)
          {
          case 2:
            this.walkFrame = 3;
            break;
          case 3:
            this.walkFrame = 6;
            break;
          case 4:
            this.walkFrame = 9;
            break;
          case 1:
            this.walkFrame = 0;
          }
      repaint();
      // repaint only queues a paint. For example, a frame that took 12 ms sleeps 18 ms, and one
      // over 30 ms does not sleep.
      this.frameStart = (System.currentTimeMillis() - this.frameStart);
      if (this.frameStart < 30L)
        sleepFor(30 - (int)this.frameStart);
    }
  }

  /**
   * An interrupt or other exception is printed and the frame simply continues.
   */
  private static void sleepFor(int millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (Exception e)
    {
      System.out.println("sleep Thread is Error.");
    }
  }

  // Synchronized with paint, so no paint draws a map that is being replaced.
  private synchronized void loadMap(int id)
          throws IOException
  {
    // paint cannot run during this method, because both are synchronized.
    this.loading = true;
    this.mapId = ((byte)id);
    // File layout: width byte, height byte, then three width*height layers (tile ids, overlay ids,
    // event grid), each row-major.
    DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/res/map" + id + ".map"));

    this.mapWidth = stream.readByte();
    this.mapHeight = stream.readByte();
    if (tileIds != null)
      tileIds = null;
    if (this.overlayIds != null)
      this.overlayIds = null;
    if (mapGrid != null)
      mapGrid = null;
    tileIds = new byte[this.mapWidth * this.mapHeight];
    this.overlayIds = new byte[this.mapWidth * this.mapHeight];
    mapGrid = new byte[this.mapWidth][this.mapHeight];
    byte[] gridData = new byte[this.mapWidth * this.mapHeight];
    // readFully throws EOFException if the file is shorter than the layers, and the caller then
    // prints the error.
    stream.readFully(tileIds, 0, tileIds.length);
    stream.readFully(this.overlayIds, 0, this.overlayIds.length);
    stream.readFully(gridData, 0, gridData.length);
    // Turns the row-major bytes into [col][row]. On a 30-wide map, col 4 row 2 comes from byte 4 +
    // 2*30 = 64.
    for (int i = 0; i < this.mapWidth; i++)
      for (int j = 0; j < this.mapHeight; j++)
        mapGrid[i][j] = gridData[(i + j * this.mapWidth)];
    stream.close();
    // Runs after the grid is filled so NPC codes replace the file's values in their cells.
    setupEvents();

    if (this.mapBuffer != null)
      this.mapBuffer = null;
    if (this.mapGraphics != null)
      this.mapGraphics = null;
    // A 30x30 map gives a 480x480 image, cleared to black so empty tiles stay black.
    this.mapBuffer = Image.createImage(this.mapWidth * 16, this.mapHeight * 16);
    this.mapGraphics = this.mapBuffer.getGraphics();
    this.mapGraphics.setColor(0);
    this.mapGraphics.fillRect(0, 0, this.mapBuffer.getWidth(), this.mapBuffer.getHeight());
    for (int j = 0; j < this.mapWidth; j++)
      for (int k = 0; k < this.mapHeight; k++)
      {
        int m;
        // Tile id 0 leaves the black background.
        if ((m = tileIds[(j + k * this.mapWidth)]) != 0)
        {
          this.mapGraphics.setClip(j * 16, k * 16, 16, 16);
          // Byte ids are signed, so stored values 128-255 arrive negative; -100 becomes 156.
          int i = m < 0 ? 256 + m : m;

          // ids above 100 draw the tile mirrored
          if (i > 100)
          {
            if (this.directGraphics != null)
              this.directGraphics = null;
            this.directGraphics = DirectUtils.getDirectGraphics(this.mapGraphics);

            // Ids 101 and up draw tile id - 101 mirrored; e.g. 105 draws tile 4 mirrored.
            i -= 100;
             i--;
            Image image = Image.createImage(tileImages[i], 0, 0, 16, 16, Sprite.TRANS_MIRROR);
            this.mapGraphics.drawImage(image, j << 4, k << 4, Graphics.TOP | Graphics.LEFT);
          }
          else
          {
            // Here m is 1-100, so id m uses tileImages[m-1].
            this.mapGraphics.drawImage(tileImages[(m - 1)], j << 4, k << 4, Graphics.TOP | Graphics.LEFT);
          }
        }
      }
    this.loading = false;
  }

  /**
   * Places the camera around the hero, blits the prebuilt map, then draws NPCs and the hero in
   * camera space.
   */
  private void drawMap(Graphics graphics)
  {
    // Aims the hero at 88 px across (half of 176) and 100 px down, then clamps to the map edges.
    // With heroX 224 on a 480-px map, cameraX is 136, inside 0..304.
    this.cameraX = (this.heroX - 88);
    this.cameraX = (this.cameraX < 0 ? 0 : this.cameraX);
    this.cameraY = (this.heroY - 100);
    this.cameraY = (this.cameraY < 0 ? 0 : this.cameraY);
    if (this.cameraX > this.mapWidth * 16 - 176)
      this.cameraX = (this.mapWidth * 16 - 176);
    if (this.cameraY > this.mapHeight * 16 - 208)
      this.cameraY = (this.mapHeight * 16 - 208);
    // The window starts one tile before the camera column. With cameraX 136 it starts at col 7, so
    // shiftX is 136 - 112 = 24.
    this.firstTileCol = (this.cameraX / 16 - 1);
    this.firstTileRow = (this.cameraY / 16 - 1);
    this.lastTileCol = (this.firstTileCol + 13);
    this.lastTileRow = (this.firstTileRow + 13 + 2);
    this.firstTileCol = (this.firstTileCol < 0 ? 0 : this.firstTileCol);
    this.firstTileRow = (this.firstTileRow < 0 ? 0 : this.firstTileRow);
    this.lastTileCol = (this.lastTileCol > this.mapWidth ? this.mapWidth : this.lastTileCol);
    this.lastTileRow = (this.lastTileRow > this.mapHeight ? this.mapHeight : this.lastTileRow);
    this.shiftX = (this.cameraX - this.firstTileCol * 16);
    this.shiftY = (this.cameraY - this.firstTileRow * 16);
    graphics.setClip(0, 0, 176, 208);
    graphics.drawImage(this.mapBuffer, -this.cameraX, -this.cameraY, Graphics.TOP | Graphics.LEFT);
    // drawNpcs and drawHero add the shift back, so the two cancel. The translation is undone
    // afterwards because the same Graphics draws the dialog and menu next.
    graphics.translate(-this.shiftX, -this.shiftY);
    drawNpcs(graphics, this.shiftX, this.shiftY);
    drawHero(graphics, this.shiftX, this.shiftY);
    graphics.translate(this.shiftX, this.shiftY);
  }

  private void drawNpcs(Graphics graphics, int offsetX, int offsetY)
  {
    // Maps without NPCs leave eventTable null.
    if (this.eventTable == null) return;

    for (int i = 0; i < this.eventTable.length; i++)
    {
      // Skips NPCs whose cell area is wholly off screen; the test takes 20 px of width and 24 px
      // of height from the cell corner.
      if (((this.eventTable[i][0] << 4) + 20 > this.cameraX) && (this.eventTable[i][0] << 4 < this.cameraX + 176) && ((this.eventTable[i][1] << 4) + 24 > this.cameraY) && (this.eventTable[i][1] << 4 < this.cameraY + 208))
      {
        // A 20x30 window starting 15 px above the NPC's cell, so the sprite stands over its cell
        // and the one above.
        graphics.setClip((this.eventTable[i][0] << 4) - this.cameraX + offsetX, (this.eventTable[i][1] << 4) - this.cameraY + offsetY - 15, 20, 30);

        // The strip is shifted left by frame*20, so frame 7 moves it 140 px and only that frame
        // falls inside the clip.
        graphics.drawImage(
                npcImage,
                (this.eventTable[i][0] << 4) - this.eventTable[i][2] * 20 - this.cameraX + offsetX,
                (this.eventTable[i][1] << 4) - this.cameraY + offsetY - 15, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  /**
   * Reads /res/<name>.png. On any exception it prints the name and error and returns null, so
   * callers get null rather than an exception.
   */
  public static Image loadImage(String name)
  {
    Image image = null;
    try
    {
      image = Image.createImage("/res/" + name + ".png");
    }
    catch (Exception e)
    {
      System.out.println("load Image Error. names:" + name);
      System.out.println(e);
    }
    return image;
  }

  /**
   * Full-screen status page of hero stats and equipment, drawn through the Graphics kept by paint.
   */
  private void drawStatus() {
    screen.setColor(0);
    screen.setClip(0, 0, 176, 208);
    screen.fillRect(0, 0, 176, 208);
    StringBuffer buffer = new StringBuffer();
    // drawFrame leaves its own clip and colour, so both are reset before the text.
    drawFrame(screen, 0, 0, 176, 208);
    screen.setColor(0);
    screen.setClip(0, 0, 176, 208);
    screen.setFont(MenuScreen.font);

    screen.setColor(16777215);
    screen.drawString("主角: 克鲁斯", 3, 10, Graphics.TOP | Graphics.LEFT);
    screen.drawString("等级: " + this.level, 90, 10, Graphics.TOP | Graphics.LEFT);

    screen.drawString("生命: " + this.hp + "/" + this.maxHp, 3, 40, Graphics.TOP | Graphics.LEFT);

    screen.drawString("魔力: " + this.mp + "/" + this.maxMp, 3, 70, Graphics.TOP | Graphics.LEFT);

    screen.drawString("经验: " + this.exp + "/" + this.expNext, 3, 100, Graphics.TOP | Graphics.LEFT);
    screen.drawString("金钱: " + this.gold, 90, 100, Graphics.TOP | Graphics.LEFT);
    // Ids 0-4 have names; any other id leaves the buffer empty and only the label prefix is drawn.
    switch (this.weaponId) {
    case 0:
      buffer.append("无");
      break;
    case 1:
      buffer.append("刺骨刃");
      break;
    case 2:
      buffer.append("炎龙刺");
      break;
    case 3:
      buffer.append("巨兽斧");
      break;
    case 4:
      buffer.append("死神剑");
    }

    screen.drawString("武器: " + buffer.toString(), 3, 130, Graphics.TOP | Graphics.LEFT);
    // The same buffer is emptied and reused for the armor name.
    buffer.delete(0, buffer.length());
    switch (this.armorId) {
    case 0:
      buffer.append("无");
      break;
    case 1:
      buffer.append("龙血衣");
      break;
    case 2:
      buffer.append("冷月甲");
      break;
    case 3:
      buffer.append("碎玉铠");
      break;
    case 4:
      buffer.append("玉龙皮");
    }

    screen.drawString("装备: " + buffer.toString(), 90, 130, Graphics.TOP | Graphics.LEFT);
    screen.drawString("攻击力: " + this.attack, 3, 160, Graphics.TOP | Graphics.LEFT);

    screen.drawString("防御力: " + this.defense, 90, 160, Graphics.TOP | Graphics.LEFT);

    screen.drawString(ItemMenu.buttonLabels[0], 3, 205, Graphics.BOTTOM | Graphics.LEFT);
  }

  /**
   * Sets held-key flags and handles the menu. Key code -6 drives the menu, status page and dialog
   * paging.
   */
  public final void keyPressed(int keyCode) {
    // During those battleScreen modes a key is accepted only after more than 10 repaints, and each
    // accepted key restarts the count.
    if ((this.battleScreen != null) && ((this.battleScreen.mode == 4) || (this.battleScreen.mode == 5) || (this.battleScreen.mode == 2))) {
      if (this.inputCooldown <= 10L) {
        return;
      }
      this.inputCooldown = 0L;
    }

    // On the black screen any key ends the game screen and returns to the menu.
    if (this.mode == 51) {
      if (RpgMidlet.soundEnabled) {
        RpgMidlet.menu.stopMusic();
      }
      RpgMidlet.returnToMenu();

      return;
    }
    // With a dialog open, this key only sets actionHeld, which drawDialog uses to turn the page.
    if (keyCode == -6) {
      this.actionHeld = true;
      if ((this.mode == 1) && (!this.dialogOpen))
      {
        // The first press opens the menu at entry 0 and stops the music. The next press runs the
        // entry under the cursor.
        if (!this.menuOpen) {
          this.menuOpen = true;
          if (RpgMidlet.soundEnabled)
            RpgMidlet.menu.stopMusic();
          this.menuCursor = 0;
        }
        else
        {
          switch (this.menuCursor) {
          case 1:
            this.mode = 5;
            // actionHeld is cleared when entering the inventory; the status page keeps it set
            // until release.
            this.actionHeld = false;
            break;
          case 0:
            this.mode = 4;
            break;
          case 2:
            // Saves and then closes the menu, the same as entry 3 with a save first.
            saveGame();
            this.menuCursor = 0;
            this.menuOpen = false;
            if (RpgMidlet.soundEnabled)
              RpgMidlet.menu.playMusic();
            break;
          case 3:
            this.menuCursor = 0;
            if (RpgMidlet.soundEnabled)
              RpgMidlet.menu.playMusic();
            this.menuOpen = false;
            break;
          case 4:
            RpgMidlet.returnToMenu();
          }

        }

        return;
      }if (this.mode == 4)
      {
        this.dialogOpen = false;

        this.menuOpen = true;
        this.mode = 1;
      }
      return;
    }
    else if (keyCode == -7) {
      this.softRightHeld = true;
      return;
    }

    // The held flags drive walking in run.
    switch (getGameAction(keyCode)) { case Canvas.UP:
      this.keyUpHeld = true;
      // The cursor wraps from 0 to 4. It returns before walking, though keyUpHeld has already been
      // set.
      if (this.menuOpen) {
        this.menuCursor = ((byte)(this.menuCursor - 1));

        this.menuCursor = (this.menuCursor < 0 ? 4 : this.menuCursor);
        return;
      }
      break;
    case Canvas.DOWN:
      this.keyDownHeld = true;
      if (this.menuOpen) {
        this.menuCursor = ((byte)(this.menuCursor + 1));

        // The cursor wraps from 4 back to 0.
        this.menuCursor = (this.menuCursor > 4 ? 0 : this.menuCursor);
        return;
      }
      break;
    case Canvas.RIGHT:
      this.keyRightHeld = true;
      return;
    case Canvas.LEFT:
      this.keyLeftHeld = true;
      return;
    // FIRE sets actionHeld only, so it turns dialog pages but does not open the menu.
    case Canvas.FIRE:
      this.actionHeld = true;
      return;
    }
  }

  /**
   * Releases must clear the flags, or run would keep walking the hero.
   */
  public final void keyReleased(int keyCode)
  {
    if (keyCode == -6) { this.actionHeld = false; return; }
    if (keyCode == -7) { this.softRightHeld = false; return; }
    switch (getGameAction(keyCode)) {
    case Canvas.UP:
      this.keyUpHeld = false;
      return;
    case Canvas.DOWN:
      this.keyDownHeld = false;
      return;
    case Canvas.RIGHT:
      this.keyRightHeld = false;
      return;
    case Canvas.LEFT:
      this.keyLeftHeld = false;
      return;
    case Canvas.FIRE:
      this.actionHeld = false;
      return;
    }
  }

  private void drawHero(Graphics graphics, int offsetX, int offsetY)
  {
    // A 20x30 window at the hero's screen position. The strip is shifted left walkFrame*20, so
    // walkFrame 4 shifts it 80 px.
    graphics.setClip(this.heroX - this.cameraX + offsetX, this.heroY - this.cameraY + offsetY, 20, 30);
    graphics.drawImage(heroImage, this.heroX - this.cameraX - this.walkFrame * 20 + offsetX, this.heroY - this.cameraY + offsetY, Graphics.TOP | Graphics.LEFT);
  }

  // Advances the walk animation every second tick and keeps the frame inside the current direction's range.
  private void animateWalk()
  {
    // Walking right from 9, the frames run 9,9,10,10,11,11, then 12 wraps back to 9.
    this.frameTick = ((byte)(this.frameTick + 1));
    if (this.frameTick > 1)
    {
      this.walkFrame = ((byte)(this.walkFrame + 1));
      this.frameTick = 0;
    }
    switch (this.heroDir) {
    case 2:
      if (this.keyDownHeld)
      {
        // Also pulls the frame into 3-5 when the hero turns down from another range.
        if (this.walkFrame > 5)
        {
          this.walkFrame = 3;
        }
        if (this.walkFrame >= 3) break;
        this.walkFrame = 3; return;
      }
      break;
    case 1:
      // Up uses 0-2, so anything above 2, including frames from another direction, restarts at 0.
      if ((this.keyUpHeld) && (this.walkFrame > 2)) {
        this.walkFrame = 0;
        return;
      }
      break;
    case 4:
      if (this.keyRightHeld) {
        if (this.walkFrame > 11)
          this.walkFrame = 9;
        if (this.walkFrame >= 9) break;
        this.walkFrame = 9;
      }
      break;
    case 3:
      if (this.keyLeftHeld)
      {
        if (this.walkFrame > 8)
          this.walkFrame = 6;
        if (this.walkFrame >= 6) break;
        this.walkFrame = 6;
      }
      break;
    }
  }

  // Moves the hero one step, fires the event of a blocking tile and snaps the hero back to the grid on collisions.
  private void moveHero()
  {
    // Probes the cell ahead. If its event code is 0 the hero moves 3 px; otherwise the hero stays
    // and triggerEvent gets the code. The other side checks then snap the hero into line.
    switch (this.heroDir)
    {
    case 1:
      // Up probes the top edge at x+6; down probes the bottom edge at y+30.
      this.tileCol = (this.heroX + 6 >> 4);
      this.tileRow = (this.heroY >> 4);
      if (getTile(this.tileCol, this.tileRow, 3) == 0)
        this.heroY -= 3;
      else {
        triggerEvent(getTile(this.tileCol, this.tileRow, 3));
      }
      this.tileCol = (this.heroX >> 4);
      // When the cell under a side edge has both a nonzero overlay and a nonzero event code, heroX
      // is snapped to a multiple of 16 from heroX + 10. For example, 37 goes to 32 and 40 goes to
      // 48.
      if ((getTile(this.tileCol + this.tileRow * this.mapWidth, 0, 2) != 0) && (getTile(this.tileCol, this.tileRow, 3) != 0))
        this.heroX = ((this.heroX + 10 >> 4 << 4));
      this.tileCol = (this.heroX + 20 >> 4);
      if ((getTile(this.tileCol + this.tileRow * this.mapWidth, 0, 2) != 0) && (getTile(this.tileCol, this.tileRow, 3) != 0))
      {
        this.heroX = ((this.heroX + 10 >> 4 << 4));
        return;
      }
      break;
    case 2:
      this.tileCol = (this.heroX + 6 >> 4);
      this.tileRow = (this.heroY + 30 >> 4);
      if (getTile(this.tileCol, this.tileRow, 3) == 0)
        this.heroY += 3;
      else {
        triggerEvent(getTile(this.tileCol, this.tileRow, 3));
      }
      this.tileCol = (this.heroX >> 4);
      if ((getTile(this.tileCol + this.tileRow * this.mapWidth, 0, 2) != 0) && (getTile(this.tileCol, this.tileRow, 3) != 0))
        this.heroX = ((this.heroX + 10 >> 4 << 4));
      this.tileCol = (this.heroX + 20 >> 4);
      if ((getTile(this.tileCol + this.tileRow * this.mapWidth, 0, 2) != 0) && (getTile(this.tileCol, this.tileRow, 3) != 0))
      {
        this.heroX = ((this.heroX + 10 >> 4 << 4));
        return;
      }
      break;
    case 3:
      // Left probes the cell just before the one holding x+15, at height y+20; with heroX 32 that
      // is col 1.
      this.tileCol = ((this.heroX + 15 >> 4) - 1);
      this.tileRow = (this.heroY + 20 >> 4);

      if (getTile(this.tileCol, this.tileRow, 3) == 0)
        this.heroX -= 3;
      else {
        triggerEvent(getTile(this.tileCol, this.tileRow, 3));
      }
      this.tileRow = (this.heroY >> 4);
      this.tileCol = (this.heroX + 10 >> 4);

      if ((getTile(this.tileCol + this.tileRow * this.mapWidth, 0, 2) == 0) || (getTile(this.tileCol, this.tileRow, 3) == 0))
        break;
      // Pushes the hero down to the next row boundary, so heroY 37 becomes 48.
      this.heroY = ((this.heroY >> 4) + 1 << 4);
      return;
    case 4:
      this.tileCol = (this.heroX + 15 >> 4);
      this.tileRow = (this.heroY + 20 >> 4);
      if (getTile(this.tileCol, this.tileRow, 3) == 0)
        this.heroX += 3;
      else {
        triggerEvent(getTile(this.tileCol, this.tileRow, 3));
      }
      this.tileRow = (this.heroY >> 4);
      this.tileCol = (this.heroX + 10 >> 4);

      if ((getTile(this.tileCol + this.tileRow * this.mapWidth, 0, 2) == 0) || (getTile(this.tileCol, this.tileRow, 3) == 0))
        break;
      this.heroY = ((this.heroY >> 4) + 1 << 4);
    }
  }

  // layer 1: tile ids, 2: overlay ids, 3: event grid; indices are clamped to the upper bound
  private byte getTile(int col, int row, int layer)
  {
    // Clamping only covers the upper end: col 40 on a 30-column grid reads col 29. Any other layer
    // returns -1.
    switch (layer) {
    case 1:
      col = col > tileIds.length - 1 ? tileIds.length - 1 : col;
      return tileIds[col];
    case 2:
      col = col > this.overlayIds.length - 1 ? this.overlayIds.length - 1 : col;
      return this.overlayIds[col];
    case 3:
      col = col > mapGrid.length - 1 ? mapGrid.length - 1 : col;

      return mapGrid[col][row > mapGrid[col].length - 1 ? mapGrid[col].length - 1 : row];
    }

    return -1;
  }

  /**
   * Fills the box, then draws two nested outlines, the outer at the edges and the inner one pixel
   * in. The clip is set to the box, so the fill started one pixel up-left only covers the box.
   */
  public static void drawFrame(Graphics graphics, int x, int y, int width, int height)
  {
    graphics.setClip(x, y, width, height);
    graphics.setColor(9803157);
    graphics.fillRect(x - 1, y - 1, width, height);

    graphics.setColor(16776960);

    graphics.drawLine(x, y, x + width, y);
    graphics.drawLine(x, y, x, y + height);
    graphics.drawLine(x + width - 1, y, x + width - 1, y + height);


    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);


    graphics.drawLine(x + 1, y + 1, x + width - 1, y + 1);
    graphics.drawLine(x + 1, y + 1, x + 1, y + height - 1);
    graphics.drawLine(x + width - 2, y + 1, x + width - 2, y + height - 2);
    graphics.drawLine(x + 1, y + height - 2, x + width - 2, y + height - 2);
  }

  // Codes 10-22 are NPCs, 40-46 map exits, 80-85 battle tiles.
  private void triggerEvent(int code)
  {
    // Every event first defaults to the upper frame; hero lines switch dialogTop off themselves.
    this.dialogTop = true;
    this.dialogSide = false;
    switch (code)
    {
    // Battle codes 80-85 start battleScreen battle 0-5 (code minus 80).
    case 80:
      this.mode = 3;
      this.battleScreen.tick = 0;
      this.battleScreen.initBattle(0);
      return;
    case 11:
      // Like most NPC cases, the dialog is skipped while the menu is open.
      if (!this.menuOpen)
        showDialog("~罗德王国已经向我们~下了最后的通缉令，~如果还不杀死恶龙他~们就向我们宣战了！~");
      return;
    case 12:
      // Speaks once, then sets flag 1; advanceStory turns it into the shop once the dialog closes.
      // The flag is set even when the menu hid the dialog.
      if (this.npcFlags[1][0] == 0) {
        if (!this.menuOpen)
        {
          showDialog("~高级防火装备喽！保~证火龙喷不到你噢！~");
        }
        this.npcFlags[1][0] = 1;
      }
      return;
    case 40:
              // Exit to map 1. Coming from map 2 places the hero at cell (6,28), pixel (96,448);
              // otherwise the position is kept.
              if (this.prevMapId == 2)
              {
                  this.heroX = 6 * 16;
                  this.heroY = 28 * 16;
              }
            try
            {
                loadMap(1);
                this.prevMapId = this.mapId;
            }
            catch (Exception e)
            {
                System.out.println(e);
            }
            return;
    case 21:
       // At step 13 the roar moves to step 14, and closing it makes advanceStory start battle 6.
       if (this.storyStep == 13)
       {
         if (!this.menuOpen)
         {
            showDialog("~嗷…~~");
            this.storyStep = 14;
            return;
         }

       }
       else if (this.storyStep == 15)
       {
          this.dialogTop = false;
             if (!this.menuOpen)
             {
              BattleScreen.compactMenu = false;

                showDialog("~克鲁斯：~这头恶龙已经解决掉~了，该去找那个老头~复命了。~");
                return;
             }


        }
        return;
    case 13:
        if (!this.menuOpen)
        {
            showDialog("~哇！我刚才看见你从~天上掉下来，居然没~摔死，真是奇迹。如~果你受伤的话可以到~南方的镇子疗伤，那~里比我们这里繁华。~");
        }
        return;
    case 14:
        if (!this.menuOpen)
        {
            showDialog("~恶龙总是从我们的头~上掠过，然后向草堆~喷火。它甚至还飞到~相邻的罗德王国去捣~乱，现在已经没有人~能管得住它了。~");
        }
        return;
    case 10:
        // Steps 1-8 and 10 have no entry here. Steps 1-8 pass while the opening conversation runs
        // through advanceStory.
        switch (this.storyStep)
        {
        case 0:
          if (!this.menuOpen)
          {
              showDialog("~法师：~神之子啊！是我把你~召唤到这里的。我是~这个国家的法师。~");
              this.storyStep =1;
          }
      break;
      case 9:
         if (!this.menuOpen)
         {
             showDialog("~法师：~记得龙牙在南方森林~的某只怪兽的身上，~你把怪兽打死就会得~到龙牙，得到龙牙后~把它交给我，我告诉~你下一步怎么办。~");
         }
          break;
        case 11:
           if (!this.menuOpen)
           {
                showDialog("~法师：~果然是神之子。请你~带着这颗龙牙去见南~方城镇的大法师，他~会告诉你如何杀死恶~龙的。祝你好运！~");
                this.storyStep = 12;
           }
          break;
        case 12:
           if (!this.menuOpen)
           {
                showDialog("~法师：~记住去找南方城镇的~大法师，他和我的穿~着是一样的。~");
           }
          break;
        }

      // Any step above 12 shows this line. Step 11 moves to 12 just above, so it does not reach
      // here.
      if ((this.storyStep > 12) &&
        (!this.menuOpen))
      {
      showDialog("~法师：~感谢神灵的安排。~");
      }
      return;
    case 41:
        // Exit to map 2: from map 1 the hero arrives at (128,16), from map 3 at (240,448). Battle
        // cells are written after loadMap, because loading rebuilds mapGrid.
        if(prevMapId==1)
        {
          heroX = 128;
          heroY = 16;
          try
          {
              loadMap(2);
              prevMapId = mapId;
              // At step 9 this cell holds battle 1. Otherwise -1 is still nonzero, so the cell
              // blocks and triggerEvent has no case for it.
              if(storyStep==9)
            {
               mapGrid[4][24]=81;
            }
            else
            {
               mapGrid[4][24]=-1;
            }
            mapGrid[7][4]=80;
            mapGrid[8][4]=80;
            mapGrid[5][9]=80;
            mapGrid[6][9]=80;
            mapGrid[8][21]=80;
            mapGrid[9][22]=80;
            mapGrid[17][8]=80;
            mapGrid[18][9]=80;
            mapGrid[23][7]=80;
            mapGrid[24][14]=80;
            mapGrid[25][14]=80;
            mapGrid[25][19]=80;
            mapGrid[18][20]=80;
            mapGrid[21][23]=80;
            mapGrid[22][24]=80;
          }
          catch(Exception e)
          {
              System.out.println(e);
          }
        }
        else if(prevMapId==3)
        {
          heroX = 240;
          heroY = 28 * 16;
          try
          {
              loadMap(2);
              prevMapId = mapId;
            mapGrid[7][4]=80;
            mapGrid[8][4]=80;
            mapGrid[5][9]=80;
            mapGrid[6][9]=80;
            mapGrid[8][21]=80;
            mapGrid[9][22]=80;
            mapGrid[17][8]=80;
            mapGrid[18][9]=80;
            mapGrid[23][7]=80;
            mapGrid[24][14]=80;
            mapGrid[25][14]=80;
            mapGrid[25][19]=80;
            mapGrid[18][20]=80;
            mapGrid[21][23]=80;
            mapGrid[22][24]=80;
          }
          catch(Exception e)
          {
              System.out.println(e);
          }
        }
        return;
        case 42:
        // Exit to map 3: from map 2 only from step 12 on; from map 4 the hero arrives at
        // (448,224), from map 6 at (208,224).
        if(storyStep>=12 && prevMapId==2)
        {
          heroX = 128;
          heroY = 16;

          try
          {
              loadMap(3);
              prevMapId = mapId;
          }
          catch(Exception e)
          {
              System.out.println(e);
          }
        }
        else if(prevMapId==4)
        {
          heroX=28*16;
          heroY=14*16;
          try
          {
              loadMap(3);
              prevMapId = mapId;
          }
          catch(Exception e)
          {
              System.out.println(e);
          }
        }
        // After the first branch prevMapId is 3, so this test cannot also match.
        if(prevMapId==6)
        {
          heroX=13*16;
          heroY=14*16;
          try
          {
              loadMap(3);
              prevMapId = mapId;
          }
          catch(Exception e)
          {
              System.out.println(e);
          }
        }
        return;
        case 43:
         // Exit to map 4. The same 17 cells get battle code 81 when entered from map 3 (step 13 or
         // later) and code 83 when entered from map 5.
         if (this.prevMapId == 3 && storyStep>=13)
         {
          this.heroX = 16;
          this.heroY = 2 * 16;
          try
          {
              loadMap(4);
              this.prevMapId = mapId;
              mapGrid[17][5]=81;
              mapGrid[16][5]=81;
              mapGrid[13][5]=81;
              mapGrid[8][8]=81;
              mapGrid[9][10]=81;
              mapGrid[9][17]=81;
              mapGrid[12][18]=81;
              mapGrid[16][19]=81;
              mapGrid[22][17]=81;
              mapGrid[24][19]=81;
              mapGrid[28][16]=81;
              mapGrid[28][8]=81;
              mapGrid[22][5]=81;
              mapGrid[20][13]=81;
              mapGrid[23][12]=81;
              mapGrid[21][10]=81;
              mapGrid[13][11]=81;
          }
          catch(Exception e)
          {
              System.out.println(e);
          }
        }
        else if(this.prevMapId==5)
         {
        this.heroX = 28 * 16;
         this.heroY = 2 * 16;
        try
          {
            loadMap(4);
            this.prevMapId = mapId;
            mapGrid[17][5]=83;
            mapGrid[16][5]=83;
            mapGrid[13][5]=83;
            mapGrid[8][8]=83;
            mapGrid[9][10]=83;
            mapGrid[9][17]=83;
            mapGrid[12][18]=83;
            mapGrid[16][19]=83;
            mapGrid[22][17]=83;
            mapGrid[24][19]=83;
            mapGrid[28][16]=83;
            mapGrid[28][8]=83;
            mapGrid[22][5]=83;
            mapGrid[20][13]=83;
            mapGrid[23][12]=83;
            mapGrid[21][10]=83;
            mapGrid[13][11]=83;
          }
          catch(Exception e)
          {
              System.out.println(e);
          }
        }
        return;
      case 44:
         // Exit to map 5, only from map 4. setupEvents places the map's NPC only at step 13.
         if (this.prevMapId == 4)
         {
          this.heroX = 16;
          this.heroY = 2 * 16;
          try
          {
              loadMap(5);
              this.prevMapId = mapId;
              mapGrid[4][7]=82;
              mapGrid[5][7]=82;
              mapGrid[15][4]=82;
              mapGrid[21][21]=82;
              mapGrid[22][21]=82;
              mapGrid[12][14]=82;
              mapGrid[13][11]=82;
              mapGrid[9][23]=82;
              mapGrid[9][24]=82;
              mapGrid[4][16]=82;
              mapGrid[6][18]=82;
              mapGrid[4][8]=82;
              mapGrid[5][8]=82;
              mapGrid[4][13]=82;
          }
          catch(Exception e)
          {
              System.out.println(e);
          }
        }
        return;
      case 45:
         // Exit to map 6. The same cells get battle 83 from map 3 (step 18 or later) and battle 85
         // from map 7.
         if (this.prevMapId == 3 && storyStep>=18)
         {
          this.heroX = 9 * 16;
          this.heroY = 1 * 16;
          try
          {
              loadMap(6);

              this.prevMapId = mapId;
              mapGrid[8][5]=83;
              mapGrid[9][5]=83;
              mapGrid[10][6]=83;
              mapGrid[16][4]=83;
              mapGrid[21][5]=83;
              mapGrid[15][8]=83;
              mapGrid[17][8]=83;
              mapGrid[19][17]=83;
              mapGrid[20][17]=83;
              mapGrid[22][17]=83;
              mapGrid[23][20]=83;
              mapGrid[19][21]=83;
              mapGrid[14][16]=83;
              mapGrid[13][17]=83;
              mapGrid[12][18]=83;
              mapGrid[14][22]=83;
              mapGrid[9][12]=83;
              mapGrid[6][12]=83;
              mapGrid[5][4]=83;
              mapGrid[4][4]=83;
              mapGrid[4][7]=83;
              mapGrid[4][11]=83;
              mapGrid[5][14]=83;
              mapGrid[4][19]=83;
              mapGrid[5][20]=83;
              mapGrid[4][21]=83;
              mapGrid[4][23]=83;
          }
          catch(Exception e)
          {
              System.out.println(e);
          }
        }
         else if(prevMapId==7)
         {
          this.heroX = 5 * 16;
          this.heroY = 24 * 16;
          try
          {
              loadMap(6);
              prevMapId = mapId;
              mapGrid[8][5]=85;
              mapGrid[9][5]=85;
              mapGrid[10][6]=85;
              mapGrid[16][4]=85;
              mapGrid[21][5]=85;
              mapGrid[15][8]=85;
              mapGrid[17][8]=85;
              mapGrid[19][17]=85;
              mapGrid[20][17]=85;
              mapGrid[22][17]=85;
              mapGrid[23][20]=85;
              mapGrid[19][21]=85;
              mapGrid[14][16]=85;
              mapGrid[13][17]=85;
              mapGrid[12][18]=85;
              mapGrid[14][22]=85;
              mapGrid[9][12]=85;
              mapGrid[6][12]=85;
              mapGrid[5][4]=85;
              mapGrid[4][4]=85;
              mapGrid[4][7]=85;
              mapGrid[4][11]=85;
              mapGrid[5][14]=85;
              mapGrid[4][19]=85;
              mapGrid[5][20]=85;
              mapGrid[4][21]=85;
              mapGrid[4][23]=85;
          }
          catch(Exception e)
          {
              System.out.println(e);
          }
        }
         return;
        case 46:
         // Exit to map 7, only from map 6, with battle 84 cells. storyStep decides whether
         // setupEvents places the NPC.
         if(prevMapId==6)
        {
          heroX = 9 * 16;
          heroY = 1 * 16;
          try
          {
              loadMap(7);
              prevMapId = mapId;
              mapGrid[4][4]=84;
            mapGrid[4][7]=84;
            mapGrid[4][8]=84;
            mapGrid[9][4]=84;
            mapGrid[10][4]=84;
            mapGrid[7][5]=84;
            mapGrid[4][7]=84;
            mapGrid[9][9]=84;
            mapGrid[15][4]=84;
            mapGrid[14][5]=84;
            mapGrid[18][4]=84;
            mapGrid[22][3]=84;
            mapGrid[27][2]=84;
            mapGrid[21][10]=84;
            mapGrid[27][11]=84;
            mapGrid[25][17]=84;
            mapGrid[18][17]=84;
            mapGrid[18][18]=84;
            mapGrid[18][19]=84;
            mapGrid[16][25]=84;
            mapGrid[12][25]=84;
            mapGrid[8][27]=84;
            mapGrid[6][22]=84;
          }
          catch(Exception e)
          {
            System.out.println(e);
          }
        }
        return;
      case 81:
        this.mode = 3;
        this.battleScreen.tick = 0;
        this.battleScreen.initBattle(1);
        // Fighting this battle at step 9 moves the story to 10 and sets compactMenu.
        if (this.storyStep == 9)
        {
          this.storyStep = 10;

          BattleScreen.compactMenu = true;
        }
        return;
    case 82:
      this.mode = 3;
      this.battleScreen.tick = 0;
      this.battleScreen.initBattle(2);
      return;
    case 19:
        // The checks run in order within one call, so step 15 moves to 16 without reaching the
        // later tests. Steps 16 and 17 show nothing here.
        if((this.storyStep<15) && (this.storyStep>=0) )
        {
            if(!this.menuOpen)
            {
                showDialog("~大祭司：~灰色的天空预示着新~的希望的来临。~");
            }
        }
        if(this.storyStep==15)
        {
            if(!this.menuOpen)
            {
                showDialog("~大祭司：~年轻人，听说你杀死~了变成恶龙的国王，~现在正在选举新的国~王，如果你能杀死南~方的恶龙，我们大家~都会认可你的。~");
                this.storyStep=16;
            }
        }
        if(this.storyStep>=18 && this.storyStep<21)
        {
            if(!this.menuOpen)
            {
                showDialog("~大祭司：~去南方的龙谷除掉恶~龙吧，那才是你的命~运。~");
            }
        }
        if(this.storyStep==21)
        {
            if(!this.menuOpen)
            {
                showDialog("~大祭司：~神之子！你现在是我~们新的国王了，天神~派你下凡，就是要让~你成为我们新的领袖~的！~");
                this.storyStep=22;
            }
        }
        return;
        case 15:
            if(!this.menuOpen)
            {
                showDialog("~西边的空地里有只奇~怪的怪物，它身上居~然挂着一颗龙牙。~");
            }
            return;
        case 16:
            if(!this.menuOpen)
            {
                showDialog("~我们没有国王了，谁~杀死了恶龙我们就推~选谁。~");
            }
            return;
        case 17:
            if(!this.menuOpen)
            {
                showDialog("~南方是龙谷，谁也不~敢去，因为恶龙就生~活在那里。东边是吉~祥平原，现在已经变~为恶龙王的巢穴了。~真不知道什么时候还~会出现新的恶龙。~");
            }
            return;
        case 22:
            // At step 18 the roar moves to step 19, and closing it makes advanceStory start battle
            // 6.
            if((this.storyStep==18) && (!this.menuOpen))
            {
                showDialog("~嗷…~~");
                this.storyStep=19;
            }
            return;
    case 18:
        // Step 12 moves to 13 even when the menu hides the dialog.
        if(this.storyStep==12)
        {
            if(!this.menuOpen)
            {
                showDialog("~大法师：~神之子！我听说到你~来的消息了。有个不~幸的事情要告诉你，~恶龙杀死了国王，它~把国王也变成了一头~龙。现在我们要对付~两头恶龙了。首先你~要杀死东边的变成恶~龙的国王。~");
            }
            this.storyStep=13;
        }
        else if(this.storyStep>=13)
        {
            if(!this.menuOpen)
            {
                showDialog("~大法师：~变成恶龙的国王就在~东边。~");
            }
        }
        return;
      case 20:
       // Speaks once and sets flag 0, which opens the shop after the dialog.
       if(npcFlags[0][0]==0)
       {
          if(!this.menuOpen)
            {
                showDialog("~这里有最好的装备。~~");
            }
            this.npcFlags[0][0]=1;
       }
       return;
    case 83:
     this.mode=3;
        this.battleScreen.tick=0;
        this.battleScreen.initBattle(3);
        return;
        case 84:
     this.mode=3;
        this.battleScreen.tick=0;
        this.battleScreen.initBattle(4);
        return;
        case 85:
     this.mode=3;
        this.battleScreen.tick=0;
        this.battleScreen.initBattle(5);
        return;
    }
  }

  // Continues the story after a dialog has been read to the end.
  private void advanceStory()
  {
    // Runs each time a dialog is read to the end. Steps 1-8 chain the opening talk, and dialogTop
    // switches the frame between the two speakers. Steps not listed do nothing.
    switch (this.storyStep)
    {
    case 1:
      this.dialogTop = false;

      if (!this.menuOpen)
      {
        showDialog("~克鲁斯：~这一切到底是怎么回~事儿啊？我怎么会来~到这里？~");
        this.storyStep = 2;
      }
      break;
    case 14:
      // The roar from code 21 leads here: battle 6 starts and the story moves to 15.
      this.mode = 3;
      this.battleScreen.initBattle(6);
      this.battleScreen.tick=0;
       this.storyStep=15;
        BattleScreen.compactMenu = true;
      break;
    case 2:
      this.dialogTop = true;
      if (!this.menuOpen)
      {
        showDialog("~法师：~是这样的，我们的王~国有一头巨龙，原来~是国王的宠物，但是~它越长越大，经常到~处喷火伤人，甚至还~危害到了邻国。我们~已经无法控制它了。~只好向上天祈求一位~拯救我们的英雄。英~雄啊，你是上天派来~的，请你杀死那条失~控的龙吧。~");
        this.storyStep = 3;
      }
      break;
    case 3:
      this.dialogTop = false;
      if (!this.menuOpen)
      {
        showDialog("~克鲁斯：~我只关心怎么让我回~到我的世界！！~");
        this.storyStep = 4;
      }
      break;
    case 4:
      this.dialogTop = true;
      if (!this.menuOpen)
      {
        showDialog("~法师：~神说，只有杀死那条~恶龙，你才能回到你~的世界。~");
        this.storyStep = 5;
      }
      break;
    case 5:
      this.dialogTop = false;
      if (!this.menuOpen)
      {
        showDialog("~克鲁斯：~神？！！哪有神啊？~");
        this.storyStep = 6;
      }
      break;
    case 6:
      this.dialogTop = true;
      if (!this.menuOpen)
      {
        showDialog("~法师：~相信我，只有按这条~路你才能回到平静中~去。~");
        this.storyStep = 7;
      }
      break;
    case 7:
            this.dialogTop = false;
        if (!this.menuOpen)
        {
            showDialog("~克鲁斯：~好吧，只有这样了，~你告诉我该怎么做？~");
            this.storyStep = 8;
        }
      break;
    case 8:
        this.dialogTop = true;
       if (!this.menuOpen)
        {
            showDialog("~法师：~首先你要在南方的森~林里找到一块儿龙牙~交给我。龙牙就在某~一个怪兽的身上，你~杀死怪兽的时候要注~意看看有没有龙牙。~找到龙牙后把它交给~我。~");
            this.storyStep = 9;
        }
      break;
    case 16:
            this.dialogTop = false;
      if (!this.menuOpen)
      {
        showDialog("~克鲁斯：~我不要当什么国王，~我只想回到我原来的~地方。~");
        this.storyStep = 17;
      }
      break;
    case 17:
            this.dialogTop = true;
      if (!this.menuOpen)
      {
        showDialog("~大祭司：~让我来告诉你吧，无~论你想怎样，杀死恶~龙都是你目前唯一的~选择。~");
        this.storyStep = 18;
      }
      break;
    case 19:
      // The roar from code 22 leads here: battle 6 starts again and the story moves to 20.
      this.mode=3;
        this.battleScreen.initBattle(6);
        this.battleScreen.tick=0;
        BattleScreen.compactMenu = true;
        this.storyStep=20;
        break;
    case 22:
      this.dialogTop = false;
      if (!this.menuOpen)
      {
        showDialog("~克鲁斯：~好吧，我渐渐开始喜~欢当英雄的感觉了，~也许我还应该尝试一~下当国王的感觉，但~是首先你们得让我大~吃一顿。~");
        this.storyStep = 23;
      }
      break;
    case 23:
      if (!this.menuOpen)
      {
        showDialog("~大祭司：~哈哈！欢迎您，国王~陛下！！~");
        this.storyStep = 24;
      }
      break;
    case 24:
      // The last line has been read, so the game returns to the menu screen.
      if (RpgMidlet.soundEnabled)
        RpgMidlet.menu.stopMusic();
      RpgMidlet.returnToMenu();
      break;
    }

    // Runs after the switch for every closed dialog. Flag 1 is checked before flag 0, and both
    // lead to mode 6 and clear the flag.
    if (this.npcFlags[1][0] == 1)
    {
      this.mode = 6;
      this.npcFlags[1][0] = 0;
    }
    if (this.npcFlags[0][0] == 1)
    {
      this.mode = 6;
      this.npcFlags[0][0] = 0;
    }
  }

  // Lines of the text are separated by '~'; two lines are shown per page.
  public final void showDialog(String text)
  {
    // Texts start and end with '~'; e.g. "~A~B~" counts 3 separators, the page from line 1 shows A
    // and B, and the next press moves to line 3, which closes it.
    this.dialogText = text;
    this.dialogSeparators = 0;
    this.dialogLine = 1;
    for (int i = 0; i < this.dialogText.length(); i++)
    {
      if (this.dialogText.charAt(i) == '~')
        this.dialogSeparators = ((byte)(this.dialogSeparators + 1));
    }
    // Only sets the text and counters; drawDialog draws and pages it on each paint.
    this.dialogOpen = true;
  }

  private void drawDialog(Graphics graphics)
  {
    // Overwrites the menu position set earlier in paint.
    this.dialogX = 3;
    this.dialogY = 115;
    graphics.setFont(MenuScreen.font);
    graphics.setColor(16711680);
    StringBuffer buffer = new StringBuffer();
    int i = 0;

    // The two-line frames are nine characters wide; the side frame fits four characters on one
    // line.
    if (this.dialogTop)
      drawFrame(graphics, this.dialogX, this.dialogY, MenuScreen.charWidth * 9 + 8, MenuScreen.fontHeight * 2 + 8);
    else if (this.dialogSide)
      drawFrame(graphics, this.dialogX + 40, this.dialogY, MenuScreen.charWidth * 4 + 8, MenuScreen.fontHeight + 8);
    else {
      drawFrame(graphics, this.dialogX, this.dialogY + 40, MenuScreen.charWidth * 9 + 8, MenuScreen.fontHeight * 2 + 8);
    }
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(16777215);

    // Finds the dialogLine-th '~' and draws the text after it up to two lines.
    for (int j = 0; j < this.dialogText.length(); j++)
    {
      if (this.dialogText.charAt(j) == '~')
        i++;
      if (i == this.dialogLine)
      {
        i = 0;
        // Collects characters up to each following '~' and draws them as row 0 and then row 1,
        // stopping after two rows. For "~A~B~C~" at dialogLine 3, it draws C alone.
        for (int k = j + 1; k < this.dialogText.length(); k++)
        {
          char c;
          if ((c = this.dialogText.charAt(k)) == '~')
          {
            if (this.dialogTop)
              graphics.drawString(buffer.toString(), this.dialogX + 4, i * MenuScreen.fontHeight + this.dialogY + 4, Graphics.TOP | Graphics.LEFT);
            else if (this.dialogSide)
              graphics.drawString(buffer.toString(), this.dialogX + 44, i * MenuScreen.fontHeight + this.dialogY + 4, Graphics.TOP | Graphics.LEFT);
            else {
              graphics.drawString(buffer.toString(), this.dialogX + 4, i * MenuScreen.fontHeight + this.dialogY + 44, Graphics.TOP | Graphics.LEFT);
            }
            i++;
            buffer.delete(0, buffer.length());
            if (i >= 2) {
              buffer = null;
              j = this.dialogText.length();
              break;
            }
          }
          else {
            buffer.append(c); }
        }
      }
    }
    if (this.actionHeld)
    {
      this.actionHeld = false;
      this.dialogLine = ((byte)(this.dialogLine + 2));
      if (this.dialogLine >= this.dialogSeparators)
      {
        this.dialogOpen = false;
        this.dialogLine = 1;
        // advanceStory runs inside paint, so a follow-up dialog opens before the next frame.
        advanceStory();
      }
    }
  }

  private void saveGame()
  {
    // 33 bytes: 0 level, 1-2 hero cell, 3-11 stats, 12-13 equipment, 14-15 map ids, 16-19 weapons,
    // 20-23 armor, 24-25 potions, 26-29 npcFlags, 30 storyStep, 31-32 high bytes of exp and gold.
    byte[] data = new byte[33];
    try
    {
      // The true argument creates the store if it does not exist yet.
      RecordStore store = RecordStore.openRecordStore("xyGame", true);
      data[0] = this.level;
      // Saved as a cell, dropping the remainder: heroX 230 is stored as 14 and reloaded as 224.
      data[1] = ((byte)(this.heroX / 16));
      data[2] = ((byte)(this.heroY / 16));
      // Short values are saved as their low byte, read back as 0-255; exp and gold, which can pass
      // 255, keep their high byte in 31 and 32.
      data[3] = ((byte)this.exp);
      data[4] = ((byte)this.expNext);
      data[5] = ((byte)this.gold);
      data[6] = this.attack;
      data[7] = this.defense;
      data[8] = ((byte)this.hp);
      data[9] = ((byte)this.maxHp);
      data[10] = ((byte)this.mp);
      data[11] = ((byte)this.maxMp);
      data[12] = this.weaponId;
      data[13] = this.armorId;
      data[14] = this.mapId;
      data[15] = this.prevMapId;

      // npcFlags must have four rows, one per byte 26-29.
      for (int i = 0; i < 4; i++)
      {
        data[(16 + i)] = this.itemMenu.weaponCounts[i][0];
        data[(20 + i)] = this.itemMenu.armorCounts[i][0];
        if (i < 2) {
          data[(24 + i)] = this.itemMenu.potionCounts[i][0];
        }
        data[(26 + i)] = this.npcFlags[i][0];
      }
      data[30] = this.storyStep;
      data[31] = ((byte)(this.exp >> 8));
      data[32] = ((byte)(this.gold >> 8));
      // The first save adds a record, which is id 1 in a new store; later saves overwrite id 1.
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      }
      else {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
      return;
    }
    catch (Exception e)
    {
      System.out.println("write save is Error:");
      e.printStackTrace();
      return;
    }
  }

  private boolean loadGame()
  {
    try
    {
      RecordStore store;

      // Opening with create true makes an empty store on first run, which is closed and returns
      // false.
      if ((store = RecordStore.openRecordStore("xyGame", true)).getNumRecords() == 0)
      {
        store.closeRecordStore();
        return false;
      }
      // Fills the fields in the same byte order saveGame writes them.
      byte[] record = store.getRecord(1);
      this.level = record[0];
      this.heroX = (record[1] * 16);
      this.heroY = (record[2] * 16);
      // The low byte is masked so it is not sign-extended. High 1 and low 44 give 256 + 44 = 300.
      this.exp = ((short)(record[31] << 8 | record[3] & 0xFF));
      this.expNext = ((short)(record[4] & 0xFF));
      this.gold = ((short)(record[32] << 8 | record[5] & 0xFF));
      // attack and defense are signed bytes, so they come back exactly as saved.
      this.attack = record[6];
      this.defense = record[7];
      this.hp = ((short)(record[8] & 0xFF));
      this.maxHp = ((short)(record[9] & 0xFF));
      this.mp = ((short)(record[10] & 0xFF));
      this.maxMp = ((short)(record[11] & 0xFF));
      this.weaponId = record[12];
      this.armorId = record[13];
      this.mapId = record[14];
      this.prevMapId = record[15];
      if (this.npcFlags == null)
        this.npcFlags = new byte[4][1];
      for (int i = 0; i < 4; i++)
      {
        this.itemMenu.weaponCounts[i][0] = record[(16 + i)];
        this.itemMenu.armorCounts[i][0] = record[(20 + i)];
        if (i < 2) {
          this.itemMenu.potionCounts[i][0] = record[(24 + i)];
        }
        this.npcFlags[i][0] = record[(26 + i)];
      }

      this.storyStep = record[30];

      try
      {
        // Loads after storyStep is restored, because setupEvents places NPCs by story step. The
        // map is entered through its exit from the map before it (map 6 from map 3), so
        // triggerEvent also places its battle cells; the hero then goes back to the saved cell.
        this.prevMapId = ((byte)(this.mapId == 6 ? 3 : this.mapId - 1));
        // Map 4 gives prevMapId 3 and code 43. Map 1 gives prevMapId 0 and code 40, which loads
        // map 1 without moving the hero.
        triggerEvent(39 + this.mapId);
        this.heroX = (record[1] * 16);
        this.heroY = (record[2] * 16);
      } catch (Exception e) {
        System.out.println("load map is Error.");
      }
      store.closeRecordStore();
      return true;
    }
    catch (Exception e)
    {
      System.out.println("load save is Error:");
      e.printStackTrace();
    }
    return false;
  }

  /**
   * When the canvas is shown again, music resumes only if RpgMidlet.game is non-null and in battle
   * mode 3.
   */
  public final void showNotify()
  {
    if ((RpgMidlet.game != null) && (RpgMidlet.game.mode == 3)) {
      if (RpgMidlet.soundEnabled)
        RpgMidlet.menu.playMusic();
    }
  }

  /**
   * When hidden on the map with no dialog open, the music stops and the menu opens. The game is
   * then paused behind the menu on return.
   */
  public final void hideNotify() {
    if ((RpgMidlet.game != null) && (this.mode == 1) && (!this.dialogOpen))
    {
      RpgMidlet.menu.stopMusic();
      this.menuOpen = true;
    }
  }
}
