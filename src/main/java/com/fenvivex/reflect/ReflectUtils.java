/*
 * Creates instances reflectively through declared constructors made accessible, so private
 * constructors also work, and any failure becomes an unchecked ReflectException.
 * newInstanceForOuter picks the path: top-level and static nested types use the no-arg
 * constructor. Non-static inner types need a constructor that takes the enclosing instance as its
 * only argument.
 */
package com.fenvivex.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

public class ReflectUtils {

	/**相当于Object o = new Object*/
	public static <T> T newInstance(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            // Only the class name is reported; the original exception is not attached as the
            // cause.
            throw new ReflectException("无法反射生成【" + clazz.getName() + "】类型的对象");
        }
    }
	
	/**相当于Object o = outerObject.new Object */
	static public <T> T newInstanceForOuter(Class<T> clazz, Object container) {
		
		// Null for top-level classes, and also for local and anonymous ones, which then take the
		// no-arg path.
		Class<?> enclosingType = clazz.getDeclaringClass();
		
		if(enclosingType!=null){
			if(Modifier.isStatic(clazz.getModifiers())){
				return newInstance(clazz);
			}else{
				if(container==null){
					throw new ReflectException("无法反射生成【"+clazz.getName()+"】类型的对象，因为他是一个普通内部类，而传入的外部类引用为空");
				}
				try {
					 // An inner class's constructor receives the enclosing instance as its first
					 // parameter, so this matches only one with no further arguments.
					 Constructor<T> constructor = clazz.getDeclaredConstructor(enclosingType);
					 constructor.setAccessible(true);
		             return constructor.newInstance(container);
		             
		             }catch (NoSuchMethodException | SecurityException | InstantiationException 
		            		 | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
		            	
		            throw new ReflectException("无法反射生成【" + clazz.getName() + "】类型的对象");
		        } 
			}
        } else {
            return newInstance(clazz);
        }
	}
	
	public static class ReflectException extends RuntimeException {

		private static final long serialVersionUID = 7559099134815845799L;

		ReflectException(String msg) {
			super(msg);
		}
	}
}
