/*
 * Drives two full-screen menus on a 176x208 area, an inventory and a shop, and each paint call
 * both draws and handles input. Both read key flags from the RpgGameCanvas and clear each flag
 * they act on, so one press acts once. They share category, cursor, message and messageTimer, plus
 * per-slot counts for four weapons, four armors and two potions whose static name arrays line up
 * by index. The inventory equips gear by changing the canvas's attack or defense and uses potions
 * on hp or mp. The shop spends gold to raise counts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemMenu {
	/**
	 * Every slot starts with a count of 2. messageTimer starts at 11, above the limit of 10, so no
	 * message is drawn and the timer does not advance until a message resets it to 0.
	 */
	public ItemMenu(RpgGameCanvas game) {
		this.messageTimer = 11;
		this.game = game;
		message = new StringBuffer();
		weaponCounts = new byte[4][1];
		armorCounts = new byte[4][1];
		potionCounts = new byte[2][1];
		for (int i = 0; i < 4; i++) {
			weaponCounts[i][0] = 2;
			armorCounts[i][0] = 2;
			if (i < 2) {
				potionCounts[i][0] = 2;
			}
		}
	}

	/**
	 * Draws the four category rows, then handles at most one key and draws the open list. While
	 * actionOpen is false the keys move between categories; while it is true they move the cursor
	 * among owned items and act on them. Input is handled before the list is drawn, so the list
	 * shows this frame's change.
	 */
	public final void paintInventory(Graphics g) {
		g.setFont(MenuScreen.font);
		g.setColor(2528723);
		g.fillRect(0, 0, 176, 208);
		RpgGameCanvas.drawFrame(g, 0, 0, 176, 208);
		g.setClip(0, 0, 176, 208);
		int y = 40;
		g.setColor(0);
		g.drawLine(40, 20, 40, 188);
		g.setColor(0xffffff);
		if (this.category == 0) {
			g.setColor(0xff0000);
		}
		g.drawString("\u6b66\u5668", 5, 30, Graphics.TOP | Graphics.LEFT);
		if (this.category == 1) {
			g.setColor(0xff0000);
		} else {
			g.setColor(0xffffff);
		}
		g.drawString("\u88c5\u5907", 5, 50, Graphics.TOP | Graphics.LEFT);
		if (this.category == 2) {
			g.setColor(0xff0000);
		} else {
			g.setColor(0xffffff);
		}
		g.drawString("\u836f\u54c1", 5, 70, Graphics.TOP | Graphics.LEFT);
		if (this.category == 3) {
			g.setColor(0xff0000);
		} else {
			g.setColor(0xffffff);
		}
		g.drawString("\u8fd4\u56de", 5, 90, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);

		// While the category list is active, action opens the item list for categories 0 to 2.
		// Category 3 leaves the menu, resets category and cursor, and hides the message.
		if (!this.actionOpen) {
			if (this.game.actionHeld) {
				this.game.actionHeld = false;
				if (category >= 0 && category < 3) {
					this.actionOpen = true;
				}
				if (category == 3) {
					// In mode 3, leaving hands control back through battleScreen.mode 1 instead of
					// setting mode 1.
					if(game.mode == 3){
						game.battleScreen.mode = 1;
						this.category = 0;
						this.cursor = 0;
						this.messageTimer = 11;
					} else {
						this.game.mode = 1;
						this.category = 0;
						this.cursor = 0;
						this.messageTimer = 11;
					}
				}
			} else if (this.game.keyUpHeld) {
				this.game.keyUpHeld = false;
				this.category--;
				// Up and down wrap, so up from 0 goes to 3 and down from 3 goes to 0, and the
				// cursor resets to the first slot.
				this.category = this.category < 0 ? 3 : this.category;
				this.cursor = 0;
			} else if (this.game.keyDownHeld) {
				this.game.keyDownHeld = false;
				this.category++;
				this.category = this.category > 3 ? 0 : this.category;
				this.cursor = 0;
			}
		} else {
			// Only the right soft key closes the item list, and it does so for categories 0 to 2.
			if (this.game.softRightHeld) {
				this.game.softRightHeld = false;
				if (category >= 0 && category < 3) {
					this.game.softRightHeld = false;
					this.actionOpen = false;
				}
			} else if (this.game.keyUpHeld) {
				this.game.keyUpHeld = false;
				// Moving up decrements the cursor, then searches downward for the nearest slot
				// with a nonzero count; below 0 it wraps and searches from the last slot. For
				// counts {2,0,2,2} with cursor 2, it steps to 1, finds that slot empty and lands
				// on 0. If no slot qualifies, the decremented value stays.
				this.cursor--;
				switch (this.category) {
				case 0: {
					if (this.cursor < 0) {
						for (int slot = weaponCounts.length - 1; slot >= 0; slot--) {
							if (weaponCounts[slot][0] > 0) {
								this.cursor = (byte) slot;
								break;
							}
						}
					} else {
						for (int slot = this.cursor; slot >= 0; slot--) {
							if (weaponCounts[slot][0] > 0) {
								this.cursor = (byte) slot;
								break;
							}
						}
					}
					break;
				}
				case 1: {
					if (this.cursor < 0) {
						for (int slot = armorCounts.length - 1; slot >= 0; slot--) {
							if (armorCounts[slot][0] > 0) {
								this.cursor = (byte) slot;
								break;
							}
						}
					} else {
						for (int slot = this.cursor; slot >= 0; slot--) {
							if (armorCounts[slot][0] > 0) {
								this.cursor = (byte) slot;
								break;
							}
						}
					}
					break;
				}
				// Potions have two slots: wrapping below 0 prefers slot 1, otherwise slot 0 is
				// preferred, each falling back to the other even when that one is empty.
				case 2: {
					if (this.cursor < 0) {
						if (potionCounts[1][0] > 0) {
							this.cursor = 1;
						} else {
							this.cursor = 0;
						}
					} else {
						if (potionCounts[0][0] > 0) {
							this.cursor = 0;
						} else {
							this.cursor = 1;
						}
					}
				}
				}
			} else if (this.game.keyDownHeld) {
				this.game.keyDownHeld = false;
				// Moving down checks the other slots in cyclic order after the cursor and takes
				// the first with a nonzero count. Each break leaves the whole switch, so a later
				// cursor test cannot move the cursor a second time. When all other slots are empty
				// the cursor stays put.
				switch (this.category) {
				case 0: {
					if (this.cursor == 0) {
						if (weaponCounts[1][0] > 0) {
							this.cursor = 1;
							break;
						} else if (weaponCounts[2][0] > 0) {
							this.cursor = 2;
							break;
						} else if (weaponCounts[3][0] > 0) {
							this.cursor = 3;
							break;
						}
					}
					if (this.cursor == 1) {
						if (weaponCounts[2][0] > 0) {
							this.cursor = 2;
							break;
						} else if (weaponCounts[3][0] > 0) {
							this.cursor = 3;
							break;
						} else if (weaponCounts[0][0] > 0) {
							this.cursor = 0;
							break;
						}
					}
					if (this.cursor == 2) {
						if (weaponCounts[3][0] > 0) {
							this.cursor = 3;
							break;
						} else if (weaponCounts[0][0] > 0) {
							this.cursor = 0;
							break;
						} else if (weaponCounts[1][0] > 0) {
							this.cursor = 1;
							break;
						}
					}
					if (this.cursor == 3) {
						if (weaponCounts[0][0] > 0) {
							this.cursor = 0;
							break;
						} else if (weaponCounts[1][0] > 0) {
							this.cursor = 1;
							break;
						} else if (weaponCounts[2][0] > 0) {
							this.cursor = 2;
							break;
						}
					}
					break;
				}
				case 1: {
					if (this.cursor == 0) {
						if (armorCounts[1][0] > 0) {
							this.cursor = 1;
							break;
						} else if (armorCounts[2][0] > 0) {
							this.cursor = 2;
							break;
						} else if (armorCounts[3][0] > 0) {
							this.cursor = 3;
							break;
						}
					}
					if (this.cursor == 1) {
						if (armorCounts[2][0] > 0) {
							this.cursor = 2;
							break;
						} else if (armorCounts[3][0] > 0) {
							this.cursor = 3;
							break;
						} else if (armorCounts[0][0] > 0) {
							this.cursor = 0;
							break;
						}
					}
					if (this.cursor == 2) {
						if (armorCounts[3][0] > 0) {
							this.cursor = 3;
							break;
						} else if (armorCounts[0][0] > 0) {
							this.cursor = 0;
							break;
						} else if (armorCounts[1][0] > 0) {
							this.cursor = 1;
							break;
						}
					}
					if (this.cursor == 3) {
						if (armorCounts[0][0] > 0) {
							this.cursor = 0;
							break;
						} else if (armorCounts[1][0] > 0) {
							this.cursor = 1;
							break;
						} else if (armorCounts[2][0] > 0) {
							this.cursor = 2;
							break;
						}
					}
					break;
				}
				case 2: {
					// Down switches to the other potion slot when it has a count, otherwise the
					// cursor stays where it is.
					if (this.cursor == 0) {
						if (potionCounts[1][0] > 0) {
							this.cursor = 1;
						} else {
							this.cursor = 0;
						}
					} else {
						if (potionCounts[0][0] > 0) {
							this.cursor = 0;
						} else {
							this.cursor = 1;
						}
					}
				}
				}
			}

			// Only slots with a nonzero count are drawn, each 30 pixels below the previous one,
			// starting at y 40. So the row position can differ from the slot index the cursor
			// holds, and the red highlight follows the slot index.
			switch (this.category) {
			case 0: {
				for (int i = 0; i < weaponCounts.length; i++) {
					if (weaponCounts[i][0] > 0) {
						if (this.cursor == i) {
							g.setColor(0xff0000);
						}
						g.drawString(
								new StringBuffer(String.valueOf(weaponNames[i]))
										.append(" ")
										.append(weaponCounts[i][0]).toString(),
								50, y, Graphics.TOP | Graphics.LEFT);
						y += 30;
						g.setColor(0xffffff);
					}
				}
				break;
			}
			case 1: {
				for (int i = 0; i < armorCounts.length; i++) {
					if (armorCounts[i][0] > 0) {
						if (this.cursor == i) {
							g.setColor(0xff0000);
						}
						g.drawString(
								new StringBuffer(String.valueOf(armorNames[i]))
										.append(" ")
										.append(armorCounts[i][0]).toString(),
								50, y, Graphics.TOP | Graphics.LEFT);
						y += 30;
						g.setColor(0xffffff);
					}
				}
				break;
			}
			case 2: {
				for (int i = 0; i < potionCounts.length; i++) {
					if (potionCounts[i][0] > 0) {
						if (this.cursor == i) {
							g.setColor(0xff0000);
						}
						g.drawString(
								new StringBuffer(String.valueOf(potionNames[i]))
										.append(" ")
										.append(potionCounts[i][0]).toString(),
								50, y, Graphics.TOP | Graphics.LEFT);
						y += 30;
						g.setColor(0xffffff);
					}
				}
			}
			}

			// Action in the item list acts on the cursor's slot; equipping needs a nonzero count
			// but does not reduce it.
			if (this.game.actionHeld) {
				this.game.actionHeld = false;
				switch (this.category) {
				case 0: {
					if (this.cursor == 0) {
						if (weaponCounts[0][0] != 0) {
							this.messageTimer = 0;
							// Each weapon slot adds twice its id (slot plus one) to attack, after
							// the current weapon's bonus of weaponId shifted left once is taken
							// off. With weaponId 2 and slot 3 chosen, attack loses 4, gains 8, and
							// weaponId becomes 4; with weaponId 0 nothing is taken off.
							game.attack -= game.weaponId << 1;
							game.attack += 2;
							game.weaponId = 1;
							this.message.delete(0, this.message.length());
							this.message.append("\u5df2\u88c5\u5907.");
						}
					} else if (this.cursor == 1) {
						if (weaponCounts[1][0] != 0) {
							this.messageTimer = 0;
							game.attack -= game.weaponId << 1;
							game.attack += 4;
							game.weaponId = 2;
							this.message.delete(0, this.message.length());
							this.message.append("\u5df2\u88c5\u5907.");
						}
					} else if (this.cursor == 2) {
						if (weaponCounts[2][0] != 0) {
							this.messageTimer = 0;
							game.attack -= game.weaponId << 1;
							game.attack += 6;
							game.weaponId = 3;
							this.message.delete(0, this.message.length());
							this.message.append("\u5df2\u88c5\u5907.");
						}
					} else if (this.cursor == 3) {
						if (weaponCounts[3][0] != 0) {
							this.messageTimer = 0;
							game.attack -= game.weaponId << 1;
							game.attack += 8;
							game.weaponId = 4;
							this.message.delete(0, this.message.length());
							this.message.append("\u5df2\u88c5\u5907.");
						}
					}
					// In mode 3, any action in this list sets battleScreen.mode 1, whether or not
					// something was equipped.
					if(game.mode == 3){
						game.battleScreen.mode = 1;
					}
					break;
				}
				case 1: {
					if (this.cursor == 0) {
						if (armorCounts[0][0] != 0) {
							this.messageTimer = 0;
							// Armor follows the same rule on defense and armorId: the old bonus of
							// twice armorId is removed and twice the new id is added.
							game.defense -= game.armorId << 1;
							game.defense += 2;
							game.armorId = 1;
							this.message.delete(0, this.message.length());
							this.message.append("\u5df2\u88c5\u5907.");
						}
					} else if (this.cursor == 1) {
						if (armorCounts[1][0] != 0) {
							this.messageTimer = 0;
							game.defense -= game.armorId << 1;
							game.defense += 4;
							game.armorId = 2;
							this.message.delete(0, this.message.length());
							this.message.append("\u5df2\u88c5\u5907.");
						}
					} else if (this.cursor == 2) {
						if (armorCounts[2][0] != 0) {
							this.messageTimer = 0;
							game.defense -= game.armorId << 1;
							game.defense += 6;
							game.armorId = 3;
							this.message.delete(0, this.message.length());
							this.message.append("\u5df2\u88c5\u5907.");
						}
					} else if (this.cursor == 3) {
						if (armorCounts[3][0] != 0) {
							this.messageTimer = 0;
							game.defense -= game.armorId << 1;
							game.defense += 8;
							game.armorId = 4;
							this.message.delete(0, this.message.length());
							this.message.append("\u5df2\u88c5\u5907.");
						}
					}
					if(game.mode == 3){
						game.battleScreen.mode = 1;
					}
					break;
				}
				case 2: {
					if (this.cursor == 0) {
						if (potionCounts[0][0] > 0) {
							this.messageTimer = 0;
							// A potion takes one from its count and restores half the maximum,
							// rounded down by integer division and clamped to the maximum. With
							// maxHp 50 and hp 40, hp becomes 65 and then 50.
							potionCounts[0][0]--;
							game.hp += game.maxHp / 2;
							if (game.hp > game.maxHp) {
								game.hp = game.maxHp;
							}
							this.message.delete(0, this.message.length());
							this.message.append("\u751f\u547d\u503c\u63d0\u5347.");
						}
					} else if (this.cursor == 1) {
						if (potionCounts[1][0] > 0) {
							this.messageTimer = 0;
							potionCounts[1][0]--;
							game.mp += game.maxMp / 2;
							if (game.mp > game.maxMp) {
								game.mp = game.maxMp;
							}
							this.message.delete(0, this.message.length());
							this.message.append("\u9b54\u6cd5\u503c\u63d0\u5347.");
						}
					}
					// Using a potion in mode 3 moves the battle to mode 7 instead.
					if(game.mode == 3){
						game.battleScreen.mode = 7;
					}
				}
				}
			}
		}
		// The message is drawn only while messageTimer is below 10. A reset to 0 during input
		// shows it for the nine paints in which the timer reads 1 to 9 after the increment.
		if (this.messageTimer < 10) {
			this.messageTimer++;
		}
		g.setClip(0, 0, 176, 208);
		g.setColor(0xff0000);
		if (this.messageTimer < 10) {
			g.drawString(this.message.toString(), 60, 170, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0xffffff);
		// The soft-key labels follow the active list and category: one left label while choosing a
		// category, and a left and a right label once an item list is open.
		if (!this.actionOpen) {
			if (category == 3) {
				g.drawString("\u786e\u5b9a", 3, 205, Graphics.BOTTOM | Graphics.LEFT);
			} else {
				g.drawString("\u67e5\u770b", 3, 205, Graphics.BOTTOM | Graphics.LEFT);
			}
		} else {
			if (category == 0 || category == 1) {
				g.drawString("\u88c5\u5907", 3, 205, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("\u53d6\u6d88", 173, 205, Graphics.BOTTOM | Graphics.RIGHT);
			} else if (category == 2) {
				g.drawString("\u4f7f\u7528", 3, 205, Graphics.BOTTOM | Graphics.LEFT);
				g.drawString("\u53d6\u6d88", 173, 205, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
	}

	/**
	 * Works like paintInventory with buyOpen in place of actionOpen. The buy list shows every slot
	 * with its price whatever the count, and the cursor moves through the slots without skipping
	 * any. The current gold is drawn under the categories.
	 */
	public final void paintShop(Graphics g) {
		g.setFont(MenuScreen.font);
		g.setColor(72, 116, 216);
		g.fillRect(0, 0, 176, 208);
		g.setClip(0, 0, 176, 208);
		int y = 40;
		g.setColor(0);
		g.drawLine(40, 30, 40, 178);
		g.setColor(0xffffff);
		if (this.category == 0) {
			g.setColor(0xff0000);
		}
		g.drawString("\u6b66\u5668", 5, 30, Graphics.TOP | Graphics.LEFT);

		if (this.category == 1) {
			g.setColor(0xff0000);
		} else {
			g.setColor(0xffffff);
		}
		g.drawString("\u88c5\u5907", 5, 50, Graphics.TOP | Graphics.LEFT);

		if (this.category == 2) {
			g.setColor(0xff0000);
		} else {
			g.setColor(0xffffff);
		}
		g.drawString("\u836f\u6c34", 5, 70, Graphics.TOP | Graphics.LEFT);
		if (this.category == 3) {
			g.setColor(0xff0000);
		} else {
			g.setColor(0xffffff);
		}
		g.drawString("\u9000\u51fa", 5, 90, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);
		g.drawString("\u94b1:", 5, 120, Graphics.TOP | Graphics.LEFT);
		g.drawString(new StringBuffer().append(game.gold).toString(), 10, 140,
				Graphics.TOP | Graphics.LEFT);

		if (!this.buyOpen) {
			if (this.game.actionHeld) {
				this.game.actionHeld = false;
				if (category >= 0 && category < 3) {
					this.buyOpen = true;
				}
				if (category == 3) {
					// Unlike the inventory, leaving the shop always sets game.mode to 1, whatever
					// mode the game is in.
					this.game.mode = 1;
					this.category = 0;
					this.cursor = 0;
					this.messageTimer = 11;
				}
			}

			// Action and the up or down keys are separate tests here, so one paint can both open
			// the buy list and move the category, which also resets the cursor.
			if (this.game.keyUpHeld) {
				this.game.keyUpHeld = false;
				this.category--;
				this.category = this.category < 0 ? 3 : this.category;
				this.cursor = 0;
			} else if (this.game.keyDownHeld) {
				this.game.keyDownHeld = false;
				this.category++;
				this.category = this.category > 3 ? 0 : this.category;
				this.cursor = 0;
			}

		} else {

			// The right soft key flag is cleared only when the list actually closes, for
			// categories 0 to 2.
			if (this.game.softRightHeld) {
				if (this.category >= 0 && this.category < 3) {
					this.game.softRightHeld = false;
					this.buyOpen = false;
				}
			} else if (this.game.keyUpHeld) {
				this.game.keyUpHeld = false;
				// The cursor wraps over 4 slots for weapons and armor and over 2 for potions: up
				// from 0 goes to 3 or 1, and down past the end returns to 0.
				this.cursor--;

				if (this.cursor < 0) {
					if (category == 2) {
						this.cursor = 1;
					} else {
						this.cursor = 3;
					}
				}
			} else if (this.game.keyDownHeld) {
				this.game.keyDownHeld = false;
				this.cursor++;
				if (category != 2) {
					this.cursor = this.cursor > 3 ? 0 : this.cursor;
				} else {
					this.cursor = this.cursor > 1 ? 0 : this.cursor;
				}
			}

			switch (this.category) {
			case 0:
				for (int i = 0; i < weaponCounts.length; i++) {
					if (cursor == i) {
						g.setColor(0xff0000);
					}
					// Prices are 100 plus 100 per slot index, giving 100, 200, 300 and 400,
					// appended straight after the name; both potions show 10.
					g.drawString(new StringBuffer(String.valueOf(weaponNames[i]))
							.append(Integer.toString(100 + 100 * i)).toString(),
							50, y, Graphics.TOP | Graphics.LEFT);
					y += 30;
					g.setColor(0xffffff);
				}
				break;

			case 1:
				for (int i = 0; i < armorCounts.length; i++) {
					if (cursor == i) {
						g.setColor(0xff0000);
					}
					g.drawString(new StringBuffer(String.valueOf(armorNames[i]))
							.append(Integer.toString(100 + 100 * i)).toString(),
							50, y, Graphics.TOP | Graphics.LEFT);
					y += 30;
					g.setColor(0xffffff);
				}
				break;
			case 2:
				for (int i = 0; i < potionCounts.length; i++) {
					if (cursor == i) {
						g.setColor(0xff0000);
					}
					g.drawString(
							new StringBuffer(String.valueOf(potionNames[i]))
									.append("10").toString(), 50, y, Graphics.TOP | Graphics.LEFT);
					y += 30;
					g.setColor(0xffffff);
				}
				break;
			}

			if (this.game.actionHeld) {
				this.game.actionHeld = false;
				switch (this.category) {
				case 0:
					// A purchase uses the same price shown in the list. Gold is taken and the
					// count raised by one only when the gold covers the price; otherwise the
					// message is shown. A slot holding 127, the most a byte count keeps, buys
					// nothing.
					if (this.cursor < 4 && weaponCounts[cursor][0] < 127) {
						// With cursor 2 the price is 300: with 250 gold the message is shown, and
						// with 350 gold one is added to slot 2 and 50 gold is left.
						if (game.gold >= 100 + 100 * cursor) {
							weaponCounts[cursor][0]++;
							game.gold -= 100 + 100 * cursor;
						} else {
							this.messageTimer = 0;
							this.message.delete(0, this.message.length());
							this.message.append("\u4f59\u989d\u4e0d\u8db3");
						}
					}
					break;

				case 1:
					if (this.cursor < 4 && armorCounts[cursor][0] < 127) {
						if (game.gold >= 100 + 100 * cursor) {
							armorCounts[cursor][0]++;
							game.gold -= 100 + 100 * cursor;
						} else {
							this.messageTimer = 0;
							this.message.delete(0, this.message.length());
							this.message.append("\u4f59\u989d\u4e0d\u8db3");
						}
					}
					break;

				case 2:
					if (this.cursor < 2 && potionCounts[cursor][0] < 127) {
						if (game.gold >= 10) {
							potionCounts[cursor][0]++;
							game.gold -= 10;
						} else {
							this.messageTimer = 0;
							this.message.delete(0, this.message.length());
							this.message.append("\u4f59\u989d\u4e0d\u8db3");
						}
					}
				}
			}
		}
		if (this.messageTimer < 10) {
			this.messageTimer++;
		}
		g.setClip(0, 0, 176, 208);
		g.setColor(0xff0000);
		if (this.messageTimer < 10) {
			g.drawString(this.message.toString(), 60, 170, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0xffffff);
		// The left and right label pair shows only while the buy list is open on categories 0 to
		// 2; otherwise a single left label is drawn.
		if (category != 3 && buyOpen) {
			g.drawString("\u8d2d\u4e70", 3, 205, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("\u53d6\u6d88", 173, 205, Graphics.BOTTOM | Graphics.RIGHT);
		} else {
			g.drawString("\u786e\u5b9a", 3, 205, Graphics.BOTTOM | Graphics.LEFT);
		}
	}
	/**
	 * True while the shop's item list takes the keys; false while the keys move between
	 * categories.
	 */
	public boolean buyOpen;
	public RpgGameCanvas game;
	/**
	 * True while the inventory's item list takes the keys; false while the keys move between
	 * categories.
	 */
	public boolean actionOpen;
	/**
	 * Selected left row, 0 to 3: rows 0 to 2 open weapons, armor and potions, and row 3 leaves the
	 * menu.
	 */
	public byte category;
	public static String buttonLabels[] = {"\u786e\u5b9a", "\u8fd4\u56de"};
	/**
	 * Slot index within the current category's count array, 0 to 3, or 0 to 1 for potions; the
	 * inventory and the shop share it.
	 */
	public byte cursor;
	public static String weaponNames[];
	public static String armorNames[];
	public static String potionNames[];
	/**
	 * Counts are indexed [slot][0] and held in one byte each, so 127 is the largest count.
	 */
	public byte armorCounts[][];
	public byte weaponCounts[][];
	public byte potionCounts[][];
	/**
	 * Frames since the last message, capped at 10, with 10 or more meaning hidden.
	 */
	public byte messageTimer;
	/**
	 * Reused buffer, cleared and refilled each time a new message is shown.
	 */
	public StringBuffer message;

	static {
		// The name arrays line up by index with the count arrays. They are static and shared by
		// every ItemMenu, while the counts belong to each instance.
		weaponNames = (new String[] {
				"\u523a\u9aa8\u5203", "\u708e\u9f99\u523a", "\u5de8\u517d\u65a7", "\u6b7b\u795e\u5251"
		});
		armorNames = (new String[] {
				"\u9f99\u8840\u8863", "\u51b7\u6708\u7532", "\u788e\u7389\u94e0", "\u7389\u9f99\u76ae"
		});
		potionNames = (new String[] {
				"\u6cbb\u7597\u836f", "\u6cd5\u529b\u836f"
		});
	}
}
