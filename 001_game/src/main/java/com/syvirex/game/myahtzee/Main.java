/*
 * Runs the MIDlet: it owns one DiceGame, the screens, a sound controller and a Timer, and moves
 * between screens with a history stack, where each show method pushes the current screen before
 * switching and goBack pops it. startApp does the one-time setup in order: splash, game and timer,
 * board assets, then the splash's Menu command. Turn actions change the game and post a
 * roll-status message on the board, which a timer task clears after 2.5 seconds. When every
 * category is scored, a timer task offers high-score entry.
 */
package com.syvirex.game.myahtzee;

import java.io.IOException;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import com.syvirex.game.DiceGame;

/**
 * <p>mYahtzee is a Yahtzee-style dice game.
 */

public class Main extends MIDlet
{
    static final Random random = new Random();

    DiceGame game = null;

    Displayable pendingDisplay = null;
   
    /**
     * startApp is called again when the MIDlet resumes from pause, so this flag keeps setup to the
     * first call.
     */
    boolean started = false;
    Timer timer = null;
    MessageClearTask messageTask = null;
    boolean soundOn = true;

    Display display = Display.getDisplay(this);
    /**
     * Screens to return to, most recent on top; goBack pops the top one.
     */
    Stack history = new Stack();
    SoundController sound;

    GameCanvas board = new GameCanvas(this);
    SplashForm splash = new SplashForm(this);
    HighScoresForm highScores;
    MenuList menu;
    AboutForm about;

    /**
     * Clears the board message after a delay unless a newer message replaced it.
     */
    class MessageClearTask extends TimerTask
    {
        /**
         * Cleared by showRollStatus when a newer message is posted, so this older task then leaves
         * the board alone.
         */
        boolean showing = true;
        public void run()
        {
            if (showing) board.showMessage(null);
        }
    }

    public Main()
    {
        // The real SoundManager is used only when the application property mma-support is exactly
        // "true"; otherwise a controller whose methods do nothing, so callers never check for
        // sound support.
        sound = ("true".equals(getAppProperty("mma-support")) ? new SoundManager() : new SoundController()
        {
            public void load(String ext) {}
            public void closeAll() {}
            public void play(String name) {}
        });
        menu = new MenuList(this);
    }

    protected void destroyApp(boolean unconditional)
    {
        sound.closeAll();
        // Cancelling the timer drops any pending message-clear or high-score tasks.
        timer.cancel();
        timer = null;
        try
        {
            display.setCurrent(null);
            board.onShow();
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    void promptHighScore()
    {
        if (highScores == null) highScores = new HighScoresForm(this);
        // If the score does not qualify, nothing is shown and the board stays current.
        if (highScores.qualifies(game.totalScore()))
        {
            NameEntryForm nameEntry = new NameEntryForm(this);
            history.push(display.getCurrent());
            display.setCurrent(nameEntry);
        }
    }

    void showRollStatus()
    {
        String[] messages = null;
        // E.g. after one roll, 3 - 1 = 2 rolls left; at zero the message switches to the scoring
        // hint.
        final int rollsLeft = 3 - game.getRolls();
        if (rollsLeft > 0)
        {
            messages = new String[] {
                rollsLeft + " rolls left",
                "Press \uff0a to roll dice."
            };
        }
        else
        {
            messages = new String[] { "No more rolls", "Press enter or \uff03 to score." };
        }
        board.showMessage(messages);
        
        // Disarms the previous clear task so that, when it fires, it cannot erase this newer
        // message.
        if (messageTask != null) messageTask.showing = false;
        messageTask = new MessageClearTask();
        // Needs the timer from initGame, so this cannot run before startApp's setup.
        timer.schedule(messageTask, 2500L);
        
    }

    void initGame()
    {
        game = new DiceGame();
        sound.load("dice");
        sound.load("nav");
        sound.load("take");
        sound.load("yahtzee");
        timer = new Timer();
    }

    void nameEntered(String name)
    {
        if (highScores == null) highScores = new HighScoresForm(this);
        highScores.addScore(game.totalScore(), name);
        highScores.populateList();
        showHighScores();
        // showHighScores just pushed the name-entry screen; popping it makes Back from the list
        // return to the screen beneath instead of to name entry.
        history.pop();
    }

    void cursorMoved()
    {
        if (!soundOn) return;
        sound.play("nav");
    }
    
    void startNewGame()
    {
        game.newGame();
        showRollStatus();
    }

    protected void pauseApp()
    {
        // Dismissing the alert returns to the screen that was showing, so history is left as it is.
        display.setCurrent(new Alert("Game was paused."));
    }

    void rollDice()
    {
        if (soundOn) sound.play("dice");
        game.roll();
        showRollStatus();
    }

    void showAbout()
    {
        if (about == null) about = new AboutForm(this);
        history.push(display.getCurrent());
        display.setCurrent(about);
    }

    void showBoard()
    {
        history.push(display.getCurrent());
        display.setCurrent(board);
        showRollStatus();
    }

    void showInstructions()
    {
        InstructionsForm instructions = new InstructionsForm(this);
        history.push(display.getCurrent());
        display.setCurrent(instructions);
    }

    void goBack()
    {
        // The stack must not be empty, or Stack.pop throws EmptyStackException.
        display.setCurrent((Displayable)history.pop());
    }

    void showMenu()
    {
        history.push(display.getCurrent());
        display.setCurrent(menu);
    }

    void showHighScores()
    {
        if (highScores == null) highScores = new HighScoresForm(this);
        history.push(display.getCurrent());
        display.setCurrent(highScores);
    }

    void showSplash()
    {
        history.push(display.getCurrent());
        display.setCurrent(splash);
    }

    protected void startApp() throws MIDletStateChangeException
    {
        if (!started)
        {
            showSplash();
            initGame();
            // On an asset failure an error alert replaces the splash, but the remaining setup
            // still runs.
            try { board.loadAssets(); }
            catch (IOException e)
            {
                display.setCurrent(new Alert("Error", e.toString(), null, AlertType.ERROR));
            }
            // The Menu command is added only now, after the game and timer exist.
            splash.attachCommands();
            started = true;
        }
    }
    
    void selectSlot(int category)
    {
        // A taken slot leaves the turn unchanged, so the player can pick another category.
        if (game.isScored(category))
        {
            board.showMessage(new String[] { "Slot already taken!" });
            return;
        }
        
        game.scoreCategory(category);

        try
        {
            // category 11 is the yahtzee slot
            if ((category == 11) && (game.getScore(category) > 0))
            {
                if (soundOn) sound.play("yahtzee");
            }
            else
            {
                if (soundOn) sound.play("take");
            }
        }
        catch (Exception e) { e.printStackTrace(); }

        // Starts the next turn with all dice unrolled, no holds and a roll count of zero.
        game.resetTurn();

        if (game.isGameOver())
        {
            board.showMessage(new String[] {
                "Game is over!"
            });
            // promptHighScore runs on the timer's thread after 2.5 seconds, leaving the game-over
            // message visible first.
            timer.schedule(new TimerTask()
            {
                public void run()
                {
                    promptHighScore();
                }
            }, 2500L);
        }
        else
            showRollStatus();
    }

}
