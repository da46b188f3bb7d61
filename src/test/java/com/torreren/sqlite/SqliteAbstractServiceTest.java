/*
 * Checks SqliteAbstractService on the music table of CommonSQLiteOpenHelper with ProgramType rows:
 * insert by field name, count, read by offset and condition, delete by condition, and the zero
 * result when a named column is not in the table.
 */
package com.torreren.sqlite;

import static org.junit.Assert.assertEquals;

import com.torreren.pojos.ProgramType;
import com.torreren.sqlite.service.SqliteAbstractService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqliteAbstractServiceTest {

	private static ProgramType album(int id, String name) {
		// Builds a row whose image path comes from its id, so id 3 gives "img/3.jpg".
		ProgramType p = new ProgramType();
		p.setProgramTypeId(id);
		p.setItemsName(name);
		p.setFlagImg("img/" + id + ".jpg");
		return p;
	}

	@Test
	public void storesRowsByFieldNameAndReadsThemBackByPageAndCondition() {
		SqliteAbstractService<ProgramType> dao = new SqliteAbstractService<ProgramType>(RuntimeEnvironment.getApplication());
		List<ProgramType> rows = new ArrayList<ProgramType>();
		for (int i = 1; i <= 3; i++) {
			rows.add(album(i, "专辑" + i));
		}
		String[] columns = { "programTypeId", "itemsName", "flagImg" };
		// The column names double as ProgramType field names; the returned count is the rows
		// written.
		assertEquals(3, dao.insertList(CommonSQLiteOpenHelper.MUSIC_TABLE_NAME, columns, ProgramType.class, rows));
		assertEquals(3, dao.searchCount(CommonSQLiteOpenHelper.MUSIC_TABLE_NAME, null, null));

		// Start 1 with size 2 yields rows 2 and 3 of 1..3, so the first number is a row offset and
		// the second a row count.
		List<ProgramType> page = dao.searchList(CommonSQLiteOpenHelper.MUSIC_TABLE_NAME, columns, null, null, 1, 2, ProgramType.class);
		assertEquals(2, page.size());
		assertEquals("专辑2", page.get(0).getItemsName());
		assertEquals("img/3.jpg", page.get(1).getFlagImg());

		// Condition values are strings, even for the numeric id column.
		dao.deleteTableData(CommonSQLiteOpenHelper.MUSIC_TABLE_NAME, new String[] { "programTypeId" }, new String[] { "2" });
		List<ProgramType> left = dao.searchList(CommonSQLiteOpenHelper.MUSIC_TABLE_NAME, columns, new String[] { "itemsName" },
				new String[] { "专辑3" }, 0, 10, ProgramType.class);
		assertEquals(2, dao.searchCount(CommonSQLiteOpenHelper.MUSIC_TABLE_NAME, null, null));
		assertEquals(3, left.get(0).getProgramTypeId());
	}

	@Test
	public void refusesColumnsTheTableLacks() {
		SqliteAbstractService<ProgramType> dao = new SqliteAbstractService<ProgramType>(RuntimeEnvironment.getApplication());
		List<ProgramType> rows = new ArrayList<ProgramType>();
		rows.add(album(1, "a"));
		// "rank" is not a column of the table, so nothing is inserted and 0 is returned.
		assertEquals(0, dao.insertList(CommonSQLiteOpenHelper.MUSIC_TABLE_NAME, new String[] { "rank" }, ProgramType.class, rows));
		assertEquals(0, dao.searchCount(CommonSQLiteOpenHelper.MUSIC_TABLE_NAME, null, null));
	}
}
