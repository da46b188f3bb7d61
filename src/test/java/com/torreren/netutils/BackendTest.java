/*
 * Calls the app's request layer directly against the server TestApp.server() starts:
 * CommonService.sendPost runs synchronously, and DataLoadAsyncTask hands its reply to a callback.
 * Each request is a map whose "cls" names the operation, plus its parameters, and a String array
 * lists the fields to read back. The tests check paging, single-item views, the 200 code with a
 * message on a bad login, and the retry of requests that failed with code 800 while the network
 * was off.
 */
package com.torreren.netutils;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;

import com.torreren.TestApp;
import com.torreren.pojos.Book;
import com.torreren.pojos.Customer;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.views.RequestErrorPopWindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own requests against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

	@Before
	public void server() {
		// The server is started before each test because every request here goes to it.
		TestApp.server();
	}

	private static Map<String, Object> request(String cls) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", cls);
		return map;
	}

	@Test
	public void listsPageByPageWithTheTotalCount() throws Exception {
		Map<String, Object> map = request("Book_list");
		map.put("status", "publish");
		map.put("type", "new");
		map.put("sort", "createTime");
		map.put("dir", "desc");
		// step is the page size and beginNum the offset, so offsets 0 and 2 fetch two pages of two
		// books each.
		map.put("step", 2);
		map.put("beginNum", 0);
		ResultSetsUtils<Book> first = new CommonService<Book>().sendPost(map, Book.class, new String[] { "bookId", "bookName" });
		map.put("beginNum", 2);
		ResultSetsUtils<Book> second = new CommonService<Book>().sendPost(map, Book.class, new String[] { "bookId", "bookName" });
		assertEquals(100, first.getResult());
		assertEquals(2, first.getResultSet().size());
		assertEquals(2, second.getResultSet().size());
		assertEquals(first.getTotalCount(), second.getTotalCount());
		List<Book> all = new java.util.ArrayList<Book>(first.getResultSet());
		all.addAll(second.getResultSet());
		// Four distinct ids across both pages prove the second page does not repeat the first.
		assertEquals(4, all.stream().map(Book::getBookId).distinct().count());
	}

	@Test
	public void viewsOneItemByIdThroughTheAsyncTask() {
		Map<String, Object> map = request("Book_view");
		map.put("bookId", 5001);
		// The callback runs on another thread, so the reply is kept in an AtomicReference that
		// waitUntil polls until it is set.
		AtomicReference<ResultSetsUtils<Book>> reply = new AtomicReference<ResultSetsUtils<Book>>();
		new DataLoadAsyncTask<Book>(RuntimeEnvironment.getApplication(), map, Book.class, new String[] { "bookId", "bookName",
				"customerCollectionId" }, "test", reply::set).execute();
		TestApp.waitUntil("Book_view", () -> reply.get() != null);
		assertEquals(100, reply.get().getResult());
		assertEquals(Integer.valueOf(5001), reply.get().getResultSet().get(0).getBookId());
		// The server reports this book's customerCollectionId as -1, and the parse keeps that
		// value.
		assertEquals(Integer.valueOf(-1), reply.get().getResultSet().get(0).getCustomerCollectionId());
	}

	@Test
	public void wrongPasswordComesBackAs200WithItsMessage() {
		Map<String, Object> map = request("Customer_login");
		map.put("username", "demo");
		map.put("password", "wrong99");
		AtomicReference<ResultSetsUtils<Customer>> reply = new AtomicReference<ResultSetsUtils<Customer>>();
		new DataLoadAsyncTask<Customer>(RuntimeEnvironment.getApplication(), map, Customer.class, new String[] { "customerId" }, "test",
				reply::set).execute();
		TestApp.waitUntil("Customer_login", () -> reply.get() != null);
		assertEquals(200, reply.get().getResult());
		assertEquals("用户名或密码错误", reply.get().getMessage());
	}

	@Test
	public void refreshOnTheNetworkErrorPageSendsEveryRequestThatFailedAgain() {
		TestApp.start();
		// With no network, each task calls back at once with 800, so all three codes are present
		// before any wait.
		TestApp.network(null);
		List<Integer> codes = new java.util.ArrayList<Integer>();
		for (int id = 5001; id <= 5003; id++) {
			Map<String, Object> map = request("Book_view");
			map.put("bookId", id);
			new DataLoadAsyncTask<Book>(RuntimeEnvironment.getApplication(), map, Book.class, new String[] { "bookId" }, "test",
					r -> codes.add(r.getResult())).execute();
		}
		assertEquals("[800, 800, 800]", codes.toString());
		TestApp.network(ConnectivityManager.TYPE_WIFI);
		// Clicking the shared error popup's image sends every request that failed while offline
		// again, in its original order.
		RequestErrorPopWindow.getInstancErrorPopWindow().netErrorImg.performClick();
		TestApp.waitUntil("the three requests again", () -> codes.size() == 6);
		assertEquals("[800, 800, 800, 100, 100, 100]", codes.toString());
		// This class has no @After hook, so background work is settled here before the next test.
		TestApp.settle();
	}
}
