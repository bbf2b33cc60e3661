package com.lantelio.java2com;

/**
 * The tool's older window (issue 13 fills it in; here only what Main calls).
 */
class ClassicMainDialog
{
	static void main(String[] args)
	{
	}
}
