/*
 * Turns org.json objects and arrays into instances of response classes by reflection, and flattens
 * an object's fields into an Android Bundle. The object parse and the array parse call each other:
 * a value whose text starts with '{' recurses into the object parse with the field's declared
 * type, and one starting with '[' goes to the array parse with the list's element type, which
 * parses each element as an object. The instance being filled is passed down as the outer object,
 * so inner-class items in its lists are built against it. Reflection and number-parsing failures
 * propagate to the caller as exceptions.
 */
package com.branoro.msmartsdk.access.common;

import android.os.Bundle;
import android.os.Parcelable;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通过反射直接将JSON数据转换成JavaBean
 */
public class JsonParse
{
    public final static String TAG = "JsonParse";

    /**
     * Fills a new resultClass instance by matching each declared field name to a JSON key. A key
     * that is absent or null leaves the field at its default, and obj is the enclosing instance
     * reused for inner classes.
     */
    public static <T> T parse(JSONObject result, Class<T> resultClass, T obj) throws Exception
    {
        //处理非静态内部类
        T instance;
        // Inner classes are recognised by a '$' in the binary name; for
        // UserDeviceListResult$Device the text before the last '$' gives the outer class
        // UserDeviceListResult.
        int index = resultClass.getName().lastIndexOf("$");
        if (index != -1)
        {
            // The first declared constructor is called with the outer instance as its only
            // argument, the shape of an inner class's implicit constructor.
            Constructor<?> c = resultClass.getDeclaredConstructors()[0];
            c.setAccessible(true);

            String outClass = resultClass.getName().substring(0, index);
            // obj is reused only when its class is exactly the outer class; otherwise a new outer
            // instance is made through its no-arg constructor, so with obj null every item gets
            // its own outer object.
            if (obj == null || !obj.getClass().getName().equals(outClass))
                obj = (T) Class.forName(outClass).newInstance();

            instance = (T) c.newInstance(obj);
        }
        else
        {
            instance = resultClass.newInstance();
        }

        // Only fields declared on resultClass itself are visited, not inherited ones; static
        // fields and the hidden reference to the outer instance are visited too, but are skipped
        // unless the JSON has a key with the same name.
        Field[] fields = resultClass.getDeclaredFields();
        for (Field field : fields)
        {
            String key = field.getName();
            Class classType = field.getType();
            Class extType = null;
            Type genericType = field.getGenericType();
            // For a field like List<Device>, the single type argument Device becomes extType, the
            // element class used for an array value; other fields leave it null.
            if (genericType instanceof ParameterizedType)
            {
                Type[] extTypes = ((ParameterizedType) genericType).getActualTypeArguments();
                if (extTypes != null && extTypes.length == 1)
                {
                    extType = (Class) extTypes[0];
                }
            }

            if (!result.has(key) || result.isNull(key))
                continue;

            // The choice is made on the text form: '{' means a nested object, '[' means an array,
            // and otherwise the declared field type decides.
            String value = result.get(key).toString();
            Object val = null;
            if (value.startsWith("{"))
            {
                // The current instance is passed as outer object, so a nested inner-class type is
                // built against the object being filled.
                val = parse(result.getJSONObject(key), classType, instance);
            }
            else if (value.startsWith("["))
            {
                // An empty array yields null from the array parse, and as null is never assigned
                // the field keeps its default.
                val = parse(result.getJSONArray(key), extType, instance);
            }
            else if (classType == String.class)
            {
                // String fields take the text form of any JSON value, so a number 12 arrives as
                // "12".
                val = value;
            }
            else if (classType == int.class || classType == Integer.class)
            {
                // Text such as "12.5" makes Integer.parseInt throw NumberFormatException, which
                // ends the whole parse.
                val = Integer.parseInt(value);
            }
            else if (classType == float.class || classType == Float.class)
            {
                val = Float.parseFloat(value);
            }
            else if (classType == double.class || classType == Double.class)
            {
                val = Double.parseDouble(value);
            }
            else if (classType == boolean.class || classType == Boolean.class)
            {
                // Boolean.parseBoolean gives true only for "true" in any case; a JSON value of 1
                // gives false.
                val = Boolean.parseBoolean(value);
            }
            else if (classType == long.class || classType == Long.class)
            {
                val = Long.parseLong(value);
            }
            else if (classType == BigDecimal.class)
            {
                val = new BigDecimal(value);
            }
            else if (classType == BigInteger.class)
            {
                val = new BigInteger(value);
            }
            else
                LogUtils.e(TAG, "no support classType : " + classType);

            if (val != null)
            {
                // setAccessible lets private fields such as returnData or sn be filled.
                field.setAccessible(true);
                field.set(instance, val);
            }

        }
        return instance;
    }

    /**
     * 将JSONArray 转换成 List<T>
     * @throws Exception 
     */
    public static <T> List<T> parse(JSONArray result, Class<T> resultClass, T obj) throws Exception
    {
        // Returns null, not an empty list, for a null or empty array; each element must be a JSON
        // object, null results are dropped, and obj is shared by every element.
        List<T> list = null;
        if (result != null && result.length() > 0)
        {
            list = new ArrayList<T>();

            int length = result.length();
            for (int i = 0; i < length; i++)
            {
                T t = parse(result.getJSONObject(i), resultClass, obj);
                if (t != null)
                    list.add(t);
            }
        }
        return list;
    }

    /**
     * JavaBean转 Bundle
     */
    public static <T> Bundle getBundleFromObj(T obj)
    {
        // A null obj yields a null Bundle.
        Bundle data = null;
        if (obj != null)
        {
            try
            {
                data = new Bundle();
                // Static fields are copied along with instance fields; inherited fields are not.
                Field[] fields = obj.getClass().getDeclaredFields();
                for (Field f : fields)
                {
                    f.setAccessible(true);
                    String key = f.getName();
                    Object val = f.get(obj);

                    // The order matters: String and the boxed numbers are also Serializable, so
                    // testing Serializable first would store them through putSerializable instead
                    // of their typed put methods; a null value matches no branch and is only
                    // logged.
                    if (val instanceof String)
                        data.putString(key, val.toString());
                    else if (val instanceof Integer)
                        data.putInt(key, Integer.parseInt(val.toString()));
                    else if (val instanceof Float)
                        data.putFloat(key, Float.parseFloat(val.toString()));
                    else if (val instanceof Double)
                        data.putDouble(key, Double.parseDouble(val.toString()));
                    else if (val instanceof Boolean)
                        data.putBoolean(key, Boolean.parseBoolean(val.toString()));
                    else if (val instanceof Long)
                        data.putLong(key, Long.parseLong(val.toString()));
                    else if (val instanceof Serializable)
                        data.putSerializable(key, (Serializable) val);
                    else if (val instanceof Parcelable)
                        data.putParcelable(key, (Parcelable) val);
                    else
                        LogUtils.e(TAG, "no support classType : " + val);
                }
            }
            catch (IllegalAccessException e)
            {
                // An access failure stops the loop, and the Bundle filled so far is still
                // returned.
                e.printStackTrace();
            }
        }

        return data;
    }

}
