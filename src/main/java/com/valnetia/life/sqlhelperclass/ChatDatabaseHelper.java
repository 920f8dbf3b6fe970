/*
 * Keeps chat messages, a message-list summary and route or activity feed entries in three tables
 * of one local SQLite database, whose name and version come from Common. Each write method opens a
 * writable handle, copies a data-model object field by field into ContentValues, inserts, updates
 * or deletes, then closes the handle. Each read method runs a query and rebuilds model objects
 * from the cursor by column name. Columns built from the KEY_ constants are declared TEXT, so
 * numbers and booleans are written as strings and parsed back with Integer.valueOf, Double.valueOf
 * or Boolean.valueOf. A schema version change drops and recreates all three tables, discarding
 * their rows.
 */
package com.valnetia.life.sqlhelperclass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnetia.life.common.Common;
import com.valnetia.life.datamodel.ChatData;
import com.valnetia.life.datamodel.MessageListData;
import com.valnetia.life.datamodel.MyRouteData;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper that owns the schema for three tables and converts rows to and from ChatData,
 * MessageListData and MyRouteData.
 */
public class ChatDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Chat rows are grouped by a conversation id that callers pass beside each ChatData rather
     * than read from it.
     */
    public static final String TABLE_CHAT = "chatTable";
    public static final String TABLE_MESSAGE_LIST = "messageListTable";
    /**
     * Route or activity feed table, filled only as a whole list and read back in full.
     */
    private static final String TABLE_ROUTE_LIST = "myrouteListTable";
    /**
     * Declared INTEGER PRIMARY KEY in every table, so SQLite assigns it on insert and no write
     * method sets it.
     */
    private static final String KEY_ID = "id";
    /**
     * Text key that groups chat rows. updateChatData and getAllChatData match it with LIKE, while
     * deleteChatData matches it with =.
     */
    private static final String KEY_CONVERSATION_ID = "conversationID";
    private static final String KEY_MESSAGE_ID = "MessagesId";
    /**
     * The same column name is used in the chat and route tables, where it is written from
     * different model types.
     */
    private static final String KEY_TO_USER_PROFILE_ID = "ToUserProfileId";
    /**
     * Present in all three tables. In the message-list table deleteMessageListData filters on it.
     */
    private static final String KEY_FROM_USER_PROFILE_ID = "FromUserProfileId";
    private static final String KEY_MESS_DISCRIPTION = "MessageDescription";
    private static final String KEY_GROUP_NAME = "GroupName";
    private static final String KEY_GROUP_ID = "GroupId";
    private static final String KEY_GROUP_IMAGE_URL = "GroupImageUrl";
    private static final String KEY_DEFAULT_GROUP_MESSAGE_ID = "DefaultGroupMessageId";
    /**
     * Together with the conversation id, this value picks the chat rows that updateChatData
     * rewrites.
     */
    private static final String KEY_MESS_RANDOM_STRING = "MessageRandomString";
    /**
     * Stored as TEXT, so the ORDER BY on it in the chat queries sorts by string comparison, not by
     * time value.
     */
    private static final String KEY_MESSAGE_DATE = "MessageDate";
    private static final String KEY_TO_USER_NAME = "ToUserName";
    private static final String KEY_FROM_USER_NAME = "FromUserName";
    /**
     * Holds the same column name as KEY_CreatedDate. The message-list table uses this constant and
     * the route table uses the other.
     */
    private static final String KEY_CREATED_DATE = "CreatedDate";
    /**
     * Written as String.valueOf of a boolean, that is "true" or "false", and read back with
     * Boolean.valueOf.
     */
    private static final String KEY_IS_READ = "IsRead";
    private static final String KEY_COVER_PICTURE_URL = "CoverPictureURL";
    private static final String KEY_IS_ADMIN = "IsAdmin";
    private static final String KEY_IS_REMOVED = "IsRemoved";
    /**
     * Same string value as KEY_CREATED_DATE, so both constants name the same column wherever they
     * are used.
     */
    private static final String KEY_CreatedDate = "CreatedDate";
    private static final String KEY_LATITUDE = "Latitude";
    private static final String KEY_LONGITUDE = "Longitude";
    /**
     * Shared by the chat and message-list tables and copied through as a string in both
     * directions.
     */
    private static final String KEY_MEDIA_TYPE = "MediaType";

    private static final String KEY_IMAGE_URL = "ImageUrl";
    /**
     * Column exists only in the message-list table.
     */
    private static final String KEY_USER_UNIQUE_NAME = "UserProfileUniqueName";
    /**
     * Stored in both the chat and message-list tables next to the MessageDescription column.
     */
    private static final String KEY_MSG_DESC = "MsgDesc";
    private static final String KEY_UserActivityId = "UserActivityId";
    private static final String KEY_ActivityId = "ActivityId";
    private static final String KEY_AnnouncementTitle = "AnnouncementTitle";
    private static final String KEY_Images = "Images";
    private static final String KEY_ParentId = "ParentId";
    private static final String KEY_SenderUserName = "SenderUserName";
    private static final String KEY_SenderUserImageUrl = "SenderUserImageUrl";
    private static final String KEY_ReceiverUserName = "ReceiverUserName";
    private static final String KEY_CommentId = "CommentId";
    private static final String KEY_CommentDescription = "CommentDescription";
    private static final String KEY_TotalCommentReplyCount = "TotalCommentReplyCount";
    private static final String KEY_TotalCommentLikeCount = "TotalCommentLikeCount";
    private static final String KEY_LikeCommentTypeId = "LikeCommentTypeId";
    /**
     * Like the other boolean flags in the route table, it is stored as the text "true" or "false".
     */
    private static final String KEY_IsUserLikeIt = "IsUserLikeIt";
    private static final String KEY_SenderUserUniqueName = "SenderUserUniqueName";
    private static final String KEY_RecieverUserUniqueName = "RecieverUserUniqueName";
    private static final String KEY_filepath = "filepath";
    private static final String KEY_photostitle = "photostitle";
    private static final String KEY_photoscommentcount = "photoscommentcount";
    private static final String KEY_photoslikecount = "photoslikecount";
    private static final String KEY_PhotosId = "PhotosId";
    private static final String KEY_RideMakeModel = "RideMakeModel";
    private static final String KEY_CheckinLocation = "CheckinLocation";
    private static final String KEY_CheckinLongitude = "CheckinLongitude";
    private static final String KEY_CheckinLatitude = "CheckinLatitude";
    private static final String KEY_IsUserLikeAcitvity = "IsUserLikeAcitvity";
    private static final String KEY_RideImage = "RideImage";
    private static final String KEY_isHavingCommentsAndLikes = "isHavingCommentsAndLikes";
    private static final String KEY_LoginUserEmotion = "LoginUserEmotion";
    private static final String KEY_EmotionsExpression = "EmotionsExpression";
    private static final String KEY_ImageHeight = "ImageHeight";
    private static final String KEY_ImageWidth = "ImageWidth";
    private static final String KEY_TagProfileName = "TagProfileName";
    private static final String KEY_TagProfileId = "TagProfileId";
    private static final String KEY_AlbumId = "AlbumId";
    private static final String KEY_AlbumType = "AlbumType";
    private static final String KEY_TotalCount = "TotalCount";
    private static final String KEY_GroupPhotosId = "GroupPhotosId";


    /**
     * Built as an instance field each time the helper is constructed. Because it uses "if not
     * exists", running it against a database that already has this table leaves the table and its
     * rows unchanged.
     */
    String CREATE_ROUTE_LIST_TABLE = "CREATE TABLE if not exists " + TABLE_ROUTE_LIST
            + "(" + KEY_ID + " INTEGER PRIMARY KEY"
            + "," + KEY_UserActivityId + " TEXT"
            + "," + KEY_ActivityId + " TEXT"
            + "," + KEY_AnnouncementTitle + " TEXT"
            + "," + KEY_Images + " TEXT"
            + "," + KEY_ParentId + " TEXT"
            + "," + KEY_FROM_USER_PROFILE_ID + " TEXT"
            + "," + KEY_SenderUserName + " TEXT"
            + "," + KEY_SenderUserImageUrl + " TEXT"
            + "," + KEY_TO_USER_PROFILE_ID + " TEXT"
            + "," + KEY_ReceiverUserName + " TEXT"
            + "," + KEY_CreatedDate + " TEXT"
            + "," + " TEXT"
            + "," + KEY_CommentId  + " TEXT"
            + "," + KEY_CommentDescription + " TEXT"
            + "," + KEY_TotalCommentReplyCount + " TEXT"
            + "," + KEY_TotalCommentLikeCount + " TEXT"
            + "," + KEY_LikeCommentTypeId + " TEXT"
            + "," + KEY_IsUserLikeIt + " TEXT"
            + "," + KEY_SenderUserUniqueName + " TEXT"
            + "," + KEY_RecieverUserUniqueName + " TEXT"
            + "," + KEY_filepath + " TEXT"
            + "," + KEY_photostitle + " TEXT"
            + "," + KEY_photoscommentcount + " TEXT"
            + "," + KEY_photoslikecount + " TEXT"
            + "," + KEY_PhotosId + " TEXT"
            + "," + KEY_RideMakeModel + " TEXT"
            + "," + KEY_CheckinLocation + " TEXT"
            + "," + KEY_CheckinLongitude + " TEXT"
            + "," + KEY_CheckinLatitude + " TEXT"
            + "," + KEY_IsUserLikeAcitvity + " TEXT"
            + "," + KEY_RideImage + " TEXT"
            + "," + KEY_isHavingCommentsAndLikes + " TEXT"
            + "," + KEY_EmotionsExpression + " TEXT"
            + "," + KEY_LoginUserEmotion + " TEXT"
            + "," + KEY_ImageHeight + " TEXT"
            + "," + KEY_ImageWidth + " TEXT"
            + "," + KEY_TagProfileId + " TEXT"
            + "," + KEY_TagProfileName + " TEXT"
            + "," + KEY_AlbumId + " TEXT"
            + "," + KEY_AlbumType + " TEXT"
            + "," + KEY_TotalCount + " TEXT"
            + "," + KEY_GroupPhotosId + " TEXT"

            + ")";
    /**
     * Schema for the message-list table. Every column after id is TEXT, including ids and flags
     * that the model holds as numbers or booleans.
     */
    String CREATE_MESSAGE_LIST_TABLE = "CREATE TABLE if not exists " + TABLE_MESSAGE_LIST
            + "(" + KEY_ID + " INTEGER PRIMARY KEY"
            + "," + KEY_MESSAGE_ID + " TEXT"
            + "," + KEY_COVER_PICTURE_URL + " TEXT"
            + "," + KEY_CREATED_DATE + " TEXT"
            + "," + KEY_DEFAULT_GROUP_MESSAGE_ID + " TEXT"
            + "," + KEY_MESS_DISCRIPTION + " TEXT"
            + "," + KEY_FROM_USER_NAME + " TEXT"
            + "," + KEY_FROM_USER_PROFILE_ID + " TEXT"
            + "," + KEY_USER_UNIQUE_NAME + " TEXT"
            + "," + KEY_GROUP_NAME + " TEXT"
            + "," + KEY_GROUP_IMAGE_URL + " TEXT"
            + "," + KEY_GROUP_ID + " TEXT"
            + "," + KEY_IS_READ + " TEXT"
            + "," + KEY_IS_ADMIN + " TEXT"
            + "," + KEY_IS_REMOVED + " TEXT"
            + "," + KEY_MSG_DESC + " TEXT"
            + "," + KEY_MEDIA_TYPE + " TEXT"
            + ")";
    /**
     * Schema for the chat table. Latitude and Longitude are TEXT here too, but getAllChatData
     * reads them with getDouble.
     */
    String CREATE_CHAT_TABLE = "CREATE TABLE if not exists " + TABLE_CHAT
            + "(" + KEY_ID + " INTEGER PRIMARY KEY"
            + "," + KEY_CONVERSATION_ID + " TEXT"
            + "," + KEY_MESSAGE_ID + " TEXT"
            + "," + KEY_DEFAULT_GROUP_MESSAGE_ID + " TEXT"
            + "," + KEY_GROUP_NAME + " TEXT"
            + "," + KEY_GROUP_IMAGE_URL + " TEXT"
            + "," + KEY_GROUP_ID + " TEXT"
            + "," + KEY_MESS_DISCRIPTION + " TEXT"
            + "," + KEY_FROM_USER_PROFILE_ID + " TEXT"
            + "," + KEY_FROM_USER_NAME + " TEXT"
            + "," + KEY_COVER_PICTURE_URL + " TEXT"
            + "," + KEY_MSG_DESC + " TEXT"
            + "," + KEY_TO_USER_PROFILE_ID + " TEXT"
            + "," + KEY_MESSAGE_DATE + " TEXT"
            + "," + KEY_TO_USER_NAME + " TEXT"
            + "," + KEY_IMAGE_URL + " TEXT"
            + "," + KEY_MESS_RANDOM_STRING + " TEXT"
            + "," + KEY_MEDIA_TYPE + " TEXT"
            + "," + KEY_LATITUDE + " TEXT"
            + "," + KEY_LONGITUDE + " TEXT"
            + ")";
    private SQLiteDatabase database;

    /**
     * Opening is deferred: SQLiteOpenHelper creates or upgrades the file on the first
     * getWritableDatabase or getReadableDatabase call, not here.
     */
    public ChatDatabaseHelper(Context context) {
        super(context, Common.DATABASE_NAME, null, Common.DATABASE_VERSION);

    }

    /**
     * Runs once, when the database file is first created, and builds all three tables inside the
     * helper's creation transaction.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CHAT_TABLE);
        db.execSQL(CREATE_MESSAGE_LIST_TABLE);
        db.execSQL(CREATE_ROUTE_LIST_TABLE);

    }

    /**
     * Treats any version increase as a full reset. Raising Common.DATABASE_VERSION from 3 to 4,
     * for example, drops all three tables and recreates them empty, so cached chats, message lists
     * and routes must be fetched again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all three tables before creating any, so no create statement meets a table that is
        // left over from the old schema.
        if (newVersion > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE_LIST);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROUTE_LIST);
            db.execSQL(CREATE_MESSAGE_LIST_TABLE);
            db.execSQL(CREATE_CHAT_TABLE);
            db.execSQL(CREATE_ROUTE_LIST_TABLE);
        }
    }

    /**
     * Appends one chat row. Nothing checks for an existing row with the same message or random
     * string, so calling it twice with the same ChatData stores two rows that differ only in id.
     */
    public void addChat(ChatData chatData, String conversationId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The conversation id comes from the parameter, not from chatData. Rows with a different
        // id are not returned by getAllChatData for this conversation.
        values.put(KEY_CONVERSATION_ID, conversationId);
        values.put(KEY_MESSAGE_ID, chatData.getMessagesId());
        values.put(KEY_DEFAULT_GROUP_MESSAGE_ID, chatData.getDefaultGroupMessageId());
        values.put(KEY_GROUP_ID, chatData.getGroupId());
        values.put(KEY_GROUP_NAME, chatData.getGroupName());
        values.put(KEY_GROUP_IMAGE_URL, chatData.getGroupImageUrl());
        values.put(KEY_MESS_DISCRIPTION, chatData.getMessageDescription());
        values.put(KEY_FROM_USER_PROFILE_ID, chatData.getFromUserProfileId());
        values.put(KEY_TO_USER_PROFILE_ID, chatData.getToUserProfileId());
        values.put(KEY_MESSAGE_DATE, chatData.getMessageDate());
        values.put(KEY_FROM_USER_NAME, chatData.getFromUserName());
        values.put(KEY_COVER_PICTURE_URL, chatData.getCoverPictureURL());
        values.put(KEY_TO_USER_NAME, chatData.getToUserName());
        values.put(KEY_IMAGE_URL, chatData.getImageUrl());
        values.put(KEY_MESS_RANDOM_STRING, chatData.getMessageRandomString());
        values.put(KEY_MEDIA_TYPE, chatData.getMediaType());
        values.put(KEY_MSG_DESC, chatData.getMsgDesc());
        values.put(KEY_LATITUDE, chatData.getLatitude());
        values.put(KEY_LONGITUDE, chatData.getLongitude());


        // Inserting Row
        db.insert(TABLE_CHAT, null, values);
        // Closes the connection the helper hands out. The next helper call reopens it through
        // getWritableDatabase or getReadableDatabase.
        db.close(); // Closing database connection
    }

    /**
     * Rewrites only MessagesId and ImageUrl on the chat rows whose conversation id and random
     * string both match. Zero matches change nothing, and several matches all receive the same two
     * values.
     */
    public void updateChatData(ChatData chatData, String conversationId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_MESSAGE_ID, chatData.getMessagesId());
        values.put(KEY_IMAGE_URL, chatData.getImageUrl());
        // LIKE without wildcards in SQLite compares ASCII letters without regard to case, and any
        // % or _ inside the bound values acts as a pattern character.
        db.update(TABLE_CHAT, values, KEY_CONVERSATION_ID + " LIKE ?" + " and " + KEY_MESS_RANDOM_STRING + " LIKE ?",
                new String[]{String.valueOf(conversationId), String.valueOf(chatData.getMessageRandomString())});
        db.close(); // Closing database connection
    }

    /**
     * Adds one summary row. Integer and boolean fields pass through String.valueOf: a group id of
     * 42 is stored as "42" and isRead true as "true", which is the form getMessageList parses
     * back.
     */
    public void addMessageListData(MessageListData messageData) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_MESSAGE_ID, messageData.getMessagesId());
        values.put(KEY_COVER_PICTURE_URL, messageData.getCoverPictureURL());
        values.put(KEY_CREATED_DATE, messageData.getCreatedDate());
        values.put(KEY_DEFAULT_GROUP_MESSAGE_ID, messageData.getDefaultGroupMessageId());
        values.put(KEY_MESS_DISCRIPTION, messageData.getMessageDescription());
        values.put(KEY_FROM_USER_NAME, messageData.getFromUserName());
        values.put(KEY_FROM_USER_PROFILE_ID, String.valueOf(messageData.getFromUserProfileId()));
        values.put(KEY_USER_UNIQUE_NAME, messageData.getUserProfileUniqueName());
        values.put(KEY_GROUP_NAME, messageData.getGroupName());
        values.put(KEY_GROUP_IMAGE_URL, messageData.getGroupImageUrl());
        values.put(KEY_GROUP_ID, String.valueOf(messageData.getGroupId()));
        values.put(KEY_IS_READ, String.valueOf(messageData.isRead()));
        values.put(KEY_IS_ADMIN, messageData.getIsAdmin());
        values.put(KEY_IS_REMOVED, messageData.getIsRemoved());
        values.put(KEY_MSG_DESC, messageData.getMsgDesc());
        values.put(KEY_MEDIA_TYPE, messageData.getMediaType());
        // Inserting Row
        db.insert(TABLE_MESSAGE_LIST, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Removes every message-list row from the same sender, not only one row. The stored value is
     * the decimal text written by addMessageListData, so a sender id of 42 matches rows holding
     * '42'.
     */
    public void deleteMessageListData(MessageListData messageData) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "delete from " + TABLE_MESSAGE_LIST + " where " + KEY_FROM_USER_PROFILE_ID + " = '" + messageData.getFromUserProfileId() + "'";
        db.execSQL(deleteQuery);
        db.close(); // Closing database connection
    }

    /**
     * Adds one route row. The three boolean fields go through String.valueOf, and every other
     * field is put as the getter returns it, so the stored text depends on each getter's type.
     */
    public void addRouteListData(MyRouteData myRouteData) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_UserActivityId, myRouteData.getUserActivityId());
        values.put(KEY_ActivityId, myRouteData.getActivityId());
        values.put(KEY_AnnouncementTitle, myRouteData.getAnnouncementTitle());
        values.put(KEY_ParentId, myRouteData.getParentId());
        values.put(KEY_FROM_USER_PROFILE_ID, myRouteData.getFromUserProfileId());
        values.put(KEY_SenderUserName, myRouteData.getSenderUserName());
        values.put(KEY_SenderUserImageUrl, myRouteData.getSenderUserImageUrl());
        values.put(KEY_TO_USER_PROFILE_ID, myRouteData.getToUserProfileId());
        values.put(KEY_ReceiverUserName, myRouteData.getReceiverUserName());
        values.put(KEY_CreatedDate, myRouteData.getCreatedDate());
        values.put(KEY_CommentId, myRouteData.getCommentId());
        values.put(KEY_CommentDescription, myRouteData.getCommentDescription());
        values.put(KEY_TotalCommentReplyCount, myRouteData.getTotalCommentReplyCount());
        values.put(KEY_TotalCommentLikeCount, myRouteData.getTotalCommentLikeCount());
        values.put(KEY_LikeCommentTypeId, myRouteData.getLikeCommentTypeId());
        values.put(KEY_IsUserLikeIt, String.valueOf(myRouteData.isUserLikeIt()));
        values.put(KEY_SenderUserUniqueName, myRouteData.getSenderUserUniqueName());
        values.put(KEY_RecieverUserUniqueName, myRouteData.getRecieverUserUniqueName());
        values.put(KEY_filepath, myRouteData.getFilepath());
        values.put(KEY_photostitle, myRouteData.getPhotostitle());
        values.put(KEY_photoscommentcount, myRouteData.getPhotoscommentcount());
        values.put(KEY_photoslikecount, myRouteData.getPhotoslikecount());
        values.put(KEY_PhotosId, myRouteData.getPhotosId());
        values.put(KEY_RideMakeModel, myRouteData.getRideMakeModel());
        values.put(KEY_CheckinLocation, myRouteData.getCheckinLocation());
        values.put(KEY_CheckinLongitude, myRouteData.getCheckinLongitude());
        values.put(KEY_CheckinLatitude, myRouteData.getCheckinLatitude());
        values.put(KEY_IsUserLikeAcitvity, String.valueOf(myRouteData.isUserLikeAcitvity()));
        values.put(KEY_RideImage, myRouteData.getRideImage());
        values.put(KEY_isHavingCommentsAndLikes, String.valueOf(myRouteData.isHavingCommentsAndLikes()));
        values.put(KEY_LoginUserEmotion, myRouteData.getLoginUserEmotion());
        values.put(KEY_EmotionsExpression, myRouteData.getEmotionsExpression());
        values.put(KEY_ImageHeight, myRouteData.getImageHeight());
        values.put(KEY_ImageWidth, myRouteData.getImageWidth());
        values.put(KEY_TagProfileName, myRouteData.getTagProfileName());
        values.put(KEY_AlbumId, myRouteData.getAlbumId());
        values.put(KEY_AlbumType, myRouteData.getAlbumType());
        values.put(KEY_TotalCount, myRouteData.getTotalCount());
        values.put(KEY_TagProfileId, myRouteData.getTagProfileId());
        values.put(KEY_GroupPhotosId, myRouteData.getGroupPhotosId());
        // Inserting Row
        db.insert(TABLE_ROUTE_LIST, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Returns the FromUserProfileId of the first message-list row that matches usersList, read
     * with getInt, or -1 when no row matches. The lowercase column name in the selection still
     * matches because SQLite column names are case-insensitive.
     */
    private int getFromUserProfileID(String usersList, SQLiteDatabase db) {
        Cursor c = db.query(TABLE_MESSAGE_LIST, new String[]{KEY_FROM_USER_PROFILE_ID}, "fromUserProfileId =?", new String[]{usersList}, null, null, null);
        int fromID = -1;
        if (c.moveToFirst()) {
            fromID = c.getInt(c.getColumnIndex(KEY_FROM_USER_PROFILE_ID));
        }
        return fromID;
    }


    /**
     * Adds no behaviour of its own and only delegates to SQLiteOpenHelper.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Returns the chat rows for one conversation, sorted ascending by MessageDate text. The order
     * follows time only if dates are written in a fixed-width, most-significant-first form. An
     * unknown conversation id yields an empty list.
     */
    public ArrayList<ChatData> getAllChatData(String conversationId) {
        ArrayList<ChatData> contactList = new ArrayList<ChatData>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CHAT + " WHERE " + KEY_CONVERSATION_ID + " LIKE ? order by MessageDate asc";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        // Only SQLiteException is caught, and the rows read before it stay in the returned list.
        // The finally block closes the cursor and the database on every exit path, including
        // exceptions that propagate.
        try {
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(conversationId)});
            if (cursor.moveToFirst()) {
                do {
                    ChatData data = new ChatData();
                    data.setMessagesId(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE_ID)));
                    // Integer.valueOf throws NumberFormatException on a null or non-numeric value.
                    // That exception is not caught here, so a single bad row makes the whole call
                    // fail after the finally block runs.
                    data.setDefaultGroupMessageId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_DEFAULT_GROUP_MESSAGE_ID))));
                    data.setGroupId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_GROUP_ID))));
                    data.setGroupName(cursor.getString(cursor.getColumnIndex(KEY_GROUP_NAME)));
                    data.setGroupImageUrl(cursor.getString(cursor.getColumnIndex(KEY_GROUP_IMAGE_URL)));
                    data.setMessageDescription(cursor.getString(cursor.getColumnIndex(KEY_MESS_DISCRIPTION)));
                    data.setFromUserProfileId(cursor.getString(cursor.getColumnIndex(KEY_FROM_USER_PROFILE_ID)));
                    data.setToUserProfileId(cursor.getString(cursor.getColumnIndex(KEY_TO_USER_PROFILE_ID)));
                    data.setMessageDate(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE_DATE)));
                    data.setFromUserName(cursor.getString(cursor.getColumnIndex(KEY_FROM_USER_NAME)));
                    data.setCoverPictureURL(cursor.getString(cursor.getColumnIndex(KEY_COVER_PICTURE_URL)));
                    data.setToUserName(cursor.getString(cursor.getColumnIndex(KEY_TO_USER_NAME)));
                    data.setImageUrl(cursor.getString(cursor.getColumnIndex(KEY_IMAGE_URL)));
                    data.setMessageRandomString(cursor.getString(cursor.getColumnIndex(KEY_MESS_RANDOM_STRING)));
                    data.setMediaType(cursor.getString(cursor.getColumnIndex(KEY_MEDIA_TYPE)));
                    data.setMsgDesc(cursor.getString(cursor.getColumnIndex(KEY_MSG_DESC)));
                    // Uses getDouble, so SQLite converts the stored TEXT to a number. Text that is
                    // not numeric reads as 0.0 instead of throwing.
                    data.setLatitude(cursor.getDouble(cursor.getColumnIndex(KEY_LATITUDE)));
                    data.setLongitude(cursor.getDouble(cursor.getColumnIndex(KEY_LONGITUDE)));
                    contactList.add(data);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return contactList;
    }

    /**
     * Returns only the random-string column for one conversation, in the same MessageDate order as
     * getAllChatData, so position n refers to the same row in both lists.
     */
    public ArrayList<String> getAllRandomStrings(String conversationId) {
        ArrayList<String> randomStringList = new ArrayList<String>();
        String selectQuery = "SELECT  " + KEY_MESS_RANDOM_STRING + " FROM " + TABLE_CHAT + " WHERE " + KEY_CONVERSATION_ID + " LIKE ? order by MessageDate asc";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(conversationId)});
            if (cursor.moveToFirst()) {
                do {
                    randomStringList.add(cursor.getString(cursor.getColumnIndex(KEY_MESS_RANDOM_STRING)));
                } while (cursor.moveToNext());
            }
            // The cursor is closed inside the try, and db.close below runs whether or not a
            // SQLiteException was caught.
            cursor.close();
        } catch (SQLiteException e) {

        }
        db.close();
        return randomStringList;
    }

    /**
     * Returns every message-list row. With no ORDER BY clause, the row order is whatever SQLite
     * produces.
     */
    public ArrayList<MessageListData> getMessageList() {
        ArrayList<MessageListData> mMessageList = new ArrayList<MessageListData>();
        String selectQuery = "SELECT  * FROM " + TABLE_MESSAGE_LIST;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    MessageListData data = new MessageListData();
                    // MessagesId is parsed to an Integer here, whereas ChatData keeps the same
                    // column as a String. A null or non-numeric value throws
                    // NumberFormatException, which this method does not catch.
                    data.setMessagesId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE_ID))));
                    data.setCoverPictureURL(cursor.getString(cursor.getColumnIndex(KEY_COVER_PICTURE_URL)));
                    data.setCreatedDate(cursor.getString(cursor.getColumnIndex(KEY_CREATED_DATE)));
                    data.setDefaultGroupMessageId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_DEFAULT_GROUP_MESSAGE_ID))));
                    data.setMessageDescription(cursor.getString(cursor.getColumnIndex(KEY_MESS_DISCRIPTION)));
                    data.setFromUserName(cursor.getString(cursor.getColumnIndex(KEY_FROM_USER_NAME)));
                    data.setFromUserProfileId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_FROM_USER_PROFILE_ID))));
                    data.setUserProfileUniqueName(cursor.getString(cursor.getColumnIndex(KEY_USER_UNIQUE_NAME)));
                    data.setGroupName(cursor.getString(cursor.getColumnIndex(KEY_GROUP_NAME)));
                    data.setGroupImageUrl(cursor.getString(cursor.getColumnIndex(KEY_GROUP_IMAGE_URL)));
                    data.setGroupId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_GROUP_ID))));
                    // Boolean.valueOf returns true only for "true" in any letter case. A null or
                    // any other text becomes false.
                    data.setIsRead(Boolean.valueOf(cursor.getString(cursor.getColumnIndex(KEY_IS_READ))));
                    data.setIsAdmin(cursor.getString(cursor.getColumnIndex(KEY_IS_ADMIN)));
                    data.setIsRemoved(cursor.getString(cursor.getColumnIndex(KEY_IS_REMOVED)));
                    data.setMsgDesc(cursor.getString(cursor.getColumnIndex(KEY_MSG_DESC)));
                    data.setMediaType(cursor.getString(cursor.getColumnIndex(KEY_MEDIA_TYPE)));
                    mMessageList.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e) {

        }
        db.close();

        return mMessageList;
    }

    /**
     * Rebuilds the whole route list from a read-only handle. Many numeric fields are parsed from
     * text, so each of those columns must hold a valid number or the call fails.
     */
    public ArrayList<MyRouteData> getRouteList() {
        ArrayList<MyRouteData> mRouteList = new ArrayList<MyRouteData>();
        String selectQuery = "SELECT  * FROM " + TABLE_ROUTE_LIST;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    MyRouteData routeData = new MyRouteData();
                    // Integer.valueOf of a null column throws NumberFormatException, which escapes
                    // the SQLiteException handler and stops the whole list.
                    routeData.setUserActivityId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_UserActivityId))));
                    routeData.setActivityId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_ActivityId))));
                    routeData.setAnnouncementTitle(cursor.getString(cursor.getColumnIndex(KEY_AnnouncementTitle)));
                    routeData.setParentId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_ParentId))));
                    routeData.setFromUserProfileId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_FROM_USER_PROFILE_ID))));
                    routeData.setSenderUserName(cursor.getString(cursor.getColumnIndex(KEY_SenderUserName)));
                    routeData.setSenderUserImageUrl(cursor.getString(cursor.getColumnIndex(KEY_SenderUserImageUrl)));
                    routeData.setToUserProfileId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_TO_USER_PROFILE_ID))));
                    routeData.setReceiverUserName(cursor.getString(cursor.getColumnIndex(KEY_ReceiverUserName)));
                    routeData.setCreatedDate(cursor.getString(cursor.getColumnIndex(KEY_CreatedDate)));
                    routeData.setCommentId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_CommentId))));
                    routeData.setCommentDescription(cursor.getString(cursor.getColumnIndex(KEY_CommentDescription)));
                    routeData.setTotalCommentReplyCount(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_TotalCommentReplyCount))));
                    routeData.setTotalCommentLikeCount(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_TotalCommentLikeCount))));
                    routeData.setLikeCommentTypeId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_LikeCommentTypeId))));
                    routeData.setUserLikeIt(Boolean.valueOf(cursor.getString(cursor.getColumnIndex(KEY_IsUserLikeIt))));
                    routeData.setSenderUserUniqueName(cursor.getString(cursor.getColumnIndex(KEY_SenderUserUniqueName)));
                    routeData.setRecieverUserUniqueName(cursor.getString(cursor.getColumnIndex(KEY_RecieverUserUniqueName)));
                    routeData.setFilepath(cursor.getString(cursor.getColumnIndex(KEY_filepath)));
                    routeData.setPhotostitle(cursor.getString(cursor.getColumnIndex(KEY_photostitle)));
                    routeData.setPhotoscommentcount(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_photoscommentcount))));
                    routeData.setPhotoslikecount(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_photoslikecount))));
                    routeData.setPhotosId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_PhotosId))));
                    routeData.setRideMakeModel(cursor.getString(cursor.getColumnIndex(KEY_RideMakeModel)));
                    routeData.setCheckinLocation(cursor.getString(cursor.getColumnIndex(KEY_CheckinLocation)));
                    // Double.valueOf throws NullPointerException on a null value and
                    // NumberFormatException on non-numeric text. The chat coordinates use
                    // getDouble instead, which does neither.
                    routeData.setCheckinLongitude(Double.valueOf(cursor.getString(cursor.getColumnIndex(KEY_CheckinLongitude))));
                    routeData.setCheckinLatitude(Double.valueOf(cursor.getString(cursor.getColumnIndex(KEY_CheckinLatitude))));
                    routeData.setUserLikeAcitvity(Boolean.valueOf(cursor.getString(cursor.getColumnIndex(KEY_IsUserLikeAcitvity))));
                    routeData.setRideImage(cursor.getString(cursor.getColumnIndex(KEY_RideImage)));
                    // A missing or non-"true" value reads as false, as with the other boolean
                    // flags.
                    routeData.setHavingCommentsAndLikes(Boolean.valueOf(cursor.getString(cursor.getColumnIndex(KEY_isHavingCommentsAndLikes))));
                    routeData.setLoginUserEmotion(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_LoginUserEmotion))));
                    routeData.setEmotionsExpression(cursor.getString(cursor.getColumnIndex(KEY_EmotionsExpression)));
                    routeData.setImageHeight(cursor.getString(cursor.getColumnIndex(KEY_ImageHeight)));
                    routeData.setImageWidth(cursor.getString(cursor.getColumnIndex(KEY_ImageWidth)));
                    routeData.setTagProfileName(cursor.getString(cursor.getColumnIndex(KEY_TagProfileName)));
                    routeData.setAlbumId(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_AlbumId))));
                    routeData.setAlbumType(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_AlbumType))));
                    routeData.setTotalCount(Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_TotalCount))));
                    // TagProfileId and GroupPhotosId are returned as raw strings without parsing,
                    // so any stored text is accepted.
                    routeData.setTagProfileId(cursor.getString(cursor.getColumnIndex(KEY_TagProfileId)));
                    routeData.setGroupPhotosId(cursor.getString(cursor.getColumnIndex(KEY_GroupPhotosId)));
                    mRouteList.add(routeData);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException e) {

        }
        db.close();
        return mRouteList;
    }

    /**
     * Counts the chat rows by selecting all of them and taking the cursor's row count. An empty
     * table returns 0.
     */
    public int getChatCount() {
        String countQuery = "SELECT  * FROM " + TABLE_CHAT;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        // return count
        return count;
    }

    /**
     * Deletes every route row. A delete with null where and arguments removes all rows, and the
     * count check only skips that call when the table is already empty.
     */
    public void clearTableRoute() {
        String countQuery = "SELECT  * FROM " + TABLE_ROUTE_LIST;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.getCount() > 0) {
            db.delete(TABLE_ROUTE_LIST, null, null);
        }
        cursor.close();
        db.close();
    }

    /**
     * Deletes every message-list row without a prior check. On an empty table it simply removes
     * nothing.
     */
    public void clearTableMessage() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MESSAGE_LIST, null, null);
        db.close();
    }

    /**
     * Removes every chat row of one conversation. The = comparison is exact and case-sensitive,
     * unlike the LIKE matching in updateChatData and the chat readers, so ids that differ only in
     * letter case survive here.
     */
    public void deleteChatData(String convresationID) {
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "delete from " + TABLE_CHAT + " where " + KEY_CONVERSATION_ID + " = ?";
        // The id is passed as a bound argument, and String.valueOf turns a null id into "null",
        // which deletes only rows holding that text.
        db.execSQL(deleteQuery, new Object[]{String.valueOf(convresationID)});
        db.close(); // Closing database connection
    }


}
