/** What the agent's tester knows of itself: the separators of detailed-diagnosis rows. */
public class EgTesterInfo {
	/** Between the fields of a detail row, and after each row of a DD script. */
	public static final String DD_SEPARATOR1 = "#~#";
	public static final String DD_SEPARATOR2 = "#@#";
	public String type;

	public EgTesterInfo(String type) {
		this.type = type;
	}

	public String getDDSeparator1() {
		return DD_SEPARATOR1;
	}

	public String getDDSeparator2() {
		return DD_SEPARATOR2;
	}
}
