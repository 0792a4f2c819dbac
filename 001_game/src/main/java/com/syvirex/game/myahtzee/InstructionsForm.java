/*
 * Shows fixed help text on a Form, built once in the constructor, with a Back command that returns
 * through the owner's history stack.
 */
package com.syvirex.game.myahtzee;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

class InstructionsForm extends Form implements CommandListener
{
    Main owner;
    Command backCommand = new Command("Back", Command.SCREEN, 1);

    InstructionsForm(Main owner)
    {
        super("Instructions");
        this.owner = owner;

        StringBuffer text = new StringBuffer();
        text.append("\nPress * to roll dice, ");
        text.append("1-5 to hold/unhold them.  ");
        text.append("Use navigation keys (or 6 and 9) to move cursor and see expected score, ");
        text.append("press enter key (or #) to confirm.");

        // The 63-point threshold matches DiceGame.upperBonus, which pays 35 when the upper total
        // exceeds 62.
        text.append("\n\nScore 63 or more points ");
        text.append("in the upper section ");
        text.append("to earn a bonus of 35 points.");
        append(text.toString());

        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if (command == backCommand) owner.goBack();
    }

}
