/*
 * Plays short named sounds from /au resources, keeping one Player per name in a table. load opens
 * and stores a player, play starts it after deallocating every other player, and closeAll closes
 * and removes all of them.
 */
package com.syvirex.game.myahtzee;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

class SoundManager implements SoundController {

  Hashtable players = new Hashtable(3); // key: String; value: Player

  public void load(String soundName) {
    Player player = openPlayer(soundName);
    // A sound that fails to open is not stored, so play ignores it.
    if (player != null) {
      players.put(soundName, player);
    }
  }

  private void stopOthers(Player thisp) {
    for (Enumeration e = players.elements(); e.hasMoreElements(); ) {
      Player player = (Player) e.nextElement();
      if (player != null && thisp != player) {
        player.deallocate();
      }
    }
  }

  public void closeAll() {
    for (Enumeration e = players.keys(); e.hasMoreElements(); ) {
      String soundName = (String) e.nextElement();
      Player player = (Player) players.get(soundName);
      if (player != null) {
        player.close();
      }
      players.remove(soundName);
    }
  }

  /**
   * Tries the MP3 file first; any exception there, including one from realize, closes that player
   * and retries with the WAV file.
   */
  private Player openPlayer(String soundName) {
    Player player = null;
    try {
      player = Manager.createPlayer(getClass().getResourceAsStream("/au/" + soundName + ".mp3"), "audio/mpeg");
      player.realize();
    } catch (Exception e) {
      System.err.println("Error loading MP3: " + e);
      if (player != null) {
        player.close();
      }
      try {
        player = Manager.createPlayer(getClass().getResourceAsStream("/au/" + soundName + ".wav"), "audio/x-wav");
        player.realize();
      } catch (Exception ex) {
        System.err.println("Error loading WAV: " + ex);
      }
    }
    return player;
  }

  public void play(String soundName) {
    Player player = (Player) players.get(soundName);
    if (player != null) {
      try {
        // Only the sound being played keeps its resources.
        stopOthers(player);
        // A sound that is already playing is not restarted, and playback errors are ignored.
        if (player.getState() != Player.STARTED) {
          player.start();
        }
      } catch (Exception ex) {
      }
    }
  }

}
