/**
 * The settings DTCBtmTransTest sends to the .NET Core profilers of one website port. They are
 * PHPSettings under the names the .NET test uses, so the shared agent socket and repository
 * (PHPServerSocketCreator, PHPRepository) keep and apply them like a PHP test's settings. The
 * cookie and header switches are "true" or "false" here and 1 or 0 in PHPSettings.
 */
public class DTCSettings extends PHPSettings {
	/** The application's custom names, as DTCBtmTransTest.getValidName gives them. */
	private String customName = "none";

	public DTCSettings() {
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public int getHealthyUrlTrace() {
		return getHealthy_url_trace();
	}

	public void setHealthyUrlTrace(int healthyUrlTrace) {
		setHealthy_url_trace(healthyUrlTrace);
	}

	public int getMaxHealthyUrlsPerTestPeriod() {
		return getMax_healthy_url_per_test_period();
	}

	public void setMaxHealthyUrlPerTestPeriod(int max) {
		setMax_healthy_url_per_test_period(max);
	}

	public int getMaxSlowUrlsPerTestPeriod() {
		return getMax_slow_url_per_test_period();
	}

	public void setMaxSlowUrlPerTestPeriod(int max) {
		setMax_slow_url_per_test_period(max);
	}

	public int getMaxSatalledUrlPerTestPeriod() {
		return getMax_stalled_url_per_test_period();
	}

	public void setMaxSatalledUrlPerTestPeriod(int max) {
		setMax_stalled_url_per_test_period(max);
	}

	public int getMaxErrorUrlsPerTestPeriod() {
		return getMax_error_url_per_test_period();
	}

	public void setMaxErrorUrlPerTestPeriod(int max) {
		setMax_error_url_per_test_period(max);
	}

	public int getSlowUrlThreshold() {
		return getSlow_url_threshold();
	}

	public void setSlowUrlThreshold(int threshold) {
		setSlow_url_threshold(threshold);
	}

	public int getStalledUrlThreshold() {
		return getStalled_url_threshold();
	}

	public void setStalledUrlThreshold(int threshold) {
		setStalled_url_threshold(threshold);
	}

	public String getFilteredUrlPatterns() {
		return getFiltered_url_patterns();
	}

	public void setFilteredUrlPatterns(String patterns) {
		setFiltered_url_patterns(patterns);
	}

	public int getMethodExecCutOff() {
		return getMethod_exec_cutoff();
	}

	public void setMethodExecCutOff(int cutoff) {
		setMethod_exec_cutoff(cutoff);
	}

	public int getSqlExecCutOff() {
		return getSql_exec_cutoff();
	}

	public void setSqlExecCutOff(int cutoff) {
		setSql_exec_cutoff(cutoff);
	}

	public int getMaxSqlQueryPerTransaction() {
		return getMax_sql_query_per_transaction();
	}

	public void setMaxSqlQueryPerTransaction(int max) {
		setMax_sql_query_per_transaction(max);
	}

	public void setMaxGroupedUrlPerMeasure(int max) {
		setMax_grouped_url_per_measure(max);
	}

	public String getShowCookies() {
		return getShow_cookies() == 1 ? "true" : "false";
	}

	public void setShowCookies(String show) {
		setShow_cookies("true".equalsIgnoreCase(show) ? 1 : 0);
	}

	public String getShowHeader() {
		return getShow_headers() == 1 ? "true" : "false";
	}

	public void setShowHeader(String show) {
		setShow_headers("true".equalsIgnoreCase(show) ? 1 : 0);
	}
}
