/*
 * Declares six measures for a dynamic-info test. parse turns text into a double, yielding -5 when
 * the text cannot be parsed.
 */
import java.util.Hashtable;

public class BufferCacheTest extends GenericTest
{

	public BufferCacheTest(String args[]){

		super(args);
		
		setMeasureCount(6);
		isDynamicInfoTest = true;
	}

	private double parse(String string)
	{
		double d = -5d;
            	try {
                   d = Double.parseDouble(string);
                }
                catch(Exception ex) {
                }
                return d;
	}
	
	public void computeMeasures(Hashtable logInfo)
	{
	}
}
