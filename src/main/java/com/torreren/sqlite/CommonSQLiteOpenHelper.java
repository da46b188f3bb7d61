/*
 * Defines the schema of a local SQLite cache of live channels, on-demand video, music, subjects,
 * books, microblogs, ads, comments and province and city lists, plus one background queue for
 * database work. SQLiteOpenHelper calls onCreate when a database without a schema is first opened,
 * and that issues one CREATE TABLE statement per table. Separately, callers hand Runnables to a
 * static first-in-first-out list. The first add starts a worker thread that runs them one at a
 * time in order and clears its own reference once the list is empty, so a later add starts a fresh
 * thread. The list and the thread reference are static, shared by every instance and guarded by
 * the class lock.
 */
package com.torreren.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommonSQLiteOpenHelper extends SQLiteOpenHelper {
	/**
	 * Tag used by every log call in the Runnable queue, so the whole lifecycle of a worker thread
	 * can be followed under one filter.
	 */
	private static final String TAG = "updateSqliteThread";
	public static final String DB_NAME = "sdnettv.db";
	/**
	 * Passed to the superclass on every open; when this number is higher than the version stored
	 * in an existing database file, SQLiteOpenHelper calls onUpgrade instead of onCreate.
	 */
	public static final int DB_VERSION = 1;

	/**
	 * The table-name constants are public so other code can use the same names in queries; SQLite
	 * matches table names case-insensitively.
	 */
	public static final String UPDATE_TIME_TABLE_NAME = "UpdateTimeTable";
	public static final String TOP_ADS_TABLE = "TopAdsTable";
	public static final String PROVINCE_TABLE = "provinceTable";
	public static final String CITY_TABLE = "cityTable";
	
	// 在线直播
	public static final String TV_LIST_TABLE_NAME = "OnlineTVTable";
	public static final String AV_LIST_TABLE_NAME = "OnlineAVTable";

	// 电视点播
	public static final String TV_DEMAND_TABLE_NAME_NEW = "TvDemandTable";
	// 推荐
	public static final String TV_DEMAND_TABLE_NAME_REC = "TvDemandRecTable";

	// 音乐
	public static final String MUSIC_TABLE_NAME = "MusicTable";
	// 专题
	public static final String SUBJECT_LIST_TABLE_NAME = "SubjectListTable";
	// 专题详情--视频
	public static final String SUBJECT_VIDEO_TABLE_NAME = "SubjectDetailsVideoTable";
	// 专题 ---音频
	public static final String SUBJECT_AUDIO_TABLE_NAME = "SubjectDetailsAuidoTable";
	// 专题--电子书
	public static final String SUBJECT_BOOK_TABLE_NAME = "SubjectDetailsBookTable";
	// 专题 --微博
	public static final String SUBJECT_MICROBLOG_TABLE_NAME = "SubjectDetailsMicroblogTable";

	/*
	 * 电子书
	 */
	public static final String BOOK_LIST_TABLE_NAME = "BookListTable";

	/*
	 * 微博
	 */
	public static final String MICROBLOG_LIST_TABLE_NEW = "MicroblogListNewTable";
	public static final String MICROBLOG_LIST_TABLE_REC = "MicroblogListRecTable";

/*
 * 评论表 	
 */
	public static final String CUSTOMER_COMMENT_TABLE = "CustomerCommentTable";
    
	public static final String MUSIC_DETAIL_TABLE_NAME = "MusicDetailTable";
	
	public static final String PROGRAM_TYPE = "programType";
	public static final String PROGRAM_TYPE_REC = "programTypeRec";//推荐列表

	
    /**
     * The second argument is passed where SQLiteOpenHelper expects the database name, and a null
     * cursor factory selects default cursors; nothing is opened here, and the file and schema are
     * only created on the first getReadableDatabase or getWritableDatabase call.
     */
    public CommonSQLiteOpenHelper(Context context,String sqliteDirPath) {
        super(context, sqliteDirPath, null, DB_VERSION);
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every fragment starts and ends with spaces so keywords and names never run together;
		// columns are separated by commas and the last column has none, so appending a column
		// means adding a comma to the one before it.
		StringBuilder SQL = new StringBuilder();
		SQL.append(" CREATE TABLE ");
		SQL.append(UPDATE_TIME_TABLE_NAME);
		SQL.append(" ( ");
		SQL.append(" TableName VARCHAR(100), ");
		SQL.append(" WitchLines VARCHAR(300) DEFAULT '', ");
		// An insert that omits UpdateDateTime or totalCount fails with a NOT NULL constraint
		// error.
		SQL.append(" UpdateDateTime TEXT NOT NULL, ");
		SQL.append(" totalCount INTEGER NOT NULL, ");
		// The composite key allows one row per pair of TableName and WitchLines, so the same table
		// name can appear several times with different WitchLines values; a plain insert of an
		// existing pair fails unless a replace conflict strategy is used.
		SQL.append(" PRIMARY KEY(TableName,WitchLines) ");
		SQL.append(" ) ");
		db.execSQL(SQL.toString());

		StringBuilder SQL1 = new StringBuilder();
		SQL1.append(" CREATE TABLE ");
		SQL1.append(TOP_ADS_TABLE);
		SQL1.append(" ( ");
		// INTEGER PRIMARY KEY makes advertisementId the rowid, so inserting an id that already
		// exists fails instead of adding a second row.
		SQL1.append(" advertisementId INTEGER PRIMARY KEY, ");
		SQL1.append(" advName VARCHAR(100) NOT NULL, ");
		SQL1.append(" adveUrl VARCHAR(200) NOT NULL, ");
		SQL1.append(" targetUrl VARCHAR(200) NOT NULL, ");
		SQL1.append(" targetType INTEGER, ");
		SQL1.append(" showTypeLimit INTEGER, ");
		SQL1.append(" positions VARCHAR(100) ");
		SQL1.append(" ) ");
		db.execSQL(SQL1.toString());
		
		
		StringBuilder SQL2 = new StringBuilder();
		SQL2.append(" CREATE TABLE ");
		SQL2.append(TV_LIST_TABLE_NAME);
		SQL2.append(" ( ");
		// This table has no primary key, so inserting the same liveVideoId twice stores two rows
		// rather than replacing the first.
		SQL2.append(" liveVideoId INTEGER , ");
		// VARCHAR(n) only gives the column TEXT affinity in SQLite; the length is not enforced, so
		// longer strings are stored whole.
		SQL2.append(" programName VARCHAR(100) NOT NULL, ");
		SQL2.append(" flagImg VARCHAR(200) NOT NULL, ");
		SQL2.append(" rtsp VARCHAR(200) , ");
		SQL2.append(" showBroadcast VARCHAR(100), ");
		SQL2.append(" nowBroadcast VARCHAR(100), ");
		SQL2.append(" nextBroadcast VARCHAR(100), ");
		SQL2.append(" realName VARCHAR(100), ");
		SQL2.append(" mark VARCHAR(20), ");
		SQL2.append(" popularNum VARCHAR(10), ");
		SQL2.append(" interactiveNum VARCHAR(20) ");
		SQL2.append(" ) ");
		db.execSQL(SQL2.toString());

		// Same layout as the live TV table without the popularNum and interactiveNum columns.
		StringBuilder SQL3 = new StringBuilder();
		SQL3.append(" CREATE TABLE ");
		SQL3.append(AV_LIST_TABLE_NAME);
		SQL3.append(" ( ");
		SQL3.append(" liveVideoId INTEGER , ");
		SQL3.append(" programName VARCHAR(100) NOT NULL, ");
		SQL3.append(" flagImg VARCHAR(200) NOT NULL, ");
		SQL3.append(" rtsp VARCHAR(200) , ");
		SQL3.append(" showBroadcast VARCHAR(100), ");
		SQL3.append(" nowBroadcast VARCHAR(100), ");
		SQL3.append(" nextBroadcast VARCHAR(100), ");
		SQL3.append(" realName VARCHAR(100), ");
		SQL3.append(" mark VARCHAR(20) ");
		SQL3.append(" ) ");
		db.execSQL(SQL3.toString());

		StringBuilder SQL4 = new StringBuilder();
		SQL4.append(" CREATE TABLE ");
		SQL4.append(TV_DEMAND_TABLE_NAME_NEW); // 电视点播---新片
		SQL4.append(" ( ");
		SQL4.append(" videoId INTEGER , ");
		SQL4.append(" videoName VARCHAR(100) NOT NULL, ");
		SQL4.append(" videoImg VARCHAR(200), ");
		// SQLite type names are case-insensitive, so "Integer" gives the same INTEGER affinity as
		// "INTEGER".
		SQL4.append(" channel Integer, ");
		SQL4.append(" programName VARCHAR(100), ");
		SQL4.append(" customerCollectionId Integer,");
		SQL4.append(" realName VARCHAR(100), ");		
		SQL4.append(" playTime VARCHAR(30), ");
		SQL4.append(" mark VARCHAR(30), ");
		SQL4.append(" program Integer ");

		SQL4.append(" ) ");
		db.execSQL(SQL4.toString());

		// Same columns as the new-release table, plus popularNum, interactiveNum and rank.
		StringBuilder SQL5 = new StringBuilder();
		SQL5.append(" CREATE TABLE ");
		SQL5.append(TV_DEMAND_TABLE_NAME_REC); // 电视点播--推荐
		SQL5.append(" ( ");
		SQL5.append(" videoId INTEGER , ");
		SQL5.append(" videoName VARCHAR(100) NOT NULL, ");
		SQL5.append(" videoImg VARCHAR(200), ");
		SQL5.append(" channel Integer, ");
		SQL5.append(" programName VARCHAR(100), ");
		SQL5.append(" customerCollectionId Integer,");
		SQL5.append(" realName VARCHAR(100), ");
		SQL5.append(" playTime VARCHAR(30), ");
		SQL5.append(" mark VARCHAR(30), ");
		SQL5.append(" program Integer, ");
		SQL5.append(" popularNum VARCHAR(10) , ");
		SQL5.append(" interactiveNum VARCHAR(10) , ");
		// rank is stored as text, so ORDER BY rank compares strings: "10" sorts before "9" because
		// '1' is less than '9'.
		SQL5.append(" rank VARCHAR(5)");

		SQL5.append(" ) ");
		db.execSQL(SQL5.toString());

		
		StringBuilder SQL6 = new StringBuilder();
		SQL6.append("CREATE TABLE ");
		SQL6.append(MUSIC_TABLE_NAME); // 音乐专辑列表
		SQL6.append(" ( ");
		// programTypeId is the rowid here, so each album id can appear only once in this table.
		SQL6.append(" programTypeId INTEGER PRIMARY KEY, ");
		SQL6.append(" itemsName VARCHAR(100) NOT NULL, ");
		SQL6.append(" flagImg VARCHAR(200) NOT NULL, ");
		SQL6.append(" playTime VARCHAR(100), ");
		SQL6.append(" programName VARCHAR(100) ");
		SQL6.append(" ) ");
		db.execSQL(SQL6.toString());

		
		StringBuilder SQL7 = new StringBuilder();
		SQL7.append("CREATE TABLE ");
		SQL7.append(SUBJECT_LIST_TABLE_NAME); // 专题表
		SQL7.append(" ( ");
		SQL7.append(" subjectId INTEGER , ");
		SQL7.append(" subjectTypeName VARCHAR(100) NOT NULL, ");
		SQL7.append(" subjectName VARCHAR(100), ");
		SQL7.append(" flagImg VARCHAR(200) ,");
		SQL7.append(" recommendName VARCHAR(200) ,");
		SQL7.append(" mark VARCHAR(100) ");
		SQL7.append(" ) ");
		db.execSQL(SQL7.toString());

		StringBuilder SQL8 = new StringBuilder();
		SQL8.append("CREATE TABLE ");
		SQL8.append(SUBJECT_VIDEO_TABLE_NAME); // 专题视频表
		SQL8.append(" ( ");
		// Unlike the list tables, the subject detail tables key on their ids, so one video, audio
		// or book is stored once per table.
		SQL8.append(" videoId INTEGER PRIMARY KEY, ");
		SQL8.append(" videoName VARCHAR(100) NOT NULL, ");
		SQL8.append(" videoImg VARCHAR(200) NOT NULL, ");
		SQL8.append(" programName VARCHAR(100), ");
		SQL8.append(" contentType VARCHAR(100), ");
		SQL8.append(" customerCollectionId Integer,");
		SQL8.append(" program Integer, ");
		SQL8.append(" channel Integer ,");
		SQL8.append(" mark Integer ");
		SQL8.append(" ) ");
		db.execSQL(SQL8.toString());

		StringBuilder SQL9 = new StringBuilder();
		SQL9.append("CREATE TABLE ");
		SQL9.append(SUBJECT_AUDIO_TABLE_NAME); // 专题音频表
		SQL9.append(" ( ");
		SQL9.append(" audioId INTEGER PRIMARY KEY, ");
		SQL9.append(" audioName VARCHAR(100) NOT NULL, ");
		SQL9.append(" audioImg VARCHAR(200) NOT NULL, ");
		SQL9.append(" sonTypeString VARCHAR(100), ");
		SQL9.append(" contentType VARCHAR(100), ");
		SQL9.append(" customerCollectionId Integer, ");
		SQL9.append(" belongType Integer, ");
		SQL9.append(" sonType Integer ,");
		SQL9.append(" mark VARCHAR(20) ");
		SQL9.append(" ) ");
		db.execSQL(SQL9.toString());

		StringBuilder SQL10 = new StringBuilder();
		SQL10.append("CREATE TABLE ");
		SQL10.append(SUBJECT_BOOK_TABLE_NAME); // 专题电子书表
		SQL10.append(" ( ");
		SQL10.append(" bookId INTEGER PRIMARY KEY, ");
		SQL10.append(" bookName VARCHAR(100) NOT NULL, ");
		SQL10.append(" bookImg VARCHAR(200) NOT NULL, ");
		SQL10.append(" author VARCHAR(100), ");
		SQL10.append(" subtitle VARCHAR(100), ");
		SQL10.append(" customerCollectionId Integer, ");
		SQL10.append(" belongTypeName VARCHAR(20), ");
		SQL10.append(" mark VARCHAR(20) ");
		SQL10.append(" ) ");
		db.execSQL(SQL10.toString());

		StringBuilder SQL11 = new StringBuilder();
		SQL11.append(" CREATE TABLE ");
		SQL11.append(MUSIC_DETAIL_TABLE_NAME); // 音乐专辑详情
		SQL11.append(" ( ");
		SQL11.append(" audioId INTEGER , ");
		SQL11.append(" audioName VARCHAR(100) NOT NULL, ");
		SQL11.append(" customerCollectionId INTEGER, ");
		SQL11.append(" audioUrl VARCHAR(200) , ");
		SQL11.append(" audioImg VARCHAR(200) , ");
		SQL11.append(" audioLong VARCHAR(50) , ");
		SQL11.append(" singer VARCHAR(50), ");
		SQL11.append(" playTime VARCHAR(50), ");
		SQL11.append(" programType VARCHAR(100), ");
		SQL11.append(" sonType INTEGER, ");
		SQL11.append(" sonTypeString VARCHAR(100), ");
		SQL11.append(" realName VARCHAR(100), ");
		SQL11.append(" mark VARCHAR(50), ");
		SQL11.append(" mounth VARCHAR(50) ");
		SQL11.append(" ) ");
		db.execSQL(SQL11.toString());

		StringBuilder SQL12 = new StringBuilder();
		SQL12.append("CREATE TABLE ");
		// programType has no key, so repeated inserts of the same programTypeId accumulate rows.
		SQL12.append(PROGRAM_TYPE); // 部级列表
		SQL12.append(" ( ");
		SQL12.append(" programTypeId INTEGER , ");
		SQL12.append(" itemsName VARCHAR(50) NOT NULL, ");
		SQL12.append(" flagImg VARCHAR(100) , ");
		SQL12.append(" programName VARCHAR(100),");
		SQL12.append(" description VARCHAR(200),");
		SQL12.append(" programId INTEGER , ");
		SQL12.append(" programUrl VARCHAR(100) , ");
		SQL12.append(" playTime VARCHAR(50) ,");
		SQL12.append(" mark VARCHAR(50) ");
		SQL12.append(" ) ");
		db.execSQL(SQL12.toString());
		
		/*
		 * 部级推荐
		 */
		StringBuilder SQL13 = new StringBuilder();
		SQL13.append("CREATE TABLE ");
		SQL13.append(PROGRAM_TYPE_REC); // 部级列表--推荐
		SQL13.append(" ( ");
		SQL13.append(" programTypeId INTEGER , ");
		SQL13.append(" itemsName VARCHAR(50) NOT NULL, ");
		SQL13.append(" flagImg VARCHAR(100) , ");
		SQL13.append(" playTime VARCHAR(20),");
		SQL13.append(" programName VARCHAR(100),");
		SQL13.append(" description VARCHAR(200),");
		SQL13.append(" programId INTEGER , ");
		SQL13.append(" mark VARCHAR(50) , ");
		SQL13.append(" popularNum VARCHAR(10) , ");
		SQL13.append(" interactiveNum VARCHAR(10) , ");
		SQL13.append(" rank VARCHAR(5)");
		SQL13.append(" ) ");
		db.execSQL(SQL13.toString());
		
		StringBuilder SQL14 = new StringBuilder();
		SQL14.append("CREATE TABLE ");
		SQL14.append(BOOK_LIST_TABLE_NAME); // 图书列表
		SQL14.append(" ( ");
		SQL14.append(" bookId INTEGER , ");
		SQL14.append(" bookName VARCHAR(50) NOT NULL, ");
		SQL14.append(" bookImg VARCHAR(200) NOT NULL, ");
		SQL14.append(" subtitle VARCHAR(100), ");
		SQL14.append(" belongType Integer, ");
		SQL14.append(" belongTypeName VARCHAR(50) ,");
		SQL14.append(" author VARCHAR(50), ");
		SQL14.append(" mark VARCHAR(50),");
		SQL14.append(" realName VARCHAR(100),");
		SQL14.append(" temp1 VARCHAR(100)");
		SQL14.append(" ) ");
		db.execSQL(SQL14.toString());
		
		// The variable numbering skips from 14 to 16; only the numbered builders shown here run.
		StringBuilder SQL16 = new StringBuilder();
		SQL16.append("CREATE TABLE ");
		SQL16.append(CUSTOMER_COMMENT_TABLE); // 评论表
		SQL16.append(" ( ");
		// customerCommitId is the rowid, while programId and customerId are stored as text, so
		// lookups by those ids compare strings.
		SQL16.append(" customerCommitId INTEGER PRIMARY KEY , ");
		SQL16.append(" customerName VARCHAR(50), ");
		SQL16.append(" gradeName VARCHAR(50), ");
		SQL16.append(" createTime VARCHAR(30), ");
		SQL16.append(" sex Integer, ");
		SQL16.append(" content VARCHAR(200) ,");
		SQL16.append(" customerId VARCHAR(50), ");
		SQL16.append(" programType VARCHAR(20),");
		SQL16.append(" programId VARCHAR(50), ");
		SQL16.append(" type VARCHAR(50) ");
		SQL16.append(" ) ");
		db.execSQL(SQL16.toString());
		
		StringBuilder SQL17 = new StringBuilder();
		SQL17.append("CREATE TABLE ");
		SQL17.append(MICROBLOG_LIST_TABLE_NEW); // 微博列表--最新
		SQL17.append(" ( ");
		SQL17.append(" microblogId INTEGER , ");
		SQL17.append(" microblogName VARCHAR(50) NOT NULL, ");
		SQL17.append(" microblogType VARCHAR(50) NOT NULL, ");
		SQL17.append(" microblogTypeName VARCHAR(30), ");
		SQL17.append(" flagImgBak VARCHAR(200) ,");
		SQL17.append(" createTime VARCHAR(50), ");
		SQL17.append(" realName VARCHAR(50), ");
		SQL17.append(" mark VARCHAR(20) ");
		SQL17.append(" ) ");
		db.execSQL(SQL17.toString());
		
		
		StringBuilder SQL18 = new StringBuilder();
		SQL18.append("CREATE TABLE ");
		SQL18.append(MICROBLOG_LIST_TABLE_REC); // 微博列表--推荐
		SQL18.append(" ( ");
		SQL18.append(" microblogId INTEGER , ");
		SQL18.append(" microblogName VARCHAR(50) NOT NULL, ");
		SQL18.append(" microblogType VARCHAR(50) NOT NULL, ");
		SQL18.append(" microblogTypeName VARCHAR(30), ");
		SQL18.append(" flagImgBak VARCHAR(200) ,");
		SQL18.append(" createTime VARCHAR(50), ");
		SQL18.append(" realName VARCHAR(50), ");
		SQL18.append(" mark VARCHAR(20), ");
		SQL18.append(" popularNum VARCHAR(10) , ");
		SQL18.append(" interactiveNum VARCHAR(10) , ");
		SQL18.append(" rank VARCHAR(5)");
		SQL18.append(" ) ");
		db.execSQL(SQL18.toString());
		
		
		StringBuilder SQL19 = new StringBuilder();
		SQL19.append("CREATE TABLE ");
		SQL19.append(PROVINCE_TABLE); // 省列表
		SQL19.append(" ( ");
		SQL19.append(" provinceId INTEGER , ");
		SQL19.append(" name VARCHAR(20)");
		SQL19.append(" ) ");
		db.execSQL(SQL19.toString());
		
		
		
		StringBuilder SQL20 = new StringBuilder();
		SQL20.append("CREATE TABLE ");
		SQL20.append(CITY_TABLE); // 市列表
		SQL20.append(" ( ");
		SQL20.append(" cityId INTEGER , ");
		// provinceId links a city to a row of provinceTable only by equal values; no foreign key
		// is declared, so SQLite does not check that the province exists.
		SQL20.append(" provinceId INTEGER , ");
		SQL20.append(" cityName VARCHAR(20)");
		SQL20.append(" ) ");
		db.execSQL(SQL20.toString());
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Called by SQLiteOpenHelper only when DB_VERSION is higher than the stored version, and
		// it reruns the same CREATE TABLE statements as onCreate.
		onCreate(db);
	}
	
	/**
	 * The synchronized wrapper makes each single get, add, remove and isEmpty call atomic; the
	 * worker's sequence of several calls is ordered by the class lock in hasNext instead.
	 */
	private static List<Runnable> runnablesList = Collections.synchronizedList(new ArrayList<Runnable>());//需要执行的Runnable列表
	/**
	 * Static, so one worker serves every helper instance; it is only read or written inside the
	 * two static synchronized methods, which share the class lock.
	 */
	private static Thread updateSqliteThread = null;//用于更新 Sqlite 的线程。，如果为null，说明不需要工作
	
	/**
	 * 将执行对 SQLite 数据表操作的 Runnable 添加到 执行列表中
	 * 在这个方法中将自动启动 updateSqliteThread
	 * @param runnable
	 */
	public static synchronized void addRunnableToupdateSqliteByThread(Runnable runnable) {
		Log.i(TAG, "添加Runnable");
		// New work goes to the tail and the worker always takes the head, so Runnables run in the
		// order they were added.
		runnablesList.add(runnable);
		// A null reference means no worker is running, or the worker has already decided in
		// hasNext to stop; either way a new one is needed.
		if (updateSqliteThread==null) {
			updateSqliteThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "updateSqliteThread 开始执行");
					// hasNext takes the class lock on every pass, so deciding to stop and clearing
					// the reference happen together with respect to any concurrent add.
					while (hasNext()) {
						Log.i(TAG, "开始执行runnable");
						// The head is read but not yet removed; it stays first in the list while
						// it runs.
						Runnable runnable = runnablesList.get(0);
						// Runs on the worker thread outside the class lock, so other threads can
						// keep adding while a long Runnable executes, but queued Runnables never
						// run at the same time as each other.
						runnable.run();
						Log.i(TAG, "runnable执行完毕，从list移除");
						// The finished Runnable is removed only after run() returns normally.
						runnablesList.remove(0);
					}
					Log.i(TAG, "runnablesList执行完毕，销毁updateSqliteThread");
				}
			});
			// The thread is started while the class lock is still held, so its first hasNext call
			// waits until this add has returned.
			updateSqliteThread.start();//启动线程
		} else {
			Log.i(TAG, "updateSqliteThread已经启动。");
		}
	}

	/** 列表空了就在添加用的同一把锁里销毁 updateSqliteThread，这样新添加的 Runnable 总有线程执行 */
	private static synchronized boolean hasNext() {
		// Worked race after the last item is removed: if an add takes the lock first, it appends
		// and sees a non-null thread, and this check then finds the list non-empty and continues;
		// if this check runs first, it clears the reference and returns false, and the add then
		// starts a new thread.
		if (runnablesList.isEmpty()) {
			// Clearing the reference inside the lock is what lets the next add start a new worker;
			// the exiting thread then finishes its run method and ends.
			updateSqliteThread = null;
			return false;
		}
		return true;
	}
}
