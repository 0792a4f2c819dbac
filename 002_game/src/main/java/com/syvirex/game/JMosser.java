/*
 * Runs a scrolling grid game, as an applet or in its own window: the grid shifts down as the
 * player moves, filled cells catch fire from burning neighbours and clear for points, and a round
 * ends when a filled cell sits in the bottom row at a scroll step or the player is boxed in. Time
 * advances only on key release. JMController calls movePlayer, which calls proc to scroll, burn,
 * score and test for the end, and JMView then paints from the shared grid arrays. init must run
 * before start, because reset and proc index the arrays that init allocates.
 */
package com.syvirex.game;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Random;

/**
 * The Mosser game.
 *
 */
public class JMosser extends Applet {

  /**
   * Calls init and start itself, in the order an applet host would, and ends the process when the
   * window closes.
   */
  public static void main(String[] args) {
    Frame f = new Frame("JMosser v0.9");
    JMosser jm = new JMosser(args);
    jm.init();
    f.add(jm, BorderLayout.CENTER);
    f.pack();
    f.setVisible(true);
    f.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        ((Frame)evt.getSource()).setVisible(false);
        System.exit(0);
      }
    });  //addWindowListener()
    jm.start();
  }  //main()

  /**
   * Turns each key release into at most one single-cell move; proc clears dx and dy after every
   * turn.
   */
  static class JMController extends KeyAdapter {
    int dx, dy;
    final JMosser mosser;

    JMController(JMosser mosser) {
      this.mosser = mosser;
      dx = 0;
      dy = 0;
    }  //JMController()

    public void keyReleased(KeyEvent evt) {
      int keyCode = evt.getKeyCode();

      if (keyCode == KeyEvent.VK_ESCAPE) mosser.exit();
      // While a round is over, any key starts a new one.
      if (mosser.mode == 1) {
        mosser.restart();
      } else {
        if (keyCode == KeyEvent.VK_RIGHT) {
          dx = 1; mosser.t = 3;
        } else {
          if (keyCode == KeyEvent.VK_DOWN) {
            dy = 1; mosser.t = 2;
          } else {
            if (keyCode == KeyEvent.VK_LEFT) {
              dx = -1; mosser.t = 1;
            } else {
              if (keyCode == KeyEvent.VK_UP) {
                dy = -1; mosser.t = 0;
              }
            }
          }
        }
      }
      // A move is taken only into an empty cell, since trail (1), dropped (2) and wall (3) cells
      // all block it. A key that is not an arrow leaves dx and dy at 0, so the target is the
      // player's own cell, which holds 1, and nothing happens; this also keeps a restart from
      // running a second turn.
      if (mosser.gameOver == 0 && mosser.fuseC[mosser.my + dy][mosser.mx + dx] > 0) {
        dx = 0; dy = 0;
      } else {
        mosser.movePlayer();
      }
    }  //keyReleased()
  }  //class JMController

  /**
   * Repaints every 750 ms and toggles isFlashOn, which makes the start prompt blink while a round
   * is over.
   */
  class JMFlash implements Runnable{
    boolean isRunning = false;
    Thread th;

    public void run() {
      while(isRunning){
        mosDraw();
        try {
          Thread.sleep(750);
        } catch (InterruptedException e) {
        }
        isFlashOn = !isFlashOn;
      }  //while()
    }  //run()

    void start(){
      // Starts no second thread while one is live.
      if (th == null) {
        isRunning = true;
        isFlashOn = true;
        th = new Thread(this);
        th.start();
      }
      //if()
    }  //start()

    void stop(){
      isRunning = false;
      isFlashOn = false;
      if (th != null) {
        try {
          // Interrupting cuts the sleep short so the loop sees isRunning false; join waits at most
          // one period.
          th.interrupt();
          th.join(750);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        th = null;
      }
      //if()
    }  //stop()
  }  //class JMFlash

  static class JMView extends Canvas {
    int top, bottom;
    final JMosser mosser;

    JMView(JMosser mosser) {
      this.mosser = mosser;
      top = 16;
      // With top 16 and yz 320, bottom is 336 and the preferred height is 352.
      bottom = top + mosser.yz;
    }  //JMView()

    public Dimension getPreferredSize() {
      return new Dimension(400, bottom + 16);
    }  //getPreferredSize()

    public void paint(Graphics g) {
      setBackground(mosser.black);
      g.clearRect(0, 0, getWidth(), getHeight());
      g.setColor(mosser.c444);
      g.fillRect(16, top, mosser.xz, mosser.yz);
      for (int y = 1; y <= mosser.fuseY; y++) {
        // rc stays below 2560 after proc, so rc / 160 adds 0 to 15 pixels and rows slide down
        // smoothly between shifts. With rc 2400, row 1 is drawn at 16 + 16 - 31 + 15 = 16. At the
        // next shift each row moves down one index while the offset falls back by about a cell.
        int ty = top + y * 16 - 31 + mosser.rc / mosser.rollSpeed;
        for (int x = 1; x <= mosser.fuseX; x++) {
          int tc = mosser.fuseC[y][x];
          int tbn = mosser.fuseBn[y][x];
          int tx = x * 16;
          if (tc > 0) {
            if (mosser.mx == x && mosser.my == y) {
              boxf(g, tx, ty, 16, mosser.black);
              boxf(g, tx + 4, ty + 4, 8, mosser.c444);
            } else {
              boxf(g, tx, ty, 16, mosser.c666);
              // A burning cell reddens and shrinks as fuseBn climbs: at stage 9 the red is 236 and
              // an inset of 7 leaves a 2-pixel square; stages 0 to 2 have no inset.
              Color wcolor = new Color(tbn * 12 + 128, 128, 128);
              int c = tbn - 2;
              if (c < 0) c = 0;
              boxf(g, tx + c, ty + c, 16 - c - c, wcolor);
              // The centre dot is red while burning, white on trail cells and black on dropped
              // cells.
              if (tbn > 0) {
                boxf(g, tx + 7, ty + 7, 2, mosser.cF88);
              } else {
                if (tc == 1) {
                  boxf(g, tx + 7, ty + 7, 2, mosser.cFFF);
                } else {
                  boxf(g, tx + 7, ty + 7, 2, mosser.black);
                }
              }
            }
          }
        }
      }
      // Black strips above top and below the grid hide the parts of rows that the scroll offset
      // pushes out of the field.
      g.setColor(mosser.black);
      g.fillRect(16, getHeight() - 16, mosser.xz, 16);
      g.fillRect(16, top - 16, mosser.xz, 16);
      g.setColor(mosser.cF88);
      g.drawLine(16, bottom, 16 + mosser.xzm1, bottom);
      g.setColor(mosser.cCCC);
      g.drawLine(16, top, 16 + mosser.xzm1, top);
      if (mosser.mode == 1) {
        g.setColor(mosser.cFFF);
        if (mosser.isFlashOn) {
          g.drawString("push to start", 16 + mosser.xz + 24, top + mosser.yz / 2 + 24);
        }
      }
      g.setColor(mosser.cFFF);
      g.drawString("mosser", 16 + mosser.xz + 24, top);
      g.drawString(String.valueOf(mosser.score), 16 + mosser.xz + 24, top + 16);
      g.drawString("hiscore", 16 + mosser.xz + 24, top + 32 + 16);
      g.drawString(String.valueOf(mosser.replay[2]), 16 + mosser.xz + 24, top + 32 + 16 + 16);
      mosser.ct++;
      if (mosser.isGameOver) {
        g.setColor(mosser.cFFF);
        g.drawString("game over", 100, top + (bottom - top) / 2);
      }
    }  //paint()

    void boxf(Graphics g, int x1, int y1, int s1, Color c1) {
      g.setColor(c1);
      g.fillRect(x1, y1, s1, s1);
    }  //boxf()
  }  //class JMView

  /**
   * The playable cells are 1..fuseX by 1..fuseY. reset walls columns 0 and fuseXP1 and rows 0 and
   * fuseYP1 with 3, so the x ± 1 and y ± 1 reads stay in bounds.
   */
  final int fuseX = 15, fuseXP1 = 16, fuseXP2 = 17;
  final int fuseY = 20, fuseYP1 = 21, fuseYP2 = 22;
  final int startX = 8, startY = 8;
  /**
   * yz * 8 = 2560 of rc makes one row of scroll, and rollSpeed turns rc into a pixel offset.
   */
  final int REPMAXBYTE = 3, REPMAXSTEP = 12, rollSpeed = 160;
  final int xz = 240, yz = 320, xzm1 = 239, yzp23 = 343, yzp24 = 344;

  final Color black = Color.BLACK, green = Color.GREEN;
  final Color c444 = new Color(64, 64, 64), c666 = new Color(96, 96, 96);
  final Color cCCC = new Color(192, 192, 192), cF88 = new Color(255, 128, 128);
  final Color cFFF = new Color(255, 255, 255);

  Random rand;
  /**
   * fuseC holds cell content (0 empty, 1 trail, 2 dropped, 3 wall) and fuseBn the burn stage (0
   * when unlit). replay[2] keeps the hiscore and replay[3] the last score. gameOver is nonzero
   * once a round ends, and mode is 1 while waiting for a restart.
   */
  int fuseC[][], fuseBn[][], replay[], rc, mx, my, score, ct, t, gameOver, mode;
  JMView view;
  JMController controller;
  JMFlash flash;

  boolean isApplication;
  boolean isGameOver;
  boolean isFlashOn;

  public JMosser() {
    setLayout(new BorderLayout());
    add(view = new JMView(this), BorderLayout.CENTER);
    view.addKeyListener(controller = new JMController(this));
    flash = new JMFlash();
  }  //JMosser()

  /**
   * Marks a standalone run, which lets Escape exit the process.
   */
  public JMosser(String[] args) {
    this();
    isApplication = true;
  }  //JMosser()

  public void init() {
    fuseC = new int[fuseYP2 + 1][];
    fuseBn = new int[fuseYP2 + 1][];
    for (int y = 0; y <= fuseYP2; y++) {
      fuseC[y] = new int[fuseXP2 + 1];
      fuseBn[y] = new int[fuseXP2 + 1];
      for (int x = 0; x <= fuseXP2; x++) {
        fuseBn[y][x] = 0; fuseC[y][x] = 0;
      }
    }
    replay = new int[REPMAXSTEP];
    isGameOver = false;
  }  //init()

  public void start() {
    // The view takes focus because the key listener is attached to it.
    view.requestFocus();
    rand = new Random();
    mode = 0; ct = 0;
    reset();
    proc();
  }  //start()

  /**
   * Scroll speed t grows with score: 140 at score 0, 240 at score 200, and capped at 350 from
   * score 420.
   */
  private void proc() {
    if (gameOver == 0) {
      t = 140 + score / 2;
      if (t > 350) t = 350;
      rc += t;
      // On the first turn rc is 15000 + 140 = 15140, so five rows scroll in and rc is left at
      // 2340. The bottom row is checked before each shift, so a filled cell there ends the round
      // instead of dropping off.
      while (rc >= yz * 8 && gameOver == 0) {
        for (int x = 1; x <= fuseX; x++) {
          if (fuseC[fuseY][x] > 0) { gameOver = 1; break; }
        }
        if (gameOver == 0) {
          for (int x = 1; x <= fuseX; x++) {
            // Walking bottom-up copies each cell before the cell above it is overwritten. Row 1
            // then gets a dropped cell with odds of 1 in 4.
            for (int y = fuseY; y >= 1; y--) {
              fuseC[y][x] = fuseC[y - 1][x];
              fuseBn[y][x] = fuseBn[y - 1][x];
            }
            fuseBn[1][x] = 0;
            if (rand.nextInt(4) + 1 == 4) {
              fuseC[1][x] = 2;
            } else {
              fuseC[1][x] = 0;
            }
          }
          // my follows the shift so the player stays on its own cell.
          rc -= yz * 8; my++;
        }
      }
      if (gameOver == 0) {
        for (int y = 1; y <= fuseY; y++) {
          for (int x = 1; x <= fuseX; x++) {
            // An unlit filled cell catches fire from any side neighbour whose stage is past 3. A
            // lit cell advances one stage per turn, and at 10 it is cleared for a point.
            if (fuseBn[y][x] == 0 && fuseC[y][x] > 0) {
              if (fuseBn[y][x - 1] > 3 || fuseBn[y][x + 1] > 3 ||
                fuseBn[y -1][x] > 3 || fuseBn[y + 1][x] > 3) {
                fuseBn[y][x] = 1;
              }
            } else {
              if (fuseBn[y][x] > 0 && fuseC[y][x] > 0) {
                fuseBn[y][x] = fuseBn[y][x] + 1;
                if (fuseBn[y][x] >= 10) {
                  score++; fuseBn[y][x] = 0; fuseC[y][x] = 0;
                }
              }
            }
          }
        }
      }
      mosDraw();
      // Being filled in on all four sides, by trail, dropped cells or wall, ends the round.
      if (mode == 0 && fuseC[my][mx -1] != 0 && fuseC[my][mx + 1] != 0 &&
        fuseC[my - 1][mx] != 0 && fuseC[my + 1][mx] != 0) {
        gameOver = 1;
      }
      controller.dx = 0; controller.dy = 0;
    }
    // Ending a round records the score, raises the hiscore if needed, sets mode 1 so the next key
    // restarts, and starts the blink.
    if (gameOver != 0) {
      isGameOver = true;
      mosDraw();
      if (mode == 1) {
        if (gameOver == 3) { mode = 1; ct = 0; }
      } else {
        replay[3] = score;
        if (score > replay[2]) replay[2] = score;
        mode = 1; ct = 0;
        flash.start();
      }
    }
  }

  private void movePlayer() {
    if (gameOver == 0) {
      mx += controller.dx; my += controller.dy;
      // The new cell is marked 1 and unlit. The old cell keeps its 1, so the path behind the
      // player blocks it and can later burn.
      fuseC[my][mx] = 1; fuseBn[my][mx] = 0;
    }
    proc();
  }

  public void stop() {
    flash.stop();
  }  //stop()

  private void mosDraw() {
    view.repaint();
  }  //mosDraw()

  private void reset() {
    for (int y = 0; y <= fuseYP2; y++) {
      for (int x = 0; x <= fuseXP2; x++) {
        fuseBn[y][x] = 0;
        if (x == 0 || x == fuseXP1 || y == 0 || y == fuseYP1) {
          fuseC[y][x] = 3;
        } else {
          fuseC[y][x] = 0;
        }
      }
    }
    score = 0; mx = startX; my = startY;
    // The start cell begins lit, so fire can spread from it along the trail.
    fuseBn[my][mx] = 1;
    fuseC[my][mx] = 1;
    // rc starts high so the first proc scrolls several rows in at once.
    rc = 15000;
    gameOver = 0;
    isGameOver = false;
    flash.stop();
  }  //reset()

  private void restart() {
    // replay[0] gets a value from 1 to 32768, but only when replay[1] is positive.
    if (replay[1] > 0) {
      replay[0] = rand.nextInt(0x008000) + 1;
    }
    mode = 0; ct = 0;
    reset();
    proc();
  }  //restart()

  private void exit() {
    if (isApplication) System.exit(0);
  }  //exit()
}  //class JMosser
