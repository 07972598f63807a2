/*
 * Turns the text of one JSON value into a String, StringBuilder, StringBuffer, Boolean, or a Java
 * number or char. Both parse and parseOrDefault delegate to parseString, which strips one pair of
 * enclosing quotes and rejects null and the literal null. It then chooses a conversion by target
 * class. Numeric text is tried as a hex, octal or decimal int first and then as a double, and
 * convertNumber narrows the result to the requested type.
 */
package com.fenvivex.json;

public class JsonConverter
{

    /* 私有方法，将将String对象传换为指定类型。 */
    private static Object parseString(Class<?> T, String str) throws JsonMappingException
    {
        Object value = str;

        /* 防空检查 */
        if (str == null)
        {
            throw new JsonMappingException("参数str为空");
        }

        /* 若字串被双引号包围，则去掉两端的双引号 */
        if (str.startsWith("\"") && str.endsWith("\""))
        {
            str = str.substring(1, str.length() - 1);
            value = str;
        }

        // This runs after the quotes are removed and ignores case, so "\"NULL\"" is rejected even
        // when the target is String.
        if (str.equalsIgnoreCase("null"))
        {
            throw new JsonMappingException("字符串表意为空");
        }

        // For String the text is returned untrimmed. Only String accepts an empty value; every
        // other target throws on "".
        if (String.class.equals(T))
        {

            /* 值是String类型 */
        }
        else if (str.equals(""))
        {
            throw new JsonMappingException("字符串表意为空");
        }
        else if (StringBuilder.class.equals(T))
        {

            /* 值是StringBuilder类型，改变临时值的类型 */
            value = new StringBuilder(str);
        }
        else if (StringBuffer.class.equals(T))
        {

            /* 值是StringBuffer类型，改变临时值的类型 */
            value = new StringBuffer(str);
        }
        else
        {

            /* 重新定义字串，去除字首和字尾空格（只针对除字串外的其他基本类型） */
            String key = str.trim();

            /* 判断是否是布尔类型 */
            if (Boolean.class.equals(T) || boolean.class.equals(T))
            {

                /* 判断是否为“真” */
                if (key.equalsIgnoreCase("true") || key.equalsIgnoreCase("1"))
                {
                    value = Boolean.TRUE;

                } /* 判断是否为“假” */ else if (key.equalsIgnoreCase("false") || key.equalsIgnoreCase("0"))
                {
                    value = Boolean.FALSE;

                } /* 不是布尔类型 */ else
                {

                    /* 抛出异常，其他地方处理 */
                    throw new JsonMappingException("无法解释为指定的布尔类型");
                }
            } /* 是数值类型 */ else
            {
                char c = key.isEmpty() ? ' ' : key.charAt(0);

                /* 若有数值类型正负号提示，并以数字,+/-，.字样开头 */
                if (((c >= '0') && (c <= '9')) || (c == '.') || (c == '-') || (c == '+'))
                {

                    /* 若数字以0开头 */
                    if (c == '0')
                    {

                        /* 若以0x开头则为16进制数 */
                        if ((key.length() > 2) && ((key.charAt(1) == 'x') || (key.charAt(1) == 'X')))
                        {
                            // "0x1F" gives 31. If the hex digits do not parse, control falls
                            // through to the Double attempt below.
                            try
                            {
                                Integer i = Integer.parseInt(key.substring(2), 16);
                                return convertNumber(T, i);
                                
                            } catch (Exception ex)
                            {
                                //不再尝试转为8进制数
                            }
                            
                        } /* 若不是0x开头则为8进制数 */ else
                        {
                        	try
                        	{
                                // "010" gives 8. "09" and "0.5" fail here; Double then yields 9.0
                                // and 0.5, and an int target turns these into 9 and 0.
                                Integer i = Integer.parseInt(key, 8);
                                return convertNumber(T, i);	
                        	}
                        	catch(Exception e) 
                        	{ 
                        		//不尝试转为其它进制
                        	}
                        }
                    } /* 若数字不以0开头 */ else
                    {

                        /* 若key可以强制转为整数，则直接转换为指定类型 */
                    	try
                    	{
                            // "-12" gives -12. Text outside the int range, such as "3000000000",
                            // or text like "1e3" fails here and is left to Double.
                            Integer i = Integer.valueOf(key);
                            if (i != null) return convertNumber(T, i);
                    	}
                    	catch(Exception e) { /* 不进行处理 */}
                        
                        
                    	
                    }/* end inside else */

                    /* 若上面都无法解释，则由系统底层进行处理和转换（浮点数或其他特殊数字类型字串） */
                	try
                	{
                        // Accepts what Double.valueOf accepts, such as ".5" or "1e3". That value
                        // is then narrowed by convertNumber.
                        Double d = Double.valueOf(key);
                        if (d != null) return convertNumber(T, d);	
                	}
                	catch (Exception e)
                	{
                	}

                }/* end parse my way */

                /* 若上面转换都不可解释，则抛出异常 */
                throw new JsonMappingException(key + "无法解释为指定的" + T.getSimpleName() + "类型");
            }/* end 是数值类型 */
        }/* end if str达式 */
        return value;
    }
    
    /**
     * 转换并获得指定的Number类型的实例
     * @param type Number的子类的Class
     * @param n 要强制转换的数据值
     * @return 指定的Number子类的实例
     */
    public static Object convertNumber(Class<?> type, Number n)
    {
        Object value;
        // Integer and long targets go through doubleValue and a cast, which truncates toward zero:
        // 2.9 becomes 2.
        if (int.class.equals(type) || Integer.class.equals(type))
        {
            value = (int) n.doubleValue();
        }
        else if (long.class.equals(type) || Long.class.equals(type))
        {
            value = (long) n.doubleValue();
        }
        else if (float.class.equals(type) || Float.class.equals(type))
        {
            value = n.floatValue();
        }
        else if (double.class.equals(type) || Double.class.equals(type))
        {
            value = n.doubleValue();
        }
        else if (byte.class.equals(type) || Byte.class.equals(type))
        {
            // A Byte, as byte fields and parameters take; 255 becomes -1.
            value = n.byteValue();
        }
        else if (short.class.equals(type) || Short.class.equals(type))
        {
            value = n.shortValue();
        }
        else if (char.class.equals(type) || Character.class.equals(type))
        {
            // The value is narrowed to short and then to char, so 65 gives 'A'.
            value = (char) n.shortValue();
        }
        else
        {
            // This is unchecked and is not a JsonMappingException. For example, a numeric string
            // with an Object target escapes even parseOrDefault.
            throw new ClassCastException();
        }

        return value;
    }
    
    
    
    /**
     * 解析字符串并将其转换为指定的类型实例。
     * @param clazz 指定的类型（包括String类型及所有的Java基本类型）。
     * @param str 待解析的json字符串
     * @return 指定的类型实例
     * @throws JsonMappingException 解析不正确时将会抛出异常
     */
    public static <T> T parse(Class<T> clazz, String str)
            throws JsonMappingException
    {
        // For a primitive class such as int.class the result is the boxed wrapper, and it unboxes
        // at the call site.
        return (T) parseString(clazz, str);
    }

    /**
     * 解析字符串并将其转换为指定的类型实例（一个重载辅助方法），转换失败时会返回默认值。
     * @param clazz 指定的类型（包括String类型及所有的Java基本类型）。
     * @param str 待解析的json字符串
     * @param defaultValue 转换失败时返回的默认值
     * @return 指定的类型实例
     */
    public static <T> T parseOrDefault(Class<T> clazz, String str, T defaultValue)
    {
        T fromJson;
        try
        {
            fromJson = (T) parseString(clazz, str);
            
        } catch (JsonMappingException jme)
        {
            // Only JsonMappingException is replaced by the default. A ClassCastException from
            // convertNumber still propagates.
            fromJson = defaultValue;
            
        }
        return fromJson;
    }
    
}
