package com.eg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The agent's loggers, one per kind of work. */
public class AgentLogger {
	public static final Logger testLogger = LoggerFactory.getLogger("test");
	public static final Logger ddLogger = LoggerFactory.getLogger("dd");
	public static final Logger bgTaskLogger = LoggerFactory.getLogger("bgtask");
	public static final Logger eventLogger = LoggerFactory.getLogger("event");
}
