package mellevex.taskd;

import java.util.ArrayList;
import java.util.List;

public class IMScript {

	/**
	 * Splits a command line into its arguments at blanks; a part in single or double quotes
	 * stays whole, without its quotes.
	 */
	public static List<String> parseCommandLine (String line)
	{
		List<String> args = new ArrayList<String>();
		StringBuilder arg = null;
		char quote = 0;
		for (char c : line.toCharArray()) {
			if (quote != 0) {
				if (c == quote)
					quote = 0;
				else
					arg.append(c);
			}
			else if (Character.isWhitespace(c)) {
				if (arg != null)
					args.add(arg.toString());
				arg = null;
			}
			else {
				if (arg == null)
					arg = new StringBuilder();
				if (c == '"' || c == '\'')
					quote = c;
				else
					arg.append(c);
			}
		}
		if (arg != null)
			args.add(arg.toString());
		return args;
	}
}
