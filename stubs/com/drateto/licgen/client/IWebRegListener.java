/*
 * Stand-in for the licence library's listener of a web registration's result.
 */
package com.drateto.licgen.client;

public interface IWebRegListener {

	public void onWebRegSuccess(String eMail, String key);

	public void onWebRegFail();
}
