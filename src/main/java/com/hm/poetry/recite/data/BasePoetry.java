/*
 * Serializable base record for a poem: its type, id, title and author with pinyin, and a collected
 * flag. TYPES, TYPES_NAME and TYPE_CONTENTS are parallel arrays indexed by the type constants 0 to
 * 8, giving each type's label and raw resource.
 */
package com.hm.poetry.recite.data;

import com.hm.poetry.recite.R;

import java.io.Serializable;

public class BasePoetry implements Serializable
{
	private static final long serialVersionUID = 4366308966668686909L;

	// 诗词类型
	public static final int TYPE_WU_YAN_GU_SHI = 0;
	public static final int TYPE_QI_YAN_GU_SHI = 1;
	public static final int TYPE_WU_YAN_JUE_JU = 2;
	public static final int TYPE_QI_YAN_JUE_JU = 3;
	public static final int TYPE_WU_YAN_YUE_FU = 4;
	public static final int TYPE_QI_YAN_YUE_FU = 5;
	public static final int TYPE_WU_YAN_LV_SHI = 6;
	public static final int TYPE_QI_YAN_LV_SHI = 7;
	public static final int TYPE_QITA_GUSHI = 8;
	/**
	 * The leading 0 equals TYPE_WU_YAN_GU_SHI, so TYPES[i] == i for every entry.
	 */
	public static final int[] TYPES =
		{ 0, TYPE_QI_YAN_GU_SHI, TYPE_WU_YAN_JUE_JU, TYPE_QI_YAN_JUE_JU,
			TYPE_WU_YAN_YUE_FU, TYPE_QI_YAN_YUE_FU, TYPE_WU_YAN_LV_SHI,
			TYPE_QI_YAN_LV_SHI, TYPE_QITA_GUSHI };
	/**
	 * Order must match the type constants, since a type value indexes this array and
	 * TYPE_CONTENTS.
	 */
	public static final String[] TYPES_NAME =
	{ "五言古诗", "七言古诗", "五言绝句", "七言绝句", "五言乐府",	"七言乐府", "五言律诗", "七言律诗", "其他唐诗" };
	//诗集数据
	public static final int[] TYPE_CONTENTS =
		{
			R.raw.wuyan_gushi, R.raw.qiyan_gushi,
			R.raw.wuyan_jueju, R.raw.qiyan_jueju,
			R.raw.wuyan_yuefu, R.raw.qiyan_yuefu,
			R.raw.wuyan_lvshi, R.raw.qiyan_lvshi,
			R.raw.qita
		};
	
	
	// 诗词类型
	public int type = TYPE_WU_YAN_GU_SHI;
	// id
	public int id = 0;
	// 标题
	public PinYinData title = null;
	// 作者
	public PinYinData author = null;
	public boolean isCollected = false;

}
