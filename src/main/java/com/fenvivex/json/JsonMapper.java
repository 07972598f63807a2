package com.fenvivex.json;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvivex.activity.base.BaseFragmentActivity;
import com.fenvivex.collection.ArrayMap;
import com.fenvivex.collection.KeyValue;
import com.fenvivex.collection.ModifiableKeyValue;
import com.fenvivex.collection.SortedTreeListMap;
import com.fenvivex.collection.TreeListMap;
import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.datetime.DateFormatPattern;
import com.fenvivex.fragment.BaseFragment;
import com.fenvivex.image.DrawLayer;
import com.fenvivex.image.ImageLoader2;
import com.fenvivex.json.annotation.ArrayOptions;
import com.fenvivex.json.annotation.ClassRef;
import com.fenvivex.json.annotation.FieldFlag;
import com.fenvivex.json.annotation.FieldMarker;
import com.fenvivex.json.annotation.FieldOnly;
import com.fenvivex.json.annotation.Flags;
import com.fenvivex.json.annotation.Formatted;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.InheritedMethodMarker;
import com.fenvivex.json.annotation.InheritedTargetMarker;
import com.fenvivex.json.annotation.KeyedField;
import com.fenvivex.json.annotation.Named;
import com.fenvivex.json.annotation.NotSerialized;
import com.fenvivex.json.annotation.NullableString;
import com.fenvivex.json.annotation.ParamMarker;
import com.fenvivex.json.annotation.TextOptions;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.json.annotation.ViewBinding;
import com.fenvivex.json.annotation.VisibilityRule;
import com.fenvivex.json.annotation.Wrapper;
import com.fenvivex.reflect.ReflectUtils;
import com.fenvivex.segment.Segment;
import com.fenvivex.util.EmojiSpanner;
import com.fenvivex.util.Logger;
import com.fenvivex.util.TextUtils2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Json映射功能:</p>
 * 中文：Json到javaBean的匹配工具
 */
public class JsonMapper {

    static <T> T resolveValue(Class<?> clazz, Object obj, Field field, Class<T> fieldType, boolean allowNull)
            throws JsonException {
        // Without FieldFlag enabled, an existing field value is reused, so collections and maps
        // accumulate across repeated mappings. Only a null field gets a new instance. With
        // FieldFlag enabled, a fresh instance always replaces the old value.
        T value = null;
        if (!allowNull) {
            value = (T) readFieldValue(clazz, field, obj);
            if (value == null)
                value = newInstance(fieldType, null);
        } else {
            value = newInstance(fieldType, null);
        }
        return value;
    }

    /**
     * Compares constant names case-insensitively in declaration order and returns the first match.
     * Returns null when nothing matches.
     */
    static Object findEnumByName(Enum<?>[] items, String key) {
        for (Enum<?> item : items) {
            if (item.name().equalsIgnoreCase(key)) {
                return item;
            }
        }
        return null;
    }

    public static final String TAG = JsonMapper.class.getName();

    /**
     * 映射Json到对象<br/>
     * 中文，将Json映射到具体对象。
     *
     * @param root
     *            Json节点
     * @param target
     *            对象
     * @param superClass
     *            映射截至的父类
     * @param targetClass
     *            映射的对象类型
     * @throws JsonException
     *             Json格式异常
     */
    public static void mapInto(JsonNode root, Object target, Class<?> superClass, Class<?> targetClass) throws JsonException {
        // JsonFormatException from anywhere in the walk is turned into JsonException, so callers
        // handle only one type.
        try {
            mapClassHierarchy(root, root, target, superClass, targetClass);
        } catch (JsonFormatException e) {
            throw new JsonException(e.getMessage());
        }
    }

    /**
     * 映射Json到对象<br/>
     * 中文，将Json映射到具体对象。
     *
     * @param root
     *            Json节点
     * @param target
     *            对象
     * @throws JsonException
     *             Json格式异常
     */
    public static void mapObject(JsonNode root, Object target) throws JsonException {
        Class<?> superClass = null;
        // The framework base class becomes the stop class, so its fields and anything above it are
        // left out of mapping. FragmentActivity is tested before Activity because it is a
        // subclass.
        if (target instanceof BaseFragmentActivity) {
            superClass = BaseFragmentActivity.class;
        } else if (target instanceof FragmentActivity) {
            superClass = FragmentActivity.class;
        } else if (target instanceof Activity) {
            superClass = Activity.class;
        } else if (target instanceof BaseFragment) {
            superClass = BaseFragment.class;
        } else if (target instanceof Fragment) {
            superClass = Fragment.class;
        } else if (target instanceof android.app.Fragment) {
            superClass = android.app.Fragment.class;
        } else if (target instanceof Segment) {
            superClass = Segment.class;
        }
        try {
            mapClassHierarchy(root, root, target, superClass, target.getClass());
        } catch (JsonFormatException e) {
            throw new JsonException(e.getMessage());
        }
    }

    /**
     * 映射Json到对象<br/>
     * 中文，将Json映射到具体对象。
     *
     * @param root
     *            Json节点
     * @param target
     *            对象
     * @throws JsonException
     *             Json格式异常
     */
    public static void fillFields(JsonNode root, Object target) throws JsonException {
        // Maps every declared field from targetClass up to, but not including, Object.
        JsonMapper.mapInto(root, target, Object.class, target.getClass());
    }

    /**
     * 构建一个新的对象<br/>
     * 根据一个Json树结构，生成一个对应的java对象。
     *
     * @param root
     *            Json节点树
     * @param clazz
     *            映射数据对象的类型
     * @throws JsonException
     *             Json格式异常
     */
    public static <T> T createFromJson(JsonNode root, Class<T> clazz) throws JsonException {
        // The object is created with no owner and then mapped up to, but not including, Object.
        T out = newInstance(clazz, null);
        mapInto(root, out, Object.class, clazz);
        return out;
    }

    /**
     * Maps one class level and, first, all its superclasses. superClass itself and anything above
     * it are never mapped. A null superClass therefore means mapping runs all the way up through
     * Object.
     */
    static void mapClassHierarchy(JsonNode root, JsonNode node, Object target, Class<?> superClass, Class<?> targetClass)
            throws JsonFormatException, JsonException {
        // 映射自己
        if (!targetClass.equals(superClass)) {

            // 映射超类
            Class<?> clazz = targetClass.getSuperclass();
            // Recursing before mapping this level means superclass fields are filled before
            // subclass fields. It also means a superclass validator runs before the subclass
            // validators.
            if (clazz != null && !clazz.isInterface()) {
                if (!clazz.equals(superClass)) {
                    mapClassHierarchy(root, node, target, superClass, clazz);
                }
            }

            // 如果标记了该类为TypeMarker,则不解析该类型，直接返回
            TypeMarker generalMarker = targetClass.getAnnotation(TypeMarker.class);
            // A TypeMarker class skips only its own fields and validators. Its superclasses have
            // already been mapped by this point.
            if (generalMarker != null) {
                return;
            }

            // 解析前置校验过程
            runPreValidator(target, targetClass, root, node);

            mapFields(root, node, target, targetClass);

            // 解析后置校验过程
            runPostValidator(target, targetClass, root, node);
        }
    }

    /**
     * Named path rules. An empty name selects the current node itself. "/" selects the document
     * root. A leading "/" walks down from the root. Any other name walks down from the current
     * node. Without Named, the field name is used as the key.
     */
    static JsonNode resolveJsonNode(Field field, Class<?> clazz, JsonNode root, JsonNode node) throws JsonException {
        JsonNode child = null;
        Named name = field.getAnnotation(Named.class);
        if (name != null) {
            if (name == null || name.name() == null || name.name().equals("")) {
                child = node;
            } else {
                String path = name.name();
                if (path.trim().equals("/")) {
                    return root;
                }
                if (path.startsWith("/")) {
                    if (root == null) {
                        throw new JsonException("目标Json为空,无法映射");
                    } else {
                        // For example, "/data/user" splits into ["", "data", "user"]. The leading
                        // empty segment is dropped, so root.opt("data", "user") is queried.
                        String[] split = path.split("/");
                        String[] newSplit = new String[split.length - 1];
                        System.arraycopy(split, 1, newSplit, 0, split.length - 1);
                        child = root.opt(newSplit);
                    }
                } else if (node != null) {
                    String[] terms = path.split("/");
                    child = node.opt(terms);
                }
            }
        } else {
            // View and Dialog fields must carry Named. The IllegalArgumentException thrown here is
            // caught in mapFields, so an unannotated view or dialog field is skipped without an
            // error.
            if (View.class.isAssignableFrom(clazz) || Dialog.class.isAssignableFrom(clazz)) {
                throw new IllegalArgumentException("控件类型必须注入JsonKey");
            } else if (node != null) {
                child = node.opt(field.getName());
            }
        }
        return child;
    }

    /**
     * 映射所有Json字段<br/>
     * 中文，映射某一类中声明的字段到对应Json里面。
     *
     * @param root
     *            Json根节点
     * @param node
     *            Json节点
     * @param target
     *            java对象实体
     * @param targetClass
     *            映射的对象类型
     * @throws JsonException
     *             Json出错
     */
    public static void mapFields(JsonNode root, JsonNode node, Object target, Class<?> targetClass) throws JsonException {
        try {
            for (Field field : targetClass.getDeclaredFields()) {
                // setAccessible is needed because fields of any visibility, including private
                // ones, are read and written.
                field.setAccessible(true);

                // 跳过忽略映射的字段
                if (field.getAnnotation(TypeMarker.class) != null) {
                    continue;
                }

                Class<?> fieldType = field.getType();
                JsonNode child = null;
                try {
                    child = resolveJsonNode(field, fieldType, root, node);
                } catch (IllegalArgumentException ex) {
                    continue;
                }
                KeyedField keyedField = field.getAnnotation(KeyedField.class);
                // Dispatch order matters. KeyedField overrides every type-based rule, and View
                // fields are checked before all data types. Interfaces other than Collection and
                // Map are left unchanged.
                if (keyedField != null) {
                    // 进行字段自定义映射
                    mapCustomField(targetClass, target, field, root, child, keyedField);
                } else if (View.class.isAssignableFrom(fieldType)) {
                    mapViewField(targetClass, field, fieldType, target, root, child);
                } else if (fieldType.equals(byte.class) || fieldType.equals(Byte.class) || fieldType.equals(int.class)
                        || fieldType.equals(Integer.class) || fieldType.equals(long.class) || fieldType.equals(Long.class)
                        || fieldType.equals(short.class) || fieldType.equals(Short.class) || fieldType.equals(char.class)
                        || fieldType.equals(Character.class) || fieldType.equals(float.class) || fieldType.equals(Float.class)
                        || fieldType.equals(double.class) || fieldType.equals(Double.class) || fieldType.equals(boolean.class)
                        || fieldType.equals(Boolean.class) || fieldType.equals(StringBuilder.class)
                        || fieldType.equals(StringBuffer.class) || fieldType.equals(String.class)) {
                    // 处理基本类型
                    mapPrimitiveField(targetClass, field, fieldType, target, child);
                } else if (fieldType.isEnum()) {
                    // 处理枚举类型
                    mapEnumField(targetClass, field, fieldType, target, root, child);
                } else if (JsonNode.class.isAssignableFrom(fieldType)) {
                    mapNullNode(targetClass, field, fieldType, target, root, child);
                } else if (fieldType.isArray()) {
                    // 处理数组类型
                    mapArrayField(targetClass, field, fieldType, target, root, child);
                } else if (Collection.class.isAssignableFrom(fieldType)) {
                    // 处理数组表类型
                    mapCollectionField(targetClass, field, fieldType, target, root, child);
                } else if (Map.class.isAssignableFrom(fieldType)) {
                    mapMapField(targetClass, field, fieldType, target, root, child);
                } else if (ArrayMap.class.isAssignableFrom(fieldType)) {
                    mapArrayMapField(targetClass, field, fieldType, target, root, child);
                } else if (TreeListMap.class.isAssignableFrom(fieldType)) {
                    // 处理树表映射类型
                    mapTreeListMapField(targetClass, field, fieldType, target, root, child);
                } else if (SortedTreeListMap.class.isAssignableFrom(fieldType)) {
                    // 处理有序树表映射类型
                    mapSortedTreeListMapField(targetClass, field, fieldType, target, root, child);
                } else if (fieldType.isInterface()) {
                    // 暂不处理
                } else {
                    // 处理普通对象类型
                    mapObjectField(targetClass, field, fieldType, target, root, child);
                }
            }
        } catch (JsonFormatException ex) {
            throw new JsonException(ex.getMessage());
        }
    }

    /**
     * A JsonNode field receives the raw subtree with no conversion.
     */
    static void mapNullNode(Class<?> clazz, Field field, Class<?> fieldType, Object obj, JsonNode root, JsonNode child)
            throws JsonException {
        if (child != null) {
            setField(field, clazz, obj, child);
        } else {
            ParamMarker absMarker = field.getAnnotation(ParamMarker.class);
            if (absMarker != null) {
                throw new JsonException(new StringBuilder().append(clazz.getName()).append("中的成员变量").append(field.getName())
                        .append("所注入的Json节点映射值为空,而该变量不允许映射空值").toString());
            }
            boolean allowNull = allowsNull(field);
            if (allowNull) {
                setField(field, clazz, obj, null);
            }
        }
    }

    /**
     * The nested object is reused or created by resolveValue and then mapped with the same
     * document root. Absolute paths inside it therefore still resolve from the top.
     */
    static void mapObjectField(Class<?> targetClass, Field field, Class<?> fieldType, Object target, JsonNode root,
                               JsonNode child) throws JsonFormatException, JsonException {
        boolean allowNull = allowsNull(field);
        boolean isRequired = checkRequired(targetClass, target, field, child, allowNull);
        if (isRequired) {
            return;
        }
        Object resolvedObj = resolveValue(targetClass, target, field, fieldType, allowNull);
        mapClassHierarchy(root, child, resolvedObj, Object.class, fieldType);
        setField(field, targetClass, target, resolvedObj);
    }

    /**
     * The KeyedField key names a method declared on the class being mapped. It is called with the
     * parameters resolved against this field's node.
     */
    static void mapCustomField(Class<?> clazz, Object obj, Field field, JsonNode root, JsonNode child, KeyedField keyedField)
            throws JsonFormatException, JsonException {
        String dialect = keyedField.key();
        MethodToken token = findFieldMappingMethod(clazz, field, dialect, root, child);
        List<Object> args = buildParams(obj, clazz, token, root, child);
        // Exceptions from the custom method are only logged. The ParamMarker check below still
        // catches a field the method left null.
        try {
            invokeMethod(obj, token.method, args.toArray());
        } catch (JsonException ex) {
            Logger.printStackTrace(ex);
        }

        // 检查自定义映射后字段的值是否为空
        Object fieldValue = readFieldValue(clazz, field, obj);
        if (fieldValue == null) {
            ParamMarker absMarker = field.getAnnotation(ParamMarker.class);
            if (absMarker != null) {
                throw new JsonException(new StringBuilder().append(clazz.getName()).append("中的成员变量").append(field.getName())
                        .append("所注入的Json节点映射值为空,而该变量不允许映射空值").toString());
            }
        }

    }

    /**
     * Only methods declared directly in clazz are searched. getDeclaredMethods returns them in no
     * fixed order, so an overloaded name picks an arbitrary overload.
     */
    static MethodToken findFieldMappingMethod(Class<?> clazz, Field field, String keyedMethod, JsonNode root, JsonNode child)
            throws JsonException {
        MethodToken result = null;
        if (!TextUtils2.isBlank(keyedMethod)) {
            Method foundMethod = null;
            Class<?>[] paramTypes = null;
            for (Method method : clazz.getDeclaredMethods()) {
                paramTypes = method.getParameterTypes();
                if (method.getName().equals(keyedMethod)) {
                    foundMethod = method;
                    foundMethod.setAccessible(true);
                    break;
                }
            }
            if (foundMethod != null) {
                result = new MethodToken();
                result.method = foundMethod;
                result.mode = 0;
                collectParams(result, paramTypes);
                return result;
            } else {
                throw new JsonException(new StringBuilder().append(clazz.getName()).append("中的变量").append(field.getName())
                        .append("注入了指定的特殊的映射方法").append(keyedMethod).append("方法，该方法没有找到！").toString());
            }
        }
        return result;
    }

    /**
     * Order of steps: parse the JSON value; apply TextOptions; on null, check ParamMarker and then
     * use the NullableString default; format values that came from JSON; then assign. A default
     * from NullableString skips the formatting and the label/hint wrapping.
     */
    static void mapPrimitiveField(Class<?> clazz, Field field, Class<?> fieldType, Object obj, JsonNode child)
            throws JsonException {
        Object value = null;
        if (child != null) {
            value = child.parse(fieldType, null);
        }
        String prefix = "";
        String suffix = "";
        if (fieldType.equals(StringBuilder.class) || fieldType.equals(StringBuffer.class) || fieldType.equals(String.class)) {
            TextOptions options = field.getAnnotation(TextOptions.class);
            if (options != null) {
                prefix = options.label();
                suffix = options.hint();
                // hidden turns an empty JSON string into null so it can fall through to the
                // default. readonly turns a missing string into "", which then gets wrapped with
                // label and hint and never reaches the ParamMarker check.
                if (value != null && value.toString().equals("") && options.hidden()) {
                    value = null;
                } else if (value == null && options.readonly()) {
                    value = "";
                }
            }
        }
        String dialect = "null";
        if (value == null) {
            ParamMarker absMarker = field.getAnnotation(ParamMarker.class);
            if (absMarker != null) {
                throw new JsonException("【" + clazz.getName() + "】中的成员变量【" + field.getName() + "】所注入的Json节点映射值为空,而该变量不允许映射空值");
            }
            NullableString stringText = field.getAnnotation(NullableString.class);
            if (stringText != null) {
                dialect = stringText.text();
                if (!dialect.equalsIgnoreCase("null")) {
                    try {
                        value = JsonConverter.parse(fieldType, dialect);
                    } catch (JsonMappingException e) {
                        throw new JsonException("【" + clazz.getName() + "】中的成员变量【" + field.getName() + "】给出的默认值【"
                                + dialect + "】无法解释成对应的【" + fieldType.getName() + "】的类型值");
                    }
                }
            }
        }

        // dialect is still "null" here only when no NullableString default was applied. So
        // Wrapper, Formatted and the label/hint are applied only to values that came from JSON.
        if (value != null && dialect.equalsIgnoreCase("null")) {
            if (fieldType.equals(StringBuilder.class) || fieldType.equals(StringBuffer.class) || fieldType.equals(String.class)) {
                Wrapper time = field.getAnnotation(Wrapper.class);
                Formatted formatted = field.getAnnotation(Formatted.class);
                String valueString = value.toString();
                if (time != null || formatted != null) {
                    // Wrapper takes precedence over Formatted. Its value must parse as a long
                    // timestamp, otherwise mapping fails.
                    if (time != null) {
                        try {
                            DateFormatPattern timePattern = time.target();
                            valueString = DateFormatPattern.getDesc(JsonConverter.parse(long.class, valueString), timePattern);
                        } catch (JsonMappingException e) {
                            throw new JsonException("【" + clazz.getName() + "】中的成员变量【" + field.getName() + "】"
                                    + "注入了【" + Wrapper.class.getName() + "】,而对应的节点值【" + value + "】无法解释成长整形时间值");
                        }
                    } else if (formatted != null) {
                        valueString = formatValue(clazz, "中的成员变量【" + field.getName() + "】", formatted, valueString);
                    }
                }
                // For example, label "Total: ", value "12" and hint " pcs" give "Total: 12 pcs".
                // The result is rebuilt as a StringBuilder or StringBuffer when the field has that
                // type.
                String text = prefix + valueString + suffix;
                value = text;
                if (!fieldType.equals(String.class)) {
                    if (fieldType.equals(StringBuilder.class)) {
                        value = new StringBuilder(text);
                    } else {
                        value = new StringBuffer(text);
                    }
                }
            }
        }

        if (value != null) {
            setField(field, clazz, obj, value);
        } else {
            boolean allowNull = allowsNull(field);
            if (allowNull) {
                // A primitive field cannot be set to null through Field.set, so non-string types
                // get the value parsed from "0". Without FieldFlag enabled, a null result leaves
                // the field's current value unchanged.
                if (value == null && !fieldType.equals(StringBuilder.class)
                        && !fieldType.equals(StringBuffer.class) && !fieldType.equals(String.class)) {
                    value = JsonConverter.parseOrDefault(fieldType, "0", null);
                    setField(field, clazz, obj, value);
                } else {
                    setField(field, clazz, obj, null);
                }
            }
        }
    }

    /**
     * Returns the first method of the enum marked InheritedMethodMarker, or null. Callers invoke
     * it without a receiver.
     */
    static MethodToken findAnnotatedMethod(Class<?> fieldType, JsonNode root, JsonNode child) {
        Method method = null;
        MethodToken result = null;
        Class<?>[] paramTypes = null;
        for (Method m : fieldType.getDeclaredMethods()) {
            InheritedMethodMarker jsonAction = m.getAnnotation(InheritedMethodMarker.class);
            if (jsonAction != null) {
                method = m;
                method.setAccessible(true);
                paramTypes = m.getParameterTypes();
                break;
            }
        }
        if (method != null) {
            result = new MethodToken();
            result.method = method;
            result.mode = 0;
            collectParams(result, paramTypes);
        }
        return result;
    }

    /**
     * Resolves an enum value in three stages. First a static method on the enum marked
     * InheritedMethodMarker. Otherwise a declared field named "value" compared to the JSON value.
     * Last a case-insensitive match on the constant name.
     */
    static void mapEnumField(Class<?> clazz, Field field, Class<?> fieldType, Object obj, JsonNode root, JsonNode child)
            throws JsonFormatException, JsonException {
        String def = "null";
        NullableString stringText = field.getAnnotation(NullableString.class);
        if (stringText != null) {
            def = stringText.text();
        }
        MethodToken token = findAnnotatedMethod(fieldType, root, child);
        Object enumItem = null;
        if (token != null) {
            List<Object> args = buildParams(obj, clazz, token, root, child);
            try {
                // The method is invoked with a null receiver, so it must be static. Any failure is
                // logged and leads on to the name-based fallback.
                enumItem = token.method.invoke(null, args.toArray());
            } catch (Exception exx) {
                Logger.printStackTrace(exx);
                enumItem = null;
            }
        } else {
            try {
                Field refField = fieldType.getDeclaredField("value");
                if (refField != null) {
                    Class<?> valueType = refField.getType();
                    Object stringValue = null;
                    if (child != null) {
                        // The JSON value is parsed into the type of the `value` field, so the
                        // equals comparison below compares like with like. For example, an int
                        // field is compared as Integer rather than as a String.
                        stringValue = child.parse(valueType, null);
                    }
                    if (stringValue == null) {
                        if (def != null) {
                            stringValue = JsonConverter.parseOrDefault(valueType, def, null);
                        }
                    }
                    boolean found = false;
                    Object[] enumObjects = fieldType.getEnumConstants();
                    for (Object enumObject : enumObjects) {
                        try {
                            refField.setAccessible(true);
                            Object enumValue = refField.get(enumObject);
                            if (enumValue != null) {
                                if (enumValue.equals(stringValue)) {
                                    enumItem = enumObject;
                                    found = true;
                                    break;
                                }
                            } else {
                                // A constant whose `value` is null matches when no JSON value and
                                // no usable default could be parsed.
                                if (stringValue == null) {
                                    enumItem = enumObject;
                                    found = true;
                                    break;
                                }
                            }
                        } catch (IllegalArgumentException e) {
                        } catch (IllegalAccessException e) {
                        }
                    }
                    if (!found) {
                        enumItem = null;
                    }
                }
            } catch (NoSuchFieldException e) {
            } catch (SecurityException e) {
            }
        }

        // 如果都没找到正确的值，则再用基于名称的映射再进行一次映射尝试
        if (enumItem == null) {
            Object[] enumObjects = fieldType.getEnumConstants();
            String stringValue = null;
            if (child != null) {
                stringValue = child.parse(String.class, null);
            }
            if (stringValue == null) {
                // The NullableString text "null" in any case means "no default" and is never used
                // as a constant name.
                if (!def.equalsIgnoreCase("null")) {
                    stringValue = def;
                }
            }
            if (stringValue != null) {
                enumItem = findEnumByName((Enum<?>[]) enumObjects, stringValue);
            }
        }

        // If every stage fails, a ParamMarker field throws, a FieldFlag-enabled field is set to
        // null, and any other field keeps its current value.
        if (enumItem != null) {
            setField(field, clazz, obj, enumItem);
        } else {
            ParamMarker absMarker = field.getAnnotation(ParamMarker.class);
            if (absMarker != null) {
                throw new JsonException(" 枚举类【" + fieldType.getName() + "】既无解释方法又没有以\"value\"命名的成员变量（或者有但是与所有的枚举值中的value的值都不能匹配上）,用枚举名称映射也没找到对应的枚举对象,而【" + clazz.getName()
                        + "】中的成员变量【" + field.getName() + "】不允许映射空值");
            }
            boolean allowNull = allowsNull(field);
            if (allowNull) {
                setField(field, clazz, obj, null);
            }
        }
    }

    /**
     * FieldFlag.enabled decides whether a field may be set to null, or replaced rather than
     * reused. It defaults to false when the annotation is absent.
     */
    static boolean allowsNull(Field field) {
        boolean allowNull = false;
        FieldFlag nullable = field.getAnnotation(FieldFlag.class);
        if (nullable != null) {
            allowNull = nullable.enabled();
        }
        return allowNull;
    }

    /**
     * A true result tells the caller to skip further mapping. The first clause fires when the node
     * is missing or JSON null and Flags.enabled is false. The remaining clauses count only when
     * Flags.optional is true.
     */
    static boolean checkRequired(Class<?> clazz, Object obj, Field field, JsonNode child, boolean allowNull)
            throws JsonFormatException, JsonException {
        boolean optional = false;
        boolean enableNull = false;
        Flags includeRule = field.getAnnotation(Flags.class);
        if (includeRule != null) {
            optional = includeRule.optional();
            enableNull = includeRule.enabled();
        }
        if ((child == null || child.getType().equals(JsonType.NULL)) && !enableNull || (child != null && (child.type.equals(JsonType.ARRAY) && (child.getArrayLength() <= 0))
                || (child != null && child.type.equals(JsonType.OBJECT) && (child.getObjectItemsCount() <= 0))) && optional) {
            ParamMarker absMarker = field.getAnnotation(ParamMarker.class);
            if (absMarker != null) {
                throw new JsonException(
                        new StringBuilder().append(clazz.getName()).append("中的成员变量").append(field.getName()).append("所得Json映射值为空,而该变量不允许空值").toString());
            } else if (allowNull) {
                // A ParamMarker field fails. A FieldFlag-enabled field is cleared. Any other field
                // keeps its current value.
                setField(field, clazz, obj, null);
            }
            return true;
        }
        return false;
    }

    static void mapArrayField(Class<?> clazz, Field field, Class<?> fieldType, Object obj, JsonNode root, JsonNode child)
            throws JsonFormatException, JsonException {

        boolean allowNull = allowsNull(field);
        boolean isRequired = checkRequired(clazz, obj, field, child, allowNull);
        if (isRequired) {
            return;
        }

        int arrayLen = 0;
        if (child != null) {
            arrayLen = child.getArrayLength();
        }
        int offset = 0;
        Class<?> itemClazz = fieldType.getComponentType();
        Object resolvedValue = readFieldValue(clazz, field, obj);
        Object newInstance = null;
        // When FieldFlag is enabled, or the field is still null, the array is replaced by a fresh
        // one sized to the JSON array. Otherwise new items are appended after the existing
        // elements.
        if (resolvedValue == null || allowNull) {
            newInstance = Array.newInstance(itemClazz, arrayLen);
        } else {
            // An empty or missing JSON array leaves the existing array untouched instead of
            // truncating it.
            if (arrayLen <= 0) {
                newInstance = resolvedValue;
            } else {
                // 追加到已有数组的末尾
                offset = Array.getLength(resolvedValue);
                newInstance = Array.newInstance(itemClazz, arrayLen + offset);
                System.arraycopy(resolvedValue, 0, newInstance, 0, offset);
            }
        }
        for (int i = 0; i < arrayLen; i++) {
            if (isScalar(itemClazz)) {
                Array.set(newInstance, offset + i, child.getArrayItems().get(i).parse(itemClazz, null));
                continue;
            }
            Object item = newInstance(itemClazz, obj);
            mapClassHierarchy(root, child.getArrayItems().get(i), item, Object.class, itemClazz);
            Array.set(newInstance, offset + i, item);
        }
        if (newInstance != null) {
            setField(field, clazz, obj, newInstance);
        }
    }

    /**
     * Array and collection elements of these types are parsed from the JSON value itself instead
     * of being mapped as objects.
     */
    static boolean isScalar(Class<?> type) {
        return type.isPrimitive() || type.equals(String.class) || type.equals(Boolean.class)
                || type.equals(Character.class) || Number.class.isAssignableFrom(type);
    }

    static void mapCollectionField(Class<?> clazz, Field field, Class<?> fieldType, Object obj, JsonNode root, JsonNode child)
            throws JsonFormatException, JsonException {

        boolean allowNull = allowsNull(field);
        boolean isRequired = checkRequired(clazz, obj, field, child, allowNull);
        if (isRequired) {
            return;
        }

        int length = 0;
        if (child != null) {
            length = child.getArrayLength();
        }

        Type type = field.getGenericType();
        // A raw collection type is rejected because the element type is read from the generic
        // signature.
        if (!(type instanceof ParameterizedType)) {
            throw new JsonException("【" + clazz.getName() + "】中的成员变量" + "【" + field.getName() + "】"
                    + "是个集合类，而集合类的泛型参数没有给定,无法生成相应对象");
        }

        Collection<Object> collection = (Collection<Object>) resolveValue(clazz, obj, field, fieldType, allowNull);

        ParameterizedType pType = (ParameterizedType) type;
        // The type argument must be a plain Class. A wildcard or nested generic such as
        // List<List<X>> fails this cast.
        Class<?> valueType = (Class<?>) pType.getActualTypeArguments()[0];

        for (int i = 0; i < length; ++i) {
            JsonNode node = child.getArrayItems().get(i);
            if (isScalar(valueType)) {
                collection.add(node.parse(valueType, null));
                continue;
            }
            Object value = newInstance(valueType, obj);
            mapClassHierarchy(root, node, value, Object.class, valueType);
            collection.add(value);
        }

        setField(field, clazz, obj, collection);
    }

    static void mapMapField(Class<?> clazz, Field field, Class<?> fieldType, Object obj, JsonNode root, JsonNode child)
            throws JsonFormatException, JsonException {

        boolean allowNull = allowsNull(field);
        boolean isRequired = checkRequired(clazz, obj, field, child, allowNull);
        if (isRequired) {
            return;
        }

        Type type = field.getGenericType();
        if (!(type instanceof ParameterizedType)) {
            throw new JsonException("【" + clazz.getName() + "】中的成员变量" + "【" + field.getName() + "】"
                    + "是Map类型，而该\u00a0Map的泛型参数没有给定,无法生成相应value对象");
        }

        Map<Object, Object> valueMap = (Map<Object, Object>) resolveValue(clazz, obj, field, fieldType, allowNull);

        ParameterizedType pType = (ParameterizedType) type;
        Type[] args = pType.getActualTypeArguments();
        Class<?> keyType = (Class<?>) args[0];
        Class<?> valueType = (Class<?>) args[1];

        if (child != null && child.type.equals(JsonType.ARRAY)) {
            // For a JSON array, each item's key comes from its FieldMarker field after the item is
            // mapped. findKeyField fails if the value type has no such field.
            Field itemKeyField = findKeyField(valueType);
            for (JsonNode item : child.getArrayItems()) {
                Object newValue = newInstance(valueType, obj);
                mapClassHierarchy(root, item, newValue, Object.class, valueType);
                Object fieldKeyValue = readFieldValue(valueType, itemKeyField, newValue);
                // Map.put replaces an earlier value when two items have the same key, so the last
                // one wins.
                valueMap.put(fieldKeyValue, newValue);
            }
        } else if (child != null && child.type.equals(JsonType.OBJECT)) {
            Map<String, JsonNode> items = child.getObjectItems();
            Set<String> keys = items.keySet();
            for (String key : keys) {
                Object itemKey = null;
                try {
                    // For a JSON object, the object key is parsed into the Map's key type. A key
                    // that cannot be converted aborts the whole mapping.
                    itemKey = JsonConverter.parse(keyType, key);
                } catch (JsonMappingException e) {
                    throw new JsonException("【" + clazz.getName() + "】中的成员变量" + "【" + field.getName() + "】"
                            + "是Map类型，而对应的Json节点中的Json的子key值【" + key + "】无法转换成Map的key的数据类型【" + keyType.getName() + "】");
                }
                JsonNode value = items.get(key);
                Object newValue = newInstance(valueType, obj);
                mapClassHierarchy(root, value, newValue, Object.class, valueType);
                valueMap.put(itemKey, newValue);
            }
        }

        setField(field, clazz, obj, valueMap);
    }

    static void mapArrayMapField(Class<?> clazz, Field field, Class<?> fieldType, Object obj, JsonNode root, JsonNode child)
            throws JsonFormatException, JsonException {

        boolean allowNull = allowsNull(field);
        boolean isRequired = checkRequired(clazz, obj, field, child, allowNull);
        if (isRequired) {
            return;
        }

        Type type = field.getGenericType();
        if (!(type instanceof ParameterizedType)) {
            throw new JsonException("【" + clazz.getName() + "】中的成员变量" + "【" + field.getName() + "】"
                    + "是ArrayMap类型，而ArrayMap类泛型参数没有给定,无法生成相应Value对象");
        }
        ParameterizedType pType = (ParameterizedType) type;
        Type[] args = pType.getActualTypeArguments();

        ArrayMap arrayMap = (ArrayMap) resolveValue(clazz, obj, field, fieldType, allowNull);
        Class<?> valueType = (Class<?>) args[1];

        if (child != null && child.type.equals(JsonType.ARRAY)) {
            for (int i = 0; i < child.getArrayLength(); ++i) {
                JsonNode node = child.getArrayItems().get(i);
                Object newValue = newInstance(valueType, obj);
                mapClassHierarchy(root, node, newValue, Object.class, valueType);
                arrayMap.put((KeyValue) newValue);
                setField(field, clazz, obj, arrayMap);
            }
        } else if (child != null && child.type.equals(JsonType.OBJECT)) {
            Field itemKeyField = findKeyField(valueType);
            Map<String, JsonNode> items = child.getObjectItems();
            Set<String> keys = items.keySet();
            for (String key : keys) {
                Object itemKey = parseKeyValue(valueType, itemKeyField, key);
                JsonNode value = items.get(key);
                Object newValue = newInstance(valueType, obj);
                mapClassHierarchy(root, value, newValue, Object.class, valueType);
                // The parsed JSON key is written into the item's key field after the item is
                // mapped. It therefore overrides any key value found inside the item's own body.
                setField(itemKeyField, valueType, newValue, itemKey);
                arrayMap.put((KeyValue) newValue);
            }
        }

        setField(field, clazz, obj, arrayMap);
    }

    static void mapTreeListMapField(Class<?> clazz, Field field, Class<?> fieldType, Object obj, JsonNode root,
                                    JsonNode child) throws JsonFormatException, JsonException {

        boolean allowNull = allowsNull(field);
        boolean isRequired = checkRequired(clazz, obj, field, child, allowNull);
        if (isRequired) {
            return;
        }

        Type type = field.getGenericType();
        if (!(type instanceof ParameterizedType)) {
            throw new JsonException("【" + clazz.getName() + "】中的成员变量" + "【" + field.getName() + "】"
                    + "\u00a0是TreeListMap类型，而TreeListMap类泛型参数没有给定,无法生成相应元素对象");
        }

        ParameterizedType pType = (ParameterizedType) type;
        Type[] args = pType.getActualTypeArguments();
        Class<?> valueType = (Class<?>) args[1];

        TreeListMap<Object, ModifiableKeyValue<Object>> treeListMap = (TreeListMap<Object, ModifiableKeyValue<Object>>) resolveValue(
                clazz, obj, field, fieldType, allowNull);
        if (child != null && child.type.equals(JsonType.ARRAY)) {
            for (JsonNode item : child.getArrayItems()) {
                Object newValue = newInstance(valueType, obj);
                mapClassHierarchy(root, item, newValue, Object.class, valueType);
                treeListMap.put((ModifiableKeyValue<Object>) newValue);
            }
        } else if (child != null && child.type.equals(JsonType.OBJECT)) {
            Field itemKeyField = findKeyField(valueType);
            Map<String, JsonNode> items = child.getObjectItems();
            Set<String> keys = items.keySet();
            for (String key : keys) {
                Object itemKey = parseKeyValue(valueType, itemKeyField, key);
                JsonNode value = items.get(key);
                Object newValue = newInstance(valueType, obj);
                mapClassHierarchy(root, value, newValue, Object.class, valueType);
                setField(itemKeyField, valueType, newValue, itemKey);
                treeListMap.put((ModifiableKeyValue<Object>) newValue);
            }
        }

        setField(field, clazz, obj, treeListMap);
    }

    /**
     * Converts a JSON object key into the type of the item's FieldMarker field, and reports the
     * key in the message if that fails.
     */
    static Object parseKeyValue(Class<?> clazz, Field itemKeyField, String key) throws JsonException {
        try {
            return JsonConverter.parse(itemKeyField.getType(), key);
        } catch (JsonMappingException e) {
            throw new JsonException("【" + clazz.getName() + "】中的成员变量【" + itemKeyField.getName() + "】被JsonItemKey注解，即被指定为ItemKey，而Json的key值【"
                    + key + "无法转换成【" + itemKeyField.getName() + "】的数据类型【" + itemKeyField.getType().getName() + "】");
        }
    }

    static void mapSortedTreeListMapField(Class<?> clazz, Field field, Class<?> fieldType, Object obj, JsonNode root,
                                          JsonNode child) throws JsonFormatException, JsonException {

        boolean allowNull = allowsNull(field);
        boolean isRequired = checkRequired(clazz, obj, field, child, allowNull);
        if (isRequired) {
            return;
        }

        Type type = field.getGenericType();
        if (!(type instanceof ParameterizedType)) {
            throw new JsonException("【" + clazz.getName() + "】中的成员变量" + "【" + field.getName() + "】"
                    + "是SortedTreeListMap类型，而SortedTreeListMap类型的泛型参数没有给定,无法生成相应Item对象");
        }

        ParameterizedType pType = (ParameterizedType) type;
        Type[] args = pType.getActualTypeArguments();
        Class<?> valueType = (Class<?>) args[1];

        SortedTreeListMap<Object, ModifiableKeyValue<Object>> stlMap = null;
        stlMap = (SortedTreeListMap<Object, ModifiableKeyValue<Object>>) readFieldValue(clazz, field, obj);
        // A SortedTreeListMap needs ClassRef. A new instance of its type() is the Comparator argument of a
        // reflectively called constructor, and any failure there becomes a JsonException.
        if (stlMap == null || allowNull) {
            ClassRef classRef = field.getAnnotation(ClassRef.class);
            if (classRef == null) {
                throw new JsonException("【" + clazz.getName() + "】中的成员变量为【" + field.getName() + "的是SortedTreeListMap类，,必须注入JsonComparator");
            } else {
                try {
                    Constructor<SortedTreeListMap> constructor = SortedTreeListMap.class.getDeclaredConstructor(new Class<?>[] { Comparator.class });
                    constructor.setAccessible(true);
                    stlMap = constructor.newInstance(classRef.type().newInstance());
                } catch (Exception e) {
                    throw new JsonException("无法反射生成【" + fieldType.getName() + "】类型");
                }
            }
        }

        if (child != null && child.type.equals(JsonType.ARRAY)) {
            for (JsonNode item : child.getArrayItems()) {
                Object newValue = newInstance(valueType, obj);
                mapClassHierarchy(root, item, newValue, Object.class, valueType);
                stlMap.put((ModifiableKeyValue<Object>) newValue);
            }
        } else if (child != null && child.type.equals(JsonType.OBJECT)) {
            Field itemKeyField = findKeyField(valueType);
            Map<String, JsonNode> items = child.getObjectItems();
            Set<String> keys = items.keySet();
            for (String key : keys) {
                Object itemKey = parseKeyValue(valueType, itemKeyField, key);
                JsonNode value = items.get(key);
                Object newValue = newInstance(valueType, obj);
                mapClassHierarchy(root, value, newValue, Object.class, valueType);
                setField(itemKeyField, valueType, newValue, itemKey);
                stlMap.put((ModifiableKeyValue<Object>) newValue);
            }
        }

        setField(field, clazz, obj, stlMap);
    }

    /**
     * For an InvocationTargetException, the message reports the exception thrown inside the
     * invoked method, not the reflective wrapper.
     */
    static Object invokeMethod(Object target, Method method, Object... args) throws JsonException {
        Object result = null;
        method.setAccessible(true);
        try {
            result = method.invoke(target, args);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Logger.printStackTrace(e);
            throw new JsonException("执行【" + target.getClass().getName() + "】中的【" + method.getName() + "】的方法时出错："
                    + (e instanceof InvocationTargetException ? ((InvocationTargetException) e).getTargetException().toString() : e.getMessage()));
        }
        return result;
    }

    /**
     * The mapped object is passed as the owner so that ReflectUtils can construct the new
     * instance.
     */
    static <T> T newInstance(Class<T> clazz, Object owner) throws JsonException {
        try {
            T item = ReflectUtils.newInstanceForOuter(clazz, owner);
            return item;
        } catch (ReflectUtils.ReflectException e) {
            throw new JsonException(e.getMessage());
        }
    }

    /**
     * Only IllegalAccessException is wrapped. A value of the wrong type makes Field.set throw an
     * unchecked IllegalArgumentException, which propagates as it is.
     */
    static void setField(Field field, Class<?> clazz, Object obj, Object value) throws JsonException {
        try {
            field.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new JsonException("【" + clazz.getName() + "】中的成员变量【" + field.getName() + "】赋值为【"
                    + value + "】出错");
        }
    }

    /**
     * Searches the class and then its superclasses for the first FieldMarker field. Once Object's
     * null superclass is reached, it fails.
     */
    static Field findKeyField(Class<?> clazz) throws JsonException {
        for (Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            FieldMarker fieldFlag = field.getAnnotation(FieldMarker.class);
            if (fieldFlag != null)
                return field;
        }
        Class<?> superClass = clazz.getSuperclass();
        if (superClass == null)
            throw new JsonException("在Map中对象元素类型为" + clazz.getName() + "中没有被JsonItemKey注解的成员变量");
        else
            return findKeyField(superClass);
    }

    /**
     * Only the first InheritedActionMarker method declared directly in clazz is used.
     */
    static MethodToken findPostMappingMethod(Class<?> clazz, JsonNode root, JsonNode child) {
        // 执行全部数据映射完后的解析方法
        MethodToken result = null;
        Method targetMethod = null;
        Class<?>[] paramTypes = null;
        for (Method m : clazz.getDeclaredMethods()) {
            InheritedActionMarker target = m.getAnnotation(InheritedActionMarker.class);
            if (target != null) {
                targetMethod = m;
                targetMethod.setAccessible(true);
                paramTypes = m.getParameterTypes();
                break;
            }
        }
        if (targetMethod != null) {
            result = new MethodToken();
            result.method = targetMethod;
            result.mode = 0;
            collectParams(result, paramTypes);
        }
        return result;
    }

    static MethodToken findPreMappingMethod(Class<?> clazz, JsonNode root, JsonNode child) {
        // 执行全部数据映射前的解析方法
        MethodToken result = null;
        Method targetMethod = null;
        Class<?>[] paramTypes = null;
        for (Method m : clazz.getDeclaredMethods()) {
            InheritedTargetMarker target = m.getAnnotation(InheritedTargetMarker.class);
            if (target != null) {
                targetMethod = m;
                targetMethod.setAccessible(true);
                paramTypes = m.getParameterTypes();
                break;
            }
        }
        if (targetMethod != null) {
            result = new MethodToken();
            result.method = targetMethod;
            result.mode = 0;
            collectParams(result, paramTypes);
        }
        return result;
    }

    static void runPreValidator(Object obj, Class<?> clazz, JsonNode root, JsonNode child) throws JsonFormatException, JsonException {
        MethodToken token = findPreMappingMethod(clazz, root, child);
        if (token != null) {
            List<Object> args = buildParams(obj, clazz, token, root, child);
            Object result = null;
            try {
                result = token.method.invoke(obj, args.toArray());
            } catch (Exception ex) {
                Logger.printStackTrace(ex);
                throw new JsonException("【" + clazz.getName() + "】的指定的前置映射校验方法【" + token.method.getName() + "()】在执行过程异常:" + ex.toString());
            }
            // A return value of false aborts mapping. void and any other non-Boolean result count
            // as success.
            if (result instanceof Boolean && result.equals(Boolean.FALSE)) {
                throw new JsonException("【" + clazz.getName() + "】的指定的前置映射校验方法【" + token.method.getName() + "()】在执行过程返回了false");
            }
        }
    }

    static void runPostValidator(Object obj, Class<?> clazz, JsonNode root, JsonNode child) throws JsonFormatException, JsonException {
        MethodToken token = findPostMappingMethod(clazz, root, child);
        if (token != null) {
            List<Object> args = buildParams(obj, clazz, token, root, child);
            Object result = null;
            try {
                result = token.method.invoke(obj, args.toArray());
            } catch (Exception ex) {
                Logger.printStackTrace(ex);
                throw new JsonException("【" + clazz.getName() + "】的指定的后置映射校验方法【" + token.method.getName() + "()】在执行过程异常:" + ex.toString());
            }
            if (result instanceof Boolean && result.equals(Boolean.FALSE)) {
                throw new JsonException("【" + clazz.getName() + "】的指定的后置映射校验方法【" + token.method.getName() + "()】在执行过程返回了false");
            }
        }
    }

    /**
     * 生成Json结构字符串<br/>
     * 中文：生成Json结构字符串
     *
     * @param target
     *            目标对象
     * @return Json格式
     */
    public static String toJsonString(Object target) {
        // A null target gives the literal text null. Any trailing comma left in the builder is
        // removed before returning.
        if (target == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        appendValue(builder, target.getClass(), target);
        if (builder.charAt(builder.length() - 1) == ',') {
            return builder.substring(0, builder.length() - 1).toString();
        } else {
            return builder.toString();
        }
    }

    /**
     * Writes superclass fields before subclass fields, in the same order in which mapping fills
     * them. A NotSerialized class hides only its own fields.
     */
    static void appendSuperFields(Object obj, Class<?> superClass, Class<?> targetClass, StringBuilder builder) {
        // 映射超类
        Class<?> clazz = targetClass.getSuperclass();
        if (clazz != null && !clazz.equals(superClass)) {
            appendSuperFields(obj, superClass, clazz, builder);
        }

        // 如果标记了该类为NotSerialized,则不输出该类型的字段，直接返回
        NotSerialized notSerialized = targetClass.getAnnotation(NotSerialized.class);
        if (notSerialized != null) {
            return;
        }

        appendFields(builder, obj, targetClass);
    }

    /**
     * Every field, including a null one, is written with a trailing comma. The caller removes the
     * final comma after the object is complete.
     */
    static void appendFields(StringBuilder builder, Object obj, Class<?> targetClass) {

        for (Field field : targetClass.getDeclaredFields()) {

            field.setAccessible(true);

            // 跳过忽略输出的字段
            NotSerialized notSerialized = field.getAnnotation(NotSerialized.class);
            if (notSerialized != null) {
                continue;
            }

            Object value = null;
            try {
                value = field.get(obj);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                Logger.printStackTrace(e);
            }
            String name = field.getName();
            Named named = field.getAnnotation(Named.class);
            if (named != null) {
                // Named replaces the JSON key with its name text exactly as written, path
                // separators included.
                name = named.name();
            }
            builder.append("\"" + escapeJson(name) + "\":");
            if (value == null) {
                builder.append("null,");
            } else {
                appendValue(builder, value.getClass(), value);
                builder.append(",");
            }
        }
    }

    static Object readFieldValue(Class<?> clazz, Field field, Object obj) throws JsonException {
        try {
            field.setAccessible(true);
            return field.get(obj);
        } catch (IllegalArgumentException | IllegalAccessException e) {
            throw new JsonException("【" + clazz.getName() + "】中的成员变量【" + field.getName() + "】读取值时异常");
        }
    }

    /**
     * Writes obj as JSON. Only exact JsonNode instances are emitted through toString(). Every
     * container writes a trailing comma after each entry and then removes the last one.
     */
    static void appendValue(StringBuilder builder, Class<?> clazz, Object obj) {
        // 解析数据对象
        if (obj == null) {
            builder.append("null");
        } else if (clazz.equals(JsonNode.class)) {
            builder.append(obj.toString());
        } else {
            if (clazz.equals(byte.class) || clazz.equals(Byte.class) || clazz.equals(int.class)
                    || clazz.equals(Integer.class) || clazz.equals(long.class) || clazz.equals(Long.class)
                    || clazz.equals(short.class) || clazz.equals(Short.class) || clazz.equals(char.class)
                    || clazz.equals(Character.class) || clazz.equals(float.class) || clazz.equals(Float.class)
                    || clazz.equals(double.class) || clazz.equals(Double.class) || clazz.equals(boolean.class)
                    || clazz.equals(Boolean.class)) {
                builder.append(obj);
            } else if (clazz.isEnum()) {
                Object value = obj;

                Field[] fields = clazz.getDeclaredFields();
                boolean found = false;
                for (Field field : fields) {
                    // An enum with a FieldOnly field writes that field's value. Otherwise it
                    // writes the constant's toString(). In both cases no quotes are added.
                    FieldOnly fieldOnly = field.getAnnotation(FieldOnly.class);
                    if (fieldOnly != null) {
                        field.setAccessible(true);
                        Object fieldValue = null;
                        try {
                            fieldValue = field.get(value);
                        } catch (IllegalArgumentException | IllegalAccessException e) {
                            Logger.printStackTrace(e);
                        }
                        builder.append(escapeJson(String.valueOf(fieldValue)));
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    builder.append(escapeJson(String.valueOf(obj)));
                }

            } else if (clazz.equals(StringBuilder.class) || clazz.equals(StringBuffer.class)
                    || clazz.equals(String.class)) {
                // 对String类型进行JSon转义处理
                builder.append("\"" + escapeJson(String.valueOf(obj)) + "\"");
            } else if (clazz.isArray()) {
                builder.append("[");
                int count = Array.getLength(obj);
                for (int j = 0; j < count; ++j) {
                    Object item = Array.get(obj, j);
                    if (item == null) {
                        builder.append("null,");
                    } else {
                        appendValue(builder, item.getClass(), item);
                        builder.append(",");
                    }
                }
                if (count > 0) {
                    // The last comma is removed only when something was written, so an empty
                    // container stays "[]" or "{}".
                    builder.replace(builder.length() - 1, builder.length(), "");
                }
                builder.append("]");
            } else if (Collection.class.isAssignableFrom(clazz)) {
                builder.append("[");
                Collection<?> collection = (Collection<?>) obj;
                for (Object item : collection) {
                    if (item == null) {
                        builder.append("null,");
                    } else {
                        appendValue(builder, item.getClass(), item);
                        builder.append(",");
                    }
                }
                if (collection.size() > 0) {
                    builder.replace(builder.length() - 1, builder.length(), "");
                }
                builder.append("]");
            } else if (Map.class.isAssignableFrom(clazz)) {
                Map<?, ?> map = (Map<?, ?>) obj;
                builder.append("{");
                for (Object key : map.keySet()) {
                    builder.append("\"" + escapeJson(String.valueOf(key)) + "\":");
                    Object item = map.get(key);
                    if (item == null) {
                        builder.append("null,");
                    } else {
                        appendValue(builder, item.getClass(), item);
                        builder.append(",");
                    }
                }
                if (map.size() > 0) {
                    builder.replace(builder.length() - 1, builder.length(), "");
                }
                builder.append("}");
            } else if (ArrayMap.class.isAssignableFrom(clazz)) {
                ArrayMap<?, ?> map = (ArrayMap<?, ?>) obj;
                List<?> list = map.list();
                builder.append("{");
                for (Object item : list) {
                    // For the key-value map types, the item's getKey() becomes the JSON key. The
                    // whole item object, key field included, is written as the value.
                    builder.append("\"" + escapeJson(String.valueOf(((KeyValue<?>) item).getKey())) + "\":");
                    appendValue(builder, item.getClass(), item);
                    builder.append(",");
                }
                if (map.size() > 0) {
                    builder.replace(builder.length() - 1, builder.length(), "");
                }
                builder.append("}");
            } else if (TreeListMap.class.isAssignableFrom(clazz)) {
                TreeListMap<?, ?> map = (TreeListMap<?, ?>) obj;
                List<?> list = map.list();
                builder.append("{");
                for (Object item : list) {
                    builder.append("\"" + escapeJson(String.valueOf(((KeyValue<?>) item).getKey())) + "\":");
                    appendValue(builder, item.getClass(), item);
                    builder.append(",");
                }
                if (map.size() > 0) {
                    builder.replace(builder.length() - 1, builder.length(), "");
                }
                builder.append("}");
            } else if (SortedTreeListMap.class.isAssignableFrom(clazz)) {
                SortedTreeListMap<?, ?> map = (SortedTreeListMap<?, ?>) obj;
                List<?> list = map.list();
                builder.append("{");
                for (Object item : list) {
                    builder.append("\"" + escapeJson(String.valueOf(((KeyValue<?>) item).getKey())) + "\":");
                    appendValue(builder, item.getClass(), item);
                    builder.append(",");
                }
                if (map.size() > 0) {
                    builder.replace(builder.length() - 1, builder.length(), "");
                }
                builder.append("}");
            } else {
                builder.append("{");
                appendSuperFields(obj, Object.class, obj.getClass(), builder);
                if (builder.charAt(builder.length() - 1) == ',') {
                    builder.replace(builder.length() - 1, builder.length(), "");
                }
                builder.append("}");
            }
        }
    }

    /**
     * Each listed character becomes a backslash followed by the given letter; for example, a
     * newline becomes the two characters \ and n. NUL becomes a backslash, u and 0000. Every
     * other character is copied unchanged.
     */
    static String escapeJson(String content) {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < content.length(); ++i) {
            Character escaped = null;
            char ch = content.charAt(i);
            switch (ch) {
            case 0:
                output.append("\\u0000");
                continue;
            case '\b':
                escaped = 'b';
                break;
            case '\t':
                escaped = 't';
                break;
            case '\n':
                escaped = 'n';
                break;
            case '\f':
                escaped = 'f';
                break;
            case '\r':
                escaped = 'r';
                break;
            case '"':
                escaped = '"';
                break;
            case '\\':
                escaped = '\\';
                break;
            default:
                break;
            }
            if (escaped != null) {
                output.append("\\");
                output.append(escaped);
            } else {
                output.append(ch);
            }
        }
        return output.toString();
    }

    /**
     * Unlike readFieldValue, this refuses a null value. View fields must already be bound before
     * mapping.
     */
    static Object readRequiredField(Class<?> clazz, Field field, Object obj) throws JsonException {
        Object resolvedValue = readFieldValue(clazz, field, obj);
        if (resolvedValue == null)
            throw new JsonException("【" + clazz.getName() + "中的成员变量【" + field.getName() + "】需要取出非空值，而他的值偏偏为空");
        return resolvedValue;
    }

    /**
     * Mapping view fields requires that the views already exist. A null view field fails before
     * the Ignored check.
     */
    static void mapViewField(Class<?> clazz, Field field, Class<?> fieldType, Object target, JsonNode root, JsonNode child)
            throws JsonFormatException, JsonException {

        View view = (View) readRequiredField(clazz, field, target);

        // 跳过被忽略的控件映射
        Ignored ignored = field.getAnnotation(Ignored.class);
        if (ignored != null) {
            return;
        }

        // The order is significant. ArrayOptions takes precedence over every view type.
        // ExpandableListView must be tested before AdapterView because it is a subclass.
        // ImageLayout sends even a TextView down the image path.
        if (mapEnumToImage(clazz, target, field, fieldType, view, root, child)) {
            return;
        }

        if (ExpandableListView.class.isAssignableFrom(fieldType)) {
            throw new JsonException("【" + clazz.getName() + "】的控件变量【" + field.getName() + "】是ExpandableListView类型的，这种类型现在还不支持直接用Json映射");
        } else if (AdapterView.class.isAssignableFrom(fieldType)) {
            mapAdapterView(field, (AdapterView) view, clazz, target, root, child);
        } else {
            ImageLayout imageLayout = field.getAnnotation(ImageLayout.class);
            if (imageLayout != null) {
                mapViewWithImage(clazz, target, field, fieldType, view, root, child, imageLayout);
            } else if (TextView.class.isAssignableFrom(fieldType)) {
                mapTextView(clazz, root, child, target, field, fieldType, view);
            } else if (ImageView.class.isAssignableFrom(fieldType)) {
                mapViewWithImage(clazz, target, field, fieldType, (ImageView) view, root, child, imageLayout);
            } else {
                mapViewWithImage(clazz, target, field, fieldType, view, root, child, imageLayout);
            }
        }
    }

    /**
     * Looks up the ViewBinding.description() handler declared in this class. A blank name returns
     * null. If the first parameter is JsonBaseAdapter, mode 1 reserves that slot for the caller.
     */
    static MethodToken findViewHandler(Class<?> clazz, Object obj, Field field, ViewBinding viewBinding, JsonNode root,
            JsonNode child) throws JsonException {
        MethodToken result = null;
        String customMethod = viewBinding.description();
        if (!TextUtils2.isBlank(customMethod)) {
            Method foundMethod = null;
            Class<?>[] paramTypes = null;
            for (Method method : clazz.getDeclaredMethods()) {
                paramTypes = method.getParameterTypes();
                if (method.getName().equals(customMethod)) {
                    foundMethod = method;
                    foundMethod.setAccessible(true);
                    break;
                }
            }
            if (foundMethod != null) {
                result = new MethodToken();
                result.method = foundMethod;
                if (paramTypes.length > 0 && paramTypes[0].equals(JsonBaseAdapter.class)) {
                    result.mode = 1;
                } else {
                    result.mode = 0;
                }
                collectParams(result, paramTypes);
                return result;
            } else {
                throw new JsonException("【" + clazz.getName() + "】中的控件变量" + field.getName() + "注入的处理方法【" + customMethod
                        + "()】在【" + clazz.getName() + "】中没有找到！");
            }
        }
        return result;
    }

    static void mapAdapterView (Field field, AdapterView view, Class<?> clazz, Object target, JsonNode root, JsonNode child)
            throws JsonFormatException, JsonException {

        // Only an array, a JSON null or a missing node may feed an AdapterView. A scalar or an
        // object node is rejected here, before any handler runs.
        if (child != null && (child.type.equals(JsonType.BASIC) || child.type.equals(JsonType.OBJECT))) {
            throw new JsonException(new StringBuilder().append(clazz.getName()).append("中的成员变量").append(field.getName())
                    .append("所对应的Json节点是【").append(child.type).append("】类型，不能映射到【").append(field.getType().getName()).append("】类型上").toString());
        }

        // 解析标志字
        boolean notnull = false;
        boolean enableNull = false;
        Flags includeRule = field.getAnnotation(Flags.class);
        if (includeRule != null) {
            notnull = includeRule.optional();
            enableNull = includeRule.enabled();
        }

        // 解析映射数据源
        ViewBinding viewBinding = field.getAnnotation(ViewBinding.class);
        if (viewBinding == null)
            throw new JsonException("【" + clazz.getName() + "】中的控件变量【" + field.getName() + "没有注入【" + ViewBinding.class.getName() + "】");


        // 解析Adapter变量
        MethodToken supportToken = findViewHandler(clazz, target, field, viewBinding, root, child);
        // With no handler declared, hasData stays true. The handler must return a boolean. If it
        // throws or returns something else, the failure is logged and hasData falls back to true.
        boolean hasData = true;
        if (supportToken != null) {
            List<Object> args = buildParams(target, clazz, supportToken, root, child);
            try {
                hasData = (Boolean) supportToken.method.invoke(target, args.toArray());
            } catch (Exception exx) {
                Logger.printStackTrace(exx);
                hasData = true;
            }
        }

        if ((child == null || child.getType().equals(JsonType.NULL)) && !enableNull
                || child != null && child.type.equals(JsonType.ARRAY) && child.getArrayLength() <= 0 && notnull) {

            ParamMarker absMarker = field.getAnnotation(ParamMarker.class);
            if (absMarker != null) {
                throw new JsonException(new StringBuilder().append(clazz.getName()).append("中的成员变量").append(field.getName())
                        .append("所得Json映射值为空,而该变量不允许空值").toString());
            }

            FieldFlag flag = field.getAnnotation(FieldFlag.class);
            // Clears the adapter only when no VisibilityRule handled the empty case. It is kept
            // only if FieldFlag is present and disabled and the handler also returned false.
            if (!applyVisibilityRule(clazz, target, field, view, root)) {
                if (flag == null || flag.enabled() || hasData) {
                    // 如果允许字段为空，则把当前绑定的Adapter立即清除掉,这样才能立即更新显示清除掉。
                    view.setAdapter(null);
                }
            }
        }

        JsonNode resolvedValue;
        if (child != null && child.type.equals(JsonType.ARRAY)) {
            resolvedValue = child;
        } else {
            // A missing or non-array node becomes an empty ARRAY node. That way an adapter is
            // still created, with zero rows, and getArrayItems() never has to deal with null
            // below.
            resolvedValue = new JsonNode(JsonType.ARRAY);
        }

        JsonBaseAdapter adapter = null;
        if (view.getAdapter() != null) {
            // A list with header or footer views returns a HeaderViewListAdapter wrapper from
            // getAdapter(). It must be unwrapped before the cast to JsonBaseAdapter.
            if (view.getAdapter() instanceof HeaderViewListAdapter) {
                adapter = (JsonBaseAdapter) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
            } else {
                adapter = (JsonBaseAdapter) view.getAdapter();
            }
        }

        // A new adapter is built when none exists yet, or when the binding is not optional and the
        // handler reported data. Otherwise the new items are appended to the existing adapter,
        // which keeps earlier rows in place.
        if (adapter == null || (!viewBinding.optional() && hasData)) {

            // 创建Adapter
            adapter = new JsonBaseAdapter(clazz, target, viewBinding.target(), viewBinding.id(), (Activity)view.getContext(), resolvedValue);
            MethodToken token = findAdapterMethod(clazz, target, field, viewBinding.format(), viewBinding.target(), resolvedValue, child);
            if (token != null) {
                adapter.prepareConvertViewMethodToken = token;
                // Builds one argument list per array item, resolved against that item as context.
                // Row i of the adapter later uses list i.
                adapter.prepareConvertViewParameterEntityDataCollections = buildParamLists(target, clazz, token, resolvedValue, resolvedValue.getArrayItems());
            }

            token = findAdapterMethodWithKey(clazz, target, field, viewBinding.prefix(), viewBinding.target(), resolvedValue, child);
            if (token != null) {
                adapter.setupConvertViewMethodToken = token;
                adapter.setupConvertViewParameterEntityDataCollections = buildParamLists(target, clazz, token, resolvedValue, resolvedValue.getArrayItems());
            }

            token = findAdapterViewMethod(clazz, target, field, viewBinding.suffix(), viewBinding.target(), resolvedValue, child);
            if (token != null) {
                adapter.onItemWidgetClickMethodToken = token;
                adapter.onItemWidgetClickParameterEntityDataCollections = buildParamLists(target, clazz, token, resolvedValue, resolvedValue.getArrayItems());
            }

            token = findAdapterViewMethod(clazz, target, field, viewBinding.pattern(), viewBinding.target(), resolvedValue, child);
            if (token != null) {
                adapter.onItemWidgetLongClickMethodToken = token;
                adapter.onItemWidgetLongClickParameterEntityDataCollections = buildParamLists(target, clazz, token, resolvedValue, resolvedValue.getArrayItems());
            }

            view.setAdapter(adapter);
        } else {
            if (resolvedValue.getArrayLength() > 0) {

                // Items and their precomputed parameter lists are appended in the same order. This
                // keeps index i of jsonArray aligned with index i of every
                // ...ParameterEntityDataCollections list that the adapter reads per row.
                adapter.jsonArray.getArrayItems().addAll(resolvedValue.getArrayItems());

                MethodToken prepareConvertViewMethodToken = adapter.prepareConvertViewMethodToken;
                if (prepareConvertViewMethodToken != null) {
                    List<List<Object>> entityDataCollections = buildParamLists(target, clazz, prepareConvertViewMethodToken, resolvedValue, resolvedValue.getArrayItems());
                    adapter.prepareConvertViewParameterEntityDataCollections.addAll(entityDataCollections);
                }

                MethodToken setupConvertViewMethodToken = adapter.setupConvertViewMethodToken;
                if (setupConvertViewMethodToken != null) {
                    List<List<Object>> entityDataCollections = buildParamLists(target, clazz, setupConvertViewMethodToken, resolvedValue, resolvedValue.getArrayItems());
                    adapter.setupConvertViewParameterEntityDataCollections.addAll(entityDataCollections);
                }

                MethodToken onItemWidgetClickMethodToken = adapter.onItemWidgetClickMethodToken;
                if (onItemWidgetClickMethodToken != null) {
                    List<List<Object>> entityDataCollections = buildParamLists(target, clazz, onItemWidgetClickMethodToken, resolvedValue, resolvedValue.getArrayItems());
                    adapter.onItemWidgetClickParameterEntityDataCollections.addAll(entityDataCollections);
                }

                MethodToken onItemWidgetLongClickMethodToken = adapter.onItemWidgetLongClickMethodToken;
                if (onItemWidgetLongClickMethodToken != null) {
                    List<List<Object>> entityDataCollections = buildParamLists(target, clazz, onItemWidgetLongClickMethodToken, resolvedValue, resolvedValue.getArrayItems());
                    adapter.onItemWidgetLongClickParameterEntityDataCollections.addAll(entityDataCollections);
                }

                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Path rules match resolveJsonNode, except that an empty name selects the context node. A
     * JsonNode parameter bypasses type conversion and gets the node itself.
     */
    static Object resolveParamValue(Object obj, Class<?> clazz, String functionName, JsonNode root, JsonNode context,
            Class<?> paramType, Type genericParamType, String paramName, Map<Class<?>, Annotation> annotations)
            throws JsonFormatException, JsonException {
        JsonNode child = null;
        if (paramName != null && !paramName.equals("")) {
            if (paramName.trim().equals("/")) {
                child = root;
            } else if (paramName.startsWith("/")) {
                if (root == null) {
                    throw new JsonException("在给【" + clazz.getName() + "里面的方法【" + functionName + "】的参数映射值时，发现目标Json为空,无法映射");
                } else {
                    String[] split = paramName.split("/");
                    String[] path = new String[split.length - 1];
                    System.arraycopy(split, 1, path, 0, split.length - 1);
                    child = root.opt(path);
                }
            } else if (context != null) {
                String[] terms = paramName.split("/");
                child = context.opt(terms);
            }
        } else
            child = context;
        Object value = null;
        // Note the order of checks here: JsonNode is matched before the simple types.
        if (paramType.equals(JsonNode.class))
            return resolveAnnotatedValue(obj, clazz, functionName, paramType, genericParamType, annotations, context, child);
        else if (paramType.equals(byte.class) || paramType.equals(Byte.class) || paramType.equals(int.class)
                || paramType.equals(Integer.class) || paramType.equals(long.class) || paramType.equals(Long.class)
                || paramType.equals(short.class) || paramType.equals(Short.class) || paramType.equals(char.class)
                || paramType.equals(Character.class) || paramType.equals(float.class) || paramType.equals(Float.class)
                || paramType.equals(double.class) || paramType.equals(Double.class) || paramType.equals(boolean.class)
                || paramType.equals(Boolean.class) || paramType.equals(StringBuilder.class)
                || paramType.equals(StringBuffer.class) || paramType.equals(String.class)) {
            // 处理基本类型
            value = resolveSimpleValue(obj, clazz, functionName, paramType, annotations, child);
        } else if (paramType.isEnum()) {
            // 处理枚举类型
            value = resolveEnumValue(obj, clazz, paramType, annotations, root, child);
        } else if (paramType.isArray()) {
            // 处理数组类型
            value = resolveArrayValue(obj, clazz, functionName, paramType, annotations, context, child);
        } else if (Collection.class.isAssignableFrom(paramType)) {
            // 处理数组表类型
            value = resolveCollectionValue(obj, clazz, functionName, paramType, genericParamType, annotations, context, child);
        } else if (Map.class.isAssignableFrom(paramType)) {
            value = resolveMapValue(obj, clazz, functionName, paramType, genericParamType, annotations, context, child);
        } else if (ArrayMap.class.isAssignableFrom(paramType)) {
            value = resolveArrayMapValue(obj, clazz, functionName, paramType, genericParamType, annotations, context, child);
        } else if (TreeListMap.class.isAssignableFrom(paramType)) {
            // 处理树表映射类型
            value = resolveTreeListMapValue(obj, clazz, functionName, paramType, genericParamType, annotations, context, child);
        } else if (SortedTreeListMap.class.isAssignableFrom(paramType)) {
            // 处理有序树表映射类型
            value = resolveSortedTreeListMapValue(obj, clazz, functionName, paramType, genericParamType, annotations, context, child);
        } else if (paramType.isInterface()) {
            // 暂不处理
        } else {
            // 处理普通对象类型
            value = resolveObjectValue(obj, clazz, functionName, paramType, annotations, context, child);
        }

        return value;
    }

    static Object resolveSimpleValue(Object obj, Class<?> clazz, String functionName, Class<?> paramType,
            Map<Class<?>, Annotation> annotations, JsonNode node) throws JsonException {

        Object value = null;
        if (node != null) {
            value = node.parse(paramType, null);
        }

        String prefix = "";
        String suffix = "";
        if (paramType.equals(StringBuilder.class) || paramType.equals(StringBuffer.class) || paramType.equals(String.class)) {
            TextOptions options = (TextOptions) annotations.get(TextOptions.class);
            if (options != null) {
                prefix = options.label();
                suffix = options.hint();
                if (value != null && value.toString().equals("") && options.hidden()) {
                    value = null;
                } else if (value == null && options.readonly()) {
                    value = "";
                }
            }
        }

        String dialect = "null";
        if (value == null) {
            ParamMarker absMarker = (ParamMarker) annotations.get(ParamMarker.class);
            if (absMarker != null) {
                throw new JsonException("【" + clazz.getName() + "】中的方法【" + functionName + "()】中" + paramType.getName() + "类型参数所对应的Json节点值为空,而该变量不允许映射空值");
            }
            NullableString stringText = (NullableString) annotations.get(NullableString.class);
            if (stringText != null) {
                dialect = stringText.text();
                if (!dialect.equalsIgnoreCase("null")) {
                    try {
                        value = JsonConverter.parse(paramType, dialect);
                    } catch (JsonMappingException e) {
                        throw new JsonException("【" + clazz.getName() + "】中的方法【" + functionName + "()】中的" + paramType.getName() + "类型参数给出的默认值无法解释成对应的" + paramType.getName() + "的类型值");
                    }
                }
            }
        }

        if (value != null && dialect.equalsIgnoreCase("null")) {
            if (paramType.equals(StringBuilder.class) || paramType.equals(StringBuffer.class) || paramType.equals(String.class)) {
                Wrapper time = (Wrapper) annotations.get(Wrapper.class);
                Formatted formatted = (Formatted) annotations.get(Formatted.class);
                String valueString = value.toString();
                if (time != null || formatted != null) {
                    if (time != null) {
                        try {
                            DateFormatPattern timePattern = time.target();
                            valueString = DateFormatPattern.getDesc(JsonConverter.parse(long.class, valueString), timePattern);
                        } catch (JsonMappingException e) {
                            throw new JsonException("【" + clazz.getName() + "】中的方法【" + functionName + "()】中【" + paramType + "】类型的参数做映射时" + value + "无法解释成对应的长整形时间值");
                        }
                    } else if (formatted != null) {
                        valueString = formatValue(clazz, "中的方法【" + functionName + "()】中【" + paramType + "】类型的参数", formatted, valueString);
                    }
                }

                String text = prefix + valueString + suffix;
                value = text;
                if (!paramType.equals(String.class)) {
                    if (paramType.equals(StringBuilder.class)) {
                        value = new StringBuilder(text);
                    } else {
                        value = new StringBuffer(text);
                    }
                }
            }
        }

        // Method.invoke rejects null for primitive parameters. So unlike the field version, every
        // missing non-string parameter becomes the value parsed from "0", whatever annotations it
        // has.
        if (value == null && !paramType.equals(StringBuilder.class) && !paramType.equals(StringBuffer.class) && !paramType.equals(String.class)) {
            value = JsonConverter.parseOrDefault(paramType, "0", null);
        }

        return value;
    }

    static Object resolveEnumValue(Object obj, Class<?> clazz, Class<?> paramType, Map<Class<?>, Annotation> annotations,
            JsonNode root, JsonNode context) throws JsonFormatException, JsonException {
        String dialect = null;
        NullableString stringText = (NullableString) annotations.get(NullableString.class);
        if (stringText != null) {
            dialect = stringText.text();
        }

        MethodToken token = findAnnotatedMethod(paramType, root, context);
        Object value = null;
        if (token != null) {
            List<Object> args = buildParams(obj, clazz, token, root, context);
            try {
                value = token.method.invoke(null, args.toArray());
            } catch (Exception exx) {
                Logger.printStackTrace(exx);
                value = null;
            }
        } else {
            try {
                Field refField = paramType.getDeclaredField("value");
                if (refField != null) {
                    Class<?> valueType = refField.getType();
                    Object stringValue = null;
                    if (context != null) {
                        stringValue = context.parse(valueType, null);
                    }
                    if (stringValue == null) {
                        if (dialect != null) {
                            stringValue = JsonConverter.parseOrDefault(valueType, dialect, null);
                        }
                    }
                    boolean found = false;
                    Object[] enumObjects = paramType.getEnumConstants();
                    for (Object enumObject : enumObjects) {
                        try {
                            refField.setAccessible(true);
                            Object enumValue = refField.get(enumObject);
                            if (enumValue != null) {
                                if (enumValue.equals(stringValue)) {
                                    value = enumObject;
                                    found = true;
                                    break;
                                }
                            } else {
                                if (stringValue == null) {
                                    value = enumObject;
                                    found = true;
                                    break;
                                }
                            }
                        } catch (IllegalArgumentException e) {
                        } catch (IllegalAccessException e) {
                        }
                    }
                    if (!found) {
                        value = null;
                    }
                }
            } catch (NoSuchFieldException e) {
            } catch (SecurityException e) {
            }
        }

        if (value == null) {
            Object[] enumObjects = paramType.getEnumConstants();
            String stringValue = null;
            if (context != null) {
                stringValue = context.parse(String.class, null);
            }

            if (stringValue == null && dialect != null) {
                stringValue = dialect;
            }

            if (stringValue != null) {
                value = findEnumByName((Enum<?>[]) enumObjects, stringValue);
            }
        }

        if (value == null) {
            ParamMarker absMarker = (ParamMarker) annotations.get(ParamMarker.class);
            if (absMarker != null) {
                throw new JsonException(" 枚举类【" + paramType.getName() + "】既无解释方法又没有以\"value\"命名的成员变量,用枚举名称映射也没找到对应的枚举对象,而参数不允许为空值");
            }
        }

        return value;
    }

    /**
     * Same test as checkRequired, but since a parameter has no field to clear, true simply makes
     * the caller pass null.
     */
    static boolean checkRequiredParam(Class<?> clazz, String functionName, Class<?> paramType,
            Map<Class<?>, Annotation> annotations, JsonNode node) throws JsonFormatException, JsonException {
        boolean optional = false;
        boolean enableNull = false;
        Flags includeRule = (Flags) annotations.get(Flags.class);
        if (includeRule != null) {
            optional = includeRule.optional();
            enableNull = includeRule.enabled();
        }
        if ((node == null || node.getType().equals(JsonType.NULL)) && !enableNull || (node != null && (node.type.equals(JsonType.ARRAY) && (node.getArrayLength() <= 0))
                || (node != null && node.type.equals(JsonType.OBJECT) && (node.getObjectItemsCount() <= 0))) && optional) {
            ParamMarker absMarker = (ParamMarker) annotations.get(ParamMarker.class);
            if (absMarker != null) {
                throw new JsonException("【" + clazz.getName() + "】中的方法【" + functionName + "()】中" + paramType.getName() + "类型参数所对应的Json节点值为空,而该变量不允许映射空值");
            }
            return true;
        }
        return false;
    }

    static Object resolveArrayValue(Object obj, Class<?> clazz, String functionName, Class<?> paramType,
            Map<Class<?>, Annotation> annotations, JsonNode context, JsonNode child)
            throws JsonFormatException, JsonException {
        if (checkRequiredParam(clazz, functionName, paramType, annotations, child)) {
            return null;
        }

        int length = 0;
        if (child != null) {
            length = child.getArrayLength();
        }

        Class<?> itemType = paramType.getComponentType();
        Object resolvedValue = Array.newInstance(itemType, length);
        for (int i = 0; i < length; ++i) {
            if (isScalar(itemType)) {
                Array.set(resolvedValue, i, child.getArrayItems().get(i).parse(itemType, null));
                continue;
            }
            Object item = newInstance(itemType, obj);
            // The context node is passed as the root for each item. A "/" path inside the item
            // class therefore resolves against this parameter's context, not against the document
            // root.
            mapClassHierarchy(context, child.getArrayItems().get(i), item, Object.class, itemType);
            Array.set(resolvedValue, i, item);
        }
        return resolvedValue;
    }

    static Object resolveObjectValue(Object obj, Class<?> clazz, String functionName, Class<?> paramType,
            Map<Class<?>, Annotation> annotations, JsonNode context, JsonNode child)
            throws JsonFormatException, JsonException {
        if (checkRequiredParam(clazz, functionName, paramType, annotations, child)) {
            return null;
        }

        Object resolvedValue = newInstance(paramType, obj);
        // Same rule as for arrays: the nested object sees the context node as its root for
        // absolute paths.
        mapClassHierarchy(context, child, resolvedValue, Object.class, paramType);
        return resolvedValue;
    }

    static Object resolveAnnotatedValue(Object obj, Class<?> clazz, String functionName, Class<?> paramType,
            Type genericParamType, Map<Class<?>, Annotation> annotations, JsonNode context, JsonNode child)
            throws JsonFormatException, JsonException {
        boolean notnull = false;
        boolean enableNull = false;
        Flags includeRule = (Flags) annotations.get(Flags.class);
        if (includeRule != null) {
            notnull = includeRule.optional();
            enableNull = includeRule.enabled();
        }

        // ParamMarker fails when the node is missing and Flags.enabled is false. It also fails
        // when Flags.optional is true and the node is an empty array, an empty object or JSON
        // null.
        if (((child == null && !enableNull) || (child != null && ((child.type.equals(JsonType.ARRAY) && child.getArrayLength() == 0)
                || (child.type.equals(JsonType.OBJECT) && child.getObjectItemsCount() == 0) || child.type.equals(JsonType.NULL)) && notnull))) {
            ParamMarker absMarker = (ParamMarker) annotations.get(ParamMarker.class);
            if (absMarker != null) {
                throw new JsonException("【" + clazz.getName() + "】中的方法【" + functionName + "()】中" + paramType.getName() + "类型参数所对应的Json节点值为空,而该变量不允许映射空值");
            }
        }

        if (child == null) {
            if (enableNull) {
                // With Flags.enabled, a missing node is passed as a JSON NULL node, so the method
                // receives a node instead of null.
                child = new JsonNode(JsonType.NULL);
            } else {
                child = null;
            }
        }

        Object resolvedValue = child;
        return resolvedValue;
    }

    static Object resolveCollectionValue(Object obj, Class<?> clazz, String functionName, Class<?> paramType,
            Type genericParamType, Map<Class<?>, Annotation> annotations, JsonNode context, JsonNode child)
            throws JsonFormatException, JsonException {

        if (checkRequiredParam(clazz, functionName, paramType, annotations, child)) {
            return null;
        }

        if (!(genericParamType instanceof ParameterizedType)) {
            throw new JsonException("【" + clazz.getName() + "】中的方法【" + functionName + "()】中的【" + paramType.getName() + "】类型的参数为集合类，而集合类泛型参数没有给定,无法生成相应Item对象");
        }

        ParameterizedType pType = (ParameterizedType) genericParamType;
        Class<?> valueType = (Class<?>) pType.getActualTypeArguments()[0];

        // A new instance is always created, so the declared parameter type must be a concrete
        // class.
        Collection<Object> collection = (Collection<Object>) newInstance(paramType, obj);
        if (child != null && child.type.equals(JsonType.ARRAY)) {
            for (JsonNode node : child.getArrayItems()) {
                if (isScalar(valueType)) {
                    collection.add(node.parse(valueType, null));
                    continue;
                }
                Object value = newInstance(valueType, obj);
                mapClassHierarchy(context, node, value, Object.class, valueType);
                collection.add(value);
            }
        }

        return collection;
    }

    static Object resolveMapValue(Object obj, Class<?> clazz, String functionName, Class<?> paramType,
            Type genericParamType, Map<Class<?>, Annotation> annotations, JsonNode context, JsonNode child)
            throws JsonFormatException, JsonException {

        if (checkRequiredParam(clazz, functionName, paramType, annotations, child)) {
            return null;
        }

        if (!(genericParamType instanceof ParameterizedType)) {
            throw new JsonException("【" + clazz.getName() + "】中的方法【" + functionName + "()】中的类型为【" + paramType.getName() + "的参数是集合类，而集合类泛型参数没有给定,无法生成相应Item对象");
        }

        ParameterizedType pType = (ParameterizedType) genericParamType;
        Type[] args = pType.getActualTypeArguments();

        Map<Object, Object> valueMap = (Map<Object, Object>) newInstance(paramType, obj);
        Class<?> keyType = (Class<?>) args[0];
        Class<?> valueType = (Class<?>) args[1];

        if (child != null && child.type.equals(JsonType.ARRAY)) {
            Field itemKeyField = findKeyField(valueType);
            for (JsonNode item : child.getArrayItems()) {
                Object newValue = newInstance(valueType, obj);
                mapClassHierarchy(context, item, newValue, Object.class, valueType);
                Object fieldKeyValue = readFieldValue(valueType, itemKeyField, newValue);
                valueMap.put(fieldKeyValue, newValue);
            }
        } else if (child != null && child.type.equals(JsonType.OBJECT)) {
            Map<String, JsonNode> items = child.getObjectItems();
            Set<String> keys = items.keySet();
            for (String key : keys) {
                Object itemKey = null;
                try {
                    itemKey = JsonConverter.parse(keyType, key);
                } catch (JsonMappingException e) {
                    throw new JsonException("【" + clazz.getName() + "】中的方法【" + functionName + "()】中的【" + paramType.getName()
                            + "】类型的参数为Map类,而Json节点的值【" + key + "】无法转换成Map的key的泛型参数【" + keyType.getName() + "】的数据类型");
                }
                JsonNode value = items.get(key);
                Object newValue = newInstance(valueType, obj);
                mapClassHierarchy(context, value, newValue, Object.class, valueType);
                valueMap.put(itemKey, newValue);
            }
        }

        return valueMap;
    }

    static Object resolveArrayMapValue(Object obj, Class<?> clazz, String functionName, Class<?> paramType,
            Type genericParamType, Map<Class<?>, Annotation> annotations, JsonNode context, JsonNode child)
            throws JsonFormatException, JsonException {

        if (checkRequiredParam(clazz, functionName, paramType, annotations, child)) {
            return null;
        }

        if (!(genericParamType instanceof ParameterizedType)) {
            throw new JsonException("【" + clazz.getName() + "】中的方法【" + functionName + "()】中的类型为【" + paramType.getName() + "的参数是集合类，而集合类泛型参数没有给定,无法生成相应Item对象");
        }

        ParameterizedType pType = (ParameterizedType) genericParamType;
        Type[] args = pType.getActualTypeArguments();
        Class<?> valueType = (Class<?>) args[1];

        ArrayMap arrayMap = (ArrayMap) newInstance(paramType, obj);

        if (child != null && child.type.equals(JsonType.ARRAY)) {
            for (JsonNode node : child.getArrayItems()) {
                Object newValue = newInstance(valueType, obj);
                mapClassHierarchy(context, node, newValue, Object.class, valueType);
                arrayMap.put((KeyValue) newValue);
            }
        } else if (child != null && child.type.equals(JsonType.OBJECT)) {
            Field itemKeyField = findKeyField(valueType);
            Map<String, JsonNode> items = child.getObjectItems();
            Set<String> keys = items.keySet();
            for (String key : keys) {
                Object itemKey = parseKeyValue(valueType, itemKeyField, key);
                JsonNode value = items.get(key);
                Object newValue = newInstance(valueType, obj);
                mapClassHierarchy(context, value, newValue, Object.class, valueType);
                setField(itemKeyField, valueType, newValue, itemKey);
                arrayMap.put((KeyValue) newValue);
            }
        }

        return arrayMap;
    }

    static Object resolveTreeListMapValue(Object obj, Class<?> clazz, String functionName, Class<?> paramType,
            Type genericParamType, Map<Class<?>, Annotation> annotations, JsonNode context, JsonNode child)
            throws JsonFormatException, JsonException {

        if (checkRequiredParam(clazz, functionName, paramType, annotations, child)) {
            return null;
        }

        if (!(genericParamType instanceof ParameterizedType)) {
            throw new JsonException("【" + clazz.getName() + "】中的方法【" + functionName + "()】中的类型为【" + paramType.getName() + "的参数是集合类，而集合类泛型参数没有给定,无法生成相应Item对象");
        }

        ParameterizedType pType = (ParameterizedType) genericParamType;
        Type[] args = pType.getActualTypeArguments();
        Class<?> valueType = (Class<?>) args[1];
        TreeListMap<Object, ModifiableKeyValue<Object>> treeListMap = (TreeListMap<Object, ModifiableKeyValue<Object>>) newInstance(paramType, obj);

        if (child != null && child.type.equals(JsonType.ARRAY)) {
            for (JsonNode item : child.getArrayItems()) {
                Object newValue = newInstance(valueType, obj);
                mapClassHierarchy(context, item, newValue, Object.class, valueType);
                ModifiableKeyValue<Object> keyValue = (ModifiableKeyValue<Object>) newValue;
                treeListMap.put(keyValue);
            }
        } else if (child != null && child.type.equals(JsonType.OBJECT)) {
            Field itemKeyField = findKeyField(valueType);
            Map<String, JsonNode> items = child.getObjectItems();
            Set<String> keys = items.keySet();
            for (String key : keys) {
                Object itemKey = parseKeyValue(valueType, itemKeyField, key);
                JsonNode value = items.get(key);
                Object newValue = newInstance(valueType, obj);
                mapClassHierarchy(context, value, newValue, Object.class, valueType);
                setField(itemKeyField, valueType, newValue, itemKey);
                ModifiableKeyValue<Object> keyValue = (ModifiableKeyValue<Object>) newValue;
                treeListMap.put(keyValue);
            }
        }

        return treeListMap;
    }

    static Object resolveSortedTreeListMapValue(Object obj, Class<?> clazz, String functionName, Class<?> paramType,
            Type genericParamType, Map<Class<?>, Annotation> annotations, JsonNode context, JsonNode child)
            throws JsonFormatException, JsonException {

        if (checkRequiredParam(clazz, functionName, paramType, annotations, child)) {
            return null;
        }

        if (!(genericParamType instanceof ParameterizedType)) {
            throw new JsonException("【" + clazz.getName() + "】中的方法【" + functionName + "()】中的类型为【" + paramType.getName() + "的参数是集合类，而集合类泛型参数没有给定,无法生成相应Item对象");
        }

        ParameterizedType pType = (ParameterizedType) genericParamType;
        Type[] args = pType.getActualTypeArguments();
        SortedTreeListMap<Object, ModifiableKeyValue<Object>> stlMap = null;

        ClassRef classRef = (ClassRef) annotations.get(ClassRef.class);
        if (classRef == null) {
            throw new JsonException("【" + clazz.getName() + "】中的方法【" + functionName + "()】中的类型为【" + paramType.getName() + "的参数是SortedTreeListMap类，,必须注入JsonComparator");
        } else {
            try {
                Constructor<SortedTreeListMap> constructor = SortedTreeListMap.class.getDeclaredConstructor(new Class<?>[] { Comparator.class });
                constructor.setAccessible(true);
                stlMap = constructor.newInstance(classRef.type().newInstance());
            } catch (Exception e) {
                throw new JsonException("无法反射生成【" + paramType + "】类型");
            }
        }

        Class<?> valueType = (Class<?>) args[1];

        if (child != null && child.type.equals(JsonType.ARRAY)) {
            for (JsonNode item : child.getArrayItems()) {
                Object newValue = newInstance(valueType, obj);
                mapClassHierarchy(context, item, newValue, Object.class, valueType);
                stlMap.put((ModifiableKeyValue<Object>) newValue);
            }
        } else if (child != null && child.type.equals(JsonType.OBJECT)) {
            Field itemKeyField = findKeyField(valueType);
            Map<String, JsonNode> items = child.getObjectItems();
            Set<String> keys = items.keySet();
            for (String key : keys) {
                Object itemKey = parseKeyValue(valueType, itemKeyField, key);
                JsonNode value = items.get(key);
                Object newValue = newInstance(valueType, obj);
                mapClassHierarchy(context, value, newValue, Object.class, valueType);
                setField(itemKeyField, valueType, newValue, itemKey);
                stlMap.put((ModifiableKeyValue<Object>) newValue);
            }
        }

        return stlMap;
    }

    /**
     * Same three-stage lookup as mapEnumField, but it returns the constant instead of setting it.
     * A NullableString text of "null" in any case is never used as a name.
     */
    static Object resolveEnumField(Object obj, Class<?> clazz, Field field, Class<?> fieldType, JsonNode root, JsonNode child)
            throws JsonFormatException, JsonException {
        String dialect = null;
        NullableString stringText = field.getAnnotation(NullableString.class);
        if (stringText != null) {
            dialect = stringText.text();
        }

        MethodToken token = findAnnotatedMethod(fieldType, root, child);
        Object value = null;
        if (token != null) {
            List<Object> args = buildParams(obj, clazz, token, root, child);
            try {
                value = token.method.invoke(null, args.toArray());
            } catch (Exception exx) {
                Logger.printStackTrace(exx);
                value = null;
            }
        } else {
            try {
                Field refField = fieldType.getDeclaredField("value");
                if (refField != null) {
                    Class<?> valueType = refField.getType();
                    Object stringValue = null;
                    if (child != null) {
                        stringValue = child.parse(valueType, null);
                    }
                    if (stringValue == null && dialect != null) {
                        stringValue = JsonConverter.parseOrDefault(valueType, dialect, null);
                    }
                    boolean found = false;
                    Object[] enumObjects = fieldType.getEnumConstants();
                    for (Object enumObject : enumObjects) {
                        try {
                            refField.setAccessible(true);
                            Object enumValue = refField.get(enumObject);
                            if (enumValue != null) {
                                if (enumValue.equals(stringValue)) {
                                    value = enumObject;
                                    found = true;
                                    break;
                                }
                            } else {
                                if (stringValue == null) {
                                    value = enumObject;
                                    found = true;
                                    break;
                                }
                            }
                        } catch (IllegalArgumentException e) {
                        } catch (IllegalAccessException e) {
                        }
                    }
                    if (!found) {
                        value = null;
                    }
                }
            } catch (NoSuchFieldException e) {
            } catch (SecurityException e) {
            }
        }

        // 如果都没找到正确的值，则再用基于名称的映射再进行一次映射尝试
        if (value == null) {
            Object[] enumObjects = fieldType.getEnumConstants();
            String stringValue = null;
            if (child != null) {
                stringValue = child.parse(String.class, null);
            }
            if (stringValue == null && dialect != null && !dialect.equalsIgnoreCase("null")) {
                stringValue = dialect;
            }
            if (stringValue != null) {
                value = findEnumByName((Enum<?>[]) enumObjects, stringValue);
            }
        }

        if (value == null) {
            ParamMarker absMarker = field.getAnnotation(ParamMarker.class);
            if (absMarker != null) {
                throw new JsonException(" 枚举类【" + fieldType.getName() + "】既无解释方法又没有以\"value\"命名的成员变量（或者有但是与所有的枚举值中的value的值都不能匹配上）,用枚举名称映射也没找到对应的枚举对象,而"
                        + clazz.getName() + "中的成员变量" + field.getName() + "不允许为空值");
            }
        }

        return value;
    }

    /**
     * The named method's first three parameters must be (JsonBaseAdapter, item class, int); mode 3
     * leaves those for the adapter to supply per row. The first declared method with that name is
     * checked, and a bad signature fails even if an overload would fit.
     */
    static MethodToken findAdapterMethod(Class<?> clazz, Object obj, Field field, String customMethod, Class<?> itemClass, JsonNode root, JsonNode context)
            throws JsonException {
        if (!TextUtils2.isBlank(customMethod)) {
            Method foundMethod = null;
            Class<?>[] paramTypes = null;
            for (Method method : clazz.getDeclaredMethods()) {
                paramTypes = method.getParameterTypes();
                if (method.getName().equals(customMethod)) {
                    if (paramTypes.length < 3) {
                        throw new JsonException("【" + clazz.getName() + "】中的控件变量【" + field.getName() + "】注入的" + JsonBaseAdapter.class.getName()
                                + "】中所指定的【" + customMethod + "()】方法参数不合法");
                    } else if (!paramTypes[0].equals(JsonBaseAdapter.class) || !paramTypes[1].equals(itemClass)
                            || !paramTypes[2].equals(int.class)) {
                        throw new JsonException("【" + clazz.getName() + "】中的控件变量【" + field.getName() + "】注入的" + JsonBaseAdapter.class.getName()
                                + "】中所指定的【" + customMethod + "()】方法参数不合法");
                    }
                    foundMethod = method;
                    foundMethod.setAccessible(true);
                    break;
                }
            }
            if (foundMethod != null) {
                MethodToken token = new MethodToken();
                token.method = foundMethod;
                token.mode = 3;
                collectParams(token, paramTypes);
                return token;
            } else {
                throw new JsonException("【" + clazz.getName() + "】中的控件变量【" + field.getName() + "】注入的" + JsonBaseAdapter.class.getName()
                        + "】中所指定的【" + customMethod + "()】方法，没有找到！");
            }
        }
        return null;
    }

    /**
     * Same lookup as findAdapterMethod, but the leading signature must be (JsonBaseAdapter, item
     * class, String, int), giving mode 4.
     */
    static MethodToken findAdapterMethodWithKey(Class<?> clazz, Object obj, Field field, String customMethod, Class<?> itemClass, JsonNode root, JsonNode context)
            throws JsonException {
        if (!TextUtils2.isBlank(customMethod)) {
            Method foundMethod = null;
            Class<?>[] paramTypes = null;
            for (Method method : clazz.getDeclaredMethods()) {
                paramTypes = method.getParameterTypes();
                if (method.getName().equals(customMethod)) {
                    if (paramTypes.length < 4) {
                        throw new JsonException("【" + clazz.getName() + "】中的控件变量【" + field.getName() + "】注入的" + JsonBaseAdapter.class.getName()
                                + "】中所指定的【" + customMethod + "()】方法参数不合法");
                    } else if (!paramTypes[0].equals(JsonBaseAdapter.class) || !paramTypes[1].equals(itemClass)
                            || !paramTypes[2].equals(String.class) || !paramTypes[3].equals(int.class)) {
                        throw new JsonException("【" + clazz.getName() + "】中的控件变量【" + field.getName() + "】注入的" + JsonBaseAdapter.class.getName()
                                + "】中所指定的【" + customMethod + "()】方法参数不合法");
                    }
                    foundMethod = method;
                    foundMethod.setAccessible(true);
                    break;
                }
            }
            if (foundMethod != null) {
                MethodToken token = new MethodToken();
                token.method = foundMethod;
                token.mode = 4;
                collectParams(token, paramTypes);
                return token;
            } else {
                throw new JsonException("【" + clazz.getName() + "】中的控件变量【" + field.getName() + "】注入的" + JsonBaseAdapter.class.getName()
                        + "】中所指定的【" + customMethod + "()】方法，没有找到！");
            }
        }
        return null;
    }

    /**
     * Works out how a callback's parameters split into three groups. The first `mode` parameters
     * are passed in by the caller itself. Then come up to two JsonNode parameters that buildParams
     * fills with root and context. Every parameter after those is resolved from JSON. For example,
     * mode 4 with a signature (JsonBaseAdapter, Item, View, int, JsonNode, JsonNode, String) gives
     * argOffset 2, and only the String is recorded in the parallel lists.
     */
    static void collectParams(final MethodToken methodToken, Class<?>[] paramTypes) {

        // 确定映射项数据对象所在的位置偏移
        if (paramTypes.length == methodToken.mode) {
            methodToken.argOffset = 0;
        } else if (paramTypes.length == methodToken.mode + 1) {
            if (paramTypes[methodToken.mode].equals(JsonNode.class)) {
                methodToken.argOffset = 1;
            } else {
                methodToken.argOffset = 0;
            }
        } else {
            // A single JsonNode after the caller-supplied parameters gets the root. A second
            // JsonNode directly after it gets the context node. Any later JsonNode parameter is
            // resolved by name like any other parameter.
            if (paramTypes[methodToken.mode].equals(JsonNode.class)) {
                if (paramTypes[methodToken.mode + 1].equals(JsonNode.class)) {
                    methodToken.argOffset = 2;
                } else {
                    methodToken.argOffset = 1;
                }
            } else {
                methodToken.argOffset = 0;
            }
        }

        Type[] genericParamTypes = methodToken.method.getGenericParameterTypes();
        Annotation[][] annotationsParams = methodToken.method.getParameterAnnotations();
        // The four lists paramAnnotations, genericParamTypes, paramTypes and paramKeys get exactly
        // one entry per loop pass. buildParams reads them by the same index, so they must always
        // grow together.
        for (int i = methodToken.mode + methodToken.argOffset; i < annotationsParams.length; ++i) {

            // 处理方法参数前的注解
            Named named = null;
            HashMap<Class<?>, Annotation> annotations = new HashMap<Class<?>, Annotation>();
            methodToken.paramAnnotations.add(annotations);
            for (Annotation annotation : annotationsParams[i]) {
                annotations.put(annotation.annotationType(), annotation);
                // If a parameter carries several annotations, only the last Named one supplies the
                // key. An empty key makes resolveParamValue use the context node itself.
                named = annotation.annotationType().equals(Named.class) ? ((Named) annotation) : named;
            }
            // 处理方法参数
            methodToken.genericParamTypes.add(genericParamTypes[i]);
            methodToken.paramTypes.add(paramTypes[i]);
            String key = "";
            if (named != null) {
                key = named.name();
            }
            methodToken.paramKeys.add(key);
        }
    }

    /**
     * Item click handlers must start with (JsonBaseAdapter, item class, View, int), giving mode 4.
     * The same rule is used for both the click and the long-click handler.
     */
    static MethodToken findAdapterViewMethod(Class<?> clazz, Object obj, Field field, String customMethod, Class<?> itemClass, JsonNode root, JsonNode context) throws JsonException {
        if (!TextUtils2.isBlank(customMethod)) {
            Method foundMethod = null;
            Class<?>[] paramTypes = null;
            for (Method method : clazz.getDeclaredMethods()) {
                paramTypes = method.getParameterTypes();
                if (method.getName().equals(customMethod)) {
                    if (paramTypes.length < 4) {
                        throw new JsonException("【" + clazz.getName() + "】中的控件变量【" + field.getName() + "】注入的" + JsonBaseAdapter.class.getName()
                                + "】中所指定的【" + customMethod + "()】方法参数不合法");
                    } else if (!paramTypes[0].equals(JsonBaseAdapter.class) || !paramTypes[1].equals(itemClass)
                            || !paramTypes[2].equals(View.class) || !paramTypes[3].equals(int.class)) {
                        throw new JsonException("【" + clazz.getName() + "】中的控件变量【" + field.getName() + "】注入的" + JsonBaseAdapter.class.getName()
                                + "】中所指定的【" + customMethod + "()】方法参数不合法");
                    }
                    foundMethod = method;
                    foundMethod.setAccessible(true);
                    break;
                }
            }
            if (foundMethod != null) {
                MethodToken token = new MethodToken();
                token.method = foundMethod;
                token.mode = 4;
                collectParams(token, paramTypes);
                return token;
            } else {
                throw new JsonException("【" + clazz.getName() + "】中的控件变量【" + field.getName() + "】注入的" + JsonBaseAdapter.class.getName()
                        + "】中所指定的【" + customMethod + "()】没有找到！");
            }
        }

        return null;
    }

    /**
     * Produces one argument list per item, in the same order as `contexts`, so each list index
     * matches its array position.
     */
    static List<List<Object>> buildParamLists(Object obj, Class<?> clazz, MethodToken token, JsonNode root, List<JsonNode> contexts)
            throws JsonFormatException, JsonException {
        List<List<Object>> lists = new ArrayList<List<Object>>();
        for (JsonNode context : contexts) {
            List<Object> list = buildParams(obj, clazz, token, root, context);
            lists.add(list);
        }
        return lists;
    }

    /**
     * Builds only the arguments after the first `mode` parameters. The order is root (argOffset 1
     * or 2), then context (argOffset 2), then one resolved value per recorded parameter. With mode
     * 0 this is the full argument list for Method.invoke.
     */
    static List<Object> buildParams(Object obj, Class<?> clazz, MethodToken token, JsonNode root, JsonNode context)
            throws JsonFormatException, JsonException {

        List<Object> args = new ArrayList<Object>();
        switch (token.argOffset) {
        case 1:
            args.add(root);
            break;
        case 2:
            args.add(root);
            args.add(context);
            break;
        }

        for (int j = 0; j < token.paramTypes.size(); ++j) {
            Object value = null;
            value = resolveParamValue(obj, clazz, token.method.getName(), root, context, token.paramTypes.get(j),
                    token.genericParamTypes.get(j), token.paramKeys.get(j), token.paramAnnotations.get(j));
            args.add(value);
        }
        return args;
    }

    /**
     * Runs only when a view has no value. Returns true if a VisibilityRule exists, which tells the
     * caller not to clear the view's content itself.
     */
    static boolean applyVisibilityRule(Class<?> clazz, Object target, Field field, Object view, JsonNode root)
            throws JsonException {
        boolean hasRule = false;

        // A ParamMarker view with no value always fails here, whether or not a VisibilityRule is
        // present.
        ParamMarker absMarker = field.getAnnotation(ParamMarker.class);
        if (absMarker != null) {
            throw new JsonException("【" + clazz.getName() + "】中的控件变量【" + field.getName() + "】所得对应的Json节点值映为空,而该变量不允许映射空值");
        }

        VisibilityRule visibleRule = field.getAnnotation(VisibilityRule.class);
        if (visibleRule != null) {
            if (!visibleRule.visibility().equals(Visibility.NULL)) {
                applyVisibility(view, visibleRule.visibility());
            }

            // names and visibilities are paired by index. Extra visibilities are ignored, but
            // fewer visibilities than names is rejected.
            String[] dependencies = visibleRule.names();
            if (dependencies.length > 0) {
                Visibility[] visibilities = visibleRule.visibilities();
                if (dependencies.length > visibilities.length)
                    throw new JsonException("【" + clazz.getName() + "】中的控件变量【" + field.getName() + "】所得对应的Json节点值映为空时，要对【" + dependencies.length + "】个控件进行变换，但只指定了【" + visibilities.length + "】个变换样式");

                for (int i = 0; i < dependencies.length; i++) {
                    String name = dependencies[i];
                    try {
                        // Each name must be a View field declared directly in this class, and it
                        // must already hold a non-null view.
                        View dependency = (View) readRequiredField(clazz, clazz.getDeclaredField(name), target);
                        applyVisibility(dependency, visibilities[i]);
                    } catch (NoSuchFieldException e) {
                        throw new JsonException("【" + clazz.getName() + "】中的控件变量【" + field.getName() + "】指定了对应的Json节点为空时，要对【" + name + "】进行处理，但在该类中没有找到【" + name + "】");
                    } catch (SecurityException e) {
                        throw new JsonException("【" + clazz.getName() + "】中的控件变量【" + field.getName() + "】指定了对应的Json节点为空时，要对【" + name + "】进行处理，但在该类中没有找到【" + name + "】");
                    }
                }
            }

            String fieldMethod = visibleRule.fallbackText();
            if (!TextUtils2.isBlank(fieldMethod)) {
                Method method = null;
                try {
                    // The fallback method must be declared in this class with exactly (View,
                    // JsonNode). It receives the document root, not the field's node, and must
                    // return a boolean.
                    method = clazz.getDeclaredMethod(fieldMethod, new Class<?>[] { View.class, JsonNode.class });
                    method.setAccessible(true);
                } catch (NoSuchMethodException | SecurityException e) {
                    throw new JsonException("【" + clazz.getName() + "】中的成员变量【" + field.getName() + "】指定了特殊赋值处理方法,但却没有找到指定的方法");
                }

                try {
                     boolean result = (Boolean) method.invoke(target, view, root);
                     if (!result) {
                         throw new JsonException("【" + clazz.getName() + "】中的成员变量【" + field.getName() + "】指定了特殊赋值处理方法,执行时返回了false结果");
                     }
                } catch (Exception e) {
                     throw new JsonException("【" + clazz.getName() + "】中的成员变量【" + field.getName() + "】指定了特殊赋值处理方法,执行时抛出了異常");
                }
            }
            hasRule = true;
        }

        return hasRule;
    }

    /**
     * The node is mapped into an ImageDownloadAttach and handed to ImageLoader2. A positive
     * ImageLayout.rows() value is applied as an image resource before loading starts.
     */
    static void mapViewWithImage(Class<?> clazz, Object target, Field field, Class<?> fieldType, View view,
            JsonNode root, JsonNode child, ImageLayout imageLayout) throws JsonException {
        ImageDownloadAttach attach = null;
        if (child != null) {
            attach = JsonMapper.createFromJson(child, ImageDownloadAttach.class);
        }

        if (imageLayout != null && imageLayout.rows() > 0) {
            applyImageResource(fieldType, field, view, imageLayout.rows());
        }

        if (attach != null) {
            try {
                // Whether the field has ParamMarker is passed to the loader as a flag. An
                // IllegalArgumentException from the loader is rethrown with the field name.
                ImageLoader2.display(target, view, attach, imageLayout
                        , field.getAnnotation(ParamMarker.class) != null, null);
            }
            catch (IllegalArgumentException ex) {
                throw new JsonException("【" + clazz.getName() + "】中的成员变量" + "【" + field.getName() + "】"
                        + "映射加载图片时出错:" + ex.getMessage());
            }
        } else {
            FieldFlag fieldFlag = field.getAnnotation(FieldFlag.class);
            if (!applyVisibilityRule(clazz, target, field, view, root)) {
                // With no data, the image is cleared only if no VisibilityRule handled it,
                // FieldFlag is absent or enabled, and no rows() resource was already applied.
                if (fieldFlag == null || fieldFlag.enabled()) {
                    if (imageLayout == null || imageLayout.rows() <= 0) {
                        applyImageResource(fieldType, field, view, -1);
                    }
                }
            }
        }
    }

    /**
     * Returns true when ArrayOptions decided the view's image, so the caller stops there. Returns
     * false when there is no ArrayOptions or its name list is empty, and normal view mapping
     * continues.
     */
    static boolean mapEnumToImage(Class<?> clazz, Object obj, Field field, Class<?> fieldType, Object view, JsonNode root, JsonNode context)
            throws JsonFormatException, JsonException {

        boolean result = false;
        final ArrayOptions viewEnum2Image = field.getAnnotation(ArrayOptions.class);
        if (viewEnum2Image != null) {
            Class<?> enumClazz = viewEnum2Image.elementType();
            // A non-Object elementType must be an enum implementing ImageResourceProvider. The
            // resolved constant's toImage() supplies the resource id.
            if (!enumClazz.equals(Object.class)) {
                // 检测指定的类型是否实现了Enum2Image接口并且是枚举类
                if (!ImageResourceProvider.class.isAssignableFrom(enumClazz)) {
                    throw new JsonException("【" + clazz.getName() + "】中的成员变量【" + field.getName() + "】所注入的"
                            + "JsonViewEnum2Image所指定的类" + enumClazz.getName() + "没有实现Enum2Image接口。");
                } else if (!enumClazz.isEnum()) {
                    throw new JsonException("【" + clazz.getName() + "】中的成员变量【" + field.getName() + "】所注入的"
                            + "JsonViewEnum2Image所指定的类" + enumClazz.getName() + "不是一个枚举类。");
                }

                // Uses the same three-stage enum resolution as data fields, but returns the
                // constant instead of assigning it, because the field holds a View.
                ImageResourceProvider enumItem = (ImageResourceProvider) resolveEnumField(obj, clazz, field, enumClazz, root, context);
                if (enumItem != null) {
                    applyImageResource(fieldType, field, view, enumItem.toImage());
                }
                else {
                    FieldFlag fieldFlag = field.getAnnotation(FieldFlag.class);
                    if (!applyVisibilityRule(clazz, obj, field, view, root)) {
                        if (fieldFlag == null || fieldFlag.enabled()) {
                            applyImageResource(fieldType, field, view, -1);
                        }
                    }
                }

                result = true;
            } else {
                String[] options = viewEnum2Image.names();
                int[] images = viewEnum2Image.indices();
                if (options.length > 0) {

                    if (options.length > images.length) {
                        throw new JsonException("【" + clazz.getName() + "】中的成员变量【" + field.getName() + "】注入的枚举转图片显示，呼应的图片数量小于罗列的情况数量");
                    }

                    String key = "";
                    if (context != null) {
                        key = context.parse(String.class, "");
                    }
                    // Names are matched exactly and case-sensitively. An empty or missing JSON
                    // string falls back to the NullableString text.
                    if (key.equals("")) {
                        NullableString nullable = field.getAnnotation(NullableString.class);
                        if (nullable != null) {
                            key = nullable.text();
                        }
                    }

                    // 没有找到对应的字符串，且图片数量多于罗列的情况数量时，按最后一项图片进行映射
                    int index = -1;
                    for (int i = 0; i < options.length; ++i) {
                        if (options[i].equals(key)) {
                            index = i;
                            break;
                        }
                    }
                    // For example, names {"a","b"} with indices {r1,r2,r3} map "a" to r1, "b" to
                    // r2 and any other key to r3. With equal counts, an unmatched key goes to the
                    // empty-value handling instead.
                    if (index == -1 && options.length < images.length) {
                        index = images.length - 1;
                    }
                    if (index != -1) {
                        applyImageResource(fieldType, field, view, images[index]);
                    } else {
                        FieldFlag fieldFlag = field.getAnnotation(FieldFlag.class);
                        if (!applyVisibilityRule(clazz, obj, field, view, root)) {
                            if (fieldFlag == null || fieldFlag.enabled()) {
                                applyImageResource(fieldType, field, view, -1);
                            }
                        }
                    }

                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Text counterpart of mapPrimitiveField. A NullableString default is shown as-is, with no
     * label, hint or formatting. With TextOptions.required, the hint is written instead of the
     * text.
     */
    static void mapTextView(Class<?> clazz, JsonNode root, JsonNode child, Object target, Field field,
                            Class<?> fieldType, Object view) throws JsonException {
        String value = null;
        if (child != null) {
            value = child.parse(String.class, null);
        }

        String prefix = "";
        String suffix = "";
        boolean required = false;
        TextOptions options = field.getAnnotation(TextOptions.class);
        if (options != null) {
            prefix = options.label();
            suffix = options.hint();
            required = options.required();
            if (value != null && value.toString().equals("") && options.hidden()) {
                value = null;
            } else if (value == null && options.readonly()) {
                value = "";
            }
        }

        String dialect = "null";
        if (value == null) {
            NullableString stringText = field.getAnnotation(NullableString.class);
            if (stringText != null) {
                dialect = stringText.text();
                if (!dialect.equalsIgnoreCase("null")) {
                    value = dialect;
                }
            }
        }

        if (value == null) {
            FieldFlag fieldFlag = field.getAnnotation(FieldFlag.class);
            if (!applyVisibilityRule(clazz, target, field, view, root)) {
                if (fieldFlag == null || fieldFlag.enabled()) {
                    if (!required)
                        ((TextView) view).setText("");
                    else
                        ((TextView) view).setHint("");
                }
            }
        } else {
            if (dialect.equalsIgnoreCase("null")) {

                Formatted formatted = field.getAnnotation(Formatted.class);
                String resolvedValue = "";
                Wrapper time = field.getAnnotation(Wrapper.class);
                if (time != null) {
                    try {
                        DateFormatPattern timePattern = time.target();
                        resolvedValue = DateFormatPattern.getDesc(JsonConverter.parse(long.class, value), timePattern);
                    } catch (JsonMappingException e) {
                        throw new JsonException("【" + clazz.getName() + "】中的成员变量" + "【" + field.getName() + "】 注入了" + "【"
                                + Wrapper.class.getName() + "】而对应的Json节点值" + value + "无法解释成对应的长整形时间值");
                    }
                } else if (formatted != null) {
                    resolvedValue = formatValue(clazz, "中的成员变量【" + field.getName() + "】 ", formatted, value);
                } else {
                    resolvedValue = value;
                }
                value = prefix + resolvedValue + suffix;
            }

            TextView swidget = (TextView) view;
            if (!required) {
                // Emoji are converted to spans sized from the view's current text size, truncated
                // to int pixels.
                swidget.setText(EmojiSpanner.emojiToSpannable(swidget.getContext(), value, (int)swidget.getTextSize()));
            } else {
                swidget.setHint(EmojiSpanner.emojiToSpannable(swidget.getContext(), value, (int)swidget.getTextSize()));
            }
        }
    }

    /**
     * Turns a JSON string into display text. INTEGER parses as int. DECIMAL and PERCENTAGE pad
     * with zeros or cut to `precision` digits after the dot.
     */
    static String formatValue(Class<?> clazz, String prompt, Formatted formatted, String sourceValue)
            throws JsonException {
        String targetValue = null;
        Formatted.Mode mode = formatted.mode();
        int precision = formatted.precision();
        switch (mode) {
        case INTEGER:
            try {
            targetValue = String.valueOf(JsonConverter.parse(int.class, sourceValue));
            } catch (JsonMappingException e) {
                throw new JsonException("【" + clazz.getName() + "】" + prompt + "注入了【"
                        + Formatted.class.getName() + "】而Json节点值" + sourceValue + "无法解释成对应的整型值");
            }
            break;
        case DECIMAL:
            try {
                String text = String.valueOf(JsonConverter.parse(double.class, sourceValue));
                int dotIndex = text.indexOf(".");
                int decimalLength = text.length() - dotIndex - 1;
                if (decimalLength < precision) {
                    for (int i = decimalLength; i < precision; i++) {
                        text = text + "0";
                    }
                } else if (decimalLength > precision) {
                    // The extra digits are cut off, not rounded. For example, 3.14159 with
                    // precision 2 gives "3.14", and 2.5 with precision 3 gives "2.500".
                    text = text.substring(0, dotIndex + precision + 1);
                }
                targetValue = text;
            } catch (JsonMappingException e) {
                throw new JsonException("【" + clazz.getName() + "】" + prompt + "注入了【"
                        + Formatted.class.getName() + "】而Json节点值" + sourceValue + "无法解释成对应的浮点值");
            }
            break;
        case PERCENTAGE:
            try {
                // Multiplying by 100 can leave binary noise: 0.07 becomes 7.000000000000001.
                // Truncating to precision 2 then yields "7.00%".
                String decimalText = String.valueOf(((double)JsonConverter.parse(double.class, sourceValue)) * 100);
                int dotIndex = decimalText.indexOf(".");
                int decimalLength = decimalText.length() - dotIndex - 1;
                if (decimalLength < precision) {
                    for (int i = decimalLength; i < precision; i++) {
                        decimalText = decimalText + "0";
                    }
                } else if (decimalLength > precision) {
                    decimalText = decimalText.substring(0, dotIndex + precision + 1);
                }
                targetValue = decimalText + "%";
            } catch (JsonMappingException e) {
                throw new JsonException("【" + clazz.getName() + "】" + prompt + "注入了【"
                        + Formatted.class.getName() + "】而Json节点值" + sourceValue + "无法解释成对应的百分比值");
            }
            break;
        }

        return targetValue;
    }

    /**
     * An ImageView whose ImageLayout is not BACKGROUND gets its image content set. Every other
     * view gets its background set. Any id of 0 or less, such as -1, clears the image or
     * background.
     */
    static void applyImageResource(Class<?> clazz, Field field, Object view, int imageId) {
        ImageLayout imageLayout = field.getAnnotation(ImageLayout.class);
        if (ImageView.class.isAssignableFrom(clazz) && (imageLayout == null || !imageLayout.gravity().equals(DrawLayer.BACKGROUND))) {
            if (imageId > 0) {
                ((ImageView)view).setImageResource(imageId);
            } else {
                ((ImageView)view).setImageDrawable(null);
            }
        } else {
            if (imageId > 0) {
                ((View)view).setBackgroundResource(imageId);
            } else {
                ((View)view).setBackground(null);
            }
        }
    }

    /**
     * NULL and any unlisted value fall to VISIBLE. applyVisibilityRule filters out NULL before
     * calling this.
     */
    static void applyVisibility(Object view, Visibility visibility) {
        switch (visibility) {
        case INVISIBLE:
            ((View) view).setVisibility(View.INVISIBLE);
            break;
        case GONE:
            ((View) view).setVisibility(View.GONE);
            break;
        case VISIBLE:
        default:
            ((View) view).setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * Reflective call plan for one callback. `mode` counts the leading parameters the caller
     * supplies itself, and `argOffset` counts the JsonNode slots filled with root/context. The
     * four lists run in parallel, holding one entry per remaining parameter.
     */
    static class MethodToken {
        Method method;
        int mode;
        int argOffset;
        List<Class<?>> paramTypes = new ArrayList<Class<?>>();
        List<Type> genericParamTypes = new ArrayList<Type>();
        List<String> paramKeys = new ArrayList<String>();
        List<HashMap<Class<?>, Annotation>> paramAnnotations = new ArrayList<HashMap<Class<?>, Annotation>>();
    }
}
