/*
 * Feeds XML strings straight into HandXml, used as a SAX handler, and checks the ResultSetsUtils
 * it builds. The rtn block supplies code, message and totalCount, and each obj under list becomes
 * a ProgramType whose fields are set by element name and converted to the field's type. A null
 * field list reads every matching field, while a given list limits which fields are set.
 */
package com.torreren.netutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torreren.pojos.ProgramType;
import com.torreren.pojos.ResultSetsUtils;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class HandXmlTest {

	private static ResultSetsUtils<ProgramType> parse(String xml, String[] attrs) throws Exception {
		HandXml<ProgramType> handler = new HandXml<ProgramType>(attrs, ProgramType.class);
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		return handler.getResultSetsUtils();
	}

	@Test
	public void readsCodeMessageAndEachObjByFieldNameAndType() throws Exception {
		// The unknown element is ignored, the &amp; entity comes through decoded, and "true"
		// becomes a boolean.
		ResultSetsUtils<ProgramType> r = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><r><rtn><code>100</code>"
				+ "<message>成功</message><totalCount>42</totalCount><platformRecordId>7</platformRecordId><virtualId>v1</virtualId></rtn>"
				+ "<list><obj><programTypeId>5</programTypeId><itemsName>新闻&amp;联播</itemsName><lastOne>true</lastOne><unknown>x</unknown></obj>"
				+ "<obj><programTypeId>6</programTypeId><itemsName>天气</itemsName></obj></list></r>", null);
		assertEquals(100, r.getResult());
		assertEquals("成功", r.getMessage());
		assertEquals(42, r.getTotalCount());
		assertEquals(2, r.getResultSet().size());
		assertEquals(5, r.getResultSet().get(0).getProgramTypeId());
		assertEquals("新闻&联播", r.getResultSet().get(0).getItemsName());
		assertEquals(true, r.getResultSet().get(0).getLastOne());
		assertEquals(6, r.getResultSet().get(1).getProgramTypeId());
	}

	@Test
	public void readsOnlyTheAskedFieldsAndDefaultsTo200WithoutCode() throws Exception {
		// Without a code element the result defaults to 200, and because only itemsName is
		// requested, programTypeId stays 0 and lastOne stays false.
		ResultSetsUtils<ProgramType> r = parse("<r><rtn><message>m</message></rtn><list><obj><programTypeId>5</programTypeId>"
				+ "<itemsName>n</itemsName></obj></list></r>", new String[] { "itemsName" });
		assertEquals(200, r.getResult());
		assertEquals(0, r.getResultSet().get(0).getProgramTypeId());
		assertEquals("n", r.getResultSet().get(0).getItemsName());
		assertFalse(r.getResultSet().get(0).getLastOne());
	}
}
