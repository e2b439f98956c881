/**
 * The steps an upgrade package's helper takes while the agent upgrader installs the package's
 * files into the install tree: before anything is installed, before and after each file (its path
 * relative to the install dir), and after everything is installed.
 */
public interface UpgradeHelper {
	public void preInstallProcessing();

	public void filePreProcessing(String filePath);

	public void filePostProcessing(String filePath);

	public void postInstallProcessing();
}
