/*
 * Keeps the vault's single SQLite database. onCreate builds nineteen tables, onUpgrade drops them
 * all and calls onCreate again, and each other method runs one insert, update, delete or select
 * against one table. Every row is keyed by an AUTOINCREMENT integer id and every other column is
 * declared VARCHAR, so numbers such as sync flags and timestamps are stored as text. Write methods
 * go through getWritableDatabase and read methods through getReadableDatabase; the helper caches
 * that connection and no method here closes it. Select methods return open Cursors for the caller
 * to close, while the lookup methods close their own cursor and treat any exception as "not
 * found".
 */
package com.ixlevik.calculatorvault.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Extends SQLiteOpenHelper, which opens the file lazily on the first getReadableDatabase or
 * getWritableDatabase call. It then runs onCreate for a file with no schema, or onUpgrade when the
 * stored version is lower than the one given to the constructor.
 */
public class VaultDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Database file "CalculatorVaultDB", default cursor factory (null) and schema version 1.
     * Raising this number makes the next open of an existing file run onUpgrade, which here
     * empties every table.
     */
    public VaultDatabaseHelper(Context context) {
        super(context, "CalculatorVaultDB", null, 1);
    }

    /**
     * Runs when the database file has no schema yet, and again at the end of onUpgrade. IF NOT
     * EXISTS on every statement lets a repeated run skip tables that already exist instead of
     * failing. Each first column is INTEGER PRIMARY KEY AUTOINCREMENT, so ids start at 1, only
     * grow, and are not reused after a delete.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        //Alert Table
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS AlertTable" +
                        "(AlertColumnID INTEGER PRIMARY KEY AUTOINCREMENT, AlertAppName VARCHAR, AlertDateTime VARCHAR, AlertImage VARCHAR)"
        );

        //FoldersTableImages Table
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS FoldersTableImages" +
                        "(FoldersTableImagesColumnID INTEGER PRIMARY KEY AUTOINCREMENT, FoldersTableImagesName VARCHAR, FoldersTableImagesPINID VARCHAR)"
        );

        //FoldersTableVideos Table
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS FoldersTableVideos" +
                        "(FoldersTableVideosColumnID INTEGER PRIMARY KEY AUTOINCREMENT, FoldersTableVideosName VARCHAR, FoldersTableVideosPINID VARCHAR)"
        );

        //Hidden Files Table
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS HiddenFilesTableName" +
                        "(HiddenFilesColumnID INTEGER PRIMARY KEY AUTOINCREMENT, HiddenFilesOldName VARCHAR, " +
                        "HiddenFilesNewName VARCHAR, HiddenFilesFolderName VARCHAR, HiddenFilesType VARCHAR, HiddenFilesIsSync VARCHAR)"
        );

        //AppLock Table
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS AppLockTable" +
                        "(AppLockTableColumnID INTEGER PRIMARY KEY AUTOINCREMENT, AppLockTableAppName VARCHAR, AppLockTableAppPackageName VARCHAR)"
        );

        //Contacts Table
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS ContactTable" +
                        "(ContactColumnName INTEGER PRIMARY KEY AUTOINCREMENT, ContactNumber VARCHAR, ContactName VARCHAR)"
        );

        //Notes Table
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS NotesTable" +
                        "(NotesColumnName INTEGER PRIMARY KEY AUTOINCREMENT, NotesText VARCHAR, NotesCreatedTimeStamp VARCHAR)"
        );

        //Document Table
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS DocumentTableName" +
                        "(DocumentColumnID INTEGER PRIMARY KEY AUTOINCREMENT, DocumentOldName VARCHAR, " +
                        "DocumentNewName VARCHAR, DocumentCreatedTimeStamp VARCHAR, DocumentFilesIsSync VARCHAR)"
        );

        //Secure Browser Table
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS BookmarkTableName" +
                        "(BookmarkColumnID INTEGER PRIMARY KEY AUTOINCREMENT, BookmarkURL VARCHAR, BookmarkTimeStamp VARCHAR)"
        );

        //Password Manager
        //ATM Card
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS SPATMTableName" +
                        "(SPATMColumnID INTEGER PRIMARY KEY AUTOINCREMENT, SPATMCardName VARCHAR, SPATMBankName VARCHAR, " +
                        "SPATMPIN VARCHAR, SPATMHolderName VARCHAR, SPATMCardNumber VARCHAR, SPATMAccountNumber VARCHAR, " +
                        "SPATMPhoneNumber VARCHAR, SPATMURL VARCHAR, SPATMCustom VARCHAR)"
        );

        //Bank Table
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS SPBankTableName" +
                        "(SPBankColumnID INTEGER PRIMARY KEY AUTOINCREMENT, SPBankName VARCHAR, SPBankAccountNumber VARCHAR, " +
                        "SPBankAccountHolder VARCHAR, SPBankAccountType VARCHAR, SPBankPIN VARCHAR, SPBankEmailId VARCHAR, " +
                        "SPBankMothersName VARCHAR, SPBankSurname VARCHAR, SPBankSortCode VARCHAR, SPBankSwiftCode VARCHAR, " +
                        "SPBankAbaRoutingNumber VARCHAR, SPBankPIN2 VARCHAR, SPBankURL VARCHAR, SPBankCustom VARCHAR)"
        );

        //Credit Card Table
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS SPCreditCardTableName" +
                        "(SPCreditCardColumnID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "SPCreditCardCardName VARCHAR, SPCreditCardNumber VARCHAR, SPCreditCardExpirationDate VARCHAR, " +
                        "SPCreditCard3DigitCVV VARCHAR, SPCreditCardCardIssuingDate VARCHAR, SPCreditCardPIN VARCHAR, " +
                        "SPCreditCardStartDate VARCHAR, SPCreditCardPhoneNumber VARCHAR, SPCreditCardURL VARCHAR, " +
                        "SPCreditCardUserName VARCHAR, SPCreditCardPassword VARCHAR, SPCreditCardCustom VARCHAR)"
        );

        //Email Table
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS SPEmailTableName" +
                        "(SPEmailColumnID INTEGER PRIMARY KEY AUTOINCREMENT, SPEmailTitle VARCHAR, SPEmailType VARCHAR, " +
                        "SPEmailUserId VARCHAR, SPEmailPassword VARCHAR, SPEmailWebsite VARCHAR, SPEmailServer VARCHAR, " +
                        "SPEmailPort VARCHAR, SPEmailUsesSSL VARCHAR, SPEmailAuthenticationMethod VARCHAR, " +
                        "SPEmailProvider VARCHAR, SPEmailNote VARCHAR, SPEmailCustom VARCHAR)"
        );

        //Id Card Table
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS SPIdCardTableName" +
                        "(SPIdCardColumnID INTEGER PRIMARY KEY AUTOINCREMENT, SPIdCardName VARCHAR, SPIdCardCountry VARCHAR, " +
                        "SPIdCardEmailId VARCHAR, SPIdCardIdNumber VARCHAR, SPIdCardFirstName VARCHAR, SPIdCardLastName VARCHAR, " +
                        "SPIdCardDateOfBirth VARCHAR, SPIdCardDateOfIssue VARCHAR, SPIdCardExpiryDate VARCHAR, SPIdCardAddress VARCHAR, " +
                        "SPIdCardSex VARCHAR, SPIdCardEyeColor VARCHAR, SPIdCardHairColor VARCHAR, SPIdCardHeight VARCHAR, " +
                        "SPIdCardWeight VARCHAR, SPIdCardCustom VARCHAR)"
        );

        //Web Table
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS SPWebTableName" +
                        "(SPWebColumnID INTEGER PRIMARY KEY AUTOINCREMENT, SPWebName VARCHAR, SPWebUserName VARCHAR, SPWebPassword VARCHAR, " +
                        "SPWebNote VARCHAR, SPWebCustom VARCHAR)"
        );

        //Ecommerce Table
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS SPECommerceTableName" +
                        "(SPECommerceColumnID INTEGER PRIMARY KEY AUTOINCREMENT, SPECommerceCardName VARCHAR, SPECommerceFirstName VARCHAR, " +
                        "SPECommerceUserName VARCHAR, SPECommercePassword VARCHAR, SPECommerceEmailID VARCHAR, SPECommercePhoneNumber VARCHAR, " +
                        "SPECommerceAddress VARCHAR, SPECommerceCity VARCHAR, SPECommerceCustom VARCHAR)"
        );

        //Socials Table
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS SPSocialsTableName" +
                        "(SPSocialsColumnID INTEGER PRIMARY KEY AUTOINCREMENT, SPSocialTitle VARCHAR, SPSocialUsername VARCHAR, " +
                        "SPSocialPassword VARCHAR, SPSocialWebsite VARCHAR, SPSocialNote VARCHAR, SPSocialCustom VARCHAR)"
        );

        //Business Table
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS SPBusinessTableName" +
                        "(SPBusinessColumnID INTEGER PRIMARY KEY AUTOINCREMENT, SPBusinessCompany VARCHAR, SPBusinessEstablishedDate VARCHAR, " +
                        "SPBusinessMediaResponse VARCHAR, SPBusinessProductRating VARCHAR, SPBusinessRating VARCHAR, SPBusinessRewards VARCHAR, " +
                        "SPBusinessCustom VARCHAR)"
        );

        //General Table
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS SPGeneralTableName" +
                        "(SPGeneralColumnID INTEGER PRIMARY KEY AUTOINCREMENT, SPGeneralTitle VARCHAR, SPGeneralCustom1 VARCHAR, " +
                        "SPGeneralCustom2 VARCHAR, SPGeneralCustom3 VARCHAR, SPGeneralCustom4 VARCHAR, SPGeneralCustom5 VARCHAR)"
        );

    }

    /**
     * Ignores oldVersion and newVersion. Any version increase drops all nineteen tables, which
     * erases folders, hidden-file records, notes and every stored credential. The tables are then
     * rebuilt empty. The tables are dropped first so that onCreate's IF NOT EXISTS statements
     * create the current layouts rather than skipping the old tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        //Alert Table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS AlertTable");

        //FoldersTableImages Table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS FoldersTableImages");

        //FoldersTableVideos Table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS FoldersTableVideos");

        //Hidden Files Table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS HiddenFilesTableName");

        //AppLock Table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS AppLockTable");

        //Contacts Table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ContactTable");

        //Notes Table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS NotesTable");

        //Document Table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS DocumentTableName");

        //Secure Browser Table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS BookmarkTableName");

        //Password Manager
        //ATM Card
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS SPATMTableName");
        //Bank Table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS SPBankTableName");
        //Credit Card Table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS SPCreditCardTableName");
        //Email Table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS SPEmailTableName");
        //Id Card Table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS SPIdCardTableName");
        //Web Table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS SPWebTableName");
        //Ecommerce Table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS SPECommerceTableName");
        //Socials Table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS SPSocialsTableName");
        //Business Table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS SPBusinessTableName");
        //General Table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS SPGeneralTableName");

        // Runs only after every DROP above. If it ran earlier, it would find each table still
        // present, and the old columns would stay.
        onCreate(sqLiteDatabase);
    }

    //FoldersTableImages Table
    public boolean insertFolderImage (String folderImageName, String pinId) {
        // Adds one image-folder row with the given name and pin id; the table assigns the id.
        // Names are not unique at this level; folderImageExists is the lookup that reports whether
        // a name is already stored. The row id that insert returns (-1 on failure) is not passed
        // on; the method returns true once insert has been called.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("FoldersTableImagesName", folderImageName);
        contentValues.put("FoldersTableImagesPINID", pinId);
        db.insert("FoldersTableImages", null, contentValues);
        return true;
    }

    /**
     * Renames the image folder whose id equals folderImageId and leaves its PIN id as it was. An
     * id with no matching row updates nothing, and true is still returned.
     */
    public boolean updateFolderImage (String folderImageId, String folderImageName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("FoldersTableImagesName", folderImageName);
        // The id is bound as text. Because the key column has integer affinity, SQLite converts an
        // argument such as "7" to 7 before comparing, so it matches row 7.
        db.update("FoldersTableImages", contentValues, "FoldersTableImagesColumnID = ? ", new String[] { folderImageId });
        return true;
    }

    /**
     * Returns the number of rows removed: 1 when the id exists, 0 otherwise. Only the folder row
     * is deleted. Hidden-file rows whose HiddenFilesFolderName holds this folder's name are left
     * as they are.
     */
    public Integer deleteFolderImage (String folderImageId) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("FoldersTableImages", "FoldersTableImagesColumnID = ? ", new String[] { folderImageId });
    }

    /**
     * Every column of every image-folder row, with no ORDER BY, unlike the other list queries
     * here. The caller owns the returned cursor and must close it.
     */
    public Cursor getFolderImages() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from FoldersTableImages", null );
        return res;
    }

    /**
     * Reports whether an image folder with exactly this name exists. The match uses SQLite's
     * default binary collation, so it is case-sensitive.
     */
    public boolean folderImageExists (String folderName) {
        // The empty string marks "not found" and is replaced only when a row matches.
        String folderImageName = "";
        SQLiteDatabase db = this.getReadableDatabase();
        // If rawQuery or getString throws, control jumps to the catch, the marker stays empty, and
        // the method returns false.
        try {
            String checkQuery = "select FoldersTableImagesName from FoldersTableImages where " + "FoldersTableImagesName=?";
            // String.valueOf turns a null name into the text "null". A null argument therefore
            // searches for a folder with that literal name instead of throwing.
            Cursor cursor = db.rawQuery(checkQuery, new String[] { String.valueOf(folderName) });
            // Only the first matching row is read. Several folders with the same name give the
            // same answer as one.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                folderImageName = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            // lookup failure is treated as "not found"
        }
        // Example: with a stored folder "Trips", the call with "Trips" copies that name into the
        // marker and returns true. The call with "trips" finds no row, keeps the marker empty and
        // returns false.
        return !folderImageName.equals("");
    }

    //FoldersTableVideos Table
    public boolean insertFolderVideo (String folderVideoName, String pinId) {
        // Works like insertFolderImage but writes to FoldersTableVideos. Video and image folders
        // live in separate tables, so the same name can exist in both without either lookup seeing
        // the other.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("FoldersTableVideosName", folderVideoName);
        contentValues.put("FoldersTableVideosPINID", pinId);
        db.insert("FoldersTableVideos", null, contentValues);
        return true;
    }

    /**
     * Renames one video folder by id and keeps its PIN id. It returns true even when no row
     * matched.
     */
    public boolean updateFolderVideo (String folderVideoId, String folderVideoName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("FoldersTableVideosName", folderVideoName);
        db.update("FoldersTableVideos", contentValues, "FoldersTableVideosColumnID = ? ", new String[] { folderVideoId });
        return true;
    }

    /**
     * Returns 0 or 1, the number of video-folder rows whose id matched.
     */
    public Integer deleteFolderVideo (String folderVideoId) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("FoldersTableVideos", "FoldersTableVideosColumnID = ? ", new String[] { folderVideoId });
    }

    /**
     * All video-folder rows in no declared order. The cursor stays open until the caller closes
     * it.
     */
    public Cursor getFolderVideos() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from FoldersTableVideos", null );
        return res;
    }

    /**
     * Exact, case-sensitive name check on FoldersTableVideos. It follows the same rules as
     * folderImageExists: no match or an exception yields false, and a null name is searched as
     * "null".
     */
    public boolean folderVideoExists (String folderName) {
        String folderVideoName = "";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String checkQuery = "select FoldersTableVideosName from FoldersTableVideos where " + "FoldersTableVideosName=?";
            Cursor cursor = db.rawQuery(checkQuery, new String[] { String.valueOf(folderName) });
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                folderVideoName = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            // lookup failure is treated as "not found"
        }
        return !folderVideoName.equals("");
    }

    //Hidden Files Table
    public boolean insertHiddenFile (String oldFileName, String newFileName, String folderName, String fileType, int isSync) {
        // Records one hidden file: its old name, its new name, the folder it was placed in and its
        // type. The ints go into VARCHAR columns, which have text affinity, so an isSync of 0 is
        // stored as the text "0". getUnsyncedHiddenFiles compares against exactly that text.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("HiddenFilesOldName", oldFileName);
        contentValues.put("HiddenFilesNewName", newFileName);
        contentValues.put("HiddenFilesFolderName", folderName);
        contentValues.put("HiddenFilesType", fileType);
        contentValues.put("HiddenFilesIsSync", isSync);
        db.insert("HiddenFilesTableName", null, contentValues);
        return true;
    }

    /**
     * Moves every row of the given type from folderName to newFolderName in one statement, so a
     * folder rename carries all its files along. The type condition keeps same-named folders of
     * different types apart. For example, renaming "Trips" to "Holiday" for one type leaves rows
     * of another type in "Trips".
     */
    public boolean updateHiddenFileFolder (String folderName, String newFolderName, String fileType) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("HiddenFilesFolderName", newFolderName);
        db.update("HiddenFilesTableName", contentValues, "HiddenFilesFolderName = ? AND HiddenFilesType = ?", new String[] { folderName, fileType });
        return true;
    }

    /**
     * Sets the sync flag of one row chosen by id; the flag is stored as text, like in
     * insertHiddenFile. fileId is already a String, so String.valueOf only changes null into
     * "null", which matches no integer id.
     */
    public boolean updateHiddenFileSyncById (String fileId, int isSync) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("HiddenFilesIsSync", isSync);
        db.update("HiddenFilesTableName", contentValues, "HiddenFilesColumnID = ? ", new String[] { String.valueOf(fileId) });
        return true;
    }

    /**
     * Sets the sync flag on every row whose new name matches. If two rows share a new name, both
     * change, and true is returned whether or not any row matched.
     */
    public boolean updateHiddenFileSyncByNewName (String newName, int isSync) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("HiddenFilesIsSync", isSync);
        db.update("HiddenFilesTableName", contentValues, "HiddenFilesNewName = ? ", new String[] { String.valueOf(newName) });
        return true;
    }

    /**
     * Removes every record with this new name and returns how many went. Only the table row is
     * deleted; this method does nothing to files on storage.
     */
    public Integer deleteHiddenFileByNewName (String newName) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("HiddenFilesTableName", "HiddenFilesNewName = ? ", new String[] { newName });
    }

    /**
     * All hidden-file rows of one type across every folder, in no declared order. The caller must
     * close the cursor.
     */
    public Cursor getHiddenFilesByType(String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from HiddenFilesTableName where HiddenFilesType = ?" , new String[] { String.valueOf(type) } );
        return res;
    }

    /**
     * Rows of one type whose sync flag is the text '0'. A flag written as int 0 is stored as "0"
     * and is returned; a flag of 1 is stored as "1" and is left out.
     */
    public Cursor getUnsyncedHiddenFiles(String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from HiddenFilesTableName where HiddenFilesType = ? AND HiddenFilesIsSync = '0'" , new String[] { String.valueOf(type) } );
        return res;
    }

    /**
     * The parameters come in as folderName then type, but the bound array lists type first to
     * follow the order of the ? marks in the WHERE clause. Swapping them would compare the folder
     * name against the type column.
     */
    public Cursor getHiddenFilesByTypeAndFolder(String folderName, String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from HiddenFilesTableName where HiddenFilesType = ? AND HiddenFilesFolderName = ?", new String[] { String.valueOf(type), String.valueOf(folderName) } );
        return res;
    }

    //AppLock Table
    public boolean insertAppLock (String appName, String appPackageName) {
        // Stores one app by display name and package name. The same package can be stored more
        // than once; getAppLockId then returns the id of only one of those rows.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("AppLockTableAppName", appName);
        contentValues.put("AppLockTableAppPackageName", appPackageName);
        db.insert("AppLockTable", null, contentValues);
        return true;
    }

    /**
     * Deletes by the string id that getAppLockId produces. It returns the number of rows removed,
     * which is 0 when the id matches no row.
     */
    public Integer deleteAppLock (String appLockId) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("AppLockTable", "AppLockTableColumnID = ? ", new String[] { appLockId });
    }

    /**
     * All locked apps ordered by id. Since AUTOINCREMENT ids only grow, this is the order in which
     * they were inserted.
     */
    public Cursor getAppLocks() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from AppLockTable ORDER BY AppLockTableColumnID ASC", null );
        return res;
    }

    /**
     * Maps a package name to its row id as text, for use with deleteAppLock. The result is never
     * null. It holds the id's digits, for example "3", when a row matches; it stays "" when there
     * is no row or the query throws.
     */
    public String getAppLockId (String appPackageName) {
        String appLockId = "";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String checkQuery = "select AppLockTableColumnID from AppLockTable where " + "AppLockTableAppPackageName=?";
            Cursor cursor = db.rawQuery(checkQuery, new String[] { String.valueOf(appPackageName) });
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                appLockId = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            // lookup failure yields an empty id
        }
        return appLockId;
    }

    //Contact Table
    public boolean insertContact (String number, String name) {
        // Adds a number and name pair. Identical pairs are not rejected here; contactExists is the
        // check for an exact pair.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ContactNumber", number);
        contentValues.put("ContactName", name);
        db.insert("ContactTable", null, contentValues);
        return true;
    }

    /**
     * True only when one row has both this number and this name. The same number stored under
     * another name does not count as a match.
     */
    public boolean contactExists (String number, String name) {
        // -1 marks "not found". AUTOINCREMENT ids start at 1, so no stored id can equal it.
        int contactId = -1;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String checkQuery = "select ContactColumnName from ContactTable where " + "ContactNumber=?" +" AND ContactName = ?";
            // Both arguments pass through String.valueOf, so a null number or name is searched as
            // the text "null".
            Cursor cursor = db.rawQuery(checkQuery, new String[] { String.valueOf(number), String.valueOf(name) });
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                contactId = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            // lookup failure is treated as "not found"
        }
        return contactId != -1;
    }

    /**
     * Overwrites both the number and the name of the row with this id. The int id is turned into
     * text for the bound argument and compared as a number by the integer key column.
     */
    public boolean updateContact (int id, String number, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ContactNumber", number);
        contentValues.put("ContactName", name);
        db.update("ContactTable", contentValues, "ContactColumnName = ? ", new String[] { String.valueOf(id) });
        return true;
    }

    /**
     * Returns how many contact rows were deleted, 0 or 1, since the id is the primary key.
     */
    public Integer deleteContact (int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("ContactTable", "ContactColumnName = ? ", new String[] { String.valueOf(id) });
    }

    /**
     * Contacts in id order, oldest first. ContactColumnName is the AUTOINCREMENT key column.
     */
    public Cursor getContacts() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from ContactTable ORDER BY ContactColumnName ASC", null );
        return res;
    }

    //Notes Table
    public boolean insertNote (String noteText, long createdTimeStamp) {
        // The long timestamp is stored in a VARCHAR column as its decimal text. Notes are listed
        // by id, not by this value, so it has no effect on their order.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("NotesText", noteText);
        contentValues.put("NotesCreatedTimeStamp", createdTimeStamp);
        db.insert("NotesTable", null, contentValues);
        return true;
    }

    /**
     * Changes only the text. NotesCreatedTimeStamp keeps the value written by insertNote.
     */
    public boolean updateNote (int id, String text) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("NotesText", text);
        db.update("NotesTable", contentValues, "NotesColumnName = ? ", new String[] { String.valueOf(id) });
        return true;
    }

    /**
     * Returns the number of note rows removed, 0 when the id is unknown.
     */
    public Integer deleteNote (int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("NotesTable", "NotesColumnName = ? ", new String[] { String.valueOf(id) });
    }

    /**
     * Notes in id order, which is the order they were inserted.
     */
    public Cursor getNotes() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from NotesTable ORDER BY NotesColumnName ASC", null );
        return res;
    }

    //Document Table
    public boolean insertDocument (String oldFileName, String newFileName, long createdTimeStamp, int isSync) {
        // Stores a document's old and new names, a creation timestamp and a sync flag. As with
        // hidden files, an isSync of 0 is stored as the text "0" that getUnsyncedDocuments
        // selects.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("DocumentOldName", oldFileName);
        contentValues.put("DocumentNewName", newFileName);
        contentValues.put("DocumentCreatedTimeStamp", createdTimeStamp);
        contentValues.put("DocumentFilesIsSync", isSync);
        db.insert("DocumentTableName", null, contentValues);
        return true;
    }

    /**
     * Sets the sync flag on the row whose id matches. The id arrives as a String and is matched
     * against the integer key through SQLite's conversion of numeric text.
     */
    public boolean updateDocumentSync (String documentId, int isSync) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("DocumentFilesIsSync", isSync);
        db.update("DocumentTableName", contentValues, "DocumentColumnID = ? ", new String[] { String.valueOf(documentId) });
        return true;
    }

    /**
     * Deletes by new name, which removes every row sharing that name, and returns the count.
     */
    public Integer deleteDocumentByNewName (String newName) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("DocumentTableName", "DocumentNewName = ? ", new String[] { newName });
    }

    /**
     * Deletes by numeric id. Together with deleteDocumentByNewName, this gives two ways to remove
     * a record, and both return the number of rows removed.
     */
    public Integer deleteDocument (int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("DocumentTableName", "DocumentColumnID = ? ", new String[] { String.valueOf(id) });
    }

    /**
     * All documents in id order, oldest first. The caller must close the cursor.
     */
    public Cursor getDocuments() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from DocumentTableName ORDER BY DocumentColumnID ASC", null );
        return res;
    }

    /**
     * No arguments are bound. The '0' literal in the SQL is compared as text with the flag column,
     * so only rows stored with isSync 0 are returned.
     */
    public Cursor getUnsyncedDocuments() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from DocumentTableName where DocumentFilesIsSync = '0'" , null );
        return res;
    }

    //Secure Browser Table
    public boolean insertBookmark (String url, long createdTimeStamp) {
        // Stores the URL as given, with the long timestamp kept as text. No duplicate check
        // happens here; bookmarkExists answers that separately.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("BookmarkURL", url);
        contentValues.put("BookmarkTimeStamp", createdTimeStamp);
        db.insert("BookmarkTableName", null, contentValues);
        return true;
    }

    /**
     * Exact text match on the URL. A difference in case or a trailing slash makes a URL count as a
     * new bookmark.
     */
    public boolean bookmarkExists (String bookmarkURL) {
        String bookmarkId = "";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String checkQuery = "select BookmarkColumnID from BookmarkTableName where " + "BookmarkURL=?";
            Cursor cursor = db.rawQuery(checkQuery, new String[] { String.valueOf(bookmarkURL) });
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // getString on the integer id returns its digits, for example "4", which are never
                // empty. Any match therefore makes the method return true.
                bookmarkId = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            // lookup failure is treated as "not found"
        }
        return !bookmarkId.equals("");
    }

    /**
     * Bookmarks in id order, which is the order they were saved.
     */
    public Cursor getBookmarks() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from BookmarkTableName ORDER BY BookmarkColumnID ASC", null );
        return res;
    }

    /**
     * Returns the number of bookmark rows removed, 0 or 1.
     */
    public Integer deleteBookmark (int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("BookmarkTableName", "BookmarkColumnID = ? ", new String[] { String.valueOf(id) });
    }

    //Password Manager
    //ATM Card
    public boolean insertAtmCard (String s1, String s2, String s3, String s4, String s5,
                                  String s6, String s7, String s8, String s9) {
        // Parameters s1 to s9 fill the nine data columns by position, in the order onCreate
        // declares them, from SPATMCardName to SPATMCustom. For example, s3 goes to SPATMPIN and
        // s5 to SPATMCardNumber. Because every parameter is a String, swapped arguments compile
        // and are stored in the wrong columns.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPATMCardName", s1);
        contentValues.put("SPATMBankName", s2);
        contentValues.put("SPATMPIN", s3);
        contentValues.put("SPATMHolderName", s4);
        contentValues.put("SPATMCardNumber", s5);
        contentValues.put("SPATMAccountNumber", s6);
        contentValues.put("SPATMPhoneNumber", s7);
        contentValues.put("SPATMURL", s8);
        contentValues.put("SPATMCustom", s9);
        db.insert("SPATMTableName", null, contentValues);
        return true;
    }

    /**
     * ATM card rows in id order. Column 0 is the id, and columns 1 to 9 follow the s1 to s9 order.
     */
    public Cursor getAtmCards() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from SPATMTableName ORDER BY SPATMColumnID ASC", null );
        return res;
    }

    /**
     * Rewrites all nine columns of the row with this id. A caller changing one field must pass the
     * current values for the others; a null argument stores NULL in that column.
     */
    public boolean updateAtmCard (int id, String s1, String s2, String s3, String s4, String s5,
                                  String s6, String s7, String s8, String s9) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPATMCardName", s1);
        contentValues.put("SPATMBankName", s2);
        contentValues.put("SPATMPIN", s3);
        contentValues.put("SPATMHolderName", s4);
        contentValues.put("SPATMCardNumber", s5);
        contentValues.put("SPATMAccountNumber", s6);
        contentValues.put("SPATMPhoneNumber", s7);
        contentValues.put("SPATMURL", s8);
        contentValues.put("SPATMCustom", s9);
        db.update("SPATMTableName", contentValues, "SPATMColumnID = ? ", new String[] { String.valueOf(id) });
        return true;
    }

    /**
     * Returns the number of ATM card rows deleted for this id.
     */
    public Integer deleteAtmCard (int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("SPATMTableName", "SPATMColumnID = ? ", new String[] { String.valueOf(id) });
    }

    //Bank Table
    public boolean insertBankAccount (String s1, String s2, String s3, String s4, String s5,
                                      String s6, String s7, String s8, String s9, String s10,
                                      String s11, String s12, String s13, String s14) {
        // s1 to s14 fill the fourteen columns from SPBankName to SPBankCustom in declared order.
        // s5 goes to SPBankPIN and s12 to SPBankPIN2, so the two PIN fields are twelve positions
        // apart in the argument list.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPBankName", s1);
        contentValues.put("SPBankAccountNumber", s2);
        contentValues.put("SPBankAccountHolder", s3);
        contentValues.put("SPBankAccountType", s4);
        contentValues.put("SPBankPIN", s5);
        contentValues.put("SPBankEmailId", s6);
        contentValues.put("SPBankMothersName", s7);
        contentValues.put("SPBankSurname", s8);
        contentValues.put("SPBankSortCode", s9);
        contentValues.put("SPBankSwiftCode", s10);
        contentValues.put("SPBankAbaRoutingNumber", s11);
        contentValues.put("SPBankPIN2", s12);
        contentValues.put("SPBankURL", s13);
        contentValues.put("SPBankCustom", s14);
        db.insert("SPBankTableName", null, contentValues);
        return true;
    }

    /**
     * Bank account rows in id order; each row is id followed by the fourteen fields in s1 to s14
     * order.
     */
    public Cursor getBankAccounts() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from SPBankTableName ORDER BY SPBankColumnID ASC", null );
        return res;
    }

    /**
     * Full overwrite of the fourteen fields of one row, using the same positional mapping as
     * insertBankAccount. It returns true even if no row has this id.
     */
    public boolean updateBankAccount (int id, String s1, String s2, String s3, String s4, String s5,
                                      String s6, String s7, String s8, String s9, String s10,
                                      String s11, String s12, String s13, String s14) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPBankName", s1);
        contentValues.put("SPBankAccountNumber", s2);
        contentValues.put("SPBankAccountHolder", s3);
        contentValues.put("SPBankAccountType", s4);
        contentValues.put("SPBankPIN", s5);
        contentValues.put("SPBankEmailId", s6);
        contentValues.put("SPBankMothersName", s7);
        contentValues.put("SPBankSurname", s8);
        contentValues.put("SPBankSortCode", s9);
        contentValues.put("SPBankSwiftCode", s10);
        contentValues.put("SPBankAbaRoutingNumber", s11);
        contentValues.put("SPBankPIN2", s12);
        contentValues.put("SPBankURL", s13);
        contentValues.put("SPBankCustom", s14);
        db.update("SPBankTableName", contentValues, "SPBankColumnID = ? ", new String[] { String.valueOf(id) });
        return true;
    }

    /**
     * Returns the number of bank rows removed for this id.
     */
    public Integer deleteBankAccount (int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("SPBankTableName", "SPBankColumnID = ? ", new String[] { String.valueOf(id) });
    }

    //Credit Card Table
    public boolean insertCreditCard (String s1, String s2, String s3, String s4, String s5,
                                     String s6, String s7, String s8, String s9, String s10,
                                     String s11, String s12) {
        // s1 to s12 map in order onto SPCreditCardCardName through SPCreditCardCustom. s4 lands in
        // SPCreditCard3DigitCVV and s6 in SPCreditCardPIN, and the dates (s3, s5, s7) are stored
        // as the text given.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPCreditCardCardName", s1);
        contentValues.put("SPCreditCardNumber", s2);
        contentValues.put("SPCreditCardExpirationDate", s3);
        contentValues.put("SPCreditCard3DigitCVV", s4);
        contentValues.put("SPCreditCardCardIssuingDate", s5);
        contentValues.put("SPCreditCardPIN", s6);
        contentValues.put("SPCreditCardStartDate", s7);
        contentValues.put("SPCreditCardPhoneNumber", s8);
        contentValues.put("SPCreditCardURL", s9);
        contentValues.put("SPCreditCardUserName", s10);
        contentValues.put("SPCreditCardPassword", s11);
        contentValues.put("SPCreditCardCustom", s12);
        db.insert("SPCreditCardTableName", null, contentValues);
        return true;
    }

    /**
     * Credit card rows in id order. Column 0 is the id, and columns 1 to 12 follow the s1 to s12
     * order.
     */
    public Cursor getCreditCards() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from SPCreditCardTableName ORDER BY SPCreditCardColumnID ASC", null );
        return res;
    }

    /**
     * Replaces all twelve fields of the card with this id, using the same order as
     * insertCreditCard; a null argument clears that column to NULL.
     */
    public boolean updateCreditCard (int id, String s1, String s2, String s3, String s4, String s5,
                                     String s6, String s7, String s8, String s9, String s10,
                                     String s11, String s12) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPCreditCardCardName", s1);
        contentValues.put("SPCreditCardNumber", s2);
        contentValues.put("SPCreditCardExpirationDate", s3);
        contentValues.put("SPCreditCard3DigitCVV", s4);
        contentValues.put("SPCreditCardCardIssuingDate", s5);
        contentValues.put("SPCreditCardPIN", s6);
        contentValues.put("SPCreditCardStartDate", s7);
        contentValues.put("SPCreditCardPhoneNumber", s8);
        contentValues.put("SPCreditCardURL", s9);
        contentValues.put("SPCreditCardUserName", s10);
        contentValues.put("SPCreditCardPassword", s11);
        contentValues.put("SPCreditCardCustom", s12);
        db.update("SPCreditCardTableName", contentValues, "SPCreditCardColumnID = ? ", new String[] { String.valueOf(id) });
        return true;
    }

    /**
     * Returns the number of credit card rows removed.
     */
    public Integer deleteCreditCard (int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("SPCreditCardTableName", "SPCreditCardColumnID = ? ", new String[] { String.valueOf(id) });
    }

    //Email Table
    public boolean insertEmail (String s1, String s2, String s3, String s4, String s5,
                                String s6, String s7, String s8, String s9, String s10,
                                String s11, String s12) {
        // s1 to s12 map onto SPEmailTitle through SPEmailCustom. Port (s7) and the SSL setting
        // (s8) are plain strings, so no numeric or boolean check happens before they are stored.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPEmailTitle", s1);
        contentValues.put("SPEmailType", s2);
        contentValues.put("SPEmailUserId", s3);
        contentValues.put("SPEmailPassword", s4);
        contentValues.put("SPEmailWebsite", s5);
        contentValues.put("SPEmailServer", s6);
        contentValues.put("SPEmailPort", s7);
        contentValues.put("SPEmailUsesSSL", s8);
        contentValues.put("SPEmailAuthenticationMethod", s9);
        contentValues.put("SPEmailProvider", s10);
        contentValues.put("SPEmailNote", s11);
        contentValues.put("SPEmailCustom", s12);
        db.insert("SPEmailTableName", null, contentValues);
        return true;
    }

    /**
     * Email entries in id order, oldest first.
     */
    public Cursor getEmails() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from SPEmailTableName ORDER BY SPEmailColumnID ASC", null );
        return res;
    }

    public boolean updateEmail (int id, String s1, String s2, String s3, String s4, String s5,
                                String s6, String s7, String s8, String s9, String s10,
                                String s11, String s12) {
        // Overwrites all twelve email fields of one row by id, in the same order as insertEmail.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPEmailTitle", s1);
        contentValues.put("SPEmailType", s2);
        contentValues.put("SPEmailUserId", s3);
        contentValues.put("SPEmailPassword", s4);
        contentValues.put("SPEmailWebsite", s5);
        contentValues.put("SPEmailServer", s6);
        contentValues.put("SPEmailPort", s7);
        contentValues.put("SPEmailUsesSSL", s8);
        contentValues.put("SPEmailAuthenticationMethod", s9);
        contentValues.put("SPEmailProvider", s10);
        contentValues.put("SPEmailNote", s11);
        contentValues.put("SPEmailCustom", s12);
        db.update("SPEmailTableName", contentValues, "SPEmailColumnID = ? ", new String[] { String.valueOf(id) });
        return true;
    }

    /**
     * Returns the number of email rows deleted.
     */
    public Integer deleteEmail (int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("SPEmailTableName", "SPEmailColumnID = ? ", new String[] { String.valueOf(id) });
    }

    //Id Card Table
    public boolean insertIdCard (String s1, String s2, String s3, String s4, String s5,
                                 String s6, String s7, String s8, String s9, String s10,
                                 String s11, String s12, String s13, String s14, String s15, String s16) {
        // Sixteen positional values, s1 to s16, map onto SPIdCardName through SPIdCardCustom.
        // Dates (s7 to s9), height (s14) and weight (s15) are free text, so their format is
        // whatever the caller passes.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPIdCardName", s1);
        contentValues.put("SPIdCardCountry", s2);
        contentValues.put("SPIdCardEmailId", s3);
        contentValues.put("SPIdCardIdNumber", s4);
        contentValues.put("SPIdCardFirstName", s5);
        contentValues.put("SPIdCardLastName", s6);
        contentValues.put("SPIdCardDateOfBirth", s7);
        contentValues.put("SPIdCardDateOfIssue", s8);
        contentValues.put("SPIdCardExpiryDate", s9);
        contentValues.put("SPIdCardAddress", s10);
        contentValues.put("SPIdCardSex", s11);
        contentValues.put("SPIdCardEyeColor", s12);
        contentValues.put("SPIdCardHairColor", s13);
        contentValues.put("SPIdCardHeight", s14);
        contentValues.put("SPIdCardWeight", s15);
        contentValues.put("SPIdCardCustom", s16);
        db.insert("SPIdCardTableName", null, contentValues);
        return true;
    }

    /**
     * ID card rows in id order; each row is the id followed by sixteen text fields.
     */
    public Cursor getIdCards() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from SPIdCardTableName ORDER BY SPIdCardColumnID ASC", null );
        return res;
    }

    public boolean updateIdCard (int id, String s1, String s2, String s3, String s4, String s5,
                                 String s6, String s7, String s8, String s9, String s10,
                                 String s11, String s12, String s13, String s14, String s15, String s16) {
        // Rewrites every ID card field of the row with this id, using the same mapping as
        // insertIdCard.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPIdCardName", s1);
        contentValues.put("SPIdCardCountry", s2);
        contentValues.put("SPIdCardEmailId", s3);
        contentValues.put("SPIdCardIdNumber", s4);
        contentValues.put("SPIdCardFirstName", s5);
        contentValues.put("SPIdCardLastName", s6);
        contentValues.put("SPIdCardDateOfBirth", s7);
        contentValues.put("SPIdCardDateOfIssue", s8);
        contentValues.put("SPIdCardExpiryDate", s9);
        contentValues.put("SPIdCardAddress", s10);
        contentValues.put("SPIdCardSex", s11);
        contentValues.put("SPIdCardEyeColor", s12);
        contentValues.put("SPIdCardHairColor", s13);
        contentValues.put("SPIdCardHeight", s14);
        contentValues.put("SPIdCardWeight", s15);
        contentValues.put("SPIdCardCustom", s16);
        db.update("SPIdCardTableName", contentValues, "SPIdCardColumnID = ? ", new String[] { String.valueOf(id) });
        return true;
    }

    /**
     * Returns the number of ID card rows removed.
     */
    public Integer deleteIdCard (int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("SPIdCardTableName", "SPIdCardColumnID = ? ", new String[] { String.valueOf(id) });
    }

    //Web Table
    public boolean insertWeb (String s1, String s2, String s3, String s4, String s5) {
        // s1 to s5 map onto SPWebName, SPWebUserName, SPWebPassword, SPWebNote and SPWebCustom, in
        // that order.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPWebName", s1);
        contentValues.put("SPWebUserName", s2);
        contentValues.put("SPWebPassword", s3);
        contentValues.put("SPWebNote", s4);
        contentValues.put("SPWebCustom", s5);
        db.insert("SPWebTableName", null, contentValues);
        return true;
    }

    /**
     * Website entries ordered by SPWebColumnID, which is insertion order.
     */
    public Cursor getWebEntries() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from SPWebTableName ORDER BY SPWebColumnID ASC", null );
        return res;
    }

    /**
     * Full overwrite of the five web fields for this id; fields the caller passes unchanged are
     * rewritten with the same value.
     */
    public boolean updateWeb (int id, String s1, String s2, String s3, String s4, String s5) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPWebName", s1);
        contentValues.put("SPWebUserName", s2);
        contentValues.put("SPWebPassword", s3);
        contentValues.put("SPWebNote", s4);
        contentValues.put("SPWebCustom", s5);
        db.update("SPWebTableName", contentValues, "SPWebColumnID = ? ", new String[] { String.valueOf(id) });
        return true;
    }

    /**
     * Returns the number of web rows deleted.
     */
    public Integer deleteWeb (int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("SPWebTableName", "SPWebColumnID = ? ", new String[] { String.valueOf(id) });
    }

    //Ecommerce Table
    public boolean insertEcommerce (String s1, String s2, String s3, String s4, String s5,
                                    String s6, String s7, String s8, String s9) {
        // s1 to s9 map onto SPECommerceCardName through SPECommerceCustom. The column names start
        // "SPECommerce" with a capital C, as onCreate declares them.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPECommerceCardName", s1);
        contentValues.put("SPECommerceFirstName", s2);
        contentValues.put("SPECommerceUserName", s3);
        contentValues.put("SPECommercePassword", s4);
        contentValues.put("SPECommerceEmailID", s5);
        contentValues.put("SPECommercePhoneNumber", s6);
        contentValues.put("SPECommerceAddress", s7);
        contentValues.put("SPECommerceCity", s8);
        contentValues.put("SPECommerceCustom", s9);
        db.insert("SPECommerceTableName", null, contentValues);
        return true;
    }

    /**
     * E-commerce rows in id order.
     */
    public Cursor getEcommerceEntries() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from SPECommerceTableName ORDER BY SPECommerceColumnID ASC", null );
        return res;
    }

    public boolean updateEcommerce (int id, String s1, String s2, String s3, String s4, String s5,
                                    String s6, String s7, String s8, String s9) {
        // Rewrites all nine e-commerce fields of one row, in the same order as insertEcommerce.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPECommerceCardName", s1);
        contentValues.put("SPECommerceFirstName", s2);
        contentValues.put("SPECommerceUserName", s3);
        contentValues.put("SPECommercePassword", s4);
        contentValues.put("SPECommerceEmailID", s5);
        contentValues.put("SPECommercePhoneNumber", s6);
        contentValues.put("SPECommerceAddress", s7);
        contentValues.put("SPECommerceCity", s8);
        contentValues.put("SPECommerceCustom", s9);
        db.update("SPECommerceTableName", contentValues, "SPECommerceColumnID = ? ", new String[] { String.valueOf(id) });
        return true;
    }

    /**
     * Returns the number of e-commerce rows removed.
     */
    public Integer deleteEcommerce (int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("SPECommerceTableName", "SPECommerceColumnID = ? ", new String[] { String.valueOf(id) });
    }

    //Socials Table
    public boolean insertSocial (String s1, String s2, String s3, String s4, String s5, String s6) {
        // The table and its id column are spelled with "Socials", but the data columns use
        // "SPSocial" without the s. Each name must be written as onCreate declares it, or SQLite
        // reports an unknown column.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPSocialTitle", s1);
        contentValues.put("SPSocialUsername", s2);
        contentValues.put("SPSocialPassword", s3);
        contentValues.put("SPSocialWebsite", s4);
        contentValues.put("SPSocialNote", s5);
        contentValues.put("SPSocialCustom", s6);
        db.insert("SPSocialsTableName", null, contentValues);
        return true;
    }

    /**
     * Social entries in SPSocialsColumnID order.
     */
    public Cursor getSocials() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from SPSocialsTableName ORDER BY SPSocialsColumnID ASC", null );
        return res;
    }

    public boolean updateSocial (int id, String s1, String s2, String s3, String s4, String s5, String s6) {
        // Overwrites the six social fields of the row with this id.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPSocialTitle", s1);
        contentValues.put("SPSocialUsername", s2);
        contentValues.put("SPSocialPassword", s3);
        contentValues.put("SPSocialWebsite", s4);
        contentValues.put("SPSocialNote", s5);
        contentValues.put("SPSocialCustom", s6);
        db.update("SPSocialsTableName", contentValues, "SPSocialsColumnID = ? ", new String[] { String.valueOf(id) });
        return true;
    }

    /**
     * Returns the number of social rows deleted.
     */
    public Integer deleteSocial (int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("SPSocialsTableName", "SPSocialsColumnID = ? ", new String[] { String.valueOf(id) });
    }

    //Business Table
    public boolean insertBusiness (String s1, String s2, String s3, String s4, String s5, String s6, String s7) {
        // s1 to s7 fill SPBusinessCompany through SPBusinessCustom. The ratings (s4 and s5) are
        // stored as text like every other field.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPBusinessCompany", s1);
        contentValues.put("SPBusinessEstablishedDate", s2);
        contentValues.put("SPBusinessMediaResponse", s3);
        contentValues.put("SPBusinessProductRating", s4);
        contentValues.put("SPBusinessRating", s5);
        contentValues.put("SPBusinessRewards", s6);
        contentValues.put("SPBusinessCustom", s7);
        db.insert("SPBusinessTableName", null, contentValues);
        return true;
    }

    /**
     * Business entries in id order.
     */
    public Cursor getBusinesses() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from SPBusinessTableName ORDER BY SPBusinessColumnID ASC", null );
        return res;
    }

    public boolean updateBusiness (int id, String s1, String s2, String s3, String s4, String s5, String s6, String s7) {
        // Full overwrite of the seven business fields for this id; it returns true even when no
        // row matched.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPBusinessCompany", s1);
        contentValues.put("SPBusinessEstablishedDate", s2);
        contentValues.put("SPBusinessMediaResponse", s3);
        contentValues.put("SPBusinessProductRating", s4);
        contentValues.put("SPBusinessRating", s5);
        contentValues.put("SPBusinessRewards", s6);
        contentValues.put("SPBusinessCustom", s7);
        db.update("SPBusinessTableName", contentValues, "SPBusinessColumnID = ? ", new String[] { String.valueOf(id) });
        return true;
    }

    /**
     * Returns the number of business rows deleted.
     */
    public Integer deleteBusiness (int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("SPBusinessTableName", "SPBusinessColumnID = ? ", new String[] { String.valueOf(id) });
    }

    //General Table
    public boolean insertGeneral (String s1, String s2, String s3, String s4, String s5, String s6) {
        // s1 is the title and s2 to s6 fill SPGeneralCustom1 to SPGeneralCustom5, so each
        // argument's number is one higher than its column's suffix.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPGeneralTitle", s1);
        contentValues.put("SPGeneralCustom1", s2);
        contentValues.put("SPGeneralCustom2", s3);
        contentValues.put("SPGeneralCustom3", s4);
        contentValues.put("SPGeneralCustom4", s5);
        contentValues.put("SPGeneralCustom5", s6);
        db.insert("SPGeneralTableName", null, contentValues);
        return true;
    }

    /**
     * General entries in id order, oldest first.
     */
    public Cursor getGeneralEntries() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from SPGeneralTableName ORDER BY SPGeneralColumnID ASC", null );
        return res;
    }

    public boolean updateGeneral (int id, String s1, String s2, String s3, String s4, String s5, String s6) {
        // Rewrites the title and all five custom fields of one row by id.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SPGeneralTitle", s1);
        contentValues.put("SPGeneralCustom1", s2);
        contentValues.put("SPGeneralCustom2", s3);
        contentValues.put("SPGeneralCustom3", s4);
        contentValues.put("SPGeneralCustom4", s5);
        contentValues.put("SPGeneralCustom5", s6);
        db.update("SPGeneralTableName", contentValues, "SPGeneralColumnID = ? ", new String[] { String.valueOf(id) });
        return true;
    }

    /**
     * Returns the number of general rows deleted, 0 or 1.
     */
    public Integer deleteGeneral (int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("SPGeneralTableName", "SPGeneralColumnID = ? ", new String[] { String.valueOf(id) });
    }

}
