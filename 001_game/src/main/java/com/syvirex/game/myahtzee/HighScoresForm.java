/*
 * Keeps a top-ten score table in the record store YzScores and shows it as a form listing ranks,
 * names, scores and dates. Each record holds an int score, a long timestamp and a UTF name. The
 * form itself is the comparator, ordering records by score ascending, so the first loaded entry is
 * the lowest. A new store is seeded with ten placeholder entries scored -1, and addScore swaps the
 * lowest entry for the new one, so the count stays at ten. addScore, qualifies and populateList
 * each open and close the store themselves.
 */
package com.syvirex.game.myahtzee;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class HighScoresForm extends Form implements RecordComparator, CommandListener {

  /**
   * One score record plus the record ID it was read from; a new entry takes the current time and a
   * default name.
   */
  private class ScoreEntry {
    int recordId = 0;
    long timestamp = System.currentTimeMillis();
    int score = 0;
    String name = "=Yahtzee=";

    /**
     * Reads the fields in the order toBytes writes them; on a short or bad record, any fields not
     * yet read keep their defaults.
     */
    void readFrom(byte[] bytes) {
      ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
      DataInputStream dis = new DataInputStream(bis);
      try {
        score = dis.readInt();
        timestamp = dis.readLong();
        name = dis.readUTF();
      } catch (IOException ioex) {
        System.err.println(ioex);
        ioex.printStackTrace();
      }
    }

    byte[] toBytes() {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      try {
        dos.writeInt(score);
        dos.writeLong(timestamp);
        dos.writeUTF(name);
      } catch (IOException ioex) {
        System.err.println(ioex);
        ioex.printStackTrace();
      }
      return baos.toByteArray();
    }

    public String toString() {
      Calendar cal = Calendar.getInstance();
      cal.setTime(new Date(timestamp));
      // Calendar months count from 0, hence the + 1; the date prints as day-month-year.
      return name + "  " + score + "  " + cal.get(Calendar.DATE) + '-' + (cal.get(Calendar.MONTH) + 1) + '-' + cal.get(Calendar.YEAR);
    }
  }

  Main midlet;
  Command backCommand = new Command("Back", Command.SCREEN, 1);

  HighScoresForm(Main midlet) {
    super("High Scores");
    this.midlet = midlet;
    populateList();
    addCommand(backCommand);
    setCommandListener(this);
  }

  /**
   * Returns false only when the store cannot be opened; a record store error during the swap is
   * logged and the method still returns true.
   */
  boolean addScore(int score, String name) {
    RecordStore rs = openStore();
    if (rs == null) {
      return false;
    }
    try {
      // find the lowest score and replace it
      Vector scores = loadScores(rs);
      // The lowest entry comes first because loadScores sorts ascending; deleting it before adding
      // keeps the store at ten records.
      ScoreEntry lowScore = (ScoreEntry) scores.firstElement();
      rs.deleteRecord(lowScore.recordId);
      ScoreEntry se = new ScoreEntry();
      se.score = score;
      se.name = name;
      byte[] bytes = se.toBytes();
      rs.addRecord(bytes, 0, bytes.length);
    } catch (RecordStoreException rsex) {
      System.err.println(rsex);
      rsex.printStackTrace();
    } finally {
      closeStore(rs);
    }
    return true;
  }

  boolean qualifies(int score) {
    RecordStore rs = openStore();
    if (rs == null) {
      return false;
    }
    try {
      Vector scores = loadScores(rs);
      ScoreEntry lowScore = (ScoreEntry) scores.firstElement();
      // Uses strictly greater, so a tie with the lowest score does not qualify; the seed entries
      // at -1 let in any score of 0 or more.
      return score > lowScore.score;
    } catch (RuntimeException rex) {
      System.err.println(rex);
      rex.printStackTrace();
    } finally {
      closeStore(rs);
    }
    return false;
  }

  private void closeStore(RecordStore rs) {
    try {
      if (rs != null) {
        rs.closeRecordStore();
      }
    } catch (RecordStoreException e) {
      System.err.println(e);
      e.printStackTrace();
    }
  }

  public void commandAction(Command cmd, Displayable dsp) {
    if (cmd == backCommand) {
      midlet.goBack();
    }
  }

  /**
   * Orders records by the leading int of each, lowest score first. Other fields are ignored, so
   * equal scores come back in no set order.
   */
  public int compare(byte[] b1, byte[] b2) {
    int score1 = 0;
    int score2 = 0;
    try {
      ByteArrayInputStream bis = new ByteArrayInputStream(b1);
      DataInputStream dis = new DataInputStream(bis);
      score1 = dis.readInt();
      bis = new ByteArrayInputStream(b2);
      dis = new DataInputStream(bis);
      score2 = dis.readInt();
    } catch (IOException ioex) {
      System.err.println(ioex);
      ioex.printStackTrace();
    }
    if (score1 < score2) {
      return RecordComparator.PRECEDES;
    } else if (score1 > score2) {
      return RecordComparator.FOLLOWS;
    }
    return RecordComparator.EQUIVALENT;
  }

  private void clearList() {
    // Deletes from the end so that the remaining indices do not shift under the loop.
    for (int i = size() - 1; i >= 0; i--) {
      delete(i);
    }
  }

  private Vector loadScores(RecordStore rs) {
    Vector scores = new Vector(10);
    try {
      // No filter, this form as comparator, and no live updates, so the list is a sorted snapshot.
      RecordEnumeration re = rs.enumerateRecords(null, this, false);
      while (re.hasNextElement()) {
        int recordId = re.nextRecordId();
        ScoreEntry se = new ScoreEntry();
        se.readFrom(rs.getRecord(recordId));
        se.recordId = recordId;
        scores.addElement(se);
      }
      // Releases the enumeration; an error part-way through returns the entries read so far.
      re.destroy();
    } catch (RecordStoreException rsex) {
      System.err.println(rsex);
      rsex.printStackTrace();
    }
    return scores;
  }

  /**
   * Adds ten entries with score -1 so that a fresh store has a lowest entry for qualifies and
   * addScore to compare against and replace.
   */
  private void initScores(RecordStore rs) {
    for (int i = 0; i < 10; i++) {
      ScoreEntry se = new ScoreEntry();
      se.score = -1;
      byte[] bytes = se.toBytes();
      try {
        se.recordId = rs.addRecord(bytes, 0, bytes.length);
      } catch (RecordStoreException rsex) {
        System.err.println(rsex);
        rsex.printStackTrace();
      }
    }
  }

  /**
   * Creates the store if it is missing and seeds it when empty. Returns null if opening fails; a
   * non-null result must be passed to closeStore.
   */
  private RecordStore openStore() {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("YzScores", true);
      if (rs.getNumRecords() == 0) {
        initScores(rs);
      }
    } catch (RecordStoreException rsex) {
      System.err.println(rsex);
      rsex.printStackTrace();
    }
    return rs;
  }

  boolean populateList() {
    RecordStore rs = openStore();
    if (rs == null) {
      return false;
    }
    try {
      clearList();
      Vector scores = loadScores(rs);
      int last = scores.size() - 1;
      // Walks from the highest score down, numbering ranks from 1.
      for (int i = last; i >= 0; i--) {
        append((last - i + 1) + ": " + scores.elementAt(i) + "\n");
      }
    } catch (RuntimeException rex) {
      System.err.println(rex);
      rex.printStackTrace();
    } finally {
      closeStore(rs);
    }
    return true;
  }

}
