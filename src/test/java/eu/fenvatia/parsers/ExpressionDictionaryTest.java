/*
 * Writes a JSON file and reads it with ExpressionDictionary. Keys are found in any letter case,
 * numbers arrive as doubles, and date text, with or without an offset, arrives as a Date. Arrays
 * arrive as lists, and empty strings are listed by getEmptyItems. It then checks that fields
 * looked up but absent are listed as missing, and that later puts show in getEmptyItems,
 * toStringMap and toJson.
 */
package eu.fenvatia.parsers;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ExpressionDictionaryTest
{
	@Test
	public void readsFieldsFromJson(@TempDir File dir) throws Exception
	{
		File file = new File(dir, "fields.json");
		Files.writeString(file.toPath(), "{\"Name\": \"Anna\", \"Amount\": 12, \"Paid\": false, \"Due\": \"2024-05-06T07:08:09\", "
			+ "\"Zoned\": \"2024-05-06T07:08:09+02:00\", \"Items\": [1, \"b\"], \"Note\": \"\"}");
		ExpressionDictionary dic = ExpressionDictionary.fromJsonFile(file);
		assertEquals("Anna", dic.get("NAME"));
		assertEquals(12.0, dic.get("amount"));
		assertEquals(false, dic.get("Paid"));
		assertTrue(dic.get("due") instanceof Date);
		assertTrue(dic.get("Zoned") instanceof Date);
		assertEquals(List.of(1.0, "b"), dic.get("Items"));
		assertEquals(List.of("Note"), dic.getEmptyItems());
		assertEquals(2024, new ExpressionParser().evaluate("Year([Due])", dic));
		// The result is not checked; the call only records the absent field.
		new ExpressionParser().evaluate("[Absent] + [Name]", dic);
		assertEquals(List.of("Absent"), dic.getMissingItems());
		dic.put("Note", "x");
		assertEquals(List.of(), dic.getEmptyItems());
		assertEquals("x", dic.toStringMap().get("Note"));
		dic.put("Gone", null);
		assertEquals("", dic.toStringMap().get("Gone"));
		assertTrue(dic.toJson().contains("\"Note\":\"x\""), dic.toJson());
	}
}
