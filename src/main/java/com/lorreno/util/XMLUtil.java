/*
 * Builds and reads the XML messages through the DOM. domParse fills this instance's document from
 * a string; getAllValues then flattens the leaf elements under an XPath into a name-to-text table.
 * The static methods build outgoing messages: getDocumentInstance gives an empty document,
 * domAppendElement creates elements along paths split on INIDefine.DIR_LIMIT and sets their text,
 * and getXMLPlain serializes the result behind INIDefine.XML_HEAD. getAllValues reads the document
 * left by domParse, so it must follow a successful parse.
 */
package com.lorreno.util;

import com.lorreno.util.etc.INIDefine;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 전문(XML) 생성 및 파싱 유틸
 */
public class XMLUtil {
	/**
	 * Passed to the parser factory; true makes the parser validate the XML against its declared
	 * DTD.
	 */
	private boolean validating;
	/**
	 * Null when built with the one-argument constructor, in which case domParse logs nothing on
	 * failure.
	 */
	private Logger log;
	private String pid;
	/**
	 * Set only by domParse and read by getAllValues.
	 */
	private Document document;

	public XMLUtil(boolean validating) {
		this.validating = validating;
	}

	public XMLUtil(boolean validating, Logger log, String pid) {
		this(validating);
		this.log = log;
		this.pid = pid;
	}

	/**
	 * XML 문자열을 DOM 으로 파싱 (잘못된 XML 이면 예외)
	 */
	public void domParse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(validating);
		try {
			document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			if (log != null)
				log.error(pid + "XML PARSE FAIL : " + e.getMessage());
			// Rethrown after logging, so the caller sees the failure and document keeps its
			// earlier value.
			throw e;
		}
	}

	/**
	 * pPath 아래 모든 말단 요소의 (요소명, 값)
	 */
	public Hashtable getAllValues(String pPath, Logger log, String pid) throws Exception {
		Hashtable result = new Hashtable();
		// Only the first node that matches pPath is used.
		Node node = (Node) XPathFactory.newInstance().newXPath().evaluate(pPath, document, XPathConstants.NODE);
		addLeafValues(node, result);
		// Logs through the parameter, not the field, so this needs a non-null logger even when the
		// object was built without one.
		log.debug(pid + "XML VALUES : " + result.size());
		return result;
	}

	private static void addLeafValues(Node pNode, Hashtable pResult) {
		NodeList children = pNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			// An element is a leaf when it has no descendant elements, and then it is stored;
			// otherwise it is recursed into. Leaves with the same name at different places
			// overwrite one another, so two TID leaves keep only the one met last in document
			// order.
			if (((Element) child).getElementsByTagName("*").getLength() == 0)
				pResult.put(child.getNodeName(), child.getTextContent());
			else
				addLeafValues(child, pResult);
		}
	}

	public static Document getDocumentInstance() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/**
	 * 서명, 전송되는 평문 XML (XML_HEAD + 문서)
	 */
	public static String getXMLPlain(Document pDoc) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// The declaration is dropped so that the only header in the output is the XML_HEAD added
		// below.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(pDoc), new StreamResult(writer));
		return INIDefine.XML_HEAD + writer.toString();
	}

	/**
	 * SetXPath 로 지정한 (경로, 값)을 문서에 추가. 경로 중 없는 요소는 만든다.
	 */
	public static Document domAppendElement(Hashtable pXPathData, Document pDoc, Logger log, String pid) throws Exception {
		// Hashtable enumeration order is not insertion order, so sibling elements are created in
		// whatever order the table yields.
		Enumeration paths = pXPathData.keys();
		while (paths.hasMoreElements()) {
			String path = (String) paths.nextElement();
			Node node = pDoc;
			String[] names = path.split(INIDefine.DIR_LIMIT);
			for (int i = 0; i < names.length; i++) {
				// Empty segments are skipped, so a leading or doubled separator adds no element.
				if (names[i].length() == 0)
					continue;
				Node child = null;
				// Only direct children are searched and the first match is reused, so two paths
				// that differ only in their last segment end up under one shared parent.
				for (Node n = node.getFirstChild(); n != null && child == null; n = n.getNextSibling()) {
					if (names[i].equals(n.getNodeName()))
						child = n;
				}
				if (child == null)
					child = node.appendChild(pDoc.createElement(names[i]));
				node = child;
			}
			// setTextContent replaces all children of the node, so if a path that is a prefix of
			// another is set after it, the longer path's elements are lost.
			node.setTextContent((String) pXPathData.get(path));
			log.debug(pid + "SET XPATH : " + path);
		}
		return pDoc;
	}
}
