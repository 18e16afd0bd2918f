import eu.fenvatia.parsers.ExpressionDictionary;
import eu.fenvatia.parsers.ExpressionParserJS;
import eu.fenvatia.parsers.ExpressionUtils;

import java.io.File;
import java.nio.file.Files;

/**
 * Evaluates an expression on the fields of a JSON file: Example FIELDS.json EXPRESSION [SCRIPT.js]
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		ExpressionDictionary dic = ExpressionDictionary.fromJsonFile(new File(args[0]));
		ExpressionParserJS parser = new ExpressionParserJS();
		if (args.length > 2)
			parser.addScriptCode(Files.readString(new File(args[2]).toPath()));
		System.out.println(ExpressionUtils.convertToString(parser.evaluate(args[1], dic)));
		System.out.println("Missing fields: " + dic.getMissingItems());
	}
}
