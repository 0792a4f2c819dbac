/*
 * Starts the real MIDlet in a headless MicroEmulator for each test and deletes the "YzScores"
 * record store, so high scores start empty. Tests then act as a user would: commands go through
 * the display's listener, and keys go to the board's keyPressed. Because screen changes can land
 * later, the shows and showing helpers poll the display before asserting. recordSounds replaces
 * the sound controller so tests can count and order the sounds that were played. setDice forces
 * chosen faces into the game.
 */
package com.syvirex.game.myahtzee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.syvirex.game.DiceGame;

/**
 * Runs the MIDlet in MicroEmulator with no display, as the emulator starts it from the manifest,
 * and drives it through its screens' commands and the board's keys.
 */
public class MainTest {

  static final String MANIFEST = "src/main/resources/META-INF/MANIFEST.MF";

  Main m;
  Vector played = new Vector();

  /**
   * Runs the emulator with the system class loader and the given manifest or JAD as properties,
   * then returns the MIDlet it started, cast to Main.
   */
  static Main start(String properties) {
    Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", properties,
        "com.syvirex.game.myahtzee.Main"});
    return (Main) MIDletBridge.getCurrentMIDlet();
  }

  @Before
  public void startMidlet() throws Exception {
    m = start(MANIFEST);
    try {
      // An exception here only means there is no store to delete yet, so it is ignored.
      RecordStore.deleteRecordStore("YzScores");
    } catch (Exception notThere) {
    }
  }

  /** Replaces the sounds with one that records what is played. */
  void recordSounds() {
    // load and closeAll do nothing. play only appends the sound name to played, so assertions can
    // check both the count and the order of sounds.
    m.sound = new SoundController() {
      public void load(String soundName) {}
      public void closeAll() {}
      public void play(String soundName) { played.addElement(soundName); }
    };
  }

  void shows(Displayable screen) throws InterruptedException {
    // Polls up to 100 times at 20 ms, about two seconds, because display switches can be applied
    // later. The assertion then fails if the screen never arrived.
    for (int i = 0; i < 100 && m.display.getCurrent() != screen; i++) Thread.sleep(20);
    assertSame(screen, m.display.getCurrent());
  }

  Displayable showing(Class type) throws InterruptedException {
    // Waits the same way but by type. If the wait runs out while another kind of screen is shown,
    // the cast throws ClassCastException.
    for (int i = 0; i < 100 && !type.isInstance(m.display.getCurrent()); i++) Thread.sleep(20);
    return (Displayable) type.cast(m.display.getCurrent());
  }

  /** Fires a command as the emulator's soft keys do, through the screen's listener. */
  void command(Displayable screen, Command cmd) {
    // Goes through the emulator's display access, so the screen's own command listener handles the
    // command as it would for a soft key.
    MIDletBridge.getMIDletAccess(m).getDisplayAccess().commandAction(cmd, screen);
  }

  /**
   * Opens the menu from the splash, then selects and fires an item. In these tests, item 0 starts
   * a game, 1 shows instructions, 2 shows high scores, 3 toggles sound, 4 shows about and 5 exits.
   */
  void choose(int item) throws InterruptedException {
    command(m.splash, m.splash.menuCommand);
    shows(m.menu);
    m.menu.setSelectedIndex(item, true);
    command(m.menu, List.SELECT_COMMAND);
  }

  void newGame() throws InterruptedException {
    choose(0);
    shows(m.board);
    // Only sounds played after the board is shown are recorded.
    recordSounds();
  }

  void key(int gameAction) {
    // getKeyCode turns the game action into the device's key code, so keyPressed sees what a real
    // key would send.
    m.board.keyPressed(m.board.getKeyCode(gameAction));
  }

  static void setDice(DiceGame game, int[] faces) throws Exception {
    // dice is not reachable from this package, so reflection opens it to write the faces.
    Field dice = DiceGame.class.getDeclaredField("dice");
    dice.setAccessible(true);
    dice.set(game, faces);
  }

  void finishGame() {
    // Takes all 13 slots without rolling, so every slot scores 0 and the board reports the end of
    // the game.
    for (int slot = 0; slot < 13; slot++) {
      m.board.cursor = slot;
      m.board.keyPressed(Canvas.KEY_POUND);
    }
    assertEquals("Game is over!", m.board.messageLines[0]);
  }

  @Test
  public void startShowsSplashThenSetsUpGameBoardAndSounds() throws Exception {
    shows(m.splash);
    assertEquals("\nmYahtzee v1.0.0", ((StringItem) m.splash.get(0)).getLabel());
    assertEquals("\nCopyright (c) Syvirex", ((StringItem) m.splash.get(2)).getText());
    assertEquals(176, m.board.screenWidth);
    assertEquals(28, m.board.imageMap.get("dice.bg").width);
    // Four sound players are loaded from the manifest start.
    assertEquals(4, ((SoundManager) m.sound).players.size());
    // Paints into an offscreen 176x208 image. The test passes if painting throws nothing.
    m.board.paint(Image.createImage(176, 208).getGraphics());
    command(m.splash, m.splash.menuCommand);
    shows(m.menu);
  }

  @Test
  public void missingAssetsShowErrorAndNoMmaGivesSilentSounds() throws Exception {
    File jad = File.createTempFile("dice", ".jad");
    jad.deleteOnExit();
    FileWriter out = new FileWriter(jad);
    // This JAD names only the MIDlet and a 1x1 screen size, so the startup image for that size
    // cannot be found, and the error alert must name its path.
    out.write("MIDlet-1: DiceGame, , com.syvirex.game.myahtzee.Main\nscreen-dimensions: 1x1\n");
    out.close();
    m = start(jad.getPath());
    Alert alert = (Alert) showing(Alert.class);
    assertSame(AlertType.ERROR, alert.getType());
    assertTrue(alert.getString().indexOf("/img/main-1x1.png") >= 0);
    // Sounds must fall back to a controller other than SoundManager, and rollDice must still run
    // with it.
    assertFalse(m.sound instanceof SoundManager);
    m.rollDice();
  }

  @Test
  public void menuScreensReturnThroughHistoryWithBack() throws Exception {
    choose(1);
    InstructionsForm instructions = (InstructionsForm) showing(InstructionsForm.class);
    command(instructions, instructions.backCommand);
    shows(m.menu);
    m.menu.setSelectedIndex(4, true);
    command(m.menu, List.SELECT_COMMAND);
    shows(m.about);
    assertTrue(((StringItem) m.about.get(0)).getText().indexOf("1.0.0") > 0);
    command(m.about, m.about.backCommand);
    shows(m.menu);
    // Back from the menu returns to the splash, the first screen in the history.
    command(m.menu, m.menu.backCommand);
    shows(m.splash);
  }

  @Test
  public void newGameClearsScoresAndRollStatusIsClearedByTimer() throws Exception {
    // A score set before New Game must be cleared to -1, which marks an unscored slot.
    m.game.setScore(3, 12);
    newGame();
    assertEquals(-1, m.game.getScore(3));
    assertEquals("3 rolls left", m.board.messageLines[0]);
    // Waits up to 40 times 100 ms, about four seconds, for the board's timer to clear the roll
    // message.
    for (int i = 0; i < 40 && m.board.messageLines != null; i++) Thread.sleep(100);
    assertNull(m.board.messageLines);
  }

  @Test
  public void starRollsAtMostThreeTimes() throws Exception {
    newGame();
    m.board.keyPressed(Canvas.KEY_STAR);
    assertEquals("2 rolls left", m.board.messageLines[0]);
    m.board.keyPressed(Canvas.KEY_STAR);
    m.board.keyPressed(Canvas.KEY_STAR);
    assertEquals("No more rolls", m.board.messageLines[0]);
    // A fourth roll is refused: rolls stay at 3 and played still holds only 3 sounds, so a refused
    // roll plays nothing.
    m.board.keyPressed(Canvas.KEY_STAR);
    assertEquals(3, m.game.getRolls());
    assertEquals(3, played.size());
    assertEquals("dice", played.elementAt(0));
  }

  @Test
  public void numberKeysHoldDiceOnlyAfterTheFirstRoll() throws Exception {
    newGame();
    m.board.keyPressed(Canvas.KEY_NUM1);
    assertFalse(m.game.isHeld(0));
    m.board.keyPressed(Canvas.KEY_STAR);
    int[] faces = new int[5];
    for (int i = 0; i < 5; i++) {
      faces[i] = m.game.getDie(i);
      // KEY_NUM1 + i relies on the key codes for 1 to 5 being consecutive, so die i is held by key
      // i+1.
      m.board.keyPressed(Canvas.KEY_NUM1 + i);
      assertTrue(m.game.isHeld(i));
    }
    m.board.keyPressed(Canvas.KEY_STAR);
    for (int i = 0; i < 5; i++) assertEquals(faces[i], m.game.getDie(i));
    // Pressing the key of a held die releases it.
    m.board.keyPressed(Canvas.KEY_NUM3);
    assertFalse(m.game.isHeld(2));
  }

  @Test
  public void cursorMovesOverTheSlotsWithNavSound() throws Exception {
    newGame();
    // Traced here: DOWN moves the cursor from 0 to 1, RIGHT from 1 to 7, and a second RIGHT stays
    // at 7. LEFT returns to 1, two UPs go from 1 to 0 and then wrap to 12, and LEFT from 12 goes
    // to 5.
    key(Canvas.DOWN);
    assertEquals(1, m.board.cursor);
    key(Canvas.RIGHT);
    assertEquals(7, m.board.cursor);
    key(Canvas.RIGHT);
    assertEquals(7, m.board.cursor);
    key(Canvas.LEFT);
    assertEquals(1, m.board.cursor);
    key(Canvas.UP);
    key(Canvas.UP);
    assertEquals(12, m.board.cursor);
    key(Canvas.LEFT);
    assertEquals(5, m.board.cursor);
    // Key 9 steps the cursor from 5 to 6, and key 6 steps it back to 5.
    m.board.keyPressed(Canvas.KEY_NUM9);
    assertEquals(6, m.board.cursor);
    m.board.keyPressed(Canvas.KEY_NUM6);
    assertEquals(5, m.board.cursor);
    // Of the nine presses one left the cursor in place, and 8 sounds are recorded.
    assertEquals(8, played.size());
    assertEquals("nav", played.elementAt(7));
  }

  @Test
  public void scoringTakesTheSlotAndStartsTheNextTurn() throws Exception {
    newGame();
    m.board.keyPressed(Canvas.KEY_STAR);
    // One real roll is made first, then five 6s are forced in, so FIRE on slot 11 pays 50.
    setDice(m.game, new int[] {6, 6, 6, 6, 6});
    m.board.cursor = 11;
    key(Canvas.FIRE);
    assertEquals(50, m.game.getScore(11));
    assertEquals("yahtzee", played.lastElement());
    // Scoring starts the next turn: the roll count is back to 0 and every face reads -1 until the
    // next roll.
    assertEquals(0, m.game.getRolls());
    assertEquals(-1, m.game.getDie(0));
    assertEquals("3 rolls left", m.board.messageLines[0]);

    m.board.keyPressed(Canvas.KEY_STAR);
    // POUND on a slot that is already taken leaves its 50 and the roll count unchanged.
    m.board.keyPressed(Canvas.KEY_POUND);
    assertEquals("Slot already taken!", m.board.messageLines[0]);
    assertEquals(50, m.game.getScore(11));
    assertEquals(1, m.game.getRolls());
    m.board.cursor = 0;
    m.board.keyPressed(Canvas.KEY_POUND);
    assertEquals("take", played.lastElement());
    m.board.paint(Image.createImage(176, 208).getGraphics());
  }

  @Test
  public void gameOverAsksANameStoresItAndBackReturnsToTheBoard() throws Exception {
    newGame();
    finishGame();
    // The name form is only awaited after a two-second pause, which follows the game-over message.
    Thread.sleep(2000);
    NameEntryForm entry = (NameEntryForm) showing(NameEntryForm.class);
    entry.nameField.setString("Ann");
    command(entry, entry.confirmCommand);
    shows(m.highScores);
    assertEquals(10, m.highScores.size());
    // The game scored 0 in every slot. That still beats the empty table's -1 rows, so it ranks
    // first.
    assertTrue(((StringItem) m.highScores.get(0)).getText().startsWith("1: Ann  0  "));
    // Back returns to the board that was showing before the table.
    command(m.highScores, m.highScores.backCommand);
    shows(m.board);
  }

  @Test
  public void scoreThatTiesTheLowestAsksNoName() throws Exception {
    newGame();
    HighScoresForm table = new HighScoresForm(m);
    // A second form on the same Main fills all ten rows with 0. The finished game's 0 only ties
    // the lowest row, so no name is asked and the board stays shown.
    for (int i = 0; i < 10; i++) table.addScore(0, "Bo");
    finishGame();
    Thread.sleep(3000);
    assertSame(m.board, m.display.getCurrent());
  }

  @Test
  public void highScoresListTenEntriesHighestFirstReplacingTheLowest() throws Exception {
    HighScoresForm table = new HighScoresForm(m);
    assertEquals(10, table.size());
    // An empty store yields ten placeholder rows scored -1.
    assertTrue(((StringItem) table.get(0)).getText().startsWith("1: =Yahtzee=  -1  "));
    // Eleven scores go into ten rows: P1, the lowest, is dropped, leaving P11 first and P2 last.
    for (int score = 1; score <= 11; score++) table.addScore(score, "P" + score);
    choose(2);
    shows(m.highScores);
    assertEquals(10, m.highScores.size());
    assertTrue(((StringItem) m.highScores.get(0)).getText().startsWith("1: P11  11  "));
    assertTrue(((StringItem) m.highScores.get(9)).getText().startsWith("10: P2  2  "));
  }

  @Test
  public void soundToggleSilencesTheGame() throws Exception {
    newGame();
    // After the toggle, rolling and moving the cursor must record no sound at all.
    choose(3);
    assertEquals("Sound: Off", m.menu.getString(3));
    m.rollDice();
    m.cursorMoved();
    assertEquals(0, played.size());
    // The menu is still showing, so selecting item 3 again turns sound back on.
    command(m.menu, List.SELECT_COMMAND);
    assertEquals("Sound: On", m.menu.getString(3));
  }

  @Test
  public void exitReleasesSoundsAndTimer() throws Exception {
    SoundManager sounds = (SoundManager) m.sound;
    // Exit must clear the timer, close every sound player and stop the MIDlet.
    choose(5);
    assertNull(m.timer);
    assertEquals(0, sounds.players.size());
    assertFalse(MIDletBridge.getCurrentMIDlet() == m);
  }

  @Test
  public void pauseShowsAMessageAndKeepsTheScreenForBack() throws Exception {
    choose(4);
    shows(m.about);
    DiceGame game = m.game;
    // Pausing shows an alert. Starting again keeps the same DiceGame, and dismissing the alert
    // returns to the screen that was paused.
    MIDletBridge.getMIDletAccess(m).pauseApp();
    Alert paused = (Alert) showing(Alert.class);
    assertEquals("Game was paused.", paused.getTitle());
    MIDletBridge.getMIDletAccess(m).startApp();
    assertSame(game, m.game);
    command(paused, Alert.DISMISS_COMMAND);
    shows(m.about);
    command(m.about, m.about.backCommand);
    shows(m.menu);
  }
}
