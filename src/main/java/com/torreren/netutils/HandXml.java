/*
 * A SAX handler that turns a server XML reply into a ResultSetsUtils holding status fields and a
 * list of T objects. Text directly inside an "rtn" element goes to the result's code, total count,
 * platform record id, virtual id or message, chosen by the innermost open tag name. Each "obj"
 * element creates a new T by reflection, and the text of each child whose name matches a selected
 * field is converted and written into it. The object is added to the result list when "obj"
 * closes. The field list is built once, at the first "obj", and reused for every later object.
 */
package com.torreren.netutils;

import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析后台返回XML
 * @param <T>
 * 
 */
public class HandXml<T> extends DefaultHandler {

	private String TAG = getClass().getSimpleName();
	/** 父标签名称 */
	private String fatherTagName = "";
	/** 自身标签名称 */
	private String selfTagName = "";
	/** 返回结果标签字符串常量 */
	private final static String XML_TAG_RTN = "rtn";
	/** 对象参数标签字符串常量 **/
	private final static String XML_TAG_OBJ = "obj";
	/** 后台返回结果泛型参数类对象 */
	Class<T> clsObj = null;

	

	/** 解析对应的某一级对象 */
	T pojo = null;
	/** 返回结果封装对象 */
	private ResultSetsUtils<T> resultSetsUtils = null;
	/** 是否是对象标签开始 **/
	boolean objTag = false;
	/** 泛型类属性数组 **/
	Field fields[] = null;
	private StringBuffer sBuffer = null;
	private String preTag = "";

	/**
	 * The attribute names are stored in the result object and later decide which fields of T are
	 * parsed; null means all declared fields.
	 */
	public HandXml(String[] attrStrings, Class<T> cls) {
		
		resultSetsUtils = new ResultSetsUtils<T>();
		resultSetsUtils.setAttrStrings(attrStrings);
		clsObj = cls;
	}

	
	/**
	 * 获得返回结果对象
	 * @return
	 */
	public ResultSetsUtils<T> getResultSetsUtils() {
		return resultSetsUtils;
	}
	
	/**
	 * 开始解析xml
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	/**
	 * 解析开始标签
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		selfTagName = qName;
		if (qName.equals(XML_TAG_RTN)) {// 返回结果标签
			fatherTagName = XML_TAG_RTN;
		} else if (qName.equals(XML_TAG_OBJ)) {// 结果对象标签
			try {
				preTag = "";
				// A public no-argument constructor is needed; on failure the error is only logged
				// and pojo keeps its previous value.
				pojo = clsObj.newInstance();
				fatherTagName = XML_TAG_OBJ;
				// Computed only for the first object, since every "obj" produces the same class T.
				if (fields == null) {
					if (resultSetsUtils.getAttrStrings() != null) {// 根据客户端约定属性名解析。
						fields = getFieldsByAttrs();
					} else {// 默认解析全部属性
						fields = pojo.getClass().getDeclaredFields();
					}
				}
			} catch (Exception e) {
				DebugLog.printError(TAG, e.getMessage());
			}

		}
	}

	/**
	 * 解析标签内容
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (fatherTagName.equals(XML_TAG_RTN)) {// 为返回结果

			String temp = new String(ch, start, length);

			if (selfTagName.equals("code")) {// 标签类型为结果编码值
				resultSetsUtils.setResult(Integer.parseInt(temp));
			} else if (selfTagName.equals("totalCount")) {// 标签类型为返回总数
				resultSetsUtils.setTotalCount(Integer.parseInt(temp));
			} else if (selfTagName.equals("platformRecordId")) {
				// Empty text leaves any earlier platform record id unchanged; virtualId below
				// follows the same rule.
				if (temp != null && temp.length() > 0) {
					resultSetsUtils.setPlatformRecordId(Integer.parseInt(temp));
				}
			} else if (selfTagName.equals("virtualId")) {
				if(temp!=null&&temp.length()>0){
					resultSetsUtils.setVirtualId(temp);
				}
			} else if (selfTagName.equals("message")) {
				resultSetsUtils.setMessage(temp);
			}
			return;
		} else if (fatherTagName.equals(XML_TAG_OBJ)) {// 为结果值对象

			for (Field field : fields) {
				if (field.getName().equals(selfTagName)) {
					String valueString = new String(ch, start, length);
					// SAX may split one element's text across several calls, so text is gathered
					// while the tag stays the same. For "12" sent as "1" then "2", the field is
					// set to 1 and then to 12.
					if (!preTag.equals(selfTagName)) {
						sBuffer = new StringBuffer();
					}
					sBuffer.append(valueString);
					preTag = selfTagName;
					setPojoFiledValue(sBuffer.toString(), field);
					return;
				}
			}

		}

	}

	/**
	 * 为泛型类中属性设置值
	 * 
	 * @param valueString
	 *            值内容
	 * @param field
	 *            属性
	 */
	private void setPojoFiledValue(String valueString, Field field) {
		try {
			field.setAccessible(true);
			// The comparison is by type name. A type not listed here, such as String, gets the raw
			// text.
			String type = field.getType().getName();
			Object o = valueString;
			if ("java.lang.Integer".equals(type) || "int".equals(type)) {
				o = Integer.parseInt(valueString);
			} else if ("java.lang.Float".equals(type) || "float".equals(type)) {
				o = Float.parseFloat(valueString);
			} else if ("java.lang.Double".equals(type)
					|| "double".equals(type)) {
				o = Double.parseDouble(valueString);
			} else if ("java.lang.Boolean".equals(type)
					|| "boolean".equals(type)) {
				o = Boolean.parseBoolean(valueString);
			} else if ("java.lang.Long".equals(type) || "long".equals(type)) {
				o = Long.parseLong(valueString);
			}

			// Parse or access errors are caught and logged, so the field keeps its previous value.
			field.set(pojo, o);
		} catch (Exception e) {
			DebugLog.printError(TAG, selfTagName + "对象属性赋值失败。" + e.getMessage());
		}

	}

	/**
	 * 根据resultSetsUtils中约定的属性名获得需要被解析属性数组
	 * 
	 * @return
	 */
	private Field[] getFieldsByAttrs() {

		List<Field> temp = new ArrayList<Field>();
		String[] attrsStrings = resultSetsUtils.getAttrStrings();

		for (int i = 0; i < attrsStrings.length; i++) {

			try {
				Field field = pojo.getClass().getDeclaredField(attrsStrings[i]);
				temp.add(field);
			} catch (NoSuchFieldException e) {
				DebugLog.printError(TAG, attrsStrings[i] + ":" + e.getMessage());
			}
		}
		// Names not found on T were skipped, so this array can be shorter than the attribute list.
		Field[] fields = new Field[temp.size()];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = temp.get(i);
		}
		return fields;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equals(XML_TAG_OBJ)) {// 对象标签结束。
			// Runs once per closing "obj", adding whatever object pojo refers to at that point.
			resultSetsUtils.getResultSet().add(pojo);
		}
		super.endElement(uri, localName, qName);
	}

}
