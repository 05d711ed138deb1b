/*
 * Maps Model subclasses to and from org.json by reflection. Parsing enters through parseModel,
 * parse, parseList or parseJsonMap. toModel then walks each public, non-static, non-transient
 * field and picks a branch by the field's declared type. It recurses into nested models, lists via
 * parseList and JSONMaps via parseMap, then calls the onParsed hook. Serialization mirrors this
 * with modelToJsonObject, listToJsonArray and mapToJsonObject, and toString returns the JSON text.
 * Failures are caught per field, element or entry, so a bad value costs only that value and the
 * rest still comes back.
 */
package com.renvivel.model;

import android.net.Uri;

import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;


public abstract class Model {

    /**
     * Marker interface for Model types that are stored as a JSON string
     * instead of a nested JSON object.
     */
    public interface StringifiedType {}

    /**
     * Marker for Model types read from a server result (NetworkCommon.EvtMeta). Nothing reads
     * the mark itself: parsing goes through parseModel and toList like any Model.
     */
    public interface Parsable {}
    
    /**
     * RUNTIME retention is required because getJsonName reads the annotation by reflection; with a
     * shorter retention replaceName would never be seen and the plain field name would be used.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface ReservedWord {
        
        /**
         * The replacement name for serialize/deserialize
         */
        String replaceName();
    }

	/**
	 * Insertion-ordered, so the key order parseMap reads is kept and mapToJsonObject writes
	 * entries back in that order.
	 */
	public static class JSONMap<T> extends LinkedHashMap<String, T> {
	    private static final long serialVersionUID = 4947403667374895879L;
	    
	    @Override
	    public String toString() {
	        return mapToJsonObject(this).toString();
	    }
	}

	/**
	 * toModel and parseModel create instances through Class.newInstance, so each subclass needs an
	 * accessible no-argument constructor, or parsing gives null.
	 */
	public Model() {
	}

	public static class Size extends Model {
		public Integer width;
		public Integer height;
	}

    /**
     * Used for both reading and writing, so a renamed key applies in both directions; a field
     * annotated with replaceName "class" is read from and written to the key "class".
     */
    public static String getJsonName(Field field, String defaultName) {
        final ReservedWord reservedWord = field.getAnnotation(ReservedWord.class);
        return reservedWord != null ? reservedWord.replaceName() : defaultName;
    }

	/**
	 * Returns null for a null class or malformed text but a fresh default instance for null text,
	 * whereas parseList and parseJsonMap return empty containers on failure.
	 */
	@SuppressWarnings("unchecked")
    public static <T extends Model> T parseModel(Class<T> c, final String text) {
		if (c == null)
			return null;

		// No text: fall back to an empty instance.
		if (text == null) {
			try {
				// This default instance bypasses toModel, so onParsed is not called on it.
				return c.newInstance();
			} catch (Exception e) {
				Log.error(Model.class.getSimpleName(), "" + e);
				return null;
			}
		}

		try {
			final JSONObject json = new JSONObject(text);
			return toModel(c, json);
		} catch (Exception e) {
			Log.error(Model.class.getSimpleName(), "" + e);
			return null;
		}
	}

    public static <T extends Model> T parse(Class<T> c, final String text) {
        return parseModel(c, text);
    }

    /**
     * Needs no try: toModel already catches instantiation failures, and a null json yields a
     * default instance.
     */
    public static <T extends Model> T parse(Class<T> c, JSONObject json) {
        return toModel(c, json);
    }

    public static <T> ArrayList<T> parseList(Class<T> c, final String text) {
        if (c == null || text == null)
            return new ArrayList<>();

        try {
            final JSONArray json = new JSONArray(text);
            return toList(c, json);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Never returns null. A null class, null text or malformed text all give an empty map.
     */
    public static <T> JSONMap<T> parseJsonMap(Class<T> c, final String text) {
        if (c == null || text == null)
            return new JSONMap<>();

        try {
            return parseMap(c, new JSONObject(text));
        } catch (Exception e) {
            return new JSONMap<>();
        }
    }

    /**
     * Converts each array element to c on its own; an element that throws is dropped, so the
     * result can be shorter than the array. Example: ["1","x",3] with Integer gives [1, 3],
     * because getInt coerces the numeric string and throws on "x".
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> toList(Class<T> c, final JSONArray json) {
        final ArrayList<T> list = new ArrayList<>();
        
        if (json == null || c == null) {
            return list;
        }
        
        for (int i = 0; i < json.length(); ++i) {
            try {
                if (c.equals(Long.class) || c.equals(long.class)) {
                    list.add(c.cast(json.getLong(i)));
                } else if (c.equals(Integer.class) || c.equals(int.class)) {
                    list.add(c.cast(json.getInt(i)));
                } else if (c.equals(Boolean.class) || c.equals(boolean.class)) {
                    list.add(c.cast(json.getBoolean(i)));
                } else if (c.equals(Float.class) || c.equals(float.class)) {
                    list.add(c.cast((float) json.getDouble(i)));
                } else if (c.equals(Double.class) || c.equals(double.class)) {
                    list.add(c.cast(json.getDouble(i)));
                } else if (c.equals(Date.class)) {
                    list.add(c.cast(new Date(json.getLong(i))));
                } else if (c.equals(String.class)) {
                    // String and Uri keep a JSON null as a null element, while in the other
                    // branches a null element throws and is dropped.
                    list.add(json.isNull(i) ? null : c.cast(json.getString(i)));
                } else if (c.equals(Uri.class)) {
                    list.add(json.isNull(i) ? null : c.cast(Uri.parse(json.getString(i))));
                } else if (Model.class.isAssignableFrom(c)) {
                    // Elements must be JSON objects; anything else makes getJSONObject throw and
                    // the element is skipped.
                    list.add((T) toModel((Class) c, json.getJSONObject(i)));
                } else if (c.isEnum()) {
                    // valueOf matches constant names exactly, so a name with different casing is
                    // dropped.
                    list.add(c.cast(Enum.valueOf((Class<Enum>) c, json.getString(i))));
                } else {
                    throw new Exception("Unsupported type: " + c.getName());
                }
            } catch (Exception e) {
            }
        }
        
        return list;
    }

    /**
     * Same conversion rules as toList, applied per key; toModel uses it for JSONMap fields and
     * parseJsonMap uses it for top-level objects.
     */
    @SuppressWarnings("unchecked")
    public static <T> JSONMap<T> parseMap(Class<T> c, final JSONObject json) {
        final JSONMap<T> map = new JSONMap<T>();
        
        if (json == null || c == null) {
            return map;
        }
        
        final Iterator<String> iter = json.keys();
        while (iter != null && iter.hasNext()) {
            final String name = iter.next();
            
            T obj = null;
            try {
                if (c.equals(Long.class) || c.equals(long.class)) {
                    obj = c.cast(json.getLong(name));
                } else if (c.equals(Integer.class) || c.equals(int.class)) {
                    obj = c.cast(json.getInt(name));
                } else if (c.equals(Boolean.class) || c.equals(boolean.class)) {
                    obj = c.cast(json.getBoolean(name));
                } else if (c.equals(Float.class) || c.equals(float.class)) {
                    obj = c.cast((float) json.getDouble(name));
                } else if (c.equals(Double.class) || c.equals(double.class)) {
                    obj = c.cast(json.getDouble(name));
                } else if (c.equals(Date.class)) {
                    obj = c.cast(new Date(json.getLong(name)));
                } else if (c.equals(String.class)) {
                    obj = c.cast(json.isNull(name) ? null : json.getString(name));
                } else if (c.equals(Uri.class)) {
                    obj = c.cast(json.isNull(name) ? null : Uri.parse(json.getString(name)));
                } else if (Model.class.isAssignableFrom(c)) {
                    obj = (T) toModel((Class) c, json.getJSONObject(name));
                } else if (c.isEnum()) {
                    obj = c.cast(Enum.valueOf((Class<Enum>) c, json.getString(name)));
                } else {
                    throw new Exception("Unsupported type: " + c.getName());
                }
            } catch (Exception e) {}
       
        // Failed conversions and JSON null values both leave obj null, so those keys are missing
        // from the map rather than mapped to null.
        if (obj != null) {
            map.put(name, obj);
        }
    }
        
        return map;
    }

    /**
     * Builds the instance, then fills each field on its own: a missing key or a value of the wrong
     * type makes that getter throw, and the field keeps its initializer. A null json returns the
     * untouched instance, which also skips onParsed.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Model> T toModel(Class<T> c, JSONObject json) {
		T model = null;
		try {
			model = c.newInstance();
		} catch (Exception e) {
			Log.error(Model.class.getSimpleName(), "" + e);
			return null;
		}

		if (json == null) {
			return model;
		}

		for (Field field : c.getFields()) {
			final int flags = field.getModifiers();
			// getFields already returns only public members, inherited ones included; static and
			// transient fields are skipped so they are neither read nor overwritten.
			if (!Modifier.isPublic(flags) || Modifier.isStatic(flags) || Modifier.isTransient(flags)) {
				continue;
			}

			final Class<?> type = field.getType();
			final String jsonName = getJsonName(field, field.getName());

			try {
				if (type.equals(Long.class) || type.equals(long.class)) {
					// Read as text and then parsed, so both 42 and "42" give 42L, while 12.5
					// becomes "12.5", fails parseLong and leaves the field unset.
					field.set(model, Long.parseLong(json.getString(jsonName)));
				} else if (type.equals(Integer.class) || type.equals(int.class)) {
					field.set(model, json.getInt(jsonName));
				} else if (type.equals(Boolean.class) || type.equals(boolean.class)) {
					field.set(model, json.getBoolean(jsonName));
				} else if (type.equals(Float.class) || type.equals(float.class)) {
					field.set(model, (float) json.getDouble(jsonName));
				} else if (type.equals(Double.class) || type.equals(double.class)) {
					field.set(model, json.getDouble(jsonName));
				} else if (type.equals(Date.class)) {
					field.set(model, new Date(json.getLong(jsonName)));
				} else if (type.equals(String.class)) {
					// isNull is also true for an absent key, so a missing String or Uri key sets
					// the field to null explicitly.
					field.set(model, json.isNull(jsonName) ? null : json.getString(jsonName));
				} else if (type.equals(Uri.class)) {
					field.set(model, json.isNull(jsonName) ? null : Uri.parse(json.getString(jsonName)));
				} else if (Model.class.isAssignableFrom(type)) {
                    // The nested object arrives encoded as a JSON string and is parsed with
                    // parseModel, so JSON null or an absent key gives a default instance rather
                    // than null, and malformed text gives null.
                    if (StringifiedType.class.isAssignableFrom(type)) {
                        field.set(model, parseModel(
                                (Class<? extends Model>) type,
                                json.isNull(jsonName) ? null : json.getString(jsonName)));
                    } else {
                        field.set(model, toModel(
                                (Class<? extends Model>) type,
                                json.getJSONObject(jsonName)));
                    }
				} else if (List.class.isAssignableFrom(type))  {
					// The element class comes from the declared type argument, so a raw List or a
					// List<List<X>> makes a cast throw and the field keeps its initializer.
					final ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
					final Class<?> paramClass = (Class<?>) parameterizedType.getActualTypeArguments()[0];
                    // The array is re-read as text for parseList, so a JSON null or an absent key
                    // produces an empty list, not null.
                    field.set(model, parseList(paramClass, json.isNull(jsonName) ? null : json.getString(jsonName)));
			    } else if (type.equals(JSONMap.class)) {
			        final ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
			        final Class<?> paramClass = (Class<?>) parameterizedType.getActualTypeArguments()[0];
			        field.set(model, parseMap(paramClass, json.getJSONObject(jsonName)));
				} else if (type.isEnum()) {
					field.set(model, Enum.valueOf((Class<Enum>) type, json.getString(jsonName)));
				}
			} catch (Exception e) {}
		}

        // Runs after all fields are set, so nested models have already had their own onParsed
        // during the recursive toModel calls.
        model.onParsed();

		return model;
	}

	public void onParsed() {
	}

	public static <T> String toJsonString(Model model) {
		return modelToJsonObject(model).toString();
	}

	/**
	 * The element class is taken from the first element and every element is written as that
	 * class; an element of another class fails its cast, is logged and left out. A null or empty
	 * list gives an empty array.
	 */
	@SuppressWarnings("unchecked")
    public static <T> JSONArray listToJsonArray(List<T> list) {
        final JSONArray json = new JSONArray();
        
        if (CollectionUtils.isCollectionEmpty(list)) {
            return json;
        }
        
        final Class<T> c = (Class<T>) list.get(0).getClass();

        for (T obj : list) {
            try {
                if (c.equals(Long.class) || c.equals(long.class)) {
                    json.put(Long.class.cast(obj));
                } else if (c.equals(Integer.class) || c.equals(int.class)) {
                    json.put(Integer.class.cast(obj));
                } else if (c.equals(Boolean.class) || c.equals(boolean.class)) {
                    json.put(Boolean.class.cast(obj));
                } else if (c.equals(Float.class) || c.equals(float.class)) {
                    json.put(Float.class.cast(obj));
                } else if (c.equals(Double.class) || c.equals(double.class)) {
                    json.put(Double.class.cast(obj));
                } else if (c.equals(Date.class)) {
                    json.put(Objects.requireNonNull(Date.class.cast(obj)).getTime());
                } else if (c.equals(String.class)) {
                    json.put(String.class.cast(obj));
                } else if (Uri.class.isAssignableFrom(c)) {
                    json.put(Uri.class.cast(obj));
                } else if (Model.class.isAssignableFrom(c)) {
                    json.put(modelToJsonObject((Model) obj));
                } else if (List.class.isAssignableFrom(c)) {
                    // Nested lists recurse; the check uses the runtime class, such as ArrayList.
                    json.put(listToJsonArray((List) obj));
                } else if (c.isEnum())  {
                    json.put(obj.toString());
                } else {
                    // The value is appended before the throw, so an unsupported element stays in
                    // the array and the exception only produces the log entry.
                    json.put(obj);
                    throw new Exception("Unsupported type: " + c.getName());
                }
            } catch (Exception e) {
                Log.errorWithThrowable(Model.class.getSimpleName(), "toJSONArray", e);
            }
        }
        
        return json;
    }

	@SuppressWarnings("unchecked")
    public static <T> JSONObject mapToJsonObject(JSONMap<T> map) {
	    final JSONObject json = new JSONObject();

	    for (Map.Entry<String, T> entry : map.entrySet()) {
	        final String key = entry.getKey();
	        final T obj = entry.getValue();
	        
	        if (key == null || obj == null) {
	            continue;
	        }
	        
	        final Class<T> c = (Class<T>) obj.getClass();
	        
	        try {
	            if (c.equals(Long.class) || c.equals(long.class)) {
	                json.put(key, Long.class.cast(obj));
	            } else if (c.equals(Integer.class) || c.equals(int.class)) {
	                json.put(key, Integer.class.cast(obj));
	            } else if (c.equals(Boolean.class) || c.equals(boolean.class)) {
	                json.put(key, Boolean.class.cast(obj));
	            } else if (c.equals(Float.class) || c.equals(float.class)) {
	                json.put(key, Float.class.cast(obj));
	            } else if (c.equals(Double.class) || c.equals(double.class)) {
	                json.put(key, Double.class.cast(obj));
	            } else if (c.equals(Date.class)) {
	                json.put(key, Objects.requireNonNull(Date.class.cast(obj)).getTime());
	            } else if (c.equals(String.class)) {
	                json.put(key, String.class.cast(obj));
	            } else if (Uri.class.isAssignableFrom(c)) {
	                json.put(key, Uri.class.cast(obj));
	            } else if (Model.class.isAssignableFrom(c)) {
	                json.put(key, modelToJsonObject((Model) obj));
	            } else if (c.isEnum())  {
	                json.put(key, obj.toString());
	            } else {
	                throw new Exception("Unsupported type: " + c.getName());
	            }
	        } catch (Exception e) {
	            Log.errorWithThrowable(Model.class.getSimpleName(), "toJSONObject", e);
	        }
	    }
	    
	    return json;
	}

	@SuppressWarnings("unchecked")
    public static <T> JSONObject modelToJsonObject(Model model) {
		final JSONObject json = new JSONObject();

		for (Field field : model.getClass().getFields()) {
			final int flags = field.getModifiers();
			if (!Modifier.isPublic(flags) || Modifier.isStatic(flags) || Modifier.isTransient(flags)) {
				continue;
			}

			final Class<?> type = field.getType();
			final String jsonName = getJsonName(field, field.getName());

			try {
				// Null fields are left out, so on re-parse toModel treats them as absent: most
				// keep their initializer, but List fields come back as empty lists.
				if (field.get(model) == null){
					continue;
				}
				
				if (type.equals(Long.class) || type.equals(long.class)) {
					json.put(jsonName, Long.class.cast(field.get(model)));
				} else if (type.equals(Integer.class) || type.equals(int.class)) {
					json.put(jsonName, Integer.class.cast(field.get(model)));
				} else if (type.equals(Boolean.class) || type.equals(boolean.class)) {
					json.put(jsonName, Boolean.class.cast(field.get(model)));
				} else if (type.equals(Float.class) || type.equals(float.class)) {
					json.put(jsonName, Float.class.cast(field.get(model)));
				} else if (type.equals(Double.class) || type.equals(double.class)) {
					json.put(jsonName, Double.class.cast(field.get(model)));
				} else if (type.equals(Date.class)) {
					json.put(jsonName, Objects.requireNonNull(Date.class.cast(field.get(model))).getTime());
				} else if (type.equals(String.class)) {
					json.put(jsonName, String.class.cast(field.get(model)));
				} else if (type.equals(Uri.class)) {
					json.put(jsonName, Objects.requireNonNull(Uri.class.cast(field.get(model))).toString());
                } else if (Model.class.isAssignableFrom(type)) {
                    if (StringifiedType.class.isAssignableFrom(type)) {
                        // Written as the nested model's toString, which for Model is its JSON text
                        // unless a subclass overrides it; this matches the string toModel passes
                        // to parseModel.
                        json.put(jsonName, field.get(model).toString());
                    } else {
                        json.put(
                            jsonName,
                            modelToJsonObject((Model) field.get(model)));
                    }
                } else if (List.class.isAssignableFrom(type)) {
					json.put(jsonName, listToJsonArray((List<T>) field.get(model)));
			    } else if (type.equals(JSONMap.class)) {
			        json.put(jsonName, mapToJsonObject((JSONMap<T>) field.get(model)));
				} else if (type.isEnum()) {
					json.put(jsonName, field.get(model).toString());
				} else {
					// Unlike the list and map writers, a failure here is swallowed without
					// logging, and the field is just missing from the output.
					throw new Exception("Unsupported type: " + type.getName());
				}
			} catch (Exception e) {
			}
		}

		return json;
	}

	/**
	 * StringifiedType serialization relies on this returning the JSON text.
	 */
	@Override
	public String toString() {
		return toJsonString(this);
	}
}
