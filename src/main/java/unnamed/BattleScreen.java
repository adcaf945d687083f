/*
 * Runs one turn-based fight on a 176x208 view. initBattle swaps the map images for battle art and
 * builds the enemy stats from the enemy index and the hero's level. paint is then called once per
 * frame and does both input handling and drawing, driven by the byte field mode: command menu,
 * target pick, spell menu, item menu, hero attack and spell animations, the enemy's reply, then
 * victory or defeat. Key flags, hero stats, gold, experience, the story step and map tiles all
 * live on the shared RpgGameCanvas and are read or changed here. Sprite sheets are cut into
 * 60-pixel cells (50-pixel for spell effects) by clipping and drawing the whole image at a
 * negative offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import src.RpgMidlet;

// 玩家战斗画面类
public final class BattleScreen {

    /**
     * Battle backdrop chosen from the map id in initBattle; set to null again on the victory and
     * defeat exits.
     */
    public Image background;
    /**
     * Hero sheet of 60-pixel cells; paint picks a cell by drawing at heroX minus 0, 60, 120 or 180
     * inside a 60x60 clip.
     */
    public Image heroSprite;
    /**
     * Enemy sheet with the same 60-pixel cells: offset 0 standing, 60 in the approach frames of
     * the enemy turn, 120 while dealing damage, 180 while taking damage.
     */
    public Image enemySprite;
    /**
     * Spell effect sheet with 50-pixel cells; some spells pick a cell by drawing 50 pixels left of
     * or above the clip.
     */
    public Image magicSprite;
    /**
     * Shared canvas holding the hero stats, key flags, map grid and story step that this screen
     * reads and changes.
     */
    public RpgGameCanvas game;
    /**
     * Experience per enemy index 0..6; initBattle reads it, so an index outside that range throws
     * there.
     */
    public byte[] expRewards = {2, 3, 5, 10, 10, 15, 20};

    // per enemy: [0] x, [1] y, [2] attack, [4] hp
    public short[][] enemies;
    public String enemyName;

    /**
     * Selection index whose meaning depends on mode: command row in mode 1, enemy row in modes 3
     * to 5, spell row in mode 6. Every attack sequence sets it back to 0 when it hands over to the
     * enemy turn.
     */
    public byte cursor;
    /**
     * Spell picked in the spell menu, kept here because cursor is reused for the target; mode 5
     * switches on it.
     */
    public byte savedCursor;
    /**
     * Animation step within the current mode; each mode advances it itself and resets it to 0 when
     * it moves on.
     */
    public byte frame;
    /**
     * Last hit amount, applied once on tick 1 and redrawn as "-n" on later ticks while positive.
     * Being a byte, a formula above 127 would wrap; the largest, 4*level+4, is 88 at level 21.
     */
    public byte damage;
    /**
     * Hold counter for the impact phase of an animation: tick 1 is when damage lands, and passing
     * 10 (4 in the enemy turn) ends the phase. The victory screen also relies on its value when
     * that mode is first reached.
     */
    public byte tick;
    /**
     * Gold reward, 0..19, rolled in initBattle and added on the victory screen.
     */
    public byte goldGain;
    public byte expGain;
    /**
     * State code read by paint: 1 command menu, 2 items, 3 target pick, 4 melee, 5 spell, 6 spell
     * menu, 7 enemy turn, 18 after the enemy turn when two rows exist, 50 defeat, 52 victory.
     */
    public byte mode;

    /**
     * Top-left of the open menu box; modes 1 and 6 each set their own position before drawing.
     */
    public byte menuX;
    public byte menuY;

    /**
     * Fixed battle position set to (116,120) by initBattle; every spell path measures its effect
     * positions from it.
     */
    public short heroX;
    public short heroY;

    /**
     * Battle commands. The index is the cursor value in mode 1 and picks the action branch: 0
     * opens target pick, 1 the spell menu, 2 the items, 3 returns to the map.
     */
    public static String[] menuItems = {
            "攻击", "魔法", "物品", "逃跑"
    };

    /**
     * Spell list; mode 6 shows 1, 4 or 6 of them by hero level. Indices 0..2 go through target
     * pick, while 3..5 hit every enemy at once.
     */
    public static String[] spellNames = {
            "炎爆术", "冰锥术", "火焰飞射", "炎裂术", "冰雪术", "火焱连弹"
    };

    /**
     * Header labels: hero name, life and mana; index 1 also heads the enemy's life.
     */
    public static String[] statLabels = {
            "克鲁斯", "生命:", "魔力:"
    };

    /**
     * Static, so it outlives each BattleScreen. When true the command menu has three rows and the
     * last command is neither drawn nor reachable. The two story victories clear it.
     */
    public static boolean compactMenu;
    /**
     * Set when the last reward grant raised the level, and stays set, so the level line keeps
     * showing on every later frame of the victory screen.
     */
    public boolean levelUp;
    /**
     * True while a spell is chosen and its target is being picked, so confirm and back in mode 3
     * follow the spell path instead of melee.
     */
    public boolean inSubMenu;

    /**
     * Starts in the command menu; the images and enemy table stay null until initBattle runs, and
     * paint uses them unchecked.
     */
    public BattleScreen(RpgGameCanvas game) {
        enemyName = null;
        damage = 0;
        this.game = game;
        mode = 1;
    }

    /**
     * Call before paint for each new fight. It stops music, drops the map's images, loads battle
     * art and fills one enemy row. Stats grow with game.level: enemy 2 at level 3 gets attack 5+3
     * = 8 and life 40+10*3 = 70. mode, cursor, frame and tick are not touched here and keep what
     * the last battle left.
     */
    public final void initBattle(int enemyIndex) {
        if (RpgMidlet.soundEnabled) {
            RpgMidlet.menu.stopMusic();
        }
        // The map images are released before the battle art loads; the exit paths in paint reload
        // the hero and npc images.
        RpgGameCanvas.npcImage = null;
        this.game.mapImage = null;
        RpgGameCanvas.heroImage = null;
        if (background != null) {
            background = null;
        }
        // Map ids 1 and 2 share one backdrop, 3 and 5 another, 6 and 7 a third; any other id
        // leaves background null.
        switch (this.game.mapId) {
            case 1:
                background = RpgGameCanvas.loadImage("f1");
                break;

            case 2:
                background = RpgGameCanvas.loadImage("f1");
                break;

            case 3:
                background = RpgGameCanvas.loadImage("f3");
                break;

            case 4:
                background = RpgGameCanvas.loadImage("f2");
                break;

            case 5:
                background = RpgGameCanvas.loadImage("f3");
                break;

            case 6:
                background = RpgGameCanvas.loadImage("f4");
                break;

            case 7:
                background = RpgGameCanvas.loadImage("f4");
                break;
        }
        if (enemySprite != null) {
            enemySprite = null;
        }
        if (heroSprite != null) {
            heroSprite = null;
        }
        // The enemy sheet resource is named by the decimal index, so enemy 4 loads "4".
        enemySprite = RpgGameCanvas.loadImage(new StringBuffer().append(enemyIndex).toString());
        heroSprite = RpgGameCanvas.loadImage("h1");
        if (magicSprite != null) {
            magicSprite = null;
        }
        magicSprite = RpgGameCanvas.loadImage("magic");
        // One row of five shorts; the placement branch below then puts this single enemy at
        // (5,120).
        enemies = new short[1][5];
        expGain = expRewards[enemyIndex];
        // The unsigned shift clears the sign bit, so the remainder is 0..19 instead of possibly
        // negative.
        goldGain = (byte) ((RpgGameCanvas.random.nextInt() >>> 1) % 20);
        // Attack grows by 1 per hero level. Life grows by 10 per level for indices 0..2 and 6, and
        // by 5 for indices 3..5.
        for (int i = 0; i < enemies.length; i++) {
            if (enemyIndex == 0) {
                enemyName = "猛禽";
                enemies[i][2] = (short) (3 + this.game.level);
                enemies[i][3] = 5;
                enemies[i][4] = (short) (20 + 10 * this.game.level);
            } else if (enemyIndex == 1) {
                enemyName = "盗贼";
                enemies[i][2] = (short) (4 + this.game.level);
                enemies[i][3] = 5;
                enemies[i][4] = (short) (30 + 10 * this.game.level);
            } else if (enemyIndex == 2) {
                enemyName = "树妖";
                enemies[i][2] = (short) (5 + this.game.level);
                enemies[i][3] = 5;
                enemies[i][4] = (short) (40 + 10 * this.game.level);
            } else if (enemyIndex == 3) {
                enemyName = "骷髅盗贼";
                enemies[i][2] = (short) (6 + this.game.level);
                enemies[i][3] = 5;
                enemies[i][4] = (short) (50 + 5 * this.game.level);
            } else if (enemyIndex == 4) {
                enemyName = "小恶魔";
                enemies[i][2] = (short) (8 + this.game.level);
                enemies[i][3] = 7;
                enemies[i][4] = (short) (70 + 5 * this.game.level);
            } else if (enemyIndex == 5) {
                enemyName = "魔法师";
                enemies[i][2] = (short) (10 + this.game.level);
                enemies[i][3] = 9;
                enemies[i][4] = (short) (100 + 5 * this.game.level);
            } else if (enemyIndex == 6) {
                enemyName = "恶龙";
                enemies[i][2] = (short) (15 + this.game.level);
                enemies[i][3] = 11;
                enemies[i][4] = (short) (120 + 10 * this.game.level);
            }
        }

        // A two-row table stacks the enemies at x 0, y 47 and y 123; one row sits at (5,120).
        if (enemies.length == 2) {
            enemies[1][0] = enemies[0][0] = 0;
            enemies[0][1] = 47;
            enemies[1][1] = 123;
        } else {
            enemies[0][0] = 5;
            enemies[0][1] = 120;
        }
        // The hero's position is the same for every map and enemy.
        heroX = 116;
        heroY = 120;
    }

    /**
     * Called every frame. Input is handled first, taking at most one of up, down, soft-right or
     * action in that order; then the win and loss checks may replace mode; then the current mode
     * draws and steps its animation. Several branches return early once the game leaves the
     * battle.
     */
    public final void paint(Graphics graphics) {
        // Clears the last hit once back at the menu, so the next sequence's "damage > 0" checks
        // start from zero.
        if (mode == 1 && damage != 0) {
            damage = 0;
        }

        // Full clear, then the header: enemy name and life at left, hero name, life and mana at
        // right, each shown as 0 when negative.
        graphics.setColor(0);
        graphics.setClip(0, 0, 176, 208);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setFont(MenuScreen.font);
        graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xc010a8);

        graphics.drawString(enemyName, 5, 5, Graphics.TOP | Graphics.LEFT);

        graphics.drawString((new StringBuffer(String.valueOf(statLabels[1])))
                .append(enemies[0][4] > 0 ? enemies[0][4] : 0).toString(), 5, 25, Graphics.TOP | Graphics.LEFT);

        graphics.drawString(statLabels[0], 90, 2, Graphics.TOP | Graphics.LEFT);

        graphics.drawString((new StringBuffer(String.valueOf(statLabels[1])))
                .append(game.hp > 0 ? game.hp : 0).toString(), 90, 20, Graphics.TOP | Graphics.LEFT);

        graphics.drawString((new StringBuffer(String.valueOf(statLabels[2])))
                .append(game.mp > 0 ? game.mp : 0).toString(), 90, 38, Graphics.TOP | Graphics.LEFT);
        // Up key. In mode 1 with mp at 1 or less the magic row is skipped, so row 2 jumps to 0.
        // Going above row 0 wraps to the last row, 2 with compactMenu and 3 without; e.g. mp 0,
        // cursor 0 gives -1, then 3.
        if (game.keyUpHeld) {
            game.keyUpHeld = false;
            if (mode == 1) {
                if (game.mp <= 1) {
                    if (cursor == 2) {
                        cursor = 0;
                    } else {
                        cursor--;
                    }
                } else {
                    cursor--;
                }
                if (compactMenu) {
                    cursor = cursor < 0 ? 2 : cursor;
                } else {
                    cursor = cursor < 0 ? 3 : cursor;
                }
            } else if (mode == 3) {
                // Target pick only moves with two enemy rows and always lands on a living one;
                // with one row the cursor stays at 0.
                if (enemies.length > 1) {
                    cursor--;
                    if (cursor < 0) {
                        if (enemies[1][4] > 0) {
                            cursor = 1;
                        } else {
                            cursor = 0;
                        }
                    } else if (enemies[0][4] > 0) {
                        cursor = 0;
                    } else {
                        cursor = 1;
                    }
                }
            } else if (mode == 6) {
                // The highest reachable spell row is 0, 3 or 5 depending on mp and level, matching
                // how many rows mode 6 draws. Example: mp 5 and level 4 make only the middle test
                // true, so up from 0 wraps to spellNames.length-3 = 3. The `|` on booleans gives
                // the same result as `||`, only without short-circuiting.
                if (game.mp > 1 && ((game.mp < 4) | (game.level < 2))) {
                    cursor = 0;
                } else {
                    cursor--;
                    if (game.mp > 3 && ((game.mp < 7) | (game.level < 8 && game.level > 1))) {
                        cursor = (byte) (cursor < 0 ? spellNames.length - 3 : cursor);
                    }
                    if (((game.mp > 6) | (game.level > 7))) {
                        cursor = (byte) (cursor < 0 ? spellNames.length - 1 : cursor);
                    }
                }
            } else if (mode == 2) {
                // Puts the flag back so it is still set when game.itemMenu.paintInventory runs in
                // mode 2 below.
                game.keyUpHeld = true;
            }
        } else if (game.keyDownHeld) {
            // Down mirrors up: in mode 1 with mp at 1 or less row 0 jumps to row 2, and a row past
            // the last wraps to 0.
            game.keyDownHeld = false;
            if (mode == 1) {
                if (game.mp <= 1) {
                    if (cursor == 0) {
                        cursor = 2;
                    } else {
                        cursor++;
                    }
                } else {
                    cursor++;
                }
                if (compactMenu) {
                    cursor = cursor > 2 ? 0 : cursor;
                } else {
                    cursor = cursor > 3 ? 0 : cursor;
                }
            } else if (mode == 3) {
                // With two rows the cursor moves and snaps to a living enemy, as for the up key.
                if (enemies.length > 1) {
                    cursor++;
                    if (cursor > 1) {
                        if (enemies[0][4] > 0) {
                            cursor = 0;
                        } else {
                            cursor = 1;
                        }
                    } else if (enemies[1][4] > 0) {
                        cursor = 1;
                    } else {
                        cursor = 0;
                    }
                }
            } else if (mode == 6) {
                // Same limits as for the up key. With mp 10 and level 5 the middle test sends row
                // 4 back to 0, and the last test leaves that 0 as it is.
                if (game.mp > 1 && ((game.mp < 4) | (game.level < 2))) {
                    cursor = 0;
                } else {
                    cursor++;
                    if (game.mp > 3 && ((game.mp < 7) | (game.level < 8 && game.level > 1))) {
                        cursor = cursor > spellNames.length - 3 ? 0 : cursor;
                    }
                    if (((game.mp > 6) | (game.level > 7))) {
                        cursor = cursor > spellNames.length - 1 ? 0 : cursor;
                    }
                }
            } else if (mode == 2) {
                // As with the up key, the down flag is put back for the inventory painter.
                game.keyDownHeld = true;
            }
        } else if (game.softRightHeld) {
            // Soft-right backs out of target pick and the spell menu, and on the victory screen
            // leaves the battle; only these three modes clear the flag.
            switch (mode) {
                case 3:
                    // With a spell pending, back returns to the spell menu and keeps cursor as is,
                    // so it indexes spells again.
                    game.softRightHeld = false;
                    if (inSubMenu) {
                        mode = 6;
                    } else {
                        mode = 1;
                        cursor = 0;
                    }
                    break;

                case 6:
                    game.softRightHeld = false;
                    mode = 1;
                    inSubMenu = false;
                    break;

                // Leaves the battle: the battle art is dropped, the map sprites reloaded,
                // game.mode set to 1 and music resumed. Story steps 10 and 20 then advance to 11
                // and 21, show a dialog unless game.menuOpen is set, and clear compactMenu. The
                // return keeps the rest of paint from drawing with the null images.
                case 52:
                    game.softRightHeld = false;
                    mode = 1;
                    background = null;
                    magicSprite = null;
                    enemySprite = null;
                    heroSprite = null;
                    RpgGameCanvas.heroImage = RpgGameCanvas.loadImage("hero");
                    RpgGameCanvas.npcImage = RpgGameCanvas.loadImage("npc");
                    game.mode = 1;
                    if (RpgMidlet.soundEnabled) {
                        RpgMidlet.menu.playMusic();
                    }
                    switch (game.storyStep) {
                        case 10:
                            game.dialogSide = true;
                            game.dialogTop = false;
                            if (!game.menuOpen) {
                                game.showDialog("~得到龙牙~~");
                            }
                            game.storyStep = 11;
                            compactMenu = false;
                            break;

                        case 20:
                            game.dialogTop = false;
                            if (!game.menuOpen) {
                                game.showDialog("~克鲁斯：~看来一切都要结束了~吧？！我该回去找那~些老家伙把我传送回~我的世界！不过如果~成为国王也许也是个~不错的选择。~");
                            }
                            game.storyStep = 21;
                            compactMenu = false;
                            break;
                    }
                    return;
            }
        } else if (game.actionHeld) {
            // Action confirms the current choice; each handled case clears game.actionHeld itself.
            switch (mode) {
                case 1:
                    if (cursor == 0) {
                        mode = 3;
                    } else if (cursor == 1) {
                        cursor = 0;
                        inSubMenu = true;
                        mode = 6;
                    } else if (cursor == 2) {
                        cursor = 0;
                        mode = 2;
                    } else if (cursor == 3) {
                        if (RpgMidlet.soundEnabled) {
                            RpgMidlet.menu.playMusic();
                        }
                        RpgGameCanvas.heroImage = RpgGameCanvas.loadImage("hero");
                        RpgGameCanvas.npcImage = RpgGameCanvas.loadImage("npc");
                        game.mode = 1;
                        clearNearbyTiles();
                    }
                    game.actionHeld = false;
                    break;

                case 3:
                    // Confirming a target: a pending spell goes to mode 5 with savedCursor already
                    // set, otherwise melee runs in mode 4.
                    if (inSubMenu) {
                        mode = 5;
                        inSubMenu = false;
                    } else {
                        mode = 4;
                    }
                    game.actionHeld = false;
                    break;

                case 6:
                    // Spells 0..2 keep inSubMenu true and go to target pick with cursor reset to
                    // 0. Spells 3..5 clear it and start at once. savedCursor carries the spell
                    // either way.
                    if (cursor < 3) {
                        savedCursor = cursor;
                        cursor = 0;
                        mode = 3;
                    } else {
                        inSubMenu = false;
                        savedCursor = cursor;
                        mode = 5;
                    }
                    game.actionHeld = false;
                    break;

                // Same exit as the soft-right case; only the step-20 dialog text is shorter.
                case 52:
                    background = null;
                    magicSprite = null;
                    enemySprite = null;
                    heroSprite = null;
                    mode = 1;
                    RpgGameCanvas.heroImage = RpgGameCanvas.loadImage("hero");
                    RpgGameCanvas.npcImage = RpgGameCanvas.loadImage("npc");
                    game.mode = 1;
                    if (RpgMidlet.soundEnabled) {
                        RpgMidlet.menu.playMusic();
                    }
                    game.actionHeld = false;
                    switch (game.storyStep) {
                        case 10:
                            game.dialogSide = true;
                            game.dialogTop = false;
                            compactMenu = false;
                            if (!game.menuOpen) {
                                game.showDialog("~得到龙牙~~");
                            }
                            game.storyStep = 11;
                            break;

                        case 20:
                            game.dialogTop = false;
                            compactMenu = false;
                            if (!game.menuOpen) {
                                game.showDialog("~克鲁斯：~看来一切都要结束了~吧？！我该回去找那~些老家伙把我传送回~我的世界！~");
                            }
                            game.storyStep = 21;
                            break;
                    }
                    return;
            }
        }
        // The win check runs after input on every frame: every row at 0 life or less switches to
        // mode 52. The loss check follows it, so if both hold, defeat wins.
        if (enemies[0][4] <= 0) {
            if (enemies.length == 2) {
                if (enemies[1][4] <= 0) {
                    mode = 52;
                }
            } else {
                mode = 52;
            }
        }
        if (game.hp <= 0) {
            mode = 50;
        }
        switch (mode) {
            case 1:
                // Command box at (85,71), three or four rows tall to match compactMenu; the
                // selected row is drawn red.
                menuX = 85;
                menuY = 71;
                drawEnemies(graphics);
                drawHero(graphics);
                if (compactMenu) {
                    RpgGameCanvas.drawFrame(graphics, menuX, menuY, MenuScreen.charWidth * 2 + 8, MenuScreen.fontHeight * 3 + 8);
                } else {
                    RpgGameCanvas.drawFrame(graphics, menuX, menuY, MenuScreen.charWidth * 2 + 8, MenuScreen.fontHeight * 4 + 8);
                }
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(0xffffff);
                if (compactMenu) {
                    for (int i = 0; i < 3; i++) {
                        if (cursor == i) {
                            graphics.setColor(0xff0000);
                        }
                        graphics.drawString(menuItems[i], menuX + 4, menuY + 4 + i * MenuScreen.fontHeight, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(0xffffff);
                    }
                } else {
                    for (int i = 0; i < 4; i++) {
                        if (cursor == i) {
                            graphics.setColor(0xff0000);
                        }
                        graphics.drawString(menuItems[i], menuX + 4, menuY + 4 + i * MenuScreen.fontHeight, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(0xffffff);
                    }
                }
                break;

            // Counters are reset before item use is handed to game.itemMenu. The return skips
            // the rest of this paint.
            case 2:
                tick = 0;
                frame = 0;
                cursor = 0;
                savedCursor = 0;
                game.itemMenu.paintInventory(graphics);
                return;

            // Target marker: a red triangle above the chosen enemy from (x+30, y-15) to (x+38,
            // y-15), tip at (x+34, y-5). For the enemy at (5,120) that is (35,105), (43,105) and
            // (39,115).
            case 3:
                drawEnemies(graphics);
                drawHero(graphics);
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(0xff0000);
                graphics.fillTriangle(enemies[cursor][0] + 30, enemies[cursor][1] - 15, enemies[cursor][0] + 38, enemies[cursor][1] - 15, enemies[cursor][0] + 34, enemies[cursor][1] - 5);
                graphics.setColor(0xff0000);
                // Soft key labels from ItemMenu.buttonLabels: index 0 bottom-left, index 1
                // bottom-right.
                graphics.drawString(ItemMenu.buttonLabels[1], 173, 205, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.drawString(ItemMenu.buttonLabels[0], 3, 205, Graphics.BOTTOM | Graphics.LEFT);
                break;

            // Melee. Frame 0 shows the hero's second cell (clip at heroX-20, image 80 pixels left
            // of heroX). Frame 1 then repeats while tick counts: the target shows its hit cell and
            // the hero appears beside it in its third cell. Tick 1 subtracts game.attack, and tick
            // 11 passes to the enemy turn. The reset when frame exceeds 7 keeps the switch inside
            // its range.
            case 4:
                if (frame > 7) {
                    frame = 0;
                }
                switch (frame) {
                    case 0:
                        drawEnemies(graphics);
                        graphics.setClip(heroX - 20, heroY, 60, 60);
                        graphics.drawImage(heroSprite, (heroX - 20) - 60, heroY, Graphics.TOP | Graphics.LEFT);
                        frame++;
                        break;

                    case 1:
                        for (int i = 0; i < enemies.length; i++) {
                            if (i != cursor) {
                                graphics.setClip(enemies[i][0], enemies[i][1], 60, 60);
                                graphics.drawImage(enemySprite, enemies[i][0], enemies[i][1], Graphics.TOP | Graphics.LEFT);
                            }
                        }

                        graphics.setClip(enemies[cursor][0], enemies[cursor][1], 60, 60);
                        graphics.drawImage(enemySprite, enemies[cursor][0] - 180, enemies[cursor][1], Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(enemies[cursor][0] + 30, enemies[cursor][1] - 20, 60, 60);
                        graphics.drawImage(heroSprite, enemies[cursor][0] - 90, enemies[cursor][1] - 20, Graphics.TOP | Graphics.LEFT);
                        tick++;
                        if (tick > 10) {
                            frame = 0;
                            tick = 0;
                            cursor = 0;
                            mode = 7;
                        } else {
                            if (tick == 1) {
                                // Damage lands once, on the first impact tick; ticks 2 to 10 only
                                // redraw the number.
                                damage = game.attack;
                                enemies[cursor][4] -= damage;
                            }
                            if (damage > 0) {
                                graphics.setClip(0, 0, 176, 208);
                                graphics.setColor(0xff0000);
                                graphics.drawString((new StringBuffer("-")).append(damage).toString(), enemies[cursor][0] + 10, enemies[cursor][1] - 10, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        break;
                }
                graphics.setColor(0xff0000);
                graphics.drawString(ItemMenu.buttonLabels[0], 3, 205, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString(ItemMenu.buttonLabels[1], 173, 205, Graphics.BOTTOM | Graphics.RIGHT);
                break;

            case 5:
                // Spell casts keyed by savedCursor. Each has a travel phase that advances frame,
                // then an impact phase at one fixed frame value where tick counts up. Tick 1
                // subtracts life and mp once, and tick 11 resets the counters and passes to mode
                // 7.
                switch (savedCursor) {
                    // Spell 0: for frames 0..4 the effect moves 18 pixels left per frame from
                    // heroX (116, 98, 80, 62, 44). At frame 5 it costs 2 mp and deals 2*level+1,
                    // e.g. 7 at level 3.
                    case 0:
                        switch (frame) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                drawEnemies(graphics);
                                // During every spell the hero shows its third cell (drawn 120
                                // pixels left); this effect uses the first 50-pixel cell.
                                graphics.setClip(heroX, heroY, 60, 60);
                                graphics.drawImage(heroSprite, heroX - 120, heroY, Graphics.TOP | Graphics.LEFT);
                                graphics.setClip(heroX - 18 * frame, heroY, 50, 50);
                                graphics.drawImage(magicSprite, heroX - 18 * frame, heroY, Graphics.TOP | Graphics.LEFT);
                                frame++;
                                break;

                            case 5:
                                tick++;
                                graphics.setClip(heroX, heroY, 60, 60);
                                graphics.drawImage(heroSprite, heroX - 120, heroY, Graphics.TOP | Graphics.LEFT);
                                for (int i = 0; i < enemies.length; i++) {
                                    if (i == cursor) {
                                        graphics.setClip(enemies[i][0], enemies[i][1], 60, 60);
                                        graphics.drawImage(enemySprite, enemies[i][0] - 180, enemies[i][1], Graphics.TOP | Graphics.LEFT);
                                    } else {
                                        graphics.setClip(enemies[i][0], enemies[i][1], 60, 60);
                                        graphics.drawImage(enemySprite, enemies[i][0], enemies[i][1], Graphics.TOP | Graphics.LEFT);
                                    }
                                }

                                if (tick > 10) {
                                    frame = 0;
                                    mode = 7;
                                    cursor = 0;
                                    savedCursor = 0;
                                    tick = 0;
                                    return;
                                }
                                if (tick == 1) {
                                    damage = (byte) (2 * game.level + 1);
                                    enemies[cursor][4] -= damage;
                                    game.mp -= 2;
                                }
                                if (damage > 0) {
                                    graphics.setClip(0, 0, 176, 208);
                                    graphics.setColor(0xff0000);
                                    graphics.drawString((new StringBuffer("-")).append(damage).toString(), enemies[cursor][0] + 10, enemies[cursor][1] - 10, Graphics.TOP | Graphics.LEFT);
                                }
                                break;
                        }
                        break;

                    // Spell 1 travels for frames 0..6 from x 120, 20 pixels left and stepY =
                    // (targetY+30)/7 down per frame, i.e. 21 for a target at y 120. At frame 7 it
                    // costs 3 mp and deals 3*level+3, e.g. 12 at level 3. Drawing the image 50
                    // pixels left of the clip shows the sheet's second cell.
                    case 1:
                        if (frame < 7) {
                            drawEnemies(graphics);
                            graphics.setClip(heroX, heroY, 60, 60);
                            graphics.drawImage(heroSprite, heroX - 120, heroY, Graphics.TOP | Graphics.LEFT);
                            byte stepY = (byte) ((enemies[cursor][1] + 30) / 7);
                            graphics.setClip(120 - frame * 20, frame * stepY, 50, 50);
                            graphics.drawImage(magicSprite, 120 - frame * 20 - 50, frame * stepY, Graphics.TOP | Graphics.LEFT);
                            frame++;
                            break;
                        }
                        // Frame only reaches 7 through this path; the check keeps any other value
                        // out of the impact phase.
                        if (frame != 7) {
                            break;
                        }
                        tick++;
                        graphics.setClip(heroX, heroY, 60, 60);
                        graphics.drawImage(heroSprite, heroX - 120, heroY, Graphics.TOP | Graphics.LEFT);
                        for (int i = 0; i < enemies.length; i++) {
                            if (i == cursor) {
                                graphics.setClip(enemies[i][0], enemies[i][1], 60, 60);
                                graphics.drawImage(enemySprite, enemies[i][0] - 180, enemies[i][1], Graphics.TOP | Graphics.LEFT);
                            } else {
                                graphics.setClip(enemies[i][0], enemies[i][1], 60, 60);
                                graphics.drawImage(enemySprite, enemies[i][0], enemies[i][1], Graphics.TOP | Graphics.LEFT);
                            }
                        }

                        if (tick > 10) {
                            tick = 0;
                            frame = 0;
                            cursor = 0;
                            savedCursor = 0;
                            mode = 7;
                        } else {
                            if (tick == 1) {
                                damage = (byte) (3 * game.level + 3);
                                enemies[cursor][4] -= damage;
                                game.mp -= 3;
                            }
                            if (damage > 0) {
                                graphics.setClip(0, 0, 176, 208);
                                graphics.setColor(0xff0000);
                                graphics.drawString((new StringBuffer("-")).append(damage).toString(), enemies[cursor][0] + 10, enemies[cursor][1] - 10, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        break;

                    // Spell 2 moves 18 pixels left per frame and vertically by (targetY-heroY)/7,
                    // which is 0 when both are at 120. Its image sits 50 pixels above the clip, so
                    // it shows the sheet's second row. Cost and damage match spell 1.
                    case 2:
                        if (frame < 7) {
                            drawEnemies(graphics);
                            graphics.setClip(heroX, heroY, 60, 60);
                            graphics.drawImage(heroSprite, heroX - 120, heroY, Graphics.TOP | Graphics.LEFT);
                            byte stepY = (byte) (((enemies[cursor][1] - heroY) / 7));
                            graphics.setClip(heroX - 18 * frame, heroY + stepY * frame, 50, 50);
                            graphics.drawImage(magicSprite, heroX - 18 * frame, heroY + stepY * frame - 50, Graphics.TOP | Graphics.LEFT);
                            frame++;
                            break;
                        }
                        if (frame != 7) {
                            break;
                        }
                        tick++;
                        graphics.setClip(heroX, heroY, 60, 60);
                        graphics.drawImage(heroSprite, heroX - 120, heroY, Graphics.TOP | Graphics.LEFT);
                        for (int i = 0; i < enemies.length; i++) {
                            if (i == cursor) {
                                graphics.setClip(enemies[i][0], enemies[i][1], 60, 60);
                                graphics.drawImage(enemySprite, enemies[i][0] - 180, enemies[i][1], Graphics.TOP | Graphics.LEFT);
                            } else {
                                graphics.setClip(enemies[i][0], enemies[i][1], 60, 60);
                                graphics.drawImage(enemySprite, enemies[i][0], enemies[i][1], Graphics.TOP | Graphics.LEFT);
                            }
                        }

                        if (tick > 10) {
                            tick = 0;
                            frame = 0;
                            cursor = 0;
                            savedCursor = 0;
                            mode = 7;
                        } else {
                            if (tick == 1) {
                                damage = (byte) (3 * game.level + 3);
                                enemies[cursor][4] -= damage;
                                game.mp -= 3;
                            }
                            if (damage > 0) {
                                graphics.setClip(0, 0, 176, 208);
                                graphics.setColor(0xff0000);
                                graphics.drawString((new StringBuffer("-")).append(damage).toString(), enemies[cursor][0] + 10, enemies[cursor][1] - 10, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        break;

                    // Spell 3 sends two effects left 15 pixels per frame, one 30 pixels ahead at
                    // hero height and one 30 pixels above. At frame 7 every row shows its hit
                    // cell, enemy 0 and a living enemy 1 take 3*level+4 (13 at level 3), and mp
                    // drops by 4.
                    case 3:
                        if (frame < 7) {
                            drawEnemies(graphics);
                            graphics.setClip(heroX, heroY, 60, 60);
                            graphics.drawImage(heroSprite, heroX - 120, heroY, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(heroX - 15 * frame - 30, heroY, 50, 50);
                            graphics.drawImage(magicSprite, heroX - 15 * frame - 30, heroY, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(heroX - 15 * frame, heroY - 30, 50, 50);
                            graphics.drawImage(magicSprite, heroX - 15 * frame, heroY - 30, Graphics.TOP | Graphics.LEFT);
                            frame++;
                            break;
                        }
                        if (frame != 7) {
                            break;
                        }
                        tick++;
                        graphics.setClip(heroX, heroY, 60, 60);
                        graphics.drawImage(heroSprite, heroX - 120, heroY, Graphics.TOP | Graphics.LEFT);
                        for (int i = 0; i < enemies.length; i++) {
                            graphics.setClip(enemies[i][0], enemies[i][1], 60, 60);
                            graphics.drawImage(enemySprite, enemies[i][0] - 180, enemies[i][1], Graphics.TOP | Graphics.LEFT);
                        }

                        if (tick > 10) {
                            tick = 0;
                            frame = 0;
                            cursor = 0;
                            savedCursor = 0;
                            mode = 7;
                        } else {
                            if (tick == 1) {
                                damage = (byte) (3 * game.level + 4);
                                enemies[0][4] -= damage;
                                if (enemies.length == 2 && enemies[1][4] > 0) {
                                    enemies[1][4] -= damage;
                                }
                                game.mp -= 4;
                            }
                            graphics.setClip(0, 0, 176, 208);
                            graphics.setColor(0xff0000);
                            if (damage > 0) {
                                graphics.drawString((new StringBuffer("-")).append(damage).toString(), enemies[0][0] + 10, enemies[0][1] - 10, Graphics.TOP | Graphics.LEFT);
                                if (enemies.length == 2 && enemies[1][4] > 0) {
                                    graphics.drawString((new StringBuffer("-")).append(damage).toString(), enemies[1][0] + 10, enemies[1][1] - 10, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        }
                        break;

                    // Spell 4 drops four effects for frames 0..9, each 13 pixels lower per frame.
                    // At frame 10 the view shakes, then enemy 0 and a living enemy 1 take
                    // 4*level+3 (15 at level 3) for 5 mp.
                    case 4:
                        if (frame < 10) {
                            drawEnemies(graphics);
                            graphics.setClip(heroX, heroY, 60, 60);
                            graphics.drawImage(heroSprite, heroX - 120, heroY, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(150 - frame * 10, -50 + frame * 13, 50, 50);
                            graphics.drawImage(magicSprite, 150 - frame * 10 - 50, -50 + frame * 13, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(90 - frame * 8, -50 + frame * 13, 50, 50);
                            graphics.drawImage(magicSprite, 90 - frame * 8 - 50, -50 + frame * 13, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(60 - frame * 8, frame * 13, 50, 50);
                            graphics.drawImage(magicSprite, 60 - frame * 8 - 50, frame * 13, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(120 - frame * 10, frame * 13, 50, 50);
                            graphics.drawImage(magicSprite, 120 - frame * 10 - 50, frame * 13, Graphics.TOP | Graphics.LEFT);
                            frame++;
                            break;
                        }
                        if (frame != 10) {
                            break;
                        }
                        tick++;
                        // Shake offsets: (-15,0) on tick 1, (0,10) on ticks 2..4, (10,15) on ticks
                        // 5..6, none afterwards. The matching translate after drawing undoes each
                        // one, so the damage text and later frames are not shifted. The hero is
                        // drawn inside the shake here.
                        if (tick < 2) {
                            graphics.translate(-15, 0);
                        } else if (tick >= 2 && tick < 5) {
                            graphics.translate(0, 10);
                        } else if (tick >= 5 && tick < 7) {
                            graphics.translate(10, 15);
                        }
                        graphics.setClip(heroX, heroY, 60, 60);
                        graphics.drawImage(heroSprite, heroX - 120, heroY, Graphics.TOP | Graphics.LEFT);
                        for (int i = 0; i < enemies.length; i++) {
                            graphics.setClip(enemies[i][0], enemies[i][1], 60, 60);
                            graphics.drawImage(enemySprite, enemies[i][0] - 180, enemies[i][1], Graphics.TOP | Graphics.LEFT);
                        }

                        if (tick < 2) {
                            graphics.translate(15, 0);
                        } else if (tick >= 2 && tick < 5) {
                            graphics.translate(0, -10);
                        } else if (tick >= 5 && tick < 7) {
                            graphics.translate(-10, -15);
                        }
                        if (tick > 10) {
                            tick = 0;
                            frame = 0;
                            cursor = 0;
                            savedCursor = 0;
                            mode = 7;
                        } else {
                            if (tick == 1) {
                                damage = (byte) (4 * game.level + 3);
                                enemies[0][4] -= damage;
                                if (enemies.length == 2 && enemies[1][4] > 0) {
                                    enemies[1][4] -= damage;
                                }
                                game.mp -= 5;
                            }
                            if (damage > 0) {
                                graphics.setClip(0, 0, 176, 208);
                                graphics.setColor(0xff0000);
                                graphics.drawString((new StringBuffer("-")).append(damage).toString(), enemies[0][0] + 10, enemies[0][1] - 10, Graphics.TOP | Graphics.LEFT);
                                if (enemies.length == 2 && enemies[1][4] > 0) {
                                    graphics.drawString((new StringBuffer("-")).append(damage).toString(), enemies[1][0] + 10, enemies[1][1] - 10, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        }
                        break;

                    // Spell 5: three effects move 10 pixels left per frame, two falling 5 and one
                    // rising 8 per frame. The impact is like spell 4 but deals 4*level+4, e.g. 36
                    // at level 8. The hero is drawn before the translate, so only the enemies
                    // shake.
                    case 5:
                        if (frame < 10) {
                            drawEnemies(graphics);
                            graphics.setClip(heroX, heroY, 60, 60);
                            graphics.drawImage(heroSprite, heroX - 120, heroY, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip((heroX - 10) - frame * 10, heroY + frame * 5, 50, 50);
                            graphics.drawImage(magicSprite, (heroX - 10) - frame * 10, heroY + frame * 5 - 50, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip((heroX + 10) - frame * 10, heroY - 30 + frame * 5, 50, 50);
                            graphics.drawImage(magicSprite, (heroX + 10) - frame * 10, heroY - 30 + frame * 5 - 50, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip((heroX + 10) - frame * 10, (heroY + 50) - frame * 8, 50, 50);
                            graphics.drawImage(magicSprite, (heroX + 10) - frame * 10, (heroY + 50) - frame * 8 - 50, Graphics.TOP | Graphics.LEFT);
                            frame++;
                            break;
                        }
                        if (frame != 10) {
                            break;
                        }
                        tick++;
                        graphics.setClip(heroX, heroY, 60, 60);
                        graphics.drawImage(heroSprite, heroX - 120, heroY, Graphics.TOP | Graphics.LEFT);
                        if (tick < 2) {
                            graphics.translate(-15, 0);
                        } else if (tick >= 2 && tick < 5) {
                            graphics.translate(0, 10);
                        } else if (tick >= 5 && tick < 7) {
                            graphics.translate(10, 15);
                        }
                        for (int i = 0; i < enemies.length; i++) {
                            graphics.setClip(enemies[i][0], enemies[i][1], 60, 60);
                            graphics.drawImage(enemySprite, enemies[i][0] - 180, enemies[i][1], Graphics.TOP | Graphics.LEFT);
                        }

                        if (tick < 2) {
                            graphics.translate(15, 0);
                        } else if (tick >= 2 && tick < 5) {
                            graphics.translate(0, -10);
                        } else if (tick >= 5 && tick < 7) {
                            graphics.translate(-10, -15);
                        }
                        if (tick > 10) {
                            tick = 0;
                            frame = 0;
                            cursor = 0;
                            savedCursor = 0;
                            mode = 7;
                        } else {
                            if (tick == 1) {
                                damage = (byte) (4 * game.level + 4);
                                enemies[0][4] -= damage;
                                if (enemies.length == 2 && enemies[1][4] > 0) {
                                    enemies[1][4] -= damage;
                                }
                                game.mp -= 5;
                            }
                            if (damage > 0) {
                                graphics.setClip(0, 0, 176, 208);
                                graphics.setColor(0xff0000);
                                graphics.drawString((new StringBuffer("-")).append(damage).toString(), enemies[0][0] + 10, enemies[0][1] - 10, Graphics.TOP | Graphics.LEFT);
                                if (enemies.length == 2 && enemies[1][4] > 0) {
                                    graphics.drawString((new StringBuffer("-")).append(damage).toString(), enemies[1][0] + 10, enemies[1][1] - 10, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                        }
                        break;
                }
                break;

            case 6:
                // Spell box at (62,75). Level 1 shows only the first spell and forces cursor to 0.
                // Levels 2..7 show four spells and level 8 up all six, in a box raised 20 pixels.
                menuX = 62;
                menuY = 75;
                drawEnemies(graphics);
                drawHero(graphics);
                if (game.level == 1) {
                    RpgGameCanvas.drawFrame(graphics, menuX, menuY, MenuScreen.charWidth * 3 + 8, MenuScreen.fontHeight + 8);
                    cursor = 0;
                    graphics.setColor(0xff0000);
                    graphics.drawString(spellNames[0], menuX + 4, menuY + 4, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(0xffffff);
                }
                if (game.level > 1 && game.level < 8) {
                    RpgGameCanvas.drawFrame(graphics, menuX, menuY - 20, MenuScreen.charWidth * 4 + 8, MenuScreen.fontHeight * 4 + 8);
                    graphics.setColor(0xffffff);
                    for (int i = 0; i < 4; i++) {
                        if (cursor == i) {
                            graphics.setColor(0xff0000);
                        }
                        graphics.drawString(spellNames[i], menuX + 4, (menuY - 16) + i * MenuScreen.fontHeight, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(0xffffff);
                    }

                }
                if (game.level >= 8) {
                    RpgGameCanvas.drawFrame(graphics, menuX, menuY - 20, MenuScreen.charWidth * 4 + 8, MenuScreen.fontHeight * 6 + 8);
                    graphics.setColor(0xffffff);
                    for (int i = 0; i < 6; i++) {
                        if (cursor == i) {
                            graphics.setColor(0xff0000);
                        }
                        graphics.drawString(spellNames[i], menuX + 4, (menuY - 16) + i * MenuScreen.fontHeight, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(0xffffff);
                    }

                }
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(0xff0000);
                graphics.drawString(ItemMenu.buttonLabels[0], 3, 205, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString(ItemMenu.buttonLabels[1], 173, 205, Graphics.BOTTOM | Graphics.RIGHT);
                break;

            // Enemy reply, made only by enemy 0 and only while it lives. Frames 0..3 slide it
            // toward the hero by stepX = ((heroX - x) - 20) >> 2: for x 5 and heroX 116 that is 91
            // >> 2 = 22, giving x 27, 49, 71, 93. Frame 4 shows the hit and holds it for ticks
            // 1..4.
            case 7:
                if (enemies[0][4] > 0) {
                    if (frame < 4) {
                        drawHero(graphics);
                        if (enemies.length == 2 && enemies[1][4] > 0) {
                            graphics.setClip(enemies[1][0], enemies[1][1], 60, 60);
                            graphics.drawImage(enemySprite, enemies[1][0], enemies[1][1], Graphics.TOP | Graphics.LEFT);
                        }
                        short stepX = (short) ((((heroX - enemies[0][0]) - 20) >> 2));
                        graphics.setClip(enemies[0][0] + stepX * (frame + 1), enemies[0][1], 60, 60);
                        graphics.drawImage(enemySprite, (enemies[0][0] + stepX * (frame + 1)) - 60, enemies[0][1], Graphics.TOP | Graphics.LEFT);
                        frame++;
                        return;
                    }
                    if (frame != 4) {
                        break;
                    }
                    if (enemies.length == 2 && enemies[1][4] > 0) {
                        graphics.setClip(enemies[1][0], enemies[1][1], 60, 60);
                        graphics.drawImage(enemySprite, enemies[1][0], enemies[1][1], Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.setClip(heroX, heroY, 60, 60);
                    // The hero shows its hit cell (offset 180) while the enemy stands 20 pixels
                    // left of and below the hero in its third cell (offset 120).
                    graphics.drawImage(heroSprite, heroX - 180, heroY, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(heroX - 20, heroY + 20, 60, 60);
                    graphics.drawImage(enemySprite, heroX - 140, heroY + 20, Graphics.TOP | Graphics.LEFT);
                    tick++;
                    if (tick < 5) {
                        if (tick == 1) {
                            // Enemy damage is attack minus half the defense, replaced by 3
                            // whenever that is 2 or less. Attack 8 with defense 6 gives 8-3 = 5;
                            // attack 5 with defense 10 gives 3.
                            damage = (byte) ((enemies[0][2] - (game.defense >> 1) > 2 ? enemies[0][2] - (game.defense >> 1) : 3));
                            if (damage < 0) {
                                damage = 0;
                            }
                            game.hp -= damage;
                        }
                        if (damage > 0) {
                            graphics.setClip(0, 0, 176, 208);
                            graphics.setColor(0xff0000);
                            graphics.drawString((new StringBuffer("-")).append(damage).toString(), heroX + 10, heroY - 10, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    }
                    // After tick 5 the turn passes back: to the command menu with one row, to mode
                    // 18 with two.
                    frame = 0;
                    tick = 0;
                    if (enemies.length == 2) {
                        mode = 18;
                        return;
                    } else {
                        mode = 1;
                        return;
                    }
                }
                // A dead enemy 0 skips its reply and hands the turn straight back.
                frame = 0;
                tick = 0;
                if (enemies.length == 2) {
                    mode = 18;
                    return;
                } else {
                    mode = 1;
                    return;
                }
            // Defeat: the battle art is dropped, the map sprites reloaded, game.mode set to 51,
            // and the rest of paint skipped.
            case 50:
                tick = 0;
                frame = 0;
                cursor = 0;
                savedCursor = 0;
                background = null;
                heroSprite = null;
                enemySprite = null;
                magicSprite = null;
                RpgGameCanvas.heroImage = RpgGameCanvas.loadImage("hero");
                RpgGameCanvas.npcImage = RpgGameCanvas.loadImage("npc");
                game.mode = 51;
                return;
            // The victory screen is redrawn every frame until action or soft-right leaves it; it
            // shows a title, the enemy count, expGain and goldGain over a full-screen frame.
            case 52:
                frame = 0;
                cursor = 0;
                savedCursor = 0;
                drawHero(graphics);
                RpgGameCanvas.drawFrame(graphics, 0, 0, 176, 208);
                graphics.setClip(0, 0, 176, 208);
                graphics.setFont(MenuScreen.font);
                graphics.setColor(0xffffff);
                graphics.drawString("\u6218\u6597\u80DC\u5229", 40, 50, Graphics.TOP | Graphics.LEFT);
                graphics.drawString((new StringBuffer("\u6740\u602A\u6570\u91CF: ")).append(enemies.length).toString(), 40, 70, Graphics.TOP | Graphics.LEFT);
                graphics.drawString((new StringBuffer("\u83B7\u5F97\u7ECF\u9A8C: ")).append(expGain).toString(), 40, 90, Graphics.TOP | Graphics.LEFT);
                graphics.drawString((new StringBuffer("\u83B7\u5F97\u91D1\u5E01: ")).append(goldGain).toString(), 40, 110, Graphics.TOP | Graphics.LEFT);
                // The grant happens when tick is non-zero on entry. A kill lands on impact tick 1,
                // so the next frame arrives here with tick 1; it becomes 2, the grant below runs
                // and sets tick to 0, and later frames add nothing.
                if (tick != 0 && tick != 2) {
                    tick = 2;
                }
                if (tick == 2) {
                    tick = 0;
                    game.gold += goldGain;
                    game.exp += expGain;
                    levelUp = false;
                    // A level-up needs exp of at least expNext and a level of at most 20, so the
                    // level can reach 21. Resetting exp to 0 drops any excess. Example from level
                    // 2 to 3: expNext 20, hp 106, mp 54, attack and defense +2. hp and mp come
                    // from the level, not from maxHp or maxMp.
                    if (game.exp >= game.expNext && game.level <= 20) {
                        game.level++;
                        game.exp = 0;
                        game.expNext = (short) (5 * (game.level + 1));
                        game.attack += 2;
                        game.defense += 2;
                        game.maxHp += 3;
                        game.maxMp += 2;
                        game.hp = (short) ((game.level - 1) * 3 + 100);
                        game.mp = (short) ((game.level - 1) * 2 + 50);
                        levelUp = true;
                    }
                    // Tiles near the hero are cleared along with the grant, once.
                    clearNearbyTiles();
                }
                // A separator and the new level are drawn under the rewards while levelUp stays
                // set.
                if (levelUp) {
                    graphics.setColor(0xffffff);
                    graphics.drawLine(10, 130, 166, 130);
                    graphics.setColor(0xff0000);
                    graphics.drawString((new StringBuffer("\u7EA7\u522B\u63D0\u5347\u81F3:")).append(game.level).toString(), 40, 140, Graphics.TOP | Graphics.LEFT);
                }
                break;
        }
    }

    /**
     * Draws each living enemy in its first 60-pixel cell; rows with life 0 or less are skipped.
     */
    private void drawEnemies(Graphics g) {
        for (int k = 0; k < enemies.length; k++) {
            if (enemies[k][4] > 0) {
                g.setClip(enemies[k][0], enemies[k][1], 60, 60);
                g.drawImage(enemySprite, enemies[k][0], enemies[k][1], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Hero in its first cell at the battle position.
     */
    private void drawHero(Graphics g) {
        g.setClip(heroX, heroY, 60, 60);
        g.drawImage(heroSprite, heroX, heroY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Zeroes chosen tile values in the 5x5 block centred on the hero's tile, columns
     * tileCol-2..tileCol+2 and rows tileRow-2..tileRow+2. The values depend on the map, and map
     * ids other than 2, 4, 5, 6 and 7 change nothing. The hero must be at least two tiles from
     * every grid edge, or the indexing throws ArrayIndexOutOfBoundsException.
     */
    private void clearNearbyTiles() {
        switch (game.mapId) {
            case 2:
                for (int dc = 0; dc < 5; dc++) {
                    for (int dr = 0; dr < 5; dr++) {
                        if (RpgGameCanvas.mapGrid[(game.tileCol + dc - 2)][(game.tileRow + dr - 2)] == 80
                                || RpgGameCanvas.mapGrid[(game.tileCol + dc - 2)][(game.tileRow + dr - 2)] == 81) {
                            RpgGameCanvas.mapGrid[(game.tileCol + dc - 2)][(game.tileRow + dr - 2)] = 0;
                        }
                    }
                }
                break;
            case 4:
                for (int dc = 0; dc < 5; dc++) {
                    for (int dr = 0; dr < 5; dr++) {
                        if (RpgGameCanvas.mapGrid[(game.tileCol + dc - 2)][(game.tileRow + dr - 2)] == 81
                                || RpgGameCanvas.mapGrid[(game.tileCol + dc - 2)][(game.tileRow + dr - 2)] == 83) {
                            RpgGameCanvas.mapGrid[(game.tileCol + dc - 2)][(game.tileRow + dr - 2)] = 0;
                        }
                    }
                }
                break;
            case 5:
                for (int dc = 0; dc < 5; dc++) {
                    for (int dr = 0; dr < 5; dr++) {
                        if (RpgGameCanvas.mapGrid[(game.tileCol + dc - 2)][(game.tileRow + dr - 2)] == 82) {
                            RpgGameCanvas.mapGrid[(game.tileCol + dc - 2)][(game.tileRow + dr - 2)] = 0;
                        }
                    }
                }
                break;
            case 6:
                for (int dc = 0; dc < 5; dc++) {
                    for (int dr = 0; dr < 5; dr++) {
                        if (RpgGameCanvas.mapGrid[(game.tileCol + dc - 2)][(game.tileRow + dr - 2)] == 83
                                || RpgGameCanvas.mapGrid[(game.tileCol + dc - 2)][(game.tileRow + dr - 2)] == 85) {
                            RpgGameCanvas.mapGrid[(game.tileCol + dc - 2)][(game.tileRow + dr - 2)] = 0;
                        }
                    }
                }
                break;
            case 7:
                for (int dc = 0; dc < 5; dc++) {
                    for (int dr = 0; dr < 5; dr++) {
                        if (RpgGameCanvas.mapGrid[(game.tileCol + dc - 2)][(game.tileRow + dr - 2)] == 84) {
                            RpgGameCanvas.mapGrid[(game.tileCol + dc - 2)][(game.tileRow + dr - 2)] = 0;
                        }
                    }
                }
                break;
        }
    }
}
