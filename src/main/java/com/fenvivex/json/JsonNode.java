package com.fenvivex.json;

import com.fenvivex.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JsonNode节点类用于保存一个Json节点的相关信息和成员，能够满足大部分的对Json节点的操作，包括动态修改和构造或获取。
 * <p>
 * <b>注意：</b>调用根节点的release()函数可清空根节点以下的全部节点。
 * </p>
 */
public final class JsonNode implements Serializable
{
	/**
	 * Json字面值类型
	 */
	public JsonType type;

	/**
	 * 当基本类型为Json字面类型（即类型为JsonType.BASIC）时，
	 * 存储其经过\\反斜杠或其他非可视字符等转义处理后的字面值。
	 */
	private String basic;

	/**
	 * 如果该JsonNode是基本类型（Json字面类型），
	 * 那么其原值是否是字符串（标志着是否由过双引号包围）
	 */
	private boolean basicIsString = false;

	/**
	 * 当Json字面类型为Json对象类型（即类型为JsonType.OBJECT）时，确保此类型被实例化。
	 * 用于存储Json对象中的类型项：Key-Value对
	 */
	private Map<String, JsonNode> map;

	/**
	 * 当Json字面类型为Json数组时（即类型为JsonType.ARRAY），
	 * 确保此类型被实例化函数实例化。用于存储Json数组中的元素
	 */
	private List<JsonNode> list;

	/**
	 * 实例化一个指定类型的JsonNode节点。
	 * @param type 节点类型
	 */
	public JsonNode(JsonType type)
	{
		// Exactly one of map and list is created, matching the type. BASIC and NULL nodes start
		// with both null, so code that touches map or list must check type first.
		this.type = type;
		switch (type)
		{
			case OBJECT:
				map = new LinkedHashMap<String, JsonNode>();
				list = null;
				basic = null;
				break;

			case ARRAY:
				list = new ArrayList<JsonNode>();
				map = null;
				basic = null;
				break;
			default:
				basic = null;
				map = null;
				list = null;
				break;
		}
	}

	/**
	 * 返回该JsonNode的Json字串(字串已进行必要的转义)
	 * @return 转义后的Json字串
	 */
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		switch (this.type)
		{
			case BASIC:
				if (this.basicIsString)
				{
					buffer.append("\"" + escape(this.basic) + "\"");
				}
				else
				{
					buffer.append(this.basic);
				}
				break;// end JsonType.BASIC

			case OBJECT:
				buffer.append("{");

				// Every member is written followed by a comma. The last comma is then replaced by
				// '}', which is why the empty map is handled separately.
				for (Iterator<String> it = map.keySet().iterator(); it.hasNext();)
				{
					String key = it.next();
					buffer.append("\"" + key + "\":");
					buffer.append(map.get(key).toString() + ",");// 依次添加节点
				}

				if (map.isEmpty())
				{
					buffer.append("}");
				}
				else
				{
					buffer.replace(buffer.length() - 1, buffer.length(), "}");
				}

				break;// end JsonType.OBJECT
			case ARRAY:
				buffer.append("[");
				for (JsonNode node : list)
				{
					buffer.append(node.toString() + ",");// 依次添加节点
				}
				if (!list.isEmpty())
				{
					buffer.replace(buffer.length() - 1, buffer.length(), "");
				}
				buffer.append("]");
				break;
			case NULL:
				buffer.append("null");
				break;// end JsonType.NULL
		}// end switch
		return buffer.toString();
	}// end method

	/**
	 * 从json字串中创建JsonNode类型节点
	 * @param json 指定的json字串
	 * @return JsonNode类型的Json根节点
	 * @throws JsonFormatException
	 */
	public static JsonNode build(String json) throws JsonFormatException
	{
		// A leading U+FEFF byte order mark is dropped so that the first real character decides the
		// root type.
		if (json != null && json.startsWith("\uFEFF"))
		{
			json = json.substring(1);
		}
		// The parsers read with charAt and never check bounds, so truncated input such as "[1,"
		// ends in an IndexOutOfBoundsException, which is turned into JsonFormatException below.
		try
		{
			JsonNode sNode;
			if (json.charAt(0) == '[')
			{
				sNode = new JsonNode(JsonType.ARRAY);
				// The returned end index is discarded, so any text after the root's closing
				// bracket or brace is never examined.
				parseArray(sNode, json, 1);
			}
			else if (json.charAt(0) == '{')
			{
				sNode = new JsonNode(JsonType.OBJECT);
				parseObject(sNode, json, 1);
			}
			else if (json == null || json.equals(""))
			{
				sNode = new JsonNode(JsonType.NULL);
			}
			else
			// BASIC
			{
				// A non-container root is unescaped whole and not marked as a string, so any
				// quotes around it stay in basic.
				sNode = new JsonNode(JsonType.BASIC);
				sNode.basic = unescape(json);
			}
			return sNode;
		}
		catch (IndexOutOfBoundsException e)
		{
			throw new JsonFormatException();
		}
	}

	/**
	 * 将实体对象序列化为JSON根节点。
	 * @param seralizableObj 实体对象。
	 * @return JSON根节点
	 * @throws JsonFormatException
	 */
	public static JsonNode buildByEnityObject(Object seralizableObj) throws JsonFormatException
	{
		return build(JsonMapper.toJsonString(seralizableObj));
	}

	/**
	 * Each parse method takes the index just past what the caller consumed and returns the index
	 * just past what it consumed itself. Spaces, tabs and line breaks between tokens are
	 * skipped.
	 */
	private static int parseValue(JsonNode parentNode, String json, int position,
			String entryKey) throws JsonFormatException
	{
		// 跳过空格字符等
		while (Character.isWhitespace(json.charAt(position)))
			position++;

		/* 先检测Json成员值是否为可继续解析的类型 */
		if (json.length() - position < 1)
		{
			throw new JsonFormatException();
		}

		JsonNode node;

		/* 递归闭合判断：是否为内嵌数组 */
		if (json.charAt(position) == '[')
		{
			node = new JsonNode(JsonType.ARRAY);
			position = parseArray(node, json, position + 1);
		} /* 递归闭合判断：是否为内嵌Json对象 */
		else if (json.charAt(position) == '{')
		{
			node = new JsonNode(JsonType.OBJECT);
			position = parseObject(node, json, position + 1);
		} /* 递归闭合判断：是否为基本类型 */
		else
		{
			node = new JsonNode(JsonType.BASIC);
			position = parseBasic(node, json, position);
		}

		/* 将解析出的节点加入父节点 */
		switch (parentNode.type)
		{
			case OBJECT:
				// A repeated key replaces the earlier value. In a LinkedHashMap it keeps the
				// position of its first occurrence.
				parentNode.addObjectItem(entryKey, node);
				break;

			case ARRAY:
				parentNode.addArrayItem(node);
				break;

			default:
				break;
		}
		return position;
	}// end method parseValue

	/**
	 * position points just after '['. For "[1, 2]" the elements are "1" and "2" and the returned
	 * index is 6, one past ']'.
	 */
	private static int parseArray(JsonNode parentNode, String json, int position)
			throws JsonFormatException
	{
		// 跳过空格字符等
		while (Character.isWhitespace(json.charAt(position)))
			position++;

		/* 若不是空数组则循环所有成员添加项 */
		while (json.charAt(position) != ']')
		{
			/* 开始一个成员添加项并调用方法处理它 */
			position = parseValue(parentNode, json, position, null);

			/* 开始处理下一项 */
			while (Character.isWhitespace(json.charAt(position)))
				position++;
			if (json.charAt(position) == ',')
			{
				position++;
			}
			else
			{
				// Anything other than a comma ends the loop; the closing check below then rejects
				// input such as ["a" "b"].
				break;
			}
			/* 跳过空格字符等 */
			while (Character.isWhitespace(json.charAt(position)))
				position++;

		}// end while

		/* 检测Json数组的字面值是否正确闭合 */
		if (json.charAt(position) != ']')
		{
			throw new JsonFormatException();
		}

		/* 跳过闭合符，返回上一层 */
		position++;
		return position;
	}// end method parseArray

	private static int parseEntry(JsonNode parentNode, String json, int position)
			throws JsonFormatException
	{
		int start, end;

		/* 检测成员名是否存在 */
		if (json.charAt(position) != '"')
		{
			throw new JsonFormatException();
		}

		// ignoreNext is true after an odd run of backslashes, so \" does not close the key but \\"
		// does. In a\\"b the key ends after the second backslash.
		start = end = position + 1;
		boolean ignoreNext = false;
		while (true)
		{
			if (json.charAt(end) == '\\')
			{
				if (ignoreNext)
				{
					ignoreNext = false;
				}
				else
				{
					ignoreNext = true;
				}
			}
			else if (json.charAt(end) == '"')
			{
				if (!ignoreNext)
				{
					break;
				}
				ignoreNext = false;
			}
			else
			{
				if (ignoreNext)
				{
					ignoreNext = false;
				}
			}
			end++;
		}

		String key = unescape(json.substring(start, end));

		position = end + 1;
		/* 跳过空格字符等 */
		while (Character.isWhitespace(json.charAt(position)))
			position++;

		/* 检测Json对象的成员项目是否正确闭合 */
		if (json.charAt(position) != ':')
		{
			throw new JsonFormatException();
		}

		/* 开始一个成员项并进入一个递归方法处理 */
		position++;
		return parseValue(parentNode, json, position, key);
	}// end method parseEntry

	/**
	 * Like parseArray, position starts after '{' and the return value is one past '}'. {} yields
	 * an empty map.
	 */
	private static int parseObject(JsonNode parentNode, String json, int position)
			throws JsonFormatException
	{
		// 跳过空格字符等
		while (Character.isWhitespace(json.charAt(position)))
			position++;

		/* 若不是空对象则循环遍历处理成员项 */
		while (json.charAt(position) != '}')
		{
			position = parseEntry(parentNode, json, position);

			// 开始处理下一项
			while (Character.isWhitespace(json.charAt(position)))
				position++;
			if (json.charAt(position) == ',')
			{
				position++;
			}
			else
			{
				break;
			}
			/* 跳过空格字符等 */
			while (Character.isWhitespace(json.charAt(position)))
				position++;

		}// end while

		/* 检测Json对象的字面值是否正确闭合 */
		if (json.charAt(position) != '}')
		{
			throw new JsonFormatException();
		}

		/* 跳过闭合符，返回上一层 */
		position++;
		return position;
	}// end method parseObject

	private static int parseBasic(JsonNode node, String json, int position)
			throws JsonFormatException
	{
		/* 跳过空格字符等 */
		while (Character.isWhitespace(json.charAt(position)))
			position++;

		/* 检测数组成员值类型是否可继续进行解析 */
		if (json.length() - position < 1)
		{
			throw new JsonFormatException();
		}

		/* 判断是否为特殊基本类型（null） */
		if ((json.length() - position > 4) && json.substring(position, position + 4)
				.equalsIgnoreCase("null"))
		{
			node.type = JsonType.NULL;
			position = position + 4;
		}
		else
		{
			/* 判断是否为字符串类型 */
			int i;
			if (json.charAt(position) == '"')
			{
				int start, end;

				// Uses the same backslash rule as parseEntry and returns one past the closing
				// quote. basicIsString tells toString to quote and escape the value again.
				start = end = position + 1;
				boolean ignoreNext = false;
				while (true)
				{
					if (json.charAt(end) == '\\')
					{
						if (ignoreNext)
						{
							ignoreNext = false;
						}
						else
						{
							ignoreNext = true;
						}
					}
					else if (json.charAt(end) == '"')
					{
						if (!ignoreNext)
						{
							break;
						}
						ignoreNext = false;
					}
					else
					{
						if (ignoreNext)
						{
							ignoreNext = false;
						}
					}
					end++;
				}

				node.basic = unescape(json.substring(start, end));
				node.basicIsString = true;
				position = end + 1;
				return position;
			}

			// Unquoted literals such as numbers and true run up to the next ',', ']' or '}', and
			// trailing spaces stay in basic: in "[1 ]" the value is "1 ". The returned index is
			// the delimiter itself, not one past it.
			i = position + 1;
			for (i = position + 1; json.charAt(i) != ',' && // 逗号;
					json.charAt(i) != ']' && // 数组闭合符;
					json.charAt(i) != '}'; // 对象闭合符
			i++)
				/* 暂且不处理Json中非法的空格等非可视字符 */
			{
				;
			}

			/* 得到基本类型未经处理的源字串 */
			node.basic = json.substring(position, i);
			position = i;
		}

		/* 返回解析结束的位置 */
		return position;
	}// end method parseBasic

	/**
	 * 反转义字符串中的转义字符。
	 * @param string 待处理的字符串
	 * @return 反转义后的字符串
	 */
	private static String unescape(String string)
	{
		// null, and text with at most one non-blank character, is returned unchanged.
		if (string == null || string.trim().length() <= 1)
		{
			return string;
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i <= string.length() - 1; i++)
		{
			Character c = null;
			// A backslash as the last character has nothing to escape and is copied as is. For an
			// unknown escape such as \x the backslash is kept and the x is copied on the next
			// pass.
			if (string.charAt(i) == '\\' && i + 1 < string.length())
			{
				switch (string.charAt(i + 1))
				{
					case 'r':
						c = '\r';
						break;

					case 'n':
						c = '\n';
						break;

					case 'f':
						c = '\f';
						break;

					case 't':
						c = '\t';
						break;

					case 'b':
						c = '\b';
						break;

					case '\\':
						c = '\\';
						break;

					case '0':
						c = 0x00;
						break;

					case '\'':
						c = '\'';
						break;

					case '"':
						c = '"';
						break;

					case 'u':
					{
						/* U+D800至U+DBFF为第一代用代理区 */

						if (i + 11 < string.length() && string.charAt(i + 6) == '\\' && (string
								.charAt(i + 7) == 'u' || string.charAt(i + 7) == 'U'))
						{	
							try {
								int code = Integer.parseInt(string.substring(i + 2, i + 6), 16);
								char high = Character.toChars(code)[0];//高代理项
								
								code = Integer.parseInt(string.substring(i + 8, i + 12), 16);
								char low = Character.toChars(code)[0];//低代理项
								
								buffer.append(high);
								buffer.append(low);
								i += 11;
								continue;
							} catch (Exception e) {
								Logger.printStackTrace(e);
							}
						}
						else if (i + 5 < string.length())
						{
							/* 单个\\uXXXX转义 */
							try {
								int code = Integer.parseInt(string.substring(i + 2, i + 6), 16);
								buffer.append(Character.toChars(code)[0]);
								i += 5;
								continue;
							} catch (IllegalArgumentException e) {
								/* 无法解析时按原样保留 */
							}
						}
						break;
					}

					case 'U':
					{
						/* U+D800至U+DBFF为第一代用代理区 */

						if (i + 11 < string.length() && string.charAt(i + 6) == '\\' && (string
								.charAt(i + 7) == 'u' || string.charAt(i + 7) == 'U'))
						{	
							try {
								int code = Integer.parseInt(string.substring(i + 2, i + 6), 16);
								char high = Character.toChars(code)[0];//高代理项
								
								code = Integer.parseInt(string.substring(i + 8, i + 12), 16);
								char low = Character.toChars(code)[0];//低代理项
								
								buffer.append(high);
								buffer.append(low);
								i += 11;
								continue;
							} catch (Exception e) {
								Logger.printStackTrace(e);
							}
						}
						else if (i + 5 < string.length())
						{
							/* 单个\\UXXXX转义 */
							try {
								int code = Integer.parseInt(string.substring(i + 2, i + 6), 16);
								buffer.append(Character.toChars(code)[0]);
								i += 5;
								continue;
							} catch (IllegalArgumentException e) {
								/* 无法解析时按原样保留 */
							}
						}
						break;
					}
					
					default:
						break;
				}// end switch
				// i++ skips the escape letter so it is not copied a second time.
				if (c != null)
				{
					buffer.append(c);
					i++;
					continue;
				}
			}
			buffer.append(string.charAt(i));
		}
		return buffer.toString();
	}// end method unescape

	/**
	 * 将字符串中的特殊字符转义
	 * @param string 待处理的字符串
	 * @return 转换后的字符串
	 */
	private static String escape(String string)
	{
		// null and whitespace-only strings are returned unchanged.
		if (string == null || string.trim().length() <= 0)
		{
			return string;
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i <= string.length() - 1; i++)
		{
			char c = string.charAt(i);
			switch (c)
			{
				case '\r':
					buffer.append("\\r");
					break;

				case '\n':
					buffer.append("\\n");
					break;

				case '\f':
					buffer.append("\\f");
					break;

				case '\t':
					buffer.append("\\t");
					break;

				case '\b':
					buffer.append("\\b");
					break;

				case '\\':
					buffer.append("\\\\");
					break;

				// A single quote needs no escape in JSON and is written as is.
				case '\'':
					buffer.append("'");
					break;

				case '"':
					buffer.append("\\\"");
					break;

				case 0x00:
					buffer.append("\\u0000");
					break;

				default:
					buffer.append(c);
					break;
			}// end switch
		}// end for
		return buffer.toString();
	}// end method escape

	/**
	 * 清空当前JsonNode及此节点下的所有子节点的内容。
	 */
	public void release()
	{
		// Children are released before the map or list is cleared. The node keeps its type, so an
		// OBJECT stays an empty OBJECT.
		switch (this.type)
		{
			case BASIC:
				this.basic = null;
				break;

			case OBJECT:
				for (Iterator<String> it = map.keySet().iterator(); it.hasNext();)
				{
					map.get(it.next()).release();
				}
				map.clear();
				break;
			case ARRAY:
				for (JsonNode node : list)
				{
					node.release();
				}
				list.clear();
				break;
			default:
				break;
		}// end switch
	}

	
	/**用于检索概要 */
	private static class KeySegment
	{
		/**
		 * index >= 0 marks an array step; otherwise key names an object member.
		 */
		int index = -1;
		String key;
		KeySegment(int index)
		{
			this.index = index;
		}
		KeySegment(String key)
		{
			this.key = key;
		}
	}
	
	/**
	 * 解析概要
	 */
	private List<KeySegment> parsePath(String... keys) throws JsonFormatException
	{
		// Splits each key into steps. "items[2][0]" gives items, 2, 0; "[3]" gives only 3. A key
		// that does not end in ']', or has a negative or non-numeric index such as "a[x]" or
		// "a[-1]", is kept whole as one member name.
		if (keys.length == 0)
		{
			throw new JsonFormatException("keys不能为空");
		}
		
		List<KeySegment> result = new ArrayList<JsonNode.KeySegment>();
		
		for (String key : keys)
		{
			int index = key.indexOf("[");
			
			if (index < 0 || !key.endsWith("]"))
			{
				result.add(new KeySegment(key));
				continue;
			}
			
			String head = key.substring(0, index);
			List<Integer> indexes = new ArrayList<Integer>();
			
			boolean isFormatError = false;
			boolean isArrayDataEnd = false;
			
			// Scans to each ']', parses the digits since the last '[', and requires the next
			// character to be '[' unless the key ends there.
			for (int i = 1 + index; true ; i++)
			{
				//分割并解析索引
				if (key.charAt(i) == ']')
				{
					try
					{
						int idx = Integer.parseInt(key.substring(1 + index, i));
						if (idx < 0)
						{
							isFormatError = true;
							break;
						}
						indexes.add(idx);
					} catch (NumberFormatException e) {
						isFormatError = true;
						break;
					}
					//判断是否结束
					if (i == key.length() - 1)
					{
						break;
					}
					if (key.charAt(i + 1) != '[')
					{
						isFormatError = true;
						break;
					}
					isArrayDataEnd = true;
					// index moves to the new '[' so the next substring starts just after it.
					index = i + 1;//i + 1 == '['
				}
				
				//是否结束
				if (i + 1 > key.length() - 1 && isArrayDataEnd)
				{
					break;
				}
			}
			
			if (isFormatError)
			{
				result.add(new KeySegment(key));
				continue;
			}
			
			if (head != null && !head.equals(""))
			{
				result.add(new KeySegment(head));
			}
			
			for (int k : indexes)
			{
				result.add(new KeySegment(k));
			}
		}
		
		return result;
	}
	
	
	/**
	 * 获取指定概要的JsonNode。注意：与opt方法不同，此处没找到值时会抛出异常
	 * @param keys 自JsonNode节点起的相应层次的key。
	 * @return 与给出的keys层次对应的JsonNode。
	 * @throws JsonFormatException
	 */
	public JsonNode get(String... keys) throws JsonFormatException
	{
		// A fresh segment list is built on every call because lookup consumes it.
		return lookup(parsePath(keys));
	}
	

	/**
	 * 通过路径字符串获取一个JsonNode
	 * @param keyString 以/为分隔符的路径字符串，应以/起始（第一段被忽略）。
	 * @return JsonNode
	 * @throws JsonFormatException
	 */
	public JsonNode getByKeyString(String keyString) throws JsonFormatException
	{
		JsonNode node = this;
		if (!(keyString == null || keyString.equals("") || keyString.trim().equals("/")))
		{
			// split gives an empty first element for the leading '/', which is dropped:
			// "/data/items[0]" looks up data, then items[0]. The first element is dropped even
			// when there is no leading '/'.
			String[] keys = keyString.split("/");
			
			String[] keys1 = new String[keys.length - 1];
			System.arraycopy(keys, 1, keys1, 0, keys.length - 1);
			
			node = this.get(keys1);
		}
		return node;
	}
	
	
	/**
	 * 在JsonNode节点中检索Keys指定的Json数据。<br>
	 * 例如：opt("id")或opt("data", "range[1]", "name")。此处的索引和Key的标准与方法get()相同。<br>
	 * 当不存在key对应的值时，则返回null。
	 * @param keys 自JsonNode节点起的相应层次的key。
	 * @return 与给出的keys层次对应的JsonNode。
	 */
	public JsonNode opt(String... keys)
	{
		JsonNode targetNode = null;
		try
		{
			// Only JsonFormatException is swallowed. Wrong type, missing member and an empty key
			// list all give null.
			targetNode = lookup(parsePath(keys));
		}
		catch (JsonFormatException e) {/* do nothing.*/}
		return targetNode;
	}

	/**
	 * 在指定JSON根节点的值中检索出指定概要的值
	 * @param keys
	 * @return
	 * @throws JsonFormatException
	 */
	private JsonNode lookup(List<KeySegment> keys) throws JsonFormatException
	{
		JsonNode sNode = null;
		// An index on a NULL node, or one past the end of the list, gives null without an
		// exception, even through get(). Only a missing object member throws, in lookupChild.
		if (keys.get(0).index >= 0)
		{
			if (!(this.type.equals(JsonType.ARRAY) || this.type.equals(JsonType.NULL)))
			{
				throw new JsonFormatException("key映射的是ARRAY类型，与实际的“" + this.type + "”不匹配");
			}
			if (!(this.type.equals(JsonType.NULL)) && keys.get(0).index < this.list.size())
			{
				sNode = this.list.get(keys.get(0).index);
				sNode = lookupChild(sNode, keys);
			}
		}
		else
		{
			if (!(this.type.equals(JsonType.OBJECT)))
			{
				throw new JsonFormatException("key映射的是Object类型，与实际的“" + this.type + "”不匹配");
			}
			sNode = map.get(keys.get(0).key);
			sNode = lookupChild(sNode, keys);
		}
		return sNode;
	}
	
	/**
	 * 继续用概要值检索下一层的Json值，这是一个辅助方法
	 * @param sNode
	 * @param keys
	 * @return
	 * @throws JsonFormatException
	 */
	private JsonNode lookupChild(JsonNode sNode, List<KeySegment> keys) throws JsonFormatException
	{
		if (sNode == null)
		{
			throw new JsonFormatException("没找到映射值");
		}
		if (keys.size() != 1)
		{
			// The head segment is removed from the list before descending, so lookup consumes its
			// argument and the list cannot be reused.
			keys.remove(0);
			sNode = sNode.lookup(keys);
		}
		return sNode;
	}

	/**
	 * 解析JsonNode并获取相应的实体。<br>
	 * 通常用于普通类型，如基本类型或String类型等的获取。建议使用opt()和parse(class)代替。
	 * 此方法会调用JsonConverter.Parse方法进行转换，如果解析失败时该方法会抛出异常。
	 *
	 * @param classOfT 一个类型指标，可获取相应类型实体。例如：String.class，int.class，JsonNode.class等。
	 * 注意：若类型为JsonNode.class时，方法将返回自身而不对其进行解析。
	 * @return 相应的类型实体。
	 * @throws JsonMappingException
	 */
	public <T> T parse(Class<T> classOfT) throws JsonMappingException
	{
		T fromJson;
		// For JsonNode.class the node itself is returned without any conversion.
		if (!JsonNode.class.equals(classOfT))
		{
			switch (this.type)
			{
				case OBJECT:
				case ARRAY:
					// Containers are converted from their serialized text. BASIC and NULL pass
					// basic, which is null for a NULL node, so JsonConverter rejects it.
					fromJson = JsonConverter.parse(classOfT, this.toString());
					break;

				default:
					fromJson = JsonConverter.parse(classOfT, basic);
					break;
			}// end switch
		}
		else
		{
			fromJson = (T) this;
		}
		return fromJson;
	}

	/**
	 * 解析JsonNode并获取相应的实体。<br>
	 * 通常用于普通类型，如基本类型或String类型等的获取。建议使用opt()和parse(class)代替。
	 * 此方法会调用JsonConverter.Parse方法进行转换，如果解析失败时该方法将返回定义的默认值。
	 * @param classOfT 指定的某个类型指标，可获取相应类型实体。例如：String.class，int.class，JsonNode.class等。
	 * 注意：若类型为JsonNode.class时，方法将返回自身而不对其进行解析。
	 * @param defaultValue 解析失败时的默认值
	 * @return 相应的类型实体。
	 */
	public <T> T parse(Class<T> classOfT, T defaultValue)
	{
		T value = defaultValue;
		try
		{
			value = parse(classOfT);
		}
		catch (JsonMappingException e) {/* 出错时返回默认值 */}
		return value;
	}

	/**
	 * 此函数用于对Basic类型的JsonNode进行赋值，值为null时将JsonNode设置为NULL类型。<br>
	 * 若JsonNode类型不是JsonType.BASIC，或值不是基本数据类型，则将抛出JsonFormatException异常。
	 * @param obj 基本数据类型（包括byte,int,long,String等）。
	 * @throws JsonFormatException
	 */
	public void setBasic(Object obj) throws JsonFormatException
	{
		// null turns any node, even an OBJECT or ARRAY, into NULL.
		if (obj == null)
		{
			this.basic = null;
			this.type = JsonType.NULL;
			return;
		}
		Class<?> classOfobj = obj.getClass();

		/* 如果原来的类型是Json基本类型 */
		if (this.type.equals(JsonType.BASIC))
		{
			/* 如果是基本类型及其包装类 */
			if (classOfobj.equals(byte.class) || classOfobj.equals(Byte.class) || classOfobj
					.equals(int.class) || classOfobj.equals(Integer.class) || classOfobj
					.equals(long.class) || classOfobj.equals(Long.class) || classOfobj
					.equals(short.class) || classOfobj.equals(Short.class)|| 
				classOfobj.equals(char.class) || classOfobj.equals(Character.class) || classOfobj
					.equals(float.class) || classOfobj.equals(Float.class) || classOfobj
					.equals(double.class) || classOfobj.equals(Double.class) || classOfobj
					.equals(boolean.class) || classOfobj.equals(Boolean.class))
			{
				this.type = JsonType.BASIC;
				// Boxed values are stored through string concatenation: 1.5f gives "1.5" and true
				// gives "true".
				this.basic = "" + obj;
				return;
			}
			else if (
				classOfobj.equals(StringBuilder.class) || 
				classOfobj.equals(StringBuffer.class) || 
				classOfobj.equals(String.class))
			{
				this.type = JsonType.BASIC;
				// Setting basicIsString makes toString quote and escape the value.
				this.basicIsString = true;
				this.basic = "" + obj;
				return;
			}
		}

		/* 不是基本类型 */
		throw new JsonFormatException("这不是一个Json基础类型");
	}

	/**
	 * 获取Json数组的长度，类型不是Json数组时会抛出异常
	 * @return Json数组的长度。
	 * @throws JsonFormatException
	 */
	public int getArrayLength() throws JsonFormatException
	{
		// A NULL node counts as an empty array.
		if (this.type.equals(JsonType.NULL))
		{
			return 0;
		}
		if (this.type.equals(JsonType.ARRAY))
		{
			return list.size();
		}

		/* 不是ARRAY类型 */
		throw new JsonFormatException("这不是一个Json数组");
	}

	/**
	 * 获取Json对象的项目的数量。类型不是Json对象时会抛出异常。
	 * @return Json对象中Key-Value的对数
	 * @throws JsonFormatException
	 */
	public int getObjectItemsCount() throws JsonFormatException
	{
		if (this.type.equals(JsonType.NULL))
		{
			return 0;
		}
		if (this.type.equals(JsonType.OBJECT))
		{
			return map.size();
		}

		/* 不是Object类型 */
		throw new JsonFormatException("这不是一个Json对象");
	}

	/**
	 * 获取Json数组中所有元素的JsonNode向量列表。类型不是ARRAY时会抛出异常。
	 * @return Json数组中所有元素的JsonNode向量列表。
	 * @throws JsonFormatException
	 */
	public List<JsonNode> getArrayItems() throws JsonFormatException
	{
		if (this.type.equals(JsonType.NULL))
		{
			// NULL gives null, not an empty list. The returned list is the node's own, so changing
			// it changes the node.
			return null;
		}
		if (this.type.equals(JsonType.ARRAY))
		{
			return list;
		}

		/* 不是ARRAY类型 */
		throw new JsonFormatException("这不是一个Json数组");
	}

	/**
	 * 获取Json数组中指定索引的元素。类型不是ARRAY时会抛出异常。
	 * @param index 元素的索引
	 * @return Json数组中指定索引的元素。
	 * @throws JsonFormatException
	 */
	public JsonNode getArraytem(int index) throws JsonFormatException
	{
		if (this.type.equals(JsonType.NULL))
		{
			return null;
		}
		if (this.type.equals(JsonType.ARRAY))
		{
			// index is not range-checked here; List.get throws IndexOutOfBoundsException.
			return this.list.get(index);
		}

		/* 不是ARRAY类型 */
		throw new JsonFormatException("这不是一个Json数组");
	}

	/**
	 * 设置Json数组的所有项目，若原来是NULL类型则将转换为ARRAY类型，其他非ARRAY类型会抛出异常。<br>
	 * <b>注意：数组原有的数据将会被覆盖。</b>
	 * @param items 数组中所有项目。
	 * @throws JsonFormatException
	 */
	public void setArray(List<JsonNode> items) throws JsonFormatException
	{
		if (this.type.equals(JsonType.NULL))
		{
			// The given list is stored by reference, so later changes made by the caller show up
			// in the node.
			this.list = items;
			this.type = JsonType.ARRAY;
		}
		else if (this.type.equals(JsonType.ARRAY))
		{
			this.list = items;
		}

		/* 不是ARRAY类型 */
		else
		{
			throw new JsonFormatException("这不是一个Json数组");
		}
	}

	/**
	 * 为ARRAY类型添加项目
	 * @param item 要添加的项目。
	 * @throws JsonFormatException
	 */
	public void addArrayItem(JsonNode item) throws JsonFormatException
	{
		if (this.type.equals(JsonType.NULL))
		{
			this.type = JsonType.ARRAY;
			this.list = new ArrayList<JsonNode>();
			this.list.add(item);
		}
		else if (this.type.equals(JsonType.ARRAY))
		{
			list.add(item);
		}

		/* 不是ARRAY类型 */
		else
		{
			throw new JsonFormatException("这不是一个Json数组");
		}
	}

	/**
	 * 设置Json对象的所有项目，若原来是NULL类型则将转换为OBJECT类型，其他非OBJECT类型会抛出异常。<br>
	 * 注意：对象原有的数据将会被覆盖。
	 * @param items Json对象中的所有项目
	 * @throws JsonFormatException
	 */
	public void setObjectItems(Map<String, JsonNode> items) throws JsonFormatException
	{
		if (this.type.equals(JsonType.NULL))
		{
			// The given map is stored by reference, so later changes made by the caller show up in
			// the node.
			this.map = items;
			this.type = JsonType.OBJECT;
		}
		else if (this.type.equals(JsonType.OBJECT))
		{
			this.map = items;
		}

		/* 不是Object类型 */
		else
		{
			throw new JsonFormatException("这不是一个Json对象");
		}
	}

	/**
	 * 为JsonNode为OBJECT的类型添加Key-Value对
	 * @param key
	 * @param value
	 * @return
	 * @throws JsonFormatException
	 */
	public JsonNode addObjectItem(String key, JsonNode value) throws JsonFormatException
	{
		if (this.type.equals(JsonType.NULL))
		{
			this.type = JsonType.OBJECT;
			this.map = new LinkedHashMap<String, JsonNode>();
			// Returns the value previously stored under key, or null.
			return this.map.put(key, value);
		}
		else if (this.type.equals(JsonType.OBJECT))
		{
			return this.map.put(key, value);
		}

		/* 不是Object类型 */
		else
		{
			throw new JsonFormatException("这不是一个Json对象");
		}
	}

	/**
	 * 获取Json对象中的所有项目，若原来不是OBJECT类型则会抛出异常。
	 * @return Json对象中的所有项目
	 * @throws JsonFormatException
	 */
	public Map<String, JsonNode> getObjectItems() throws JsonFormatException
	{
		if (this.type.equals(JsonType.NULL))
		{
			return null;
		}
		if (this.type.equals(JsonType.OBJECT))
		{
			return map;
		}

		/* 不是Object类型 */
		throw new JsonFormatException("这不是一个Json对象");
	}

	/**
	 * 从Json对象中获取Key对应的项目，若原来不是OBJECT类型则会抛出异常。若没有Key对应的项，将会返回null。<br>
	 * 如果要取得项目中的键或值对的实体，使用opt()或parse()进行解析。
	 * @param key Json对象中对应项目的Key
	 * @return Json对象中对应Key的项目，若没有该Key对应的Value则会返回null。
	 * @throws JsonFormatException
	 */
	public JsonNode getObjectItem(String key) throws JsonFormatException
	{
		if (this.type.equals(JsonType.NULL))
		{
			return null;
		}
		if (this.type.equals(JsonType.OBJECT))
		{
			return map.get(key);
		}

		/* 不是Object类型 */
		throw new JsonFormatException("这不是一个Json对象");
	}

	/**
	 * 获取Json字面类型
	 * @return 类型指针：Basic基本对象值，Array数组 ，Object对象，Null空值。
	 */
	public JsonType getType()
	{
		return type;
	}
}// end class JsonNode
