/*
This class represents the all configuration settings which we will get for each services from collector(via agent), we will store the instance of this class in hash table based on the service Name.
If we will change any of the setting for some services, it will get replaced with the existing one.. 
*/

public class PHPSettings{
	/**
	 * Caps on how many URLs of each kind (healthy, slow, stalled, error) are kept per test period;
	 * each defaults to 10 and the setters store any int, negative included, with no range check.
	 */
	private int max_healthy_url_per_test_period = 10;
	private int max_slow_url_per_test_period = 10;
	private int max_stalled_url_per_test_period =10;
	private int max_error_url_per_test_period =10;
	/**
	 * Default 3; read and written through getUrlSegments and setUrlSegments, whose names differ
	 * from the underscore style of the other accessors.
	 */
	private int url_segments = 3;
	/**
	 * Default 4000, below the stalled default of 60000; nothing here keeps slow under stalled once
	 * either setter is called.
	 */
	private int slow_url_threshold = 4000;
	private int stalled_url_threshold = 60000;
	/**
	 * Starts as an empty string rather than null, though the setter stores null if given it.
	 */
	private String filtered_url_patterns = "";
	/**
	 * Defaults to 0, like show_cookies and show_headers; all three are ints rather than booleans,
	 * and this class gives their values no meaning.
	 */
	private int healthy_url_trace = 0;
	/**
	 * Method and SQL cutoffs default to 10 and 0.
	 */
	private int method_exec_cutoff = 10;
	private int sql_exec_cutoff = 0;
	/**
	 * Default 100 queries per transaction.
	 */
	private int max_sql_query_per_transaction = 100;
	private int show_cookies = 0;
	private int show_headers = 0;
	/**
	 * Default 50 grouped URLs per measure.
	 */
	private int max_grouped_url_per_measure = 50;
	/**
	 * All four masking flags start off, and each is read through its isXxxEnabled getter.
	 */
	private boolean isSqlMask = false;
	private boolean isPublicIpMask = false;
	private boolean isPrivateIpMask = false;
	private boolean isUrlMask = false;

	/**
	 * Leaves every field at its default; PHPServerSocketCreator stores one instance per service
	 * name and replaces it when the same name is set again.
	 */
	public PHPSettings(){		
	}
	
	public int getMax_healthy_url_per_test_period() {
		return max_healthy_url_per_test_period;
	}
	public void setMax_healthy_url_per_test_period(
			int max_healthy_url_per_test_period) {
		this.max_healthy_url_per_test_period = max_healthy_url_per_test_period;
	}
	public int getMax_slow_url_per_test_period() {
		return max_slow_url_per_test_period;
	}
	public void setMax_slow_url_per_test_period(int max_slow_url_per_test_period) {
		this.max_slow_url_per_test_period = max_slow_url_per_test_period;
	}
	public int getMax_stalled_url_per_test_period() {
		return max_stalled_url_per_test_period;
	}
	public void setMax_stalled_url_per_test_period(
			int max_stalled_url_per_test_period) {
		this.max_stalled_url_per_test_period = max_stalled_url_per_test_period;
	}
	public int getMax_error_url_per_test_period() {
		return max_error_url_per_test_period;
	}
	public void setMax_error_url_per_test_period(int max_error_url_per_test_period) {
		this.max_error_url_per_test_period = max_error_url_per_test_period;
	}
	
	public int getUrlSegments() {
		return url_segments;
	}
	public void setUrlSegments(int url_segments) {
		this.url_segments = url_segments;
	}
	public int getSlow_url_threshold() {
		return slow_url_threshold;
	}
	public void setSlow_url_threshold(int slow_url_threshold) {
		this.slow_url_threshold = slow_url_threshold;
	}
	public int getStalled_url_threshold() {
		return stalled_url_threshold;
	}
	public void setStalled_url_threshold(int stalled_url_threshold) {
		this.stalled_url_threshold = stalled_url_threshold;
	}
	public String getFiltered_url_patterns() {
		return filtered_url_patterns;
	}
	public void setFiltered_url_patterns(String filtered_url_patterns) {
		this.filtered_url_patterns = filtered_url_patterns;
	}
	public int getHealthy_url_trace() {
		return healthy_url_trace;
	}
	public void setHealthy_url_trace(int healthy_url_trace) {
		this.healthy_url_trace = healthy_url_trace;
	}
	public int getMethod_exec_cutoff() {
		return method_exec_cutoff;
	}
	public void setMethod_exec_cutoff(int method_exec_cutoff) {
		this.method_exec_cutoff = method_exec_cutoff;
	}
	public int getSql_exec_cutoff() {
		return sql_exec_cutoff;
	}
	public void setSql_exec_cutoff(int sql_exec_cutoff) {
		this.sql_exec_cutoff = sql_exec_cutoff;
	}
	public int getMax_sql_query_per_transaction() {
		return max_sql_query_per_transaction;
	}
	public void setMax_sql_query_per_transaction(int max_sql_query_per_transaction) {
		this.max_sql_query_per_transaction = max_sql_query_per_transaction;
	}
	public int getShow_cookies() {
		return show_cookies;
	}
	public void setShow_cookies(int show_cookies) {
		this.show_cookies = show_cookies;
	}	
	public int getShow_headers() {
		return show_headers;
	}
	public void setShow_headers(int show_headers) {
		this.show_headers = show_headers;
	}
	
	public int getMax_grouped_url_per_measure() {
		return max_grouped_url_per_measure;
	}
	public void setMax_grouped_url_per_measure(int max_grouped_url_per_measure) {
		this.max_grouped_url_per_measure = max_grouped_url_per_measure;
	}
	public boolean isSqlMaskEnabled() {
		return isSqlMask;
	}
	public void setSqlMask(boolean isSqlMask) {
		this.isSqlMask = isSqlMask;
	}
	public boolean isPublicIpMaskEnabled() {
		return isPublicIpMask;
	}
	public void setPublicIpMask(boolean isPublicIpMask) {
		this.isPublicIpMask = isPublicIpMask;
	}
	public boolean isPrivateIpMaskEnabled() {
		return isPrivateIpMask;
	}
	public void setPrivateIpMask(boolean isPrivateIpMask) {
		this.isPrivateIpMask = isPrivateIpMask;
	}
	public boolean isUrlMaskEnabled() {
		return isUrlMask;
	}
	public void setUrlMask(boolean isUrlMask) {
		this.isUrlMask = isUrlMask;
	}
	
}
