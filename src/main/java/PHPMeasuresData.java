/**
 * Holds one set of request counts and times, all doubles, for one devType key of one site.
 * PHPProcessThread.getMeasureDetails creates it with the empty constructor and fills it through
 * the setters from one parsed MEASURES record. processData then files it under site and devType
 * before passing the table to PHPRepository.insert. There is no validation: whatever
 * getDoubleValue returns is stored as given, including 0 for blank or unparsable text.
 */
public class PHPMeasuresData {
	/**
	 * Categories come in pairs of a ...Count and a ...Time field; getMeasureDetails reads each
	 * pair from two adjacent record fields, count first.
	 */
	private double totalRequestCount;
	private double totalRequestTime;
	private double slowRequestCount;
	private double slowRequestTime;
	private double stalledRequestCount;
	private double stalledRequestTime;
	private double errorRequestCount;
	private double errorRequestTime;
	private double healthyRequestCount;
	private double healthyRequestTime;
	/**
	 * Set from record fields 9 and 10 only when the record has more than nine fields; shorter
	 * records leave both at 0.
	 */
	private double totalSQLcount;
	private double sqlStatementTime;
	/**
	 * The entryPoint fields form a second group beside the plain ones; getMeasureDetails sets them
	 * only when the record has more than eleven fields.
	 */
	private double entryPointTotalRequestCount;
	private double entryPointTotalRequestTime;
	private double entryPointSlowRequestCount;
	private double entryPointSlowRequestTime;
	private double entryPointStalledRequestCount;
	private double entryPointStalledRequestTime;
	private double entryPointErrorRequestCount;
	private double entryPointErrorRequestTime;
	private double entryPointHealthyRequestCount;
	private double entryPointHealthyRequestTime;
	
	/**
	 * Nothing is initialised here, so every field reads 0.0 until its setter is called.
	 */
	public PHPMeasuresData()
	{
	
	}

	public void setTotalRequestCount(double totalRequestCount) {
		this.totalRequestCount = totalRequestCount;
	}

	public void setTotalRequestTime(double totalRequestTime) {
		this.totalRequestTime = totalRequestTime;
	}

	public void setSlowRequestCount(double slowRequestCount) {
		this.slowRequestCount = slowRequestCount;
	}

	public void setSlowRequestTime(double slowRequestTime) {
		this.slowRequestTime = slowRequestTime;
	}

	public void setStalledRequestCount(double stalledRequestCount) {
		this.stalledRequestCount = stalledRequestCount;
	}

	public void setStalledRequestTime(double stalledRequestTime) {
		this.stalledRequestTime = stalledRequestTime;
	}

	public void setErrorRequestCount(double errorRequestCount) {
		this.errorRequestCount = errorRequestCount;
	}

	public void setErrorRequestTime(double errorRequestTime) {
		this.errorRequestTime = errorRequestTime;
	}

	/**
	 * In the plain group the healthy pair comes first, from fields 1 and 2, then slow (3, 4),
	 * stalled (5, 6) and error (7, 8); field 0 is the devType key.
	 */
	public void setHealthyRequestCount(double healthyRequestCount) {
		this.healthyRequestCount = healthyRequestCount;
	}

	public void setHealthyRequestTime(double healthyRequestTime) {
		this.healthyRequestTime = healthyRequestTime;
	}

	public void setTotalSQLcount(double totalSQLcount) {
		this.totalSQLcount = totalSQLcount;
	}

	/**
	 * Spelled with a lower-case 'sql' after 'set', as is getsqlStatementTime; callers must use
	 * these exact names.
	 */
	public void setsqlStatementTime(double sqlStatementTime) {
		this.sqlStatementTime = sqlStatementTime;
	}

	

	public void setEntryPointTotalRequestCount(double entryPointTotalRequestCount) {
		this.entryPointTotalRequestCount = entryPointTotalRequestCount;
	}

	public void setEntryPointTotalRequestTime(double entryPointTotalRequestTime) {
		this.entryPointTotalRequestTime = entryPointTotalRequestTime;
	}

	/**
	 * The entry-point group is read in a different order from the plain one: slow from fields 11
	 * and 12, stalled 13 and 14, error 15 and 16, and healthy last from 17 and 18.
	 */
	public void setEntryPointSlowRequestCount(double entryPointSlowRequestCount) {
		this.entryPointSlowRequestCount = entryPointSlowRequestCount;
	}

	public void setEntryPointSlowRequestTime(double entryPointSlowRequestTime) {
		this.entryPointSlowRequestTime = entryPointSlowRequestTime;
	}

	public void setEntryPointStalledRequestCount(double entryPointStalledRequestCount) {
		this.entryPointStalledRequestCount = entryPointStalledRequestCount;
	}

	public void setEntryPointStalledRequestTime(double entryPointStalledRequestTime) {
		this.entryPointStalledRequestTime = entryPointStalledRequestTime;
	}

	public void setEntryPointErrorRequestCount(double entryPointErrorRequestCount) {
		this.entryPointErrorRequestCount = entryPointErrorRequestCount;
	}

	public void setEntryPointErrorRequestTime(double entryPointErrorRequestTime) {
		this.entryPointErrorRequestTime = entryPointErrorRequestTime;
	}

	public void setEntryPointHealthyRequestCount(double entryPointHealthyRequestCount) {
		this.entryPointHealthyRequestCount = entryPointHealthyRequestCount;
	}

	public void setEntryPointHealthyRequestTime(double entryPointHealthyRequestTime) {
		this.entryPointHealthyRequestTime = entryPointHealthyRequestTime;
	}

	/**
	 * Getters only return the stored value, so a pair that was never set reads 0.0, the same as a
	 * measured zero.
	 */
	public double getTotalRequestCount() {
		return totalRequestCount;
	}

	public double getTotalRequestTime() {
		return totalRequestTime;
	}

	public double getSlowRequestCount() {
		return slowRequestCount;
	}

	public double getSlowRequestTime() {
		return slowRequestTime;
	}

	public double getStalledRequestCount() {
		return stalledRequestCount;
	}

	public double getStalledRequestTime() {
		return stalledRequestTime;
	}

	public double getErrorRequestCount() {
		return errorRequestCount;
	}

	public double getErrorRequestTime() {
		return errorRequestTime;
	}

	public double getHealthyRequestCount() {
		return healthyRequestCount;
	}

	public double getHealthyRequestTime() {
		return healthyRequestTime;
	}

	public double getTotalSQLcount() {
		return totalSQLcount;
	}

	public double getsqlStatementTime() {
		return sqlStatementTime;
	}

	

	public double getEntryPointTotalRequestCount() {
		return entryPointTotalRequestCount;
	}

	public double getEntryPointTotalRequestTime() {
		return entryPointTotalRequestTime;
	}

	public double getEntryPointSlowRequestCount() {
		return entryPointSlowRequestCount;
	}

	public double getEntryPointSlowRequestTime() {
		return entryPointSlowRequestTime;
	}

	public double getEntryPointStalledRequestCount() {
		return entryPointStalledRequestCount;
	}

	public double getEntryPointStalledRequestTime() {
		return entryPointStalledRequestTime;
	}

	public double getEntryPointErrorRequestCount() {
		return entryPointErrorRequestCount;
	}

	public double getEntryPointErrorRequestTime() {
		return entryPointErrorRequestTime;
	}

	public double getEntryPointHealthyRequestCount() {
		return entryPointHealthyRequestCount;
	}

	public double getEntryPointHealthyRequestTime() {
		return entryPointHealthyRequestTime;
	}

	
}
