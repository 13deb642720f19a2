/*
 * A single line of text with its source, tagged with a poetry type.
 */
package com.hm.poetry.recite.data;

public class Sentence
{
	public int type = BasePoetry.TYPE_WU_YAN_GU_SHI;
	public String content;
	public String from;
}
