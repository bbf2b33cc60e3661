package com.lantelio.java2com;

/**
 * The tool's main window (issue 13 fills it in; here only what Main calls).
 */
class MainDialog
{
	static void main(String[] args)
	{
	}
}
