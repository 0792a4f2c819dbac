/*
 * Main menu as an implicit List: choosing an item fires SELECT_COMMAND, and commandAction
 * dispatches on the selected index to the owner's screen and game methods, while Back pops the
 * owner's history.
 */
package com.syvirex.game.myahtzee;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MenuList extends List implements CommandListener
{
    /**
     * Positions matter: the switch in commandAction matches them, and item 3's label is rewritten
     * when sound is toggled.
     */
    static String[] items = new String[] {
        "New game",
        "Instructions",
        "High scores",
        "Sound: On",
        "About",
        "Exit"
    };

    Main owner;
    Command backCommand = new Command("Back", Command.BACK, 0);

    MenuList(Main owner)
    {
        super("Menu", List.IMPLICIT, items, null);
        this.owner = owner;
        addCommand(SELECT_COMMAND);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if (command == SELECT_COMMAND)
        {
            switch (getSelectedIndex())
            {
                // The game is reset before the board is shown, and both calls post the roll-status
                // message.
                case 0: // start new game
                    owner.startNewGame();
                    owner.showBoard();
                    break;
                case 1:
                    owner.showInstructions();
                    break;
                case 2:
                    owner.showHighScores();
                    break;
                case 3:
                    // Flips the flag that Main checks before every sound call and relabels the
                    // item in place.
                    owner.soundOn = !owner.soundOn;
                    StringBuffer text = new StringBuffer();
                    text.append("Sound: ");
                    text.append(owner.soundOn ? "On" : "Off");
                    set(3, text.toString(), null);
                    break;
                case 4:
                    owner.showAbout();
                    break;
                case 5:
                    // destroyApp releases the sounds and the timer first; notifyDestroyed then
                    // tells the platform to end the MIDlet.
                    owner.destroyApp(true);
                    owner.notifyDestroyed();
                    break;
                default:
                    break;
            }
        }
        else if (command == backCommand)
        {
            owner.goBack();
        }
    }
}
