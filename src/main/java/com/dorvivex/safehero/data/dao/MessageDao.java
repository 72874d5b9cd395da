/*
 * Reads and writes rows of the SQLite message table through the helper from
 * DbOpenHelper.getInstance. The two page queries share one SQL string ordered newest first with an
 * offset and a limit. They store the total and the page count in the caller's Page, map each row
 * to a Message, and reverse the page so it reads oldest first. createtMessage inserts a row and
 * records its insert id as msgid. updateStatus and updateUnReadStatus match rows by that msgid,
 * while updateIcon and updateNick change every row of a userid. Each write method closes the
 * database after its one statement.
 */
package com.dorvivex.safehero.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvivex.safehero.data.DbOpenHelper;
import com.dorvivex.safehero.data.Message;
import com.dorvivex.safehero.fragment2.MessageFragment2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageDao {
    /**
     * Placeholders in order: watchid, number of rows to skip, number of rows to return.
     */
    private static final String SQL_MESSAGE_PAGELIST = "SELECT * FROM message WHERE watchid=?  ORDER BY msgTime DESC  LIMIT ?, ?";
    /**
     * Names the result column count so getMessageCount can read it by that name.
     */
    private static final String SQL_MESSAGE_COUNT = "SELECT COUNT(*) AS count FROM message WHERE watchid = ?";
    /**
     * Matches by msgid. Both the status and unread updates use it.
     */
    private static final String SQL_WHERE_MSGID = "msgid = ? ";
    private DbOpenHelper dbHelper;


    public MessageDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 分页获取消息
     *
     * @param page 分页的bean,同时可以获取到最新的分页参数
     */
    public List<Message> getMoreMessageFromDB(String watchid, MessageFragment2.Page page) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Message> list = new ArrayList<Message>();
        // Counting first keeps the page totals current: 25 records at a pageSize of 10 gives pages
        // = ceil(2.5) = 3.
        int count = getMessageCount(watchid);
        page.records = count;
        page.pages = (int) Math.ceil((double)page.records / page.pageSize);
        // The offset comes from the 1-based page number: pageNo 3 with a pageSize of 10 skips (3 -
        // 1) * 10 = 20 of the newest rows.
        double offect = (page.pageNo - 1) * page.pageSize;
        Cursor cursor = db.rawQuery(SQL_MESSAGE_PAGELIST, new String[]{ watchid, String.valueOf(offect), String.valueOf(page.pageSize) });
        while (cursor.moveToNext()) {
            Message msg = new Message();

            // Each column is read by name; this method leaves the msg text unset.
            msg.setDirect(cursor.getInt(cursor
                    .getColumnIndex("direct")));
            msg.setFileName(cursor.getString(cursor
                    .getColumnIndex("fileName")));
            msg.setFrom(cursor.getString(cursor.getColumnIndex("f")));
            msg.setIconUrl(cursor.getString(cursor
                    .getColumnIndex("iconUrl")));
            msg.setLength(cursor.getInt(cursor
                    .getColumnIndex("length")));
            msg.setLocalUrl(cursor.getString(cursor
                    .getColumnIndex("localUrl")));
            msg.setRemoteUrl(cursor.getString(cursor
                    .getColumnIndex("remoteUrl")));
            msg.setStatus(cursor.getInt(cursor
                    .getColumnIndex("status")));
            msg.setUserid(cursor.getString(cursor
                    .getColumnIndex("userid")));
            msg.setUnread(cursor.getInt(cursor
                    .getColumnIndex("unread")));
            msg.setEquipmentId(cursor.getString(cursor
                    .getColumnIndex("watchid")));
            msg.setMsgTime(cursor.getLong(cursor
                    .getColumnIndex("msgTime")));
            msg.setMsgid(cursor.getLong(cursor
                    .getColumnIndex("msgid")));
            list.add(msg);
        }
        cursor.close();

        // query is newest first; return the page oldest first
        Collections.reverse(list);
        return list;
    }

    /**
     * Works like getMoreMessageFromDB, but the rows to skip are taken directly from page.offect
     * instead of pageNo, and the msg text is filled too. An offset past the last row returns an
     * empty list.
     */
    public List<Message> getMessagesFromOffset(String watchid, MessageFragment2.Page page) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<Message> list = new ArrayList<Message>();
        int count = getMessageCount(watchid);
        page.records = count;
        page.pages = (int) Math.ceil((double)page.records / page.pageSize);
        Cursor cursor = db.rawQuery(SQL_MESSAGE_PAGELIST, new String[]{ watchid, String.valueOf(page.offect), String.valueOf(page.pageSize) });
        while (cursor.moveToNext()) {
            Message msg = new Message();

            msg.setDirect(cursor.getInt(cursor
                    .getColumnIndex("direct")));
            msg.setFileName(cursor.getString(cursor
                    .getColumnIndex("fileName")));
            msg.setFrom(cursor.getString(cursor.getColumnIndex("f")));
            msg.setIconUrl(cursor.getString(cursor
                    .getColumnIndex("iconUrl")));
            msg.setMsg(cursor.getString(cursor
                    .getColumnIndex("msg")));
            msg.setLength(cursor.getInt(cursor
                    .getColumnIndex("length")));
            msg.setLocalUrl(cursor.getString(cursor
                    .getColumnIndex("localUrl")));
            msg.setRemoteUrl(cursor.getString(cursor
                    .getColumnIndex("remoteUrl")));
            msg.setStatus(cursor.getInt(cursor
                    .getColumnIndex("status")));
            msg.setUserid(cursor.getString(cursor
                    .getColumnIndex("userid")));
            msg.setUnread(cursor.getInt(cursor
                    .getColumnIndex("unread")));
            msg.setEquipmentId(cursor.getString(cursor
                    .getColumnIndex("watchid")));
            msg.setMsgTime(cursor.getLong(cursor
                    .getColumnIndex("msgTime")));
            msg.setMsgid(cursor.getLong(cursor
                    .getColumnIndex("msgid")));
            list.add(msg);
        }
        cursor.close();

        // Turns the newest-first query result into oldest first, as getMoreMessageFromDB does.
        Collections.reverse(list);
        return list;
    }
    /**
     * Returns 0 when the watch has no rows; COUNT gives a single row, and the loop keeps its
     * value.
     */
    public int getMessageCount(String watchid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL_MESSAGE_COUNT,
                new String[] { watchid });
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;
    }

    /**
     * Writes every field except msgid, then stores the row id returned by insert as the message's
     * msgid. That id is -1 when the row could not be written.
     */
    public void createtMessage(Message msg) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cvs = new ContentValues();
        cvs.put("f", msg.getFrom());
        cvs.put("watchid", msg.getEquipmentId());
        cvs.put("unread", msg.getUnread());
        cvs.put("localUrl", msg.getLocalUrl());
        cvs.put("msg", msg.getMsg());
        cvs.put("iconUrl", msg.getIconUrl());
        cvs.put("remoteUrl", msg.getRemoteUrl());
        cvs.put("msgTime", msg.getMsgTime());
        cvs.put("isAcked", msg.getIsAcked());
        cvs.put("direct", msg.getDirect());
        cvs.put("length", msg.getLength());
        cvs.put("fileName", msg.getFileName());
        cvs.put("userid", msg.getUserid());
        cvs.put("status", msg.getStatus());
        long msgid = db.insert("message", null, cvs);
        msg.setMsgid(msgid);
        db.close();
    }

    /**
     * Stores the status string as given, for example 2 after a voice download. A msgid that
     * matches no row leaves the table unchanged.
     */
    public void updateStatus(long msgid, String status) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cvs = new ContentValues();
        cvs.put("status", status);
        db.update("message", cvs,
                 SQL_WHERE_MSGID, new String[]{String.valueOf(msgid)});
        db.close();
    }

    /**
     * Changes iconUrl on every message row whose userid equals username, not just on one message.
     */
    public void updateIcon(String username, String url) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cvs = new ContentValues();
        cvs.put("iconUrl", url);
        db.update("message", cvs,
                "userid=?",
                new String[] { String.valueOf(username) });
        db.close();
    }

    /**
     * Stores the nickname in column f, which the page queries read back as the sender through
     * setFrom.
     */
    public void updateNick(String username, String nick) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cvs = new ContentValues();
        cvs.put("f", nick);
        db.update("message", cvs, "userid=?",
                new String[] { String.valueOf(username) });
        db.close();
    }


    /**
     * Returns true when at least one row with this msgid was updated and false when none matched.
     */
    public boolean updateUnReadStatus(long msgid, String status) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cvs = new ContentValues();
        cvs.put("unread", status);
        boolean result = db.update("message", cvs,
                SQL_WHERE_MSGID, new String[]{String.valueOf(msgid)}) > 0;
        db.close();
        return result;
    }

}
