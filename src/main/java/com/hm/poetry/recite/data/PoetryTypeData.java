package com.hm.poetry.recite.data;

/**
 * One row of the type or author lists: id, name and poem count.
 */
public class PoetryTypeData
{
	public int id;
	public String name;
	public int num;
}
