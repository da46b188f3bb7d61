package com.torreren.sqlite.service;

import java.util.List;

public abstract interface ISqliteBaseService<T> {

	/**
	 * 删除表中某些数据
	 * 
	 * @param table
	 *            表名
	 * @param whereClause
	 *            删除的keys
	 * @param whereArgs
	 *            删除的条件
	 */
	public void deleteTableData(String table, String[] whereClause, String[] whereArgs);

	/**
	 * 添加表数据
	 * 
	 * @param table
	 *            表名
	 * @param keyStr
	 *            表的keys
	 * @param typeClass
	 *            数据所对应的Object类
	 * @param objs
	 *            数据
	 * @return 插入的条目数
	 */
	public int insertList(String table, String[] keyStr, Class<T> typeClass, List<T> objs);

	/**
	 * 列表查询 返回列表
	 * 
	 * @param table
	 *            表明
	 * @param columns
	 *            查询的列
	 * @param where
	 *            查询条件
	 * @param agrs
	 *            查询条件
	 * @param pageSize
	 *            每页个数
	 * @param pageNumber
	 *            页码
	 * @param clz
	 *            数据所对应的Object类
	 * @return 在范围内的数据
	 */
	public List<T> searchList(String table, String[] columns, String[] where, String[] agrs, int pageSize, int pageNumber, Class<T> clz);

	/**
	 * 列表查询 返回列表 (查询参数更丰富)
	 * 
	 * @param table
	 *            表明
	 * @param columns
	 *            查询的列
	 * @param where
	 *            查询条件
	 * @param agrs
	 *            查询条件
	 * @param orderBy
	 *            排序
	 * @param groupBy
	 *            分组
	 * @param pageSize
	 *            每页个数
	 * @param pageNumber
	 *            页码
	 * @param clz
	 *            数据所对应的Object类
	 * @return 在范围内的数据
	 */
	public List<T> searchList(String table, String[] columns, String[] where, String[] agrs, String[] orderBy, String[] groupBy,
			int pageSize, int pageNumber, Class<T> clz);

	/**
	 * 获得数据总条目
	 * 
	 * @param table
	 * @param where
	 * @param agrs
	 * @return
	 */
	public int searchCount(String table, String[] where, String[] agrs);

	/**
	 * 获得数据总条目
	 * 
	 * @param table
	 * @param columns
	 * @param where
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public int searchCountByPage(String table, String[] columns, String[] where, int pageIndex, int pageSize);

	/*
	 * 查询table表里的updateTime
	 */
	public String searchUpdateTimeByTableName(String table, String[] where, String[] agrs);

	/*
	 * 增加一个更新时间的表
	 * 
	 * @param table 表的名称
	 * 
	 * @param keyStr 表的key
	 * 
	 * @param wherestr 条件
	 * 
	 * @param time 时间
	 * 
	 * state 状态 0删除， 1有效
	 */
	public void updateTimeTable(String table, String[] keyStr, String[] wherestr, String time, int state);
}
