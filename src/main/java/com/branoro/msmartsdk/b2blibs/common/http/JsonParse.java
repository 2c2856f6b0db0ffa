/*
 * Maps org.json objects onto plain Java objects by reflection, matching each declared field name
 * to a JSON key, and can also copy an object's fields into an Android Bundle. The object parse
 * builds the instance first. It then fills String, numeric, boolean and big-number fields from
 * their text. For nested objects it calls itself, and for JSON arrays it calls the array overload,
 * which calls back once per element. Values of unsupported types are logged and left unset, and
 * keys that are missing or null in the JSON leave the field at its default.
 */
package com.branoro.msmartsdk.b2blibs.common.http;

import android.os.Bundle;
import android.os.Parcelable;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParse {
	public static final String TAG = "JsonParse";

	/**
	 * JSON->Bean
	 * 
	 * @param result
	 *            JSON对象
	 * @param resultClass
	 *            Bean的类
	 * @param obj
	 *            <T> 为了解决T是内部类不是static的问题
	 * @return T 解析得到的对象
	 */
	public static <T> T parse(JSONObject result, Class<T> resultClass, T obj) throws Exception {
		T t = null;
		String className = resultClass.getName();
		int index = className.lastIndexOf("$");
		// A '$' in the name plus a non-static class marks an inner class whose constructor needs
		// an enclosing instance; cons[0] is invoked with exactly that one argument.
		if (index != -1 && !Modifier.isStatic(resultClass.getModifiers())) {
			// 是内部类
			Constructor<?>[] cons = resultClass.getDeclaredConstructors();
			cons[0].setAccessible(true);
			// 如果传入的对象是外部类的实例,则用它作为外部类对象,否则新建一个外部类对象
			if (obj == null || !obj.getClass().getName().equals(className.substring(0, index))) {
				Object objInnerTemp = Class.forName(className.substring(0, index)).newInstance();
				t = (T) cons[0].newInstance(objInnerTemp);
			} else {
				t = (T) cons[0].newInstance(obj);
			}
		} else {
			// 不是内部类
			t = resultClass.newInstance();
		}

		// 通过反射获得变量或属性
		Field[] fields = resultClass.getDeclaredFields();
		for (Field f : fields) {
			String name = f.getName();
			Class classType = f.getType();

			Class<Object> extType = null;
			Type ts = f.getGenericType();
			// For a single-argument generic field such as List<Item>, extType becomes Item and is
			// the element class handed to the array parse.
			if (ts instanceof ParameterizedType) {
				Type[] types = ((ParameterizedType) ts).getActualTypeArguments();
				if (types != null && types.length == 1) {
					extType = (Class<Object>) types[0];
				}
			}
			if (result.has(name) && !result.isNull(name)) {
				// The branch is chosen by the first character of the value's text form, then by
				// the field's declared type.
				String value = result.get(name).toString();
				Object obj2 = null;
				if (value.startsWith("{")) {
					// Passing t lets a nested non-static inner class use the object being built as
					// its outer instance.
					obj2 = parse(result.getJSONObject(name), classType, t);
				} else if (value.startsWith("[")) {
					// extType is null here unless the field has exactly one type argument.
					obj2 = parse(result.getJSONArray(name), extType, t);
				} else if (classType == String.class) {
					obj2 = value;
				} else if (classType == int.class || classType == Integer.class) {
					obj2 = Integer.parseInt(value);
				} else if (classType == float.class || classType == Float.class) {
					obj2 = Float.parseFloat(value);
				} else if (classType == double.class || classType == Double.class) {
					obj2 = Double.parseDouble(value);
				} else if (classType == boolean.class || classType == Boolean.class) {
					obj2 = Boolean.parseBoolean(value);
				} else if (classType == long.class || classType == Long.class) {
					obj2 = Long.parseLong(value);
				} else if (classType == BigDecimal.class) {
					obj2 = new BigDecimal(value);
				} else if (classType == BigInteger.class) {
					obj2 = new BigInteger(value);
				} else {
					LogUtils.e(TAG, "no support classType : " + classType);
				}

				if (obj2 != null) {
					f.setAccessible(true);
					f.set(t, obj2);
				}
			}
		}
		return t;
	}

	/**
	 * JSON数组->List对象
	 * 
	 * @param obj
	 *            <T> 为了解决T是内部类不是static的问题
	 * @return List<T> 链表T
	 * @throws Exception
	 */
	public static <T> List<T> parse(JSONArray jsonObjs, Class<T> resultClass, T obj) throws Exception {
		// A null or empty array yields null rather than an empty list.
		List<T> results = null;
		if (jsonObjs != null && jsonObjs.length() > 0) {
			results = new ArrayList<T>();
			for (int i = 0; i < jsonObjs.length(); i++) {
				T t = parse(jsonObjs.getJSONObject(i), resultClass, obj);
				if (t != null) {
					results.add(t);
				}
			}
		}
		return results;
	}
	
	public static <T> Bundle getBundleFromObj(T obj) {
		Bundle out=null;
		if(obj!=null){
			try {
				out=new Bundle();
				Field[] fields=obj.getClass().getDeclaredFields();
				// Each declared field is stored under its own name; String and the boxed
				// primitives are tested before Serializable because they also implement it, and
				// null values match nothing and are only logged.
				for(Field f : fields){
					f.setAccessible(true);
					String name=f.getName();
					Object val=f.get(obj);
					if(val instanceof String){
						out.putString(name, val.toString());
					}else if(val instanceof Integer){
						out.putInt(name, Integer.parseInt(val.toString()));
					}else if(val instanceof Float){
						out.putFloat(name, Float.parseFloat(val.toString()));
					}else if(val instanceof Double){
						out.putDouble(name, Double.parseDouble(val.toString()));
					}else if(val instanceof Boolean){
						out.putBoolean(name, Boolean.parseBoolean(val.toString()));
					}else if(val instanceof Long){
						out.putLong(name, Long.parseLong(val.toString()));
					}else if(val instanceof Serializable){
						out.putSerializable(name, (Serializable) val);
					}else if(val instanceof Parcelable){
						out.putParcelable(name, (Parcelable) val);
					} else {
						LogUtils.e(TAG, "no support classType : "+val);
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return out;
	}
}
