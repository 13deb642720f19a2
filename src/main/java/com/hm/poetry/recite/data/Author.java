/*
 * Extends PoetryTypeData with a public string list pList, which starts empty.
 */
package com.hm.poetry.recite.data;

import java.util.ArrayList;

public class Author extends PoetryTypeData
{
	public ArrayList<String> pList = new ArrayList<String>();
}
