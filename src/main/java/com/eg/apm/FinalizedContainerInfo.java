package com.eg.apm;

/** What transaction monitoring found a container to serve: its server type and port. */
public class FinalizedContainerInfo {
	private final String serverType;
	private final String finalizedPortNo;

	public FinalizedContainerInfo(String serverType, String finalizedPortNo) {
		this.serverType = serverType;
		this.finalizedPortNo = finalizedPortNo;
	}

	public String getServerType() {
		return serverType;
	}

	public String getFinalizedPortNo() {
		return finalizedPortNo;
	}
}
