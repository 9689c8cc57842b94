/*
 * The program's settings file: the registered mail and key, kept as attributes of the root
 * element. A missing or unreadable file gives empty values, and save reports failures only by
 * printing them.
 */
package com.drateto.propeditor;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Config {

	protected File m_file;
	protected String m_regMail = "";
	protected String m_regKey = "";

	public Config(String path) {
		m_file = new File(path);

		try {
			Element root = XmlUtils.parseXmlDocument(m_file).getDocumentElement();
			m_regMail = root.getAttribute("regMail");
			m_regKey = root.getAttribute("regKey");
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public String getRegMail() {
		return m_regMail;
	}

	public void setRegMail(String regMail) {
		m_regMail = regMail;
	}

	public String getRegKey() {
		return m_regKey;
	}

	public void setRegKey(String regKey) {
		m_regKey = regKey;
	}

	public void save() {
		Document doc = XmlUtils.newXmlDocument();
		Element root = doc.createElement("config");
		root.setAttribute("regMail", m_regMail);
		root.setAttribute("regKey", m_regKey);
		doc.appendChild(root);

		try {
			XmlUtils.sendXml(doc, m_file);
		} catch (IOException e) {
			System.out.println(e);
		}
	}
}
