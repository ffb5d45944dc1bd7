/*
 * Wraps a map of named interval lists so it can travel as one Serializable intent extra; setMap
 * keeps the caller's map itself, not a copy.
 */
package cn.selnorex.ledong.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** Carries a night's intervals in an intent extra. */
public class SerializableMap implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Map<String, List<SleepTime>> map;

	public Map<String, List<SleepTime>> getMap()
	{
		return map;
	}

	public void setMap(Map<String, List<SleepTime>> map)
	{
		this.map = map;
	}
}
