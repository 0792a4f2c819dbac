/*
 * Contract for loading named sounds, playing them, and releasing them all.
 */
package com.syvirex.game.myahtzee;

interface SoundController {

  void load(String soundName);

  void closeAll();

  void play(String soundName);

}
