package com.lantelio.jintegra;

/**
 * A count of references held to one IPID or one OID of a remote object.
 */
final class RefCountEntry
{
	/**
	 * Nothing keeps the count from going below zero.
	 */
	int count;

	RefCountEntry(int count)
	{
		this.count = count;
	}

	void add(int n)
	{
		count += n;
	}

	void subtract(int n)
	{
		count -= n;
	}
}
