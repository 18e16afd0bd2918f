/*
 * Holds named values for expression evaluation in a map that ignores case. It also records keys
 * put with null or "" values, keys looked up but absent, and a current date that starts at
 * creation time. fromJson fills it from a flat JSON object: numbers become Double, booleans become
 * Boolean, strings shaped like timestamps become Date, and arrays of primitives become lists.
 * toStringMap flattens it back to text.
 */
package eu.fenvatia.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class ExpressionDictionary extends TreeMap<String,Object>
{
	private Date m_currentDate = new Date();
	private ArrayList<String> m_emptyItems = new ArrayList<String>();
	private ArrayList<String> m_missingItems = new ArrayList<String>();
	
	public ExpressionDictionary()
	{
		super(String.CASE_INSENSITIVE_ORDER);
	}
	
	/**
	 * Null or "" marks a key as empty, and a later non-empty put clears the mark. Like the map, the
	 * list compares keys in any case and keeps the spelling of the last put.
	 */
	private void isEmptyCheck(String key, Object val)
	{
		boolean isEmpty = false;
		if (val == null)
			isEmpty = true;
		else if (val instanceof String && ((String)val).length() == 0)
			isEmpty = true;
		
		// Clearing before re-adding keeps at most one entry per key, whatever its case.
		m_emptyItems.removeIf(key::equalsIgnoreCase);
		if (isEmpty)
			m_emptyItems.add(key);
	}
	
	public boolean containsKey(String key)
	{
		boolean ret = super.containsKey(key);
		// The missing list is a plain list, so contains compares with case: looking up "a" and
		// then "A" records both. A later put does not remove the key.
		if (!m_missingItems.contains(key) && !ret)
			m_missingItems.add(key);
		return ret;
	}
	
	public Object get(String key)
	{
		// Because get goes through containsKey, every failed get is also recorded as missing.
		if (containsKey(key))
			return super.get(key);
		return null;
	}
	
	public Date getCurrentDate()
	{
		return m_currentDate;
	}
	
	public ArrayList<String> getEmptyItems()
	{
		return m_emptyItems;
	}
	
	public ArrayList<String> getMissingItems()
	{
		return m_missingItems;
	}
	
	public Object put(String key, Object val)
	{
		isEmptyCheck(key, val);
		// TreeMap.put on an existing key keeps the spelling already stored, so removing first
		// makes the new spelling stick.
		if (super.containsKey(key))
			super.remove(key);
		super.put(key, val);
		// Unlike Map.put, this returns the new value, not the previous one.
		return val;
	}
	
	public void remove(String key)
	{
		super.remove(key);
	}
	
	public void setCurrentDate(Date dat)
	{
		m_currentDate = dat;
	}
	
	/**
	 * Strings at least as long as a timestamp (the pattern less its two quotes, 19 characters) are
	 * tried as dates. A fraction or zone after the timestamp is ignored.
	 */
	private static Object getJsonValue(JsonPrimitive primitive)
	{
		Object val = null;
		String fmt = "yyyy-MM-dd'T'HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(fmt);
		if (primitive.isBoolean())
			val = primitive.getAsBoolean();
		else if (primitive.isString())
		{
			val = primitive.getAsString();
			String t = primitive.getAsString();
			if (t.length() >= fmt.length() - 2)
			{
				try {
					// A parse failure leaves the plain string in val.
					val = sdf.parse(t);
				} catch (Exception e) {}
			}
		}
		else if (primitive.isNumber())
			val = primitive.getAsNumber().doubleValue();
		return val;
	}
	
	public static ExpressionDictionary fromJson(String json)
	{
		Gson gson = new Gson();
		ExpressionDictionary dic = new ExpressionDictionary();
		JsonObject obj = gson.fromJson(json, JsonObject.class);
		for (Map.Entry<String,JsonElement> entry : obj.entrySet())
		{
			String key = entry.getKey();
			// A top-level object or JSON null matches neither branch, so its key is left out.
			JsonElement ele = entry.getValue();
			if (ele.isJsonArray())
			{
				ArrayList<Object> tmp = new ArrayList<Object>();
				JsonArray jarr = ele.getAsJsonArray();
				for (int i = 0; i < jarr.size(); i++)
				{
					JsonElement ele2 = jarr.get(i);
					// Nested objects, nested arrays and nulls inside an array are skipped, so the
					// list can be shorter than the array.
					if (ele2 instanceof JsonPrimitive)
						tmp.add(getJsonValue((JsonPrimitive)ele2));
				}
				dic.put(key, tmp);
			}
			else if (ele instanceof JsonPrimitive)
				dic.put(key, getJsonValue((JsonPrimitive)ele));
		}
		return dic;
	}
	
	public static ExpressionDictionary fromJsonFile(File f) throws IOException
	{
		byte[] data = Files.readAllBytes(f.toPath());
		// Decodes as UTF-8 whatever the platform default is.
		String json = new String(data, "UTF-8");
		return fromJson(json);
	}
	
	public String toJson()
	{
		Gson gson = new Gson();
		return gson.toJson(this);
	}
	
	/**
	 * A null value, which put records as empty, maps to "".
	 */
	public HashMap<String,String> toStringMap()
	{
		HashMap<String,String> ret = new HashMap<String,String>();
		for (Map.Entry<String,Object> entry : entrySet())
		{
			ret.put(entry.getKey(), Objects.toString(entry.getValue(), ""));
		}
		return ret;
	}
}
