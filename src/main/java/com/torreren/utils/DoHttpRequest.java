package com.torreren.utils;

import com.torreren.netutils.HandXml;
import com.torreren.pojos.ResultSetsUtils;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 同步向后台发送POST请求，并按后台返回XML解析结果
 */
public class DoHttpRequest {
	private static final String TAG = DoHttpRequest.class.getSimpleName();

	public static <T> ResultSetsUtils<T> doPost(String url, List<BasicNameValuePair> params, Class<T> cls,
			String[] attrs) throws Exception {
		String xml;
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpResponse response = ImageClientFactory.getHttpClient().execute(post);
		xml = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new Exception("网络返回错误：" + response.getStatusLine().getStatusCode());
		}
		DebugLog.printDebug(TAG, "返回的xml：" + xml);
		if (xml.length() == 0) {
			return new ResultSetsUtils<T>(200);
		}
		// 与CommonService相同的SAX解析
		SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		XMLReader xmlReader = parser.getXMLReader();
		// 不解析外部实体
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			DebugLog.printError(TAG, e.getMessage());
		}
		HandXml<T> han = new HandXml<T>(attrs, cls);
		xmlReader.setContentHandler(han);
		xmlReader.parse(new InputSource(new StringReader(xml)));
		return han.getResultSetsUtils();
	}
}
