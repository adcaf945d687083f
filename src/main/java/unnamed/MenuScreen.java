/*
 * Runs the title sequence and main menu of the game on a Canvas. A background thread advances a
 * tick counter and repaints every 30 ms. paint draws splash images for the first 120 ticks, then
 * the menu. keyPressed moves the selection, opens the settings, help or about screen, or starts
 * play. timer is shared by the thread and keyPressed under the canvas lock. Starting a game nulls
 * thread, which ends the loop, sets RpgMidlet.continueSaved and calls RpgMidlet.newGame. playMusic
 * then loops a MIDI title tune, which stopMusic ends.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import src.RpgMidlet;

public final class MenuScreen extends Canvas implements Runnable {
   public static Image menuImage;
   public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static byte charWidth;
   public static byte fontHeight;
   /**
    * Indices 0 to 5 are the menu entries, shown one at a time, and 6 to 11 fill the about screen.
    * Index 12 is empty, and 13 to 32 are the help lines that scroll.
    */
   public String[] menuTexts;
   /**
    * Menu entry from 0 to 5; while subScreenOpen is true it also picks which sub screen paint
    * draws.
    */
   public byte selectedIndex;
   /**
    * Help screen scroll position, clamped to 0..13, each step moving the text 15 pixels.
    */
   public byte scrollIndex;
   public Image logoImage;
   public Thread thread;
   public RpgMidlet midlet;
   /**
    * True while the settings, help or about screen covers the menu.
    */
   public boolean subScreenOpen;
   /**
    * Splash tick count. The thread stops it at 120, a key press sets it to 121, and from 120 on
    * the menu is shown.
    */
   public short timer;
   /**
    * The stream is opened lazily in playMusic and closed and dropped in stopMusic; player is the
    * MIDI player built from it.
    */
   public InputStream musicStream;
   public Player player;

   static {
      // Both metrics are measured once, from one CJK glyph in this small proportional font, and
      // narrowed to byte.
      charWidth = (byte)font.stringWidth("新");
      fontHeight = (byte)font.getHeight();
   }

   public MenuScreen(RpgMidlet midlet) {
      this.menuTexts = new String[]{"新的起点", "继续旅途", "游戏设置", "游戏帮助", "关于游戏", "离开游戏", "内容提供：", "示例工作室", "客服电话：", "000-00000000", "客服EMAIL：", "service@mail.example", "", "游戏介绍:", "克鲁斯是圣路易斯修", "道院的一名学生。某", "天，在他做祷告的时", "候突然被一道闪电击", "晕，当克鲁斯再次醒", "来的时候他已经到了", "另外一个世界。那里", "的法师告诉他，只有", "收服了恶龙，克鲁斯", "才能回到他的世界。", "游戏类型:", " 情景-角色扮演类", "玩家将扮演克鲁斯降", "伏恶龙。", "按键帮助:", "用上下左右或2、4、", "6、8键可以玩家移动", "方向。5键或者中键", "可以攻击和对话。"};
      this.scrollIndex = 0;
      this.player = null;
      this.setFullScreenMode(true);
      menuImage = RpgGameCanvas.loadImage("menu");
      this.logoImage = RpgGameCanvas.loadImage("logo");
      this.midlet = midlet;
      // The thread starts at construction with timer at 0, so the splash begins as soon as the
      // canvas exists.
      this.thread = new Thread(this);
      this.thread.start();
   }

   public final void paint(Graphics graphics) {
      // 16777215 is 0xFFFFFF, white; the full 176x208 area is cleared on every frame.
      graphics.setColor(16777215);
      graphics.setClip(0, 0, 176, 208);
      graphics.fillRect(0, 0, 176, 208);
      // Splash images are shown during the first 120 ticks
      if (this.timer < 120) {
         // Ticks 0 to 40 show the logo. Tick 41 swaps in the sp image and tick 81 the 208 image,
         // each drawn until the next swap. If a key skips the splash early, the later images are
         // never loaded.
         if (this.timer <= 40) {
            // (88, 104) is the centre of the 176x208 screen.
            graphics.drawImage(this.logoImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
         } else if (this.timer == 41) {
            this.logoImage = null;
            this.logoImage = RpgGameCanvas.loadImage("sp");
         } else if (this.timer == 81) {
            this.logoImage = null;
            this.logoImage = RpgGameCanvas.loadImage("208");
         }

         graphics.drawImage(this.logoImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
      } else {
         // Dropping the last splash image reference once the menu shows lets it be garbage
         // collected.
         if (this.logoImage != null) {
            this.logoImage = null;
         }

         if (!this.subScreenOpen) {
            graphics.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setFont(font);
            graphics.setColor(16777215);
            graphics.setClip(0, 0, 176, 208);
            // Only the selected entry's label is drawn, at (62,173), over the background image.
            graphics.drawString(this.menuTexts[this.selectedIndex], 62, 173, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.setFont(font);
            graphics.setColor(0);
            // Every sub screen is drawn on a black background that hides the menu.
            graphics.fillRect(0, 0, 176, 208);
            if (this.selectedIndex == 2) {
               // setColor keeps only the low 24 bits, so -1 is white.
               graphics.setColor(-1);
               // The music line and the bottom left label both follow RpgMidlet.soundEnabled,
               // which key -6 or FIRE flips while a sub screen is open.
               if (RpgMidlet.soundEnabled) {
                  graphics.drawString("音乐: 开", 60, 90, Graphics.TOP | Graphics.LEFT);
               } else {
                  graphics.drawString("音乐: 关", 60, 90, Graphics.TOP | Graphics.LEFT);
               }

               graphics.drawString(ItemMenu.buttonLabels[0], 173, 205, Graphics.BOTTOM | Graphics.RIGHT);
               if (RpgMidlet.soundEnabled) {
                  graphics.drawString("关闭音乐", 3, 205, Graphics.BOTTOM | Graphics.LEFT);
               } else {
                  graphics.drawString("打开音乐", 3, 205, Graphics.BOTTOM | Graphics.LEFT);
               }
            }

            if (this.selectedIndex == 3) {
               graphics.setColor(-1);
               graphics.setClip(0, 0, 176, 208);
               // Each help line sits 15 pixels below the one before it, and the whole block moves
               // up 15 pixels per scroll step. With scrollIndex 3, text 13 is at 40-45 = -5 and
               // text 19 at 130-45 = 85.
               graphics.drawString(this.menuTexts[13], 0, 40 - this.scrollIndex * 15, 0);
               graphics.drawString(this.menuTexts[14], 0, 55 - this.scrollIndex * 15, 0);
               graphics.drawString(this.menuTexts[15], 0, 70 - this.scrollIndex * 15, 0);
               graphics.drawString(this.menuTexts[16], 0, 85 - this.scrollIndex * 15, 0);
               graphics.drawString(this.menuTexts[17], 0, 100 - this.scrollIndex * 15, 0);
               graphics.drawString(this.menuTexts[18], 0, 115 - this.scrollIndex * 15, 0);
               graphics.drawString(this.menuTexts[19], 0, 130 - this.scrollIndex * 15, 0);
               // Text 20+k is drawn only once scrollIndex exceeds k. With scrollIndex 3, texts 20
               // to 22 appear, and text 22 lands at 175-45 = 130. At the maximum of 13, text 32
               // lands at 325-195 = 130.
               if (this.scrollIndex > 0) {
                  graphics.drawString(this.menuTexts[20], 0, 145 - this.scrollIndex * 15, 0);
               }

               if (this.scrollIndex > 1) {
                  graphics.drawString(this.menuTexts[21], 0, 160 - this.scrollIndex * 15, 0);
               }

               if (this.scrollIndex > 2) {
                  graphics.drawString(this.menuTexts[22], 0, 175 - this.scrollIndex * 15, 0);
               }

               if (this.scrollIndex > 3) {
                  graphics.drawString(this.menuTexts[23], 0, 190 - this.scrollIndex * 15, 0);
               }

               if (this.scrollIndex > 4) {
                  graphics.drawString(this.menuTexts[24], 0, 205 - this.scrollIndex * 15, 0);
               }

               if (this.scrollIndex > 5) {
                  graphics.drawString(this.menuTexts[25], 0, 220 - this.scrollIndex * 15, 0);
               }

               if (this.scrollIndex > 6) {
                  graphics.drawString(this.menuTexts[26], 0, 235 - this.scrollIndex * 15, 0);
               }

               if (this.scrollIndex > 7) {
                  graphics.drawString(this.menuTexts[27], 0, 250 - this.scrollIndex * 15, 0);
               }

               if (this.scrollIndex > 8) {
                  graphics.drawString(this.menuTexts[28], 0, 265 - this.scrollIndex * 15, 0);
               }

               if (this.scrollIndex > 9) {
                  graphics.drawString(this.menuTexts[29], 0, 280 - this.scrollIndex * 15, 0);
               }

               if (this.scrollIndex > 10) {
                  graphics.drawString(this.menuTexts[30], 0, 295 - this.scrollIndex * 15, 0);
               }

               if (this.scrollIndex > 11) {
                  graphics.drawString(this.menuTexts[31], 0, 310 - this.scrollIndex * 15, 0);
               }

               if (this.scrollIndex > 12) {
                  graphics.drawString(this.menuTexts[32], 0, 325 - this.scrollIndex * 15, 0);
               }

               // Scroll arrows
               if (this.scrollIndex < 13) {
                  // A downward triangle is drawn while scrollIndex is below 13, where DOWN can
                  // still move the text.
                  graphics.drawLine(17, 168, 19, 176);
                  graphics.drawLine(21, 168, 19, 176);
                  graphics.drawLine(17, 168, 21, 168);
               }

               if (this.scrollIndex > 0) {
                  // An upward triangle is drawn once the text has been scrolled, where UP can move
                  // it back.
                  graphics.drawLine(23, 176, 27, 176);
                  graphics.drawLine(23, 176, 25, 168);
                  graphics.drawLine(25, 168, 27, 176);
               }

               graphics.drawString(ItemMenu.buttonLabels[1], 173, 205, Graphics.BOTTOM | Graphics.RIGHT);
            }

            if (this.selectedIndex == 4) {
               graphics.setColor(-1);
               graphics.drawString(this.menuTexts[6], 0, 10, 0);
               graphics.drawString(this.menuTexts[7], 0, 30, 0);
               graphics.drawString(this.menuTexts[8], 0, 50, 0);
               graphics.drawString(this.menuTexts[9], 0, 70, 0);
               graphics.drawString(this.menuTexts[10], 0, 90, 0);
               graphics.drawString(this.menuTexts[11], 0, 110, 0);
               // The clip limits drawing to the 36x20 bottom right corner where the back label
               // sits.
               graphics.setClip(140, 190, 36, 20);
               graphics.drawString(ItemMenu.buttonLabels[1], 173, 205, Graphics.BOTTOM | Graphics.RIGHT);
            }

         }
      }
   }

   public final void run() {
      // Starting a game clears thread, which ends the loop.
      while(this.thread != null) {
         // Locked with keyPressed, so a skip is not overwritten by the increment.
         synchronized(this) {
            // The counter stops at 120, so the value 121 set by a skip is left unchanged.
            if (this.timer < 120) {
               ++this.timer;
            }
         }

         this.repaint();
         // Every tick is painted, so the paints that load "sp" and "208" are not skipped.
         this.serviceRepaints();

         try {
            // At about 30 ms per tick plus painting time, the 120 splash ticks last at least 3.6
            // s.
            Thread.sleep(30L);
         } catch (Exception e) {
            System.out.println("the Menu Thread sleep is Error.");
         }
      }
   }

   public final synchronized void keyPressed(int keyCode) {
      if (this.timer < 120) {
         // Any key skips the splash screens
         this.timer = 121;
      } else {
         // Key code -6 does the same as FIRE below: on a sub screen it toggles sound, otherwise it
         // activates the selected entry.
         if (keyCode == -6) {
            if (this.subScreenOpen) {
               RpgMidlet.soundEnabled = !RpgMidlet.soundEnabled;
               return;
            }

            // Both start entries call newGame. The continueSaved flag set just before is the only
            // difference: false for a new game, true for continue.
            if (this.selectedIndex == 0) {
               // Nulling the static menuImage frees the menu background. Nulling thread makes
               // run's loop exit after its current tick.
               menuImage = null;
               this.thread = null;
               RpgMidlet.continueSaved = false;
               RpgMidlet.newGame();
               // Music starts only if sound is on at the moment the game begins.
               if (RpgMidlet.soundEnabled) {
                  this.playMusic();
               }

               return;
            }

            if (this.selectedIndex == 1) {
               menuImage = null;
               this.thread = null;
               RpgMidlet.continueSaved = true;
               RpgMidlet.newGame();
               if (RpgMidlet.soundEnabled) {
                  this.playMusic();
               }

               return;
            }

            // Entries 2, 3 and 4 only set subScreenOpen, and paint then picks the settings, help
            // or about screen from selectedIndex.
            if (this.selectedIndex == 2) {
               this.subScreenOpen = true;
               return;
            }

            if (this.selectedIndex == 3) {
               this.subScreenOpen = true;
               return;
            }

            if (this.selectedIndex == 4) {
               this.subScreenOpen = true;
               return;
            }

            // destroyApp(true) cleans up before notifyDestroyed.
            if (this.selectedIndex == 5) {
               this.midlet.destroyApp(true);
               this.midlet.notifyDestroyed();
            }
         } else {
            // Key -7 closes any open sub screen and resets the help scroll, so help reopens at its
            // first line.
            if (keyCode == -7 && this.subScreenOpen) {
               this.scrollIndex = 0;
               this.subScreenOpen = false;
            }

            // LEFT and RIGHT cycle the six entries (0 to 5) with wraparound.
            switch(this.getGameAction(keyCode)) {
            case Canvas.UP:
               // UP and DOWN only scroll the help screen. The value is clamped, so UP at 0 stays
               // at 0.
               if (this.subScreenOpen && this.selectedIndex == 3) {
                  --this.scrollIndex;
                  if (this.scrollIndex < 0) {
                     this.scrollIndex = 0;
                  }
               }
               break;
            case Canvas.LEFT:
               if (!this.subScreenOpen) {
                  --this.selectedIndex;
                  if (this.selectedIndex < 0) {
                     this.selectedIndex = 5;
                  }
               }
               break;
            default:
               break;
            case Canvas.RIGHT:
               if (!this.subScreenOpen) {
                  // RIGHT from entry 5 wraps to 0, as LEFT from 0 wraps to 5.
                  ++this.selectedIndex;
                  if (this.selectedIndex > 5) {
                     this.selectedIndex = 0;
                  }
               }
               break;
            case Canvas.DOWN:
               if (this.subScreenOpen && this.selectedIndex == 3) {
                  ++this.scrollIndex;
                  // DOWN at 13 stays at 13, where text 32 is the last line shown.
                  if (this.scrollIndex > 13) {
                     this.scrollIndex = 13;
                  }
               }
               break;
            case Canvas.FIRE:
               // FIRE repeats the -6 branch: on a sub screen it toggles sound, otherwise it
               // activates the selected entry.
               if (this.subScreenOpen) {
                  RpgMidlet.soundEnabled = !RpgMidlet.soundEnabled;
                  return;
               }

               if (this.selectedIndex == 0) {
                  menuImage = null;
                  this.thread = null;
                  RpgMidlet.continueSaved = false;
                  RpgMidlet.newGame();
                  if (RpgMidlet.soundEnabled) {
                     this.playMusic();
                  }

                  return;
               }

               if (this.selectedIndex == 1) {
                  menuImage = null;
                  this.thread = null;
                  RpgMidlet.continueSaved = true;
                  RpgMidlet.newGame();
                  if (RpgMidlet.soundEnabled) {
                     this.playMusic();
                  }

                  return;
               }

               if (this.selectedIndex == 2) {
                  this.subScreenOpen = true;
                  return;
               }

               if (this.selectedIndex == 3) {
                  this.subScreenOpen = true;
                  return;
               }

               if (this.selectedIndex == 4) {
                  this.subScreenOpen = true;
                  return;
               }

               if (this.selectedIndex == 5) {
                  this.midlet.destroyApp(true);
                  this.midlet.notifyDestroyed();
               }
            }

         }
      }
   }

   public final void playMusic() {
      // The stream is opened only when none is held, so after stopMusic has closed it the next
      // call opens it again.
      if (this.musicStream == null) {
         this.musicStream = this.getClass().getResourceAsStream("/res/title.mid");
      }

      // A MediaException or IOException from creating or starting the player is swallowed, so a
      // failure just means no music. player stays null if createPlayer threw.
      try {
         // The player of an earlier play is closed before it is dropped.
         if (this.player != null) {
            this.player.close();
         }
         this.player = null;
         this.player = Manager.createPlayer(this.musicStream, "audio/midi");
         // A loop count of -1 repeats the tune until the player is stopped or closed.
         this.player.setLoopCount(-1);
         this.player.start();
      } catch (MediaException e) {
      } catch (IOException e) {
      }

   }

   public final void stopMusic() {
      try {
         // playMusic must have created a player before this is called. The stream is closed
         // before it is dropped; a second stop finds it already gone.
         this.player.stop();
         if (this.musicStream != null) {
            this.musicStream.close();
         }
         this.musicStream = null;
      } catch (MediaException e) {
         // Stop and close failures are only printed, and the rest of this method is skipped.
         System.out.println(e);
      } catch (IOException e) {
         System.out.println(e);
      }

   }
}
