/*
 * Wraps one SQLiteDatabase for one of three stores: favourite filters, filter history or fonts.
 * setMenu chooses the database file, the table name and the menu code that shapes each query. The
 * required order is setMenu, then openDb, then createT when needed, then insertD or deleteD, then
 * closeDb. Favourite and history rows store a filter number, and history rows also store the
 * current date. Font rows store a font name.
 */
package com.privodex.Moldiv.others;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SQLlite {

	public SQLiteDatabase db;

	/**
	 * Menu codes for setMenu; any other value changes menu but leaves DBNAME and TNAME as they
	 * were.
	 */
	final public static int FAVORITES = 100;
	final public static int HISTORY = 200;
	final public static int FONTS = 300;

	private int menu;
	private Context context;
	private String DBNAME;
	public String TNAME;

	final private String Favorites_DB= "favorite.db";
	final private String History_DB = "history.db";
	final private String Fonts_DB = "font.db";

	final private String Favorites_NAME= "FAV";
	final private String History_NAME = "HIS";
	final private String Fonts_NAME = "FONT";

	public SQLlite(Context context) {

		this.context = context;
	}

	// DB 열기
	public boolean openDb(){

		try{
			// DBNAME stays null until setMenu runs; MODE_PRIVATE keeps the file private to the
			// app, and only SQLException is turned into false.
			db = context.openOrCreateDatabase(DBNAME,Context.MODE_PRIVATE,null);
			return true;
		} catch(SQLException e){
			return false;
		}

	}

	//DB 닫기
	public void closeDb(){
		if(db.isOpen()){
	        db.close();
			db = null;
		}
	}

	// 테이블 생성
	public boolean  createT(){

        try {
            // All three tables are created in whichever database is open, whatever the menu. If
            // one already exists, execSQL throws, the remaining statements are skipped and false
            // is returned.
            db.execSQL("create table " + Favorites_NAME + "(_ID integer primary key autoincrement, FilterNumber)");
            db.execSQL("create table " + History_NAME + "(_ID integer primary key autoincrement, FilterNumber, DDATE date)");
            db.execSQL("create table " + Fonts_NAME + "(_ID integer primary key autoincrement, fontName TEXT)");
            return true;

        } catch (SQLException e) {
            return false;
        }

	}

	// 데이터 삽입
	public void insertD(int filterNum, String fontName){

        String query;

        // Any menu other than FAVORITES or HISTORY takes the font insert and binds fontName;
        // SQLite's date('now') stamps history rows with the current UTC date.
        if(menu == FAVORITES)
            query = "insert into " + TNAME + "(FilterNumber) values(?)";
        else if(menu == HISTORY)
            query = "insert into " + TNAME + "(FilterNumber, DDATE) values(?, date('now'))";
        else
            query = "insert into " + TNAME + "(fontName) values(?)";

        try {

            if(menu == HISTORY || menu == FAVORITES){

                Object[] args = {filterNum};
                db.execSQL(query, args);
            }

            else {
                Object[] args = {fontName};
                db.execSQL(query, args);
            }

        } catch (SQLException e) {
        }

	}

	// 데이터 삭제
	public boolean deleteD(int filterNum, String fontName){

        String query;

        // Removes every row with a matching value, so duplicate favourites or history entries go
        // together.
        if(menu == FAVORITES || menu == HISTORY)
            query = "delete from " + TNAME + " where FilterNumber=?";
        else
            query = "delete from " + TNAME + " where fontName=?";

        try {

            if(menu == HISTORY || menu == FAVORITES){

                Object[] args = {filterNum};
                db.execSQL(query, args);
            }

            else {
                Object[] args = {fontName};
                db.execSQL(query, args);
            }
            return true;

        } catch (SQLException e) {
            return false;
        }
    }

	/**
	 * Must run before openDb, because openDb reads DBNAME, and before insertD or deleteD, which
	 * read menu and TNAME.
	 */
	public void setMenu(int menu) {
		this.menu = menu;

		switch(menu){

			case FAVORITES:
				DBNAME = Favorites_DB;
				TNAME = Favorites_NAME;
				break;

			case HISTORY:
				DBNAME = History_DB;
				TNAME = History_NAME;
				break;

			case FONTS:
				DBNAME = Fonts_DB;
				TNAME = Fonts_NAME;
				break;

		}

		return;
	}

}
