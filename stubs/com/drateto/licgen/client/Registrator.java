/*
 * Stand-in for the licence library's registrator, which can't be had. It makes and checks no key
 * and touches no network: every local registration is refused and every web registration fails.
 */
package com.drateto.licgen.client;

import java.awt.Component;
import java.io.File;

import com.drateto.licgen.common.AKeyGen;

public class Registrator {

	public Registrator(Component parent, File binary, int days) {
	}

	public boolean doLocalRegistration(AKeyGen keyGen, String eMail, String key) {
		return false;
	}

	public String getEMail() {
		return "";
	}

	public String getKey() {
		return "";
	}

	public void doWebRegistration(String url, String company, String product, boolean silent,
			IWebRegListener listener) {
		listener.onWebRegFail();
	}
}
