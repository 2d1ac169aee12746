package com.landarel.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

/**
 * This class represents unique identifier.
 * It is built from a host unique number, the creation time and a counter;
 * creation times are kept at least one pulse apart.
 */
public final class MUID implements Serializable
{
	// hashcode for the host
	private final static int hostUnique = getHostUniqueNum();
	// last counter
	private static short lastCount = 0;
	// last time
	private static long lastTime = System.currentTimeMillis();
	// the lock
	private final static Object lock = new Object();
	// pulse in milliseconds
	private static long ONE_SECOND_PLS = 10;
	/**
	 * Serial version ID.
	 */
	private static final long serialVersionUID = 7086053664494604057L;
	/**
	 * Host unique.
	 */
	private final int unique;
	/**
	 * Time, when MUID is needed.
	 */
	private long time;
	/**
	 * Count of the created MUIDs.
	 */
	private final short count;



	/**
	 * Gets the something like host unique number.
	 *
	 * @return The hash code of a new object
	 */
	// This runs only once, no need to synchronize
	private static int getHostUniqueNum()
	{
		return new Object().hashCode();
	}

	/**
	 * Reads UID from DataInput.
	 *
	 * @param in
	 *            The to-read from
	 * @return The UID
	 * @throws IOException
	 *             If IO errors happen
	 */
	public static MUID read(final DataInput in) throws IOException
	{
		int unique = in.readInt();
		long time = in.readLong();
		short count = in.readShort();
		return new MUID(unique, time, count);
	}

	/**
	 * Creates a new, unique <code>UID</code>.
	 */
	public MUID()
	{
		unique = MUID.hostUnique;
		// let's handle the time monotonicity
		// Wait until the clock is at least one pulse past the last time.
		synchronized (lock)
		{
			boolean done = false;
			while (!done)
			{
				long now = System.currentTimeMillis();
				// If now is less than we expected, wait pulse seconds and return
				// to logic again.
				if (now < lastTime + ONE_SECOND_PLS)
				{
					try
					{
						Thread.sleep(ONE_SECOND_PLS);
					}
					catch (InterruptedException e)
					{
						// ignore
					}
				}
				// if now is more than we expected, then great, let's move on
				else
				{
					lastTime = now;
					done = true;
				}
			}
			// set MUID time from last time
			time = lastTime;
			if (lastCount == Integer.MAX_VALUE)
			{
				lastCount = 0;
			}
			count = (lastCount++);
		}
	}

	/**
	 * Creates a <code>UID</code> with the supplied parameters. Only used
	 * internally.
	 *
	 * @param u
	 *            Unique
	 * @param t
	 *            Time
	 * @param c
	 *            Count
	 */
	private MUID(final int u, final long t, final short c)
	{
		unique = u;
		time = t;
		count = c;
	}

	/**
	 * Creates a UID with zero host unique and time.
	 *
	 * @param num
	 *            The number
	 */
	public MUID(final short num)
	{
		unique = 0;
		time = 0;
		count = num;
	}

	/**
	 * Compares this UID to another and returns if they are the same.
	 * <p>
	 *
	 * @param obj
	 *            What to compare with
	 * @return True if this UID is same as obj
	 */
	public boolean equals(final Object obj)
	{
		if (obj == null)
		{
			return false;
		}

		if (!(obj instanceof MUID))
		{
			return false;
		}

		MUID muid = (MUID) obj;
		if (unique == muid.unique && count == muid.count && time == muid.time)
		{
			return true;
		}
		return false;
	}

	/**
	 * Gets the time created, this is the VM time.
	 *
	 * @return The time
	 */
	public long getTime()
	{
		return time;
	}

	/**
	 * Creates a hash code for the UID.
	 *
	 * @return The hashcode for the UID
	 */
	public int hashCode()
	{
		return (int) time + count;
	}

	/**
	 * Sets the time time.
	 *
	 * @param val
	 *            New time to set
	 */
	public void setTime(final long val)
	{
		time = val;
	}

	/**
	 * Creates a String representation of this UID.
	 *
	 * @return The string representation
	 */
	public String toString()
	{
		// Make something legible:)
		return Integer.toString(unique, 16) + ":" + Long.toString(time, 16) + ":" +
				Integer.toString(count, 16);
	}

	/**
	 * Writes this object to the given output stream.
	 *
	 * @param out
	 *            What to write to
	 * @throws IOException
	 *             If IO error happen
	 */
	public void write(final DataOutput out) throws IOException
	{
		out.writeInt(unique);
		out.writeLong(time);
		out.writeShort(count);
	}
}
