/*
 * Keeps the player's lives and stage in one lazily created shared object and mirrors them into a
 * record store as record 1, which holds two ints written in order: lives, then stage. Each load or
 * save opens the store, reads or writes that record, and closes it in a finally block, so no
 * handle stays open between calls. load runs once, when the instance is first requested. It
 * creates the record with defaults if the store is empty, and resets to defaults when the saved
 * lives are zero. The getters pull out-of-range values back to defaults before returning them.
 */
package com.valroto.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 游戏数据存储类
 *
 */
public final class SaveData {

  /**
   * Defaults of 3 lives at stage 0, the same values that load and reset restore.
   */
  private int lives = 3;
  private int stage = 0;
  private static SaveData instance = null;

  private String storeName = "";

  private RecordStore recordStore = null;

  public final void setLives(int lives) {
    this.lives = lives;
  }

  public static SaveData getInstance() {
    if (instance == null) {
      instance = new SaveData();
      instance.load();
    }
    return instance;

  }

  public final void load() {
    openStore();

    try {
      // The first record added to an empty store gets ID 1, which the else branch here and save
      // both read and overwrite.
      if (getStore().getNumRecords() == 0) { // 第一次创建
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        lives = 3;
        stage = 0;
        dos.writeInt(lives); // 写入生命
        dos.writeInt(stage); // 写入关卡
        byte[] bytes = baos.toByteArray(); // 转换为字节流
        getStore().addRecord(bytes, 0, bytes.length); // 添加内容
      }
      else { // 非第一次创建
        byte[] bytes = getStore().getRecord(1);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);

        lives = dis.readInt(); // 读取生命
        stage = dis.readInt(); // 读取关卡

        // A saved count of zero lives is replaced by 3 lives at stage 0, and that is written back
        // at once.
        if (lives == 0) { // 新游戏
          lives = 3;
          stage = 0;
          save();
        }
      }
    }
    catch (Exception ex) {
      // Read and write errors are only printed, and the fields keep whatever values they held when
      // the failure happened.
      ex.printStackTrace();
    }
    finally {
      closeStore();
    }
  }

  /**
   * A cleared level keeps the lives the game has now for the next one.
   */
  public final void onLevelAdvanced() {
    // Copies the running game's static lives count and writes it together with the current stage
    // field, so a new stage is stored only if setStage came before this call.
    lives = GameScreen.lives;
    save();
  }

  public final void reset() {
    lives = 3;
    stage = 0;
    save();
  }

  public final void save() {
    openStore();
    try {
      if (getStore().getNumRecords() == 0) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(lives); // 写入生命
        dos.writeInt(stage); // 写入关卡
        byte[] bytes = baos.toByteArray(); // 转换为字节流
        getStore().addRecord(bytes, 0, bytes.length); // 添加内容
      }
      else {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(lives); // 写入生命
        dos.writeInt(stage); // 写入关卡
        byte[] bytes = baos.toByteArray(); // 转换为字节流
        getStore().setRecord(1, bytes, 0, bytes.length); // 设置记录 此记录的ID=1
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      closeStore();
    }
  }

  private SaveData() {
    storeName = "adkj233louop_tczy";
  }

  /**
   * The name set in the constructor passes this length check, so the throw below only matters if
   * storeName is changed.
   */
  private void openStore() {
    if (storeName != null && storeName.length() >= 2) {
      try {
        // Returns early when a store is already open, so a call from getStore does not open a
        // second handle. Passing true creates the store if it does not exist.
        if (recordStore != null) {
          return;
        }

        recordStore = RecordStore.openRecordStore(storeName, true);

      }
      catch (RecordStoreNotOpenException ex) {
        ex.printStackTrace();
      }
      catch (RecordStoreException ex) {
        ex.printStackTrace();
      }
    }
    else {
      throw new IllegalArgumentException("Rms 库名未设置 或者 库名长度 <2");
    }

  }

  private void closeStore() {
    if (recordStore != null) {
      try {
        recordStore.closeRecordStore();
      }
      catch (RecordStoreNotOpenException ex) {
        ex.printStackTrace();

      }
      catch (RecordStoreException ex) {
        ex.printStackTrace();

      }
      // Cleared even when closing failed, so the next openStore opens the store again instead of
      // returning early.
      recordStore = null;
    }
  }

  private RecordStore getStore() {
    if (recordStore == null) {
      openStore();
    }

    return recordStore;
  }

  public final int getLives() {
    // Valid lives are 0..7. For example, 9 or -1 becomes 3, and the field itself changes, so the
    // next save writes 3.
    if (lives >= 8 || lives < 0) {

      lives = 3;
    }

    return lives;
  }

  public final int getStage() {
    // Valid stages are 0..14. Out-of-range values reset the field to 0.
    if (stage >= 15 || stage < 0) {
      stage = 0;
    }
    return stage;
  }

  public final void setStage(int stage) {
    // Negative stages are stored as 0. Values of 15 or more are kept here and only corrected when
    // getStage reads them.
    if (stage < 0) {
      stage = 0;
    }

    this.stage = stage;
  }
}
