/*
 * Describes the environment one trace ran in: the trace file and its description, start and end
 * times, and a set of properties applied as a whole. Instances sort by description and then by
 * start time, the order ScenarioDesc keeps them in.
 */
package com.galdafen.stargen.model;

import java.io.File;
import java.util.Date;
import java.util.Properties;
import java.util.Set;

/**
 * Описатель исходной среды сгенерированного сценария
 */
public class ScenarioEnvironment implements Comparable
{
	private File trace;
	private String traceDescription;
	private Date startTime;
	private Date endTime;
	/**
	 * Stays null until applyProperties is called, and both property getters read it, so properties
	 * must be applied first.
	 */
	private Properties environment = null;

	public File getTrace()
	{
		return trace;
	}

	public void setTrace(File trace)
	{
		this.trace = trace;
	}

	public void setTraceDescription(String traceDescription)
	{
		this.traceDescription = traceDescription;
	}
	
	public String getTraceDescription()
	{
		return traceDescription;
	}
	
	public Date getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Date time)
	{
		startTime = time;
	}

	public void setEndTime(Date endTime)
	{
		this.endTime = endTime;
	}
	
	public Date getEndTime()
	{
		return endTime;
	}
	
	public void applyProperties(Properties properties)
	{
		environment = properties;
	}
	
	public String[] getPropertyNames()
	{
		Set pnames = environment.keySet();
		return (String[])pnames.toArray(new String[pnames.size()]);
	}
	
	public String getPropertyValue(String name)
	{
		return environment.getProperty(name);
	}

	public int compareTo(Object arg)
	{
		ScenarioEnvironment env = (ScenarioEnvironment)arg;
		// Both traceDescription and startTime must be set on each instance compared; a second
		// environment equal on both is not added to a TreeSet.
		int i = traceDescription.compareTo(env.traceDescription);
		if (i != 0) return i;
		return startTime.compareTo(env.startTime);
	}
}
