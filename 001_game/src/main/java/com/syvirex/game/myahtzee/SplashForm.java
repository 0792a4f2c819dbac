/*
 * Shows the untitled start screen with the version and vendor from the application properties; it
 * has no commands until attachCommands adds Menu, which then opens the owner's menu.
 */
package com.syvirex.game.myahtzee;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

class SplashForm extends Form implements CommandListener
{
    Main owner;
    Command menuCommand = new Command("Menu", Command.SCREEN, 1);

    SplashForm(Main owner)
    {
        super(null);
        this.owner = owner;

        StringItem txt1 = new StringItem("\nmYahtzee v" + owner.getAppProperty("MIDlet-Version"), null);
        StringItem txt2 = new StringItem(null, "\nCopyright (c) " + owner.getAppProperty("MIDlet-Vendor"));
        append(txt1);
        append("\n");
        append(txt2);

    }

    // Adds the menu command; called once the game has been set up.
    void attachCommands()
    {
        // startApp calls this only after creating the game and timer, so the menu cannot start a
        // game before they exist.
        addCommand(menuCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if (command == menuCommand) owner.showMenu();
    }

}
