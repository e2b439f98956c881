/**
 * Stand-in for the SAP Java Connector 3 helper that reads an SAP system's bgRFC monitor overview;
 * reads the same file as the JCo 2 stand-in (BgrfcMonJco2Test).
 */
public class BgrfcMonJco3Test extends BgrfcMonJco2Test {
	public BgrfcMonJco3Test(String[] args) {
		super(args);
	}

	public static void main(String[] args) {
		System.out.println(new BgrfcMonJco3Test(args).getBGRFCMonitorOverview());
	}
}
