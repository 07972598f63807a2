/*
 * Binds annotated fields of a holder object to views by reflection, using a findViewById(int)
 * method found on another object. Every public entry point first resolves that method on
 * fromObject's class chain and then walks the holder's fields. A view-typed field gets an id from
 * an annotation or from the same-named R.id entry, receives the found view, is optionally resized
 * from ViewMapSize, and gets the shared click or long-click listener. A non-view field marked
 * ViewMapContainer is created if null and mapped the same way, recursively. Missing ids and
 * reflection access errors skip the field silently.
 */
package com.fenvivex.view.mapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.R;
import com.fenvivex.reflect.ReflectUtils;
import com.fenvivex.util.DisplayUtil;
import com.fenvivex.util.Logger;
import com.fenvivex.view.mapper.annotation.ViewMapButtonListenerIgnore;
import com.fenvivex.view.mapper.annotation.ViewMapClickable;
import com.fenvivex.view.mapper.annotation.ViewMapContainer;
import com.fenvivex.view.mapper.annotation.ViewMapId;
import com.fenvivex.view.mapper.annotation.ViewMapIgnore;
import com.fenvivex.view.mapper.annotation.ViewMapKey;
import com.fenvivex.view.mapper.annotation.ViewMapLongClickable;
import com.fenvivex.view.mapper.annotation.ViewMapSize;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ViewMapper {

	/**
	 * 把绑定View的注解的实体转换到View上，方便进行单击，长按事件的绑定
	 *
	 * @param toClass
	 * 			转换到View的类型
	 * @param fromObject
	 * 		绑定View的注解的实体，“fromClass和fromObject.class”为父子关系
	 * @param includeStatic
	 * 		是否包含static的View
	 * @param clickListener
	 * 		点击事件
	 * @return
	 * 		装载View的对象，“toClass和map.class”为父子关系
	 */
	public static <T> T map2View(Class<T> toClass, Object fromObject, boolean includeStatic, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		// Creates the holder from toClass, then maps every class in its chain below Object, so
		// toClass's own fields are included.
		T map = ReflectUtils.newInstance(toClass);
		map2View(Object.class, map, fromObject, includeStatic, clickListener, longClickListener);
		return map;
	}

	public static <T> T map2View(Class<T> toClass, Object fromObject, boolean includeStatic, View.OnClickListener clickListener){
		// Same as the five-argument form, with no long-click listener.
		return map2View(toClass, fromObject, includeStatic, clickListener, null);
	}

	public static <T> T map2View(Class<T> toClass, Object fromObject, boolean includeStatic){
		// Binds views only; no listeners are attached.
		return map2View(toClass, fromObject, includeStatic, null, null);
	}
	
	/**
	 * 把绑定View的注解的实体转换到View上，方便进行单击，长按事件的绑定
	 *
	 * @param toClass
	 * 			转换到View的类型
	 * @param map
	 * 			装载View的对象，“toClass和map.class”为父子关系
	 * @param fromObject
	 * 			绑定View的注解的实体，“fromClass和fromObject.class”为父子关系
	 * @param includeStatic
	 * 			是否包含static的View
	 */
	public static void map2View(Class<?> toClass, Object map, Object fromObject, boolean includeStatic) {
		// Binds views without listeners, walking map's class chain up to toClass.
		map2View(toClass, map, fromObject, includeStatic, null, null);
	}
	
	/**
	 * 把绑定View的注解的实体转换到View上，方便进行单击，长按事件的绑定
	 *
	 * @param toClass
	 * 			转换到View的类型
	 * @param map
	 * 			装载View的对象，“toClass和map.class”为父子关系
	 * @param fromObject
	 * 			绑定View的注解的实体，“fromClass和fromObject.class”为父子关系
	 * @param includeStatic
	 * 			是否包含static的View
	 * @param clickListener
	 * 			点击事件
	 */
	public static void map2View(Class<?> toClass, Object map, Object fromObject, boolean includeStatic, View.OnClickListener clickListener) {
		// Omits the long-click listener.
		map2View(toClass, map, fromObject, includeStatic, clickListener, null);
	}

	/**
	 * 把绑定View的注解的实体转换到View上，方便进行单击，长按事件的绑定
	 *
	 * @param fromObject
	 * 			绑定View的注解的实体，“fromClass和fromObject.class”为父子关系
	 * @param toClass
	 * 			转换到View的类型
	 * @param map
	 * 			装载View的对象，“toClass和map.class”为父子关系
	 * @param includeStatic
	 * 			是否包含static的View
	 * @param clickListener
	 * 			点击事件
	 * @param longClickListener
	 * 			长期按下事件
	 */
	public static void map2View(Class<?> toClass, Object map, Object fromObject, boolean includeStatic,
			View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		// Throws ViewMapperException before any field is touched when fromObject's class chain has
		// no findViewById(int).
		Method findViewByIdMethod = getFindViewByIdMethod(fromObject.getClass());
		if (findViewByIdMethod != null) {
			// toClass is passed as the stop class and map's runtime class as the start, so fields
			// are bound for map.getClass() and each superclass up to, but not including, toClass.
			// Example: for a map of class C extends B extends A, with toClass A, B's fields are
			// bound and then C's.
			map2View(toClass, map.getClass(), findViewByIdMethod, map, fromObject, includeStatic, clickListener, longClickListener);
		}
	}

	/**
	 * 把绑定View的注解的实体转换到View上，方便进行单击，长按事件的绑定
	 *
	 * @param toClass
	 * 			转换到View的类型
	 * @param map
	 * 			装载View的对象，“toClass和map.class”为父子关系
	 * @param fromObject
	 * 			绑定View的注解的实体，“fromClass和fromObject.class”为父子关系
	 * @param includeStatic
	 * 			是否包含static的View
	 * @param onClickListener
	 * 			单击事件
	 * @param onLongClickListener
	 * 			长期按下事件
	 */
	public static void map2View4SingleClass(Class<?> toClass, Object map, Object fromObject, boolean includeStatic,
			View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
		// Only fields declared directly on toClass are bound, with no superclass walk. If map is
		// not an instance of that class, the reflective get or set throws IllegalArgumentException
		// and the field is skipped.
		Method findViewByIdMethod = getFindViewByIdMethod(fromObject.getClass());
		map2View(toClass, findViewByIdMethod, map, fromObject, includeStatic, onClickListener, onLongClickListener);
	}

	/**
	 * 把绑定View的注解的实体转换到View上，方便进行单击，长按事件的绑定
	 *
	 * @param toClass
	 * 			转换到View的类型
	 * @param map
	 * 			装载View的对象，“toClass和map.class”为父子关系
	 * @param fromObject
	 * 			绑定View的注解的实体，“fromClass和fromObject.class”为父子关系
	 * @param includeStatic
	 * 			是否包含static的View
	 * @param listener
	 * 			单击事件
	 */
	public static void map2View4SingleClass(Class<?> toClass, Object map, Object fromObject, boolean includeStatic,
			View.OnClickListener listener) {
		// Same single-class binding, without a long-click listener.
		map2View4SingleClass(toClass, map, fromObject, includeStatic, listener, null);
	}

	/**
	 * 把绑定View的注解的实体转换到View上，方便进行单击，长按事件的绑定
	 *
	 * @param toClass
	 * 			转换到View的类型
	 * @param map
	 * 			装载View的对象，“toClass和map.class”为父子关系
	 * @param fromObject
	 * 			绑定View的注解的实体，“fromClass和fromObject.class”为父子关系
	 * @param includeStatic
	 * 			是否包含static的View
	 */
	public static void map2View4SingleClass(Class<?> toClass, Object map, Object fromObject, boolean includeStatic) {
		// Single-class binding without listeners.
		map2View4SingleClass(toClass, map, fromObject, includeStatic, null);
	}

	/**
	 * 查找“View findViewById(int id)”这个方法
	 */
	private static Method getFindViewByIdMethod(Class<?> fromClass){
		Method findViewByIdMethod = null;
	    try {
	        // getDeclaredMethod sees only methods declared on fromClass itself, of any visibility,
	        // so an inherited findViewById is reached by recursing to the superclass.
	        // setAccessible lets a non-public declaration be invoked.
	        findViewByIdMethod = fromClass.getDeclaredMethod("findViewById", new Class[] {int.class});
	        findViewByIdMethod.setAccessible(true);
	    } catch (NoSuchMethodException e) {
	    	// A class with no superclass and no match ends the search, so the whole chain lacks
	    	// findViewById(int).
	    	Class<?> superclass = fromClass.getSuperclass();
	    	if (superclass == null) {
	    		throw new ViewMapperException(" \"fromObject\"没有 \"View findViewById(int id)\" 这个方法");
	    	}
	    	findViewByIdMethod = getFindViewByIdMethod(superclass);
	    }
		return findViewByIdMethod;
	}
	
	/**
	 * 把绑定View的注解的实体转换到View上
	 *
	 * @param toClass
	 * 			转换到View的类型
	 * @param stopClass
	 * 			停止绑定的父类。
	 * @param map
	 * 			装载View的对象，“toClass和map.class”为父子关系
	 * @param fromObject
	 * 			绑定View的注解的实体，“fromClass和fromObject.class”为父子关系
	 * @param includeStatic
	 * 			是否包含static的View
	 * @param clickListener
	 * 			点击事件
	 * @param longClickListener
	 * 			长期按下事件
	 */
	private static void map2View(Class<?> stopClass, Class<?> toClass, Method findViewByIdMethod, Object map, Object fromObject, boolean includeStatic,
			View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		// The stop class itself is excluded. If stopClass is not an ancestor, the walk runs up
		// through Object, whose superclass is null.
		if (toClass.equals(stopClass)) {
			return;
		}
		// Recursing before binding this class's own fields binds ancestors first. For C extends B
		// extends A with stop class Object, the order is A, B, C.
		Class<?> superClass = toClass.getSuperclass();
		if (superClass != null) {
			map2View(stopClass, superClass, findViewByIdMethod, map, fromObject, includeStatic, clickListener, longClickListener);
		}
		map2View(toClass, findViewByIdMethod, map, fromObject, includeStatic, clickListener, longClickListener);
	}
	
	/**
	 * 把绑定View的注解的实体转换到View上
	 *
	 * @param toClass
	 * 			转换到View的类型
	 * @param findViewByIdMethod
	 * 			"View findViewById(int id)"方法
	 * @param map
	 * 			装载View的对象，“toClass和map.class”为父子关系
	 * @param fromObject
	 * 			绑定View的注解的实体，“fromClass和fromObject.class”为父子关系
	 * @param includeStatic
	 * 			是否包含static的View
	 * @param clickListener
	 * 			点击事件
	 * @param longClickListener
	 * 			长期按下事件
	 */
    private static void map2View(Class<?> toClass, Method findViewByIdMethod, Object map, Object fromObject, boolean includeStatic,
			View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		// getDeclaredFields returns only this class's own fields, which is why callers walk the
		// hierarchy.
		for (Field field : toClass.getDeclaredFields()) {
			// Lets private fields be read and written.
			field.setAccessible(true);
			try {
				// Static fields are skipped unless includeStatic is set; an included one holds a
				// single class-wide value.
				if (Modifier.isStatic(field.getModifiers()) && !includeStatic) {
					continue;
				}

				if (field.getAnnotation(ViewMapIgnore.class) != null) {
					continue;
				}
				
				// Fields whose declared type is View or a subclass are bound to views; any other
				// field is only considered as a container.
				if (View.class.isAssignableFrom(field.getType())) {
					try {
						int viewId;
						// The id comes from ViewMapId's id first, then ViewMapKey's key, then the
						// field name. A name is turned into an id by reading the static int of
						// that name in R.id. Example: an unannotated field titleText uses
						// R.id.titleText; if R.id has no such entry, the NoSuchFieldException
						// skips the field.
						ViewMapId vMapId = field.getAnnotation(ViewMapId.class);
						if (vMapId != null) {
							viewId = vMapId.id();
						} else {
							String name = null;
							ViewMapKey vMapKey = field.getAnnotation(ViewMapKey.class);
							if (vMapKey != null) {
								name = vMapKey.key();
							} else {
								name = field.getName();
							}
							Field idField = R.id.class.getDeclaredField(name);
							viewId = idField.getInt(null);
						}
						
						Object view;
	                    try {
							// A null result leaves the field's previous value in place, and the
							// field is read back below, so an earlier assigned view still gets
							// sizing and listeners. A found view that is not an instance of the
							// field's type makes cast throw ClassCastException, which these
							// catches do not handle.
							view = findViewByIdMethod.invoke(fromObject, new Object[] {viewId});
			                if (view != null) {
		                        field.set(map, field.getType().cast(view));
			                }
			                View v = (View) field.get(map);
			                if (v != null) {
			                	ViewMapSize vMapSize = field.getAnnotation(ViewMapSize.class);
			                	if (vMapSize != null) {
			                		// Max, min and exact sizes are each resolved to pixels in the
			                		// same order: px, then dp, then a fraction of screen width,
			                		// then a fraction of screen height.
			                		int heightPx = 0;
			                		int widthPx = 0;
									int maxHeightPx = 0;
									int maxWidthPx = 0;
									int minHeightPx = 0;
									int minWidthPx = 0;

								/*
								 * 寬度设置的顺序
								 * 当maxWidthPx>0,则使用maxWidthPx。
								 * 否则当maxWidthDp>0,使用maxWidthDp。
								 * 否则当maxWidthScreenWidthUnit>0,使用maxWidthScreenWidthUnit。
								 * 否则当maxWidthScreenHeightUnit>0,使用maxWidthScreenHeightUnit。
								 * 否则设置为0。
								 */
			                		float maxHeightDp = vMapSize.maxHeightDp();
			                		float maxWidthDp = vMapSize.maxWidthDp();

									float maxHeightScreenWidthUnit = vMapSize.maxHeightScreenWidthUnit();
									float maxWidthScreenWidthUnit = vMapSize.maxWidthScreenWidthUnit();

									float maxHeightScreenHeightUnit = vMapSize.maxHeightScreenHeightUnit();
									float maxWidthScreenHeightUnit = vMapSize.maxWidthScreenHeightUnit();

                                    {
										maxHeightPx = vMapSize.maxHeightPx();
										maxWidthPx = vMapSize.maxWidthPx();

										if(maxWidthPx > 0){

										}else if(maxWidthDp > 0){
											maxWidthPx = DisplayUtil.dpToPx(maxWidthDp);
										}else if(maxWidthScreenWidthUnit > 0){
											// Fractions are multiplied by a pixel size from
											// DisplayUtil and truncated. With getScreenWidthPx()
											// returning 1080 and a fraction of 0.25, the max width
											// is 270.
											maxWidthPx = (int) (DisplayUtil.getScreenWidthPx() * maxWidthScreenWidthUnit);
										}else if(maxWidthScreenHeightUnit > 0){
											maxWidthPx = (int) (DisplayUtil.getRawScreenHeight()  * maxWidthScreenHeightUnit);
										}

										if(maxHeightPx > 0){

										}else if(maxHeightDp > 0){
											maxHeightPx = DisplayUtil.dpToPx(maxHeightDp);
										}else if(maxHeightScreenWidthUnit > 0){
											maxHeightPx = (int) (DisplayUtil.getScreenWidthPx() * maxHeightScreenWidthUnit);
										}else if(maxHeightScreenHeightUnit > 0){
											maxHeightPx = (int) (DisplayUtil.getRawScreenHeight()  * maxHeightScreenHeightUnit);
										}

										// Negative results are clamped to 0, and 0 means unset:
										// later steps apply a size only when it is above 0.
										maxHeightPx = maxHeightPx > 0 ? maxHeightPx : 0;
										maxWidthPx = maxWidthPx > 0 ? maxWidthPx : 0;
									}

			                		float minHeightDp = vMapSize.minHeightDp();
			                		float minWidthDp = vMapSize.minWidthDp();

									float minHeightScreenWidthUnit = vMapSize.minHeightScreenWidthUnit();
									float minWidthScreenWidthUnit = vMapSize.minWidthScreenWidthUnit();

									float minHeightScreenHeightUnit = vMapSize.minHeightScreenHeightUnit();
									float minWidthScreenHeightUnit = vMapSize.minWidthScreenHeightUnit();

									{
										minHeightPx = vMapSize.minHeightPx();
										minWidthPx = vMapSize.minWidthPx();

										// Minimums follow the same precedence as the maximums.
										if(minWidthPx > 0){

										}else if(minWidthDp > 0){
											minWidthPx = DisplayUtil.dpToPx(minWidthDp);
										}else if(minWidthScreenWidthUnit > 0){
											minWidthPx = (int) (DisplayUtil.getScreenWidthPx() * minWidthScreenWidthUnit);
										}else if(minWidthScreenHeightUnit > 0){
											minWidthPx = (int) (DisplayUtil.getRawScreenHeight()  * minWidthScreenHeightUnit);
										}

										if(minHeightPx > 0){

										}else if(minHeightDp > 0){
											minHeightPx = DisplayUtil.dpToPx(minHeightDp);
										}else if(minHeightScreenWidthUnit > 0){
											minHeightPx = (int) (DisplayUtil.getScreenWidthPx() * minHeightScreenWidthUnit);
										}else if(minHeightScreenHeightUnit > 0){
											minHeightPx = (int) (DisplayUtil.getRawScreenHeight()  * minHeightScreenHeightUnit);
										}

										minHeightPx = minHeightPx > 0 ? minHeightPx : 0;
										minWidthPx = minWidthPx > 0 ? minWidthPx : 0;
									}

									float heightDp = vMapSize.heightDp();
									float widthDp = vMapSize.widthDp();

									float heightScreenWidthUnit = vMapSize.heightScreenWidthUnit();
									float widthScreenWidthUnit = vMapSize.widthScreenWidthUnit();

									float heightScreenHeightUnit = vMapSize.heightScreenHeightUnit();
									float widthScreenHeightUnit = vMapSize.widthScreenHeightUnit();

									{
										heightPx = vMapSize.heightPx();
										widthPx = vMapSize.widthPx();

										// A positive px value wins over the other units. For
										// example, heightPx 100 with heightDp 48 gives 100.
										if (heightPx > 0) {

										} else if (heightDp > 0) {
											heightPx = DisplayUtil.dpToPx(heightDp);
										} else if (heightScreenWidthUnit > 0) {
											heightPx = (int) (DisplayUtil.getScreenWidthPx() * heightScreenWidthUnit);
										} else if (heightScreenHeightUnit > 0) {
											heightPx = (int) (DisplayUtil.getRawScreenHeight() * heightScreenHeightUnit);
										}

										if (widthPx > 0) {

										} else if (widthDp > 0) {
											widthPx = DisplayUtil.dpToPx(widthDp);
										} else if (widthScreenWidthUnit > 0) {
											widthPx = (int) (DisplayUtil.getScreenWidthPx() * widthScreenWidthUnit);
										} else if (widthScreenHeightUnit > 0) {
											widthPx = (int) (DisplayUtil.getRawScreenHeight() * widthScreenHeightUnit);
										}

										heightPx = heightPx > 0 ? heightPx : 0;
										widthPx = widthPx > 0 ? widthPx : 0;
									}
									
				                	// The view's current layout params are edited in place and
				                	// then set back so the change takes effect. Only positive
				                	// sizes overwrite them, so a 0 keeps the layout's own width or
				                	// height.
				                	ViewGroup.LayoutParams params = ((android.view.View) v).getLayoutParams();
				                	if(widthPx >0){
										params.width = widthPx;
									}

									if(heightPx >0){
										params.height = heightPx;
									}

									((android.view.View) v).setLayoutParams(params);

									// Minimums use View's own setters, so they apply to any view
									// type.
									if(minWidthPx > 0){
										((android.view.View) v).setMinimumWidth(minWidthPx);
									}

									if(minHeightPx > 0){
										((android.view.View) v).setMinimumHeight(minHeightPx);
									}
									
                                    // Maximums reach only ImageView and TextView and their
                                    // subclasses, such as ImageButton and Button; other views
                                    // ignore the max values.
                                    if(maxWidthPx > 0){
                                        if (v instanceof ImageView) {
                                        	((ImageView) v).setMaxWidth(maxWidthPx);
                                        }
                                        
                                        if (v instanceof TextView) {
                                        	((TextView) v).setMaxWidth(maxWidthPx);
                                        }
                                    }

									if(maxHeightPx > 0){
										if (v instanceof ImageView) {
                                        	((ImageView) v).setMaxHeight(maxHeightPx);
                                        }
                                        
                                        if (v instanceof TextView) {
                                        	((TextView) v).setMaxHeight(maxHeightPx);
                                        }
									}
			                	}
			                	
			                	// The check uses the field's declared type, not the found view's
			                	// class. Button and ImageButton fields get the click listener
			                	// automatically, any other field needs ViewMapClickable, and
			                	// ViewMapButtonListenerIgnore opts a field out. Example: a field
			                	// declared as View that holds a Button gets no listener. One
			                	// listener instance serves every view.
			                	if (clickListener != null && (ImageButton.class.isAssignableFrom(field.getType()) 
			                	        || Button.class.isAssignableFrom(field.getType()) || field.getAnnotation(ViewMapClickable.class) != null)) {
			                		 if (field.getAnnotation(ViewMapButtonListenerIgnore.class) == null) {
			                			 v.setOnClickListener(clickListener);
			                		 }
			                	}
			                	
			                	// Long-click listeners are opt-in only, through
			                	// ViewMapLongClickable, whatever the view type.
			                	if (longClickListener != null && field.getAnnotation(ViewMapLongClickable.class) != null) {
			                		v.setOnLongClickListener(longClickListener);
			                	}
			                }
						} catch (InvocationTargetException e) {
							// An exception thrown inside findViewById is logged, and only this
							// field is skipped.
							Logger.printStackTrace(e);
						}
						
					} catch (NoSuchFieldException e) {
					}
				} else {
					// A container groups further view fields. It is mapped through the public
					// six-argument overload with Object as the stop class, so its whole class
					// chain is bound against the same fromObject and listeners.
					ViewMapContainer container = field.getAnnotation(ViewMapContainer.class);
					if (container != null){
						Class<?> type = field.getType();
						Object o = field.get(map);
						// An existing value is kept and filled in. A null one is built by
						// ReflectUtils.newInstanceForOuter with map passed in, then stored back.
						if (o == null) {
							o = ReflectUtils.newInstanceForOuter(type, map);
							field.set(map, o);
						}
						map2View(Object.class, o, fromObject, includeStatic,
                                clickListener, longClickListener);
					}
				}
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}
		}
    }
	
	/**
	 * Unchecked, so the mapping methods need no throws clause. It is raised when fromObject's
	 * class chain has no findViewById(int).
	 */
	public static class ViewMapperException extends RuntimeException {
		private static final long serialVersionUID = 7559099134815845799L;

		/**
		 * Package-private, so only code in this package can create it.
		 */
		ViewMapperException(String message) {
			super(message);
		}
	}
	
}
