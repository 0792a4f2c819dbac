/*
 * Asks for the player's name in a 15-character text field under a congratulation line, and hands
 * the text to midlet.nameEntered when Confirm is chosen.
 */
package com.syvirex.game.myahtzee;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

class NameEntryForm extends Form implements CommandListener {

  Main midlet;
  TextField nameField;
  Command confirmCommand = new Command("Confirm", Command.SCREEN, 1);

  NameEntryForm(Main midlet) {
    super("Your Name");
    this.midlet = midlet;
    nameField = new TextField(null, "", 15, TextField.ANY);
    append("Congratulations!  Please enter your name in the box below:");
    append(nameField);
    addCommand(confirmCommand);
    setCommandListener(this);
  }

  public void commandAction(Command cmd, Displayable dsp) {
    if (cmd == confirmCommand) {
      // The text is passed as typed, even when empty.
      midlet.nameEntered(nameField.getString());
    }
  }

}
