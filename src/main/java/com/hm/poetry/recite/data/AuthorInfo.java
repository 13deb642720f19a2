/*
 * Pairs a name with a string list pList, which starts empty.
 */
package com.hm.poetry.recite.data;

import java.util.ArrayList;

public class AuthorInfo
{
	public String name;
	public ArrayList<String> pList = new ArrayList<String>();
}
