package com.eg.apm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The container runtime of the agent's host. isCrioContainer tells whether the CRI tool crictl
 * is on the PATH; updateRepo keeps ContainerDataRepo in step with the host's processes.
 */
public class ContainerInstanceFactory {
	private static final ContainerInstanceFactory instance = new ContainerInstanceFactory();

	public static ContainerInstanceFactory getInstance() {
		return instance;
	}

	/** The runtime instance of this host. */
	public ContainerInstanceFactory getContainerInstance() {
		return this;
	}

	public boolean isCrioContainer() {
		String path = System.getenv("PATH");
		for (String dir : (path == null ? "" : path).split(File.pathSeparator))
			if (dir.length() > 0 && new File(dir, "crictl").canExecute()) return true;
		return false;
	}

	/** Drops from the kept container process ids those of processes that have ended. */
	public void updateRepo() {
		HashMap all = ContainerDataRepo.getContainerPidInfo();
		for (Object component : all.keySet()) {
			HashMap pids = new HashMap((HashMap) all.get(component));
			for (Iterator it = pids.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				ArrayList list = new ArrayList((ArrayList) e.getValue());
				list.removeIf(pid -> !new File("/proc/" + pid).exists());
				if (list.isEmpty()) it.remove();
				else e.setValue(list);
			}
			ContainerDataRepo.cleanUpContainerPidInfo((String) component);
			ContainerDataRepo.updateContainerPidInfo((String) component, pids);
		}
	}
}
