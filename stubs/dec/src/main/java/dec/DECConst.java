/*
 * Stand-in for the validation framework that loads the declaration plug-ins (package dec):
 * the numeric bounds the plug-ins check attributes against.
 */
package dec;

public class DECConst {
	public static final long LONG_0 = 0L;
	public static final long LONG_2 = 99L;
	public static final long LONG_4 = 9999L;
	public static final long LONG_15 = 999999999999999L;
	public static final long M_LONG_15 = -LONG_15;
}
