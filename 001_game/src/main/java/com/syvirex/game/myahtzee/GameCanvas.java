/*
 * Draws the dice and scorecard on a full-screen canvas and turns key presses into cursor moves,
 * hold toggles, rolls and slot selections. loadAssets must run before the first paint, because it
 * loads the sprite sheet, the shade image and the image map, and sets the screen size that
 * drawSprite uses to reset the clip. Each sprite is a frame cut from one sheet through the image
 * map, and game state is read from midlet.game on every paint. The cursor indexes 13 selectable
 * slots: 0 to 5 in the upper section and 6 to 12 in the lower. showMessage sets popup lines that
 * the next key press clears.
 */
package com.syvirex.game.myahtzee;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements CommandListener {

  Main midlet;
  /**
   * Read from the application property screen-dimensions as WIDTHxHEIGHT; it also chooses which
   * image and map resources loadAssets opens.
   */
  String screenDimensions = null;
  int screenWidth = 0;
  int screenHeight = 0;
  int cursor = 0;
  int highlightColor = 0x000000FF;
  Image mainImage = null;
  Image shadeImage = null;
  ImageMap imageMap;

  /**
   * Null means no popup; non-null lines are drawn over the board at the end of paint.
   */
  String[] messageLines = null;

  Command menuCommand = new Command("Menu", Command.SCREEN, 1);

  GameCanvas(Main midlet) {
    this.midlet = midlet;
    screenDimensions = midlet.getAppProperty("screen-dimensions");
    addCommand(menuCommand);
    setCommandListener(this);
  }

  public void commandAction(Command cmd, Displayable dsp) {
    if (cmd == menuCommand) {
      midlet.showMenu();
    }
  }

  /**
   * Does nothing when called.
   */
  void onShow() {
  }

  /**
   * Sizes a rounded box to the widest line plus 10 pixels and to all lines plus 2 pixels, centres
   * it horizontally, and draws each line centred at screenWidth / 2. The top edge is placed as if
   * the box held one line, so extra lines extend downwards. Example: a screen width of 176 and a
   * widest line of 100 give boxX = 38 - 5 = 33 and a box width of 110. Requires messageLines to be
   * non-null.
   */
  void drawPopup(Graphics g) {
    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int nLines = messageLines.length;

    // find maximum line width
    int lineWidth = 0;
    for (int i = 0; i < nLines; i++) {
      int strWidth = font.stringWidth(messageLines[i]);
      lineWidth = Math.max(lineWidth, strWidth);
    }

    int boxHeight, boxWidth, boxX, boxY, arc, textOffset;
    int textHeight = font.getHeight();
    boxWidth = lineWidth;
    boxHeight = nLines * textHeight;
    boxX = (screenWidth - boxWidth) / 2 - 5;
    boxY = (screenHeight - textHeight) / 2 - 1;
    boxWidth += 10;
    boxHeight += 2;
    arc = 5;
    textOffset = 1;

    g.setColor(0xBFFFFFFF);
    g.fillRoundRect(boxX, boxY, boxWidth, boxHeight, arc, arc);
    g.setColor(0xFF000000);
    g.setFont(font);
    for (int i = 0; i < nLines; i++) {
      String theLine = messageLines[i];
      g.drawString(theLine, screenWidth / 2, boxY + textOffset + i * textHeight, Graphics.HCENTER | Graphics.TOP);
    }
  }

  /**
   * Draws one frame from the sprite sheet by clipping to the destination rectangle and drawing the
   * whole sheet shifted by the frame's sheet position, so only that frame shows. The clip is then
   * reset to the full screen, which depends on loadAssets having set screenWidth and screenHeight.
   */
  private void drawSprite(Graphics g, SpriteFrame sf, int x, int y) {
    g.setClip(x, y, sf.width, sf.height);
    g.drawImage(mainImage, x - sf.x, y - sf.y, Graphics.TOP | Graphics.LEFT);
    g.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * The dimension string is part of each resource name, so a missing image for that size makes
   * Image.createImage throw IOException.
   */
  public void loadAssets() throws IOException {
    mainImage = Image.createImage("/img/main-" + screenDimensions + ".png");
    shadeImage = Image.createImage("/img/shade-" + screenDimensions + ".png");
    imageMap = new ImageMap("/imgmap-" + screenDimensions + ".properties");
    // Splits at the first 'x': 176x208 gives a width of 176 and a height of 208.
    int xIndex = screenDimensions.indexOf('x');
    screenWidth = Integer.parseInt(screenDimensions.substring(0, xIndex));
    screenHeight = Integer.parseInt(screenDimensions.substring(xIndex + 1));
  }

  protected void keyPressed(int keyCode) {
    // Any key dismisses the popup.
    messageLines = null;
    int gameAction = getGameAction(keyCode);
    int slots = 13;
    switch (gameAction) {
      case Canvas.UP:
        // Devices may map the number keys 2, 4, 6, 8 and 5 to UP, LEFT, RIGHT, DOWN and FIRE.
        // Those keys are excluded here so that they only do their own job in the keyCode switch
        // below.
        if (keyCode != Canvas.KEY_NUM2) {
          midlet.cursorMoved();
          // Wraps around: cursor 0 goes to (0 - 1 + 13) % 13 = 12.
          cursor = (cursor - 1 + slots) % slots;
        }
        break;
      case Canvas.LEFT:
        if (keyCode != Canvas.KEY_NUM4) {
          // Moves from a lower slot to the upper slot on the same row. Slot 12 has no upper
          // partner, because upper row 6 is the bonus row, so it goes to slot 5. Upper slots stay
          // where they are.
          if (cursor >= 6) {
            if (cursor == 12) {
              midlet.cursorMoved();
              cursor = 5;
            } else {
              midlet.cursorMoved();
              cursor = cursor - 6;
            }
          }
        }
        break;
      case Canvas.RIGHT:
        if (keyCode != Canvas.KEY_NUM6) {
          // Upper slot 3 moves to lower slot 9; lower slots stay where they are.
          if (cursor < 6) {
            midlet.cursorMoved();
            cursor += 6;
          }
        }
        break;
      case Canvas.DOWN:
        if (keyCode != Canvas.KEY_NUM8) {
          midlet.cursorMoved();
          // Wraps 12 back to 0.
          cursor = (cursor + 1) % slots;
        }
        break;
      case Canvas.FIRE:
        if (keyCode != Canvas.KEY_NUM5) {
          midlet.selectSlot(cursor);
        }
        break;
    }
    // Number keys act here by key code: 1 to 5 toggle holding dice 0 to 4, 6 and 9 step the cursor
    // back and forward, # selects the slot and * rolls.
    switch (keyCode) {
      case Canvas.KEY_POUND:
        midlet.selectSlot(cursor);
        break;
      case Canvas.KEY_NUM1:
        midlet.game.setHeld(0, !midlet.game.isHeld(0));
        break;
      case Canvas.KEY_NUM2:
        midlet.game.setHeld(1, !midlet.game.isHeld(1));
        break;
      case Canvas.KEY_NUM3:
        midlet.game.setHeld(2, !midlet.game.isHeld(2));
        break;
      case Canvas.KEY_NUM4:
        midlet.game.setHeld(3, !midlet.game.isHeld(3));
        break;
      case Canvas.KEY_NUM5:
        midlet.game.setHeld(4, !midlet.game.isHeld(4));
        break;
      case Canvas.KEY_NUM6:
        midlet.cursorMoved();
        cursor = (cursor - 1 + slots) % slots;
        break;
      case Canvas.KEY_NUM9:
        midlet.cursorMoved();
        cursor = (cursor + 1) % slots;
        break;
      case Canvas.KEY_STAR:
        // Rolling is allowed only while fewer than 3 rolls have been made.
        if (midlet.game.getRolls() < 3) {
          midlet.rollDice();
        }
        break;
    }
    repaint();
  }

  /**
   * Paints back to front: background fill, shade image, dice, hold markers, upper and lower rows,
   * the three totals, and last the popup so that it sits on top.
   */
  protected void paint(Graphics g) {
    int x0 = 0;
    int y0 = 0;
    int pbWidth = screenWidth;
    int pbHeight = screenHeight;
    g.setColor(0x00E4952C);
    g.fillRect(x0, y0, pbWidth, pbHeight);
    g.drawImage(shadeImage, x0, y0, Graphics.TOP | Graphics.LEFT);
    SpriteFrame die = imageMap.get("die");
    int x, y, nDice, i;
    // The die frame's sheet position is the origin of the dice row, and its width is the gap
    // between dice backgrounds.
    x = die.x;
    y = die.y;
    g.setColor(0);
    nDice = midlet.game.diceCount();
    SpriteFrame diceBg = imageMap.get("dice.bg");
    for (i = 0; i < nDice; i++) {
      int value = midlet.game.getDie(i);
      drawSprite(g, diceBg, x + i * (diceBg.width + die.width), y);
      // A value of -1 leaves only the empty background; faces 1 to 6 use frames dice.fg.0 to
      // dice.fg.5, inset by 3 pixels.
      if (value != -1) {
        drawSprite(g, imageMap.get("dice.fg." + (value - 1)), x + i * (diceBg.width + die.width) + 3, y + 3);
      }
    }
    // Hold markers are shown only while another roll remains, centred horizontally over each held
    // die.
    if (midlet.game.getRolls() < 3) {
      for (i = 0; i < nDice; i++) {
        int value = midlet.game.getDie(i);
        if (midlet.game.isHeld(i)) {
          SpriteFrame sprite = imageMap.get("hold." + (value - 1));
          int holdX = x + i * (diceBg.width + die.width) + (diceBg.width - sprite.width) / 2;
          drawSprite(g, sprite, holdX, y);
        }
      }
    }
    SpriteFrame uppertexts = imageMap.get("uppertexts");
    x = uppertexts.x;
    y = uppertexts.y;
    SpriteFrame upperslots = imageMap.get("upperslots");
    int slotx = upperslots.x;
    int sloty = upperslots.y;
    // The heights of the uppertexts and upperslots frames serve as the spacing between rows, so
    // row i sits at y + i * (row height + spacing).
    int deltay = uppertexts.height;
    int slotdelta = upperslots.height;
    SpriteFrame text;
    SpriteFrame slot;
    int points;
    // Rows 0 to 5 are the upper categories and row 6 is the upper bonus. The bonus row is never
    // highlighted, because cursor 6 belongs to the first lower row.
    for (i = 0; i < 7; i++) {
      text = imageMap.get("text.upper." + i);
      slot = imageMap.get("slot.upper." + i);
      drawSprite(g, text, x, y + i * (text.height + deltay));
      drawSprite(g, slot, slotx, sloty + i * (slot.height + slotdelta));
      if (i == cursor && i != 6 && !midlet.game.isGameOver()) {
        g.setColor(highlightColor);
        g.drawRect(slotx, sloty + i * (slot.height + slotdelta) - 1, slot.width - 1, slot.height - 1);
      }
      points = i < 6 ? midlet.game.getScore(i) : midlet.game.upperBonus();
      boolean sugg = false;
      // A score of -1 means unscored; for the slot under the cursor, the score it would get is
      // shown instead, using the hint digit frames.
      if (points == -1 && i == cursor && i != 6) {
        points = midlet.game.previewScore(i);
        sugg = true;
      }
      if (points != -1) {
        String pts = String.valueOf(points);
        // Draws the number digit by digit, centred in the slot. For example, in a slot 30 wide
        // with digits 6 wide, "25" starts at slotx + 9 and its second digit sits at slotx + 15.
        for (int j = 0; j < pts.length(); j++) {
          int digit = Integer.parseInt(pts.substring(j, j + 1));
          SpriteFrame dig = imageMap.get("digit." + (sugg ? "hint." : "") + digit);
          drawSprite(g, dig, slotx + (slot.width - (pts.length() * dig.width)) / 2 + j * (dig.width), sloty + i * (slot.height + slotdelta) + 2);
        }
      }
    }
    SpriteFrame lowertexts = imageMap.get("lowertexts");
    x = lowertexts.x;
    y = lowertexts.y;
    SpriteFrame lowerslots = imageMap.get("lowerslots");
    slotx = lowerslots.x;
    sloty = lowerslots.y;
    // Lower rows 0 to 6 map to cursor and score indices 6 to 12, and any lower row can be
    // highlighted.
    for (i = 0; i < 7; i++) {
      text = imageMap.get("text.lower." + i);
      slot = imageMap.get("slot.lower." + i);
      drawSprite(g, text, x, y + i * (text.height + lowertexts.height));
      drawSprite(g, slot, slotx, sloty + i * (slot.height + lowerslots.height));
      if (i + 6 == cursor && !midlet.game.isGameOver()) {
        g.setColor(highlightColor);
        g.drawRect(slotx, sloty + i * (slot.height + lowerslots.height) - 1, slot.width - 1, slot.height - 1);
      }
      points = midlet.game.getScore(i + 6);
      boolean sugg = false;
      if (points == -1 && i + 6 == cursor) {
        points = midlet.game.previewScore(i + 6);
        sugg = true;
      }
      if (points != -1) {
        String pts = String.valueOf(points);
        for (int j = 0; j < pts.length(); j++) {
          int digit = Integer.parseInt(pts.substring(j, j + 1));
          SpriteFrame dig = imageMap.get("digit." + (sugg ? "hint." : "") + digit);
          drawSprite(g, dig, slotx + (slot.width - (pts.length() * dig.width)) / 2 + j * (dig.width), sloty + i * (slot.height + lowerslots.height) + 2);
        }
      }
    }
    SpriteFrame uppertotaltext = imageMap.get("uppertotaltext");
    x = uppertotaltext.x;
    y = uppertotaltext.y;
    SpriteFrame uppertotalslot = imageMap.get("uppertotalslot");
    int uppertotal_slotx = uppertotalslot.x;
    int uppertotal_sloty = uppertotalslot.y;
    text = imageMap.get("text.upper.total");
    drawSprite(g, text, x, y);
    SpriteFrame slot2 = imageMap.get("slot.upper.total");
    drawSprite(g, slot2, uppertotal_slotx, uppertotal_sloty);
    // Totals are drawn whatever their value, with no unscored check and no hint digits.
    int total = midlet.game.upperTotal();
    String pts = String.valueOf(total);
    for (int j = 0; j < pts.length(); j++) {
      int digit = Integer.parseInt(pts.substring(j, j + 1));
      SpriteFrame dig = imageMap.get("digit." + digit);
      drawSprite(g, dig, uppertotal_slotx + (slot2.width - (pts.length() * dig.width)) / 2 + j * (dig.width), uppertotal_sloty + 2);
    }
    SpriteFrame lowertotaltext = imageMap.get("lowertotaltext");
    x = lowertotaltext.x;
    y = lowertotaltext.y;
    SpriteFrame lowertotalslot = imageMap.get("lowertotalslot");
    int lowertotal_slotx = lowertotalslot.x;
    int lowertotal_sloty = lowertotalslot.y;
    text = imageMap.get("text.lower.total");
    drawSprite(g, text, x, y);
    slot2 = imageMap.get("slot.lower.total");
    drawSprite(g, slot2, lowertotal_slotx, lowertotal_sloty);
    total = midlet.game.lowerTotal();
    pts = String.valueOf(total);
    for (int j = 0; j < pts.length(); j++) {
      int digit = Integer.parseInt(pts.substring(j, j + 1));
      SpriteFrame dig = imageMap.get("digit." + digit);
      drawSprite(g, dig, lowertotal_slotx + (slot2.width - (pts.length() * dig.width)) / 2 + j * (dig.width), lowertotal_sloty + 2);
    }
    SpriteFrame totaltext = imageMap.get("totaltext");
    x = totaltext.x;
    y = totaltext.y;
    SpriteFrame totalslot = imageMap.get("totalslot");
    int total_slotx = totalslot.x;
    int total_sloty = totalslot.y;
    text = imageMap.get("text.total");
    drawSprite(g, text, x, y);
    slot2 = imageMap.get("slot.total");
    drawSprite(g, slot2, total_slotx, total_sloty);
    total = midlet.game.totalScore();
    pts = String.valueOf(total);
    for (int j = 0; j < pts.length(); j++) {
      int digit = Integer.parseInt(pts.substring(j, j + 1));
      SpriteFrame dig = imageMap.get("digit." + digit);
      drawSprite(g, dig, total_slotx + (slot2.width - (pts.length() * dig.width)) / 2 + j * (dig.width), total_sloty + 2);
    }
    if (messageLines != null) {
      drawPopup(g);
    }
  }

  /**
   * The message stays until the next key press clears it.
   */
  void showMessage(String[] messageLines) {
    this.messageLines = messageLines;
    repaint();
  }

}
