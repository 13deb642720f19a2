/*
 * Serializable pair of a text and its pinyin, both starting as empty strings.
 */
package com.hm.poetry.recite.data;

import java.io.Serializable;

public class PinYinData implements Serializable{

	private static final long serialVersionUID = 4866593792731043980L;
	public String data = "";
	public String pinyin = "";
}
