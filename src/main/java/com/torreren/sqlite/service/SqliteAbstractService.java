/*
 * Maps table rows to and from plain Java objects through reflection. Inserts copy an object's
 * field values into ContentValues. Queries create the class with its no-arg constructor and set
 * each field from the column's text. Every public method builds a new CommonSQLiteOpenHelper on
 * the same database file, works inside synchronized(this), and closes its handle on the normal
 * path. Condition arrays become " AND col=? " fragments after a neutral 1=1, with the values bound
 * as arguments. UpdateTimeTable stores a last-update time and total count per table name plus the
 * joined condition values from getWhere; updateTimeTable writes it and the two search methods read
 * it. Most errors are logged and turned into 0, null, an empty list or a default value instead of
 * being thrown.
 */
package com.torreren.sqlite.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torreren.sqlite.CommonSQLiteOpenHelper;
import com.torreren.utils.DebugLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * T is the object type the rows are read into or written from. Its field names must match column
 * names exactly, because both directions look fields up by column name.
 */
public class SqliteAbstractService<T> implements ISqliteBaseService<T> {

    /**
     * Only used to build a new CommonSQLiteOpenHelper on each call, so no database handle lives
     * beyond a single method call.
     */
    protected Context context;

    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name and not under
     * this one.
     */
    public String TAG = getClass().getSimpleName();

    /**
     * Only stores the context. No database is opened until a method runs.
     */
    public SqliteAbstractService(Context context) {
        this.context = context;
    }

    /**
     * Counts the rows that meet every equality condition by running SELECT * and reading the
     * cursor's row count. Example: conditionColumns {"type","id"} with values {"3","7"} builds "
     * SELECT * FROM t WHERE 1=1  AND type=?  AND id=? " with args {"3","7"}. A null
     * conditionColumns counts every row in the table.
     */
    @Override
    public int searchCount(String tableName, String[] conditionColumns, String[] conditionColumnValues) {
        try {
            // The lock is this service instance, so calls are serialized only against other calls
            // on the same object, not against other service instances using the same file.
            synchronized (this) {
                if (conditionColumns != null) {
                    // When the value array is missing or has a different length, the method
                    // returns 0 before touching the database. This way placeholders and arguments
                    // always pair up one to one.
                    if (conditionColumnValues == null || conditionColumns.length != conditionColumnValues.length) {
                    	DebugLog.printError(TAG, "字段个数和参数个数不匹配!");
                    	return 0;
                    }
                }

                StringBuilder SQL = new StringBuilder();
                SQL.append(" SELECT * FROM ");
                SQL.append(tableName);
                // The always-true 1=1 lets each condition be appended uniformly as " AND col=? "
                // without tracking whether it is the first one.
                SQL.append(" WHERE 1=1 ");
                String[] selectionArgs = null;
                // With no conditions, selectionArgs stays null, which rawQuery accepts for a
                // statement with no placeholders.
                if (conditionColumns != null && conditionColumnValues != null) {
                    selectionArgs = new String[conditionColumns.length];
                    for (int j = 0; j < conditionColumns.length; j++) {
                        SQL.append(" AND ");
                        SQL.append(conditionColumns[j]);
                        SQL.append("=? ");
                        // Values are bound as arguments, not concatenated, so each value is
                        // compared as text by equality.
                        selectionArgs[j] = String.valueOf(conditionColumnValues[j]);
                    }
                }

                int count = 0;
                try {
                    // A new helper is made on each call. The handle it returns is closed below
                    // once the count is read.
                    CommonSQLiteOpenHelper util = new CommonSQLiteOpenHelper(context, "sdnettv.db");
                    final SQLiteDatabase readableDB = util.getReadableDatabase();
                    Cursor c = readableDB.rawQuery(SQL.toString(), selectionArgs);
                    if (c != null) {
                        // The count is read before the cursor is closed, because it cannot be read
                        // afterwards.
                        count = c.getCount();
                        c.close();
                    }
                    readableDB.close();
                } catch (Exception e) {
                    DebugLog.printError(TAG, "执行SQL：" + SQL + "报错。");
                }
                return count;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * 查询指定分页范围内符合条件的行数
     *
     * @param tableName
     * @param conditionColumns
     * @param conditionColumnValues
     * @return
     */
    @Override
    public int searchCountByPage(String tableName, String[] conditionColumns, String[] conditionColumnValues,
                                 int beginNum, int step) {
        // Same query as searchCount, with a LIMIT offset,count window appended, so the result is
        // the size of that page rather than the total. Example: 25 matching rows with beginNum 20
        // and step 10 give "limit 20,10", which skips 20 rows and returns 5.
        try {
            synchronized (this) {
                if (conditionColumns != null) {
                    if (conditionColumnValues == null || conditionColumns.length != conditionColumnValues.length) {
                    	DebugLog.printError(TAG, "字段个数和参数个数不匹配!");
                    	return 0;
                    }
                }

                StringBuilder SQL = new StringBuilder();
                SQL.append(" SELECT * FROM ");
                SQL.append(tableName);
                SQL.append(" WHERE 1=1 ");
                String[] selectionArgs = null;
                if (conditionColumns != null && conditionColumnValues != null) {
                    selectionArgs = new String[conditionColumns.length];
                    for (int j = 0; j < conditionColumns.length; j++) {
                        SQL.append(" AND ");
                        SQL.append(conditionColumns[j]);
                        SQL.append("=? ");
                        selectionArgs[j] = String.valueOf(conditionColumnValues[j]);
                    }
                }
                // LIMIT has to come after every WHERE fragment, so it is appended last. The two
                // ints are written straight into the SQL text.
                SQL.append(" limit " + beginNum + "," + step);

                int count = 0;
                try {
                    CommonSQLiteOpenHelper util = new CommonSQLiteOpenHelper(context, "sdnettv.db");
                    final SQLiteDatabase readableDB = util.getReadableDatabase();
                    Cursor c = readableDB.rawQuery(SQL.toString(), selectionArgs);
                    if (c != null) {
                        count = c.getCount();
                        c.close();
                    }
                    readableDB.close();
                } catch (Exception e) {
                    DebugLog.printError(TAG, "执行SQL：" + SQL + "报错。");
                }
                return count;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Inserts each list item as a row and returns how many items were processed. When columns is
     * given, exactly those fields are copied. When it is null, every declared field of the item
     * that also exists as a column is copied. Each row is inserted on its own, with no surrounding
     * transaction.
     */
    @Override
    public int insertList(String tableName, String[] columns, Class<T> pojoObj, List<T> dataList) {
        // count is both the running row index used in logs and the return value. The outer catch
        // resets it to 0.
        int count = 0;
        try {
            synchronized (this) {
                CommonSQLiteOpenHelper util = new CommonSQLiteOpenHelper(context, "sdnettv.db");
                // A null or empty table name returns 0 before any database is opened.
                if (tableName == null || "".equals(tableName)) {
                    // The exception is thrown and caught at once only to build the logged message;
                    // nothing reaches the caller.
                    try {
                        throw new Exception("表名不合法");
                    } catch (Exception e) {
                        DebugLog.printError(TAG, "插入数据异常" + e.getMessage());
                        return 0;
                    }
                }
                // A null list returns 0. An empty list passes this check but fails at
                // dataList.get(0) below; that IndexOutOfBoundsException reaches the outer catch,
                // so the result is also 0.
                if (dataList == null) {
                    try {
                        throw new Exception("参数不合法:要插入的数据list为null!");
                    } catch (Exception e) {
                        DebugLog.printError(TAG, "插入数据异常" + e.getMessage());
                        return 0;
                    }
                }
                // Explicit columns are checked against the table's real columns on a short-lived
                // read handle before any row is written. A single unknown column rejects the whole
                // batch with 0.
                if (columns != null) {
                    SQLiteDatabase tempDb = null;
                    try{
                        tempDb = util.getReadableDatabase();
                    }catch(Exception ex){
                        DebugLog.printError(TAG, "插入数据异常" + ex.getMessage());
                        return 0;
                    }
                    if (tempDb == null) {
                        return 0;
                    }
                    // Names are trimmed for the existence check, but the untrimmed names are used
                    // later as ContentValues keys and field names.
                    for (int i = 0; i < columns.length; i++) {
                        if (!isFieldExistInTable(tempDb, tableName, columns[i].trim())) {
                            try {
                                throw new Exception("参数不合法:列" + columns[i] + "不存于表" + tableName + "中!");

                            } catch (Exception e) {
                                DebugLog.printError(TAG, "插入数据异常" + e.getMessage());
                                tempDb.close();
                                return 0;
                            }
                        }
                    }
                    // The class is required only on this explicit-columns path. It is compared
                    // against the first item's class below.
                    if (pojoObj == null) {
                        try {
                            throw new Exception("参数不合法:必须要指定要插入数据的pojo类型!");
                        } catch (Exception e) {
                            DebugLog.printError(TAG, "插入数据异常" + e.getMessage());
                            tempDb.close();
                            return 0;
                        }
                    }

                    // The read handle exists only for the column check and is closed before the
                    // write handle is opened.
                    if (tempDb != null) {
                        try {
                            tempDb.close();
                        } catch (Exception e) {
                            DebugLog.printError(TAG, "关闭数据库异常" + e.getMessage() + "," + e.toString());
                        }
                    }
                    tempDb.close();
                }
                // Only the first element is checked, and by exact class, so an instance of a
                // subclass at index 0 is rejected even though it would be a T.
                if (dataList.get(0).getClass() != pojoObj) {
                    try {
                        throw new Exception("类型不匹配:List中的项不是" + pojoObj.getName() + "类型的");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }

                }
                // If no writable handle can be opened, the method returns 0 and nothing is
                // inserted.
                SQLiteDatabase db = null;
                try {
                    db = util.getWritableDatabase();
                } catch (Exception e) {
                    return 0;
                }
                if (db != null) {
                    // Each item gets a new ContentValues, so values never carry over from one row
                    // to the next.
                    for (T item : dataList) {
                        DebugLog.printInfor(TAG, "第" + (count + 1) + "行构建插入数据开始.................");
                        ContentValues cv = new ContentValues();
                        Object obj = null;
                        // Explicit path: each column name is looked up as a field declared
                        // directly on the item's runtime class. Inherited fields are not found and
                        // come back as null.
                        if (columns != null) {
                            for (int i = 0; i < columns.length; i++) {
                                obj = getValueFromObject(item, columns[i]);
                                // A null value, or a field that is not found, leaves the key out
                                // of cv entirely. The inserted row then gets that column's
                                // default.
                                if (obj == null) {
                                    DebugLog.printError(TAG, "没有从pojo对象里取得列名：" + columns[i] + "对应的字段值,带设为null!");
                                } else {

                                    // Field.get boxes primitive fields, so an int field arrives
                                    // here as Integer. Values of any type not listed, such as
                                    // Short or byte[], are left out of cv without a log line.
                                    if (obj instanceof Integer) {
                                        cv.put(columns[i], (Integer) obj);
                                    } else if (obj instanceof String) {
                                        cv.put(columns[i], (String) obj);
                                    } else if (obj instanceof Float) {
                                        cv.put(columns[i], (Float) obj);

                                    } else if (obj instanceof Double) {
                                        cv.put(columns[i], (Double) obj);
                                    } else if (obj instanceof Boolean) {
                                        cv.put(columns[i], (Boolean) obj);
                                    } else if (obj instanceof Long) {
                                        cv.put(columns[i], (Long) obj);
                                    }
                                }

                            }
                        } else {
                            // Reflection path: only fields declared on the item's own class are
                            // considered. Each one is checked against the table with a query, once
                            // per field for every item.
                            Field[] fields = item.getClass().getDeclaredFields();
                            for (int i = 0; i < fields.length; i++) {

                                // 判断数据表中是否存在这个字段，存在才提取字段值设置到cv对象中
                                String fieldName = fields[i].getName();
                                // Fields with no matching column, for example helper fields of the
                                // model, are skipped rather than failing the insert.
                                if (!isFieldExistInTable(db, tableName, fieldName)) {
                                    DebugLog.printError(TAG, pojoObj.getName() + "对象中的" + fieldName + "字段在数据表" + tableName + "中不存在，不插入数据表");
                                    continue;
                                }
                                obj = getValueFromObject(item, fieldName);// 这里很关键 fields[i].getName()
                                // 是model对象的属性名称，同时也必须是数据库表中的字段名称，否则无法插入
                                if (obj == null) {
                                    DebugLog.printError(TAG, "没有从pojo对象里取得：" + fields[i].getName() + "对应的字段值,代替设为null放到数据表!");
                                } else {
                                    if (obj instanceof Integer) {
                                        cv.put(fieldName, (Integer) obj);
                                    } else if (obj instanceof String) {
                                        cv.put(fieldName, (String) obj);
                                    } else if (obj instanceof Float) {
                                        cv.put(fieldName, (Float) obj);

                                    } else if (obj instanceof Double) {
                                        cv.put(fieldName, (Double) obj);
                                    } else if (obj instanceof Boolean) {
                                        cv.put(fieldName, (Boolean) obj);
                                    } else if (obj instanceof Long) {
                                        cv.put(fieldName, (Long) obj);
                                    }
                                }
                            }
                        }
                        // SQLiteDatabase.insert returns the new row id, or -1 when the insert
                        // fails. Either way the loop goes on to the next item.
                        long lin = db.insert(tableName, null, cv);
                        if (lin != -1) {
                            // These two messages print the zero-based count, while the start
                            // message above prints count + 1 for the same row.
                            DebugLog.printInfor(TAG, "第" + count + "行数据插入成功");
                        } else {
                            DebugLog.printInfor(TAG, "第" + count + "行数据插入失败");
                        }
                        // count grows whether or not the insert succeeded, so the result counts
                        // attempts, not inserted rows.
                        count++;
                    }
                    if (db != null) {
                        db.close();
                    }
                }
            }
        } catch (Exception ex) {
            // On a runtime failure the method reports 0. Rows inserted before the failure remain
            // in the table because no transaction wraps the loop.
            DebugLog.printError(TAG, "插入数据失败" + ex.getMessage());
            count = 0;
        }
        return count;

    }

    /**
     * 判断数据表中是否存在指定的列
     *
     * @param tablename
     * @param fieldName
     * @return
     */
    private boolean isFieldExistInTable(SQLiteDatabase db, String tablename, String fieldName) {
        // Returns false when any argument is null or the query fails, for example because the
        // table does not exist.
        boolean result = false;
        if (db != null && tablename != null && fieldName != null) {
            try {
                // The condition 1<>1 is never true, so no rows are read, yet the cursor still
                // carries the table's full column list.
                Cursor c = db.rawQuery("Select * from " + tablename + " WHERE 1<>1 ", null);
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // The comparison is String.equals, so it is case-sensitive: a field "Name"
                    // does not match a column "name".
                    if (c.getColumnName(i).equals(fieldName.trim())) {
                        result = true;
                        c.close();
                        return result;
                    }
                }
                c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 取得数据表的所有列名
     *
     * @param util
     * @param tablename
     * @return
     */
    private String[] getAllColumnNames(CommonSQLiteOpenHelper util, String tablename) {
        // Returns null when util is null, and an empty array when the query fails, so callers that
        // loop over the result simply do nothing on failure.
        String[] temp = null;
        if (util != null) {
            try {
                SQLiteDatabase db = util.getReadableDatabase();
                // The same zero-row query as isFieldExistInTable, used here to read every column
                // name in table order.
                Cursor c = db.rawQuery("Select * from " + tablename + " WHERE 1<>1 ", null);
                temp = new String[c.getColumnCount()];
                for (int i = 0; i < c.getColumnCount(); i++) {
                    temp[i] = c.getColumnName(i);
                }
                c.close();
                db.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                temp = new String[0];
            }
        }
        return temp;

    }

    /**
     * Reads a field declared directly on the object's runtime class, after trimming the name. It
     * returns null both when the field is missing and when its value is null, so callers cannot
     * tell the two apart.
     */
    private Object getValueFromObject(Object obj, String fiedName) {
        // 取出对象中指定字段的值
        Class<? extends Object> clazz = obj.getClass();
        try {
            Field field;

            field = clazz.getDeclaredField(fiedName.trim());
            // setAccessible(true) lets private model fields be read. Access is switched back off
            // once the value has been taken.
            field.setAccessible(true);
            Object o = field.get(obj);
            field.setAccessible(false);
            return o;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 按字段类型把字符串值转换后设置到对象的字段中
     *
     * @see #searchList(String,String[],String[],String[],int,int,Class
     *      <T>)
     * @param obj
     *            设置值的对象
     * @param fieldName
     *            要设置值对象的属性名
     * @param fieldValue
     *            被设置的值
     * @return 是否设置成功
     */
    private boolean setValueToObject(Object obj, String fieldName, String fieldValue) {
        // Converts the string by the field's declared type name, accepting both the primitive and
        // the boxed form. Example: an int field age with "42" goes through Integer.parseInt and is
        // set to 42. Boolean.parseBoolean gives true only for "true" in any case, so a stored "1"
        // becomes false. Fields of types not listed are left unchanged.
        boolean result = false;
        if (obj == null || fieldName == null) {
            return result;
        }
        // A null value never reaches the parsers, so the field keeps whatever the constructor set.
        if (fieldValue == null) {
            DebugLog.printError(TAG, "没有为对象" + obj.getClass().getName() + "的" + fieldName + "字段赋值,因为要赋的值为null");
            return result;
        }
        try {
            Field field = obj.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);

            String type = field.getType().getName();

            if ("java.lang.String".equals(type)) {
                // Only strings are trimmed. The number parsers get the raw text, so " 42" raises
                // NumberFormatException and the method returns false.
                field.set(obj, fieldValue.trim());
            } else if ("java.lang.Integer".equals(type) || "int".equals(type)) {
                field.set(obj, Integer.parseInt(fieldValue));
            } else if ("java.lang.Float".equals(type) || "float".equals(type)) {
                field.set(obj, Float.parseFloat(fieldValue));
            } else if ("java.lang.Double".equals(type) || "double".equals(type)) {
                field.set(obj, Double.parseDouble(fieldValue));
            } else if ("java.lang.Boolean".equals(type) || "boolean".equals(type)) {
                field.set(obj, Boolean.parseBoolean(fieldValue));
            } else if ("java.lang.Long".equals(type) || "long".equals(type)) {
                field.set(obj, Long.parseLong(fieldValue));
            }
            result = true;
            return result;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return result;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return result;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return result;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Runs a paged SELECT and maps each row into a new instance of pojoObj. A validation failure
     * or an instantiation failure returns null. An unexpected exception returns an empty list.
     * Success returns the list, which may be empty.
     */
    @Override
    public List<T> searchList(String tableName, String[] columns, String[] conditionColumns,
                              String[] conditionColumnValues, int beginIndex, int step, Class<T> pojoObj) {
        try {
            synchronized (this) {
                List<T> list = new ArrayList<T>();
                CommonSQLiteOpenHelper util = new CommonSQLiteOpenHelper(context, "sdnettv.db");

                // Every requested column must exist in the table. Otherwise the method returns
                // null before querying.
                if (columns != null) {
                    SQLiteDatabase tempDb = util.getReadableDatabase();
                    for (int i = 0; i < columns.length; i++) {
                        if (!isFieldExistInTable(tempDb, tableName, columns[i].trim())) {
                            try {
                                throw new Exception("参数不合法:列" + columns[i] + "不存于表" + tableName + "中!");

                            } catch (Exception e) {
                                e.printStackTrace();
                                tempDb.close();
                                return null;
                            }
                        }
                    }

                    if (tempDb != null) {
                        tempDb.close();
                    }
                }
                // Mismatched condition arrays return null, unlike the count methods, which return
                // 0.
                if (conditionColumns != null) {
                    if (conditionColumnValues == null || conditionColumns.length != conditionColumnValues.length) {
                        try {
                            throw new Exception("条件列名和条件列值参数个数不匹配!");
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }

                DebugLog.printInfor(TAG, "查询表" + tableName + "数据开始...");
                // Here SQL holds only the " AND col=? " fragments. query() receives them after "
                // 1=1 " as its selection.
                StringBuilder SQL = new StringBuilder();
                String[] selectionArgs = null;
                if (conditionColumns != null) {
                    selectionArgs = new String[conditionColumns.length];
                    for (int i = 0; i < conditionColumns.length; i++) {
                        SQL.append(" AND ");
                        SQL.append(conditionColumns[i]);
                        SQL.append("=? ");
                        selectionArgs[i] = String.valueOf(conditionColumnValues[i]);
                    }
                }
                SQLiteDatabase db = util.getReadableDatabase();

                // The limit argument "beginIndex,step" is used as LIMIT offset,count. Example:
                // beginIndex 0 and step 20 give "0,20", the first 20 rows. A null columns array
                // selects every column.
                Cursor c = db.query(tableName, columns, " 1=1 " + SQL.toString(), selectionArgs, null, null, null,
                        String.valueOf(beginIndex) + "," + String.valueOf(step));

                T item = null;
                int tempCount = 0;
                DebugLog.printInfor(TAG, "共查询出:" + c.getCount() + "条数据");
                // newInstance needs an accessible no-arg constructor. If it fails, the handle is
                // closed and the method returns null, discarding rows already mapped.
                while (c.moveToNext()) {

                    try {
                        item = pojoObj.newInstance();
                        if (columns != null) {

                            for (int i = 0; i < columns.length; i++) {
                                // getString reads any column as text, so numbers come back as
                                // strings and setValueToObject parses them again. A SQL NULL gives
                                // null and the field keeps its default.
                                String ret = c.getString(c.getColumnIndex(columns[i]));
                                if (ret == null) {
                                    DebugLog.printError(TAG, "没有将列      " + columns[i] + "      赋值到pojo对象,因为数据库中该列的值为null!");
                                } else {
                                    if (!setValueToObject(item, columns[i], ret)) {
                                        DebugLog.printError(TAG, "将列" + columns[i] + "赋值到pojo对象失败,该pojo对象中不存在字段:" + columns[i]);
                                    }
                                }

                            }
                        } else {
                            // The column names are fetched again for every row, which costs one
                            // extra zero-row query per row.
                            String[] columnNames = getAllColumnNames(util, tableName);
                            for (int i = 0; i < columnNames.length; i++) {
                                String ret = c.getString(c.getColumnIndex(columnNames[i]));
                                if (ret == null) {
                                    DebugLog.printError(TAG, "没有将列      " + columnNames[i] + "      赋值到pojo对象,因为数据库中该列的值为null!");
                                } else {
                                    if (!setValueToObject(item, columnNames[i], ret)) {
                                        DebugLog.printError(TAG, "将列      " + columnNames[i] + "     赋值到pojo对象失败,该pojo对象中不存在字段:" + columnNames[i]);
                                    }
                                }

                            }
                        }
                        // The item is added even when some of its columns could not be set. Those
                        // fields simply keep their default values.
                        list.add(item);
                        tempCount++;
                        DebugLog.printInfor(TAG, "第" + tempCount + "行数据赋值到pojo对象" + pojoObj.getName() + "完毕");

                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        db.close();
                        return null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        db.close();
                        return null;
                    }

                }
                if (c != null) {
                    c.close();
                }
                db.close();
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only through the outer catch. The normal and validation paths return inside the
        // synchronized block.
        return new ArrayList<T>();
    }

    /**
     * Same as the other searchList, plus ordering. orderByColumns[i] is paired with the direction
     * text orederByColumnValues[i], and the pairs are joined into the ORDER BY clause.
     */
    @Override
    public List<T> searchList(String tableName, String[] columns, String[] conditionColumns,
                              String[] conditionColumnValues, String[] orderByColumns, String[] orederByColumnValues,
                              int beginIndex, int step, Class<T> pojoObj) {
        try {
            synchronized (this) {
                List<T> list = new ArrayList<T>();
                CommonSQLiteOpenHelper util = new CommonSQLiteOpenHelper(context, "sdnettv.db");
                if (columns != null) {
                    SQLiteDatabase tempDb = util.getReadableDatabase();
                    for (int i = 0; i < columns.length; i++) {
                        if (!isFieldExistInTable(tempDb, tableName, columns[i].trim())) {
                            try {
                                throw new Exception("参数不合法:列" + columns[i] + "不存于表" + tableName + "中!");

                            } catch (Exception e) {
                                e.printStackTrace();
                                tempDb.close();
                                return null;
                            }
                        }
                    }
                    if (tempDb != null) {
                        tempDb.close();
                    }

                }
                if (conditionColumns != null) {
                    if (conditionColumnValues == null || conditionColumns.length != conditionColumnValues.length) {
                        try {
                            throw new Exception("条件列名和条件列值参数个数不匹配!");
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
                // Goes on when both ordering arrays have the same length, or when the direction
                // array is null. If both are null, the query has no ORDER BY. Otherwise the else
                // branch returns null.
                if (orederByColumnValues == null || orderByColumns.length == orederByColumnValues.length) {
                    DebugLog.printInfor(TAG, "查询表" + tableName + "数据开始...");
                    StringBuilder SQL = new StringBuilder();
                    String[] selectionArgs = null;
                    if (conditionColumns != null) {
                        selectionArgs = new String[conditionColumns.length];
                        for (int i = 0; i < conditionColumns.length; i++) {
                            SQL.append(" AND ");
                            SQL.append(conditionColumns[i]);
                            SQL.append("=? ");
                            selectionArgs[i] = String.valueOf(conditionColumnValues[i]);
                        }
                    }
                    // Example: columns {"time","id"} with directions {"DESC","ASC"} build "time
                    // DESC,id ASC,". The single trailing comma is then cut off to give "time
                    // DESC,id ASC".
                    StringBuilder order = new StringBuilder();
                    if (null != orderByColumns && orderByColumns.length != 0) {
                        for (int i = 0; i < orderByColumns.length; i++) {
                            order.append(orderByColumns[i]);
                            order.append(" " + orederByColumnValues[i]);
                            order.append(",");
                        }
                    }
                    SQLiteDatabase db = util.getReadableDatabase();
                    // 先将order末尾的","去掉,没有排序列时不排序
                    String orderBy = order.length() == 0 ? null
                            : order.toString().trim().substring(0, order.length() - 1);
                    // Ordering is applied before the LIMIT window, so the page is taken from the
                    // sorted result.
                    Cursor c = db.query(tableName, columns, " 1=1 " + SQL.toString(), selectionArgs, null, null,
                            orderBy, String.valueOf(beginIndex) + "," + String.valueOf(step));

                    T item = null;
                    int tempCount = 0;
                    DebugLog.printInfor(TAG, "共查询出:" + c.getCount() + "条数据");
                    while (c.moveToNext()) {
                        // The counter is raised before mapping here, so the log lines number rows
                        // from 1.
                        tempCount++;
                        DebugLog.printInfor(TAG, "开始将第" + tempCount + "行数据赋值到pojo对象" + pojoObj.getName() + "中去.......");
                        try {
                            item = pojoObj.newInstance();

                            if (columns != null) {

                                for (int i = 0; i < columns.length; i++) {
                                    String ret = c.getString(c.getColumnIndex(columns[i]));
                                    if (ret == null) {
                                        DebugLog.printError(TAG, "没有将列      " + columns[i] + "      赋值到pojo对象,因为数据库中该列的值为null!");
                                    } else {
                                        if (!setValueToObject(item, columns[i], ret)) {
                                            DebugLog.printError(TAG, "将列" + columns[i] + "赋值到pojo对象失败,该pojo对象中不存在字段:" + columns[i]);
                                        } else {
                                            DebugLog.printInfor(TAG, "成功将列      " + columns[i] + "=" + ret + "     设置到pojo对象中");
                                        }
                                    }

                                }
                            } else {
                                String[] columnNames = getAllColumnNames(util, tableName);
                                for (int i = 0; i < columnNames.length; i++) {
                                    String ret = c.getString(c.getColumnIndex(columnNames[i]));
                                    if (ret == null) {
                                        DebugLog.printError(TAG, "没有将列      " + columnNames[i] + "      赋值到pojo对象,因为数据库中该列的值为null!");
                                    } else {
                                        if (!setValueToObject(item, columnNames[i], ret)) {
                                            DebugLog.printError(TAG, "将列      " + columnNames[i] + "     赋值到pojo对象失败,该pojo对象中不存在字段:" + columnNames[i]);
                                        } else {
                                            DebugLog.printInfor(TAG, "成功将列       " + columnNames[i] + "=" + ret + "      设置到pojo对象中");
                                        }
                                    }

                                }
                            }
                            list.add(item);
                            DebugLog.printInfor(TAG, "第" + tempCount + "行数据赋值到pojo对象" + pojoObj.getName() + "完毕");
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                            db.close();
                            return null;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            db.close();
                            return null;
                        }
                    }
                    if (c != null) {
                        c.close();
                    }
                    db.close();
                    return list;
                } else {
                    try {
                        throw new Exception("排序列名和排序列值参数个数不匹配!");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    /**
     * 根据条件语句删除符合条件的数据
     *
     * @param tableName
     *            表名
     * @param conditionColumns
     *            条件字段名
     * @param conditionColumnValues
     *            条件字段值
     */
    @Override
    public void deleteTableData(String tableName, String[] conditionColumns, String[] conditionColumnValues) {
        // Deletes the rows that match every equality condition. A null conditionColumns deletes
        // every row in the table. There is no length check: a null or shorter value array throws
        // inside the loop before execSQL, the outer catch swallows it, and nothing is deleted.
        try {
            synchronized (this) {
                CommonSQLiteOpenHelper helper = new CommonSQLiteOpenHelper(context, "sdnettv.db");
                SQLiteDatabase db = null;
                try {
                    db = helper.getWritableDatabase();
                } catch (Exception e) {
                    // If no writable handle can be opened, the method returns quietly with nothing
                    // deleted.
                    return;
                }
                if (db != null) {

                    StringBuilder SQL = new StringBuilder();
                    SQL.append(" DELETE FROM ");
                    SQL.append(tableName);
                    SQL.append(" WHERE 1=1 ");
                    Object[] bindArgs = null;
                    if (conditionColumns != null) {
                        bindArgs = new Object[conditionColumns.length];
                        for (int i = 0; i < conditionColumns.length; i++) {
                            SQL.append(" AND ");
                            SQL.append(conditionColumns[i]);
                            SQL.append("=? ");
                            bindArgs[i] = String.valueOf(conditionColumnValues[i]);
                        }
                    }

                    // getWhere is used only to pick the log message. It is empty when there are no
                    // conditions.
                    if (!getWhere(conditionColumns, conditionColumnValues).equals("")) {
                        DebugLog.printInfor(TAG, "删除" + tableName + "表中过滤条件为" + SQL.toString() + "的行");
                    } else {
                        DebugLog.printInfor(TAG, "删除" + tableName + "表中所有的数据!");
                    }
                    // With no conditions there are no placeholders, so execSQL is called without
                    // bind arguments.
                    if (bindArgs == null) {
                        db.execSQL(SQL.toString());
                    } else {
                        db.execSQL(SQL.toString(), bindArgs);
                    }
                    db.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 更新条件语句相关行对应的时间表的更新时间和总条数
     *
     * @param tableName
     *            行所在的表名
     * @param conditionColumns
     *            过滤条件的字段
     * @param conditionColumnValues
     *            过滤条件的字段值
     * @param updateTime
     *            更新时间
     * @param totalCount
     *            总条数
     */
    @Override
    public void updateTimeTable(String tableName, String[] conditionColumns, String[] conditionColumnValues,
                                String updateTime, int totalCount) {
        // Inserts or updates the bookkeeping row in UpdateTimeTable keyed by TableName and
        // WitchLines, where WitchLines is getWhere's joined condition values. Example: table
        // "news" with values {"3","1"} gives WitchLines "31". Mismatched condition arrays return
        // at once and nothing is written.
        try {
            synchronized (this) {
                if (conditionColumns != null) {
                    if (conditionColumnValues == null || conditionColumns.length != conditionColumnValues.length) {
                        try {
                            throw new Exception("字段个数和参数个数不匹配!");
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
                Cursor c = null;
                CommonSQLiteOpenHelper util = new CommonSQLiteOpenHelper(context, "sdnettv.db");
                SQLiteDatabase db = util.getWritableDatabase();
                // 组装查询语句
                String sql = "SELECT UpdateDateTime FROM UpdateTimeTable WHERE TableName=? ";
                String[] selectionArgs = {String.valueOf(tableName)};
                // Without conditions the lookup matches any row of the table, whatever its
                // WitchLines. With conditions it matches only the row with the joined key.
                if (conditionColumns != null) {
                    sql += " AND WitchLines=? ";
                    selectionArgs = new String[]{String.valueOf(tableName),
                            getWhere(conditionColumns, conditionColumnValues)};
                }
                // 查询
                try {
                    db.close();
                    db = util.getWritableDatabase();
                    if (db.isOpen()) {
                        c = db.rawQuery(sql, selectionArgs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // When no row is found, or the query failed and c is still null, a new row is
                // inserted. Its WitchLines is getWhere's result, which is the empty string when
                // there are no conditions.
                if (c == null || (c != null && c.getCount() == 0)) {// 原来没有这个表的更新时间
                    db.execSQL(" INSERT INTO UpdateTimeTable (TableName,WitchLines,UpdateDateTime,totalCount)  VALUES(?,?,?,? ) ",
                            new Object[]{String.valueOf(tableName), getWhere(conditionColumns, conditionColumnValues),
                                    String.valueOf(updateTime), String.valueOf(totalCount)});
                    if (!getWhere(conditionColumns, conditionColumnValues).equals("")) {
                        DebugLog.printInfor(TAG, "插入更新时间，表名" + tableName + "，过虑条件"
                                + getWhere(conditionColumns, conditionColumnValues) + ",更新时间" + updateTime + "，总条数："
                                + totalCount);
                    } else {
                        DebugLog.printInfor(TAG, "插入更新时间，表名" + tableName + "，过虑条件:空,更新时间" + updateTime + "，总条数："
                                + totalCount);
                    }

                } else {// 原来存在这个表的更新时间
                    // 修改更新的时间
                    ContentValues cv = new ContentValues();
                    cv.put("UpdateDateTime", updateTime);
                    cv.put("WitchLines", getWhere(conditionColumns, conditionColumnValues));
                    cv.put("totalCount", totalCount);
                    // The update is matched on both TableName and WitchLines. WitchLines is
                    // written back with the same value it is matched on, so only time and count
                    // change.
                    db.update("UpdateTimeTable", cv, "TableName=? AND WitchLines =? ", new String[]{tableName,
                            getWhere(conditionColumns, conditionColumnValues)});
                    if (!getWhere(conditionColumns, conditionColumnValues).equals("")) {
                        DebugLog.printInfor(TAG, "修改更新时间，表名" + tableName + "，过虑条件"
                                + getWhere(conditionColumns, conditionColumnValues) + ",更新时间" + updateTime + "，总条数："
                                + totalCount);
                    } else {
                        DebugLog.printInfor(TAG, "修改更新时间，表名" + tableName + "，过虑条件:空,更新时间" + updateTime + "，总条数："
                                + totalCount);
                    }
                }
                // The cursor is closed only after the insert or update branch, because its count
                // decides which branch runs.
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 查询条件语句相关行对应的更新时间和总条数
     *
     * @param tableName
     *            行所在的表名
     * @param columns
     *            过滤条件的字段
     * @param columnValues
     *            过滤条件的字段值
     * @return 更新时间和总条数
     */
    public Object[] searchUpdateTimeAndTotalCountByTableName(String tableName, String[] columns, String[] columnValues) {
        // Returns {updateTime, totalCount}. When no row matches, or the condition arrays differ in
        // length, the defaults "1900-01-10 00:00:00" and 0 are returned. It returns null only when
        // an exception reaches the outer catch, for example a null value array given with non-null
        // columns.
        try {
            synchronized (this) {
                String updateTime = "1900-01-10 00:00:00";
                // values starts with the defaults, so each element is replaced only when the
                // stored data provides one.
                Object[] values = {updateTime, 0}; // 0默认总条数
                if (columns != null) {
                    if (columns.length != columnValues.length) {
                        try {
                            throw new Exception("字段个数和参数个数不匹配!");
                        } catch (Exception e) {
                            return values;
                        }
                    }
                }

                CommonSQLiteOpenHelper util = new CommonSQLiteOpenHelper(context, "sdnettv.db");
                SQLiteDatabase db = util.getReadableDatabase();
                String sql = "SELECT UpdateDateTime,totalCount FROM UpdateTimeTable WHERE TableName=? ";
                String[] selectionArgs = {String.valueOf(tableName)};
                // The lookup key must be built the same way as in updateTimeTable, through
                // getWhere, or the stored row will not be found.
                if (columns != null) {
                    sql += " AND WitchLines=?";
                    selectionArgs = new String[]{String.valueOf(tableName), getWhere(columns, columnValues)};
                }
                DebugLog.printInfor(TAG, "查询更新时间:查询语句为:" + sql);
                Cursor c = db.rawQuery(sql, selectionArgs);
                if (c != null && c.getCount() != 0) {
                    // Only the first matching row is read. Without conditions, several WitchLines
                    // rows may match, and without ORDER BY their order is not fixed.
                    c.moveToFirst();
                    String temp = c.getString(c.getColumnIndex("UpdateDateTime"));
                    // An empty stored time keeps the default time, but totalCount is still taken
                    // from the row.
                    if (!temp.equals("")) {
                        updateTime = temp;
                        values[0] = updateTime;
                    }
                    int tempCount = c.getInt(c.getColumnIndex("totalCount"));
                    values[1] = Integer.valueOf(tempCount);
                }
                if (c != null) {
                    c.close();
                }
                db.close();
                return values;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public String searchUpdateTimeByTableName(String tableName, String[] columns, String[] columnValues) {
        // Same lookup as searchUpdateTimeAndTotalCountByTableName, but it returns only the time.
        // Every failure path, including exceptions, yields the default time string, never null.
        try {
            synchronized (this) {
                String updateTime = "1900-01-10 00:00:00";
                if (columns != null) {
                    if (columns.length != columnValues.length) {
                        try {
                            throw new Exception("字段个数和参数个数不匹配!");
                        } catch (Exception e) {
                            e.printStackTrace();
                            return updateTime;
                        }
                    }
                }

                CommonSQLiteOpenHelper util = new CommonSQLiteOpenHelper(context, "sdnettv.db");
                SQLiteDatabase db = util.getReadableDatabase();
                String sql = "SELECT UpdateDateTime FROM UpdateTimeTable WHERE TableName=? ";
                String[] selectionArgs = {String.valueOf(tableName)};
                if (columns != null) {
                    sql += " AND WitchLines=?";
                    selectionArgs = new String[]{String.valueOf(tableName), getWhere(columns, columnValues)};
                }
                DebugLog.printInfor(TAG, "查询更新时间:查询语句为:" + sql);
                Cursor c = db.rawQuery(sql, selectionArgs);
                if (c != null && c.getCount() != 0) {
                    c.moveToFirst();
                    String temp = c.getString(c.getColumnIndex("UpdateDateTime"));
                    if (!temp.equals("")) {
                        updateTime = temp;
                    }

                }
                if (c != null) {
                    c.close();
                }
                db.close();
                return updateTime;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "1900-01-10 00:00:00";
    }

    /**
     * 把条件字段值依次拼接成用来标识更新时间所属行的字符串
     *
     * @see #searchUpdateTimeByTableName(String,String[],String[])
     * @see #searchUpdateTimeAndTotalCountByTableName(String,String[],String[])
     * @param columns
     * @param columnValues
     * @return
     */
    private String getWhere(String[] columns, String[] columnValues) {
        // Joins the condition values in order with no separator, for example {"3","1"} gives "31".
        // Column names take no part, and a null columns array gives the empty string. The result
        // is the WitchLines key shared by updateTimeTable and both lookup methods.
        String result = "";
        if (null == columns) {
            return result;
        } else if (columns.length == columnValues.length) {
            StringBuilder whichLine = new StringBuilder();
            for (int i = 0; i < columnValues.length; i++) {
                whichLine.append(columnValues[i]);
            }
            DebugLog.printInfor(TAG, "生成的用来查询指定条件行数据更新时间的字段值：" + whichLine.toString());
            return whichLine.toString();

        } else {
            return result;
        }
    }

    /**
     * 修改表中符合条件的数据
     *
     * @param tableName
     *            修改的表名
     * @param columns
     *            修改的列
     * @param columnValues
     *            相应列修改的列的值
     * @param whichLines
     *            根据什么修改 修改哪条数据 （The columns by which to modify the data ）
     * @param linesValues
     *            根据什么修改 的值 (In specific value )
     */
    public void updateDatas(String tableName, String[] columns, String[] columnValues, String[] whichLines,
                            String[] linesValues) {
        // Builds "update <table> set c1 = ? ,c2 = ?  where  w1 = ? " and binds the set values
        // first, then the condition values, matching the order of the placeholders. Example:
        // columns {"name","age"} with {"a","5"} and whichLines {"id"} with {"9"} bind
        // ["a","5","9"].
        try {
            synchronized (this) {
                CommonSQLiteOpenHelper util = new CommonSQLiteOpenHelper(context, "sdnettv.db");
                SQLiteDatabase tempDb = util.getReadableDatabase();
                if (columns != null && !"".equals(columns)) {
                    // A mismatch is only printed and execution goes on. The builder then returns
                    // an empty clause, execSQL fails on the incomplete statement, and the outer
                    // catch logs it.
                    if (columnValues == null || "".equals(columnValues) || columnValues.length != columns.length) {
                        try {
                            throw new Exception("字段个数和参数个数不匹配!");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (whichLines != null && !"".equals(whichLines)) {
                    if (linesValues == null || "".equals(linesValues) || linesValues.length != whichLines.length) {
                        try {
                            throw new Exception("字段个数和参数个数不匹配!");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The statement runs on the handle from getReadableDatabase, which under normal
                // conditions is the same writable database getWritableDatabase would return.
                if (tempDb.isOpen()) {

                    String sql = "update " + tableName + " set " + modifyColumnsString(columns, columnValues)
                            + " where " + selectCondition(whichLines, linesValues);
                    // Bind order must follow the placeholder order in sql: all set values, then
                    // all condition values.
                    List<Object> bindArgs = new ArrayList<Object>();
                    if (columns != null && columnValues != null && columns.length == columnValues.length) {
                        for (int i = 0; i < columnValues.length; i++) {
                            bindArgs.add(columnValues[i]);
                        }
                    }
                    // whichLines has to be non-null and non-empty. Otherwise the where clause is
                    // empty and the statement cannot run.
                    if (whichLines != null && linesValues != null && whichLines.length == linesValues.length) {
                        for (int i = 0; i < linesValues.length; i++) {
                            bindArgs.add(linesValues[i]);
                        }
                    }
                    tempDb.execSQL(sql, bindArgs.toArray());
                    tempDb.close();
                }
            }
        } catch (Exception e) {
            DebugLog.printError(TAG, "修改数据异常 " + e.getMessage());
        }
    }

    /**
     * 生成修改语句where关键字之后的条件
     *
     * @param whichLines
     *            条件语句的列
     * @param linesValues
     *            条件语句的列值
     * @return 返回修改语句的查询条件
     */
    private String selectCondition(String[] whichLines, String[] linesValues) {
        // Joins each condition as " col = ? and", then cuts the last three characters. Example:
        // {"id","type"} build " id = ? and type = ? and", which becomes " id = ? and type = ? ". A
        // null whichLines gives the empty string. A null linesValues throws at the length check.
        String selectCondition = "";
        if (whichLines == null) {
            return selectCondition;
        } else {
            if (whichLines.length == linesValues.length) {

                StringBuilder selectCondition1 = new StringBuilder();
                for (int i = 0; i < whichLines.length; i++) {
                    selectCondition1.append(" " + whichLines[i] + " = ? and");
                }
                // Removes the trailing "and". With an empty array the builder is empty and this
                // delete throws, which the caller's catch logs.
                selectCondition1 = selectCondition1.delete(selectCondition1.length() - 3, selectCondition1.length());
                selectCondition = selectCondition1.toString();
                DebugLog.printInfor(TAG, " 查询条件  ：" + selectCondition);
                return selectCondition;
            } else {
                return selectCondition;
            }

        }
    }

    /**
     * 生成修改语句set关键字之后的赋值部分
     *
     * @see #updateDatas(String, String[], String[], String[], String[])
     * @param columns
     *            修改列
     * @param columnValues
     *            列的相应修改的值
     * @return 返回修改数据库sql数据库识别的修语句 where关键字以前的
     */
    private String modifyColumnsString(String[] columns, String[] columnValues) {
        // Joins each column as "col = ? ,", then drops the final comma. Example: {"name","age"}
        // give "name = ? ,age = ? ". A null columns array or a length mismatch gives the empty
        // string.
        String selectCondition = "";
        if (columns == null) {
            return selectCondition;
        } else {
            if (columns.length == columnValues.length) {

                StringBuilder selectCondition1 = new StringBuilder();
                for (int i = 0; i < columnValues.length; i++) {
                    selectCondition1.append(columns[i] + " = ? ,");
                }
                // Drops only the last character, the trailing comma. The space before it stays,
                // which SQL ignores.
                selectCondition1 = selectCondition1.deleteCharAt(selectCondition1.length() - 1);
                selectCondition = selectCondition1.toString();
                DebugLog.printInfor(TAG, "要修改的列：" + selectCondition);
            } else {
                return selectCondition;
            }

        }

        return selectCondition;
    }

}
