/*
 * Keeps blacklisted cards grouped by device, as a map from dev_id to a map from card_id to card,
 * and mirrors that structure to the black_cards table. Changes are made in memory through addCard,
 * removeCards and removeDevice; load rebuilds the maps from the rows through addCard, and save
 * replaces the whole table in one transaction. save returns false when an exception is thrown
 * inside that transaction.
 */
package com.dranoto.smartlife.sdk.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranoto.smartlife.frame.model.BlackCard;
import com.dranoto.smartlife.sdk.data.storage.base.StoreBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackCardStore extends StoreBase {
    private static BlackCardStore instance;
    /**
     * A second card with the same devId and cardId replaces the first, so each pair appears at
     * most once.
     */
    public Map<Integer, Map<Integer, BlackCard>> blackCards = new HashMap();

    private BlackCardStore() {
    }

    public static BlackCardStore getInstance() {
        if (instance == null) {
            synchronized (BlackCardStore.class) {
                if (instance == null) {
                    instance = new BlackCardStore();
                }
            }
        }
        return instance;
    }

    public final void removeDevice(int devId) {
        this.blackCards.remove(Integer.valueOf(devId));
    }

    /**
     * An unknown device is ignored, and card ids that are not present are skipped by the map
     * remove.
     */
    public final void removeCards(int devId, List<Integer> cards) {
        Map<Integer, BlackCard> cardMap = getCardMap(devId);
        if (cardMap != null) {
            for (Integer cardId : cards) {
                cardMap.remove(cardId);
            }
            // An emptied device map is dropped so getCardMap returns null for it, the same as for
            // a device that never had cards.
            if (cardMap.isEmpty()) {
                this.blackCards.remove(Integer.valueOf(devId));
            }
        }
    }

    public final void addCard(BlackCard card) {
        // For example, card 7 on device 3 lands in blackCards[3][7], creating the inner map if
        // device 3 had none.
        getOrCreateCardMap(card.devId).put(Integer.valueOf(card.cardId), card);
    }

    public final Map<Integer, BlackCard> getCardMap(int devId) {
        return this.blackCards.get(Integer.valueOf(devId));
    }

    @Override
    public final boolean load() {
        this.blackCards.clear();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.query("black_cards", null, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            BlackCard blackCard = new BlackCard();
            blackCard.devId = cursor.getInt(cursor.getColumnIndex("dev_id"));
            blackCard.cardId = cursor.getInt(cursor.getColumnIndex("card_id"));
            blackCard.status = cursor.getInt(cursor.getColumnIndex("status"));
            addCard(blackCard);
        }
        cursor.close();
        db.close();
        return true;
    }

    @Override
    public final boolean save() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            clearTable(db, "black_cards");
            for (Map<Integer, BlackCard> cards : this.blackCards.values()) {
                for (BlackCard card : cards.values()) {
                    ContentValues values = new ContentValues();
                    values.put("dev_id", Integer.valueOf(card.devId));
                    values.put("card_id", Integer.valueOf(card.cardId));
                    values.put("status", Integer.valueOf(card.status));
                    db.insert("black_cards", null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // The return inside catch still runs finally, so the transaction ends rolled back and
            // the database is closed before false is returned.
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    @Override
    public final boolean clear() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        clearTable(db, "black_cards");
        db.close();
        return true;
    }

    /**
     * Returns the live inner map, so changes made by callers are written by the next save.
     */
    public final Map<Integer, BlackCard> getOrCreateCardMap(int devId) {
        Map<Integer, BlackCard> cardMap = getCardMap(devId);
        if (cardMap != null) {
            return cardMap;
        }
        cardMap = new HashMap();
        this.blackCards.put(Integer.valueOf(devId), cardMap);
        return cardMap;
    }
}
