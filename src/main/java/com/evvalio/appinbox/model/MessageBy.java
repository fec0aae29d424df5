package com.evvalio.appinbox.model;

/**
 * Constants to differentiate message senders
 *
 */
public class MessageBy {

	/**
	 * for Messages send by affiliate
	 */
	public static final String AFFILIATE = "1";

	/**
	 * for message send by admin
	 */
	public static final String ADMIN = "2";

}
