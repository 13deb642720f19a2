/*
 * Builds the app's data objects from three kinds of source: XML strings (paragraph lists and
 * pinyin records), compiled XML resources (poems and authors) and UTF-8 raw text files (famous
 * sentences). Each XML method walks pull-parser events, reacts only to START_TAG, reads element
 * bodies with nextText, and keeps a cursor to the object being filled so that later child tags
 * write into it. The string parsers catch errors and return null, the resource parsers pass errors
 * on and always close the parser, and the text parsers return whatever was read before a failure.
 * All parsing is static, so the singleton holds no state.
 */
package com.hm.poetry.recite.provider;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.hm.poetry.recite.R;
import com.hm.poetry.recite.data.AuthorInfo;
import com.hm.poetry.recite.data.PinYinData;
import com.hm.poetry.recite.data.Poetry;
import com.hm.poetry.recite.data.Sentence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {

	private static XmlParser mThis = null;
	
	/**
	 * Created lazily on the first call; later calls return the same instance.
	 */
	public static XmlParser getIntance() {
		if(mThis==null)
			mThis = new XmlParser();
		return mThis;
	} 
	
	
	private XmlParser() {
	
	}

	
	/* 返回 p */
	public static ArrayList<String> parseParagraphXml(Context context, String xml) {
		// xml is the XML text itself, not a path. Each <p> at any depth adds one
		// entry, in document order. No <p> gives an empty list; malformed XML gives null, never a
		// partial list.
		ArrayList<String> list = new ArrayList<String>();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(new StringReader(xml));
			for (int eventCode = xmlPullParser.getEventType(); eventCode != XmlPullParser.END_DOCUMENT; eventCode = xmlPullParser.next()) {
				// getName is null for text and document events; it is only dereferenced under
				// START_TAG, where it is set.
				String rootName = xmlPullParser.getName();
				switch (eventCode) {
				case XmlPullParser.START_TAG:			
					if (rootName.equalsIgnoreCase("p")) {
						// nextText leaves the parser on the matching END_TAG, so the loop's next()
						// moves past it; a <p> holding child tags makes nextText throw and the
						// method returns null.
						String p = xmlPullParser.nextText();
						list.add(p);
					}
					break;

				default:
					break;
				}
			}
			return list;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Reads one record from xml: the trimmed text of <yinpin> and <data>, at any depth. A repeated
	 * tag overwrites the earlier value, and a missing one leaves that field as PinYinData's
	 * default.
	 */
	public static PinYinData parsePinYinDataXml(Context context, String xml) {
		PinYinData pinyin = new PinYinData();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(new StringReader(xml));
			for (int eventCode = xmlPullParser.getEventType(); eventCode != XmlPullParser.END_DOCUMENT; eventCode = xmlPullParser.next()) {
				String rootName = xmlPullParser.getName();
				switch (eventCode) {
				case XmlPullParser.START_TAG:			
					if (rootName.equalsIgnoreCase("yinpin")) {
						pinyin.pinyin = xmlPullParser.nextText().trim();
					}else if (rootName.equalsIgnoreCase("data")) {
						pinyin.data = xmlPullParser.nextText().trim();
					}
					break;

				default:
					break;
				}
			}
			return pinyin;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Each <cp> starts a new PinYinData that is appended at once, and later <yinpin>/<data> tags
	 * fill the most recent one; such tags before any <cp> are dropped. Example: <cp><yinpin> a
	 * </yinpin><data>b</data></cp><cp><data>c</data></cp> gives two entries, (a, b) and (default
	 * pinyin, c).
	 */
	public static ArrayList<PinYinData> parsePinYinListXml(Context context, String xml) {
		ArrayList<PinYinData> list= new ArrayList<PinYinData>();
		
		PinYinData pinyin = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(new StringReader(xml));
			for (int eventCode = xmlPullParser.getEventType(); eventCode != XmlPullParser.END_DOCUMENT; eventCode = xmlPullParser.next()) {
				String rootName = xmlPullParser.getName();
				switch (eventCode) {
				case XmlPullParser.START_TAG:			
					if (rootName.equalsIgnoreCase("cp")) {
						pinyin = new PinYinData();
						list.add(pinyin);
					}else if (rootName.equalsIgnoreCase("yinpin")) {
						if(pinyin != null)
							pinyin.pinyin = xmlPullParser.nextText().trim();
					}else if (rootName.equalsIgnoreCase("data")) {
						if(pinyin != null)
							pinyin.data = xmlPullParser.nextText().trim();
					}
					break;

				default:
					break;
				}
			}
			return list;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * xmlId is an XML resource id narrowed to int. Tags before the first <poetry> are
	 * ignored, and parse errors reach the caller.
	 */
	public static ArrayList<Poetry> parseXml(Context context, long xmlId)
			throws XmlPullParserException, IOException {
		ArrayList<Poetry> list = new ArrayList<Poetry>();
		// data is the poem being filled; pList and pyData say where the next <p>, or
		// <yinpin>/<data>, text goes. They are not cleared at a new <poetry>, so they keep
		// pointing into the previous poem until a title, author, cp, comment, rhyme or
		// appreciation tag replaces them.
		Poetry data = null;
		ArrayList<String> pList = null;
		PinYinData pyData= null;
		
		XmlResourceParser parser = context.getResources().getXml((int) xmlId);
		try {
			int eventCode = parser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("poetry")) {
						data = new Poetry();
						list.add(data);
					} else if (data != null) {
						if (name.equalsIgnoreCase("id")) {
							try {
								// The raw text is not trimmed: "12" sets id to 12, but " 12"
								// throws NumberFormatException, which is swallowed and leaves id
								// unchanged.
								data.id = Integer.valueOf(parser.nextText());
							} catch (NumberFormatException e) {
							}
						} else if (name.equalsIgnoreCase("title")) {
							// title and author each get a fresh PinYinData and become the target
							// of later <yinpin>/<data> tags.
							data.title = new PinYinData();
							pyData = data.title;
						}  else if (name.equalsIgnoreCase("author")) {
							data.author = new PinYinData();
							pyData = data.author;
						}  else if (name.equalsIgnoreCase("content")) {
							// The content list starts empty here; each <cp> inside it appends one
							// line record.
							data.contentList = new ArrayList<PinYinData>();
						}  else if (name.equalsIgnoreCase("comment")) {
							data.commentList = new ArrayList<String>();
							pList = data.commentList;
						}  else if (name.equalsIgnoreCase("rhyme")) {
							data.rhymeList = new ArrayList<String>();
							pList = data.rhymeList;
						}  else if (name.equalsIgnoreCase("appreciation")) {
							data.appreciationList = new ArrayList<String>();
							pList = data.appreciationList;
						}  else if (name.equalsIgnoreCase("p")) {
							// Comment, rhyme and appreciation share this branch: <p> text goes
							// into whichever of the three lists was opened last.
							if (pList != null)
								pList.add(parser.nextText());
						}  else if (name.equalsIgnoreCase("yinpin")) {
							if(pyData !=null)
								pyData.pinyin = parser.nextText().trim();
						}  else if (name.equalsIgnoreCase("data")) {
							if(pyData !=null)
								pyData.data = parser.nextText().trim();
						}  else if (name.equalsIgnoreCase("cp")) {
							// pyData is switched even when contentList is null, so a <cp> outside
							// <content> still receives yinpin/data text but is not kept in the
							// poem.
							pyData= new PinYinData();
							if(data.contentList !=null)
								data.contentList.add(pyData);
						}
					
					}
					break;
				default:
					break;
				}
				// The loop advances only here; after nextText the parser already sits on the
				// END_TAG, which this step then passes.
				eventCode = parser.next();
			}
			return list;
		} finally {
			// Runs on success and when a parse error propagates, so the resource parser is
			// released either way.
			parser.close();
		}
	}
	
	
	/**
	 * Each <author> starts an AuthorInfo; <name> text is stored untrimmed, and <name> or <p> tags
	 * before any <author> are ignored.
	 */
	public static ArrayList<AuthorInfo> parseAuthorXml(Context context, long xmlId)
			throws XmlPullParserException, IOException {
		ArrayList<AuthorInfo> list = new ArrayList<AuthorInfo>();
		AuthorInfo data = null;
		
		XmlResourceParser parser = context.getResources().getXml((int) xmlId);
		try {
			int eventCode = parser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("author")) {
						data = new AuthorInfo();
						list.add(data);
					} else if (data != null) {
						if (name.equalsIgnoreCase("name")) {
							data.name = parser.nextText();
						}  else if (name.equalsIgnoreCase("p")) {
							// pList starts as an empty list in AuthorInfo, so every <p> is collected
							if(data.pList == null)
								data.pList= new ArrayList<String>();
							else
								data.pList.add(parser.nextText());
						} 
					
					}
					break;
				default:
					break;
				}
				eventCode = parser.next();
			}
			return list;
		} finally {
			parser.close();
		}
	}
	
	
	
	
	
	public static ArrayList<Sentence> parseSentence(Context context)
	{
		ArrayList<Sentence> list = new ArrayList<Sentence>();
		
		// Reads the raw file line by line: blank lines are skipped, and every other line is
		// content@source, with the source optional.
		InputStream isr = context.getResources().openRawResource(R.raw.mingju);
		InputStreamReader reader;
		try {
			reader = new InputStreamReader(isr, "UTF-8");
			BufferedReader br = new BufferedReader(reader);
			String str;
			// Category counter: lines before the first === line get type 0, lines after it get 1,
			// and so on.
			int state=0;
			while ((str = br.readLine()) != null) {
				str = str.trim();
				if(str.length()==0)
					continue;
				
				// a "===" line starts the next sentence category
				if(str.startsWith("===")){
					state++;
					continue;
				}
				
				// split never returns null and drops trailing empty parts: "abc@xyz" gives content
				// abc and from xyz; "abc@" and "abc" give one part, so from gets the fixed
				// placeholder; "a@b@c" matches neither branch and the Sentence is added with its
				// fields as constructed.
				String[] splix = str.split("@");
				if( splix!=null){
					Sentence data = new Sentence();
					data.type=state;
					if(splix.length==1){
						data.content=splix[0].trim();
						data.from="未知";
					}
					else if(splix.length==2){
						data.content=splix[0].trim();
						data.from=splix[1].trim();
					}
					list.add(data);
				}
			}
		} catch (UnsupportedEncodingException e) {
			// After a read error the sentences parsed so far are still returned, unlike the XML
			// string methods, which return null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the raw stream releases the resource under the reader and buffer built
				// on it.
				isr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	
	
	/**
	 * Same line format as parseSentence but without === categories; every entry gets type -1,
	 * which parseSentence never produces because its counter starts at 0 and only grows.
	 */
	public static ArrayList<Sentence> parseTangSentence(Context context)
	{
		ArrayList<Sentence> list = new ArrayList<Sentence>();
		
		InputStream isr = context.getResources().openRawResource(R.raw.tangshi_mingju);
		InputStreamReader reader;
		try {
			reader = new InputStreamReader(isr, "UTF-8");
			BufferedReader br = new BufferedReader(reader);
			String str;
			while ((str = br.readLine()) != null) {
				str = str.trim();
				if(str.length()==0)
					continue;
				
				
				String[] splix = str.split("@");
				if( splix!=null){
					Sentence data = new Sentence();
					data.type=-1;
					if(splix.length==1){
						data.content=splix[0].trim();
						data.from="未知";
					}
					else if(splix.length==2){
						data.content=splix[0].trim();
						data.from=splix[1].trim();
					}
					list.add(data);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				isr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

}
