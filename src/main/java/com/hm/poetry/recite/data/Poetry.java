/*
 * Adds to BasePoetry a poem's content lines with pinyin, plus lists of comments, rhyme notes and
 * appreciation. All of these lists start as null.
 */
package com.hm.poetry.recite.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Poetry extends BasePoetry implements  Serializable
{
	
	private static final long serialVersionUID = 4580642382215452252L;
	
	// 诗词内容
	public ArrayList<PinYinData> contentList = null;
	// 评论
	public ArrayList<String> commentList = null;
	// 韵律
	public ArrayList<String> rhymeList = null;
	public ArrayList<String> appreciationList = null;
}
