/*
 * Tests JMosser as an applet host would run it (constructor, init, start), sending key releases
 * straight to its controller and checking its grid and counters after each one. clearField sets up
 * a known layout by emptying the inner grid, so each test places only the cells it needs. The last
 * test runs this class's main in a child JVM to start the real application window and checks the
 * exit code.
 */
package com.syvirex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Plays the game as an applet host runs it (no-arg constructor, init, start) through the key
 * listener, and starts it as an application in a child JVM. Needs a display.
 */
public class JMosserTest {

  JMosser jm = new JMosser();

  @Before
  public void startApplet() {
    jm.init();
    jm.start();
  }

  @After
  public void stopFlash() {
    // Stops flash after each test, so a flash started by a game over does not outlive the test.
    jm.flash.stop();
  }

  static void release(JMosser jm, int keyCode) {
    // Builds a KEY_RELEASED event on view and gives it to the controller, as AWT would deliver it.
    jm.controller.keyReleased(new KeyEvent(jm.view, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
        keyCode, KeyEvent.CHAR_UNDEFINED));
  }

  /** Empties the playing field but for the player's own cell, and stops the scroll for a while. */
  void clearField() {
    // Clears only rows 1..fuseY and columns 1..fuseX. The border row, column 0 and fuseYP1/fuseXP1
    // keep their value 3.
    for (int y = 1; y <= jm.fuseY; y++) {
      for (int x = 1; x <= jm.fuseX; x++) {
        jm.fuseC[y][x] = 0;
        jm.fuseBn[y][x] = 0;
      }
    }
    jm.fuseC[jm.my][jm.mx] = 1;
    jm.rc = 0;
  }

  @Test
  public void appletStartScrollsTheFieldInAndEscapeLeavesTheHost() {
    assertEquals(jm.startY + 5, jm.my);
    // 15000 + 140 - 5*2560 = 2340: after start, rc has been reduced by 2560 five times.
    assertEquals(15000 + 140 - 5 * 2560, jm.rc);
    assertTrue(jm.fuseBn[jm.my][jm.mx] > 0);
    assertEquals(3, jm.fuseC[0][1]);
    assertEquals(3, jm.fuseC[jm.fuseYP1][jm.fuseXP1]);
    release(jm, KeyEvent.VK_ESCAPE);
    assertEquals(0, jm.gameOver);
  }

  @Test
  public void arrowMovesLeaveATrailAndOccupiedCellsRefuseTheMove() {
    clearField();
    int x = jm.mx, y = jm.my;
    // Each accepted move adds 140 to rc, so two moves from 0 give 280, and both cells left behind
    // hold 1.
    release(jm, KeyEvent.VK_RIGHT);
    release(jm, KeyEvent.VK_DOWN);
    assertEquals(x + 1, jm.mx);
    assertEquals(y + 1, jm.my);
    assertEquals(1, jm.fuseC[y][x]);
    assertEquals(1, jm.fuseC[y][x + 1]);
    assertEquals(280, jm.rc);

    // LEFT meets a cell holding 2 and UP meets the trail's 1, so both are refused. VK_A moves
    // nothing, and rc stays at 280.
    jm.fuseC[jm.my][jm.mx - 1] = 2;
    release(jm, KeyEvent.VK_LEFT);
    release(jm, KeyEvent.VK_UP);
    release(jm, KeyEvent.VK_A);
    assertEquals(x + 1, jm.mx);
    assertEquals(y + 1, jm.my);
    assertEquals(280, jm.rc);
  }

  @Test
  public void fireSpreadsAlongOccupiedCellsAndEachBurntOutCellScores() {
    clearField();
    // A row of four cells holding 2 with the first one lit (fuseBn 5). Cell [4][1] does not touch
    // that row, so the fire must not reach it.
    for (int x = 1; x <= 4; x++) jm.fuseC[2][x] = 2;
    jm.fuseC[4][1] = 2;
    jm.fuseBn[2][1] = 5;
    for (int i = 0; i < 5; i++) release(jm, KeyEvent.VK_RIGHT);
    assertEquals(0, jm.fuseC[2][1]);
    assertEquals(1, jm.score);
    assertTrue(jm.fuseBn[2][2] > 0);
    assertEquals(0, jm.fuseBn[4][1]);
    // Moves alternate down and left until the four row cells have burnt out, at one point each,
    // giving at most 20 presses.
    for (int i = 0; i < 20 && jm.score < 4; i++) release(jm, i % 2 == 0 ? KeyEvent.VK_DOWN : KeyEvent.VK_LEFT);
    assertEquals(4, jm.score);
    assertEquals(2, jm.fuseC[4][1]);

    jm.score = 200;
    int rc = jm.rc;
    // With score 200, a move adds 240 to rc instead of 140.
    release(jm, KeyEvent.VK_DOWN);
    assertEquals(rc + 240, jm.rc);
  }

  @Test
  public void boxedInEndsTheGameKeepsTheHighScoreAndAnyKeyRestarts() {
    clearField();
    int x = jm.mx, y = jm.my;
    // Blocks right, up and down around the cell to the right. After moving there, the only other
    // neighbour is the trail, so the game ends.
    jm.fuseC[y][x + 2] = 2;
    jm.fuseC[y - 1][x + 1] = 2;
    jm.fuseC[y + 1][x + 1] = 2;
    jm.score = 7;
    release(jm, KeyEvent.VK_RIGHT);
    assertTrue(jm.isGameOver);
    assertEquals(1, jm.mode);
    assertEquals(7, jm.replay[2]);
    assertNotNull(jm.flash.th);

    // Any key restarts: score and mode return to 0, the start position is restored and the flash
    // stops, while replay[2] keeps 7.
    release(jm, KeyEvent.VK_SPACE);
    assertFalse(jm.isGameOver);
    assertEquals(0, jm.mode);
    assertEquals(0, jm.score);
    assertEquals(jm.startY + 5, jm.my);
    assertNull(jm.flash.th);
    assertEquals(7, jm.replay[2]);
  }

  @Test
  public void aFilledBottomRowEndsTheGameBeforeItIsShifted() {
    clearField();
    jm.fuseC[jm.fuseY][3] = 2;
    // rc starts 140 short of 2560, so a single move brings it to 2560.
    jm.rc = 2560 - 140;
    jm.replay[2] = 50;
    jm.score = 7;
    release(jm, KeyEvent.VK_UP);
    assertTrue(jm.isGameOver);
    assertEquals(2, jm.fuseC[jm.fuseY][3]);
    // The game ends with the bottom cell still in place. replay[2] keeps the higher 50 while the 7
    // goes to replay[3].
    assertEquals(50, jm.replay[2]);
    assertEquals(7, jm.replay[3]);
  }

  /** Run in a child JVM: starts the application's main, then ends it by Escape or by closing. */
  public static void main(String[] args) throws Exception {
    JMosser.main(new String[0]);
    Frame frame = Frame.getFrames()[0];
    JMosser jm = (JMosser) frame.getComponent(0);
    // Exit code 2 means the window was not shown or the start position was wrong. Code 3 means the
    // application did not end within five seconds.
    if (!frame.isShowing() || jm.my != jm.startY + 5) System.exit(2);
    if (args[0].equals("escape")) release(jm, KeyEvent.VK_ESCAPE);
    else frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    Thread.sleep(5000);
    System.exit(3);
  }

  int runApplication(String end) throws Exception {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // Runs this class's main in a new JVM with the same class path and inherited output, and
    // returns its exit code. The test expects 0, which neither of main's own exits returns.
    Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), JMosserTest.class.getName(), end)
        .inheritIO().start();
    return p.waitFor();
  }

  @Test
  public void applicationOpensItsWindowAndEscapeOrClosingEndsIt() throws Exception {
    assertEquals(0, runApplication("escape"));
    assertEquals(0, runApplication("close"));
  }
}
