/*
 * Parses XML from files or streams, creates empty documents, and writes documents out as indented
 * XML. One shared DocumentBuilder is set up when the class loads. Parsing and document creation
 * lock on that builder, since a DocumentBuilder is not safe for use by several threads at once.
 * Writing uses a new Transformer for each call.
 */
package com.drateto.propeditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * File utils for working with XML.
 */
public class XmlUtils {

	/**
	 * parser to parse or create xml documents
	 */
	private static DocumentBuilder s_db = null;
	static {
		prepareDocumentBuilder();
	}

	/**
	 * Configured to be namespace aware, non-validating and to drop whitespace between elements.
	 * Failures are printed and not thrown.
	 */
	public static void prepareDocumentBuilder() {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setValidating(false);
			dbf.setIgnoringElementContentWhitespace(true);
			// no external entities or DTDs are resolved while parsing
			try {
				// If the parser does not support these features, the error is printed and the
				// builder is still created without them.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				System.out.println(e);
			}
			s_db = dbf.newDocumentBuilder();
		} catch (Throwable t) {
			System.out.println(t);
		}
	}

	public static Document parseXmlDocument(File f) throws FileNotFoundException, IOException,
			SAXException {
		// Closing the stream after parsing is the caller-side counterpart of the stream variant,
		// which leaves the stream open.
		FileInputStream fis = new FileInputStream(f);
		try {
			return parseXmlDocument(fis);
		} finally {
			fis.close();
		}
	}

	public static Document parseXmlDocument(InputStream is) throws IOException, SAXException {
		synchronized (s_db) {
			return s_db.parse(is);
		}
	}

	public static Document newXmlDocument() {
		synchronized (s_db) {
			return s_db.newDocument();
		}
	}

	public static void sendXml(Document xmlDocument, File f) throws IOException {
		// Creates the file first if it does not exist yet.
		if (!f.exists() && !f.createNewFile()) {
			throw new IOException("Can not create file " + f.getAbsolutePath());
		}

		FileOutputStream fos = new FileOutputStream(f);
		try {
			sendXml(xmlDocument, fos);
		} finally {
			fos.close();
		}
	}

	/**
	 * Transformer errors are thrown as an IOException, so callers are told when writing fails.
	 * The stream is left open for the caller to close.
	 */
	public static void sendXml(Document xmlDocument, OutputStream os) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(xmlDocument), new StreamResult(os));
		} catch (TransformerFactoryConfigurationError e) {
			throw new IOException(e);
		} catch (TransformerConfigurationException e) {
			throw new IOException(e);
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}
}
