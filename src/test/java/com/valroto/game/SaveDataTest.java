/*
 * Tests that SaveData keeps lives and stage in one record: each test starts at the title, sets
 * values, calls save or load, then checks the getters and the raw record.
 */
package com.valroto.game;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * SaveData's record: lives then stage, in record 1 of its store.
 */
public class SaveDataTest {

  /**
   * Assumed to name SaveData's store, since the tests delete and reopen it.
   */
  private static final String STORE = "adkj233louop_tczy";

  private SaveData data;

  @Before
  public void atTheTitle() throws Exception {
    Game.title();
    data = SaveData.getInstance();
  }

  /**
   * Opens without creating, so a missing store fails the test; reads lives, then stage.
   */
  private static int[] stored() throws Exception {
    RecordStore store = RecordStore.openRecordStore(STORE, false);
    try {
      assertEquals(1, store.getNumRecords());
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      return new int[] {in.readInt(), in.readInt()};
    }
    finally {
      store.closeRecordStore();
    }
  }

  @Test
  public void theFirstRunWritesTheDefaults() throws Exception {
    data.setLives(5);
    data.setStage(9);
    // With no store, load ignores the in-memory 5 and 9 and restores 3 and 0.
    RecordStore.deleteRecordStore(STORE);
    data.load();
    assertEquals(3, data.getLives());
    assertEquals(0, data.getStage());
    assertArrayEquals(new int[] {3, 0}, stored());
  }

  @Test
  public void aStoredZeroLivesStartsAfresh() throws Exception {
    data.setLives(0);
    data.setStage(7);
    data.save();
    // Zero lives saved with stage 7 loads as a fresh game and rewrites the record.
    data.load();
    assertEquals(3, data.getLives());
    assertEquals(0, data.getStage());
    assertArrayEquals(new int[] {3, 0}, stored());
  }

  @Test
  public void theLastStageLoads() throws Exception {
    data.setLives(2);
    data.setStage(14);
    data.save();
    // Zeroing stage first proves that 14 comes from the record.
    data.setStage(0);
    data.load();
    assertEquals(14, data.getStage());
    assertEquals(2, data.getLives());
  }

  @Test
  public void anOutOfRangeStageOrLivesResets() throws Exception {
    // Out-of-range values reset to defaults rather than clamp: stage 15 gives 0, and lives 8 or -1
    // give 3.
    data.setStage(15);
    assertEquals(0, data.getStage());
    data.setLives(8);
    assertEquals(3, data.getLives());
    data.setLives(-1);
    assertEquals(3, data.getLives());
  }
}
