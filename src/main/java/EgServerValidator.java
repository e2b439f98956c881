import com.eg.EgInstallInfo;

import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * The base of the validators that check, before a server is monitored, that the agent can reach
 * it with the given settings. A validator is built with (args, isFromManager), validates in its
 * constructor and gives its findings as "label$#$OK" or "label$#$message" lines.
 */
public class EgServerValidator {
	public String[] args;

	public EgServerValidator(String[] args) {
		this.args = args;
	}

	/** The findings of the validation. */
	public ArrayList getValidationMsgs() {
		return new ArrayList();
	}

	public String getStackTraceAsString(Exception e) {
		return EgInstallInfo.getStackTraceAsString(e);
	}

	/** Runs the validator class on args and prints "RESULT <validator> | <label> | <finding>" per line. */
	public static void run(Class validatorClass, String[] args, PrintStream out) throws Exception {
		Constructor ctor = validatorClass.getConstructor(new Class[] {String[].class, Boolean.class});
		EgServerValidator validator = (EgServerValidator) ctor.newInstance(new Object[] {args, Boolean.FALSE});
		ArrayList msgs = validator.getValidationMsgs();
		for (int i = 0; msgs != null && i < msgs.size(); i++) {
			String msg = (String) msgs.get(i);
			int sep = msg.indexOf("$#$");
			out.println("RESULT " + validatorClass.getName() + " | " + (sep < 0 ? msg : msg.substring(0, sep) + " | " + msg.substring(sep + 3)));
		}
		out.flush();
	}
}
