/*
 * Shows a read-only About screen whose text is built once in the constructor from fixed lines plus
 * the MIDlet-Version and MIDlet-Vendor application properties; its only command, Back, returns
 * through the owner's history stack.
 */
package com.syvirex.game.myahtzee;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

class AboutForm extends Form implements CommandListener
{
    Main owner;
    Command backCommand = new Command("Back", Command.SCREEN, 1);

    AboutForm(Main owner)
    {
        super("About");
        this.owner = owner;

        StringBuffer text = new StringBuffer();
        text.append("mYahtzee\n");
        text.append("\nVersion:\n");
        // getAppProperty reads the application descriptor or manifest, and StringBuffer appends
        // "null" when a property is missing.
        text.append(owner.getAppProperty("MIDlet-Version"));
        text.append("\n\nSupport:\n");
        text.append("support.example");
        text.append("\n\n\nCopyright (c) ");
        text.append(owner.getAppProperty("MIDlet-Vendor"));
        text.append(" 2004");
        text.append("\nLicensed under the GNU General Public License.");

        append(text.toString());

        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if (command == backCommand) owner.goBack();
    }

}
